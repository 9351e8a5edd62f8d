/*
 * Shows the products of one category, whose title and id come from the launching intent, in a list
 * that supports pull-to-refresh and load-more. Each request goes through getProductsTask, whose
 * response is parsed into Product objects and passed to setListView. A refresh replaces the list,
 * while load-more appends to it, using the last loaded product's actionTime and productId as a
 * paging cursor. The shared isHeadRefresh flag must be set before each request, because it decides
 * the direct parameter, whether setListView replaces or appends, and which list animation is
 * stopped.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.adapter.ProductAdapter;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategroyActivity extends BaseActivity implements MyListView.MyListViewListener {
    private TitleView titleView;
    private String title, categoryId;
    private MyListView product_list;
    private TextView noProducts;
    private ProductAdapter adapter;
    private List<Product> products = new ArrayList<Product>();
    /**
     * Starts true so that the first load, started from onCreate, replaces the empty list rather
     * than appending to it.
     */
    private boolean isHeadRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categroy_activity);
        title = getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("categoryId");
        initLayout();
        // Only the initial load passes true to show the progress dialog; the pull gestures rely on
        // the list's own indicators.
        getProductsTask(true, null, null);
    }

    public void initLayout() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        titleView.left_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle(title);

        noProducts = (TextView) findViewById(R.id.noProducts);
        product_list = (MyListView) findViewById(R.id.product_list);

        product_list.setPullLoadEnable(true);
        product_list.setMyListViewListener(this);
        product_list.setDivider(null);
        adapter = new ProductAdapter(this);
        product_list.setAdapter(adapter);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        isHeadRefresh = true;
        // No cursor is sent, so the request asks for the newest page.
        getProductsTask(false, null, null);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        isHeadRefresh = false;
        if (products != null && products.size() > 0) {
            // Pages from the tail: with 20 loaded products, item 19's actionTime and productId
            // become the timestamp and curProductId request parameters.
            getProductsTask(false, products.get(products.size() - 1).getActionTime(), products.get(products.size() - 1).getProductId());
        } else {
            // With nothing loaded there is no cursor, so load-more falls back to a first-page load
            // in replace mode, with the dialog shown.
            isHeadRefresh = true;
            getProductsTask(true, null, null);
        }
    }

    public void setListView(List<Product> products) {
        if (isHeadRefresh) {
            product_list.stopRefresh();
            if (products != null && products.size() != 0) {
                // The list is swapped only when it is empty or the new first productId differs. A
                // refresh whose first item is unchanged leaves the list as it was, even if later
                // items changed.
                if (this.products == null || this.products.size() == 0 || !this.products.get(0).getProductId().equals(products.get(0).getProductId())) {
                    // Keeps the parsed list object itself, so later load-more calls append into
                    // it.
                    this.products = products;
                    adapter.setProducts(this.products);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            product_list.stopLoadMore();
            if (products != null && products.size() != 0) {
                // Appends in server order. No duplicate check is made, so overlapping pages would
                // show repeated items.
                for (int i = 0; i < products.size(); i++) {
                    if (this.products == null)
                        this.products = new ArrayList<Product>();
                    this.products.add(products.get(i));
                }
                adapter.setProducts(this.products);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 获取数据
    public void getProductsTask(final boolean isShowDialog, String timestamp, String curProductId) {
        String baseURL = "https://api.catalog.example/api/products/40";
        RequestParams params = new RequestParams();
        // The cursor pair is only sent together, and only when a non-empty timestamp is given.
        if (StringUtils.isNotNullOrEmpty(timestamp)) {
            params.put("timestamp", timestamp);
            params.put("curProductId", curProductId);
        }
        // Evaluated when the request is built, so the flag must already reflect refresh or
        // load-more.
        params.put("direct", MainActivity.getDirect(isHeadRefresh));
        params.put("categoryId", categoryId);
        params.put("provide", PreferenceSetting.getStringData("country"));

        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            // Outcome codes: -1 for an empty body or no success path reached, 1 for a parsed list,
            // 2 for a JSON error, 3 for a server error with its message in msg.
            private int resultCode = -1;
            private String msg = "";

            @Override
            public void onStart() {
                super.onStart();
                if (isShowDialog) {
                    showProgress();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("content : " + content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    // The code is compared as a string, so a numeric 200 must arrive as the text
                    // "200".
                    if (result.getCode().equals("200")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            // The payload is nested: result data is a JSON object whose "data"
                            // field holds the product array as a string for Gson.
                            String jsonString = jsonObject.getString("data");
                            Gson gson = new Gson();
                            Type lt = new TypeToken<List<Product>>() {
                            }.getType();
                            List<Product> pro = gson.fromJson(jsonString, lt);
                            setListView(pro);
                            // The empty notice depends on the accumulated list, not this response.
                            // An empty load-more page leaves it hidden when earlier products
                            // exist.
                            if (products == null || products.size() == 0)
                                noProducts.setVisibility(View.VISIBLE);
                            else
                                noProducts.setVisibility(View.GONE);
                            resultCode = 1;
                        } catch (JSONException e) {
                            resultCode = 2;
                            e.printStackTrace();
                        }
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
                // A failed request still ends the list's refreshing or loading state.
                if (resultCode != 1) {
                    // Reads the flag at finish time, so it picks whichever mode the last request
                    // set.
                    if (isHeadRefresh) {
                        product_list.stopRefresh();
                    } else {
                        product_list.stopLoadMore();
                    }
                }
            }
        });
    }
}
