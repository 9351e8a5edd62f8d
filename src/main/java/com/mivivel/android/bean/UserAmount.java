/*
 * Holds a user's account figures (amount, changeAmount, score) plus tradePasswd and ids, all as
 * Strings that the setters store unchanged. User keeps one instance, and its saveUserInfo reads
 * getAmount and getTradePasswd to persist them under user_amount and tradePasswd.
 */
package com.mivivel.android.bean;

public class UserAmount {
    private String id;
    private String amount;
    private String changeAmount;
    private String score;
    private String tradePasswd;
    /**
     * Duplicates the owner's id; nothing here checks that it matches User.getId().
     */
    private String userId;
    
    public String getId() {
        return id;
    }
    
    public String getAmount() {
        return amount;
    }
    
    public String getChangeAmount() {
        return changeAmount;
    }
    
    public String getScore() {
        return score;
    }
    
    public String getTradePasswd() {
        return tradePasswd;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setAmount(String amount) {
        this.amount = amount;
    }
    
    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }
    
    public void setScore(String score) {
        this.score = score;
    }
    
    public void setTradePasswd(String tradePasswd) {
        this.tradePasswd = tradePasswd;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    

}
