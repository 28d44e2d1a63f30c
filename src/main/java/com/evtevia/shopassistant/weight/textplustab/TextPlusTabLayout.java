package com.evtevia.shopassistant.weight.textplustab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.evtevia.shopassistant.R;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * The title strip over a ViewPager (chat and order tabs): the current title in the brand colour,
 * the others grey, with a brand-colour line under the current title. A title can be rewritten
 * through getTitleView, e.g. to add a count.
 */
public class TextPlusTabLayout extends SlidingTabLayout {

    public TextPlusTabLayout(Context context) {
        this(context, null);
    }

    public TextPlusTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSelectColor = ContextCompat.getColor(context, R.color.m);
        textUnselectColor = ContextCompat.getColor(context, R.color.d2);
        // The underline takes the selected-text colour, which must be set first.
        indicatorPaint.setColor(textSelectColor);
    }
}
