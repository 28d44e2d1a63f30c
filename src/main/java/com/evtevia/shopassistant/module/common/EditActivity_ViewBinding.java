/*
 * Connects EditActivity to its layout. The constructor looks up the edit field and the counter
 * into the activity's fields, and routes taps on the clear and save views to clear() and save()
 * through debouncing listeners. unbind reverses all of this and can run only once.
 */
package com.evtevia.shopassistant.module.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class EditActivity_ViewBinding implements Unbinder {

  private EditActivity target;

  private View clearView;
  private View saveView;

  @UiThread
  public EditActivity_ViewBinding(EditActivity target, View source) {
      this.target = target;

      target.etContent = Utils.findRequiredViewAsType(source, R.id.et_edit_content, "field 'etContent'", EditText.class);
      target.tvContentCount = Utils.findRequiredViewAsType(source, R.id.tv_content_size, "field 'tvContentCount'", TextView.class);
      clearView = Utils.findRequiredView(source, R.id.clear, "method 'clear'");
      clearView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
              target.clear();
          }
      });
      saveView = Utils.findRequiredView(source, R.id.tv_save, "method 'save'");
      saveView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
              target.save();
          }
      });
    }

    @CallSuper
    @Override
    public void unbind() {
      EditActivity target = this.target;
      // A second unbind throws, because the target reference has already been cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
      target.tvContentCount = null;

      // Detaching the listeners and dropping the view references stops these views from calling
      // back into the activity.
      clearView.setOnClickListener(null);
    clearView = null;
      saveView.setOnClickListener(null);
    saveView = null;
  }
}
