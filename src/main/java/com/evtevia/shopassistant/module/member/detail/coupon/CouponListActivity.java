/*
 * Lists one member's coupons page by page. onRefresh and onLoadMore first let the base class
 * update its state, then call listCoupons. listCoupons requests the base class's current page for
 * memberId. Results go to setListData together with the refresh flag; on an error it gets null
 * with the same flag, so the list is updated on failure too.
 */
package com.evtevia.shopassistant.module.member.detail.coupon;

import android.content.Context;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.MemberServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.base.BaseListActivity;
import com.evtevia.shopassistant.bean.member.MemberCouponListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 会员优惠券: the coupons a member holds, 15 a page.
 */
public class CouponListActivity extends BaseListActivity<MemberCouponListBean.ListBean> {
    /**
     * Set in initAdapter and used by every page request.
     */
    private String memberId;

    public static void start(Context context, String memberId) {
        Intent intent = new Intent(context, CouponListActivity.class);
        intent.putExtra("member_id", memberId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commonlist;
    }

    @Override
    protected String getTitleText() {
        return "会员优惠券";
    }

    @Override
    protected void initAdapter() {
        // Read here, so every request depends on initAdapter having run before loadData.
        memberId = getIntent().getStringExtra("member_id");
        adapter = new BaseQuickAdapter<MemberCouponListBean.ListBean, BaseViewHolder>(R.layout.item_member_coupon) {
            @Override
            protected void convert(BaseViewHolder helper, MemberCouponListBean.ListBean item) {
                // The time line shows the start and end joined by " 至 ", for example "start 至
                // end".
                helper.setText(R.id.tv_coupon_title, item.title)
                        .setText(R.id.tv_coupon_content, item.content)
                        .setText(R.id.tv_coupon_time, item.start_time + " 至 " + item.end_time);
            }
        };
    }

    @Override
    protected void loadData() {
        // The first load goes through the refresh path.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The base handler runs first, so listCoupons reads page after the base class has handled
        // the refresh.
        super.onRefresh();
        listCoupons(true);
    }

    @Override
    protected void onLoadMore(String keyword) {
        // Same order as refresh: the base class handles the load-more before page is read.
        super.onLoadMore(keyword);
        listCoupons(false);
    }

    private void listCoupons(boolean refresh) {
        // The page number is sent as a string; the request runs on the io scheduler and its
        // callbacks run on the main thread, where they touch the list.
        MemberServiceApi.listMemberCoupons(memberId, String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<MemberCouponListBean>() {
                    @Override
                    public void onSuccess(MemberCouponListBean result) {
                        // The flag is passed on unchanged, so the base class knows which action
                        // the data answers.
                        setListData(result.list, refresh);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Passing null after the default error handling still reports a result for
                        // this refresh or load-more.
                        setListData(null, refresh);
                    }
                });
    }
}
