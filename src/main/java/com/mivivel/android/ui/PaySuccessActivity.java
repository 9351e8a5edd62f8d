/*
 * Shows the screen after a payment: it reads an order ID from the launching intent, fetches that
 * order from the server, and fills in the consignee name, phone, address and amount once the
 * response parses. The fetched ProductOrder is kept in a field that both the display step and the
 * button handler read, so the detail button does nothing until a request succeeds. The detail
 * button chooses a screen by order status, passes the order to it and closes this one. The other
 * button only closes this screen.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.productorder.ConfirmOrdersActivity;
import com.mivivel.android.ui.productorder.DetailsOrdersActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Null until the response in getProductOrder is parsed; onClick and initData skip their work
     * while it is null.
     */
    private ProductOrder productOrder;
    
    private TextView consignee_name;//收件人姓名
    private TextView consignee_phone;//收件人手机
    private TextView consignee_address;//收件人地址
    private String orderId;//订单ID
    
    private TextView order_amount;//订单金额
    private Button order_detail;//查看订单详情
    private Button go_shoppoing_again;//继续购物
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        // The views are bound before the request starts so initData can fill them whenever the
        // response arrives.
        initLayout();
        orderId = getIntent().getStringExtra("orderId");
        getProductOrder(orderId);
    }

    private void initLayout() {
        consignee_name = (TextView) findViewById(R.id.consignee_name);
        consignee_phone = (TextView) findViewById(R.id.consignee_phone);
        consignee_address = (TextView) findViewById(R.id.consignee_address);
        order_amount = (TextView) findViewById(R.id.order_amount);
        
        order_detail = (Button) findViewById(R.id.order_detail);
        order_detail.setOnClickListener(this);
        go_shoppoing_again = (Button) findViewById(R.id.go_shoppoing_again);
        go_shoppoing_again.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.order_detail:
            if(productOrder != null){
                // Status "20" opens ConfirmOrdersActivity with a cart size of 1; any other status
                // opens DetailsOrdersActivity. Both branches pass the whole order as an extra and
                // finish this screen, so Back does not return here.
                if(productOrder.getStatus().equals("20")){
                    Intent intent = new Intent();
                    intent.putExtra("cartSize", 1);
                    intent.setClass(this, ConfirmOrdersActivity.class);
                    intent.putExtra("productOrder", productOrder);
                    startActivity(intent);
                    finish();
                    
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, DetailsOrdersActivity.class);
                    intent.putExtra("productOrder", productOrder);
                    startActivity(intent);
                    finish();
                }
            }
            break;
        case R.id.go_shoppoing_again:
            // Continue shopping only closes this screen, revealing whatever activity lies beneath
            // it.
            finish();
            break;
        }        
    }
    
    /**
     * The name, address and amount get localized label prefixes; the phone number is shown without
     * one.
     */
    private void initData(){
        if(productOrder != null){
            consignee_name.setText(getString(R.string.consignee) + productOrder.getConsignee());
            consignee_phone.setText(productOrder.getConsigneePhone());
            consignee_address.setText(getString(R.string.receive_address_maohao) + productOrder.getUserAddress());
            order_amount.setText(getString(R.string.RMB) + " " + productOrder.getTotalPriceRMB());
        }
    }    
    
    /**
     * Sends an asynchronous GET for the order with the given ID through the client inherited from
     * BaseActivity. The progress indicator is shown on start and hidden again on finish, success
     * and failure.
     */
    public void getProductOrder(String id) {
        String baseURL = "https://api.shopapp.example/api/user/productOrder/" + id;
        RequestParams params = new RequestParams();
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                dismissProgress();

                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);

                    // Only result code "200" is parsed; other codes and empty content leave the
                    // screen unfilled. The order sits under a "data" key inside the result's data
                    // string, so JSONObject unwraps it once before Gson maps it onto ProductOrder.
                    if (result.getCode().equals("200")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            String dataStr = jsonObject.getString("data");                        
                            Gson gson = new Gson();
                            productOrder = gson.fromJson(dataStr, ProductOrder.class);
                            initData();                       
                            
                        } catch (JSONException e) {
                            // A payload that cannot be parsed is only logged, which leaves
                            // productOrder as it was.
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissProgress();
                super.onFailure(error, content);
            }
        });
    }
    
}
