/*
 * Shows the user's saved products in a pull-to-refresh list, with an edit mode for selecting and
 * removing items; outside edit mode a tap opens the product's details. The activity owns one
 * shared list of Product objects. getMyCollect fills it from a paged GET request, the adapter
 * reads it for each row, and the delete and select-all handlers change the list and the selected
 * flags on its products. onRefresh and onLoadMore set isHeadRefresh, then pass the first or last
 * item's action time and id as the paging cursor. When the response arrives, the handler reads
 * that flag to decide whether new items go before or after the existing ones.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.CartItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName : MyCollectActivity
 * Description : 我的收藏界面
 */
public class MyCollectActivity extends BaseActivity implements MyListView.MyListViewListener {

    private TitleView titleView;
    private LinearLayout noCollectLayout;
    private MyListView collect_list;
    private Button go_shopping;// 空白页“去逛一逛”按钮
    private CollectAdapter adapter;
    /**
     * Backing list for the adapter. A head refresh that returns items replaces the whole object,
     * so code must read the field each time rather than keep a reference to the list.
     */
    private List<Product> products = new ArrayList<Product>();
    /**
     * True while in edit mode. The adapter reads it on every bind to show check boxes, and to
     * decide whether a row tap toggles selection or opens details.
     */
    private boolean isShowCheckBox;
    private RelativeLayout edit_bottom_layout;
    private TextView delete;
    private Button select_all;
    /**
     * Tracks whether every item is selected. The select-all button toggles it, and each row tap in
     * edit mode recomputes it.
     */
    private boolean isSelectAll;
    /**
     * Set by onRefresh or onLoadMore before the request and read later by the success handler to
     * choose prepend or append. It starts true so the first load is treated as a head refresh.
     */
    private boolean isHeadRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_activity);
        initLayout();
        // First load shows the progress dialog and passes no cursor, so the request carries no
        // paging parameters.
        getMyCollect(true, null, null, null);
    }

    private void initLayout() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.MY_COLLECT));
        titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        titleView.left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.right_text.setText(getString(R.string.edit));
        titleView.right_icon.setImageDrawable(getResources().getDrawable(R.drawable.edit));
        titleView.right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode is read from the right-hand title text, not from
                // isShowCheckBox. The edit and COMMIT strings must stay different, or the toggle
                // can never leave edit mode.
                if (getString(R.string.edit).equals(titleView.right_text.getText().toString())) {
                    titleView.right_text.setText(getString(R.string.COMMIT));
                    titleView.right_icon.setVisibility(View.GONE);
                    edit_bottom_layout.setVisibility(View.VISIBLE);
                    isShowCheckBox = true;
                    adapter.notifyDataSetChanged();
                } else {
                    titleView.right_text.setText(getString(R.string.edit));
                    titleView.right_icon.setVisibility(View.VISIBLE);
                    edit_bottom_layout.setVisibility(View.GONE);
                    isShowCheckBox = false;
                    adapter.notifyDataSetChanged();
                }

            }
        });

        go_shopping = (Button) findViewById(R.id.go_shopping);
        go_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noCollectLayout = (LinearLayout) findViewById(R.id.noCollectLayout);
        collect_list = (MyListView) findViewById(R.id.collect_list);
        collect_list.setPullLoadEnable(true);
        collect_list.setMyListViewListener(this);
        collect_list.setDivider(null);
        // A blank white footer 50dp high pads the end of the list.
        TextView textView = new TextView(this);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 50.0F));
        textView.setLayoutParams(layoutParams);
        collect_list.addFooterView(textView);
        // The adapter is created here, before any response arrives, so the notifyDataSetChanged
        // calls in the callbacks always have an adapter to notify.
        adapter = new CollectAdapter();
        collect_list.setAdapter(adapter);

        edit_bottom_layout = (RelativeLayout) findViewById(R.id.edit_bottom_layout);
        // A click listener makes the bar clickable, so taps on it are consumed instead of reaching
        // views underneath.
        edit_bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        delete = (TextView) findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loops by index and steps i back after each removal, so the item that shifts into
                // slot i is also checked. Example: with A, B, C where A and B are selected,
                // removing A moves B to index 0; i-- and i++ return to 0, and B is removed too.
                // One DELETE request goes out per selected product.
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).isSelected()) {
                        cancleCollectProduct(products.get(i).getProductId());
                        // 在请求取消收藏时客户端就删除了，不放在收藏成功的回调函数中。
                        products.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        select_all = (Button) findViewById(R.id.select_all);
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the whole-list selection, updates the button image, then applies the new
                // value to every product.
                isSelectAll = !isSelectAll;
                initSelectAllBtn();
                for (int i = 0; i < products.size(); i++) {
                    products.get(i).setSelected(isSelectAll);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Switches the select-all button between its selected and unselected drawables to match
     * isSelectAll. It must be called after every change to that flag.
     */
    private void initSelectAllBtn() {
        if (isSelectAll) {
            select_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_selected));
        } else {
            select_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_quan));
        }
    }

    /**
     * 我的收藏列表
     */
    private void getMyCollect(final boolean isShowDialog, String timestamp, String direct, String curId) {
        // Paging parameters are sent only when both timestamp and direct are non-empty, and curId
        // goes with them. Otherwise the request asks for the first page. isShowDialog only
        // controls the progress dialog.
        String baseURL = "https://api.shop.example/api/user/collects/20";// 设置URL。
        RequestParams params = new RequestParams();
        if (StringUtils.isNotNullOrEmpty(timestamp) && StringUtils.isNotNullOrEmpty(direct)) {
            params.put("timestamp", timestamp);
            params.put("direct", direct);
            params.put("curId", curId);
        }
        client.get(baseURL, params, new AsyncHttpResponseHandler() {
            // onSuccess sets these, and onFinish passes them to finishToast. If no success
            // callback runs, resultCode stays -1.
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
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // 失败或非200时也结束下拉刷新和加载更多。
                collect_list.stopRefresh();
                collect_list.stopLoadMore();
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        try {
                            // The result's data string is itself JSON whose "data" field holds the
                            // product array. A missing field throws JSONException, which is
                            // reported as code 2.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            LogUtil.e("data1 : " + jsonObject.toString());
                            String data = jsonObject.getString("data");
                            // On a head refresh, fetched items go first: the existing items are
                            // appended to the fetched list, which then becomes products. Existing
                            // [C, D] plus fetched [A, B] gives [A, B, C, D]. A null or empty page
                            // leaves products unchanged.
                            if (isHeadRefresh) {
                                collect_list.stopRefresh();
                                Gson gson = new Gson();
                                Type lt = new TypeToken<List<Product>>() {
                                }.getType();
                                List<Product> list = gson.fromJson(data,lt);
                                if (list == null || list.size() == 0) {
                                } else {
                                    for (int i = 0; i < products.size(); i++) {
                                        list.add(products.get(i));
                                    }
                                    // The old items are already copied into list, so clearing the
                                    // old list object loses nothing before the field is pointed at
                                    // the new list.
                                    products.clear();
                                    products = list;
                                }
                            } else {
                                // Load-more appends the page's items after the existing ones,
                                // keeping their order.
                                collect_list.stopLoadMore();
                                Gson gson = new Gson();
                                Type lt = new TypeToken<List<Product>>() {
                                }.getType();
                                List<Product> list = gson.fromJson(data,lt);
                                if (list == null || list.size() == 0) {
                                } else {
                                    for (int i = 0; i < list.size(); i++) {
                                        products.add(list.get(i));
                                    }
                                }
                            }
                            // Visibility follows the resulting list. Any items show the list and
                            // the edit button. An empty list shows the blank page and hides the
                            // edit button, so edit mode cannot start with nothing to select.
                            if (products != null && products.size() > 0) {
                                noCollectLayout.setVisibility(View.GONE);
                                titleView.right_layout.setVisibility(View.VISIBLE);
                                collect_list.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                noCollectLayout.setVisibility(View.VISIBLE);
                                titleView.right_layout.setVisibility(View.GONE);
                                collect_list.setVisibility(View.GONE);
                            }
                            // The outcome codes set in this handler are 1 for success, 2 for a
                            // parse failure, 3 for a server message, 400002 for an expired login,
                            // and -1 for an empty body.
                            resultCode = 1;
                        } catch (JSONException e) {
                            noCollectLayout.setVisibility(View.VISIBLE);
                            titleView.right_layout.setVisibility(View.GONE);
                            collect_list.setVisibility(View.GONE);
                            resultCode = 2;
                            e.printStackTrace();
                        }
                    } else if (result.getCode().equals("400002")) {// 用户登录失效
                        noCollectLayout.setVisibility(View.VISIBLE);
                        titleView.right_layout.setVisibility(View.GONE);
                        collect_list.setVisibility(View.GONE);
                        resultCode = 400002;
                    } else if (result.getCode().equals("json_error")) {
                        noCollectLayout.setVisibility(View.VISIBLE);
                        titleView.right_layout.setVisibility(View.GONE);
                        collect_list.setVisibility(View.GONE);
                        resultCode = 2;
                    } else {
                        noCollectLayout.setVisibility(View.VISIBLE);
                        titleView.right_layout.setVisibility(View.GONE);
                        collect_list.setVisibility(View.GONE);
                        msg = result.getMsg();
                        resultCode = 3;
                    }
                } else {
                    noCollectLayout.setVisibility(View.VISIBLE);
                    titleView.right_layout.setVisibility(View.GONE);
                    collect_list.setVisibility(View.GONE);
                    resultCode = -1;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On network failure a generic prompt is shown. resultCode stays at -1 for
                // onFinish.
                super.onFailure(error, content);
                dismissProgress();
                showPromptToast(getString(R.string.web_fail));
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param productId
     */
    public void cancleCollectProduct(String productId) {
        // Sends a DELETE for one product, with the stored access token and the product id in the
        // query string. It does not change products, because the caller has already removed the
        // row. Response codes map the same way as in getMyCollect, without list parsing.
        String baseURL = "https://api.shop.example/api/user/collect?accessToken=" + PreferenceSetting.getStringData("access_token") + "&productId=" + productId;// 设置URL。
        client.delete(this, baseURL, new AsyncHttpResponseHandler() {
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
                finishToast(resultCode, msg);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    Result result = Result.parseResult(content);
                    if (result.getCode().equals("200")) {
                        resultCode = 1;
                    } else if (result.getCode().equals("400002")) {// 用户登录失效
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

    @Override
    public void onRefresh() {
        // The cursor is the first item's action time and id, with the direction from
        // MainActivity.getDirect(true). The action time must parse as a long, or
        // NumberFormatException is thrown here; leading zeros are dropped, so "0012" becomes "12".
        // With an empty list, a plain first-page request is sent instead.
        isHeadRefresh = true;
        if (products.size() > 0) {
            getMyCollect(false, String.valueOf(Long.parseLong(products.get(0).getActionTime())), MainActivity.getDirect(isHeadRefresh), products.get(0).getProductId());
        } else {
            getMyCollect(false, null, null, null);
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the last item as the cursor. With an empty list the request has no cursor; because
        // isHeadRefresh is false, the results are appended to the empty list.
        isHeadRefresh = false;
        if (products.size() > 0) {
            getMyCollect(false, String.valueOf(Long.parseLong(products.get(products.size() - 1).getActionTime())), MainActivity.getDirect(isHeadRefresh), products.get(products.size() - 1).getProductId());
        } else {
            getMyCollect(false, null, null, null);
        }
    }

    /**
     * Rows are CartItem views reused through convertView. Count and items come straight from the
     * products field, so each notifyDataSetChanged shows whichever list the field currently holds.
     */
    private class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Product getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CartItem cartItem = null;
            if (convertView == null) {
                cartItem = new CartItem(MyCollectActivity.this);
            } else {
                cartItem = (CartItem) convertView;
            }
            final Product product = getItem(position);

            cartItem.setProduct_imageWH();
            cartItem.setTitle(product.getName());
            cartItem.setPrice(product.getPriceRMB(), "(" + product.getSourcePrice() + getString(R.string.Yen) + ")");
            // The image is shown in colour only when status is "1" and the product is not sold
            // out; otherwise it is grey. For the label, a status other than "1" takes precedence:
            // status "0" with soldOut true shows the shelves label, not sold-out.
            if ("1".equals(product.getStatus()) && !product.isSoldOut()) {
                Utils.setWebImageScale(MyCollectActivity.this, cartItem.product_image, product.getThumbnail());
            } else {
                Utils.setWebGrayImageScale(MyCollectActivity.this, cartItem.product_image, product.getThumbnail());
            }
            if (!"1".equals(product.getStatus())) {
                cartItem.setSale_out_textVisible(true);
                cartItem.setSale_out_text(getString(R.string.shelves_change_line), "");
            } else if (product.isSoldOut()) {
                cartItem.setSale_out_textVisible(true);
                cartItem.setSale_out_text(getString(R.string.sale_out), "");
            } else {
                cartItem.setSale_out_textVisible(false);
            }


            // A final copy lets the listener reach this row's view. The listener is replaced on
            // every bind, so a tap on a reused view acts on the product bound now.
            final CartItem item = cartItem;
            cartItem.setCheckBoxVisible(isShowCheckBox);
            cartItem.setProductTypeVisible(false);
            cartItem.setProduct_weight_layoutVisible(false);
            cartItem.setCountVisible(false);
            // The check state is set again from the product on every bind, because a reused view
            // may still show a previous row's state.
            cartItem.setCheckBox(product.isSelected());
            cartItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowCheckBox) {
                        item.setCheckBox(!product.isSelected());
                        product.setSelected(!product.isSelected());
                        // After a toggle, isSelectAll is recomputed: it stays true only if no
                        // product is unselected, so an empty list also counts as all selected.
                        isSelectAll = true;
                        for (int i = 0; i < products.size(); i++) {
                            if (!products.get(i).isSelected()) {
                                isSelectAll = false;
                            }
                        }
                        initSelectAllBtn();
                    } else {
                        // Outside edit mode, a tap opens ProductDetailsActivity with the product
                        // id passed as the "productId" extra.
                        Intent intent = new Intent();
                        intent.putExtra("productId", product.getProductId());
                        intent.setClass(MyCollectActivity.this, ProductDetailsActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return cartItem;
        }

    }

}
