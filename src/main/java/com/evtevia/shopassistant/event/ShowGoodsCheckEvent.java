/*
 * Event with two forms: one count, or a pair of counts. Fields left unset by the chosen
 * constructor stay 0.
 */
package com.evtevia.shopassistant.event;

/**
 * 商品审核数量：普通账号只有 count，多商户账号有待审核数与被拒绝数
 */
public class ShowGoodsCheckEvent {
    public int count;
    public int auditCount;
    public int refuseCount;

    /**
     * For example, new ShowGoodsCheckEvent(3) gives count 3 while auditCount and refuseCount stay
     * 0.
     */
    public ShowGoodsCheckEvent(int count) {
        this.count = count;
    }

    public ShowGoodsCheckEvent(int auditCount, int refuseCount) {
        this.auditCount = auditCount;
        this.refuseCount = refuseCount;
    }
}
