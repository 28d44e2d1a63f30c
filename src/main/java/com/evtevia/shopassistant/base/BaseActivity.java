package com.evtevia.shopassistant.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtevia.shopassistant.R;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: inflates getLayoutId(), binds ButterKnife and wires the common title
 * bar (layout/common_title_bar, looked up null-safely), then calls the subclass hooks in this
 * order: initData, initViews, initView, initListener, loadData. getTitleText is read before them.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Both names hold this activity. */
    protected Activity context;
    protected Activity mContext;
    protected EventBus eventBus;
    protected ImmersionBar statusBar;
    protected View titleBar;
    protected View backView;
    protected TextView titleView;
    protected TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        eventBus = EventBus.getDefault();
        statusBar = new ImmersionBar(this);
        // The layout is set before ButterKnife binds and before the title bar is looked up, so
        // every hook sees bound views.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initTitleBar();
        initData();
        initViews();
        initView();
        initListener();
        loadData();
    }

    private void initTitleBar() {
        // Each lookup is null when the layout lacks the common title bar. Then there is no back
        // listener and no title.
        titleBar = findViewById(R.id.title);
        backView = findViewById(R.id.comm_title_back);
        titleView = findViewById(R.id.comm_title_text);
        tvRight = findViewById(R.id.comm_title_right_text);
        if (backView != null) {
            backView.setOnClickListener(v -> back());
        }
        // getTitleText runs before initData, so it can't rely on fields set there.
        String title = getTitleText();
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through back(), so one override covers both it and the title
        // bar's button.
        back();
    }

    /** The title bar's back button and the system back key come here. */
    protected void back() {
        finish();
    }

    protected abstract int getLayoutId();

    protected String getTitleText() {
        return null;
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void loadData() {
    }
}
