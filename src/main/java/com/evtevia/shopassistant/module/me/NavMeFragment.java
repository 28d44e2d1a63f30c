/*
 * Shows the signed-in account's nickname and whether a WeChat account is bound. onCreateView
 * stores the two text views and then calls refreshData, which loads the account and writes both
 * views. refreshData is public, so it can be called again to reload.
 */
package com.evtevia.shopassistant.module.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.AccountServiceApi;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.bean.account.AccountInfoBean;

/**
 * Me tab: the signed-in operator's name and whether a WeChat account is bound.
 */
public class NavMeFragment extends Fragment {
    private TextView tvNickname;
    private TextView tvWechat;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static NavMeFragment newInstance() {
        NavMeFragment fragment = new NavMeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_me, container, false);
        tvNickname = view.findViewById(R.id.tv_me_nickname);
        tvWechat = view.findViewById(R.id.tv_me_wechat);
        // Starts the load only after both views are assigned, so the callback has somewhere to
        // write.
        refreshData();
        return view;
    }

    public void refreshData() {
        AccountServiceApi.getLoginUser()
                .subscribe(new SimpleNetObserver<AccountInfoBean>() {
                    @Override
                    public void onSuccess(AccountInfoBean result) {
                        // Drops the result when refreshData runs before onCreateView has set the
                        // views.
                        if (tvNickname == null) {
                            return;
                        }
                        tvNickname.setText(result.nickName);
                        // An empty or null open_unionid counts as unbound; any other value counts
                        // as bound.
                        tvWechat.setText(TextUtils.isEmpty(result.open_unionid) ? R.string.nav_me_wechat_unbound : R.string.nav_me_wechat_bound);
                    }
                });
    }
}
