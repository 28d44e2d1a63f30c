/*
 * Full-screen editor for one text value. start passes a title and the current content, and
 * initViews picks a length cap from the title, applies it as an input filter and keeps an "n/max"
 * counter up to date. save posts the result on EventBus as an EditEvent carrying the title, rather
 * than returning an activity result.
 */
package com.evtevia.shopassistant.module.common;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.event.EditEvent;
import com.evtevia.shopassistant.utils.PromptManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class EditActivity extends BaseActivity {
    @BindView(R.id.et_edit_content)
    EditText etContent;
    @BindView(R.id.tv_content_size)
    TextView tvContentCount;

    private String title;
    private String content;
    /**
     * Character cap for the field, chosen from the title in initViews and shown as the denominator
     * of the counter.
     */
    private int maxLength;

    public static void start(Context context, String title, String content) {
        Intent starter = new Intent(context, EditActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("content", content);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_edit;
    }

    @Override
    protected void initData() throws NullPointerException {
        //DO NOTHING 必须重写
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");

        // Stays 0 when the content passed in is null or empty.
        int currentLength = 0;
        //判断内容不为空时候的操作
        if (!TextUtils.isEmpty(content)) {
            currentLength = content.length();
            etContent.setText(content);
        }

        //根据不同情况确定最大长度
        if ("商品名称".equals(title)) {
            maxLength = 40;
        } else if ("副标题".equals(title)) {
            maxLength = 90;
        } else {
            maxLength = 100;
        }
        etContent.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
        // Must follow the maxLength choice above, or the counter would show 0 as the limit.
        updateCount(currentLength);
        //设置title
        titleView.setText(title);
        //监听文本框变化
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              //文本发生变化前回调
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              //文本发生变化时回调
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contentStr = editable.toString();
                //文本发生变化后回调
                int length = contentStr.length();
                updateCount(length);
            }
        });
    }

    //更新输入字数
    private void updateCount(int length) {
        tvContentCount.setText(String.format(Locale.CHINA, "%d/%d", length, maxLength));
    }

    @OnClick(R.id.clear)
    void clear() {
        etContent.setText("");
    }

    @OnClick(R.id.tv_save)
    void save() {
        content = etContent.getText().toString();
        // Only an empty string is rejected; whitespace-only text is saved as entered.
        if (TextUtils.isEmpty(content)) {
            PromptManager.showError(title + "不能为空");
            return;
        }
        // Subscribers tell which field was edited from the title carried in the event.
        EventBus.getDefault().post(new EditEvent(title, content));

        PromptManager.showSuccess("保存成功");
        finish();
    }
}
