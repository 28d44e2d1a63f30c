/*
 * Puts the orders screen's views into NavOrdersFragment fields and sends taps on the search cancel
 * text, the search background and the keyword-type row to the fragment's cancelSearch,
 * handleSearchBg and changeKeywordsType. The three tapped views are also kept here, so unbind can
 * detach their listeners after nulling the fragment's fields. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.evtevia.shopassistant.module.orders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.weight.textplustab.TextPlusTabLayout;

public class NavOrdersFragment_ViewBinding implements Unbinder {
  private NavOrdersFragment target;

  /**
   * Held only so unbind can remove the click listener. The fragment keeps its own reference in
   * tvSearchCancel, which unbind nulls separately.
   */
  private View cancelView;
  private View searchBgView;
  /**
   * ll_keywords_type gets no fragment field; this is the only reference to it, and unbind needs
   * it.
   */
  private View keywordsTypeView;

  @UiThread
  public NavOrdersFragment_ViewBinding(final NavOrdersFragment target, View source) {
    this.target = target;

    View view;
    target.mPlusTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_orders, "field 'mPlusTabLayout'", TextPlusTabLayout.class);
    target.vpOrders = Utils.findRequiredViewAsType(source, R.id.vp_orders, "field 'vpOrders'", ViewPager.class);
    target.etKeywords = Utils.findRequiredViewAsType(source, R.id.et_keywords, "field 'etKeywords'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_search_cancel, "field 'tvSearchCancel' and method 'cancelSearch'");
    target.tvSearchCancel = Utils.castView(view, R.id.tv_search_cancel, "field 'tvSearchCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_search_bg, "field 'llSearchBg' and method 'handleSearchBg'");
    target.llSearchBg = Utils.castView(view, R.id.ll_search_bg, "field 'llSearchBg'", LinearLayout.class);
    searchBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleSearchBg();
      }
    });
    target.tvKeywordsText = Utils.findRequiredViewAsType(source, R.id.tv_keywords_text, "field 'tvKeywordsText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_keywords_type, "method 'changeKeywordsType'");
    keywordsTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other two handlers, changeKeywordsType is handed the tapped view.
        target.changeKeywordsType(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavOrdersFragment target = this.target;
    // The target is nulled before anything else, so a repeated unbind throws instead of touching
    // views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlusTabLayout = null;
    target.vpOrders = null;
    target.etKeywords = null;
    target.tvSearchCancel = null;
    target.llSearchBg = null;
    target.tvKeywordsText = null;

    // Each listener captures target, so it is removed before the reference is dropped. A view that
    // outlives the binding then no longer calls back into the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    searchBgView.setOnClickListener(null);
    searchBgView = null;
    keywordsTypeView.setOnClickListener(null);
    keywordsTypeView = null;
  }
}
