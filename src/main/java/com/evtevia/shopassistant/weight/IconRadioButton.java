/*
 * Shows a radio button beside an icon-font glyph that switches between checked and unchecked
 * symbols and colours, with an optional different label while checked. XML attributes are read
 * into fields first, then the layout is inflated and initViews applies them, so the fields must be
 * set before the views exist. When clickable, a tap toggles the state and tells the listener;
 * setChecked changes the state without calling it.
 */
package com.evtevia.shopassistant.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.blankj.utilcode.util.StringUtils;
import com.easy.module.customerview.IconFontTextView;
import com.evtevia.shopassistant.R;

public class IconRadioButton extends LinearLayout {
    private String text;
    /**
     * The checked state lives here; the inner RadioButton only mirrors it through
     * updateCheckedState.
     */
    private boolean checked = false;
    private boolean checkedTextColorEnabled = false;
    private String checkedText;
    private float iconMargin;
    private boolean clickable = true;
    private IconFontTextView iconView;
    private RadioButton radioButton;
    private OnCheckChangeListener checkChangeListener;

    public IconRadioButton(Context context) {
        this(context, null);
    }

    public IconRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public IconRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        // With attachToRoot true, inflate returns this layout itself, so the click listener set in
        // initViews covers the whole widget.
        View view = LayoutInflater.from(context).inflate(R.layout.view_radiobutton, this, true);

        initViews(view);
    }

    private void initViews(View view) {
        iconView = (IconFontTextView) view.findViewById(R.id.icon_radio);
        radioButton = (RadioButton) view.findViewById(R.id.text_radio);

        // readAttributes copies text into an empty checkedText, so this hides the label only when
        // both are empty, for example when irbText is not set.
        if ((StringUtils.isEmpty(text) && StringUtils.isEmpty(checkedText))) {
            radioButton.setVisibility(GONE);
        } else {
            radioButton.setVisibility(VISIBLE);
        }
        radioButton.setText(text);

        updateCheckedState(checked);

        if (clickable) {
            view.setOnClickListener(this::toggle);
        }
        // getDimension gives pixels, and the cast drops the fraction, so 8.6 becomes 8. The params
        // are changed in place, here in the constructor before any layout pass.
        if (iconMargin > 0) {
            LinearLayout.LayoutParams iconParams = (LayoutParams) iconView.getLayoutParams();
            iconParams.rightMargin = (int) iconMargin;
        }
    }

    private void toggle(View view) {
        checked = !checked;
        updateCheckedState(checked);
        radioButton.setChecked(checked);

        if (checkChangeListener != null) {
            checkChangeListener.onCheckChange(checked);
        }
    }

    /**
     * The icon colour follows the state alone. The label turns colour m only when it is checked
     * and irbChangeTextColor is true; otherwise both use d2.
     */
    private void updateCheckedState(boolean checked) {
        radioButton.setChecked(checked);
        iconView.setText(checked ? R.string.radio_checked : R.string.radio_unchecked);
        iconView.setTextColor(checked ? ContextCompat.getColor(getContext(), R.color.m) : ContextCompat.getColor(getContext(), R.color.d2));

        radioButton.setTextColor(checked && checkedTextColorEnabled ? ContextCompat.getColor(getContext(), R.color.m) : ContextCompat.getColor(getContext(), R.color.d2));
        radioButton.setText(checked ? checkedText : text);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconRadioButton);
        text = ta.getString(R.styleable.IconRadioButton_irbText);
        checked = ta.getBoolean(R.styleable.IconRadioButton_irbChecked, false);
        checkedTextColorEnabled = ta.getBoolean(R.styleable.IconRadioButton_irbChangeTextColor, false);
        checkedText = ta.getString(R.styleable.IconRadioButton_irbCheckedText);
        iconMargin = ta.getDimension(R.styleable.IconRadioButton_irbIconMargin, 0);
        clickable = ta.getBoolean(R.styleable.IconRadioButton_irbClickable, true);

        // Falls back to text, so a checked button without irbCheckedText keeps the same label.
        if (TextUtils.isEmpty(checkedText)) {
            checkedText = text;
        }

        ta.recycle();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    public boolean getChected() {
        return checked;
    }

    /**
     * Unlike a tap, this does not call the OnCheckChangeListener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateCheckedState(checked);
    }

    /**
     * Sets both labels, so the checked label no longer differs, and shows the label even if it was
     * hidden.
     */
    public void setText(String text) {
        this.text = text;
        this.checkedText = text;
        radioButton.setText(text);
        radioButton.setVisibility(VISIBLE);
    }

    public void setIconShow(boolean show){
        iconView.setVisibility(show?VISIBLE:GONE);
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean checked);
    }
}
