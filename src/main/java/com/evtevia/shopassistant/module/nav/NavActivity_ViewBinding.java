/*
 * Binds NavActivity's bottom tab bar and content layout from the source view into its fields, and
 * nulls them again in unbind. findRequiredViewAsType throws when an id is missing or the view has
 * the wrong type, so the layout must contain both views.
 */
package com.evtevia.shopassistant.module.nav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.weight.MyCommonTabLayout;

public class NavActivity_ViewBinding implements Unbinder {

  private NavActivity target;

  @UiThread
  public NavActivity_ViewBinding(NavActivity target, View source) {
    this.target = target;

    target.mBottomTab = Utils.findRequiredViewAsType(source, R.id.tab_nav_bottom, "field 'mBottomTab'", MyCommonTabLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    NavActivity target = this.target;
    // Unbind works only once: target is nulled right after this check, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomTab = null;
    target.llContent = null;
  }
}
