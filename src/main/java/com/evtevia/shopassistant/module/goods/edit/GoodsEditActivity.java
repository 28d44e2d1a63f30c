/*
 * Creates or edits a shop goods item on one form screen. initData loads either an empty template
 * or the existing goods, and bindTemplate and bindGoods fill the rows, audit panels and save
 * button from it. Each row opens its own editor, whose result comes back through an EventBus
 * @Subscribe method that updates the matching field and row. Saving runs in a fixed order:
 * validateInput copies the rows into fields, uploadThumb uploads a newly picked main image through
 * EditGoodsHandler, uploadBanners uploads new banner images, and submitGoods posts indexed form
 * keys. Multi-spec data is shared with the spec editors through SpManager and cleared after a
 * successful save or on back.
 */
package com.evtevia.shopassistant.module.goods.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.easy.module.customerview.form.FormLayout;
import com.easy.module.image.ImageLoader;
import com.easy.module.net.BaseResponse;
import com.easy.module.net.listener.OnUploadListener;
import com.easy.module.utils.GsonUtil;
import com.evtevia.shopassistant.Config;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.goods.GoodsServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.UploadFileBean;
import com.evtevia.shopassistant.bean.goods.GoodsBean;
import com.evtevia.shopassistant.bean.goods.GoodsCategorySelectEvent;
import com.evtevia.shopassistant.bean.goods.GoodsTemplateBean;
import com.evtevia.shopassistant.bean.goods.OptionsBean;
import com.evtevia.shopassistant.bean.goods.SpecsBean;
import com.evtevia.shopassistant.event.CardEvent;
import com.evtevia.shopassistant.event.EditEvent;
import com.evtevia.shopassistant.event.GoodsFormEvent;
import com.evtevia.shopassistant.event.GoodsStatusBean;
import com.evtevia.shopassistant.event.SkuEvent;
import com.evtevia.shopassistant.module.common.EditActivity;
import com.evtevia.shopassistant.module.goods.GoodsAuditDetailActivity;
import com.evtevia.shopassistant.utils.CommentUtils;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.imageselect.GlideEngine;
import com.evtevia.shopassistant.weight.imageselect.GridImageAdapter;
import com.evtevia.shopassistant.weight.imageselect.ImageSelectRecyclerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Form state lives in plain string fields that mirror the rows. Flags use the strings "1" and "0"
 * as the server sends them, and each *Hide field is the inverse of its show switch.
 */
public class GoodsEditActivity extends BaseActivity {

