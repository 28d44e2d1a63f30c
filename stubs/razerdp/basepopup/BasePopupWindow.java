// Stand-in for BasePopup's razerdp.basepopup.BasePopupWindow (not served here): a popup whose
// content is the subclass's onCreateContentView() (built in the constructor; createPopupById(layoutId)
// inflates a layout), shown below an anchor (showAsDropDown) or at the bottom of the screen
// (showPopupWindow) with the size and offsets given, on an android.widget.PopupWindow. getContext() is
// the context, dismiss() closes it.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final int width;
    private final int height;
    private PopupWindow popupWindow;
    private View contentView;
    private View anchor;
    private int xOffset;
    private int yOffset;
    private int popupGravity = Gravity.BOTTOM;

    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /**
     * delayInit false builds the content now (the subclass's onCreateContentView() runs inside this
     * constructor).
     */
    public BasePopupWindow(Context context, int width, int height, boolean delayInit) {
        this.context = context;
        this.width = width;
        this.height = height;
        if (!delayInit) {
            init();
        }
    }

    private void init() {
        if (popupWindow != null) {
            return;
        }
        contentView = onCreateContentView();
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
    }

    /** The popup's content view. */
    public abstract View onCreateContentView();

    /** Inflates a layout for the content view. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** The context the popup was made with. */
    public Context getContext() {
        return context;
    }

    /** Closes the popup. */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public void setPopupGravity(int gravity) {
        popupGravity = gravity;
    }

    /** Moves the popup vertically; a popup already shown below an anchor moves at once. */
    public void setYOffset(int offset) {
        yOffset = offset;
        if (isShowing() && anchor != null) {
            popupWindow.update(anchor, xOffset, yOffset, -1, -1);
        }
    }

    /** Shows the popup below the view with this id in the popup's activity. */
    public void showAsDropDown(int anchorViewId) {
        Activity activity = activity();
        View view = activity == null ? null : activity.findViewById(anchorViewId);
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + anchorViewId + " to show the popup at");
        }
        showAsDropDown(view);
    }

    public void showAsDropDown(View anchorView) {
        init();
        anchor = anchorView;
        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
    }

    /** Shows the popup at its gravity (bottom by default) in the activity's window. */
    public void showPopupWindow() {
        init();
        anchor = null;
        Activity activity = activity();
        if (activity == null) {
            throw new IllegalStateException("the popup's context is not an activity");
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), popupGravity, xOffset, yOffset);
    }

    private Activity activity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
