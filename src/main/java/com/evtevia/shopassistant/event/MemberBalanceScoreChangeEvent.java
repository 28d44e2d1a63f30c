/*
 * Event carrying two string deltas, either of which may be null when that value did not change.
 */
package com.evtevia.shopassistant.event;

/**
 * 会员余额或积分的变化量，未变的一项为 null
 */
public class MemberBalanceScoreChangeEvent {
    public String balance;
    public String score;

    public MemberBalanceScoreChangeEvent(String balance, String score) {
        this.balance = balance;
        this.score = score;
    }
}
