/*
 * Connects GoodsSkuEditActivity's view fields to the views in its layout and routes taps on the
 * add view to addSkuName. The constructor fills three fields and attaches one click listener.
 * unbind nulls those fields, detaches the listener and drops the target; a second call throws.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class GoodsSkuEditActivity_ViewBinding implements Unbinder {

  private GoodsSkuEditActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View addSkuNameView;

  @UiThread
  public GoodsSkuEditActivity_ViewBinding(final GoodsSkuEditActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.tvAddSku = Utils.findRequiredViewAsType(source, R.id.tv_add_sku, "field 'tvAddSku'", TextView.class);
    target.llSkuContainer = Utils.findRequiredViewAsType(source, R.id.ll_sku_container, "field 'llSkuContainer'", LinearLayout.class);
    target.tvAddSkuHint = Utils.findRequiredViewAsType(source, R.id.tv_add_sku_hint, "field 'tvAddSkuHint'", TextView.class);
    // The same tv_add_sku view is bound both as the tvAddSku field and as the click source.
    addSkuNameView = Utils.findRequiredView(source, R.id.tv_add_sku, "method 'addSkuName'");
    // DebouncingOnClickListener ignores taps that follow too closely after one already handled.
    addSkuNameView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSkuName();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    GoodsSkuEditActivity target = this.target;
    // Clearing target first makes any later call fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddSku = null;
    target.llSkuContainer = null;
    target.tvAddSkuHint = null;

    addSkuNameView.setOnClickListener(null);
    addSkuNameView = null;
  }
}
