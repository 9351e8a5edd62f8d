/*
 * Runs the balance payment flow inside one dialog. If a trade password is cached, it shows the
 * password entry view. Otherwise it shows the add-password view, and once that succeeds it calls
 * pay() again. Each view's finish listener dismisses the dialog and forwards the outcome to the
 * OnPaySuccessListener. After a successful payment, getUserAmount refreshes the cached balance and
 * trade password from the server. setListener, setOrderNo and setTotalPrice need to run before
 * pay, because the views and callbacks read those fields.
 */
package com.mivivel.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.MainActivity;
import com.mivivel.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：   支付弹出框
 */
public class PayDialog {

    private Context context;
    private Dialog dialog;
    private String totalPrice;
    private String orderNo;
    private boolean isFromMyOrder;
    private OnPaySuccessListener listener;

    public PayDialog(Context context) {
        super();
        this.context = context;
        // One dialog is created per PayDialog and reused; each pay() call only replaces its
        // content view.
        dialog = new Dialog(context, R.style.MyDialog);
    }

    public void setFromMyOrder(boolean isFromMyOrder) {
        this.isFromMyOrder = isFromMyOrder;
    }


    /**
     * 方法描述：    支付事件
     */
    public void pay() {
        // Whether a trade password is cached decides which view is shown.
        if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("tradePasswd"))) {                //密码不为空，支付
            PayPasswordDialogView payPasswordDialogView = new PayPasswordDialogView(context);
            payPasswordDialogView.setOrderNo(orderNo);
            payPasswordDialogView.setTotalPrice(totalPrice);
            payPasswordDialogView.setFromMyOrder(isFromMyOrder);
            payPasswordDialogView.setOnFinishListener(new PayPasswordDialogView.OnFinishListener() {
                @Override
                public void success() {
                    dialog.dismiss();
                    Toast.makeText(context, R.string.pay_success, Toast.LENGTH_SHORT).show();
                    // Flags the balance as changed and refetches it, so that later getPayType
                    // calls compare against the new amount.
                    MainActivity.isAmountChange = true;
                    getUserAmount();                        //重新获取金额
                    listener.success();
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                    listener.fail();
                }
            });
            dialog.setContentView(payPasswordDialogView);

            // show runs only when the dialog is hidden; a repeat pay() while it is open just swaps
            // the content.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {                //密码为空，需要设置支付密码
            AddPayPasswordView addPayPasswordView = new AddPayPasswordView(context);
            addPayPasswordView.setFromMyOrder(isFromMyOrder);
            addPayPasswordView.setOnFinishListener(new AddPayPasswordView.OnFinishListener() {
                @Override
                public void success() {
                    dialog.dismiss();
                    // pay() runs again after the dialog is dismissed. It takes the password branch
                    // only if tradePasswd is now cached; otherwise the add-password view appears
                    // again.
                    pay();
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                    listener.fail();
                }
            });
            dialog.setContentView(addPayPasswordView);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void setListener(OnPaySuccessListener l) {
        this.listener = l;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * 方法描述：获取用户余额
     */
    public static void getUserAmount() {
        // Static, so it can be called without a PayDialog; the request carries no parameters.
        String baseURL = "https://api.shop.example/api/user/userAmount";
        RequestParams params = new RequestParams();
        BaseActivity.client.get(baseURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        JSONObject jsonObject;
                        try {
                            // The result data is a JSON object whose "data" field holds another
                            // JSON string with amount and tradePasswd, and the literal "null"
                            // counts as absent. A missing key throws JSONException, which is
                            // caught and logged, so values saved before the throw stay saved.
                            jsonObject = new JSONObject(result.getData());
                            String dataString = jsonObject.getString("data");
                            if (StringUtils.isNotNullOrEmpty(dataString) && !"null".equals(dataString)) {
                                JSONObject userAmount = new JSONObject(dataString);
                                PreferenceSetting.saveStringData("user_amount", userAmount.getString("amount"));
                                // tradePasswd is only overwritten when present and is never
                                // cleared here.
                                if (StringUtils.isNotNullOrEmpty(userAmount.getString("tradePasswd")) && !"null".equals(userAmount.getString("tradePasswd"))) {
                                    PreferenceSetting.saveStringData("tradePasswd", userAmount.getString("tradePasswd"));
                                }
                            } else {
                                // With no data, the balance is cleared to empty, which getPayType
                                // treats as zero.
                                PreferenceSetting.saveStringData("user_amount", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request changes nothing, so the cache keeps its previous values.
                super.onFailure(error, content);

            }
        });
    }

    public interface OnPaySuccessListener {
        void success();

        void fail();
    }
}
