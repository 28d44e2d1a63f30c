// Stand-in for FlycoTabLayout's com.flyco.tablayout.CommonTabLayout (not served here): a row of
// equal tabs built from CustomTabEntity (icon text over title). setTabData(entities, activity,
// containerId, fragments) adds the fragments to the container and shows the selected tab's fragment;
// tapping a tab selects it and tells the OnTabSelectListener; showMsg(position, count) /
// hideMsg(position) show and hide a count badge (QBadgeView) on a tab, getTabView(position) is the
// tab's view.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * Reads no XML attributes and draws no indicator: the selected tab shows only through its text
 * colour and its selected state. FlycoTabLayout's CommonTabLayout takes its colours, sizes and
 * indicator from attributes.
 */
public class CommonTabLayout extends LinearLayout {
    protected int textSelectColor = 0xFFFF6A3C;
    protected int textUnselectColor = 0xFF999999;

    private final List<View> tabViews = new ArrayList<>();
    private final List<TextView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The icon's view; a subclass may give one drawn in its icon font. */
    protected TextView createIconView(Context context) {
        return new TextView(context);
    }

    /** The text the icon view shows for a tab. */
    protected CharSequence getIconText(CustomTabEntity entity) {
        return entity.getTabIcon();
    }

    public void setTabData(ArrayList<? extends CustomTabEntity> tabEntities, FragmentActivity activity,
                           int containerViewId, ArrayList<Fragment> fragments) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.fragments = fragments;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();

        removeAllViews();
        tabViews.clear();
        iconViews.clear();
        titleViews.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            addTab(i, tabEntities.get(i));
        }
        setCurrentTab(currentTab < tabEntities.size() ? currentTab : 0);
    }

    private void addTab(final int position, CustomTabEntity entity) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);

        // The icon is text from getTabIcon shown in a TextView. FlycoTabLayout shows image
        // resources taken from the entity's selected and unselected icon ids.
        TextView icon = createIconView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        CharSequence iconText = getIconText(entity);
        icon.setText(iconText);
        icon.setVisibility(iconText == null || iconText.length() == 0 ? GONE : VISIBLE);
        tab.addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setText(entity.getTabTitle());
        tab.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tab.setOnClickListener(v -> {
            if (currentTab != position) {
                setCurrentTab(position);
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            } else if (listener != null) {
                listener.onTabReselect(position);
            }
        });
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(tab);
        iconViews.add(icon);
        titleViews.add(title);
    }

    public void setCurrentTab(int position) {
        if (position < 0 || position >= tabViews.size()) {
            return;
        }
        currentTab = position;
        for (int i = 0; i < tabViews.size(); i++) {
            int color = i == position ? textSelectColor : textUnselectColor;
            iconViews.get(i).setTextColor(color);
            titleViews.get(i).setTextColor(color);
            tabViews.get(i).setSelected(i == position);
        }
        if (fragmentManager != null && position < fragments.size()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i == position) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** The tab's view (null outside the tabs), e.g. as a badge target. */
    public View getTabView(int position) {
        return position >= 0 && position < tabViews.size() ? tabViews.get(position) : null;
    }

    /** Shows count on the tab's badge, creating the badge on first use. */
    public void showMsg(int position, int count) {
        View tab = getTabView(position);
        if (tab == null) {
            return;
        }
        QBadgeView badge = findBadge(tab);
        if (badge == null) {
            badge = new QBadgeView(getContext());
            badge.bindTarget(tab);
        }
        badge.setBadgeNumber(count);
    }

    /** Hides the tab's badge. */
    public void hideMsg(int position) {
        View tab = getTabView(position);
        QBadgeView badge = tab == null ? null : findBadge(tab);
        if (badge != null) {
            badge.setBadgeNumber(0);
        }
    }

    private static QBadgeView findBadge(View target) {
        if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof QBadgeView) {
                    return (QBadgeView) parent.getChildAt(i);
                }
            }
        }
        return null;
    }
}
