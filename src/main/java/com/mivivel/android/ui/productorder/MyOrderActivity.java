/*
 * Shows the user's product orders in tabs, with one RadioGroup button and one ViewPager page for
 * each entry of the productOrderMenu resources, and runs the order actions that list rows request.
 * onCreate builds the menu and the pages, then requests the "all" list. Each response is parsed
 * with Gson and either replaces the current tab's list (while the static changeProduct is true) or
 * is merged into it by pull-to-refresh or load-more, and the lists are cached in listHashMap under
 * their menu id. Swiping a page or checking a menu button keeps the two in step: onPageSelected
 * points listView, adapter and noProducts at that page, loads from cache or server and clicks the
 * matching button, while onCheckedChanged slides the underline, scrolls the menu strip and moves
 * the pager. Row actions arrive through refreshData; successful cancel, confirm, refund and
 * payment calls, and results from other screens, rewrite the status of matching cached orders in
 * place through updateOrderStatus.
 */
package com.mivivel.android.ui.productorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.adapter.ProductOrderAdapter;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpClient;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.ShoppingCartActivity;
import com.mivivel.android.ui.widget.Pay;
import com.mivivel.android.ui.widget.ProductViewPagerItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements MyListView.MyListViewListener,RadioGroup.OnCheckedChangeListener,RefreshDataInterface{
	
	/**
	 * When true, the next parsed order list replaces the shown list through fresh; when false, it
	 * is merged through setListView. It is static, so every instance of this screen shares it.
	 */
	public static boolean changeProduct = true;
	//定义评论跳转的请求码
	public static int comment_request_code = 12;
	//定义支付订单超时
	public static int pay_timeout_code = 13;
	//标题
	private TitleView titleView;
	
	/**
	 * Its page count follows the size of pageViews, so notifyDataSetChanged must be called after
	 * pageViews grows.
	 */
	private MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
	//分类菜单
	private RadioGroup radioGroup;
	//横向动画线
	private ImageView radio_line;
	//当前选中分类菜单的最左端值
	private int mCurrentCheckedRadioLeft;
	//所有分类菜单的总长度
	private int allRadioButtonWidth;
	//除了当前分类菜单外的其他分类菜单的总长度
	private int otherRadioButtonWidth;
	
	/**
	 * Pixel width of each menu button, indexed like productOrderMenu; an entry stays 0 until that
	 * button's first layout pass reports its width.
	 */
	private int[] menusWidth;
	
	private ViewPager pager;
	private ArrayList<ProductViewPagerItem> pageViews;//ViewPager分类商品列表的List
	/**
	 * Kept index for index with pageViews, so position n of the pager uses adapters.get(n).
	 */
	private ArrayList<ProductOrderAdapter> adapters;
	
	/**
	 * Scrolled to the selected button's left edge, so that button stays in view.
	 */
	private HorizontalScrollView horizontalScrollView;
	
	/**
	 * The list of the page now shown; onPageSelected swaps it, adapter and noProducts together.
	 */
	private MyListView listView;
	//分类商品列表
	private ProductOrderAdapter adapter;
	
	private TextView noProducts;
	//是否为下拉刷新
	private boolean isHeadRefresh = true;
	//分类菜单
	private String[] productOrderMenu;
	
	/**
	 * Status ids that run parallel to productOrderMenu. They are the keys of listHashMap and the
	 * values of the "state" request parameter, and "all" means no state filter.
	 */
	private String[] productOrderMenuId;
	//选中的分类菜单
	private RadioButton selected;
	
	private String statusId;
	
	/**
	 * Id of the tab now shown. It is the cache key used by fresh and setListView, and a response
	 * is only applied when its status matches it.
	 */
	private String productOrderId;
	//分类商品订单的List
	private List<ProductOrder> products = new ArrayList<ProductOrder>();
	//缓存分类商品list
	private HashMap<String, List<ProductOrder>> listHashMap = new HashMap<String, List<ProductOrder>>();
	
	private int menuSize;
	
	//商品分类List
	private List<ProductOrder> productOrders;
	/**
	 * The order of these steps matters: initLayout finds the pager before initViewPager gives it
	 * an adapter, initViewPager loads the menu arrays that setProductOrderMenu reads, and
	 * productOrderId must be "all" before the first request returns, or its result would be
	 * dropped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		initLayout();
		initViewPager();
		setProductOrderMenu();
		productOrderId = "all";
		getProductOrders(true, null, null, false, null);
	}
	
	/**
	 * Returns the pixel offset of a menu button: 60dp plus the widths of all buttons before index
	 * id. For example, at density 2 with widths {100, 120}, getLeftWidth(2) = 120 + 100 + 120 =
	 * 340.
	 */
	public int getLeftWidth(int id){
		int width = Utils.dipToPixels(this, 60);
		for(int i=0;i<id;i++){
			width = width + menusWidth[i];
		}
		return width;
	}
	
	//设置每个分类菜单的宽度和位置
	public void setProductOrderMenu(){
		// Builds one button per label, gives each an id equal to its index, and records its width
		// once it is laid out.
		if(productOrderMenu != null){
			menuSize = productOrderMenu.length;
			menusWidth = new int[menuSize];
			for (int i = 0; i < productOrderMenu.length; i++) {  
				RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null);  
				
				final int id = i;
				// Because the id equals the index, checkedId in onCheckedChanged is both the menu
				// index and the pager position.
				radioButton.setId(i);
				radioButton.setText(productOrderMenu[i]);  
				
				// A width is only known after layout, so it is stored from a global layout
				// callback rather than read here.
				ViewTreeObserver vto = radioButton.getViewTreeObserver();   
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    	menusWidth[id] = radioButton.getWidth();
                    }
                });
				
				// The first button starts as the selected one, so onCheckedChanged has a previous
				// button to reset to black.
				if(id == 0){
					selected = radioButton;
				}
				radioGroup.addView(radioButton);
			}
			// Builds the pages only once the menu size is known. Checking button 0 then fires
			// onCheckedChanged, which colours the first button and places the underline.
			setViewPager();
			((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		}
	}
	
	private void initLayout(){
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.MY_ORDER));
		titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		
		radio_line = (ImageView) findViewById(R.id.radio_line);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Menu taps are handled by onCheckedChanged, and page swipes by
		// MyPagerOnPageChangeListener.
		radioGroup.setOnCheckedChangeListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}
	
	/**
	 * Loads the menu labels and ids, then builds the first page. Its list and adapter become the
	 * current listView and adapter, so the first "all" request has a list to fill before any page
	 * is selected.
	 */
	private void initViewPager(){
		productOrderMenu = getResources().getStringArray(R.array.productOrderMenu);
		productOrderMenuId = getResources().getStringArray(R.array.productOrderMenuId);
		
		pageViews = new ArrayList<ProductViewPagerItem>();
        adapters = new ArrayList<ProductOrderAdapter>();

        ProductViewPagerItem viewPagerItem = new ProductViewPagerItem(this);
        MyListView myListView = viewPagerItem.getProduct_list();
        ProductOrderAdapter adapter = new ProductOrderAdapter(this);
        // Hands this activity to the adapter as its row-action callback, so row actions reach
        // refreshData.
        adapter.setRdi(this);
        myListView.setPullLoadEnable(true);
        myListView.setDivider(null);
        myListView.setMyListViewListener(this);
        myListView.setAdapter(adapter);
        pageViews.add(viewPagerItem);
        adapters.add(adapter);
        listView = myListView;
        this.adapter = adapter;
        noProducts = viewPagerItem.getNoProducts();
  
        // pageViews holds one item here, so getCount reports 0 pages until setViewPager adds the
        // rest.
        pager.setAdapter(myPagerAdapter);
        pager.setCurrentItem(0);
	}
	
	private void setViewPager(){
		//ViewPager分类菜单的页面总数等于这些页面合并到一个滚动容器中设置时要添加的子视图
		for (int i = 0; i < productOrderMenu.length; i++) {
			
			ProductViewPagerItem viewPagerItem = new ProductViewPagerItem(this);
			MyListView myListView = viewPagerItem.getProduct_list();
			ProductOrderAdapter adapter = new ProductOrderAdapter(this);
			adapter.setRdi(this);
	        myListView.setPullLoadEnable(true);
	        myListView.setDivider(null);
	        myListView.setMyListViewListener(this);
	        myListView.setAdapter(adapter);
	        pageViews.add(viewPagerItem);
	        adapters.add(adapter);
		}
		
		// With N menu labels, pageViews now holds N + 1 items and the pager reports N pages.
		myPagerAdapter.notifyDataSetChanged();
	}
	
	public void initProductKeyValue() {
	}


	//设置底部横线的长度
	public void setRadio_lineWidth(int width){
		// The underline is always 2 pixels tall and stays pinned to the bottom of its
		// RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radio_line.setLayoutParams(layoutParams);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Resets the button that was selected before; the newly checked one gets main_color below.
		selected.setTextColor(getResources().getColor(R.color.black));
		
		AnimationSet animationSet = new AnimationSet(true);
	
		TranslateAnimation translateAnimation;
		
		//设置分类子菜单的左边距和宽度
		if(checkedId == 0){
			// The first tab gets a fixed 30dp underline that slides to 15dp from the left, and the
			// strip scrolls back to 0.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, Utils.dipToPixels(this, 15), 0, 0);
			setRadio_lineWidth(Utils.dipToPixels(this, 30));
			
			mCurrentCheckedRadioLeft = 0;
			
			((RadioButton)radioGroup.getChildAt(checkedId)).setTextColor(getResources().getColor(R.color.main_color));
			selected = (RadioButton) radioGroup.getChildAt(checkedId);
		}
		else if(checkedId == 1){
			// The second tab's underline starts getLeftWidth(0) + 15dp in, which is 60dp + 15dp,
			// and is 30dp narrower than the button.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,getLeftWidth(checkedId - 1) + Utils.dipToPixels(this, 15),0 ,0);
			setRadio_lineWidth(menusWidth[checkedId] - Utils.dipToPixels(this, 30));
			mCurrentCheckedRadioLeft = getLeftWidth(checkedId - 1);
			
			((RadioButton)radioGroup.getChildAt(checkedId)).setTextColor(getResources().getColor(R.color.main_color));
			selected = (RadioButton) radioGroup.getChildAt(checkedId);
		}
		else{
			// Later tabs use a 30dp inset instead of 15dp. For example, for checkedId 2 with
			// menusWidth[1] = 120 and 60dp = 120px, the target is 240 + 30dp.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,getLeftWidth(checkedId - 1) + Utils.dipToPixels(this, 30),0 ,0);
			setRadio_lineWidth(menusWidth[checkedId] - Utils.dipToPixels(this, 30));
			mCurrentCheckedRadioLeft = getLeftWidth(checkedId - 1);
			
			((RadioButton)radioGroup.getChildAt(checkedId)).setTextColor(getResources().getColor(R.color.main_color));
			selected = (RadioButton) radioGroup.getChildAt(checkedId);
		}
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		// Because the animation moves from mCurrentCheckedRadioLeft, each slide starts from the
		// offset stored for the previous tab.
		animationSet.setFillAfter(true); //True:图片停在动画结束位置
		animationSet.setDuration(100);
		radio_line.startAnimation(animationSet);
		
		// The strip scrolls to the stored offset of the checked button.
		horizontalScrollView.smoothScrollTo(mCurrentCheckedRadioLeft, 0);
		// This check ends the loop with onPageSelected: when the pager already shows this tab, it
		// is not moved again, so no second page event is fired.
		if(pager.getCurrentItem() != checkedId){
			pager.setCurrentItem(checkedId);
		}
	}
	
	/**
	 * Maps the refresh flag to the "direct" request parameter: true gives "up" and false gives
	 * "down".
	 */
	public static String getDirect(boolean isHeadRefresh){
		if(isHeadRefresh){
			return "up";
		}else{
			return "down";
		}
	}
	
	
	/**
	 * 请求订单列表
	 */
	public void getProductOrders(final boolean showDialog,String timestamp,String curId,boolean isHeadRefresh,final String statusId){
		String baseURL = "https://api.shop.example/api/user/productOrders/20";
		RequestParams params = new RequestParams();
		// The paging cursor (timestamp and curId) is sent only when a timestamp is given;
		// refreshes and first loads send neither.
		if(StringUtils.isNotNullOrEmpty(timestamp)){
			params.put("timestamp", timestamp);
			params.put("curId", curId);
		}
		
		params.put("direct", getDirect(isHeadRefresh));
		
		// The parameter statusId shadows this field, and the response handler below reads the
		// parameter, not the field.
		this.statusId = statusId;
		
		// A null id and "all" both request every order, with no state filter.
		if(statusId != null && !statusId.equals("all")){
			params.put("state", statusId);
		}
		// Captures the list of the page that made the request, so its refresh or load-more spinner
		// stops even if the user has since moved to another tab.
		final MyListView list = listView;
		
		client.get(baseURL, params, new AsyncHttpResponseHandler() {
			// The result codes passed to finishToast are: 1 for success, 2 for unparsable data, 3
			// for a server message, 400002 as returned, and -1 for an empty body or a network
			// failure.
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
				if(showDialog){
					showProgress();
				}
			}	
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// A failed or refused request also ends its list's refresh or load more.
				list.stopRefresh();
				list.stopLoadMore();
				finishToast(resultCode, msg);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					// Orders are read from the "data" array inside the result's data object.
					if(result.getCode().equals("200")){
						try {
							JSONObject data = new JSONObject(result.getData());
							LogUtil.e("data1 : "+data.toString());
							String orderString = data.getJSONArray("data").toString();
							// Orders of a tab left before they came back are not shown under another.
							if((statusId == null ? "all" : statusId).equals(productOrderId)){
								resolveJsonToProductOrders(orderString);
							}
							// Set to 1 even when the list was dropped for belonging to another
							// tab.
							resultCode = 1;
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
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
	 * 取消订单任务
	 * @param productOrder
	 */
	public void cancelOrderTask(final ProductOrder productOrder){
		// The order number goes into the path and the stored access_token into the query string,
		// sent as a PUT with no body parameters.
		String urlPath = BuildConfig.cancelOrder(productOrder.getOrderNo());
		String url = urlPath + "?accessToken=" + PreferenceSetting.getStringData("access_token");
		// A local client shadows the inherited one that the GET and POST requests use.
		AsyncHttpClient client = new AsyncHttpClient();
		client.put(this, url, new RequestParams(), new AsyncHttpResponseHandler(){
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
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
						// Status "25" replaces the order's status in the cached "all" list and in
						// the list of its old status.
						updateOrderStatus(productOrder.getOrderNo(), productOrder.getStatus(), "25");//取消订单
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
	
	/**
	 * 申请退款任务
	 * @param productOrder
	 */
	public void applyRefundTask(final ProductOrder productOrder){
		String baseURL = "https://api.shop.example/api/user/productOrder/applyRefund";
	    RequestParams params = new RequestParams();
	    // Only the order number is sent, as a POST form parameter.
	    params.put("orderNo", productOrder.getOrderNo());
	    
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
					if(!TextUtils.isEmpty(content)){
						Result result = Result.parseResult(content);
						if(result.getCode().equals("200")){
							resultCode = 1;
							// Status "26" replaces the order's status in the cached "all" list and
							// in the list of its old status.
							updateOrderStatus(productOrder.getOrderNo(), productOrder.getStatus(), "26");//申请退款
						}else{
							msg = result.getMsg();
							resultCode = 3;
						}
					}else{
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
	 * 确认收货
	 * @param productOrder
	 */
	public void confirmReceiptTask(final ProductOrder productOrder){
		// Builds its URL the same way as cancelOrderTask: the order number in the path and the
		// access token in the query string.
		String urlPath = BuildConfig.getConfirmreceiptUrl(productOrder.getOrderNo());
		String url = urlPath + "?accessToken=" + PreferenceSetting.getStringData("access_token");
		AsyncHttpClient client = new AsyncHttpClient();
		client.put(this, url, new RequestParams(), new AsyncHttpResponseHandler(){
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
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
						
						// Status "24" replaces the order's status in the cached lists.
						updateOrderStatus(productOrder.getOrderNo(), productOrder.getStatus(), "24");//修改为已完成
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showPromptToast(getString(R.string.web_fail));
			}
		});
		
	}
	
	//解析json格式为java对象
	public void resolveJsonToProductOrders(String orderString){
		Gson gson  = new  Gson();
		Type listType = new TypeToken<List<ProductOrder>>(){}.getType(); 
		// The TypeToken keeps the generic element type, so Gson builds ProductOrder objects rather
		// than maps.
		productOrders = gson.fromJson(orderString, listType);
		setProductOrders(productOrders);
	}
	
	/**
	 * The first response after a tab change replaces the list and clears changeProduct, so later
	 * refresh and load-more responses are merged instead.
	 */
	public void setProductOrders(List<ProductOrder> orders){
		if(!changeProduct){
			setListView(orders);
		}else{
			changeProduct = false;
			fresh(orders);
		}
		
		setNoProductsVisibleOrNot();
	}
	
	//设置是否显示没有商品的提示文字
	public void setNoProductsVisibleOrNot(){
		// The empty hint follows products, the list the current page shows.
		if(products == null || products.size() == 0){
			noProducts.setVisibility(View.VISIBLE);
		}else{
			noProducts.setVisibility(View.GONE);
		}
	}
	//替换原有产品分类的list并更新状态菜单
	public void fresh(List<ProductOrder> orders){
		// Caches the response list itself, not a copy, so later changes to products also change
		// this cache entry.
		if(StringUtils.isNotNullOrEmpty(productOrderId)){
			listHashMap.put(productOrderId,orders);
		}
		this.products = orders;
		adapter.setProducts(this.products);
		adapter.notifyDataSetChanged();
	}
	//设置商品列表
	public void setListView(List<ProductOrder> products){
		// The field isHeadRefresh, set by onRefresh and onLoadMore, picks the branch here, not the
		// direct parameter sent to the server.
		if(isHeadRefresh){
			listView.stopRefresh();
			// products is empty after this, so the loop below adds nothing and the shown list
			// becomes exactly the response list. An empty response leaves the tab empty.
			this.products.clear();
			if(products == null || products.size() == 0){
				adapter.notifyDataSetChanged();
			}else{
				for (int i = 0; i < this.products.size(); i++) {
					products.add(this.products.get(i));
				}
				this.products = products;
				adapter.setProducts(this.products);
				adapter.notifyDataSetChanged();
			}
		}else{
			listView.stopLoadMore();
			// Load-more appends in response order; an empty page leaves the list and adapter
			// unchanged.
			if(products != null && products.size() != 0){
				for (int i = 0; i < products.size(); i++) {
					this.products.add(products.get(i));
				}
				adapter.setProducts(this.products);
				adapter.notifyDataSetChanged();
			}
		}
		// Caches a copy of the list. The orders inside it are the same objects, so status changes
		// made through either list are seen in both.
		listHashMap.put(productOrderId, new ArrayList<ProductOrder>(this.products));
	}
	
	@Override
	public void refreshData(String operation, ProductOrder productOrder) {
		if(operation.equals("cancel")){//取消订单
			cancelOrderTask(productOrder);
		}
		else if(operation.equals("confirmReceipt")){//确认收货
			confirmReceiptTask(productOrder);
		}
		else if(operation.equals("applyRefund")){//申请退款
			applyRefundTask(productOrder);
		}
		else if(operation.equals("reBuy")){//再来一单
			addShoppingCarTask(productOrder.getProductList());
		}
		else if(operation.equals("pay")){
			Pay pay = new Pay(this, productOrder.getOrderNo(), productOrder.getTotalPrice(), new Pay.OnPaySuccessListener() {
				@Override
				public void success() {
					// The order's status is set to "22" on success unless the payment type is
					// Pay.THREE_PAY.
					if(Pay.PAY_TYPE != Pay.THREE_PAY){
						Intent intent = new Intent();
						intent.setClass(MyOrderActivity.this, MyOrderActivity.class);
						if(productOrder!=null){
							//支付后刷新数据
							updateOrderStatus(productOrder.getOrderNo(), productOrder.getStatus(), "22");
						}
					}
				}
				
				@Override
				public void fail() {
					Log.e("支付失败", "three_pay");
					
				}
			});	
			// The Pay object is marked as started from this screen, reads its payment type, then
			// starts paying, in that order.
			pay.setFromMyOrder(true);
			pay.getPayType();
			pay.pay();
		}
	};
	
	
	public void getProductOrders(int id){
		// Switches the current tab id first, so fresh caches under the right key and the response
		// filter in getProductOrders matches this tab.
		productOrderId = productOrderMenuId[id];
		// A missing or empty cache entry both count as no data, so a tab whose last load returned
		// nothing is requested again each time it is shown.
		if(listHashMap.get(productOrderMenuId[id]) == null || listHashMap.get(productOrderMenuId[id]).size() <= 0){//判断list实体是否有数据
			changeProduct = true;
			// Setting changeProduct to true makes the response replace the page's list through
			// fresh.
			getProductOrders(true, null, null, false, productOrderMenuId[id]);
		}else{
			// The tab shown is a cached one, so no response still under way replaces it.
			changeProduct = false;
			products = listHashMap.get(productOrderMenuId[id]);
			adapter.setProducts(products);
			adapter.notifyDataSetChanged();
			setNoProductsVisibleOrNot();
		}
	}
	
	@Override
	public void onRefresh() {
		isHeadRefresh = true;
		getProductOrders(false, null, null, false, productOrderId);
	}

	@Override
	public void onLoadMore() {
		isHeadRefresh = false;
		// Pages from the last order shown: its createTime minus 1 and its id. For example, a last
		// createTime of "1500" with id "9" sends timestamp "1499" and curId "9". An empty list
		// falls back to a plain first-page request.
		if(products.size() > 0){
			getProductOrders(false, String.valueOf(Long.parseLong(products.get(products.size() - 1).getCreateTime()) - 1), products.get(products.size() - 1).getId(),isHeadRefresh,productOrderId);
		}else{
			getProductOrders(false, null, null, false, productOrderId);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String orderNo = intent.getStringExtra("orderNo");
		String oldStatus = intent.getStringExtra("oldStatus");
		String newStatus = intent.getStringExtra("newStatus");
		if(!TextUtils.isEmpty(orderNo)&&!TextUtils.isEmpty(oldStatus)&&!TextUtils.isEmpty(newStatus)){
			updateOrderStatus(orderNo, oldStatus, newStatus);
		}
	}

	/**
	 * 判断订单号、订单量中订单状态执行刷新列表
	 * @param orderNO
	 * @param oldStatus
	 * @param newStatus
	 */
	public void updateOrderStatus(String orderNO,String oldStatus,String newStatus){
		//更新所有订单列表中对应状态的项
		ProductOrder temp = searchListItem(listHashMap.get("all"), orderNO);
		if(temp!=null) {
			temp.setStatus(newStatus);
		}
		//更新之前状态订单列表中的项
		ProductOrder childOrder = searchListItem(listHashMap.get(oldStatus), orderNO);
		if(childOrder!=null) {
			childOrder.setStatus(newStatus);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据订单id判断
	 * @param list
	 * @param orderNo
	 * @return ProductOrder
	 */
	private ProductOrder searchListItem(List<ProductOrder> list,String orderNo){
		if(list!=null) {
			for(int i=0;i<list.size();i++){
				if(list.get(i).getOrderNo().equals(orderNo)){
					return list.get(i);
				}
			}
		}else{
			return null;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {//resultCode为回传的标记
		case RESULT_OK:
			if(requestCode == comment_request_code){
				// The comment screen returns the order and the indexes of the products it
				// commented on. For example, commentChangeList {0, 2} marks products 0 and 2 as
				// commented in each cached copy found.
				if(data.getStringExtra("result").equals("ok")){
					ProductOrder tempProductOrder = (ProductOrder) data.getSerializableExtra("productOrder");
					int tempSize = tempProductOrder.getProductList().size();
					ArrayList<Integer> commentChangeList = (ArrayList<Integer>) data.getSerializableExtra("commentChangeList");
					
					//更新所有订单列表中对应状态的项
					ProductOrder temp = searchListItem(listHashMap.get("all"), tempProductOrder.getOrderNo());
					//更新之前状态订单列表中的项
					ProductOrder childOrder = searchListItem(listHashMap.get(tempProductOrder.getStatus()), tempProductOrder.getOrderNo());

					for(int i = 0;i< commentChangeList.size();i++){
						int id = commentChangeList.get(i).intValue();
						if(temp!=null) {
							//修改所有订单分类的评论状态
							temp.getProductList().get(id).setCommented("true");
						}
						if(childOrder!=null) {
							//修改当数据
							childOrder.getProductList().get(id).setCommented("true");
						}
					}
					
					// The completion check reads the returned order, not the cached copies. Only
					// when none of its products reads "false" does the order move from status "24"
					// to "30".
					boolean isComment = true;
					//判断是否所有数据都是true如果都评论过修改为已完成
					for(int i=0;i<tempSize;i++){
						if(tempProductOrder.getProductList().get(i).getCommented().equals("false")){
							isComment = false;
							break;
						}
					}
					
					if(isComment){
						updateOrderStatus(tempProductOrder.getOrderNo(), "24", "30");
					}
				}
			}
			else if(requestCode == pay_timeout_code){
				// A payment timeout moves the order from status "20" to "25" in the cached lists.
				ProductOrder tempProductOrder = (ProductOrder) data.getSerializableExtra("productOrder");
				updateOrderStatus(tempProductOrder.getOrderNo(), "20", "25");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 *再来一单
	 * @param shoppingCars
	 */
	public void addShoppingCarTask(final List<Product> shoppingCars){
		String baseURL = "https://api.shop.example/api/user/shoppingCarts";
		RequestParams params = new RequestParams();
        params.put("productsInfo",LoginActivity.initJsonFromProduct(shoppingCars));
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
					if(!TextUtils.isEmpty(content)){
						Result result = Result.parseResult(content);
						if(result.getCode().equals("200")){
							resultCode = 1;
							Toast.makeText(MyOrderActivity.this, R.string.join_shoppingcar_success, Toast.LENGTH_SHORT).show();
							//再来一单直接跳转到购物车页面
		    				Intent intent = new Intent();
							intent.setClass(MyOrderActivity.this,ShoppingCartActivity.class);
							MyOrderActivity.this.startActivity(intent);
							
							getShoppingCarCount();
						}else if(result.getCode().equals("400002")){
							resultCode = 400002;
						}else{
							msg = result.getMsg();
							resultCode = 3;
						}
					}else{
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
	 * 获取购物车中商品数目
	 */
	private void getShoppingCarCount(){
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
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content);
					if(result.getCode().equals("200")){
						resultCode = 1;
						try {	
							JSONObject data = new JSONObject(result.getData());
							String jsonString = data.getString("data");
							MyOrderActivity.shoppingCarCount = jsonString;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						// A 400002 code is reported to finishToast only when an access token is
						// stored; with none, resultCode stays -1.
						if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
							resultCode = 400002;
						}
					}else if(result.getCode().equals("json_error")){
						resultCode = 2;
					}else{
						msg = result.getMsg();
						resultCode = 3;
					}
				}else{
					resultCode = -1;
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * Serves the views in pageViews directly as page objects, so isViewFromObject compares by
	 * identity. There is no saved state to restore.
	 */
	private class MyPagerAdapter extends PagerAdapter {  
		@Override  
		public int getCount() {  
			// This is one less than pageViews holds. For example, 5 menu labels give 6 items and 5
			// pages, so the last item built is never shown.
			return pageViews.size()-1; 
		}  
		  
		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return view == object;  
		}  
		
		@Override  
		public int getItemPosition(Object object) {  
			return super.getItemPosition(object);  
		}  
		  
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager) container).removeView(pageViews.get(position));  
		}  
		  
		@Override
		public Object instantiateItem(View container, int position) {  
			((ViewPager) container).addView(pageViews.get(position));  
		    return pageViews.get(position);  
			
		}  
		
		@Override  
		public void restoreState(Parcelable state, ClassLoader loader) {  
		}  
		  
		@Override  
		public Parcelable saveState() {  
		    return null;  
		}  
		  
		@Override  
		public void startUpdate(View container) {  
		}  
		  
		@Override  
		public void finishUpdate(View container) {  
		} 
		
		 
	}  
	  

	/**
	 * Keeps the menu and the current page fields in step when the user swipes.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// Repoints the shared list fields before loading, so responses and the empty hint
			// target the page now shown.
			listView = pageViews.get(position).getProduct_list();
			adapter = adapters.get(position);
			noProducts = pageViews.get(position).getNoProducts();
			// Guards against positions beyond the menu ids. Clicking the button of an
			// already-checked tab does not fire onCheckedChanged, so a swipe and a tap do not
			// loop.
			if (position < productOrderMenuId.length) {
				getProductOrders(position);
				radioGroup.getChildAt(position).performClick();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	
	}
}
