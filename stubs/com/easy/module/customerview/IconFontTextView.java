// Stand-in for com.easy.module.customerview.IconFontTextView (the maker's own library, not served
// here): a TextView drawn in the app's icon font, assets/iconfont.ttf.
package com.easy.module.customerview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class IconFontTextView extends TextView {
    private static Typeface iconFont;
    /** The application the font was loaded for (tried once per application). */
    private static Context fontApp;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getIconFont(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getIconFont(Context context) {
        Context app = context.getApplicationContext();
        if (fontApp != app) {
            fontApp = app;
            iconFont = null;
            try {
                iconFont = Typeface.createFromAsset(app.getAssets(), "iconfont.ttf");
            } catch (RuntimeException e) {
                // No font asset: the text is still shown, in the default typeface.
                Log.w("IconFontTextView", "iconfont.ttf not found in assets", e);
            }
        }
        return iconFont;
    }
}
