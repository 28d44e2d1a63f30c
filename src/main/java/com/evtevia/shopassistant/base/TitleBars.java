/*
 * Wraps a fragment layout in a vertical column under the common title bar when a title is given;
 * the fragment bases use the returned view as their root.
 */
package com.evtevia.shopassistant.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.shopassistant.R;

/** Inflates a fragment's layout, with the common title bar above it when the fragment has a title. */
final class TitleBars {
    private TitleBars() {
    }

    static View inflate(LayoutInflater inflater, ViewGroup container, int layoutId, String title) {
        View content = inflater.inflate(layoutId, container, false);
        View root = content;
        // A layout that already holds a view with id title is returned unwrapped.
        if (title != null && content.findViewById(R.id.title) == null) {
            LinearLayout column = new LinearLayout(inflater.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Attached first, so the bar sits above the content.
            inflater.inflate(R.layout.common_title_bar, column, true);
            // Height 0 with weight 1 lets the content fill whatever height the bar leaves.
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root = column;
        }
        // Searched in the final root, so a layout's own bar also receives the title.
        TextView titleView = root.findViewById(R.id.comm_title_text);
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        return root;
    }
}
