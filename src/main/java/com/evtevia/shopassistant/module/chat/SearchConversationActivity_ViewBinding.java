/*
 * Binds the search screen's views into SearchConversationActivity fields and sends taps on the
 * cancel view to cancelSearch(); unbind() undoes both and may be called only once.
 */
package com.evtevia.shopassistant.module.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.shopassistant.R;

public class SearchConversationActivity_ViewBinding implements Unbinder {
    private SearchConversationActivity target;

    /**
     * Kept so unbind() can detach the click listener; it is the same view that ends up in
     * target.tvSearchCancel.
     */
    private View cancelView;

    @UiThread
    public SearchConversationActivity_ViewBinding(SearchConversationActivity target, View source) {
        this.target = target;

        // Each findRequired call throws if the id is missing from source or the view has another
        // type, naming the field in the message.
        target.etKeywords = Utils.findRequiredViewAsType(source, R.id.etKeywords, "field 'etKeywords'", EditText.class);
        target.linSearchResultCount = Utils.findRequiredViewAsType(source, R.id.linSearchResultCount, "field 'linSearchResultCount'", LinearLayout.class);
        target.txtSearchResultCount = Utils.findRequiredViewAsType(source, R.id.txtSearchResultCount, "field 'txtSearchResultCount'", TextView.class);
        cancelView = Utils.findRequiredView(source, R.id.tvSearchCancel, "field 'tvSearchCancel' and method 'cancelSearch'");
        target.tvSearchCancel = Utils.castView(cancelView, R.id.tvSearchCancel, "field 'tvSearchCancel'", TextView.class);
        // The debouncing listener ignores further clicks until the main thread re-enables it after
        // the first, so a double tap does not run cancelSearch() twice.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelSearch();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SearchConversationActivity target = this.target;
        // A second unbind() fails here because the first nulled target; the local copy lets the
        // fields still be cleared after this.target is reset.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etKeywords = null;
        target.tvSearchCancel = null;
        target.linSearchResultCount = null;
        target.txtSearchResultCount = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
