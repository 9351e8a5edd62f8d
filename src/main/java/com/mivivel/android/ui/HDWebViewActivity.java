/*
 * Hosts a web campaign page in a WebView and connects it to the native shopping cart. On creation
 * it loads the cart, from the server when an access token is stored or through Utils otherwise. It
 * flattens the cart into product, standard and count entries, shows a loading dialog and opens the
 * URL from the intent's "url" extra. When a page on the app's own https host finishes loading, the
 * flattened cart is pushed into it by a JavaScript call. That page can call back through the
 * "ezheWebKit" object to add items or start an order, and ordering without a token goes through
 * login first.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HDWebViewActivity extends BaseActivity {
    private WebView webView;
    private TitleView title_View;
    private Dialog dialog;
    /**
     * Cart as last loaded, either from the server response or from Utils; it is the source that
     * serviceDataList is built from.
     */
    private List<ShoppingCar> shoppingCars;
    /**
     * Items most recently sent by the page through the bridge; order() forwards these, so they
     * must still be set when the login started by newOrderView returns.
     */
    private List<ShoppingCar> cars;
    /**
     * Flattened copy of shoppingCars that getServiceData serialises for the page; it is cleared
     * before each rebuild so repeated conversions don't duplicate entries.
     */
    private List<ServiceData> serviceDataList = new ArrayList<>();
    // 当前页面是否本应用的https活动页（只有它可以调用原生购物车和下单接口）
    private volatile boolean ownPage;

    /**
     * The cart is requested only after initLayout, because each path of getShoppingCar ends by
     * loading the page into the webView set up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        initLayout();
        getShoppingCar();
    }

    private void initLayout() {
        title_View = (TitleView) findViewById(R.id.title_view);
        title_View.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        title_View.left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Steps back through the WebView's own history first and closes the activity only
                // when there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // Mirrors each page's document title into the header bar.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                title_View.setTitle(title);
            }
        };
        webView.setWebChromeClient(wvcc);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes JavaScriptObject to page scripts as ezheWebKit on every page this WebView loads,
        // which is why its methods check ownPage themselves.
        webView.addJavascriptInterface(new JavaScriptObject(), "ezheWebKit");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set before the new page runs any script, so bridge calls from a foreign page are
                // refused from the moment it starts loading; ownPage is volatile because the
                // bridge reads it on another thread.
                ownPage = isOwnPage(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the app's own "ezhe" scheme are swallowed
                if (url.startsWith("ezhe")) {
                    return true;
                }
                // Every other link loads inside this same WebView, so it stays in the history that
                // the back buttons walk.
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog shown by initDialog; later pages dismiss it again,
                // which has no effect.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Checked against the URL the page finished on, so the cart is sent only when the
                // final page is on the own host.
                if (isOwnPage(url)) {
                    // Calls the page's global setShoppingCarts function with a JSON array literal,
                    // e.g. setShoppingCarts([{"productId":"12","standardId":"3","count":"2"}]).
                    webView.loadUrl("javascript:setShoppingCarts(" + getServiceData() + ")");
                }
                super.onPageFinished(view, url);
            }
        });
    }

    private static boolean isOwnPage(String url) {
        Uri page = Uri.parse(url == null ? "" : url);
        return "https".equals(page.getScheme()) && Uri.parse(BuildConfig.getActivityUrl()).getHost().equals(page.getHost());
    }

    /**
     * Does nothing when the page sent no items; otherwise passes the list and its size to
     * ConfirmOrderActivity. The cast needs the runtime list to be Serializable.
     */
    public void order() {
        if (cars != null && cars.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, ConfirmOrderActivity.class);
            intent.putExtra("shoppingCars", (Serializable) cars);
            intent.putExtra("cartSize", cars.size());
            startActivity(intent);
        }
    }

    /**
     * Gson names each JSON key after a ServiceData field, so the page receives productId,
     * standardId and count as strings; an empty list gives [].
     */
    public String getServiceData() {
        Gson gson = new Gson();
        String data = gson.toJson(serviceDataList);
        LogUtil.e("data:" + data);
        return data;
    }

    //获取购物车数据
    public void getShoppingCar() {
        // A non-empty stored access token counts as logged in.
        if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
            getShoppingCarTask();
        } else {
            shoppingCars = Utils.get();
            changeToServiceData();
        }
    }

    /**
     * A null cart keeps the entries already in serviceDataList, but the dialog and page load still
     * follow, so this is the page-opening step on every load path.
     */
    private void changeToServiceData() {
        if (shoppingCars != null) {
            serviceDataList.clear();
            for (int i = 0; i < shoppingCars.size(); i++) {
                ServiceData serviceData = new ServiceData();
                serviceData.setProductId(shoppingCars.get(i).getProductId());
                serviceData.setStandardId(shoppingCars.get(i).getStandardId());
                serviceData.setCount(shoppingCars.get(i).getCount());
                serviceDataList.add(serviceData);
            }
        }
        initDialog(this);
        // This is the only place the first page is loaded, so the intent must carry the "url"
        // extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 购物车（获取列表）
     */
    public void getShoppingCarTask() {
        String baseURL = "https://api.shop.example/api/user/shoppingCarts/40";
        RequestParams params = new RequestParams();
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            // Per-request state read again in onFinish: 1 success, 2 unparseable data, 3 server
            // error with msg, 400002 passed through, -1 empty or no response.
            int resultCode = -1;
            String msg = "";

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
                // 取不到购物车时也打开页面
                if (resultCode != 1) {
                    // On success changeToServiceData already ran in onSuccess, so skipping it here
                    // avoids a second dialog and page load; on bad data or a server error the page
                    // opens with serviceDataList as it stands.
                    changeToServiceData();
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        resultCode = 1;
                        JSONObject jsonObject = null;
                        try {
                            // The envelope's data is itself a JSON object whose "data" key holds
                            // the cart array.
                            jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String jsonString = jsonObject.getString("data");
                            Gson gson = new Gson();
                            Type t = new TypeToken<List<ShoppingCar>>() {
                            }.getType();
                            shoppingCars = gson.fromJson(jsonString, t);
                            changeToServiceData();
                        } catch (JSONException e) {
                            // Marked 2 so that onFinish still opens the page.
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("400002")) {
                        resultCode = 400002;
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
     * 购物车（添加）
     */
    public void addShoppingCarTask(List<ShoppingCar> shoppingCars) {
        String baseURL = "https://api.shop.example/api/user/shoppingCarts";
        final RequestParams params = new RequestParams();
        // The parameter shadows the shoppingCars field, so the loaded cart is untouched; the items
        // go to the server as one productsInfo field built by LoginActivity.initJson.
        params.put("productsInfo", LoginActivity.initJson(shoppingCars));
        client.post(baseURL, params, new AsyncHttpResponseHandler() {
            int resultCode = -1;
            String msg = "";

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
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        resultCode = 1;
                        Toast.makeText(HDWebViewActivity.this, R.string.join_shoppingcar_success, Toast.LENGTH_SHORT).show();
                        // After a successful add only the item count is refreshed; serviceDataList
                        // and the page's cart are not sent again.
                        getShoppingCarCount();
                    } else if (result.getCode().equals("400002")) {
                        resultCode = 400002;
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

    private void getShoppingCarCount() {
        // Asks the server for the total number of items in the cart.
        String baseURL = "https://api.shop.example/api/user/shoppingCarts/total";
        RequestParams params = new RequestParams();
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            int resultCode = -1;
            String msg = "";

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
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        resultCode = 1;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result.getData());
                            String jsonString = jsonObject.getString("data");
                            // Kept as the raw text of the "data" key; a parse error leaves
                            // resultCode at 1 and the count unchanged.
                            shoppingCarCount = jsonString;
                        } catch (JSONException e) {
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
                // Unlike the other two requests, a network failure here shows no prompt.
                dismissProgress();
            }
        });
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread. Both return 0
     * when the current page failed isOwnPage and 1 otherwise, even for an empty argument that does
     * nothing.
     */
    class JavaScriptObject {
        @JavascriptInterface
        public int add2ShoppingCarts(String jsonArray) {
            if (!ownPage) {
                return 0;
            }

            if (StringUtils.isNotNullOrEmpty(jsonArray)) {
                Gson gson = new Gson();
                Type t = new TypeToken<List<ShoppingCar>>() {
                }.getType();
                // Expects a JSON array of ShoppingCar objects; the parsed list replaces cars,
                // which order() reads later.
                cars = gson.fromJson(jsonArray, t);
                //判断是否登陆
                if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
                    addShoppingCarTask(cars);
                } else {
                    // Without a token the items go to Utils.put instead of the server, and success
                    // is shown at once.
                    Utils.put(cars);
                    Toast.makeText(HDWebViewActivity.this, R.string.join_shoppingcar_success, Toast.LENGTH_SHORT).show();
                }
            }
            return 1;
        }

        @JavascriptInterface
        public int newOrderView(String jsonArray) {
            if (!ownPage) {
                return 0;
            }
            if (StringUtils.isNotNullOrEmpty(jsonArray)) {
                Gson gson = new Gson();
                Type t = new TypeToken<List<ShoppingCar>>() {
                }.getType();
                cars = gson.fromJson(jsonArray, t);
                if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
                    order();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HDWebViewActivity.this, LoginActivity.class);
                    // Request code 1 ties the login result to onActivityResult, which then orders
                    // the cars kept from this call.
                    startActivityForResult(intent, 1);
                }
            }

            return 1;
        }

    }

    /**
     * Minimal cart entry sent to the page; all three values stay strings as read from ShoppingCar.
     */
    private class ServiceData {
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

    /**
     * Shows a new loading dialog and keeps only the newest one in the field, which onPageFinished
     * dismisses.
     */
    public void initDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.show();
    }

    /**
     * Only a successful return from the login started with request code 1 goes on to order(); any
     * other result leaves cars unused.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Back from login: continue with the pending order
                if (requestCode == 1) {
                    order();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the header's back icon.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
