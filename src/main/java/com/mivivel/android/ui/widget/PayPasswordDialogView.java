/*
 * A password entry view for paying an order from the account balance. The confirm button shows a
 * progress dialog and posts the order number, total price and entered password, then reports the
 * result through OnFinishListener. Cancel and every outcome other than code 200 call fail, with a
 * toast for cancel, network failure or a server message. The forgot-password link opens the
 * password update screen with isReset set. setOnFinishListener must be called before the buttons
 * can be pressed, because the handlers call the listener without a null check.
 */
package com.mivivel.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.UpdatePayPasswordActivity;
import com.mivivel.android.util.StringUtils;

/**
 * 类描述：   支付密码输入
 */
public class PayPasswordDialogView extends LinearLayout {

    private Context context;
    private Button sure;
    private LinearLayout order_success_tips;
    private EditText pay_password_edit;
    private TextView forget_password;
    private Button cancle;
    private String totalPrice;
    private String orderNo;
    private boolean isFromMyOrder;
    /**
     * A progress dialog, separate from the dialog that hosts this view; each confirm creates a new
     * one.
     */
    private Dialog dialog;
    private OnFinishListener onFinishListener;

    public PayPasswordDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pay_password_dialog, this, true);
        initLayout();
    }

    public PayPasswordDialogView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pay_password_dialog, this, true);
        initLayout();
    }

    private void initLayout() {
        order_success_tips = (LinearLayout) findViewById(R.id.order_success_tips);
        pay_password_edit = (EditText) findViewById(R.id.pay_password_edit);
        forget_password = (TextView) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, UpdatePayPasswordActivity.class);
                intent.putExtra("isReset", true);
                context.startActivity(intent);
            }
        });
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty password does nothing: no request and no message.
                if (StringUtils.isNotNullOrEmpty(pay_password_edit.getText().toString())) {
                    initDialog();
                    pay();
                }

            }
        });
        cancle = (Button) findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(context, context.getString(R.string.pay_cancle), Toast.LENGTH_SHORT).show();
                onFinishListener.fail();

            }
        });
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setFromMyOrder(boolean isFromMyOrder) {
        this.isFromMyOrder = isFromMyOrder;
        // The order-success tips are hidden only when this is true; passing false later does not
        // show them again.
        if (isFromMyOrder) {
            order_success_tips.setVisibility(View.GONE);
        }
    }

    public void setOnFinishListener(OnFinishListener l) {
        this.onFinishListener = l;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * 方法描述：   余额支付
     */
    public void pay() {
        String url = BuildConfig.getAccountPayUrl();
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        params.put("totalPrice", totalPrice);
        params.put("payPasswd", pay_password_edit.getText().toString());
        BaseActivity.client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog is dismissed here, whatever the outcome.
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        onFinishListener.success();
                    } else if (result.getCode().equals("400002")) {
                        onFinishListener.fail();
                    } else {
                        String msg = result.getMsg();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        onFinishListener.fail();
                    }
                } else {
                    onFinishListener.fail();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // fail is called before the network toast is shown.
                onFinishListener.fail();
                Toast.makeText(context, context.getString(R.string.web_fail), Toast.LENGTH_SHORT).show();

            }
        });
    }

    public interface OnFinishListener {
        public void success();

        public void fail();
    }
}
