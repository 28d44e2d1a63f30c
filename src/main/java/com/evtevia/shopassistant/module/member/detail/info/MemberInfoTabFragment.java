/*
 * Shows one member's profile on a tab. It fetches the member record over the network and fills the
 * source, level, tags, balance, score and coupon views. Users with manage permission can raise,
 * lower or clear the balance or score, or open the coupon list. initView reads the member id from
 * the arguments set by newInstance, registers the fragment on the default EventBus and makes
 * pull-to-refresh start a new fetch. Each successful fetch stores the record in memberData, which
 * the adjust popup passes on to the recharge screen. Balance and score events add their deltas to
 * the shown text without a fetch, while coupon events start a full fetch.
 */
package com.evtevia.shopassistant.module.member.detail.info;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.easy.module.customerview.IconFontTextView;
import com.easy.module.net.BaseResponse;
import com.easy.module.weight.CustomPopWindow;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.MemberServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.base.LazyBaseFragment;
import com.evtevia.shopassistant.bean.account.PowerBean;
import com.evtevia.shopassistant.bean.member.MemberInfoBean;
import com.evtevia.shopassistant.event.MemberBalanceScoreChangeEvent;
import com.evtevia.shopassistant.event.MemberCouponRefreshEvent;
import com.evtevia.shopassistant.event.MemberInfoEvent;
import com.evtevia.shopassistant.module.member.detail.coupon.CouponListActivity;
import com.evtevia.shopassistant.module.member.detail.recharge.MemberRechargeActivity;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PopwindowHelper;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员信息
 */
public class MemberInfoTabFragment extends LazyBaseFragment {
    /**
     * Set in initView from the "member_id" argument, and stays null when the fragment has no
     * arguments.
     */
    private String memberId; // 会员id
    /**
     * Null until the first successful fetch, so choosing increase or deduct before then passes
     * null to the recharge screen.
     */
    private MemberInfoBean.DataBean memberData;//会员具体信息
    private CustomPopWindow popWindow;
    /**
     * Both role flags and the permission set are read once when the fragment is created, so later
     * changes in SpManager are not seen by this instance.
     */
    private boolean isStore = SpManager.isStore();
    private boolean isReadOnly = SpManager.isMerch();
    /**
     * Must be non-null by the time a tap reaches a handler that reads memberListManage.
     */
    private PowerBean.PremsBean permissions = SpManager.getPowerInfo();

