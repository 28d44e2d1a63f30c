package com.evtevia.shopassistant.weight;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.easy.module.customerview.IconFontTextView;
import com.evtevia.shopassistant.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * The bottom navigation bar: tabs whose icons are icon-font glyphs given as character references
 * (e.g. "&#xe81f;"), in the brand colour when selected.
 */
public class MyCommonTabLayout extends CommonTabLayout {

    public MyCommonTabLayout(Context context) {
        this(context, null);
    }

    public MyCommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These run after super(), so they replace whatever colours the library set from the
        // attributes.
        textSelectColor = ContextCompat.getColor(context, R.color.m);
        textUnselectColor = ContextCompat.getColor(context, R.color.d3);
    }

    @Override
    protected TextView createIconView(Context context) {
        // Icons are text glyphs in the icon font, so each tab's icon view has to render that font.
        return new IconFontTextView(context);
    }

    @Override
    protected CharSequence getIconText(CustomTabEntity entity) {
        String icon = entity.getTabIcon();
        // fromHtml turns a character reference such as "&#xe81f;" into the single glyph character;
        // a tab with no icon gets null text.
        return icon == null ? null : Html.fromHtml(icon);
    }

    /** Hides the count badge of a tab (the same as hideMsg(int)). */
    public void hideBadge(int position) {
        // Same as hideMsg(int), which clears the count badge on that tab.
        hideMsg(position);
    }
}