    @BindView(R.id.formLayoutGoodsAutoSendContent)
    FormLayout formLayoutGoodsAutoSendContent;
    /**
     * Auto-delivery text, edited through EditActivity under the title 自动发货内容. submitGoods sends it
     * only when autoDelivery is "1".
     */
    String autoDeliveryContent;
    @BindView(R.id.formLayoutGoodsStock)
    FormLayout formLayoutGoodsStock;
    @BindView(R.id.llAudit0)
    LinearLayout llAudit0;
    @BindView(R.id.tvThumbInfo)
    TextView tvThumbInfo;
    @BindView(R.id.formLayoutGoodsThumb)
    ImageView formLayoutGoodsThumb;
    /**
     * Local compressed path of a main image picked in this session. When it is set, uploadThumb
     * uploads it before the banners; when empty, the server path in thumb is sent as it is.
     */
    String thumbPath;
    /**
     * Stock text read from the stock row by validateInput. After a save, an empty value makes the
     * posted summary use totalStock instead.
     */
    String stock;
    @BindView(R.id.formLayoutImageBanner)
    ImageSelectRecyclerView formLayoutImageBanner;
    @BindView(R.id.formLayoutGoodsAutoClose)
    FormLayout formLayoutGoodsAutoClose;
    @BindView(R.id.formLayoutGoodsMemberDiscount)
    FormLayout formLayoutGoodsMemberDiscount;
    @BindView(R.id.goodsedit_booking_date)
    FormLayout goodsedit_booking_date;
    @BindView(R.id.goodsedit_booking_price)
    FormLayout goodsedit_booking_price;
    @BindView(R.id.goodsedit_booking_type)
    FormLayout goodsedit_booking_type;
    @BindView(R.id.goodsedit_goodsWriteoffType)
    FormLayout goodsedit_goodsWriteoffType;
    @BindView(R.id.goodsedit_validTime)
    FormLayout goodsedit_validTime;
    @BindView(R.id.goodsedit_writeoffTimes)
    FormLayout goodsedit_writeoffTimes;
    @BindView(R.id.goodsedit_writeoffType)
    FormLayout goodsedit_writeoffType;
    /**
     * Receives the main-image upload response as message what 1 and continues the save chain from
     * there.
     */
    private EditGoodsHandler handler;
    /**
     * Sum of all option stocks, rebuilt by fillSpecParams on every multi-spec submit. For option
     * stocks "5" and "10" it holds 15.
     */
    private int totalStock;
    /**
     * Smallest option price from the last multi-spec submit. It is used as the summary price when
     * the price field is empty.
     */
    private float minOptionPrice;
    /**
     * Pattern "yyyy-MM-dd HH:mm". It both parses autoCloseTime for the picker and formats the
     * picked date, so stored auto-close times keep this shape.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Null or empty means a new item; otherwise the server id of the goods being edited.
     */
    private String goodsId;
    private List<GoodsTemplateBean.DispatchListBean> dispatchList;
    private List<GoodsTemplateBean.FormListBean> formList;
    private List<GoodsTemplateBean.CateListBean> cateList;
    /**
     * Whole load response, kept so buildAuditIntent can read the audit time after loading.
     */
    private GoodsTemplateBean template;
    private GoodsBean goods;
    /**
     * "1" for multi-spec and "0" for single-spec. It stays "0" unless the server sends a value or
     * a SkuEvent arrives.
     */
    String hasOption = "0";
    /**
     * Type code. The type dialog can only produce "1" to "3"; other codes such as "7", "8" and "9"
     * come only from the loaded goods.
     */
    String goodsType;
    /**
     * A value of 1 adds the card-key type to the type dialog.
     */
    private int supportVirtual;
    /**
     * Listing status, using the codes in the status comment in bindGoods; a new item starts as
     * "1".
     */
    String status = "1";
    String defaultFlag = "0";
    /**
     * Scheduled listing time, set from GoodsStatusBean.other. It is sent only when status is "3",
     * with ":00" appended.
     */
    String putawayTime;
    /**
     * "1" when the item is taken off sale automatically at autoCloseTime; recomputed from the
     * switch in validateInput.
     */
    String autoWarehouse = "0";
    String autoCloseTime;
    @BindView(R.id.llAuditBtns)
    LinearLayout llAuditBtns;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.llIsMerch)
    LinearLayout llIsMerch;
    @BindView(R.id.llAudit2)
    LinearLayout llAudit2;
    @BindView(R.id.llAudit1)
    LinearLayout llAudit1;
    @BindView(R.id.tvMerchName)
    TextView tvMerchName;
    @BindView(R.id.tvAuditRefuseContent)
    TextView tvAuditRefuseContent;
    @BindView(R.id.tvAuditTime)
    TextView tvAuditTime;
    @BindView(R.id.formLayoutGoodsType)
    FormLayout formLayoutGoodsType;
    @BindView(R.id.formLayoutGoodsTitle)
    FormLayout formLayoutGoodsTitle;
    @BindView(R.id.formLayoutGoodsSubTitle)
    FormLayout formLayoutGoodsSubTitle;
    @BindView(R.id.formLayoutGoodsOriginalPrice)
    FormLayout formLayoutGoodsOriginalPrice;
    @BindView(R.id.formLayoutGoodsSale)
    FormLayout formLayoutGoodsSale;
    @BindView(R.id.formLayoutGoodsShowStock)
    FormLayout formLayoutGoodsShowStock;
    @BindView(R.id.formLayoutGoodsShowSale)
    FormLayout formLayoutGoodsShowSale;
    @BindView(R.id.formLayoutGoodsAutoSend)
    FormLayout formLayoutGoodsAutoSend;
    @BindView(R.id.formLayoutGoodsForm)
    FormLayout formLayoutGoodsForm;
    @BindView(R.id.formLayoutGoodsDispatch)
    FormLayout formLayoutGoodsDispatch;
    @BindView(R.id.formLayoutGoodsShowDispatch)
    FormLayout formLayoutGoodsShowDispatch;
    @BindView(R.id.formLayoutGoodsCategory)
    FormLayout formLayoutGoodsCategory;
    @BindView(R.id.formLayoutGoodsPrice)
    FormLayout formLayoutGoodsPrice;
    @BindView(R.id.formLayoutGoodsSn)
    FormLayout formLayoutGoodsSn;
    @BindView(R.id.formLayoutGoodsSku)
    FormLayout formLayoutGoodsSku;
    @BindView(R.id.formLayoutGoodsSkuDetail)
    FormLayout formLayoutGoodsSkuDetail;
    @BindView(R.id.formLayoutGoodsStatus)
    FormLayout formLayoutGoodsStatus;
    @BindView(R.id.formLayoutGoodsCard)
    FormLayout formLayoutGoodsCard;
    @BindView(R.id.formLayoutGoodsAutoCloseTime)
    FormLayout formLayoutGoodsAutoCloseTime;
    private List<GoodsTemplateBean.VirtualListBean> virtualList;
    /**
     * Banner images newly picked in the picker. Only these are uploaded; banners already on the
     * server are in thumbs.
     */
    private List<LocalMedia> selectedBanners;
    /**
     * One map reused for every save. submitGoods clears it before filling, so earlier attempts
     * leave no keys behind.
     */
    private Map<String, String> requestParams = new HashMap<>();
    String title;
    String subTitle;
    /**
     * Comma-joined category ids, for example "3,7", built in bindGoods or onCateogryOk.
     */
    String categoryIds;
    String price;
    String originalPrice;
    String virtualSales;
    /**
     * Server-relative main image path. It is replaced by the upload result when a new image was
     * picked.
     */
    String thumb;
    private String salesHide;
    private String stockHide;
    /**
     * Selected dispatch template id. The value "-1" marks a unified shipping price held in
     * dispatchPrice instead of a template.
     */
    String dispatchId;
    private String dispatchHide;
    String goodsCode;
    String formId;
    private String isDiscount;
    String dispatchPrice = "0";
    String autoDelivery;
    String virtualCardId;
    /**
     * True for goods whose activity_goods is "1". Price, original price and spec rows are locked,
     * and the flag goes to the spec detail editor.
     */
    private boolean isActivityGoods = false;
    private boolean fromCheck = false;
    /**
     * Server paths of the banner images. bindGoods replaces it with the loaded list, the delete
     * listener removes paths from it and banner uploads append to it; submitGoods sends it in
     * order.
     */
    private List<String> thumbs = new ArrayList<>();
    /**
     * check_goods from the load response. For a merchant, 1 makes a save go through the review
     * confirm dialog.
     */
    private int checkGoods = 0;
    /**
     * Audit status of the loaded goods. "0" shows the pending panel and "2" shows the refusal
     * panel.
     */
    private String auditStatus = "0";
    private boolean isEdit = false;
    /**
     * Read once when the screen is created, so a change to the stored merchant flag while the
     * screen is open has no effect here.
     */
    private boolean isMerchant = SpManager.isMerch();
    /**
     * Set in bindTemplate for an edited item with audit status "0". When true the approve and
     * refuse buttons replace the save button.
     */
    private boolean isAuditPending = false;

    /**
     * Passing a null id opens the screen for a new item; the id and the isFromCheck flag are read
     * back in initViews.
     */
    public static void start(Context context, String id, boolean fromCheck) {
        Intent starter = new Intent(context, GoodsEditActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("isFromCheck", fromCheck);
        context.startActivity(starter);
    }

    public static void startAdd(Context context) {
        GoodsEditActivity.start(context, null, false);
    }

    public static void startEdit(Context context, String goodsId) {
        GoodsEditActivity.start(context, goodsId, false);
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        formLayoutGoodsAutoClose.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                formLayoutGoodsAutoCloseTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("id");
        fromCheck = intent.getBooleanExtra("isFromCheck", false);
        // With an id the title row uses the big style and the type row is locked, so an existing
        // item cannot change its type.
        if (!TextUtils.isEmpty(goodsId)) {
            formLayoutGoodsTitle.setBigSize(true);
            formLayoutGoodsType.disableEdit();
        }

        bindClickListeners();

        // Created before any save can start, since uploadThumb hands its result to this handler.
        handler = new EditGoodsHandler();

        // Banner delete handling. The view reports a full path, which is made relative because
        // thumbs holds relative server paths. A path not in thumbs, such as a newly picked local
        // image, leaves the list unchanged.
        formLayoutImageBanner.setOnDeleteListener(new GridImageAdapter.OnDeleteImageListener() {
            @Override
            public void onDelete(String path) {
                if (thumbs.size() > 0) {
                    path = MyStringUtils.toRelativePath(path);
                    thumbs.remove(path);
                }
            }
        });
    }

    /**
     * Shows the loading prompt and calls the template endpoint for a new item or the edit endpoint
     * for an existing one; both return a GoodsTemplateBean. The response is stored in template
     * before binding, so later audit actions can read it.
     */
    @Override
    protected void initData() throws NullPointerException {
        PromptManager.showLoading(mContext);

        (TextUtils.isEmpty(goodsId) ? GoodsServiceApi.getGoodsTemplate() : GoodsServiceApi.getGoodsForEdit(goodsId))
                .subscribe(new SimpleNetObserver<GoodsTemplateBean>() {
            @Override
            public void onSuccess(GoodsTemplateBean responseBean) {

                PromptManager.dismissLoading();

                template = responseBean;
                bindTemplate(responseBean);
            }
        });
    }

    /**
     * goods is dereferenced at once, so both load endpoints must return a goods object, even for a
     * new item. isEdit is fixed here from goodsId and decides the audit panels, the save text and
     * the submitted content.
     */
    private void bindTemplate(GoodsTemplateBean responseBean) {
        goods = responseBean.goods;
        checkGoods = responseBean.check_goods;
        auditStatus = goods.audit_status;
        isEdit = !TextUtils.isEmpty(goodsId);

        // A merchant whose goods need review and who is adding an item sees the merchant notice.
        // Otherwise, an edit shows at most one panel: pending for "0", refused for "2", or the
        // merchant name when one is present.
        if (isMerchant && responseBean.check_goods == 1 && !isEdit) {
            llIsMerch.setVisibility(View.VISIBLE);
        } else {

            if (isEdit && "0".equals(goods.audit_status)) {
                isAuditPending = true;
                llAudit0.setVisibility(View.VISIBLE);
                // The audit time comes from merch when present, else from merch_goods_audit;
                // buildAuditIntent uses the same rule.
                if (responseBean.merch != null) {
                    tvAuditTime.setText(responseBean.merch.audit_time);
                } else {
                    tvAuditTime.setText(responseBean.merch_goods_audit.audit_time);
                }
            } else if (isEdit && "2".equals(goods.audit_status)) {
                llAudit2.setVisibility(View.VISIBLE);
                tvAuditRefuseContent.setText(responseBean.merch_goods_audit.refuse_reason);
            } else if (isEdit && responseBean.merch != null && !TextUtils.isEmpty(responseBean.merch.name)) {
                llAudit1.setVisibility(View.VISIBLE);
                tvMerchName.setText(responseBean.merch.name);
            }
        }

        // Pending items get the audit buttons and no save button. For other items the save text
        // depends on edit mode and merchant review. Types "8" and "9" get a disabled look and a
        // not-editable text, and saveGoods also returns early for them.
        if (isAuditPending) {
            llAuditBtns.setVisibility(View.VISIBLE);
        } else {
            if (isEdit) {
                if ("8".equals(goods.type) || "9".equals(goods.type)) {
                    tvSave.setText("该商品暂不支持在APP编辑");
                    tvSave.setBackground(getResources().getDrawable(R.drawable.selector_disabled_gray_max));
                } else {
                    if (isMerchant && "0".equals(goods.audit_status)) {
                        tvSave.setText("重新提交审核");
                    } else {
                        tvSave.setText("保存");
                    }
                }

            } else {
                if (isMerchant && responseBean.check_goods == 1) {
                    tvSave.setText("提交审核");
                } else {
                    tvSave.setText("保存");
                }
            }
            tvSave.setVisibility(View.VISIBLE);
        }

        goodsType = goods.type;
        supportVirtual = responseBean.is_support_virtual;
        virtualList = responseBean.virtual_list;

        // An empty has_option from the server keeps the default "0", so single-spec is assumed.
        if (!TextUtils.isEmpty(goods.has_option)) {
            hasOption = goods.has_option;
        }

        // Multi-spec hides the single price, stock and code rows. It then stores the specs as JSON
        // and the options in SpManager, which the spec editors and fillSpecParams read.
        if ("1".equals(hasOption)) {
            formLayoutGoodsSku.setDescText("多规格");
            formLayoutGoodsSkuDetail.setVisibility(View.VISIBLE);
            formLayoutGoodsPrice.setVisibility(View.GONE);
            formLayoutGoodsStock.setVisibility(View.GONE);
            formLayoutGoodsSn.setVisibility(View.GONE);

            List<SpecsBean> specs = responseBean.specs;
            if (specs != null && specs.size() > 0) {
                SpManager.setGoodsSku(GsonUtil.toJson(specs, false));
            }

            List<OptionsBean> options = responseBean.options;
            if (options != null) {
                if (options.size() > 0) {
                    // For card goods each option gets the name of the card library whose id
                    // matches its virtual_card_id. An option with no match keeps no name.
                    if ("3".equals(goodsType)) {
                        // fill in the card library name of each option
                        for (OptionsBean option : options) {
                            String cardId = option.virtual_card_id;
                            for (GoodsTemplateBean.VirtualListBean v : virtualList) {
                                if (cardId.equals(v.id)) {
                                    option.cardName = v.name;
                                    break;
                                }
                            }
                        }
                    }

                    SpManager.saveSkuDetail(options);
                }
            }
        } else {
            formLayoutGoodsSku.setDescText("单规格");
            formLayoutGoodsSkuDetail.setVisibility(View.GONE);
        }

        cateList = responseBean.cate_list;
        formList = responseBean.form_list;
        dispatchList = responseBean.dispatch_list;

        // Preselects the first dispatch template whose is_default is "1". For an edited item
        // bindGoods may replace this choice with the saved one.
        if (dispatchList != null && dispatchList.size() > 0) {
            for (GoodsTemplateBean.DispatchListBean dispach : dispatchList) {
                if ("1".equals(dispach.is_default)) {
                    dispatchId = dispach.id;
                    formLayoutGoodsDispatch.setDescText(dispach.name);
                    break;
                }
            }
        }

        bindGoods(goods);
    }

    /**
     * Both audit buttons open the same detail screen and differ only in isRefuse. The screen is
     * started with request code 11, and onActivityResult closes this screen when it returns
     * RESULT_OK.
     */
    private Intent buildAuditIntent(boolean isRefuse) {
        Intent intent = new Intent(mContext, GoodsAuditDetailActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        intent.putExtra("thumb", goods.thumb);
        intent.putExtra("price", goods.price);
        intent.putExtra("audit_time", template.merch != null ? template.merch.audit_time : template.merch_goods_audit.audit_time);
        intent.putExtra("title", goods.title);
        intent.putExtra("name", goods.title);
        intent.putExtra("id", goods.id);
        return intent;
    }

    @OnClick(R.id.tv_audit_ok)
    void handleAuditOk(View v) {
        Intent intent = buildAuditIntent(false);
        startActivityForResult(intent, 11);
    }

    @OnClick(R.id.tv_audit_cancel)
    void handleAuditCancel(View v) {
        Intent intent = buildAuditIntent(true);
        startActivityForResult(intent, 11);
    }

    /**
     * For a new item only the defaults are set: the show-stock, show-sales, show-dispatch and
     * member-discount switches start on. The hide strings set here are recomputed from the
     * switches in validateInput, so the switch states are what a save sends.
     */
    private void bindGoods(GoodsBean goods) {
        if (goods == null || TextUtils.isEmpty(goodsId)) {
            stockHide = "1";
            formLayoutGoodsShowStock.setSwitchSelected(true);

            salesHide = "1";
            formLayoutGoodsShowSale.setSwitchSelected(true);

            dispatchHide = "1";
            formLayoutGoodsShowDispatch.setSwitchSelected(true);
            formLayoutGoodsShowDispatch.setVisibility(View.VISIBLE);

            isDiscount = "1";
            formLayoutGoodsMemberDiscount.setSwitchSelected(true);

            return;
        }

        // Maps the type code to its label and sets the rows for that type. Type "2" shows the
        // auto-send rows. Type "3" hides code, dispatch and stock and shows the card row only for
        // single-spec. Other codes only set the label, and an unknown code leaves it empty.
        String type = "";
        if ("1".equals(goodsType)) {
            type = "实体商品";
        } else if ("2".equals(goodsType)) {
            type = "虚拟商品";
            formLayoutGoodsDispatch.setVisibility(View.GONE);
            formLayoutGoodsShowDispatch.setVisibility(View.GONE);
            formLayoutGoodsAutoSend.setVisibility(View.VISIBLE);
            formLayoutGoodsAutoSendContent.setVisibility(View.VISIBLE);
        } else if ("3".equals(goodsType)) {
            type = "电子卡密";
            formLayoutGoodsSn.setVisibility(View.GONE);
            formLayoutGoodsDispatch.setVisibility(View.GONE);
            formLayoutGoodsShowDispatch.setVisibility(View.GONE);
            if ("0".equals(hasOption)) {
                formLayoutGoodsCard.setVisibility(View.VISIBLE);
            }
            virtualCardId = goods.virtual_card_id;
            formLayoutGoodsStock.setVisibility(View.GONE);

            // Shows the name of the card library whose id matches the goods' virtual_card_id; with
            // no match the card row keeps its previous text.
            for (GoodsTemplateBean.VirtualListBean v : virtualList) {
                if (virtualCardId.equals(v.id)) {
                    formLayoutGoodsCard.setDescText(v.name);
                    break;
                }
            }

        } else if ("9".equals(goodsType)) {
            type = "预约商品";
        } else if ("8".equals(goodsType)) {
            type = "批发商品";
        } else if ("7".equals(goodsType)) {
            type = "计次时商品";
        }
        formLayoutGoodsType.setDescText(type);

        title = goods.title;
        formLayoutGoodsTitle.setDescText(title);

        subTitle = goods.sub_title;
        formLayoutGoodsSubTitle.setDescText(subTitle);

        // Joins the ids with commas and drops the last comma, so ["3","7"] gives "3,7". The titles
        // come from top-level categories and their direct children whose ids are in the list;
        // deeper levels are not searched.
        List<String> source = goods.category_ids;
        if (source != null && source.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String item : source) {
                builder.append(item);
                builder.append(",");
            }

            categoryIds = builder
                    .deleteCharAt(builder.length() - 1)
                    .toString();

            builder = new StringBuilder();
            for (GoodsTemplateBean.CateListBean item : cateList) {
                if (source.contains(item.id)) {
                    builder.append(item.title);
                    builder.append(",");
                }

                if (item.children == null) {
                    continue;
                }

                for (GoodsTemplateBean.CateListBean.ChildrenBean child : item.children) {
                    if (source.contains(child.id)) {
                        builder.append(child.title);
                        builder.append(",");
                    }
                }
            }

            // The category row is set only when at least one title matched, so ids missing from
            // cateList leave the row text as it was.
            if (builder.length() > 0) {
                String cateTitle = builder.deleteCharAt(builder.length() - 1).toString();
                formLayoutGoodsCategory.setDescText(cateTitle);
            }
        }


        thumb = goods.thumb;
        // Stored image paths are relative and are prefixed with Config.ApiConfig.attachmentRoot to
        // load them.
        ImageLoader.getInstance().load(Config.ApiConfig.attachmentRoot + thumb).into(formLayoutGoodsThumb);
        tvThumbInfo.setVisibility(View.VISIBLE);

        // The banner list becomes the loaded list, so deletes and later uploads work on the
        // server's paths.
        thumbs = goods.thumbs;

        formLayoutImageBanner.setNetDatas(thumbs);

        price = goods.price;
        formLayoutGoodsPrice.setDescText(price);

        originalPrice = goods.original_price;
        formLayoutGoodsOriginalPrice.setDescText(originalPrice);
        // Activity goods lock the price, original price and spec rows in the form.
        if ("1".equals(goods.activity_goods)) {
            formLayoutGoodsPrice.disableEdit();
            formLayoutGoodsOriginalPrice.disableEdit();
            formLayoutGoodsSku.disableEdit();
            isActivityGoods = true;
        }

        stock = goods.stock;
        formLayoutGoodsStock.setDescText(stock);

        stockHide = goods.stock_hide;
        // A switch is on when its hide value is "0", so hidden stock shows the switch off.
        formLayoutGoodsShowStock.setSwitchSelected("0".equals(stockHide));

        virtualSales = goods.virtual_sales;
        formLayoutGoodsSale.setDescText(virtualSales);

        salesHide = goods.sales_hide;
        formLayoutGoodsShowSale.setSwitchSelected("0".equals(salesHide));

        autoDelivery = goods.auto_delivery;
        autoDeliveryContent = goods.auto_delivery_content;
        formLayoutGoodsAutoSend.setSwitchSelected("1".equals(autoDelivery));
        formLayoutGoodsAutoSendContent.setDescText(autoDeliveryContent);

        autoWarehouse = goods.auto_warehouse;
        formLayoutGoodsAutoClose.setSwitchSelected("1".equals(autoWarehouse));
        // The time row is filled and shown only when auto off-shelf is on, which matches the
        // switch listener set in initViews.
        if ("1".equals(autoWarehouse)) {
            autoCloseTime = goods.auto_warehouse_time;
            formLayoutGoodsAutoCloseTime.setDescText(autoCloseTime);
            formLayoutGoodsAutoCloseTime.setVisibility(View.VISIBLE);
        }

        dispatchHide = goods.dispatch_hide;
        formLayoutGoodsShowDispatch.setSwitchSelected("0".equals(dispatchHide));

        // dispatch_type "1" means a unified shipping price, recorded as dispatchId "-1" with
        // dispatchPrice; submitGoods turns "-1" back into dispatch_type "1". Otherwise the row
        // shows the name of the matching template.
        String dispatchType = goods.dispatch_type;
        if ("1".equals(dispatchType)) {
            dispatchId = "-1";
            dispatchPrice = goods.dispatch_price;
            formLayoutGoodsDispatch.setDescText("统一运费 ¥" + dispatchPrice);
        } else {
            dispatchId = goods.dispatch_id;
            if (!TextUtils.isEmpty(dispatchId)) {
                for (GoodsTemplateBean.DispatchListBean item : dispatchList) {
                    if (dispatchId.equals(item.id)) {
                        formLayoutGoodsDispatch.setDescText(item.name);
                        break;
                    }
                }
            }
        }

        // The form row shows the name of the matching form; an empty id or a missing form list
        // leaves the row unset.
        formId = goods.form_id;
        if (!TextUtils.isEmpty(formId) && formList != null) {
            for (GoodsTemplateBean.FormListBean item : formList) {
                if (formId.equals(item.id)) {
                    formLayoutGoodsForm.setDescText(item.name);
                    break;
                }
            }
        }

        goodsCode = goods.goods_code;
        formLayoutGoodsSn.setDescText(goodsCode);

        isDiscount = goods.is_discount;
        formLayoutGoodsMemberDiscount.setSwitchSelected("1".equals(isDiscount));

        // A status outside "0" to "3" leaves the status text empty.
        status = goods.status;

        String statusDesc = "";
        putawayTime = goods.putaway_time;
        // 0 放置仓库, 1 上架售卖, 2 上架隐藏, 3 定时上架
        switch (status) {
            case "1":
                statusDesc = "上架售卖";
                break;
            case "2":
                statusDesc = "上架隐藏";
                break;
            case "0":
                statusDesc = "放置仓库";
                break;
            case "3":
                statusDesc = "定时上架";
                break;
        }
        formLayoutGoodsStatus.setDescText(statusDesc);

        // This local shadows the field, but it reads the same goods.type, so the type-specific
        // rows below use the loaded type.
        String goodsType = goods.type;
        // 7计次时 9 预约
        if ("7".equals(goodsType)) {
            // The write-off times row appears only for single-spec items with writeoff_type 1,
            // which is labelled per-item write-off below.
            if ("0".equals(goods.has_option) && goods.writeoff_type == 1) {
                goodsedit_writeoffTimes.setVisibility(View.VISIBLE);
                goodsedit_writeoffTimes.setDescText(String.valueOf(goods.writeoff_times));
            }

            goodsedit_writeoffType.setDescText(goods.writeoff_type == 0 ? "按订单核销" : "按商品核销次数");
            goodsedit_writeoffType.setVisibility(View.VISIBLE);

            goodsedit_goodsWriteoffType.setDescText("0".equals(goods.goods_writeoff_type) ? "单卡模式" : "多卡模式");
            goodsedit_goodsWriteoffType.setVisibility(View.VISIBLE);

            String validTime;
            // valid_type "0" shows the stored valid_time as is; any other value shows a period of
            // valid_days days after payment.
            if ("0".equals(goods.valid_type)) {
                validTime = goods.valid_time;
            } else {
                validTime = "付款成功后" + goods.valid_days + "天有效";
            }
            goodsedit_validTime.setDescText(validTime);
            goodsedit_validTime.setVisibility(View.VISIBLE);
        }
        // Booking goods get a read-only summary. Price type "0" shows the unified label with
        // single price, crossed price and max quantity. Any other price type shows ranges. It is
        // labelled per day only when both price and booking types are "1", otherwise per time
        // slot. Lines are joined with "\r\n".
        if ("9".equals(goodsType)) {
            // 1 按天预约, 其他 按时间段预约
            goodsedit_booking_type.setDescText("1".equals(goods.booking_info.booking_type) ? "按天预约" : "按时间段预约");
            goodsedit_booking_type.setVisibility(View.VISIBLE);

            String bookingInfo;
            if ("0".equals(goods.booking_info.booking_price_type)) {
                bookingInfo = "统一售价";
            } else {
                if ("1".equals(goods.booking_info.booking_price_type)
                        && "1".equals(goods.booking_info.booking_type)) {
                    bookingInfo = "按天设置";
                } else {
                    bookingInfo = "按时间段设置";
                }
            }
            if ("0".equals(goods.booking_info.booking_price_type)) {
                bookingInfo += "\r\n售价：" + goods.booking_info.unifed_price;
                bookingInfo += "\r\n划线价：" + goods.booking_info.unifed_under_price;
            } else {
                bookingInfo += "\r\n售价：" + goods.booking_info.min_price
                        + "-" + goods.booking_info.max_price;
                bookingInfo += "\r\n划线价：" + goods.booking_info.min_under_price
                        + "-" + goods.booking_info.max_under_price;
            }

            if ("0".equals(goods.booking_info.booking_price_type)) {
                bookingInfo += "\r\n可预约数量：" + goods.booking_info.unifed_booking_max_buy;

            } else {
                bookingInfo += "\r\n可预约数量：" + goods.booking_info.min_bkmax_buy + "-"
                        + goods.booking_info.max_bkmax_buy;
            }

            goodsedit_booking_price.setDescText(bookingInfo);
            goodsedit_booking_price.setVisibility(View.VISIBLE);
            // Booking dates are not shown here; the row only says to view them on the PC side.
            goodsedit_booking_date.setDescText("请到PC端查看");
            goodsedit_booking_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the id from the intent itself, so the title does not depend on goodsId having been set
     * yet.
     */
    @Override
    protected String getTitleText() {
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("id");
        return TextUtils.isEmpty(goodsId) ? "添加商品" : "商品编辑";
    }

    /**
     * Routes each row tap to its handler; the banner grid is not wired here and handles its own
     * picking.
     */
    private void bindClickListeners() {
        formLayoutGoodsAutoCloseTime.setOnFormClickListener(
                (view) -> onAutoCloseTimeClick(view));
        formLayoutGoodsType.setOnFormClickListener(
                (view) -> showTypeDialog(view));
        formLayoutGoodsTitle.setOnFormClickListener(
                (view) -> onTitleClick(view));
        formLayoutGoodsAutoSendContent.setOnFormClickListener(
                (view) -> onAutoSendContentClick(view));
        formLayoutGoodsSubTitle.setOnFormClickListener(
                (view) -> onSubTitleClick(view));
        formLayoutGoodsSn.setOnFormClickListener(
                (view) -> onGoodsCodeClick(view));
        formLayoutGoodsStatus.setOnFormClickListener(
                (view) -> onStatusClick(view));
        formLayoutGoodsForm.setOnFormClickListener(
                (view) -> onFormClick(view));
        formLayoutGoodsCard.setOnFormClickListener(
                (view) -> onCardClick(view));
        formLayoutGoodsThumb.setOnClickListener(
                this::pickThumb);
        formLayoutGoodsSku.setOnFormClickListener(
                (view) -> onSkuClick(view));
        formLayoutGoodsSkuDetail.setOnFormClickListener(
                (view) -> onSkuDetailClick(view));
        formLayoutGoodsCategory.setOnFormClickListener(
                (view) -> onCategoryClick(view));
        formLayoutGoodsDispatch.setOnFormClickListener(
                (view) -> onDispatchClick(view));
    }

    private void onAutoCloseTimeClick(View view) {
        showOffShelfPicker();
    }

    /**
     * Only three types can be chosen. The list order matters because onTypeSelected uses position
     * + 1 as the type code, so position 0 gives "1" and position 2 gives "3". The card type is
     * added only when supportVirtual is 1, so it stays last.
     */
    private void showTypeDialog(View view) {
        List<String> typeList = new ArrayList<>();
        typeList.add("实体商品");
        typeList.add("虚拟商品");
        if (1 == supportVirtual) {
            typeList.add("电子卡密");
        }
        new MaterialDialog.Builder(mContext)
                .items(typeList)
                .title("请选择")
                .itemsCallback((dialog, v, position, text) -> {
                    onTypeSelected(dialog, v, position, text);
                }).show();
    }

    /**
     * Shows or hides rows for the chosen type. Dispatch rows show only for "1", the card row
     * replaces stock and code for "3", and the auto-send rows show only for "2".
     */
    private void onTypeSelected(MaterialDialog dialog, View v, int position, CharSequence text) {
        formLayoutGoodsType.setDescText(text.toString());

        goodsType = String.valueOf((position + 1));

        if ("1".equals(goodsType)) {
            formLayoutGoodsDispatch.setVisibility(View.VISIBLE);
            formLayoutGoodsShowDispatch.setVisibility(View.VISIBLE);
        } else {
            formLayoutGoodsDispatch.setVisibility(View.GONE);
            formLayoutGoodsShowDispatch.setVisibility(View.GONE);
        }

        if ("3".equals(goodsType)) {
            formLayoutGoodsStock.setVisibility(View.GONE);
            formLayoutGoodsCard.setVisibility(View.VISIBLE);
            formLayoutGoodsSn.setVisibility(View.GONE);
        } else {
            formLayoutGoodsSn.setVisibility(View.VISIBLE);
            formLayoutGoodsStock.setVisibility(View.VISIBLE);
            formLayoutGoodsCard.setVisibility(View.GONE);
        }

        if ("2".equals(goodsType)) {
            formLayoutGoodsAutoSend.setVisibility(View.VISIBLE);
            formLayoutGoodsAutoSendContent.setVisibility(View.VISIBLE);
            // A new virtual item starts with auto delivery on; an edited one keeps its loaded
            // value.
            if (TextUtils.isEmpty(goodsId)) {
                autoDelivery = "1";
                formLayoutGoodsAutoSend.setSwitchSelected(true);
            }
        } else {
            formLayoutGoodsAutoSend.setVisibility(View.GONE);
            formLayoutGoodsAutoSendContent.setVisibility(View.GONE);
        }
    }

    /**
     * The title passed to EditActivity comes back in EditEvent.title, and onEditOk matches on
     * these exact strings, so the two must stay identical.
     */
    private void onTitleClick(View view) {
        EditActivity.start(mContext, "商品名称", title);
    }

    private void onAutoSendContentClick(View view) {
        EditActivity.start(mContext, "自动发货内容", autoDeliveryContent);
    }

    private void onSubTitleClick(View view) {
        EditActivity.start(mContext, "副标题", subTitle);
    }

    private void onGoodsCodeClick(View view) {
        EditActivity.start(mContext, "商品编码", goodsCode);
    }

    /**
     * The status editor gets the current status and putaway time and answers with a
     * GoodsStatusBean handled in onStatusOk.
     */
    private void onStatusClick(View view) {
        GoodsStatusEditActivity.start(mContext, putawayTime, status);
    }

    private void onFormClick(View view) {
        GoodsFormEditActivity.start(mContext, formList, formId);
    }

    private void onCardClick(View view) {
        GoodsCardEditActivity.start(mContext, virtualList, virtualCardId);
    }

    private void onSkuClick(View view) {
        GoodsSkuEditActivity.start(mContext);
    }

    /**
     * The detail editor gets the card library list only for card goods; for other types it
     * receives null.
     */
    private void onSkuDetailClick(View view) {
        GoodsSkuDetailEditActivity.start(mContext, "3".equals(goodsType) ? virtualList : null, isActivityGoods);
    }

    /**
     * With no categories loaded the editor is not opened and a toast is shown instead.
     */
    private void onCategoryClick(View view) {
        if (cateList == null || cateList.size() == 0) {
            PromptManager.showToast("暂无分类");
            return;
        }
        GoodsCategoryEditActivity.start(mContext, cateList, categoryIds);
    }


    /**
     * Passes the current dispatch id and unified price; the answer comes back in onDispatchOk.
     */
    private void onDispatchClick(View view) {
        GoodsDispatchEditActivity.start(mContext, dispatchList, dispatchId, dispatchPrice);
    }

    /**
     * The picker starts at the stored auto-close time when it parses with dateFormat, else at now.
     * A parse failure is only printed and leaves the picker's own start. The chosen date is
     * written back in the same pattern.
     */
    private void showOffShelfPicker() {
        DatePickDialog dialog = new DatePickDialog(mContext);
        //设置上下年分限制
        dialog.setYearLimt(10);
        //设置标题
        dialog.setTitle("请选择下架时间");
        //设置类型
        dialog.setType(DateType.TYPE_ALL);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        try {
            if (!TextUtils.isEmpty(autoCloseTime)) {
                dialog.setStartDate(dateFormat.parse(autoCloseTime));

            } else {
                Date date = new Date();
                dialog.setStartDate(date);
            }

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        //设置选择回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                autoCloseTime = dateFormat.format(date);
                formLayoutGoodsAutoCloseTime.setDescText(autoCloseTime);
            }
        });

        dialog.show();
    }

    /**
     * Types "8" and "9" are never saved from here. A merchant whose goods need review, or whose
     * goods are pending audit, validates first and then confirms in a dialog. Everyone else
     * validates and starts the upload chain directly.
     */
    @OnClick(R.id.tvSave)
    void saveGoods() {
        if ("8".equals(goodsType) || "9".equals(goodsType)) {
            return;
        }

        if (isMerchant && (checkGoods == 1 || "0".equals(auditStatus))) {
            if (!validateInput()) {
                return;
            }
            String message = isEdit ? "您确定重新提交当前商品的审核申请吗？" : "您确定提交当前商品的审核申请吗？";
            PromptManager.showConfirm(mContext, message, (dialog, which) -> {
                onAuditConfirm(dialog, which);
            });
            return;
        }

        if (!validateInput()) {
            return;
        }
        uploadThumb();
    }

    /**
     * Only the positive button continues; cancelling leaves the form unchanged and nothing is
     * uploaded.
     */
    private void onAuditConfirm(MaterialDialog dialog, DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            uploadThumb();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. As a side effect price,
     * original price, stock and sales are copied from their rows into fields, and the switch flags
     * are copied only when every check passes. The later steps depend on these copies.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(goodsType)) {
            PromptManager.showToast("请选择商品类型");
            return false;
        }

        if (TextUtils.isEmpty(title)) {
            PromptManager.showToast("请输入商品名称");
            return false;
        }
        // A missing or non-numeric price is accepted for multi-spec, since prices then come from
        // the options.
        price = formLayoutGoodsPrice.getDescText();
        if (TextUtils.isEmpty(price)
                || !MyStringUtils.isNumber(price)) {
            if (!"1".equals(hasOption)) {
                PromptManager.showToast("请输入正确的商品价格");
                return false;
            }

        }

        // Card goods need a card library chosen before saving.
        if ("3".equals(goodsType)) {
            if (TextUtils.isEmpty(virtualCardId)) {
                PromptManager.showToast("请选择卡密库");
                return false;
            }

        }

        // The crossed price may be empty; if present it must be numeric.
        originalPrice = formLayoutGoodsOriginalPrice.getDescText();
        if (!TextUtils.isEmpty(originalPrice)) {
            if (!MyStringUtils.isNumber(originalPrice)) {
                PromptManager.showToast("请输入正确的商品划线");
                return false;
            }

        }

        // Stock is not checked for card goods or for multi-spec.
        stock = formLayoutGoodsStock.getDescText();
        if (!"3".equals(goodsType) && (TextUtils.isEmpty(stock)
                || !MyStringUtils.isNumber(stock))) {
            if (!"1".equals(hasOption)) {
                PromptManager.showToast("请输入正确的库存数量");
                return false;
            }
        }

        virtualSales = formLayoutGoodsSale.getDescText();
        if (!MyStringUtils.isNumber(virtualSales)) {
            PromptManager.showToast("请输入正确的销量");
            return false;
        }

        // Either a newly picked image or an existing server path counts as a main image.
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(thumb)) {
            PromptManager.showToast("请上传商品主图");
            return false;
        }

        // && binds tighter than ||, so this passes when at least one new banner is picked or when
        // thumbs already holds a server path.
        if (selectedBanners != null && selectedBanners.size() != 0 || thumbs.size() != 0) {
            if (formLayoutGoodsAutoClose.getSwitchSelected()) {
                if (TextUtils.isEmpty(formLayoutGoodsAutoCloseTime.getDescText())) {
                    PromptManager.showToast("请选择下架时间");
                    return false;
                }
            }

            // Show switches turn into hide flags by inversion: a switch that is on gives "0".
            autoWarehouse = formLayoutGoodsAutoClose.getSwitchSelected() ? "1" : "0";
            autoDelivery = formLayoutGoodsAutoSend.getSwitchSelected() ? "1" : "0";
            salesHide = formLayoutGoodsShowSale.getSwitchSelected() ? "0" : "1";
            stockHide = formLayoutGoodsShowStock.getSwitchSelected() ? "0" : "1";
            dispatchHide = formLayoutGoodsShowDispatch.getSwitchSelected() ? "0" : "1";
            isDiscount = formLayoutGoodsMemberDiscount.getSwitchSelected() ? "1" : "0";
            return true;
        } else {
            PromptManager.showToast("请上传商品轮播图");
            return false;
        }
    }

    /**
     * With a new main image it uploads that image first; the response goes to EditGoodsHandler,
     * which sets thumb and calls uploadBanners. Without one it goes straight to uploadBanners.
     */
    private void uploadThumb() {
        if (!TextUtils.isEmpty(thumbPath)) {
            Map<String, String> params = new HashMap<>();
            File file = new File(thumbPath);
            params.put("type", "image");
            RxUtils.upload("https://api.shop.example/utility/attachment/mobile/upload",
                    params, file, new OnUploadListener() {
                        @Override
                        public void onSuccess(String response) {
                            PromptManager.dismissLoading();
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = response;
                            // handleMessage is called directly, so the response is handled at once
                            // inside this callback rather than queued.
                            handler.handleMessage(message);
                        }

                        @Override
                        public void onStart() {
                            PromptManager.showLoading(mContext);
                        }

                        @Override
                        public void onFailure() {
                            PromptManager.dismissLoading();
                            PromptManager.showError("商品图片上传失败");
                        }

                        @Override
                        public void onProgress(float progress, long total) {

                        }
                    });
        } else {
            uploadBanners();
        }
    }

    /**
     * Counts finished banner uploads across all callbacks of one save. uploadBanners resets it, so
     * a second save in the same screen starts again from 0.
     */
    int uploadedCount = 0;
    /** Server paths that this screen's banner uploads added to thumbs. */
    private List<String> uploadedThumbs = new ArrayList<>();

    /**
     * Uploads every newly picked banner at once, not one after another. Each success appends its
     * server path to thumbs, and submitGoods runs only when the count equals the number of picked
     * banners. With three picked images, the third success triggers the submit. Any failure only
     * shows an error, so the count never reaches the total and nothing is submitted. The paths an
     * earlier save uploaded leave thumbs first, as every picked banner is uploaded again.
     */
    private void uploadBanners() {
        thumbs.removeAll(uploadedThumbs);
        uploadedThumbs.clear();
        // With no new banners the goods are submitted with the existing thumbs.
        if (selectedBanners == null || selectedBanners.size() <= 0) {
            submitGoods();
            return;
        }

        uploadedCount = 0;
        // One params map is shared by every upload in the loop.
        Map<String, String> params = new HashMap<>();
        params.put("type", "image");
        for (int i = 0; i < selectedBanners.size(); i++) {
            LocalMedia media = selectedBanners.get(i);
            // Uses the compressed path, so the banner picker must produce compressed files.
            File file = new File(media.getCompressPath());
            RxUtils.upload("https://api.shop.example/utility/attachment/mobile/upload",
                    params, file, new OnUploadListener() {
                        @Override
                        public void onSuccess(String response) {
                            PromptManager.dismissLoading();

                            Gson gson = new Gson();
                            UploadFileBean fileBean = gson.fromJson(response, UploadFileBean.class);
                            String path = fileBean.getData().getPath();
                            thumbs.add(path);
                            uploadedThumbs.add(path);

                            uploadedCount++;
                            // Compares against the current selection size, so only the success
                            // that completes the set submits.
                            if (uploadedCount == selectedBanners.size()) {
                                submitGoods();
                            }
                        }

                        @Override
                        public void onStart() {
                            PromptManager.showLoading(mContext);
                        }

                        @Override
                        public void onFailure() {
                            PromptManager.dismissLoading();
                            PromptManager.showError("商品图片上传失败");
                        }

                        @Override
                        public void onProgress(float progress, long total) {

                        }
                    });
        }
    }

    /**
     * Writes spec and option fields into requestParams as indexed form keys, for example
     * "data[specs][0][items][1][title]". It runs only from submitGoods, after the single-spec
     * fields are set. It returns false, after a toast, when the specs are incomplete.
     */
    private boolean fillSpecParams() {
        // has_option is always sent; the spec and option keys follow only for multi-spec.
        requestParams.put("data[goods][has_option]", hasOption);

        // 多规格
        if ("1".equals(hasOption)) {
            // The specs come from SpManager, written by the spec editors or by bindTemplate, not
            // from the form rows.
            List<SpecsBean> models = SpManager.getSpecsList();
            if (models.size() != 0) {
                for (int i = 0; i < models.size(); i++) {
                    SpecsBean model = models.get(i);
                    requestParams.put(String.format(Locale.CHINA, "data[specs][%d][title]", i),
                            model.title);
                    requestParams.put(String.format(Locale.CHINA, "data[specs][%d][goods_id]", i),
                            goodsId);

                    String spId = model.id;
                    if (TextUtils.isEmpty(spId)) {
                        // A spec without an id gets "new_spec_" plus 13 random characters. Its
                        // items send this same value as spec_id, which ties new items to their new
                        // spec.
                        spId = "new_spec_" + CommentUtils.randomString(13);
                    }

                    requestParams.put(String.format(Locale.CHINA, "data[specs][%d][id]", i),
                            spId);


                    List<SpecsBean> specsItemList = model.items;
                    // An empty item list shows a toast and returns false, so the caller submits
                    // nothing.
                    if (specsItemList.size() == 0) {
                        PromptManager.showToast("请编辑多规格信息");
                        return false;
                    }
                    for (int k = 0; k < specsItemList.size(); k++) {
                        SpecsBean item = specsItemList.get(k);
                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][title]", i, k),
                                item.title);

                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][goods_id]", i, k),
                                goodsId);

                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][spec_id]", i, k),
                                spId);

                        // display_order is the item's position in the list, so the list order is
                        // the order saved.
                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][display_order]", i, k),
                                String.valueOf(k));
                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][shop_id]", i, k),
                                SpManager.getShopId());

                        String itemId = item.id;
                        // A generated item id is written back into the item object.
                        if (TextUtils.isEmpty(itemId)) {
                            itemId = ("new_spec_item_" + CommentUtils.randomString(6));
                            item.id = itemId;
                        }
                        requestParams.put(String.format(Locale.CHINA, "data[specs][%d][items][%d][id]", i, k),
                                itemId);
                    }
                }

                List<OptionsBean> skuDetailList = SpManager.getSkuDetail();
                totalStock = 0;
                minOptionPrice = 0;
                for (int i = 0; i < skuDetailList.size(); i++) {
                    OptionsBean optionsBean = skuDetailList.get(i);
                    String price = optionsBean.price;

                    // Keeps the smallest price. With prices "15", "12", "8" the result is 8. After
                    // the save it is shown as the list price when the single price field is empty.
                    if (i == 0 || MyStringUtils.toFloat(price) < minOptionPrice) {
                        minOptionPrice = MyStringUtils.toFloat(price);
                    }

                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][price]", i),
                            price);
                    String stock = optionsBean.stock;
                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][stock]", i),
                            stock);
                    // Weight and stock warning are always sent as "0".
                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][weight]", i),
                            "0");
                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][virtual_card_id]", i),
                            optionsBean.virtual_card_id);
                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][stock_warning]", i),
                            "0");

                    String goodsSn = optionsBean.sn;
                    // An empty option code is sent as "0".
                    if (TextUtils.isEmpty(goodsSn)) {
                        goodsSn = "0";
                    }

                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][goods_code]", i),
                            goodsSn);

                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][title]", i),
                            optionsBean.title);

                    // An option without an id gets "new_spec_" plus 6 random characters.
                    String optionId = optionsBean.id;
                    if (TextUtils.isEmpty(optionId)) {
                        optionId = "new_spec_" + CommentUtils.randomString(6);
                    }

                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][id]", i),
                            optionId);

                    // Builds the total stock used by the success summary.
                    totalStock += MyStringUtils.toInt(stock);

                    // Option specs fall back to mySpectId when specs is empty.
                    String specs = optionsBean.specs;
                    if (TextUtils.isEmpty(specs)) {
                        specs = optionsBean.mySpectId;
                    }

                    requestParams.put(String.format(Locale.CHINA, "data[options][%d][specs]", i),
                            specs);
                }
            } else {
                PromptManager.showToast("请编辑规格类型");
                return false;
            }
        }
        return true;
    }


    /**
     * Last step of the save chain. It fills requestParams and posts it once. requestParams is
     * cleared first, so no key from an earlier attempt in the same screen is sent again.
     */
    private void submitGoods() {
        requestParams.clear();
        // Multi-spec forces virtualCardId to "0". Card goods still send it at goods level, and
        // each option carries its own card id.
        if ("1".equals(hasOption)) {
            virtualCardId = "0";
        }

        if ("3".equals(goodsType)) {
            requestParams.put("data[goods][virtual_card_id]",
                    virtualCardId);
        }

        // Title and type are always sent; subtitle and categories only when set.
        requestParams.put("data[goods][title]", title);
        requestParams.put("data[goods][type]", goodsType);

        if (!TextUtils.isEmpty(subTitle)) {
            requestParams.put("data[goods][sub_title]", subTitle);
        }

        if (!TextUtils.isEmpty(categoryIds)) {
            requestParams.put("data[goods][category_ids]", categoryIds);
        }

        requestParams.put("data[goods][auto_delivery]", autoDelivery);

        if ("1".equals(autoDelivery)) {
            requestParams.put("data[goods][auto_delivery_content]", autoDeliveryContent);
        }

        requestParams.put("data[goods][auto_warehouse]", autoWarehouse);
        if ("1".equals(autoWarehouse)) {
            requestParams.put("data[goods][auto_warehouse_time]", autoCloseTime);
        }

        // Called after the goods fields and before price, so that hasOption decides whether a
        // single price is sent. Incomplete specs stop the save here.
        if (!fillSpecParams()) {
            return;
        }

        if ("0".equals(hasOption)) {
            requestParams.put("data[goods][price]", price);
        }

        if (!TextUtils.isEmpty(originalPrice)) {
            requestParams.put("data[goods][original_price]", originalPrice);
        }

        // Goods-level stock is left out only for multi-spec card goods; every other case sends the
        // stock field.
        if (!"3".equals(goodsType) || !"1".equals(hasOption)) {
            requestParams.put("data[goods][stock]", stock);
        }

        requestParams.put("data[goods][virtual_sales]", virtualSales);

        // No chosen form is sent as "0".
        if (TextUtils.isEmpty(formId)) {
            formId = "0";
        }
        requestParams.put("data[goods][form_id]", formId);

        requestParams.put("data[goods][sales_hide]", salesHide);
        requestParams.put("data[goods][stock_hide]", stockHide);


        // The goods code is read from the row text rather than from goodsCode.
        String goodsCodeText = formLayoutGoodsSn.getDescText();
        if (!TextUtils.isEmpty(goodsCodeText)) {
            requestParams.put("data[goods][goods_code]", goodsCodeText);
        }

        // Dispatch keys are sent only for physical goods: "-1" becomes the unified price type, any
        // other id a template.
        if ("1".equals(goodsType)) {
            if ("-1".equals(dispatchId)) {
                requestParams.put("data[goods][dispatch_type]", "1");
                requestParams.put("data[goods][dispatch_price]", dispatchPrice);

            } else {
                requestParams.put("data[goods][dispatch_type]", "0");
                requestParams.put("data[goods][dispatch_id]", dispatchId);

            }

            requestParams.put("data[goods][dispatch_hide]", dispatchHide);

        }


        requestParams.put("data[goods][is_discount]", isDiscount);


        // putawayTime uses the "yyyy-MM-dd HH:mm" shape, and ":00" adds the seconds.
        if ("3".equals(status)) {
            requestParams.put("data[goods][putaway_time]", putawayTime + ":00");
        }

        // For type "7" only the write-off times come from the form; the other write-off and
        // validity fields are the loaded values unchanged.
        if ("7".equals(goodsType)) {
            requestParams.put("data[goods][writeoff_times]", goodsedit_writeoffTimes.getDescText());

            if (goods != null) {
                requestParams.put("data[goods][writeoff_type]", String.valueOf(goods.writeoff_type));
                requestParams.put("data[goods][goods_writeoff_type]", goods.goods_writeoff_type);
                requestParams.put("data[goods][valid_type]", goods.valid_type);
                requestParams.put("data[goods][valid_time]", goods.valid_time);
                requestParams.put("data[goods][valid_days]", goods.valid_days);
            }
        }

        requestParams.put("data[goods][status]", status);

        String thumbKey;
        // Banners are sent as indexed keys in list order, the first one as index 0.
        for (int i = 0; i < thumbs.size(); i++) {
            thumbKey = String.format(Locale.CHINA, "data[goods][thumbs][%d]", i);
            requestParams.put(thumbKey, thumbs.get(i));
        }

        requestParams.put("data[goods][thumb]", thumb);
        // An edit keeps the loaded content; a new item sends the main image path as its content.
        requestParams.put("data[goods][content]", isEdit ? goods.content : thumb);

        // goods_id is sent only for edits; without it the server is asked to create an item.
        if (!TextUtils.isEmpty(goodsId)) {
            requestParams.put("goods_id", goodsId);

        }

        requestParams.put("data[goods][params_type]", "4");

        GoodsServiceApi.saveGoods(requestParams)
                .subscribe(new SimpleNetObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse responseBean) {
                        PromptManager.dismissLoading();

                        // error 0 means saved. The spec data in SpManager is cleared, and a
                        // GoodsBean summary is posted with stock falling back to totalStock and
                        // price to minOptionPrice when their fields are empty. Then the screen
                        // closes.
                        if (responseBean.error == 0) {
                            PromptManager.showSuccess("保存成功");

                            SpManager.clearSkuDetail();
                            SpManager.clearGoodsSku();

                            GoodsBean goodsBean = new GoodsBean();
                            goodsBean.id = goodsId;
                            goodsBean.title = title;
                            if (TextUtils.isEmpty(stock)) {
                                goodsBean.stock = (String.valueOf(totalStock));
                            } else {
                                goodsBean.stock = (stock);
                            }

                            if (TextUtils.isEmpty(price)) {
                                goodsBean.price = String.valueOf(minOptionPrice);
                            } else {
                                goodsBean.price = (price);
                            }

                            EventBus.getDefault().post(goodsBean);
                            finish();
                        } else {
                            PromptManager.dismissLoading();
                            PromptManager.showError("保存失败");
                        }
                    }
                });
    }

    /**
     * Matches the title that was passed to EditActivity; an unmatched title changes nothing.
     */
    @Subscribe
    public void onEditOk(EditEvent event) {
        String title = event.title;
        if ("商品名称".equals(title)) {
            this.title = event.content;
            formLayoutGoodsTitle.setDescText(this.title);
            formLayoutGoodsTitle.setBigSize(true);
        } else if ("副标题".equals(title)) {
            subTitle = event.content;
            formLayoutGoodsSubTitle.setDescText(subTitle);
        } else if ("商品编码".equals(title)) {
            goodsCode = event.content;
            formLayoutGoodsSn.setDescText(goodsCode);
        } else if ("自动发货内容".equals(title)) {
            autoDeliveryContent = event.content;
            formLayoutGoodsAutoSendContent.setDescText(autoDeliveryContent);
        }
    }

    @Subscribe
    public void onSkuOk(SkuEvent event) {
        // Switching to multi-spec hides the single price, stock, card and code rows. Switching
        // back shows stock and code again for non-card goods and the card row for card goods.
        if (event.hasOption) {
            hasOption = "1";
            formLayoutGoodsSku.setDescText("多规格");
            formLayoutGoodsSkuDetail.setVisibility(View.VISIBLE);

            formLayoutGoodsPrice.setVisibility(View.GONE);
            formLayoutGoodsStock.setVisibility(View.GONE);
            formLayoutGoodsCard.setVisibility(View.GONE);
            formLayoutGoodsSn.setVisibility(View.GONE);
        } else {
            hasOption = "0";
            formLayoutGoodsSku.setDescText("单规格");
            formLayoutGoodsSkuDetail.setVisibility(View.GONE);

            formLayoutGoodsPrice.setVisibility(View.VISIBLE);
            if (!"3".equals(goodsType)) {
                formLayoutGoodsStock.setVisibility(View.VISIBLE);
                formLayoutGoodsSn.setVisibility(View.VISIBLE);
            } else {
                formLayoutGoodsCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the chosen card library id and shows its title.
     */
    @Subscribe
    public void onCardOk(CardEvent event) {
        if (event != null) {
            virtualCardId = event.id;
            formLayoutGoodsCard.setDescText(event.title);
        }
    }

    /**
     * The event type is shared with categories. For dispatch id "-1", name holds title and price,
     * so "T,12" sets dispatchPrice to "12" and shows "T ¥12".
     */
    @Subscribe
    public void onDispatchOk(GoodsCategorySelectEvent event) {
        if (event != null) {
            dispatchId = event.id;

            String name = event.name;

            if (!"-1".equals(dispatchId)) {
                formLayoutGoodsDispatch.setDescText(name);
            } else {
                // name holds "title,price" for the unified dispatch price
                String[] ns = name.split(",");
                dispatchPrice = ns[1];
                formLayoutGoodsDispatch.setDescText(ns[0] + " ¥" + ns[1]);
            }
        }
    }

    /**
     * An empty form id clears the row and shows the hint; submitGoods then sends "0".
     */
    @Subscribe
    public void onFormOk(GoodsFormEvent event) {
        if (event != null) {
            formId = event.id;
            if (TextUtils.isEmpty(formId)) {
                formLayoutGoodsForm.setDescHint("请选择表单");
                formLayoutGoodsForm.setDescText("");
            } else {
                formLayoutGoodsForm.setDescText(event.title);
            }
        }
    }

    /**
     * other carries the putaway time; for status "3" the row shows the title followed by that
     * time.
     */
    @Subscribe
    public void onStatusOk(GoodsStatusBean event) {
        if (event != null) {
            status = event.id;
            putawayTime = event.other;
            if ("3".equals(status)) {
                formLayoutGoodsStatus.setDescText(event.title + " " + event.other);
            } else {
                formLayoutGoodsStatus.setDescText(event.title);
            }

        }
    }

    /**
     * LinkedHashSet keeps the selection order, so ids {3,7} give "3,7" with names in the same
     * order. An empty set is ignored and the previous choice stays.
     */
    @Subscribe
    public void onCateogryOk(LinkedHashSet<GoodsCategorySelectEvent> events) {
        if (events != null && events.size() > 0) {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();

            for (GoodsCategorySelectEvent item : events) {
                ids.append(item.id);
                ids.append(",");

                names.append(item.name);
                names.append(",");
            }

            categoryIds = ids.deleteCharAt(ids.length() - 1).toString();

            String nameString = names.deleteCharAt(names.length() - 1).toString();
            formLayoutGoodsCategory.setDescText(nameString);
        }
    }

    /**
     * Last picked main image, passed back to the picker as its preselection.
     */
    private List<LocalMedia> pictureList = new ArrayList<>();


    /**
     * Uses request code 1, which onActivityResult treats as the main image. Cropping and
     * compression are on, and the compressed path is what gets stored and uploaded.
     */
    void pickThumb(View v) {
        // Launch the photo picker and allow the user to choose only images.
        PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_ylink_style)
                .selectionMode(PictureConfig.SINGLE)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .circleDimmedLayer(false)
                .showCropGrid(true)
                .showCropFrame(true)
                .compress(true)
                .imageEngine(GlideEngine.getInstance())
                .freeStyleCropEnabled(true)
                .openClickSound(false)
                .selectionMedia(pictureList)
                .previewEggs(false)
                .minimumCompressSize(100)
                .forResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker or detail screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the local path is stored here; the upload waits until save.
                case 1:
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    if (localMedias != null && localMedias.size() > 0) {
                        pictureList = localMedias;
                        String path = pictureList.get(0).getCompressPath();

                        ImageLoader.getInstance().load(path).into(formLayoutGoodsThumb);
                        tvThumbInfo.setVisibility(View.VISIBLE);
                        this.thumbPath = path;
                    }
                    break;
                // The banner grid's picker result replaces the previous selection rather than
                // adding to it.
                case PictureConfig.CHOOSE_REQUEST:
                    selectedBanners = PictureSelector.obtainMultipleResult(data);
                    if (selectedBanners != null && selectedBanners.size() > 0) {
                        formLayoutImageBanner.setNewDatas(selectedBanners);
                    }
                    break;
                // Code 11 comes from the audit detail screen; after a successful audit action this
                // screen closes.
                case 11:
                    finish();
                    break;
            }
        }

    }


    /**
     * Drops pending handler messages so none reach the screen after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the shared spec data so a later screen does not start with this item's specs.
     */
    @Override
    protected void back() {
        super.back();
        SpManager.clearGoodsSku();
        SpManager.clearSkuDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goodsedit;
    }

    /**
     * Inner handler bound to this screen. Message what 1 carries the raw upload response; the
     * server path becomes thumb, and the chain moves on to the banners. Other message codes are
     * ignored.
     */
    class EditGoodsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String ret = (String) msg.obj;
                    Gson gson = new Gson();
                    UploadFileBean fileBean = gson.fromJson(ret, UploadFileBean.class);
                    thumb = fileBean.getData().getPath();

                    uploadBanners();

                    break;
            }
        }
    }
}
