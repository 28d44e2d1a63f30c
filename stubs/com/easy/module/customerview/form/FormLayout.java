// Stand-in for com.easy.module.customerview.form.FormLayout (the maker's own library, not served
// here): one row of a settings/edit form: a title, a description (text or hint; typed into when
// formEditable), an optional switch and an arrow. XML attributes: res/values/form_attrs.xml.
package com.easy.module.customerview.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evtevia.shopassistant.R;

public class FormLayout extends LinearLayout {
    private final TextView titleView;
    private final EditText descView;
    private final Switch switchView;
    private final TextView arrowView;
    private boolean editEnabled = true;
    private OnFormClickListener formClickListener;
    private OnFormCheckedChangeListener formCheckedChangeListener;

    public interface OnFormClickListener {
        void onClick(View view);
    }

    public interface OnFormCheckedChangeListener {
        void onCheck(CompoundButton buttonView, boolean isChecked);
    }

    public FormLayout(Context context) {
        this(context, null);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormLayout);
        String title = a.getString(R.styleable.FormLayout_formTitle);
        String hint = a.getString(R.styleable.FormLayout_formHint);
        String desc = a.getString(R.styleable.FormLayout_formDesc);
        boolean showSwitch = a.getBoolean(R.styleable.FormLayout_formShowSwitch, false);
        boolean editable = a.getBoolean(R.styleable.FormLayout_formEditable, false);
        boolean numeric = a.getBoolean(R.styleable.FormLayout_formNumeric, false);
        boolean showArrow = a.getBoolean(R.styleable.FormLayout_formShowArrow, !showSwitch && !editable);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(15), 0, dp(15), 0);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText(title);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        descView = new EditText(context);
        descView.setBackground(null);
        descView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        descView.setTextColor(0xFF666666);
        descView.setHintTextColor(0xFF999999);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setPadding(dp(10), dp(8), 0, dp(8));
        descView.setHint(hint);
        descView.setText(desc);
        if (numeric) {
            descView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        setDescEditable(editable);
        addView(descView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        switchView = new Switch(context);
        switchView.setVisibility(showSwitch ? VISIBLE : GONE);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (formCheckedChangeListener != null) {
                formCheckedChangeListener.onCheck(buttonView, isChecked);
            }
        });
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextColor(0xFFCCCCCC);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        arrowView.setPadding(dp(6), 0, 0, 0);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A tap on the row toggles its switch, or goes to the click listener.
        super.setOnClickListener(v -> {
            if (!editEnabled) {
                return;
            }
            if (switchView.getVisibility() == VISIBLE) {
                switchView.toggle();
            } else if (formClickListener != null) {
                formClickListener.onClick(this);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setDescEditable(boolean editable) {
        descView.setFocusable(editable);
        descView.setFocusableInTouchMode(editable);
        descView.setClickable(editable);
        descView.setLongClickable(editable);
        descView.setCursorVisible(editable);
    }

    public void setDescText(String text) {
        descView.setText(text);
    }

    public String getDescText() {
        return descView.getText().toString();
    }

    public void setDescHint(String hint) {
        descView.setHint(hint);
    }

    public void setSwitchSelected(boolean selected) {
        switchView.setChecked(selected);
    }

    public boolean getSwitchSelected() {
        return switchView.isChecked();
    }

    public Switch getSwitchView() {
        return switchView;
    }

    /** Larger description text that may wrap, for long values such as a goods name. */
    public void setBigSize(boolean big) {
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, big ? 16 : 14);
        descView.setSingleLine(!big);
    }

    /** The value can no longer be changed: no typing, no click, no arrow. */
    public void disableEdit() {
        editEnabled = false;
        setDescEditable(false);
        switchView.setEnabled(false);
        arrowView.setVisibility(GONE);
    }

    public void setOnFormClickListener(OnFormClickListener listener) {
        formClickListener = listener;
    }

    public void setOnFormCheckedChangeListener(OnFormCheckedChangeListener listener) {
        formCheckedChangeListener = listener;
    }
}
