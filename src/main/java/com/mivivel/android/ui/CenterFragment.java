/*
 * Hosts the product list screen: a title bar, a horizontal strip of category radio buttons and a
 * ViewPager with one product list per page. Page 0 is the "all" list, which carries the event
 * banner as a list header, and pages 1..n are the categories in menu order, so category i sits on
 * page i+1. Choosing a radio button or swiping a page points the shared listView, adapter and
 * noProducts fields at that page and then shows a cached list or asks MainActivity for products.
 * Results come back through setProducts, which either replaces or appends according to the refresh
 * mode and the category-change flag. Loaded lists are cached per category id in listHashMap.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.adapter.ProductAdapter;
import com.mivivel.android.bean.ActivityImage;
import com.mivivel.android.bean.Menu;
import com.mivivel.android.bean.Product;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.ui.widget.ProductViewPagerItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.TopEventViewPager;
import com.mivivel.android.ui.widget.listview.MyListView;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterFragment extends Fragment implements MyListView.MyListViewListener,RadioGroup.OnCheckedChangeListener{
	public TitleView titleView;
	private HorizontalScrollView horizontalScrollView;
	private RadioGroup radioGroup;
	private RadioButton all;
	private RadioButton selected;
	private ImageView radio_line;
	/**
	 * Left offset, in pixels, of the checked category. It is the start point of the next underline
	 * animation and the scroll target for the strip.
	 */
	private float mCurrentCheckedRadioLeft;
	private ViewPager pager;
	private TopEventViewPager top_event_viewPager;
	
	/**
	 * Pages in pager order; pageViews and adapters share indices, so index p holds the list and
	 * adapter of page p.
	 */
	private ArrayList<ProductViewPagerItem> pageViews;
	private MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
	/**
	 * listView, adapter and noProducts always refer to the currently selected page, and
	 * onPageSelected reassigns them. Every load result is written through them.
	 */
	private MyListView listView;
	private ProductAdapter adapter;
	private ArrayList<ProductAdapter> adapters;
	private TextView noProducts;
	/**
	 * Measured pixel width of each category button, indexed by category position. An entry stays 0
	 * until that button's first layout pass.
	 */
	private int[] menusWidth;
	private int menuSize;
	private List<Product> products = new ArrayList<Product>();
	/**
	 * Category ids indexed by category position, which is also the id given to that category's
	 * radio button.
	 */
	private String[] categroysId;
	/**
	 * Cache of loaded lists keyed by category id, or by "all" when no category is set; clearCache
	 * empties it.
	 */
	private HashMap<String,List<Product>> listHashMap = new HashMap<String,List<Product>>();
	/**
	 * True for a pull-down refresh, which replaces the list, and false for load-more, which
	 * appends to it.
	 */
	private boolean isHeadRefresh = true;
	/**
	 * Stays true until the first product result arrives. Until then, banner images only fill the
	 * existing header.
	 */
	private boolean isCreate = true;
	private int LOGIN_SHOPPINGHCAR = 4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.center_product_list, null);
		titleView = (TitleView) mView.findViewById(R.id.title_view);
		horizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.horizontalScrollView);
		top_event_viewPager = new TopEventViewPager(getActivity());
		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		all = (RadioButton) mView.findViewById(R.id.all);
		// The previously highlighted button; onCheckedChanged resets its colour before
		// highlighting the new one.
		selected = all;
		radio_line = (ImageView) mView.findViewById(R.id.radio_line);
		pager = (ViewPager) mView.findViewById(R.id.pager);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleView.center_title.setVisibility(View.GONE);
		titleView.left_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.fenlei));
		if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("point_visible"))){
			if(getActivity()!=null)
				((MainActivity)getActivity()).setMainPoint(false);
		}else{
			if(getActivity()!=null)
				((MainActivity)getActivity()).setMainPoint(true);
		}
		titleView.right_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouwuche));
		titleView.left_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showLeft();
			}
		});
		titleView.right_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getShoppingCar();
			}
		});
		titleView.search.setVisibility(View.VISIBLE);
		titleView.search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivityForResult(intent, MainActivity.SEARCH);
			}
		});
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// Page 0 is built here before categories are requested, so category pages added later by
		// setViewPager land at index 1 onward.
		initViewPager();
		
		if(getActivity()!=null)
			((MainActivity)getActivity()).getCategorys();
	}
	public void setShoppingCarCount() {
	    if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
	    	titleView.shoppingCart_count.setText(BaseActivity.shoppingCarCount);
			titleView.shoppingCart_count.setVisibility(View.VISIBLE);	
		}else{
			titleView.shoppingCart_count.setText(String.valueOf(Utils.get().size()));
			titleView.shoppingCart_count.setVisibility(View.VISIBLE);	
		}
		
	}
	public void getShoppingCar() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShoppingCartActivity.class);
		startActivity(intent);
	}
	/**
	 * Adds one radio button per menu item, using the item's index as the view id, then appends a
	 * matching pager page for each. A null menu list only reveals the strip.
	 */
	public void setCategorys(List<Menu> menus) {
		horizontalScrollView.setVisibility(View.VISIBLE);
		if(menus != null){
			menuSize = menus.size();
			menusWidth = new int[menus.size()];
			categroysId = new String[menus.size()];
			for(int i=0;i<menus.size();i++){
				final int id = i;
				final RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radio_button, null);
		        categroysId[i] = menus.get(i).getId();
		        radioButton.setId(i);
		        radioButton.setText(menus.get(i).getName());
		        ViewTreeObserver vto = radioButton.getViewTreeObserver(); 
		        // The listener is never removed, so the width is re-read on every layout pass and
		        // stays current once the button is laid out.
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
		            @Override 
		            public void onGlobalLayout() { 
		            	menusWidth[id] = radioButton.getWidth();
		            } 
		        });
		        radioGroup.addView(radioButton);
			}
			setViewPager();
		}
	}
	private void initViewPager(){
		pageViews = new ArrayList<ProductViewPagerItem>();
		adapters = new ArrayList<ProductAdapter>();
		ProductViewPagerItem p = new ProductViewPagerItem(getActivity());
		MyListView productList = p.getProduct_list();
		ProductAdapter a= new ProductAdapter(getActivity());
		productList.setPullLoadEnable(true);
		productList.setDivider(null);
		productList.setMyListViewListener(this);
		// Only the "all" list gets the event banner as a header.
		productList.addHeaderView(top_event_viewPager);
		productList.setAdapter(a);
		pageViews.add(p);
		adapters.add(a);
		listView = productList;
		adapter = a;
		noProducts = p.getNoProducts();
		pager.setAdapter(myPagerAdapter);
		pager.setCurrentItem(0);
		// Checking "all" fires onCheckedChanged. With isCreate still true, that loads the "all"
		// products even though the pager is already on page 0.
		all.setChecked(true);
	}
	public void setTop_event_viewPager(List<ActivityImage> images) {
		// Until the first product result arrives, the header built in onCreateView is filled in
		// place.
		if(isCreate) {
			if(images!=null&&images.size()>0) {
				top_event_viewPager.initPageViews(images);
				top_event_viewPager.startAutoScroller();
				top_event_viewPager.setVisibility(View.VISIBLE);
				setTopEventHight();
			}else {
				top_event_viewPager.setVisibility(View.GONE);
			}
		}else{
			if(images!=null&&images.size()>0) { 
			            // replace the "all" list's header with a newly created event pager
						top_event_viewPager.stopAutoScroller();
						// Later updates replace the banner with a new instance. The old one is
						// stopped first so its auto scroller does not keep running after removal.
						pageViews.get(0).getProduct_list().removeHeaderView(top_event_viewPager);
						top_event_viewPager = new TopEventViewPager(getActivity());
						setTopEventHight();
						// The adapter is detached before the new header is added and is reattached
						// afterwards, so the header is inserted while the list has no adapter.
						pageViews.get(0).getProduct_list().setAdapter(null);
				        top_event_viewPager.initPageViews(images);
				        top_event_viewPager.startAutoScroller();
				        pageViews.get(0).getProduct_list().addHeaderView(top_event_viewPager);
					    pageViews.get(0).getProduct_list().setAdapter(adapters.get(0));	
					    adapters.get(0).notifyDataSetChanged();      
			            top_event_viewPager.setVisibility(View.VISIBLE);
		    }else {
		    	top_event_viewPager.setVisibility(View.GONE);
		    }
		 }
	}
	public void setTopEventHight(){
		// A header already in the list keeps its own params, which carry the list's header mark.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) top_event_viewPager.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		}
		// Height comes from Utils.getTopHight, and width stays MATCH_PARENT when fresh params are
		// created.
		lp.height = Utils.getTopHight(getActivity());
	    top_event_viewPager.setLayoutParams(lp);
	}
	/**
	 * Builds one list page per category; these pages have no banner header. Because the adapter
	 * keeps the default item position, notifyDataSetChanged only appends new pages and leaves page
	 * 0 in place.
	 */
	private void setViewPager(){
		for(int i=0;i<menuSize;i++){
			ProductViewPagerItem p = new ProductViewPagerItem(getActivity());
			MyListView productList = p.getProduct_list();
			ProductAdapter a= new ProductAdapter(getActivity());
			productList.setPullLoadEnable(true);
			productList.setDivider(null);
			productList.setMyListViewListener(this);
			productList.setAdapter(a);
			pageViews.add(p);
			adapters.add(a);
		}
		myPagerAdapter.notifyDataSetChanged();	
	}
	
	
	/**
	 * A full replace through fresh happens for the first result after creation, or when a category
	 * switch found no cached list and set MainActivity.changeCategory. The flag is cleared once it
	 * has been consumed. Other results go to setListView, which replaces or appends.
	 */
	public void setProducts(List<Product> productList) {
		if(!MainActivity.changeCategory) {
			if(isCreate) {
				isCreate = false;
				fresh(productList);
			}else {
				setListView(productList);
			}
		}else {
			MainActivity.changeCategory = false;
			fresh(productList);
		}
		setNoProductsVisibleOrNot();
	}
	
	public void fresh(List<Product> productList) {
		if(listView!=null) {
			listView.stopRefresh();
			if(productList!=null) {
				if(StringUtils.isNotNullOrEmpty(MainActivity.categoryId)){
					// Unlike setListView, this stores the same list object that becomes
					// this.products, so later appends to products also change this cache entry.
					listHashMap.put(MainActivity.categoryId, productList);
				}else{
					listHashMap.put("all", productList);
				}
				this.products = productList;
				if(adapter != null){
					adapter.setProducts(this.products);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void setNoProductsVisibleOrNot() {
		if(noProducts!=null) {
			// Visibility depends on the current products list, which may belong to a different
			// page than noProducts if the page changed before the result arrived.
			if(products==null||products.size()==0) {
				noProducts.setVisibility(View.VISIBLE);
			}else {
				noProducts.setVisibility(View.GONE);
			}
		}
	}
	
	public void setListView(List<Product> productList) {
		// With isHeadRefresh true, the current list is replaced, but only when the new result is
		// non-empty.
		if(isHeadRefresh){    // pull-down refresh
			listView.stopRefresh();
			if(productList != null  && productList.size() != 0){
				// keep the current list when its first product is unchanged
				if(this.products != null && this.products.size() != 0 && this.products.get(0).getProductId().equals(productList.get(0).getProductId())){
					
				}else{
					this.products = productList;
					adapter.setProducts(this.products);
					adapter.notifyDataSetChanged();
				}
			}
		}else{    // pull-up load more
			// With isHeadRefresh false, each returned product is appended in order. For example,
			// current [A,B] plus result [C,D] gives [A,B,C,D].
			listView.stopLoadMore();
			if(productList != null  && productList.size() != 0){
				if(productList != null  && productList.size() != 0){
					for(int i=0;i<productList.size();i++) {
						this.products.add(productList.get(i));
					}
					adapter.setProducts(this.products);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// A copy is cached, so later appends to products do not change the cached entry.
		if(StringUtils.isNotNullOrEmpty(MainActivity.categoryId)){
			listHashMap.put(MainActivity.categoryId, new ArrayList<Product>(this.products));
		}else{
			listHashMap.put("all", new ArrayList<Product>(this.products));
		}
	}
	
	public void setRadio_lineWidth(int w) {
		// The underline is w pixels wide and 2dp tall, pinned to the parent's bottom.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, Utils.dipToPixels(getActivity(), 2));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		radio_line.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		selected.setTextColor(getResources().getColor(R.color.black));
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation animation = null;
		// For "all", the underline moves to 15dp with a 30dp width. For a category, it moves to
		// that button's left offset plus 15dp and is the button's width minus 30dp, i.e. inset
		// 15dp on each side.
		if(checkedId == R.id.all) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft, Utils.dipToPixels(getActivity(), 15), 0f, 0f);
			setRadio_lineWidth(Utils.dipToPixels(getActivity(), 30));
			mCurrentCheckedRadioLeft = 0f;
			all.setTextColor(getResources().getColor(R.color.main_color));
			selected = all;
		}else {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getLeftWidth(checkedId)+Utils.dipToPixels(getActivity(), 15), 0f, 0f);
			setRadio_lineWidth(menusWidth[checkedId]-Utils.dipToPixels(getActivity(), 30));
			mCurrentCheckedRadioLeft = getLeftWidth(checkedId);
			((RadioButton)group.getChildAt(checkedId+1)).setTextColor(getResources().getColor(R.color.main_color));
			selected = (RadioButton)group.getChildAt(checkedId+1);
		}
		animationSet.addAnimation(animation);
		animationSet.setFillBefore(false);
		// Fill-after keeps the underline at its end position, because the view itself is never
		// moved.
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);
		radio_line.startAnimation(animationSet);
		if(checkedId == R.id.all) {
			// Products are requested only when the page actually changes. When onPageSelected
			// triggers this through performClick, the pager is already on the target page, so no
			// second load starts here.
			if(pager.getCurrentItem()!=0||isCreate) {
				pager.setCurrentItem(0);
				getAllProducts();
			}
		}else {
			if(pager.getCurrentItem()!=checkedId+1) {
				pager.setCurrentItem(checkedId+1);
				getOtherCategroysProducts(checkedId);
			}
		}
		horizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);
	}
	
	/**
	 * Clears the category id first, so later results and refreshes are keyed as "all". A cached
	 * non-empty list is shown at once; otherwise the next result is forced to replace the list.
	 */
	public void getAllProducts() {
		MainActivity.categoryId = null;
		if(listHashMap.get("all")!=null&&listHashMap.get("all").size()>0) {
			products = listHashMap.get("all");
			adapter.setProducts(products);
			adapter.notifyDataSetChanged();
			setNoProductsVisibleOrNot();
		}else {
			MainActivity.changeCategory = true;
			
			// show the stored product list while the request is running
			String result = PreferenceSetting.getStringData("all_products_list");
			if(StringUtils.isNotNullOrEmpty(result)){
				((MainActivity)getActivity()).resolveJsonToProducts(result);
			}
			getProductById(null);
		}
	}
	
	/**
	 * Same flow as getAllProducts, keyed by the category id at index id. An empty cached list
	 * counts as missing and triggers a request.
	 */
	public void getOtherCategroysProducts(int id) {
		MainActivity.categoryId = categroysId[id];
		if(listHashMap.get(categroysId[id])!=null&&listHashMap.get(categroysId[id]).size()>0) {
			products = listHashMap.get(categroysId[id]);
			adapter.setProducts(products);
			adapter.notifyDataSetChanged();
			setNoProductsVisibleOrNot();
		}else {
			MainActivity.changeCategory = true;
			getProductById(categroysId[id]);
		}
	}
	
	/**
	 * Sums the widths of the buttons before id, starting 60dp from the left. For example, at
	 * density 1 with widths [80,100], id 2 gives 60+80+100 = 240.
	 */
	public int getLeftWidth(int id) {
		int left = Utils.dipToPixels(getActivity(), 60);
        for(int i=0;i<id;i++) {
        	left += menusWidth[i];
        }
		return left;
	}
	
	public void getProductById(final String categoryId){
			 // The request runs 100 ms later on the calling thread's looper. It is skipped if the
			 // fragment has been detached by then.
			 new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity()!=null)
						((MainActivity)getActivity()).getProductsTask(true, null, null, false, categoryId);
				}
			}, 100);
	}
	
	
	/**
	 * 
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Marks the next result as a replacement. The event banner is reloaded only on the "all"
		// page, i.e. when no category id is set.
		isHeadRefresh = true;
		if(!StringUtils.isNotNullOrEmpty(MainActivity.categoryId)) {
			((MainActivity)getActivity()).getActivityImage();
		}
            ((MainActivity)getActivity()).getProductsTask(false, null, null, false, MainActivity.categoryId);
	}
	
	/**
	 * 
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Load-more passes the last product's action time and id as the paging cursor. The action
		// time must be a decimal integer string, or Long.parseLong throws. An empty list falls
		// back to a first-page request.
		isHeadRefresh = false;
		if(products.size() > 0)
		((MainActivity)getActivity()).getProductsTask(false, String.valueOf(Long.parseLong(products.get(products.size()-1).getActionTime())), products.get(products.size()-1).getProductId(), isHeadRefresh, MainActivity.categoryId);
		else
		((MainActivity)getActivity()).getProductsTask(false, null, null, false, MainActivity.categoryId);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resuming restarts the banner that onPause stopped, then refreshes the cart badge.
		if (top_event_viewPager != null) {
			top_event_viewPager.startAutoScroller();
		}
		setShoppingCarCount();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		top_event_viewPager.stopAutoScroller();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		top_event_viewPager.stopAutoScroller();
	}
	/**
	 * Each page view is its own key object, so isViewFromObject is an identity check and
	 * instantiateItem and destroyItem just attach or detach the stored view.
	 */
	private class MyPagerAdapter extends PagerAdapter {  
		
	    public MyPagerAdapter() {
	    }  
	  
	    @Override  
	    public int getCount() {  
	          
	        return pageViews.size();  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }  
	  
	  
	    @Override
	    public int getItemPosition(Object object) {
	        // The default reports each page as unchanged, so existing pages are never removed or
	        // reordered on notifyDataSetChanged.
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
		public void startUpdate(View arg0) {
		}
	
		@Override
		public void finishUpdate(View arg0) {
		}
	
		@Override  
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	  
	    }  
	  
	    @Override  
	    public Parcelable saveState() {  
	        // Returning null means the pager saves no adapter state across recreation.
	        return null;  
	    }  
	}
	
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
              
        }  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
              
        } 
  
        @Override  
        public void onPageSelected(int position) {
        	// Repoints the shared list fields first, so any load started below writes into the
        	// newly selected page.
        	listView = pageViews.get(position).getProduct_list(); 
        	adapter =  adapters.get(position);
        	noProducts = pageViews.get(position).getNoProducts();
        	if(position==0) {
        		// A swipe that disagrees with the checked button loads that page's products and
        		// then clicks the button to move the underline. Sliding-menu swipes are enabled
        		// only on page 0.
        		if(radioGroup.getCheckedRadioButtonId()!=R.id.all) {
           		    getAllProducts();
            		all.performClick();
        		}
        		((MainActivity)getActivity()).setmSlidingMenuCanSliding(true,false);
        	}else {
        		if(radioGroup.getCheckedRadioButtonId()!=position-1) {
        		    getOtherCategroysProducts(position-1);
        			radioGroup.getChildAt(position).performClick();
        		}
        		((MainActivity)getActivity()).setmSlidingMenuCanSliding(false,false); 
        	}
        }  
  
    }
	
	public int getPageCurrentItem() {
		return pager.getCurrentItem();
	}
	
	public void clearCache(){
		if(listHashMap!=null){
			listHashMap.clear();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result with request code LOGIN_SHOPPINGHCAR updates the cart badge and
		// opens the cart; every other result is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode==this.LOGIN_SHOPPINGHCAR){
				setShoppingCarCount();
				getShoppingCar();
			}
			break;
		default:
			break;
		}
		
	}
	
}
