// Stand-in for QBadgeView's q.rorbin.badgeview.Badge (not served here): a count badge bound to a
// target view. a(View) binds the target, c(int) sets the gravity, a(x, y, isDp) the offset from
// that edge; setBadgeNumber shows the count (0 hides it).
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge a(View targetView);

    Badge c(int gravity);

    Badge a(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();
}
