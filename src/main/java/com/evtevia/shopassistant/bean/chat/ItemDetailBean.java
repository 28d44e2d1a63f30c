/*
 * Holds goods shown as a chat card; MyMessage.setGoods copies the nested DataBean's four fields
 * into a message's extras.
 */
package com.evtevia.shopassistant.bean.chat;

/** Goods shown as a card in the chat. */
public class ItemDetailBean {

    /**
     * All four values are strings, price included, and are stored as given.
     */
    public static class DataBean {
        public String id;
        public String title;
        public String thumb;
        public String price;

        public DataBean(String id, String title, String thumb, String price) {
            this.id = id;
            this.title = title;
            this.thumb = thumb;
            this.price = price;
        }
    }
}
