/*
 * Holds one shopping-cart line: product and spec ids, quantity, display name, thumbnail, unit and
 * total prices, weights, tax figures, timestamps, a status string and a sold-out flag. Every value
 * except soldOut is kept as a String exactly as set, so nothing here parses, checks or derives
 * numbers. Callers that do arithmetic must parse the strings themselves and handle null or
 * non-numeric text. The class is Serializable, and because its fields are only Strings and one
 * boolean, an instance can go through Java serialization without extra handling.
 */
package com.mivivel.android.bean;

import java.io.Serializable;

/**
 * 购物车的Java Bean信息
 *
 */
public class ShoppingCar implements Serializable {

    private String          id;
    private String          userId;
    private String          productId;
    private String          standardId;
    /**
     * Quantity as text. It is not tied to totalPrice or weightTotal, so when count changes,
     * whoever calls the setters must update those as well, or the totals keep their old values.
     */
    private String          count;
    private String          standardInfo;
    private String          name;
    private String          price;
    private String          priceRMB;
    /**
     * Stored independently of price and count: for price "10.00" and count "3", nothing here
     * produces "30.00", so the caller supplies it.
     */
    private String          totalPrice;
    private String          totalPriceRMB;
    private String          thumbnail;
    private String          createTime;
    private String          actionTime;
    private String          weight;
    /**
     * Like totalPrice, this is not recomputed from weight and count.
     */
    private String          weightTotal;
    private String          taxRate;
    private String          taxRateAmount;
    private String          status;
    /**
     * Defaults to false for a new instance, so an item counts as available until setSoldOut(true)
     * is called.
     */
    private boolean         soldOut;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getStandardId() {
        return standardId;
    }

    public String getCount() {
        return count;
    }

    public String getStandardInfo() {
        return standardInfo;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceRMB() {
        return priceRMB;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getTotalPriceRMB() {
        return totalPriceRMB;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public String getActionTime() {
        return actionTime;
    }


    public String getCreateTime() {
        return createTime;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }


    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }


    public void setCount(String count) {
        this.count = count;
    }


    public void setStandardInfo(String standardInfo) {
        this.standardInfo = standardInfo;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setPrice(String price) {
        this.price = price;
    }


    public void setPriceRMB(String priceRMB) {
        this.priceRMB = priceRMB;
    }


    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }


    public void setTotalPriceRMB(String totalPriceRMB) {
        this.totalPriceRMB = totalPriceRMB;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }


    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public String getWeight() {
        return weight;
    }


    public String getWeightTotal() {
        return weightTotal;
    }


    public String getTaxRate() {
        return taxRate;
    }


    public String getTaxRateAmount() {
        return taxRateAmount;
    }


    public void setWeight(String weight) {
        this.weight = weight;
    }


    public void setWeightTotal(String weightTotal) {
        this.weightTotal = weightTotal;
    }


    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }


    public void setTaxRateAmount(String taxRateAmount) {
        this.taxRateAmount = taxRateAmount;
    }


    public boolean isSoldOut() {
        return soldOut;
    }


    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }


    public String getStatus() {
        
        // Returned raw; the class defines no set of allowed status values.
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }
}
