// Stand-in for QBadgeView's q.rorbin.badgeview.Badge (not served here): a count badge bound to a
// target view. bindTarget(View) binds the target, setBadgeGravity(int) sets the gravity,
// setGravityOffset(x, y, isDp) the offset from that edge; setBadgeNumber shows the count (0 hides it).
package q.rorbin.badgeview;

import android.view.View;

/**
 * QBadgeView's Badge has many more setters than these.
 */
public interface Badge {
    Badge bindTarget(View targetView);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();
}
