/*
 * Carries only the three values that identify a cart entry, product id, standard id and count, as
 * Strings. ShoppingCar has the same three fields under the same names, so values copy across
 * getter to setter, and nothing here validates them.
 */
package com.mivivel.android.bean;

/**
 * 将购物车信息转换成Json或从购物车Json转换成Java Bean的辅助类
 *
 */
public class ShoppingCarJson {

    private String productId;
    private String standardId;
    private String count;


    public String getProductId() {
        return productId;
    }


    public String getStandardId() {
        return standardId;
    }

    public String getCount() {
        return count;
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


}
