/*
 * Shows an order-confirmation screen for either one product passed from a detail page or several
 * selected cart rows, and places the order. onCreate builds the rows and a productList string,
 * then asks the server for a preview that fills prices, tax, freight, coupon count, a preselected
 * coupon and the real-name requirement, and then loads the delivery addresses. The user can change
 * the address, coupon or real-name state through child activities whose results come back in
 * onActivityResult. Confirming posts the order and hands the returned order number to Pay. The
 * address, coupon, totalPrice and the static PAY_TYPE are shared by these steps, and payType and
 * initCoupon keep PAY_TYPE in step with the amount left to pay.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.bean.Coupon;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.widget.CartItem;
import com.mivivel.android.ui.widget.Pay;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.Const;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认下单界面
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener {

    /**
     * Static, so one value is shared by every instance. payType and initCoupon set it, and
     * orderProduct copies it into Pay.PAY_TYPE just before pay() runs.
     */
    public static int PAY_TYPE; // 使用的支付方式
    /**
     * THREE_PAY, ACCOUNT_PAY and ZERO_PAY are the values PAY_TYPE takes. payType chooses between
     * the first two, and initCoupon sets the zero one when a coupon covers the whole total.
     */
    public static int THREE_PAY = 0; // 第三方支付
    public static int ACCOUNT_PAY = 1; // 账户余额支付
    public static int ZERO_PAY = 2; // 0元结算
    /**
     * Holds the first two item rows. Every later row goes into other_cartItems, which is shown
     * when select_more is tapped.
     */
    private LinearLayout cartItems;
    private LinearLayout other_cartItems;
    private RelativeLayout add_address_layout; // 还没有收货地址时的布局
    private LinearLayout receive_address_info_layout; // 收货地址信息布局
    private RelativeLayout select_coupon; // 选择优惠券布局
    /**
     * Read from the intent with a default of 0. It is used only to decide whether select_more is
     * shown.
     */
    private int cartSize; // 购物车里面有多少条购物车信息
    private List<ShoppingCar> shoppingCars; // 勾选了的购物车信息
    /**
     * Replaced by the list Gson builds from the preview response. freshCartItem redraws the rows
     * from it.
     */
    private List<OrderProduct> orderProducts = new ArrayList<ConfirmOrderActivity.OrderProduct>();
    private TitleView titleView;
    /**
     * Null means there is no address to ship to. The confirm button refuses to order while it is
     * null, and orderProduct sends its id.
     */
    private Address address; // 收货地址
    /**
     * Starts as the preview's userCoupon and is replaced by SelectCouponActivity's result. Null
     * means no coupon, so orderProduct then sends no coupon ids.
     */
    private Coupon coupon;

    private List<Address> addresses; // 收货地址列表
    private TextView receive_name, receive_phone, receive_address, select_more;
    private TextView exchange_rate, consumption_tax, estimated_tariff, unuse, sheet_useable;
    private TextView total_price, total_freight, hand_price, real_pay, useAmount;
    private TextView confirm_and_pay; // 确认支付
    private Button need_submit_idcardImage_btn; // 需要提交证件照按钮
    private ImageView guansui_icon;
    private TextView account_leftAmount;
    /**
     * Request codes that onActivityResult uses to tell which child activity returned.
     */
    private int SELECT_RECEIVE_ADDRESS = 1;
    private int ADD_RECEIVE_ADDRESS = 2;
    private int SELECT_COUPON = 3;
    private int REALNAME = 4;
    /**
     * count, standard, standardId and product are filled only when the screen is opened from a
     * product detail page.
     */
    private int count; // 产品数量
    private String standard; // 产品规格
    private String standardId; // 产品规格ID
    private Product product; // 要购买的产品
    /**
     * A JSON-like array string built in initData. Its keys and values are written without quotes.
     * The same text is sent with both the preview request and the order request.
     */
    private String productList; // 产品列表
    private String needRealAuth; // 是否需要实名认证的标志  0或1或2
    /**
     * Set from the preview's totalPriceRMB. initCoupon parses it with BigDecimal and subtracts the
     * coupon amount from it, so it must hold a number by the time initCoupon runs.
     */
    private String totalPrice; // 计算抵用券前的总价格
    /**
     * Replaced on each initAlterDialog call. That dialog's button dismisses whichever dialog this
     * field holds at the time of the click.
     */
    private Dialog dialog;
    /**
     * Read from preferences in initLayout. payType parses it as a BigDecimal, treating empty as 0.
     */
    private String account_amount; // 账户余额
    /**
     * Null until the preview succeeds. The confirm button parses it only when it is set, so
     * confirming before then asks nothing about coupons.
     */
    private String userCouponCount; // 可用优惠券张数

    /**
     * Reads the entry data, then runs three steps in order. initLayout must come first because
     * initData and the preview write into its views. initData must come before
     * preview_productOrder because the preview sends the productList that initData builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order_activity);
        cartSize = getIntent().getIntExtra("cartSize", 0);
        product = (Product) getIntent().getSerializableExtra("product");
        count = getIntent().getIntExtra("count", 0);
        standard = getIntent().getStringExtra("standard");
        standardId = getIntent().getStringExtra("standardId");
        // Unchecked cast. Null when the screen is opened with a single product, which initData
        // tests for first.
        shoppingCars = (List<ShoppingCar>) getIntent().getSerializableExtra("shoppingCars");
        initLayout();
        initData();
        preview_productOrder();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.confirm_order));
        // The back icon only finishes the screen, so nothing on it is saved.
        titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        titleView.left_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 如果没有收货地址，则显示：添加收货地址布局；如果有收货地址，放置显示收货地址信息布局
        add_address_layout = (RelativeLayout) findViewById(R.id.add_address_layout);
        // Both address layouts go through the onClick switch below: one opens the add-address
        // screen, the other opens the address picker.
        add_address_layout.setOnClickListener(this);
        receive_address_info_layout = (LinearLayout) findViewById(R.id.receive_address_info_layout);
        receive_address_info_layout.setOnClickListener(this);

        // 如果需要提交证件照，显示该按钮，并根据是否完整证件信息决定显示，否则隐藏该按钮
        need_submit_idcardImage_btn = (Button) findViewById(R.id.need_submit_idcardImage_btn);
        // Shown or hidden by initRealName and by the order response. A tap opens the real-name
        // screen with request code REALNAME.
        need_submit_idcardImage_btn.setOnClickListener(this);

        // 收货地址信息布局中的内容
        receive_name = (TextView) findViewById(R.id.receive_name);
        receive_phone = (TextView) findViewById(R.id.receive_phone);
        receive_address = (TextView) findViewById(R.id.receive_address);

        // 产品项布局中的内容
        cartItems = (LinearLayout) findViewById(R.id.cartItems);
        other_cartItems = (LinearLayout) findViewById(R.id.other_cartItems);
        select_more = (TextView) findViewById(R.id.select_more);
        select_more.setOnClickListener(this);

        // 汇率
        exchange_rate = (TextView) findViewById(R.id.exchange_rate);
        // 商品总金额
        total_price = (TextView) findViewById(R.id.total_price);

        // 运费
        total_freight = (TextView) findViewById(R.id.total_freight);
        // 总重量
        consumption_tax = (TextView) findViewById(R.id.consumption_tax);
        // 关税
        estimated_tariff = (TextView) findViewById(R.id.estimated_tariff);
        guansui_icon = (ImageView) findViewById(R.id.guansui_icon);
        guansui_icon.setOnClickListener(this);
        // 优惠券布局中的内容
        unuse = (TextView) findViewById(R.id.unuse);
        sheet_useable = (TextView) findViewById(R.id.sheet_useable);
        select_coupon = (RelativeLayout) findViewById(R.id.select_coupon);
        select_coupon.setOnClickListener(this);
        // 实际支付布局中的内容
        hand_price = (TextView) findViewById(R.id.hand_price);
        real_pay = (TextView) findViewById(R.id.real_pay);
        // Fake bold thickens the glyphs through the paint, without changing the typeface.
        real_pay.getPaint().setFakeBoldText(true);

        // 账户余额布局的内容
        account_leftAmount = (TextView) findViewById(R.id.account_leftAmount);
        useAmount = (TextView) findViewById(R.id.useAmount);
        // Balance label. When no balance is stored, the same format string is filled with 0
        // instead.
        StringBuffer left = new StringBuffer();
        account_amount = PreferenceSetting.getStringData("user_amount");
        if (StringUtils.isNotNullOrEmpty(account_amount)) {
            left.append(String.format(getString(R.string.account_leftAmount), account_amount));
        } else {
            left.append(String.format(getString(R.string.account_leftAmount), 0));
        }
        account_leftAmount.setText(left.toString());

        // 确认付款按钮
        confirm_and_pay = (TextView) findViewById(R.id.confirm_and_pay);
        // Confirming needs an address. If the preview reported a coupon count that parses above 0
        // and no coupon is chosen, a warning dialog comes first. For example, count "2" with
        // coupon null shows the dialog, while count "0" orders at once.
        confirm_and_pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (address != null) {
                    if (StringUtils.isNotNullOrEmpty(userCouponCount) && Float.parseFloat(userCouponCount) > 0 && coupon == null) {
                        initCouponTipsDialog();
                    } else {
                        orderProduct();
                    }
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, R.string.please_add_receive_address, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Uses a local dialog, not the dialog field, and borrows the clear_cache_dialog layout with
     * new text. Cancel only closes it. The continue button starts the asynchronous order request
     * and closes the dialog right away, so the order goes ahead after it is gone.
     */
    public void initCouponTipsDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.clear_cache_dialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(getString(R.string.coupon_unuse_tips));
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setText(getString(R.string.CONTINUE));
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                orderProduct();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Every row-building path uses this, so item rows never show a checkbox and always show the
     * detail part.
     */
    public CartItem newCartItem() {
        CartItem cartItem = new CartItem(this);
        cartItem.setCheckBoxVisible(false);
        cartItem.setDetailVisible(true);
        return cartItem;
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Two rows fit in cartItems, so the expander appears only for more than two. For example,
        // cartSize 3 puts one row behind select_more.
        if (cartSize > 2) {
            select_more.setVisibility(View.VISIBLE);
        }

        // Direct-purchase path: exactly one row, with the count and spec taken from the intent
        // extras.
        if (product != null) { // 从产品详情界面过来
            CartItem cartItem = newCartItem();
            // The single row is also the last one, so its divider line is hidden.
            cartItem.setLineVisible(false);
            cartItem.setTitle(product.getName());
            // The first argument is the RMB price. The second is the source price in parentheses
            // followed by the yen string.
            cartItem.setPrice(product.getPriceRMB(), "(" + product.getSourcePrice() + getString(R.string.Yen) + ")");
            cartItem.setType(standard);
            cartItem.setCurrent_count(count);

            Utils.setWebImageScale(this, cartItem.product_image, product.getThumbnail());

            cartItem.setWeight(product.getWeight());
            // A missing rate and the literal text "null" are both treated as no tax, and the row
            // shows 0 for both values.
            if (StringUtils.isNotNullOrEmpty(product.getTaxRate()) && !"null".equals(product.getTaxRate())) {
                // Tax per unit is rate/100 times the RMB price. For example, rate "10" and price
                // "200" give 0.1 × 200 = "20.0". Dividing by 100 always ends in a finite decimal,
                // so divide needs no rounding mode here.
                BigDecimal rate = new BigDecimal(product.getTaxRate());
                BigDecimal price = new BigDecimal(product.getPriceRMB());
                cartItem.setTax(rate.divide(new BigDecimal(100)).multiply(price).toString(), product.getTaxRate());
            } else {
                cartItem.setTax("0", "0");
            }
            // For example, productId 5, count 2 and standardId 7 give
            // "[{productId:5,count:2,standardId:7}]".
            productList = "[{productId:" + product.getProductId() + ",count:" + count + ",standardId:" + standardId + "}]";
            cartItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ConfirmOrderActivity.this, ProductDetailsActivity.class);
                    intent.putExtra("productId", product.getProductId());
                    startActivity(intent);
                }
            });
            cartItems.addView(cartItem);
        } else if (shoppingCars != null) { // 从购物车界面过来
            // Each loop pass appends an object plus a trailing comma. After the loop, the last
            // character is cut and "]" is added. Two carts give "[{…},{…}]". An empty list leaves
            // "[", which is cut to "" and becomes "]".
            productList = "[";
            for (int i = 0; i < shoppingCars.size(); i++) {
                CartItem cartItem = newCartItem();
                // Only the final row hides its divider.
                if (i == shoppingCars.size() - 1) {
                    cartItem.setLineVisible(false);
                }
                // Captured as final so the click listener opens the product of this pass and not
                // the last value of i.
                final ShoppingCar shoppingCar = shoppingCars.get(i);
                cartItem.setTitle(shoppingCars.get(i).getName());
                cartItem.setPrice(shoppingCars.get(i).getPriceRMB(), "(" + shoppingCars.get(i).getPrice() + getString(R.string.Yen) + ")");
                cartItem.setType(shoppingCars.get(i).getStandardInfo());
                // The cart count arrives as text and is parsed as an int, so it must be a whole
                // number.
                cartItem.setCurrent_count(Integer.parseInt(shoppingCars.get(i).getCount()));

                Utils.setWebImageScale(this, cartItem.product_image, shoppingCars.get(i).getThumbnail());

                cartItem.setWeight(shoppingCars.get(i).getWeight());
                // Cart rows already carry their tax amount and rate, so nothing is computed here,
                // unlike the direct path.
                cartItem.setTax(shoppingCars.get(i).getTaxRateAmount(), shoppingCars.get(i).getTaxRate());

                productList = productList + "{shoppingCartId:" + shoppingCars.get(i).getId() + ",productId:" + shoppingCars.get(i).getProductId() + ",count:" + shoppingCars.get(i).getCount() + ",standardId:" + shoppingCars.get(i).getStandardId() + "},";
                cartItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("productId", shoppingCar.getProductId());
                        startActivity(intent);
                    }
                });
                // Indexes 0 and 1 go to the visible list and the rest go to the overflow list, the
                // same split that select_more relies on.
                if (i < 2) {
                    cartItems.addView(cartItem);
                } else {
                    other_cartItems.addView(cartItem);
                }
            }
            productList = productList.substring(0, productList.length() - 1);
            productList = productList + "]";
        }
    }

    /**
     * Redraws the rows from the preview's orderProducts and replaces what initData drew. A null or
     * empty list leaves the initData rows in place. productList is not rebuilt here, so the order
     * still sends what initData built.
     */
    private void freshCartItem() {
        if (orderProducts != null && orderProducts.size() > 0) {
            // Both containers are cleared first, otherwise the preview rows would be added after
            // the initData rows.
            cartItems.removeAllViews();
            other_cartItems.removeAllViews();
            for (int i = 0; i < orderProducts.size(); i++) {
                CartItem cartItem = newCartItem();
                if (i == orderProducts.size() - 1) {
                    cartItem.setLineVisible(false);
                }
                final OrderProduct orderProduct = orderProducts.get(i);
                cartItem.setTitle(orderProduct.getProductName());
                cartItem.setPrice(orderProduct.getPriceRMB(), "(" + orderProduct.getPrice() + getString(R.string.Yen) + ")");
                cartItem.setType(orderProduct.getStandardInfo());
                // count is a String in OrderProduct and is parsed here, so a non-integer value
                // from the server stops the rebuild.
                cartItem.setCurrent_count(Integer.parseInt(orderProduct.getCount()));

                Utils.setWebImageScale(this, cartItem.product_image, orderProduct.getThumbnail());

                cartItem.setWeight(orderProduct.getWeight());
                cartItem.setTax(orderProduct.getTaxRateAmount(), orderProduct.getTaxRate());
                cartItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("productId", orderProduct.getProductId());
                        startActivity(intent);
                    }
                });
                if (i < 2) {
                    cartItems.addView(cartItem);
                } else {
                    other_cartItems.addView(cartItem);
                }
            }
        }
    }

    /**
     * With no addresses, only the add-address layout shows. Otherwise the first address is the
     * default, and an address whose id matches the stored address id wins.
     */
    private void initAddressView() {
        if (addresses == null || addresses.size() == 0) {
            add_address_layout.setVisibility(View.VISIBLE);
            receive_address_info_layout.setVisibility(View.GONE);
        } else {
            add_address_layout.setVisibility(View.GONE);
            receive_address_info_layout.setVisibility(View.VISIBLE);
            address = addresses.get(0);
            // For example, stored id "12" and list ids "3" and "12" select the second entry. An id
            // that is not in the list keeps the first.
            String address_id = PreferenceSetting.getStringData(PreferenceSetting.getAddressIdString());
            if (StringUtils.isNotNullOrEmpty(address_id)) {
                for (int i = 0; i < addresses.size(); i++) {
                    if (address_id.equals(addresses.get(i).getId())) {
                        address = addresses.get(i);
                        break;
                    }
                }
            }
            initAddressData();
        }
    }

    /**
     * Expects address to be non-null. Both callers check that first.
     */
    private void initAddressData() {
        receive_name.setText(address.getConsignee());
        receive_phone.setText(address.getPhone());
        receive_address.setText(address.getDetailAddress());
    }

    /**
     * "1" needs only the realNameVerified flag. "2" also needs both id-card image entries stored,
     * and asks for the images first when either is empty. Any other value hides the button.
     */
    private void initRealName() {
        if ("1".equals(needRealAuth)) {
            if ("true".equals(PreferenceSetting.getStringData("realNameVerified"))) {
                need_submit_idcardImage_btn.setVisibility(View.GONE);
            } else {
                need_submit_idcardImage_btn.setVisibility(View.VISIBLE);
                need_submit_idcardImage_btn.setText(getString(R.string.please_legal_realName));
            }
        } else if ("2".equals(needRealAuth)) {
            if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("idCardImage1")) && StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("idCardImage2"))) {
                if ("true".equals(PreferenceSetting.getStringData("realNameVerified"))) {
                    need_submit_idcardImage_btn.setVisibility(View.GONE);
                } else {
                    need_submit_idcardImage_btn.setVisibility(View.VISIBLE);
                    need_submit_idcardImage_btn.setText(getString(R.string.please_legal_realName));
                }
            } else {
                need_submit_idcardImage_btn.setVisibility(View.VISIBLE);
                need_submit_idcardImage_btn.setText(getString(R.string.please_send_idImage));
            }
        } else {
            need_submit_idcardImage_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Text equal to the tariff tips string gets styling and a tap target that opens a web page
     * with the tariff explanation. Any other text is shown plain. The button text comes from the
     * caller.
     */
    private void initAlterDialog(String text, String button) {
        dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.alter_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (getString(R.string.guansui_tips).equals(text)) {
            SpannableString ss = new SpannableString(text);
            // Colours the last four characters of the tips text with the main colour.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), text.length() - 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            // Bolds characters 13 up to but not including 22. These offsets hold only while the
            // tips string is at least 22 characters long, so changing that string means checking
            // them.
            ss.setSpan(bss, 13, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ConfirmOrderActivity.this, WebViewActivity.class);
                    intent.putExtra("url", BuildConfig.getGuansuiUrl());
                    intent.putExtra("title", getString(R.string.ClearanceTariff));
                    startActivity(intent);
                }
            });

        } else {
            textView.setText(text);
        }
        Button sure = (Button) view.findViewById(R.id.sure);
        sure.setText(button);
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        // Skips showing the dialog when the activity is finishing, for example when a response
        // arrives after the user has left.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Fetches the address list. It shows no progress of its own, because preview_productOrder
     * starts it while that request's progress is still on screen, and this request's onFinish
     * dismisses it.
     */
    private void getReceiveAddress() {
        String baseURL = "https://api.shop.example/api/user/deliveryAddresses";
        RequestParams params = new RequestParams();
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // resultCode ends as 1 on success, 2 on a parse error or "json_error", 400002 for
                // that server code, 3 with the server message for other codes, and -1 for an empty
                // body. finishToast receives the code and the message.
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        try {
                            // The result data is an object whose "data" field holds the address
                            // array as text.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String jsonString = jsonObject.getString("data");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<Address>>() {
                            }.getType();
                            addresses = gson.fromJson(jsonString, listType);
                            // Chooses and shows the address before success is recorded, so an
                            // address exists before the user can confirm.
                            initAddressView();
                            resultCode = 1;
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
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
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    /**
     * 订单预览
     */
    private void preview_productOrder() {
        // Asks the server to price the productList and shows progress until this request or the
        // address request finishes.
        String baseURL = "https://api.shop.example/api/user/productOrder/preview";
        RequestParams params = new RequestParams();
        params.put("productList", productList);
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // On success the address list's onFinish dismisses the progress.
                if (resultCode != 1) {
                    dismissProgress();
                }
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        // Starts the address request before the preview body is parsed, so
                        // addresses load even when the parsing below fails.
                        getReceiveAddress();
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String jsonString = jsonObject.getString("data");
                            // The "data" field holds another JSON object as text, so it is parsed
                            // a second time.
                            JSONObject dataJson = new JSONObject(jsonString);
                            String productList = dataJson.getString("productList");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<OrderProduct>>() {
                            }.getType();
                            // Replaces the list that the field started with, then redraws the rows
                            // from the server's view of the items.
                            orderProducts = gson.fromJson(productList, listType);
                            freshCartItem();

                            // Stored before initRealName runs further down, which reads it.
                            needRealAuth = dataJson.getString("needRealAuth");

                            String price = dataJson.getString("priceRMB");
                            total_price.setText(getString(R.string.RMB) + price);

                            String rate = dataJson.getString("rate");
                            exchange_rate.setText(getString(R.string.exchange_rate) + rate);

                            String totalWeight = dataJson.getString("totalWeight");
                            // The consumption_tax view shows the total weight with a "kg" suffix.
                            consumption_tax.setText(totalWeight + "kg");

                            String tariff = dataJson.getString("tariff");
                            estimated_tariff.setText(getString(R.string.RMB) + tariff);

                            // Strikes through the tariff when it is below 50, or when it is
                            // missing or "null". For example, "30" is struck and "80" is not. This
                            // code only ever adds the flag.
                            if(StringUtils.isNotNullOrEmpty(tariff) && !"null".equals(tariff)){
                                BigDecimal bigDecimal = new BigDecimal(tariff);
                                // compareTo returning -1 means the tariff is less than 50.
                                if(bigDecimal.compareTo(new BigDecimal(50)) == -1){ //  低于50元
                                    // The strike-through is added to the paint's other flags.
                                    estimated_tariff.getPaint().setFlags(estimated_tariff.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  // 关税中间划线
                                }
                            }else{
                                estimated_tariff.getPaint().setFlags(estimated_tariff.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  // 关税中间划线
                            }

                            // Kept for the confirm button, which warns when this count parses
                            // above 0 and no coupon is chosen.
                            userCouponCount = dataJson.getString("userCouponCount");
                            sheet_useable.setText(userCouponCount + getString(R.string.sheet_useable));

                            String expressFee = dataJson.getString("expressFee");
                            total_freight.setText(getString(R.string.RMB) + expressFee);

                            // Before any coupon, hand_price and real_pay both show the full total,
                            // and payType chooses the payment mode from it.
                            totalPrice = dataJson.getString("totalPriceRMB");
                            hand_price.setText(getString(R.string.RMB) + totalPrice);
                            real_pay.setText(getString(R.string.RMB) + totalPrice);
                            BigDecimal total = new BigDecimal(totalPrice);
                            payType(total);
                            initRealName();

                            // The server may preselect a coupon. initCoupon then recomputes
                            // real_pay and PAY_TYPE and overrides the values set just above.
                            String userCoupon = dataJson.getString("userCoupon");
                            coupon = gson.fromJson(userCoupon, Coupon.class);
                            initCoupon();

                            resultCode = 1;
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("400002")) {
                        resultCode = 400002;
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        // Any other server code ends the screen, and the message is passed to
                        // finishToast in onFinish.
                        msg = result.getMsg();
                        resultCode = 3;
                        finish();
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    /**
     * 确定支付类型
     * @param total 总金额
     */
    public void payType(BigDecimal total) {
        // 没有保存余额时按0处理
        BigDecimal left = StringUtils.isNotNullOrEmpty(account_amount) ? new BigDecimal(account_amount) : new BigDecimal(0);
        // Balance equal to or above the total selects account payment, for example balance 100 and
        // total 100. Any lower balance selects third-party payment and empties the useAmount label.
        if (left.compareTo(total) != -1) {
            PAY_TYPE = ACCOUNT_PAY;
            StringBuffer use = new StringBuffer();
            // The balance covers everything, so the label shows the whole total as the amount
            // taken from the balance.
            use.append(String.format(getString(R.string.useAmount), total.toString()));
            useAmount.setText(use.toString());
        } else {
            PAY_TYPE = THREE_PAY;
            useAmount.setText("");
        }
    }

    /**
     * 创建订单
     */
    private void orderProduct() {
        // Called only from the confirm button or the coupon warning, and both require a non-null
        // address. The server's own totals are used from here on.
        String baseURL = "https://api.shop.example/api/user/productOrder";
        RequestParams params = new RequestParams();
        params.put("addressId", address.getId()); // 收货地址ID
        params.put("productList", productList); // 产品列表
        // Both coupon ids are sent only when a coupon is chosen. The server then applies it.
        if (coupon != null) { // 选择了抵用卷
            params.put("couponId", coupon.getCouponId());
            params.put("userCouponId", coupon.getId());
        }
        // Sends the freight as displayed, without the RMB prefix set by the preview.
        params.put("expressFee", total_freight.getText().toString().replace(getString(R.string.RMB), ""));
        params.put("returnType", "all");
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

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
                        try {
                            // Success is recorded first, so a parse failure below changes it to 2.
                            resultCode = 1;
                            need_submit_idcardImage_btn.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String dataString = jsonObject.getString("data");
                            JSONObject dataJson = new JSONObject(dataString);
                            String orderId = dataJson.getString("orderNo");
                            // A local variable that hides the field. The server's total is passed
                            // to Pay, not the real_pay shown on screen.
                            String totalPrice = dataJson.getString("totalPrice");
                            Toast.makeText(ConfirmOrderActivity.this, R.string.order_success, Toast.LENGTH_SHORT).show();
                            getShoppingCarCount();
                            Const.exit();
                            // Pay finishes this screen whether payment succeeds or fails.
                            Pay pay = new Pay(ConfirmOrderActivity.this, orderId, totalPrice, new Pay.OnPaySuccessListener() {
                                
                                @Override
                                public void success() {
                                    finish();
                                }
                                
                                @Override
                                public void fail() {
                                    finish();
                                }
                            });
                            pay.setFromMyOrder(false);
                            // Pay reads its own static PAY_TYPE, so it is copied from this
                            // screen's choice before pay() starts.
                            Pay.PAY_TYPE = PAY_TYPE;
                            pay.pay();
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("400003")) {
                        resultCode = 2;
                        need_submit_idcardImage_btn.setVisibility(View.VISIBLE);
                        initAlterDialog(getString(R.string.need_idImage_alter), getString(R.string.I_KNOW));
                    } else if (result.getCode().equals("400002")) {
                        resultCode = 400002;
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        // Other server codes show the server message in an alert and keep the
                        // screen open, so the user can change something and retry.
                        msg = result.getMsg();
                        resultCode = 2;
                        initAlterDialog(msg, getString(R.string.SURE));
                    }
                } else {
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click, and only the branches that start an activity use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.add_address_layout: // 添加收货地址布局
                intent.setClass(this, AddressInfoActivity.class);
                startActivityForResult(intent, ADD_RECEIVE_ADDRESS);
                break;
            case R.id.receive_address_info_layout: // 收货地址信息布局（跳转到选择地址界面）
                intent.setClass(this, ReceiveAddressActivity.class);
                startActivityForResult(intent, SELECT_RECEIVE_ADDRESS);
                break;
            case R.id.need_submit_idcardImage_btn: // 需要实名认证布局
                intent.setClass(this, RealNameLegalActivity.class);
                startActivityForResult(intent, REALNAME);
                break;
            case R.id.select_more: // 查询更多
                // Expanding hides the expander, so the overflow rows cannot be collapsed again.
                select_more.setVisibility(View.GONE);
                other_cartItems.setVisibility(View.VISIBLE);
                break;
            case R.id.guansui_icon: // 关税
                initAlterDialog(getString(R.string.guansui_tips), getString(R.string.I_KNOW));
                break;
            case R.id.select_coupon: // 选择优惠券布局
                intent.setClass(this, SelectCouponActivity.class);
                // Passes the current coupon, which may be null, so the picker knows what is
                // already chosen.
                intent.putExtra("coupon", coupon);
                startActivityForResult(intent, SELECT_COUPON);
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. Cancelled child screens leave address, coupon and real-name state
     * as they were. The handled branches read extras from data, so data must be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == SELECT_RECEIVE_ADDRESS) { // 更换收货地址
                    // The picker may return no address. The screen then falls back to the
                    // add-address layout, and confirming is blocked until an address is set.
                    address = (Address) data.getSerializableExtra("address");
                    if (address == null) {
                        add_address_layout.setVisibility(View.VISIBLE);
                        receive_address_info_layout.setVisibility(View.GONE);
                    } else {
                        add_address_layout.setVisibility(View.GONE);
                        receive_address_info_layout.setVisibility(View.VISIBLE);
                        initAddressData();
                    }
                } else if (requestCode == ADD_RECEIVE_ADDRESS) { // 添加收货地址
                    address = (Address) data.getSerializableExtra("address");
                    if (address == null) {
                        add_address_layout.setVisibility(View.VISIBLE);
                        receive_address_info_layout.setVisibility(View.GONE);
                    } else {
                        add_address_layout.setVisibility(View.GONE);
                        receive_address_info_layout.setVisibility(View.VISIBLE);
                        initAddressData();
                    }
                    
                } else if (requestCode == SELECT_COUPON) { // 选择抵用券
                    // A null result means no coupon. initCoupon then shows the "unused" text and
                    // the full total.
                    coupon = (Coupon) data.getSerializableExtra("coupon");
                    initCoupon();
                } else if (requestCode == REALNAME) { // 提交实名认证
                    // Saves the verified flag locally before redrawing. The button then hides for
                    // requirement "1", and for "2" only if both images are stored.
                    PreferenceSetting.saveStringData("realNameVerified", "true");
                    initRealName();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Recomputes the amount due from totalPrice and the coupon, then updates real_pay and
     * PAY_TYPE.
     */
    public void initCoupon() {
        if (coupon == null) {
            unuse.setText(getString(R.string.unuse));
            // With no coupon, the full total is shown and payType chooses between balance and
            // third-party payment.
            BigDecimal total = new BigDecimal(totalPrice);
            real_pay.setText(getString(R.string.RMB) + total.toString());
            payType(total);
        } else {
            unuse.setText(coupon.getCouponName());
            // For example, total 100 and coupon 30 leave 70, and payType then compares the balance
            // with 70.
            BigDecimal couponAmount = new BigDecimal(coupon.getAmount());
            BigDecimal total = new BigDecimal(totalPrice);
            total = total.subtract(couponAmount);
            BigDecimal zero = new BigDecimal(0);
            // A coupon equal to or larger than the total clamps the amount to 0 and selects zero
            // payment, which uses no balance. For example, 30 − 50 gives 0, not −20.
            if (total.compareTo(zero) != 1) { // 结果小于等于0
                total = zero;
                PAY_TYPE = ZERO_PAY;
                // Zero payment uses no balance, so the balance-used label is cleared.
                useAmount.setText("");
                real_pay.setText(getString(R.string.RMB) + total.toString());
            } else {
                real_pay.setText(getString(R.string.RMB) + total.toString());
                payType(total);
                
            }
        }
    }

    /**
     * 0元结算接口
     */
    public void zeroPay(String orderNo) {
        final String url = BuildConfig.getZeroPayUrl();
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);

        client.post(url, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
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
                        intent.setClass(ConfirmOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        // Closes the screen after starting the order list, so Back from the list
                        // does not return here.
                        ConfirmOrderActivity.this.finish();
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
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                finishToast(resultCode, msg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }

        });

    }

    /**
     * Gson fills one of these for each entry in the preview's productList. The field names must
     * match the JSON keys, and every value is kept as a String.
     */
    private class OrderProduct {
        private String standardId;
        private String volumn;
        private String weight;
        /**
         * Kept as text and parsed with Integer.parseInt in freshCartItem.
         */
        private String count;
        private String taxRate;
        private String barcode;
        private String shoppingCartId;
        private String commented;
        private String productId;
        private String standardInfo;
        private String id;
        private String orderNo;
        private String price;
        private String thumbnail;
        private String totalPriceRMB;
        /**
         * Shown with taxRate as the row's tax amount and rate, without any recomputation here.
         */
        private String taxRateAmount;
        private String productName;
        /**
         * Shown as the row's main price. price is shown in parentheses with the yen string.
         */
        private String priceRMB;
        private String totalPrice;
        

        public String getStandardId() {
            return standardId;
        }

        public String getVolumn() {
            return volumn;
        }

        public String getWeight() {
            return weight;
        }

        public String getCount() {
            return count;
        }

        public String getTaxRate() {
            return taxRate;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getShoppingCartId() {
            return shoppingCartId;
        }

        public String getCommented() {
            return commented;
        }

        public String getProductId() {
            return productId;
        }

        public String getStandardInfo() {
            return standardInfo;
        }

        public String getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPrice() {
            return price;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTotalPriceRMB() {
            return totalPriceRMB;
        }

        public String getTaxRateAmount() {
            return taxRateAmount;
        }

        public String getProductName() {
            return productName;
        }

        public String getPriceRMB() {
            return priceRMB;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        /**
         * The setters and getters only copy values. Only the getters are called in this document.
         */
        public void setStandardId(String standardId) {
            this.standardId = standardId;
        }

        public void setVolumn(String volumn) {
            this.volumn = volumn;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setTaxRate(String taxRate) {
            this.taxRate = taxRate;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setShoppingCartId(String shoppingCartId) {
            this.shoppingCartId = shoppingCartId;
        }

        public void setCommented(String commented) {
            this.commented = commented;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setStandardInfo(String standardInfo) {
            this.standardInfo = standardInfo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTotalPriceRMB(String totalPriceRMB) {
            this.totalPriceRMB = totalPriceRMB;
        }

        public void setTaxRateAmount(String taxRateAmount) {
            this.taxRateAmount = taxRateAmount;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setPriceRMB(String priceRMB) {
            this.priceRMB = priceRMB;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }
        
    }
    
    /**
     * Fetches the cart total after an order is placed and stores the "data" text in
     * shoppingCarCount. It shows no progress, and a network failure does nothing beyond the base
     * handler.
     */
    private void getShoppingCarCount() {
        String baseURL = "https://api.shop.example/api/user/shoppingCarts/total";
        RequestParams params = new RequestParams();
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        // Success is recorded before parsing, so a malformed body still reports 1
                        // and leaves shoppingCarCount unchanged.
                        resultCode = 1;
                        try {
                            JSONObject json = new JSONObject(result.getData());
                            String dataString = json.getString("data");
                            shoppingCarCount = dataString;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("400002")) {
                        if (StringUtils.isNotNullOrEmpty("access_token")) {
                            resultCode = 400002;
                        }
                    } else if (result.getCode().equals("json_error")) {
                        resultCode = 2;
                    } else {
                        // Other codes pass the server message to finishToast as code 3.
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
            }
        });
    }
}
