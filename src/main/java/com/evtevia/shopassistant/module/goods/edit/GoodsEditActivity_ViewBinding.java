/*
 * Binds the goods editor's form rows, audit panels and buttons into GoodsEditActivity fields and
 * wires three clicks: tv_audit_ok to handleAuditOk(View), tv_audit_cancel to
 * handleAuditCancel(View) and tvSave to saveGoods(). unbind() reverses each step and may be called
 * only once.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.module.customerview.form.FormLayout;
import com.evtevia.shopassistant.weight.imageselect.ImageSelectRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class GoodsEditActivity_ViewBinding implements Unbinder {

  /**
   * Held only between the constructor and unbind(); null marks the bindings as cleared.
   */
  private GoodsEditActivity target;

  /**
   * The three click views are kept so unbind() can remove their listeners; of them, only the save
   * view is also stored in a target field, tvSave.
   */
  private View handleAuditOkView;
  private View handleAuditCancelView;
  private View saveGoodsView;

  @UiThread
  public GoodsEditActivity_ViewBinding(final GoodsEditActivity target, View source) {
    // Each lookup below throws if its id is missing from source or the view found is not of the
    // named type, with the field name in the message, so a layout lacking any one of these views
    // fails at bind time rather than later through a null field.
    this.target = target;

    target.formLayoutGoodsAutoSendContent = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsAutoSendContent, "field 'formLayoutGoodsAutoSendContent'", FormLayout.class);
    target.formLayoutGoodsStock = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsStock, "field 'formLayoutGoodsStock'", FormLayout.class);
    target.llAudit0 = Utils.findRequiredViewAsType(source, R.id.llAudit0, "field 'llAudit0'", LinearLayout.class);
    target.tvThumbInfo = Utils.findRequiredViewAsType(source, R.id.tvThumbInfo, "field 'tvThumbInfo'", TextView.class);
    // Despite the formLayout prefix this one is a plain ImageView, and the banner below is an
    // ImageSelectRecyclerView; the activity's fields must be declared with these types for the
    // casts to pass.
    target.formLayoutGoodsThumb = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsThumb, "field 'formLayoutGoodsThumb'", ImageView.class);
    target.formLayoutImageBanner = Utils.findRequiredViewAsType(source, R.id.formLayoutImageBanner, "field 'formLayoutImageBanner'", ImageSelectRecyclerView.class);
    target.formLayoutGoodsAutoClose = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsAutoClose, "field 'formLayoutGoodsAutoClose'", FormLayout.class);
    target.formLayoutGoodsMemberDiscount = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsMemberDiscount, "field 'formLayoutGoodsMemberDiscount'", FormLayout.class);
    // The goodsedit_ fields are FormLayout rows as well; they are bound like the others and
    // cleared the same way in unbind().
    target.goodsedit_booking_date = Utils.findRequiredViewAsType(source, R.id.goodsedit_booking_date, "field 'goodsedit_booking_date'", FormLayout.class);
    target.goodsedit_booking_price = Utils.findRequiredViewAsType(source, R.id.goodsedit_booking_price, "field 'goodsedit_booking_price'", FormLayout.class);
    target.goodsedit_booking_type = Utils.findRequiredViewAsType(source, R.id.goodsedit_booking_type, "field 'goodsedit_booking_type'", FormLayout.class);
    target.goodsedit_goodsWriteoffType = Utils.findRequiredViewAsType(source, R.id.goodsedit_goodsWriteoffType, "field 'goodsedit_goodsWriteoffType'", FormLayout.class);
    target.goodsedit_validTime = Utils.findRequiredViewAsType(source, R.id.goodsedit_validTime, "field 'goodsedit_validTime'", FormLayout.class);
    target.goodsedit_writeoffTimes = Utils.findRequiredViewAsType(source, R.id.goodsedit_writeoffTimes, "field 'goodsedit_writeoffTimes'", FormLayout.class);
    target.goodsedit_writeoffType = Utils.findRequiredViewAsType(source, R.id.goodsedit_writeoffType, "field 'goodsedit_writeoffType'", FormLayout.class);
    // llAuditBtns, llIsMerch and the three llAudit panels are bound as LinearLayout containers.
    target.llAuditBtns = Utils.findRequiredViewAsType(source, R.id.llAuditBtns, "field 'llAuditBtns'", LinearLayout.class);
    // tvSave is looked up again below as the save click view; both lookups return the same view,
    // and unbind() clears the field and the listener separately.
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.llIsMerch = Utils.findRequiredViewAsType(source, R.id.llIsMerch, "field 'llIsMerch'", LinearLayout.class);
    target.llAudit2 = Utils.findRequiredViewAsType(source, R.id.llAudit2, "field 'llAudit2'", LinearLayout.class);
    target.llAudit1 = Utils.findRequiredViewAsType(source, R.id.llAudit1, "field 'llAudit1'", LinearLayout.class);
    target.tvMerchName = Utils.findRequiredViewAsType(source, R.id.tvMerchName, "field 'tvMerchName'", TextView.class);
    target.tvAuditRefuseContent = Utils.findRequiredViewAsType(source, R.id.tvAuditRefuseContent, "field 'tvAuditRefuseContent'", TextView.class);
    target.tvAuditTime = Utils.findRequiredViewAsType(source, R.id.tvAuditTime, "field 'tvAuditTime'", TextView.class);
    target.formLayoutGoodsType = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsType, "field 'formLayoutGoodsType'", FormLayout.class);
    target.formLayoutGoodsTitle = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsTitle, "field 'formLayoutGoodsTitle'", FormLayout.class);
    target.formLayoutGoodsSubTitle = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsSubTitle, "field 'formLayoutGoodsSubTitle'", FormLayout.class);
    target.formLayoutGoodsOriginalPrice = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsOriginalPrice, "field 'formLayoutGoodsOriginalPrice'", FormLayout.class);
    target.formLayoutGoodsSale = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsSale, "field 'formLayoutGoodsSale'", FormLayout.class);
    target.formLayoutGoodsShowStock = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsShowStock, "field 'formLayoutGoodsShowStock'", FormLayout.class);
    target.formLayoutGoodsShowSale = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsShowSale, "field 'formLayoutGoodsShowSale'", FormLayout.class);
    target.formLayoutGoodsAutoSend = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsAutoSend, "field 'formLayoutGoodsAutoSend'", FormLayout.class);
    target.formLayoutGoodsForm = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsForm, "field 'formLayoutGoodsForm'", FormLayout.class);
    target.formLayoutGoodsDispatch = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsDispatch, "field 'formLayoutGoodsDispatch'", FormLayout.class);
    target.formLayoutGoodsShowDispatch = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsShowDispatch, "field 'formLayoutGoodsShowDispatch'", FormLayout.class);
    target.formLayoutGoodsCategory = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsCategory, "field 'formLayoutGoodsCategory'", FormLayout.class);
    target.formLayoutGoodsPrice = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsPrice, "field 'formLayoutGoodsPrice'", FormLayout.class);
    target.formLayoutGoodsSn = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsSn, "field 'formLayoutGoodsSn'", FormLayout.class);
    target.formLayoutGoodsSku = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsSku, "field 'formLayoutGoodsSku'", FormLayout.class);
    target.formLayoutGoodsSkuDetail = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsSkuDetail, "field 'formLayoutGoodsSkuDetail'", FormLayout.class);
    target.formLayoutGoodsStatus = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsStatus, "field 'formLayoutGoodsStatus'", FormLayout.class);
    target.formLayoutGoodsCard = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsCard, "field 'formLayoutGoodsCard'", FormLayout.class);
    target.formLayoutGoodsAutoCloseTime = Utils.findRequiredViewAsType(source, R.id.formLayoutGoodsAutoCloseTime, "field 'formLayoutGoodsAutoCloseTime'", FormLayout.class);
    // Method-only bindings: these views get no target field, only a listener, so the message names
    // the method to help trace a missing id.
    handleAuditOkView = Utils.findRequiredView(source, R.id.tv_audit_ok, "method 'handleAuditOk'");
    // The debouncing listener ignores further clicks until the main thread re-enables it after the
    // first, so one double tap does not run the handler twice.
    handleAuditOkView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The audit handlers receive the clicked view.
        target.handleAuditOk(v);
      }
    });
    handleAuditCancelView = Utils.findRequiredView(source, R.id.tv_audit_cancel, "method 'handleAuditCancel'");
    handleAuditCancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAuditCancel(v);
      }
    });
    // Same id as tvSave above, which would already have thrown if missing, so this lookup cannot
    // be the first to fail.
    saveGoodsView = Utils.findRequiredView(source, R.id.tvSave, "method 'saveGoods'");
    saveGoodsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // saveGoods() takes no argument, unlike the two audit handlers.
        target.saveGoods();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    GoodsEditActivity target = this.target;
    // A second unbind() throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the activity; the fields below are
    // reset through the local copy.
    this.target = null;

    // Nulling every field drops the activity's references into the view tree, so those views are
    // not kept alive through the activity after unbinding.
    target.formLayoutGoodsAutoSendContent = null;
    target.formLayoutGoodsStock = null;
    target.llAudit0 = null;
    target.tvThumbInfo = null;
    target.formLayoutGoodsThumb = null;
    target.formLayoutImageBanner = null;
    target.formLayoutGoodsAutoClose = null;
    target.formLayoutGoodsMemberDiscount = null;
    target.goodsedit_booking_date = null;
    target.goodsedit_booking_price = null;
    target.goodsedit_booking_type = null;
    target.goodsedit_goodsWriteoffType = null;
    target.goodsedit_validTime = null;
    target.goodsedit_writeoffTimes = null;
    target.goodsedit_writeoffType = null;
    target.llAuditBtns = null;
    target.tvSave = null;
    target.llIsMerch = null;
    target.llAudit2 = null;
    target.llAudit1 = null;
    target.tvMerchName = null;
    target.tvAuditRefuseContent = null;
    target.tvAuditTime = null;
    target.formLayoutGoodsType = null;
    target.formLayoutGoodsTitle = null;
    target.formLayoutGoodsSubTitle = null;
    target.formLayoutGoodsOriginalPrice = null;
    target.formLayoutGoodsSale = null;
    target.formLayoutGoodsShowStock = null;
    target.formLayoutGoodsShowSale = null;
    target.formLayoutGoodsAutoSend = null;
    target.formLayoutGoodsForm = null;
    target.formLayoutGoodsDispatch = null;
    target.formLayoutGoodsShowDispatch = null;
    target.formLayoutGoodsCategory = null;
    target.formLayoutGoodsPrice = null;
    target.formLayoutGoodsSn = null;
    target.formLayoutGoodsSku = null;
    target.formLayoutGoodsSkuDetail = null;
    target.formLayoutGoodsStatus = null;
    target.formLayoutGoodsCard = null;
    target.formLayoutGoodsAutoCloseTime = null;

    // Listeners are removed before the views are dropped, so a later click on a still-attached
    // view cannot call into the unbound activity.
    handleAuditOkView.setOnClickListener(null);
    handleAuditOkView = null;
    handleAuditCancelView.setOnClickListener(null);
    handleAuditCancelView = null;
    saveGoodsView.setOnClickListener(null);
    saveGoodsView = null;
  }
}
