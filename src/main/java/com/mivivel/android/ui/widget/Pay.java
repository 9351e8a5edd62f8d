/*
 * Chooses and launches a payment path for one order. getPayType compares the total price against
 * zero and against the cached user balance, then stores the result in the static PAY_TYPE. pay()
 * reads PAY_TYPE to open the balance password flow, post a zero-price payment, or start the
 * recharge screen for third-party payment, so getPayType has to run first. The zero-price request
 * shows a progress dialog and turns the server's result code into a toast, or into a logout and
 * the login screen, in finishToast.
 */
package com.mivivel.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.PaySuccessActivity;
import com.mivivel.android.ui.RechargeCommitActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;

import java.math.BigDecimal;

/**
 * 类描述：   支付封装Util
 */
public class Pay {
    /**
     * Static, so one value is shared by all Pay instances; pay() acts on whatever the last
     * getPayType call stored.
     */
    public static int PAY_TYPE;
    public static int THREE_PAY = 0;//三方支付
    public static int ACCOUNT_PAY = 1;//余额支付
    public static int ZERO_PAY = 2;//0元支付
    private String totalPrice;//总价
    private Context context;
    private String orderId;//订单Id
    private OnPaySuccessListener listener;
    private boolean isFromMyOrder;
    private Dialog dialog;

    public Pay(Context context, String orderId,
               String totalPrice, OnPaySuccessListener listener) {
        super();
        this.context = context;
        this.orderId = orderId;
        this.totalPrice = totalPrice;
        this.listener = listener;
    }

    public void setFromMyOrder(boolean isFromMyOrder) {
        this.isFromMyOrder = isFromMyOrder;
    }

    /**
     * 方法描述：获取当前的支付方式  
     */
    public int getPayType() {
        // A totalPrice that is not a plain number makes this constructor throw
        // NumberFormatException.
        BigDecimal bigDecimal_totalprice = new BigDecimal(totalPrice);
        BigDecimal bigDecimal_zero = new BigDecimal(0);
        BigDecimal bigDecimal_account;
        // A missing or empty cached balance counts as zero.
        if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("user_amount"))) {
            bigDecimal_account = new BigDecimal(PreferenceSetting.getStringData("user_amount"));
        } else {
            bigDecimal_account = new BigDecimal(0);
        }
        // Zero price is tested first, so a free order takes the zero path whatever the balance.
        if (0 == bigDecimal_totalprice.compareTo(bigDecimal_zero)) {            //0元支付
            PAY_TYPE = ZERO_PAY;
        } else if (-1 != bigDecimal_account.compareTo(bigDecimal_totalprice)) {// 余额支付
            PAY_TYPE = ACCOUNT_PAY;
        } else {
            PAY_TYPE = THREE_PAY;       //调用三方支付
        }
        return PAY_TYPE;
    }

    /**
     * 方法描述：根据支付方式来吊起支付  
     */
    public void pay() {

        if (PAY_TYPE == ACCOUNT_PAY) {//使用余额支付
            PayDialog payDialog = new PayDialog(context);

            payDialog.setOrderNo(orderId);
            payDialog.setTotalPrice(totalPrice);
            payDialog.setFromMyOrder(isFromMyOrder);
            // On success, opens the pay success screen with the order id before notifying the
            // caller. On failure, opens the order list.
            payDialog.setListener(new PayDialog.OnPaySuccessListener() {
                @Override
                public void success() {
                    Intent intent = new Intent();
                    intent.setClass(context, PaySuccessActivity.class);
                    intent.putExtra("orderId", orderId);
                    context.startActivity(intent);
                    listener.success();
                }

                @Override
                public void fail() {
                    Intent intent = new Intent();
                    intent.setClass(context, MyOrderActivity.class);
                    context.startActivity(intent);
                    listener.fail();
                }
            });
            payDialog.pay();
        } else if (PAY_TYPE == ZERO_PAY) {              //0元支付
            zeroPay(orderId);
        } else {                              //三方支付
            // Hands the order id and the amount to the recharge screen and reports success as soon
            // as that screen is started.
            Intent intent = new Intent();
            intent.putExtra("orderId", orderId);
            intent.putExtra("amount", totalPrice);
            intent.setClass(context, RechargeCommitActivity.class);
            context.startActivity(intent);
            listener.success();
        }
    }

    /**
     * 方法描述：  显示自定义进度Dialog
     */
    public void showProgress() {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 方法描述：   消除Dialog
     */
    public void dismissProgress() {
        // Nulling the field makes a second call do nothing; e.g. onFailure and onFinish can both
        // call this.
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法描述：  0元支付
     */
    public void zeroPay(String orderNo) {
        String url = BuildConfig.getZeroPayUrl();
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        BaseActivity.client.post(url, params, new AsyncHttpResponseHandler() {
            // Per-request state that onSuccess fills in and onFinish passes to finishToast.
            // resultCode is 1 for success, 400002 for invalid auth, 2 for a JSON error and 3 for
            // another server message, and it stays -1 for an empty body or when onSuccess never
            // runs.
            private String msg = "";
            private int resultCode = -1;

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        resultCode = 1;
                        Intent intent = new Intent();
                        intent.setClass(context, MyOrderActivity.class);
                        context.startActivity(intent);
                        listener.success();
                    } else if (result.getCode().equals("400002")) {
                        resultCode = 400002;
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        msg = result.getMsg();
                        resultCode = 3;
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(context.getString(R.string.web_fail));
            }
        });
    }

    /**
     * 方法描述： 显示提示toast
     */
    public void showPromptToast(String promptWord) {
        Toast.makeText(context, promptWord, Toast.LENGTH_SHORT).show();
    }

    /**
     * 方法描述： web完成后的toast提示
     */
    public void finishToast(int resultcode, String msg) {
        // Codes -1, 1 and 2 show nothing. Code 3 shows the server message. Code 400002 logs out,
        // opens the login screen and shows the invalid-login text. Any other code shows msg.
        switch (resultcode) {
            case -1:
            case 1:                //完成
            case 2: // json解析错误
                break;
            case 3:
                showPromptToast(msg);
                break;
            case 400002://认证无效
                BaseActivity.logout();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                showPromptToast(context.getString(R.string.login_invaild));
                break;
            default:
                showPromptToast(msg);
        }
    }

    /**
     * 类描述：   支付成功跟失败的监听
     */
    public interface OnPaySuccessListener {
        public void success();

        public void fail();
    }
}
