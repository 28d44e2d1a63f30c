/*
 * Opens a member's detail page and places that member's info tab in its frame. The member id
 * travels in the "member_id" extra and is handed to the tab fragment. The tab is added only once
 * per activity.
 */
package com.evtevia.shopassistant.module.member.detail;

import android.app.Activity;
import android.content.Intent;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.module.member.detail.info.MemberInfoTabFragment;

/**
 * 会员详情: hosts the member's info tab.
 */
public class MemberDetailActivity extends BaseActivity {

    /**
     * The "member_id" key must match the one read in initView.
     */
    public static void start(Activity activity, String memberId) {
        Intent intent = new Intent(activity, MemberDetailActivity.class);
        intent.putExtra("member_id", memberId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_detail;
    }

    @Override
    protected String getTitleText() {
        return "会员详情";
    }

    @Override
    protected void initView() {
        // After recreation the fragment manager restores the existing tab, so adding only when the
        // frame is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_member_detail) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_member_detail, MemberInfoTabFragment.newInstance(getIntent().getStringExtra("member_id")))
                    .commit();
        }
    }
}
