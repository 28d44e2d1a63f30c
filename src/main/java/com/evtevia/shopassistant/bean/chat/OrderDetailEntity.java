/*
 * Holds an order shown as a chat card; MyMessage.setOrder copies all eight OrderBean fields into a
 * message's extras under the same names.
 */
package com.evtevia.shopassistant.bean.chat;

/** An order shown as a card in the chat. */
public class OrderDetailEntity {

    /**
     * Every field is a string, count and price included, so nothing is parsed or checked here.
     */
    public static class OrderBean {
        public String id;
        public String title;
        public String thumb;
        public String price;
        public String order_no;
        public String create_time;
        public String count;
        public String status_text;

        /**
         * The arguments are positional strings in field order, so swapping two of them compiles
         * without error and silently mislabels the card.
         */
        public OrderBean(String id, String title, String thumb, String price, String order_no, String create_time,
                         String count, String status_text) {
            this.id = id;
            this.title = title;
            this.thumb = thumb;
            this.price = price;
            this.order_no = order_no;
            this.create_time = create_time;
            this.count = count;
            this.status_text = status_text;
        }
    }
}
