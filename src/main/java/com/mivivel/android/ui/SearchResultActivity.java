/*
 * Shows paged product results for a keyword passed in the intent, with pull-to-refresh and
 * load-more both driving searchProduct. A head refresh replaces the list only when its first
 * product differs. Load-more appends a page fetched with a cursor built from the last product's
 * actionTime and productId. Tapping the search box opens SearchActivity for a result, and a
 * returned keyword clears the list and restarts the search.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.adapter.ProductAdapter;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.Const;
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
 * 搜索结果页面
 *
 */
public class SearchResultActivity extends BaseActivity implements MyListView.MyListViewListener {

	private ImageView back; //返回
	private ImageView shoppingCart; //购物车
	private TextView shoppingCart_count; //购物车数量
	private EditText search_edit;
	private TextView noProducts; //没有搜到商品
	
	private MyListView listView; //商品列表
	private ProductAdapter adapter;
	private List<Product> products = new ArrayList<Product>();
	
	private String search_keyword;
	
	/**
	 * setListView reads this field, not the request's own flag, to choose between replacing and
	 * appending.
	 */
	private boolean isHeadRefresh = true; //是否头部刷新
	
	/**
	 * Request codes told apart in onActivityResult.
	 */
	private int SEARCH = 1; //搜索
	private int LOGIN_SHOPPINGCAR = 2; //未登录时点击购物车
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		// Registered here for its lifetime and removed in onDestroy.
		Const.activityList.add(this);
		
