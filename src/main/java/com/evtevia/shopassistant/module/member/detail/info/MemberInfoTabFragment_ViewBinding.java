/*
 * Binds MemberInfoTabFragment's view fields and click handlers to the views under a given root,
 * looked up by id, and undoes this on unbind. The constructor fills each field through
 * Utils.findRequiredViewAsType. It also routes taps on the balance, score and coupon rows to
 * handleBalance, handleScore and handleCoupon through debouncing listeners. unbind may run only
 * once for each binding. It clears the fragment's fields and removes the three click listeners.
 */
package com.evtevia.shopassistant.module.member.detail.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.easy.module.customerview.IconFontTextView;
import com.evtevia.shopassistant.R;

public class MemberInfoTabFragment_ViewBinding implements Unbinder {
  private MemberInfoTabFragment target;

  /**
   * The clickable rows are kept so unbind can remove their listeners.
   */
  private View viewBalance;

  private View viewScore;

  private View viewCoupon;

  @UiThread
  public MemberInfoTabFragment_ViewBinding(final MemberInfoTabFragment target, View source) {
    this.target = target;

    View view;
    // Each description string names the field or method that gets reported if its view is missing
    // or of the wrong type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.tvRegisterDate = Utils.findRequiredViewAsType(source, R.id.tv_register_date, "field 'tvRegisterDate'", TextView.class);
    target.tvMemberSource = Utils.findRequiredViewAsType(source, R.id.tv_member_source, "field 'tvMemberSource'", IconFontTextView.class);
    target.tvMemberLevel = Utils.findRequiredViewAsType(source, R.id.tv_member_level, "field 'tvMemberLevel'", TextView.class);
    target.tvMemberTip = Utils.findRequiredViewAsType(source, R.id.tv_member_tip, "field 'tvMemberTip'", TextView.class);
    target.tvMemberBalance = Utils.findRequiredViewAsType(source, R.id.tv_member_balance, "field 'tvMemberBalance'", TextView.class);
    target.tvMemberScore = Utils.findRequiredViewAsType(source, R.id.tv_member_score, "field 'tvMemberScore'", TextView.class);
    target.tvMemberCoupon = Utils.findRequiredViewAsType(source, R.id.tv_member_coupon, "field 'tvMemberCoupon'", TextView.class);
    target.ivBalanceRight = Utils.findRequiredViewAsType(source, R.id.iv_balance_right, "field 'ivBalanceRight'", ImageView.class);
    target.ivScoreRight = Utils.findRequiredViewAsType(source, R.id.iv_score_right, "field 'ivScoreRight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_balance, "method 'handleBalance'");
    viewBalance = view;
    // DebouncingOnClickListener drops a rapid repeat click, so a double tap does not open two
    // popups or screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleBalance(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_score, "method 'handleScore'");
    viewScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleScore(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_coupon, "method 'handleCoupon'");
    viewCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleCoupon(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberInfoTabFragment target = this.target;
    // A second unbind throws. target is cleared first, so any later call fails the same way.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.tvRegisterDate = null;
    target.tvMemberSource = null;
    target.tvMemberLevel = null;
    target.tvMemberTip = null;
    target.tvMemberBalance = null;
    target.tvMemberScore = null;
    target.tvMemberCoupon = null;
    target.ivBalanceRight = null;
    target.ivScoreRight = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // anonymous click listeners.
    viewBalance.setOnClickListener(null);
    viewBalance = null;
    viewScore.setOnClickListener(null);
    viewScore = null;
    viewCoupon.setOnClickListener(null);
    viewCoupon = null;
  }
}
