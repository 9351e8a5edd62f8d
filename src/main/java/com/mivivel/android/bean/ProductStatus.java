/*
 * Status codes held as numeric strings, each labelled by its doc comment; compare them with
 * equals. Two pairs carry similar labels but different codes (21 and 33, 28 and 30), so match on
 * the exact code.
 */
package com.mivivel.android.bean;

public class ProductStatus {
    /**待付款**/
    public final static String Pending_payment = "20";
    /**付款中**/
    public final static String Payment = "21";
    /**待发货**/
    public final static String To_be_shipped = "22";
    /**待收货**/
    public final static String To_receive_the_goods = "23";
    /**待评价**/
    public final static String To_evaluate_the = "24";
    /**关闭交易**/
    public final static String close_trading = "25";
    /**退款**/
    public final static String  Refund = "26";
    /**退货**/
    public final static String Return_goods = "27";
    /**交易完成**/
    public final static String purchase_completed = "28";
    /**完成交易**/
    public final static String Tcompletion_transaction = "30";
    /**退款中**/
    public final static String refunding = "31";
    /**付款中**/
    public final static String paying = "33";

}