		search_keyword = getIntent().getStringExtra("search_keyword");
		initLayout();
		// The first page is loaded with a dialog and no cursor.
		searchProduct(true,search_keyword,null,true,null);
	}
	
	/** 初始化布局 */
	private void initLayout() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shoppingCart = (ImageView) findViewById(R.id.shoppingCart);
		shoppingCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getShoppingCar();
			}
		});
		shoppingCart_count = (TextView) findViewById(R.id.shoppingCart_count);
		setShoppingCarCount();
		
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.setText(search_keyword);
		// The box is not focusable, so a tap fires the click listener instead of editing; editing
		// happens in SearchActivity.
		search_edit.setFocusable(false);
		search_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, SearchActivity.class);
				// A non-empty keyword makes SearchActivity return its choice through setResult
				// rather than open another results page.
				intent.putExtra("search_keyword", search_keyword);
				startActivityForResult(intent, SEARCH);
			}
		});
		
		noProducts = (TextView) findViewById(R.id.noProducts);
		initNoProducts();
		
		listView = (MyListView) findViewById(R.id.search_product_list);
		listView.setVisibility(View.VISIBLE);
		listView.setPullLoadEnable(true);
		listView.setMyListViewListener(this);
		listView.setDivider(null);
		adapter = new ProductAdapter(this);
		listView.setAdapter(adapter);
	}
	
	public void initNoProducts() {
		StringBuffer stringBuffer = new StringBuffer();
		// Fills the format string with the current keyword; it is rerun when the keyword changes.
		stringBuffer.append(String.format(getString(R.string.NoSearchProducts), search_keyword));
		noProducts.setText(stringBuffer.toString());
	}
	
	/** 设置购物车数量 */
	public void setShoppingCarCount() {
		// With an access token the shoppingCarCount value is shown; otherwise the size of
		// Utils.get() is shown.
		if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token")))
			shoppingCart_count.setText(shoppingCarCount);
		else
			shoppingCart_count.setText(Utils.get().size()+"");
	}
	
	/** 跳转购物车 */
	public void getShoppingCar() {
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this, ShoppingCartActivity.class);
			startActivity(intent);
	}
	
	/** 头部刷新 */
	@Override
	public void onRefresh() {
		isHeadRefresh = true;
		searchProduct(false,search_keyword,null,isHeadRefresh,null);
	}
	/** 尾部刷新 */
	@Override
	public void onLoadMore() {
		isHeadRefresh = false;
		// The last loaded product supplies the cursor, for example its actionTime and productId.
		// With an empty list, load-more sends no cursor.
		if(products.size()>0)
			searchProduct(false,search_keyword, products.get(products.size()-1).getActionTime(),isHeadRefresh,products.get(products.size()-1).getProductId());
		else
			searchProduct(false,search_keyword, null,isHeadRefresh,null);
	}
	
	 /**
     * 搜索商品
     *
     */
    public void searchProduct(final boolean showDialog,final String search_keyword,String timestamp,final boolean isHeadRefresh,String curProductId){
    	
    	String baseURL = "https://api.store.example/api/products/search/40";
	    RequestParams params = new RequestParams();
	    params.put("name", search_keyword);
	    // Paging fields go only with a timestamp. A null timestamp asks for the first page with no
	    // direction or cursor.
	    if(StringUtils.isNotNullOrEmpty(timestamp)) {
		    params.put("timestamp", timestamp);
		    params.put("direct", MainActivity.getDirect(isHeadRefresh));
		    params.put("curProductId", curProductId);
	    }
	    // The stored country preference is sent as provide with every search.
	    params.put("provide", PreferenceSetting.getStringData("country"));
	    client.get(baseURL, params, new AsyncHttpResponseHandler() {
	    	private int resultCode = -1;// 返回码
	    	private String msg = "";// 错误提示
	    	
	    	@Override
	    	public void onStart() {
	    		super.onStart();
	    		if(showDialog)
	    			showProgress();
	    	}
	
	    	@Override
	    	public void onFinish() {
	    		super.onFinish();
	    		dismissProgress();
	    		finishToast(resultCode, msg);
	    		// 请求失败也要结束列表的刷新或加载状态
	    		if(resultCode != 1) {
	    			// Uses this request's own flag. On success, setListView has already stopped
	    			// the matching state.
	    			if(isHeadRefresh)
	    				listView.stopRefresh();
	    			else
	    				listView.stopLoadMore();
	    		}
	    	}
	
	    	@Override
	    	public void onSuccess(String content) {
	    		super.onSuccess(content);
	
	    		if (!TextUtils.isEmpty(content)) {//服务器返回成功可以处理
	    			Result result = Result.parseResult(content);
	    			if(result.getCode().equals("200")) {
	    				try {
	            			JSONObject jsonObject = new JSONObject(result.getData());
	            			LogUtil.e("data1 : "+jsonObject.toString());
	            			String jsonString = jsonObject.getString("data");
	            			Gson gson = new Gson();
	            			Type lt = new TypeToken<List<Product>>() {}.getType();
	            			// Gson decodes the data field into Product objects.
	            			List<Product> pro = gson.fromJson(jsonString, lt);
	            			setListView(pro);
	            			// Checked on the activity's merged list, so an empty later page keeps
	            			// earlier results visible.
	            			if(products == null||products.size()==0)
	    						noProducts.setVisibility(View.VISIBLE);
	    					else
	    						noProducts.setVisibility(View.GONE);
	            			resultCode = 1;
	            		} catch (JSONException e) {
	            			resultCode = 2;
	            			noProducts.setVisibility(View.VISIBLE);
	            			e.printStackTrace();
	            		}
	    			}  else if (result.getCode().equals("json_error")) {
	    				noProducts.setVisibility(View.VISIBLE);
	    				resultCode = 2;
	    			} else {
	    				noProducts.setVisibility(View.VISIBLE);
	    				msg = result.getMsg();
	    				resultCode = 3;
	    			}
	    		}else {
	    			noProducts.setVisibility(View.VISIBLE);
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
    
    public void setListView(List<Product> products) {
    	// Chooses replace or append from the field, and stops the matching pull state before any
    	// early return.
    	if(isHeadRefresh) {
			listView.stopRefresh();
			if(products==null||products.size()==0) 
				return;
			// Replaces only when the current list is empty or the first product id changed. A
			// refresh whose first item matches leaves the list, with its appended pages,
			// untouched.
			if(this.products == null||this.products.size()==0 || !this.products.get(0).getProductId().equals(products.get(0).getProductId())){
				// The received list object becomes the activity's list.
				this.products = products;
				adapter.setProducts(this.products);
				adapter.notifyDataSetChanged();
			}
		} else {
			listView.stopLoadMore();
			if(products==null||products.size()==0)
				return;
			// Load-more appends the page in order to the existing list.
			for(int i=0;i<products.size();i++) {
				this.products.add(products.get(i));
			}
			adapter.setProducts(this.products);
			adapter.notifyDataSetChanged();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK is handled, so backing out of SearchActivity keeps the current results.
    	switch (resultCode) {
		case RESULT_OK:
			if(requestCode == SEARCH) { //搜索
				search_keyword = data.getStringExtra("search_keyword");
				search_edit.setText(search_keyword);
				
				// The list is cleared first so the head refresh replaces it and noProducts can
				// appear for an empty result.
				if(products!=null)
					products.clear();
				
				isHeadRefresh = true;
				searchProduct(true,search_keyword,null,true,null);
				
				// The text is updated after the request starts, so the response arrives later.
				initNoProducts();
			} else if(requestCode == LOGIN_SHOPPINGCAR) { //跳转购物车
				// The count is refreshed before the cart is opened.
				setShoppingCarCount();
				getShoppingCar();
			}
			break;

		default:
			break;
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Const.activityList.remove(this);
	}

}
