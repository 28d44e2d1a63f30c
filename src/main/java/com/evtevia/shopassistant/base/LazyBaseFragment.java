package com.evtevia.shopassistant.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.KeyboardUtils;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.utils.PromptManager;

import org.greenrobot.eventbus.EventBus;

/**
 * A fragment that loads its data whenever a new view of it is first shown (resumed, visible in its
 * pager and not hidden): then fetchMemberInfo and lazyLoad run. initEvent runs once on creation
 * (register for events there; the registration is dropped on destroy). Each new view runs
 * initView, initData, setupListeners and registerKeyboardListener. A fragment with a title (getTitle() not
 * null) gets the common title bar unless its layout has one; backView is its comm_title_back.
 */
public abstract class LazyBaseFragment extends Fragment {
    /** Both names hold the host activity. */
    protected Activity activity;
    protected Activity mContext;
    protected View rootView;
    protected View backView;
    /**
     * Reset in onDestroyView, so a new view, such as one coming back from the back stack, loads
     * again.
     */
    private boolean loaded = false;
    /**
     * Set by registerKeyboardListener. Only then is the listener removed on destroy view.
     */
    private boolean keyboardListened = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per instance. The registration lasts until onDestroy, across view rebuilds.
        initEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = TitleBars.inflate(inflater, container, getLayoutId(), getTitle());
        ButterKnife.bind(this, rootView);
        backView = rootView.findViewById(R.id.comm_title_back);
        if (backView != null) {
            backView.setOnClickListener(v -> activity.onBackPressed());
        }
        // These run in this order, once per new view.
        initView(rootView);
        initData();
        setupListeners();
        registerKeyboardListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, the pager hint and show/hide can each be the last condition met, so all three
        // try.
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before a view exists. tryLazyLoad then returns and the load waits for
        // onResume.
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // getUserVisibleHint defaults to true, so a fragment outside a pager loads on its first
        // resume.
        if (loaded || rootView == null || !isResumed() || !getUserVisibleHint() || isHidden()) {
            return;
        }
        // Set before loading, so a call made from within lazyLoad doesn't load twice.
        loaded = true;
        // fetchMemberInfo always runs before lazyLoad.
        fetchMemberInfo();
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
        if (keyboardListened && activity != null) {
            // The listener is unregistered by the activity's window.
            KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
            keyboardListened = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked so that a fragment which never registered skips the unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected String getTitle() {
        return null;
    }

    /** Runs once, on creation. */
    protected void initEvent() {
    }

    protected void initData() {
    }

    protected void setupListeners() {
    }

    /** Subclasses listening to the soft keyboard register here, after calling super. */
    protected void registerKeyboardListener() {
        // Overrides must call super. Without the flag, onDestroyView leaves the listener
        // registered.
        keyboardListened = true;
    }

    /** The load on a new view's first show; a member screen fetches its member here. */
    protected void fetchMemberInfo() {
    }

    /** The load on a new view's first show. */
    protected void lazyLoad() {
    }

    /** Shows the loading spinner until the next dismissLoading/dismissProgress. */
    protected void showLoadingView() {
        PromptManager.showLoading(activity);
    }
}
