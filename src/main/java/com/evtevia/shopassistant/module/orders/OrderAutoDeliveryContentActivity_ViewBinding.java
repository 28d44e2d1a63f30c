/*
 * Binds OrderAutoDeliveryContentActivity's content TextView from the source view and nulls it in
 * unbind. tv_content must exist in the layout as a TextView, or the constructor throws. A second
 * unbind throws IllegalStateException.
 */
package com.evtevia.shopassistant.module.orders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class OrderAutoDeliveryContentActivity_ViewBinding implements Unbinder {
  private OrderAutoDeliveryContentActivity target;

  @UiThread
  public OrderAutoDeliveryContentActivity_ViewBinding(OrderAutoDeliveryContentActivity target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAutoDeliveryContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
