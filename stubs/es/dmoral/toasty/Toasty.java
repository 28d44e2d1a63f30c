// Stand-in for Toasty (es.dmoral.toasty, not served here): toasts whose view is the message, in
// white, in a TextView with id android.R.id.message on a rounded background of the toast's colour
// (info, success, error, warning, normal). Config.getInstance().setInfoColor(infoColor).apply() sets
// the info colour (InitApp).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {
    private static int infoColor = Color.parseColor("#3F51B5");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return custom(context, message, NORMAL_COLOR);
    }

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, infoColor);
    }

    public static Toast success(Context context, CharSequence message) {
        return custom(context, message, SUCCESS_COLOR);
    }

    public static Toast error(Context context, CharSequence message) {
        return custom(context, message, ERROR_COLOR);
    }

    public static Toast warning(Context context, CharSequence message) {
        return custom(context, message, WARNING_COLOR);
    }

    /**
     * No icon is drawn in this stub; Toasty's info, success, error and warning toasts show one by
     * default.
     */
    private static Toast custom(Context context, CharSequence message, int backgroundColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(24 * density);

        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int hPad = (int) (24 * density);
        int vPad = (int) (12 * density);
        view.setPadding(hPad, vPad, hPad, vPad);
        view.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /** Settings collected by the calls, applied to every later toast by apply(). */
    public static final class Config {
        private int infoColor = Toasty.infoColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        /** Sets the background colour of info toasts. */
        public Config setInfoColor(int infoColor) {
            this.infoColor = infoColor;
            return this;
        }

        /** Applies the settings. */
        public void apply() {
            Toasty.infoColor = infoColor;
        }
    }
}
