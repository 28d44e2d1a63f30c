/*
 * Binds GoodsListBaseFragment's refresh layout and goods list to the views with matching ids, and
 * clears them again in unbind. Each binding holds one target; unbinding it twice throws, because
 * the target reference is dropped on the first call.
 */
package com.evtevia.shopassistant.module.goods.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class GoodsListBaseFragment_ViewBinding implements Unbinder {

  private GoodsListBaseFragment target;

  @UiThread
  public GoodsListBaseFragment_ViewBinding(GoodsListBaseFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws at bind time, not later in the fragment.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.rvGoodsList = Utils.findRequiredViewAsType(source, R.id.rvGoodsList, "field 'rvGoodsList'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    GoodsListBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy lets the fields be nulled after the binding has let go of the target.
    this.target = null;

    target.refreshLayout = null;
    target.rvGoodsList = null;
  }
}
