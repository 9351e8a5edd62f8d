/*
 * Holds a signed-in user's profile: ids, names, phone, access token, verification fields, coupon
 * count, and a nested UserAmount with balance and trade-password data. All fields are Strings
 * except userAmount, and setters store values unchecked. saveUserInfo is the one method with
 * behaviour: it copies fourteen values into PreferenceSetting under fixed string keys and reaches
 * into userAmount for the last two. A User must therefore be fully populated, including its
 * UserAmount, before that call.
 */
package com.mivivel.android.bean;

import com.mivivel.android.db.PreferenceSetting;

/**
 * 用户信息对象
 *
 */
public class User {

    private String             id;
    private String             userName;
    private String             nickName;
    private String             active;
    private String             registerTime;
    private String             lastTime;
    private String             source;
    private String             phone;
    /**
     * Written to preferences under access_token, the first key saveUserInfo stores.
     */
    private String             accessToken;
    private String             status;
    private String             photo;
    private String             idCardNo;
    private String             idCardImage1;
    private String             idCardImage2;
    private String             realName;
    private String             realNameVerified;
    /**
     * Held as text, so the value saveUserInfo stores under couponCount is a String too.
     */
    private String             couponCount;
    /**
     * Nested balance record; if it is null, saveUserInfo throws once it reaches the user_amount
     * key.
     */
    private UserAmount         userAmount;


    public String getId() {
        return id;
    }



    public String getUserName() {
        return userName;
    }



    public String getNickName() {
        return nickName;
    }



    public String getActive() {
        return active;
    }



    public String getRegisterTime() {
        return registerTime;
    }



    public String getLastTime() {
        return lastTime;
    }



    public String getSource() {
        return source;
    }



    public String getPhone() {
        return phone;
    }



    public String getAccessToken() {
        return accessToken;
    }



    public String getStatus() {
        return status;
    }



    public String getIdCardNo() {
        return idCardNo;
    }



    public String getIdCardImage1() {
        return idCardImage1;
    }



    public String getIdCardImage2() {
        return idCardImage2;
    }



    public String getRealNameVerified() {
        return realNameVerified;
    }


    public String getCouponCount() {
        return couponCount;
    }



    public String getRealName() {
        return realName;
    }
    


    public void setId(String id) {
        this.id = id;
    }



    public void setUserName(String userName) {
        this.userName = userName;
    }



    public void setNickName(String nickName) {
        this.nickName = nickName;
    }



    public void setActive(String active) {
        this.active = active;
    }



    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }



    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }



    public void setSource(String source) {
        this.source = source;
    }



    public void setPhone(String phone) {
        this.phone = phone;
    }



    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }



    public void setStatus(String status) {
        this.status = status;
    }



    public void setPhoto(String photo) {
        this.photo = photo;
    }



    public String getPhoto() {
        return photo;
    }
    

    

    public UserAmount getUserAmount() {
        return userAmount;
    }



    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }



    public void setIdCardImage1(String idCardImage1) {
        this.idCardImage1 = idCardImage1;
    }



    public void setIdCardImage2(String idCardImage2) {
        this.idCardImage2 = idCardImage2;
    }



    public void setRealNameVerified(String realNameVerified) {
        this.realNameVerified = realNameVerified;
    }



    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }



    public void setRealName(String realName) {
        this.realName = realName;
    }



    public void setUserAmount(UserAmount userAmount) {
        this.userAmount = userAmount;
    }



    /**
     * Writes each field with a separate saveStringData call in a fixed order. Code that reads
     * these values back must use the same literal keys, including "nike_name" for the nick name
     * and "register_phone" for the phone. The fields active, registerTime, lastTime, source and
     * status are not saved.
     */
    public void saveUserInfo() {
        PreferenceSetting.saveStringData("access_token", getAccessToken());
        PreferenceSetting.saveStringData("user_id", getId());
        PreferenceSetting.saveStringData("user_name", getUserName());
        PreferenceSetting.saveStringData("nike_name", getNickName());
        PreferenceSetting.saveStringData("register_phone", getPhone());
        PreferenceSetting.saveStringData("photo", getPhoto());
        PreferenceSetting.saveStringData("idCardNo", getIdCardNo());
        PreferenceSetting.saveStringData("idCardImage1", getIdCardImage1());
        PreferenceSetting.saveStringData("idCardImage2", getIdCardImage2());
        PreferenceSetting.saveStringData("realName", getRealName());
        PreferenceSetting.saveStringData("couponCount", getCouponCount());
        PreferenceSetting.saveStringData("realNameVerified", getRealNameVerified());
        // getUserAmount() is dereferenced without a check. If userAmount is null, a
        // NullPointerException is thrown here after the twelve earlier saveStringData calls have
        // already run, so the access token and profile keys are written while the amount and
        // tradePasswd keys are not.
        PreferenceSetting.saveStringData("user_amount", getUserAmount().getAmount());
        PreferenceSetting.saveStringData("tradePasswd", getUserAmount().getTradePasswd());
    }
}