    @BindView(R.id.iv_balance_right)
    ImageView ivBalanceRight;
    @BindView(R.id.iv_score_right)
    ImageView ivScoreRight;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_register_date)
    TextView tvRegisterDate;
    @BindView(R.id.tv_member_source)
    IconFontTextView tvMemberSource; // 会员来源
    @BindView(R.id.tv_member_level)
    TextView tvMemberLevel; // 会员等级
    @BindView(R.id.tv_member_tip)
    TextView tvMemberTip; // 会员标签
    @BindView(R.id.tv_member_balance)
    TextView tvMemberBalance; // 会员余额
    @BindView(R.id.tv_member_score)
    TextView tvMemberScore; // 会员积分
    @BindView(R.id.tv_member_coupon)
    TextView tvMemberCoupon; // 会员优惠券

    /**
     * The "member_id" key written here must match the key initView reads.
     */
    public static MemberInfoTabFragment newInstance(String memberId) {
        Bundle args = new Bundle();
        args.putString("member_id", memberId);

        MemberInfoTabFragment fragment = new MemberInfoTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void fetchMemberInfo() {
        // The request runs on an io thread and the result arrives on the main thread, so the
        // handlers below can update views directly.
        MemberServiceApi.getMember(memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<MemberInfoBean>() {
                    @Override
                    public void onSuccess(MemberInfoBean infoBean) {
                        // The full response is posted to other subscribers before this tab shows
                        // its own copy.
                        EventBus.getDefault().post(new MemberInfoEvent(infoBean));
                        PromptManager.dismissLoading();
                        showMemberInfo(infoBean.data);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The spinner is stopped on both completion and error, so a
                        // pull-to-refresh does not keep spinning after a failed request.
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void showMemberInfo(MemberInfoBean.DataBean data) {
        memberData = data;
        tvRegisterDate.setText(data.create_time);
        // A come_from value that matches no case leaves the previous source text and color in
        // place, and a null come_from throws NullPointerException in a String switch.
        switch (data.come_from) {
            case "wechat":
                // The wechat, app, wxapp and wap sources show an icon-font string rendered through
                // Html.fromHtml in its own color. The pc, import and others sources show plain
                // text in color d1.
                tvMemberSource.setText(Html.fromHtml(getString(R.string.iconfont_wechat)));
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.iconfont_wechat));
                break;
            case "app":
                tvMemberSource.setText(Html.fromHtml(getString(R.string.iconfont_app)));
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.iconfont_app));
                break;
            case "wxapp":
                tvMemberSource.setText(Html.fromHtml(getString(R.string.iconfont_wxapp)));
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.iconfont_wxapp));
                break;
            case "pc":
                tvMemberSource.setText("PC端");
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.d1));
                break;
            case "wap":
                tvMemberSource.setText(Html.fromHtml(getString(R.string.iconfont_h5)));
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.iconfont_h5));
                break;
            case "import":
                tvMemberSource.setText("手动导入");
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.d1));
                break;
            case "others":
                tvMemberSource.setText("其他");
                tvMemberSource.setTextColor(ContextCompat.getColor(mContext, R.color.d1));
                break;
        }
        tvMemberLevel.setText(data.level_name);
        // Tag names are joined with ";", so tags VIP and New show as VIP;New. A null tags list
        // throws in the loop.
        List<String> list = new ArrayList<>();
        for (MemberInfoBean.DataBean.TagsBean bean : data.tags) {
            list.add(bean.name);
        }
        tvMemberTip.setText(MyStringUtils.join(list, ";"));
        // Balance and credit are shown as the strings received. handleChange and the clear action
        // later parse this displayed text back into numbers.
        tvMemberBalance.setText(data.balance);
        tvMemberScore.setText(data.credit);
        tvMemberCoupon.setText(String.valueOf(data.coupon_count));
        // The arrows are hidden in read-only mode, where balance and score taps are ignored.
        ivBalanceRight.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        ivScoreRight.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void lazyLoad() throws NullPointerException {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_detail_tab_info;
    }

    @Override
    protected void initView(View view) {
        // The check stops a second registration of the same instance if initView runs again, since
        // EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            memberId = getArguments().getString("member_id");
        }
        mRefreshLayout.setOnRefreshListener(() -> refreshData());
    }

    /**
     * 下拉刷新数据
     */
    private void refreshData() {
        mRefreshLayout.setRefreshing(true);
        fetchMemberInfo();
    }

    /**
     * 点击余额区域
     */
    @OnClick({R.id.rl_balance})
    void handleBalance(View view) {
        // Read-only users get no feedback here. Other users without the right get a toast.
        if (isReadOnly) {
            return;
        }
        // Store accounts are refused even when they hold memberListManage.
        if (!isStore && permissions.memberListManage) {
            showAdjustPopup(true, view);
        } else {
            PromptManager.showToast("暂无会员管理权限");
        }
    }

    /**
     * 点击积分区域
     */
    @OnClick({R.id.rl_score})
    void handleScore(View view) {
        if (isReadOnly) {
            return;
        }
        if (!isStore && permissions.memberListManage) {
            showAdjustPopup(false, view);
        } else {
            PromptManager.showToast("暂无会员管理权限");
        }
    }

    /**
     * 点击优惠券
     */
    @OnClick({R.id.rl_coupon})
    void handleCoupon(View view) {
        // Store accounts are always refused. Read-only accounts that are not stores are always
        // allowed, and because of short-circuiting permissions is not read for them. Others need
        // memberListManage. Example: isStore=false, isReadOnly=true, memberListManage=false gives
        // true, so the list opens.
        boolean isPower = !isStore && (isReadOnly || permissions.memberListManage);
        if (!isPower) {
            PromptManager.showToast("暂无会员管理权限");
            return;
        }
        CouponListActivity.start(mContext, memberId);
    }

    /**
     * 展示调整余额或积分的弹窗
     */
    private void showAdjustPopup(final boolean isBalance, View view) {
        String typeName = isBalance ? "余额" : "积分";
        // The switch below matches on these labels, so a label must be changed in both places.
        final String[] items = {"增加", "扣除", "清零"};
        // The popup is kept in a field so the item listener can dismiss it after any choice.
        popWindow = PopwindowHelper.showPopupList(mContext, view, Arrays.asList(items), new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (items[position]) {
                    case "增加":
                        // Increase and deduct hand off to the recharge screen, passing the
                        // direction and whether balance or score is meant.
                        MemberRechargeActivity.start(mContext, memberData, true, isBalance);
                        break;
                    case "扣除":
                        MemberRechargeActivity.start(mContext, memberData, false, isBalance);
                        break;
                    case "清零":
                        // The value to clear comes from the displayed text, not from memberData,
                        // so it includes any deltas already applied by handleChange.
                        final String oldValueStr = isBalance ? tvMemberBalance.getText().toString() : tvMemberScore.getText().toString();
                        // A value of 0 or less gets a warning and no request.
                        if (MyStringUtils.parseFloat(oldValueStr) <= 0) {
                            PromptManager.showWarning("该用户当前没有" + typeName);
                            break;
                        }
                        PromptManager.showPromptDialog(mContext, "清空" + typeName,
                                "您确认将该用户的" + typeName + "清零吗?",
                                new PromptManager.OnPromptDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        PromptManager.dismissDialog();
                                        PromptManager.showLoading(mContext);
                                        // Clearing sends the negated shown value as the amount
                                        // with a remark, so a shown value of 120.50 sends
                                        // "-120.50".
                                        MemberServiceApi.rechargeMember(memberId, "-" + oldValueStr, "清零", isBalance)
                                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new SimpleNetObserver<BaseResponse>() {
                                                    @Override
                                                    public void onSuccess(BaseResponse response) {
                                                        PromptManager.dismissLoading();
                                                        PromptManager.showSuccess("清空成功");
                                                        // The refetch is asynchronous, but this fragment
                                                        // also receives the event posted below on the main
                                                        // thread. The shown value first drops to 0 (120.50 -
                                                        // 120.50), and the fetched server value then
                                                        // overwrites it.
                                                        mRefreshLayout.setRefreshing(true);
                                                        fetchMemberInfo();
                                                        String delta = "-" + oldValueStr;
                                                        // Only the field that changed is non-null, so
                                                        // subscribers update just that value.
                                                        EventBus.getDefault().post(new MemberBalanceScoreChangeEvent(isBalance ? delta : null, isBalance ? null : delta));
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    default:
                        break;
                }
                // Runs for every choice, including after the warning for nothing to clear.
                popWindow.dismiss();
            }
        });
    }

    /**
     * 余额和积分改变，实时更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChange(MemberBalanceScoreChangeEvent event) {
        // A null field means no change. Example: a shown balance of 80 with an event balance of
        // "-30" gives formatNumber(50.0).
        if (event.balance != null) {
            String oldValue = tvMemberBalance.getText().toString();
            tvMemberBalance.setText(MyStringUtils.formatNumber(MyStringUtils.parseFloat(oldValue) + MyStringUtils.parseFloat(event.balance)));
        }
        if (event.score != null) {
            String oldValue = tvMemberScore.getText().toString();
            // Score is summed as float too, so a fractional score keeps its decimals.
            tvMemberScore.setText(MyStringUtils.formatNumber(MyStringUtils.parseFloat(oldValue) + MyStringUtils.parseFloat(event.score)));
        }
    }

    /**
     * 优惠券变动后重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(MemberCouponRefreshEvent event) {
        // A coupon change refetches the whole record, which refreshes the coupon count along with
        // every other field.
        fetchMemberInfo();
    }


}
