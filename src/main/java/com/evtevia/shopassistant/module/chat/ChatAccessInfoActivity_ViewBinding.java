/*
 * Connects ChatAccessInfoActivity's annotated fields and click handler to the views of its
 * inflated layout, and undoes that on unbind. The constructor looks up each view by id, failing if
 * one is missing or of the wrong type, and writes it straight into the activity's package-visible
 * fields. unbind clears those fields again, so the activity stops holding the views, and detaches
 * the button listener.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class ChatAccessInfoActivity_ViewBinding implements Unbinder {
  private ChatAccessInfoActivity target;

  /**
   * Kept so unbind can detach the click listener from the send-goods button.
   */
  private View sendGoodsView;

  @UiThread
  public ChatAccessInfoActivity_ViewBinding(ChatAccessInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error thrown when the id is absent or the view
    // is of another type.
    target.txtAccessTime = Utils.findRequiredViewAsType(source, R.id.txtCreateTime, "field 'txtAccessTime'", TextView.class);
    target.txtChannel = Utils.findRequiredViewAsType(source, R.id.txtChannel, "field 'txtChannel'", TextView.class);
    target.txtSource = Utils.findRequiredViewAsType(source, R.id.txtSource, "field 'txtSource'", TextView.class);
    target.relGoods = Utils.findRequiredViewAsType(source, R.id.rel_goods, "field 'relGoods'", RelativeLayout.class);
    target.imgGoods = Utils.findRequiredViewAsType(source, R.id.img_goods, "field 'imgGoods'", ImageView.class);
    target.txtGoodsTitle = Utils.findRequiredViewAsType(source, R.id.txt_goods_title, "field 'txtGoodsTitle'", TextView.class);
    target.txtGoodsPrice = Utils.findRequiredViewAsType(source, R.id.txt_goods_price, "field 'txtGoodsPrice'", TextView.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txt_user_name, "field 'txtUserName'", TextView.class);
    target.txtUserLevel = Utils.findRequiredViewAsType(source, R.id.txt_user_level, "field 'txtUserLevel'", TextView.class);
    target.txtUserDetail = Utils.findRequiredViewAsType(source, R.id.txt_user_detail, "field 'txtUserDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_send_goods, "method 'sendGoods'");
    sendGoodsView = view;
    // The debouncing listener ignores further clicks until the main thread has moved past the
    // handled one, so a quick double tap calls sendGoods once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendGoods(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAccessInfoActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAccessTime = null;
    target.txtChannel = null;
    target.txtSource = null;
    target.relGoods = null;
    target.imgGoods = null;
    target.txtGoodsTitle = null;
    target.txtGoodsPrice = null;
    target.imgAvatar = null;
    target.txtUserName = null;
    target.txtUserLevel = null;
    target.txtUserDetail = null;

    sendGoodsView.setOnClickListener(null);
    sendGoodsView = null;
  }
}
