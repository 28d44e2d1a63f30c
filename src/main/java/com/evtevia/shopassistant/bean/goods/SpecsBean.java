package com.evtevia.shopassistant.bean.goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格；items 为该规格下的子规格（同一类型）
 */
public class SpecsBean {
    /**
     * Also used for each sub-spec in items, so the structure can nest.
     */
    public String id;
    public String title;
    /**
     * Starts empty so a spec added in the editor can take children at once; Gson keeps this
     * default when the key is missing.
     */
    public List<SpecsBean> items = new ArrayList<>();
}
