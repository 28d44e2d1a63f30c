package com.evtevia.shopassistant.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtevia.shopassistant.R;

/**
 * Base of the app's plain fragments: inflates getLayoutId() and binds ButterKnife. A fragment
 * with a title (getTitle() not null) gets the common title bar above its layout unless the layout
 * has one; titleBar, backView, titleView and tvRight name its parts. Then initExtra and
 * initView(rootView) run.
 */
public abstract class BaseFragment extends Fragment {
    /** Both names hold the host activity. */
    protected Activity context;
    protected Activity mContext;
    protected View rootView;
    protected View titleBar;
    protected View backView;
    protected TextView titleView;
    protected TextView tvRight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach and not cleared after detach.
        this.context = getActivity();
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The bar is added only when getTitle is non-null and the layout has no R.id.title of its
        // own.
        rootView = TitleBars.inflate(inflater, container, getLayoutId(), getTitle());
        ButterKnife.bind(this, rootView);
        // Each lookup is null when neither the layout nor an added bar has that view.
        titleBar = rootView.findViewById(R.id.title);
        backView = rootView.findViewById(R.id.comm_title_back);
        titleView = rootView.findViewById(R.id.comm_title_text);
        tvRight = rootView.findViewById(R.id.comm_title_right_text);
        if (backView != null) {
            backView.setOnClickListener(v -> getActivity().onBackPressed());
        }
        // initExtra runs before initView, so arguments are read first.
        initExtra();
        initView(rootView);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    /** Reads the fragment's arguments. */
    protected void initExtra() {
    }

    protected String getTitle() {
        return null;
    }
}
