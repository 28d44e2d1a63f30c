package com.evtevia.shopassistant.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easy.module.weight.CustomPopWindow;

import java.util.List;

/** Popups: bottom sheets for a given view, and a text list dropping down from an anchor. */
public class PopwindowHelper {

    /** The view as a bottom sheet of the given height, over a dimmed screen. */
    public static CustomPopWindow createPopWindow(Context context, View contentView, View anchor, int height) {
        // The popup is already showing when returned; callers keep the result to dismiss it.
        return new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, height)
                .enableBackgroundDark(true)
                .create()
                .showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** The view as a bottom sheet of its own height, over a dimmed screen. */
    public static CustomPopWindow showPopWindow(Context context, View contentView, View anchor) {
        return createPopWindow(context, contentView, anchor, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The texts as a list under the anchor; the listener hears the tapped row (and dismisses). */
    public static CustomPopWindow showListPopup(Context context, View anchor, List<String> items,
                                                BaseQuickAdapter.OnItemClickListener listener) {
        RecyclerView list = new RecyclerView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(context));
        BaseQuickAdapter<String, BaseViewHolder> adapter =
                new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, items) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
        // Nothing here dismisses the popup on a tap.
        adapter.setOnItemClickListener(listener);
        list.setAdapter(adapter);
        return new CustomPopWindow.PopupWindowBuilder(context)
                .setView(list)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(anchor);
    }

    /**
     * Same as showListPopup.
     */
    public static CustomPopWindow showPopupList(Context context, View anchor, List<String> items,
                                                BaseQuickAdapter.OnItemClickListener listener) {
        return showListPopup(context, anchor, items, listener);
    }
}
