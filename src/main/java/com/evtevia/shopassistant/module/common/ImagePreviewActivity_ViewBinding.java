/*
 * Binds the preview pager and the image counter into ImagePreviewActivity fields; unbind() clears
 * them and may be called only once.
 */
package com.evtevia.shopassistant.module.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class ImagePreviewActivity_ViewBinding implements Unbinder {

  private ImagePreviewActivity target;

  @UiThread
  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
    this.target = target;

    // Throws if either id is missing from source or the view found there has another type.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.vp_image_preview, "field 'mPager'", ViewPager.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_image_count, "field 'tvCount'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ImagePreviewActivity target = this.target;
    // A repeated unbind() fails here, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.tvCount = null;
  }
}
