/*
 * Shows one product's detail screen: an image pager, prices, labels, basic info, a web-loaded
 * description, paged user comments, and a bottom sheet for choosing standard values and a quantity
 * before adding to a cart or going to order confirmation. onCreate binds every view through
 * initLayout. It then either fills the views from an intent-supplied Product and refreshes it from
 * the server, or only fetches the product by id. A successful getProductById triggers
 * getProductStandards, which builds one ProductStandardsItem per standard. Selection state lives
 * in shared fields (select_standards, select_count, max_select_count, limitNum, isBuy,
 * isSelectStandadClick) that the sheet, onClick, order and join all read. When no access token is
 * stored, the cart is a local list read and written through Utils.get and Utils.put instead of a
 * server call.
 */
package com.mivivel.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Images;
import com.mivivel.android.bean.Product;
import com.mivivel.android.bean.ProductComment;
import com.mivivel.android.bean.ProductStandardsDetail;
import com.mivivel.android.bean.Result;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.ColoredRatingBar;
import com.mivivel.android.ui.widget.EvaluationInfoView;
import com.mivivel.android.ui.widget.LinearLineWrapLayout;
import com.mivivel.android.ui.widget.MyRotateAnimation;
import com.mivivel.android.ui.widget.MyRotateAnimation.InterpolatedTimeListener;
import com.mivivel.android.ui.widget.MyScrollView;
import com.mivivel.android.ui.widget.MyScrollView.OnBottomScrollListener;
import com.mivivel.android.ui.widget.MyScrollView.OnScrollListener;
import com.mivivel.android.ui.widget.MyScrollView.OnTopScrollListener;
import com.mivivel.android.ui.widget.ProductBasicItem;
import com.mivivel.android.ui.widget.ProductStandardsItem;
import com.mivivel.android.ui.widget.ProductStandardsItem.OnSelectStandarsItemListener;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.ui.widget.ViewPagerScroll;
import com.mivivel.android.util.Const;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.ShareUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the tab RadioGroup, most button clicks, the collect icon's
 * rotation progress and MyScrollView scrolling; the matching callbacks are onCheckedChanged,
 * onClick, interpolatedTime and onScroll.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCheckedChangeListener, OnClickListener, InterpolatedTimeListener, OnScrollListener {
	private ViewPagerScroll viewPagerScroll;
	private TextView productName,price,priceRMB,country,sourcePrice,AboutPrice,line;
	private ColoredRatingBar score;
	private ImageView price_tips_icon,close,radio_line,collect_img,product_icon;
	private LinearLayout price_tips_layout, product_standards, user_comments_layout, Japen_user_comments_layout, 
						product_description_layout, product_basicInfo_layout,comment_list,Japen_bottom_layout,linearLayout2;
	private LinearLineWrapLayout label_layout;	
	private Button join_shoppingcar,buy,sure;
	/**
	 * limitNum starts at 99999 and is replaced only by a positive per-product limit. select_count
	 * starts at 1. max_select_count stays 0 until setMax_select_count runs after a standard tap,
	 * so before that the plus button only shows the max-count tip. radioButtonWidth and
	 * radioButtonSpace are filled once the tab buttons have been laid out.
	 */
	private int limitNum=99999,select_count=1,max_select_count,radioButtonWidth,radioButtonSpace;
    /**
     * Chosen values joined with commas in the order of standards, for example "Red,XL"; the same
     * string is the key into productStandardsDetailHashMap, and an empty value means the selection
     * is incomplete.
     */
    private String select_standards;
	private boolean isTipsVisible;
	/**
	 * shareUrl is fetched the first time the share icon is tapped and reused after that.
	 */
	private String productId, shareUrl;
	private Product product;
	private RelativeLayout select_product, select_product_layout, price_layout, radioGroup_layout, shoppingCart;
	private TitleView title_view;
	private ArrayList<String> viewListURL;
	private ViewPager viewPager;
	private RadioButton product_description,basic_info,user_comments,selected;
	private RadioGroup radioGroup;
	private MyScrollView  myScrollView,scrollview2;
	private LinearLayout top_radioGroup_layout;
	/**
	 * The x offset the tab underline last animated to; each tab change starts its translate from
	 * here.
	 */
	private float mCurrentCheckedRadioLeft;
	private TextView select_standard_mengban;
	/**
	 * Holds one item per entry of standards, at the same index, so choose[i] in the selection
	 * callback lines up with standards[i].
	 */
	private ProductStandardsItem[] productStandardsItems;
	private TextView select_size_color,standars_value_text,count_jian_btn,count_jia_btn,
				count,product_price,has_sale_out,good_comment_rate,bottom_shoppingCart_count,summary,count_tips;
	/**
	 * enableRefresh lets interpolatedTime swap the collect icon once per rotation. isBuy decides
	 * whether the sheet's sure button orders or adds to the cart. isSelectStandadClick records
	 * that the sheet was opened from select_product, so buy and join act at once. isFirstLoad
	 * makes the description page load only once.
	 */
	private boolean	enableRefresh, isCollected, isBuy, isSelectStandadClick,isFirstLoad=true;
	/**
	 * Standard names in server order; index i matches the i-th comma-separated part of every key
	 * in productStandardsDetailHashMap.
	 */
	private String[] standards;
	/**
	 * All possible values for each standard name, used to build each ProductStandardsItem and for
	 * the single-option auto-select.
	 */
	private HashMap<String,String[]> standardValueHashMap;
	/**
	 * Keyed by a full combination string of values in standards order, for example "Red,XL"; each
	 * value carries stock, price, image and id.
	 */
	private HashMap<String,ProductStandardsDetail> productStandardsDetailHashMap;
	private ProgressBar loading_comment,descProgress;
	private TextView noMoreComment,noComment;
	/**
	 * Per-filter caches of loaded comment pages; null means that filter has not been fetched yet.
	 */
	private List<ProductComment> all_comments,favorable_comments,average_comments,picture_comments,negative_comments;
	private Button all_comment,favorable_comment,average_comment,picture_comment,negative_comment,select_comment;
	/**
	 * These level codes are sent as the comments request's level parameter; ALL_COMMENT is never
	 * sent, because getCommentTask drops it.
	 */
	private String ALL_COMMENT="-1";
	private String FAVORABLE_COMMENT="0";
	private String AVERAGE_COMMENT="1";
	private String NEGATIVE_COMMENT="2";
	private String PICTURE_COMMENT="10";
	/**
	 * The current comment filter; it is also the key read and written in noMoreCommentMap.
	 */
	private String COMMENT_TYPE=ALL_COMMENT;
	/**
	 * Set to true for a filter once a page with fewer than 10 items arrives; initLayout seeds all
	 * five keys to false so the unboxing get in onBottom always finds a value.
	 */
	private HashMap<String, Boolean> noMoreCommentMap=new HashMap<String, Boolean>();
	private WebView descHTML;
	/**
	 * Request codes for LoginActivity, matched against requestCode in onActivityResult.
	 */
	private int LOGIN_COLLECT=1,LOGIN_JOIN_SHOPPINGCAR=2,LOGIN_SHOPPINGCAR=3,LOGIN_ORDER=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetailsactivity);
		// Registers in the shared Const.activityList; onDestroy removes it again.
		Const.activityList.add(this);

		product = (Product) getIntent().getSerializableExtra("product");	
		
		// Must run before initDate and initJP, because those write into the views bound here.
		initLayout();
		
		// With a Product passed in, the views are filled at once and then refreshed:
		// getProductById replaces product and re-runs initDate. Standards are loaded only through
		// that fetch.
		if (product != null) {
			productId = product.getProductId();
			initDate();	
			initJP();	
			getProductById(productId);
			getCommentCount(productId);
		} else {
			// With neither a product nor a productId extra, nothing is fetched and the screen
			// keeps its layout defaults.
			if (StringUtils.isNotNullOrEmpty(getIntent().getStringExtra("productId"))) {
				productId = getIntent().getStringExtra("productId");				
				getProductById(productId);	
				getCommentCount(productId);
			}
		}			
	}
	
	/**
	 * Slides the view in from one own-height below to its place over 500 ms; used for the
	 * standards sheet and the description scroll view.
	 */
	public TranslateAnimation showAnim2(){
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		return mShowAction;
	}
	
	/**
	 * Reverse of showAnim2: slides the view down by its own height over 500 ms.
	 */
	public TranslateAnimation hiddenAnim2(){
		TranslateAnimation mHideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHideAction.setDuration(500);
		return mHideAction;
	}
	
	/**
	 * Slides the view in from one own-height above over 500 ms; used when the main scroll view
	 * comes back.
	 */
	public TranslateAnimation showAnim(){
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		return mShowAction;
	}
	
	/**
	 * Slides the view up by its own height over 500 ms as the main scroll view leaves for the
	 * description page.
	 */
	public TranslateAnimation hiddenAnim(){
		TranslateAnimation mHideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHideAction.setDuration(500);
		return mHideAction;
	}
	
	public void rotateAnim() {
		// Arms interpolatedTime so the collect icon's drawable is swapped once partway through
		// this rotation, after isCollected has already been flipped by the caller.
		enableRefresh=true;
		
		// The pivot is the icon's centre, e.g. a 48x48 px icon rotates around (24, 24).
		float cX = collect_img.getWidth() / 2.0f;  
        float cY = collect_img.getHeight() / 2.0f;
        
        MyRotateAnimation rotateAnim = new MyRotateAnimation(cX, cY, false); 
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            rotateAnim.setFillAfter(true);
            collect_img.startAnimation(rotateAnim);
        }
	}

	/**
	 * Binds every view, attaches listeners and seeds the per-filter no-more flags; onCreate relies
	 * on all fields being bound before any data is shown.
	 */
	private void initLayout(){
		title_view=(TitleView) findViewById(R.id.title_view);
		title_view.setTitle(getString(R.string.productDetails));
		
		
		title_view.left_icon.setImageResource(R.drawable.back);
		title_view.left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				// When the main scroll view is hidden, the description page is showing, so back
				// returns to the main page instead of closing; onKeyDown does the same for the
				// hardware back key.
				if (myScrollView.getVisibility() == View.GONE) {					
					scrollview2.setAnimation(hiddenAnim2());
					scrollview2.setVisibility(View.GONE);
					myScrollView.setAnimation(showAnim());
					myScrollView.setVisibility(View.VISIBLE);
				}  else {
					finish();
				}
			}
		});
		
		title_view.right_icon.setImageDrawable(getResources().getDrawable(R.drawable.share));
		title_view.right_icon.setOnClickListener(new OnClickListener() {						
			
			@Override
			public void onClick(View view) {	

				// Sharing needs a loaded product with a non-empty summary. The first tap only
				// requests the share URL, and getProductShareUrl opens the share board when the
				// reply arrives; later taps reuse the cached shareUrl.
				if (product != null&&StringUtils.isNotNullOrEmpty(product.getSummary())) {		
					if (StringUtils.isNotNullOrEmpty(shareUrl)) {
						ShareUtil.shareUMeng(ProductDetailsActivity.this, getString(R.string.share_title),product.getName()+product.getSummary(), shareUrl, product.getThumbnail());
					} else {
						getProductShareUrl();
					}	
				}			
			}
		});
		
		myScrollView = (MyScrollView) findViewById(R.id.scrollview);
		myScrollView.setBottomListener(new OnBottomScrollListener() {
			
			@Override
			public void onBottomDrag() {
				// Dragging past the bottom switches to the description page only on the
				// description tab; the web page is loaded on the first switch only, guarded by
				// isFirstLoad.
				if (selected == product_description) {				
					myScrollView.setAnimation(hiddenAnim());
					myScrollView.setVisibility(View.GONE);
					scrollview2.setAnimation(showAnim2());
					scrollview2.setVisibility(View.VISIBLE);	
					if (isFirstLoad) {
						isFirstLoad=false;
						initProductDescription();				
					}					
				} 
			}
			
			//查看更多评论
			@Override
			public void onBottom() {	
				// Loads the next page of the current filter on the comments tab. The spinner's
				// visibility acts as an in-flight guard: a request starts only when it is not
				// already visible, and getCommentTask hides it on success.
				if (selected == user_comments) {							
					if (noMoreCommentMap.get(COMMENT_TYPE)) {
						loading_comment.setVisibility(View.GONE);	
					} else {
						if (loading_comment.getVisibility() != View.VISIBLE) {
							loading_comment.setVisibility(View.VISIBLE);
							if (COMMENT_TYPE.equals(ALL_COMMENT)) {	
								if (product != null && all_comments != null) {
									// Paging is cursor-based: the last cached comment's createTime
									// and id become timestamp and curId, so the server continues
									// after it.
									getCommentTask(false, COMMENT_TYPE, all_comments.get(all_comments.size()-1).getCreateTime(), all_comments.get(all_comments.size()-1).getId());
								}							
							} else if (COMMENT_TYPE.equals(FAVORABLE_COMMENT)) {
								if (product != null && favorable_comments != null) {
									getCommentTask(false, COMMENT_TYPE, favorable_comments.get(favorable_comments.size()-1).getCreateTime(), favorable_comments.get(favorable_comments.size()-1).getId());
								}	
							} else if (COMMENT_TYPE.equals(AVERAGE_COMMENT)) {
								if (product != null && average_comments != null) {
									getCommentTask(false, COMMENT_TYPE, average_comments.get(average_comments.size()-1).getCreateTime(), average_comments.get(average_comments.size()-1).getId());
								}	
							} else if (COMMENT_TYPE.equals(PICTURE_COMMENT)) {
								if (product != null && picture_comments != null) {
									getCommentTask(false, COMMENT_TYPE, picture_comments.get(picture_comments.size()-1).getCreateTime(), picture_comments.get(picture_comments.size()-1).getId());
								}	
							} else if (COMMENT_TYPE.equals(NEGATIVE_COMMENT)) {
								if (product != null && negative_comments != null) {
									getCommentTask(false, COMMENT_TYPE, negative_comments.get(negative_comments.size()-1).getCreateTime(), negative_comments.get(negative_comments.size()-1).getId());
								}
							}
						}
					}
				} 
			}
		});
		myScrollView.setOnScrollListener(this);
		
		scrollview2 = (MyScrollView) findViewById(R.id.scrollview2);
		// Pulling down at the top of the description page slides it away and brings the main
		// scroll view back.
		scrollview2.setToplistener(new OnTopScrollListener() {
			
			@Override
			public void onTop() {
				scrollview2.setAnimation(hiddenAnim2());
				scrollview2.setVisibility(View.GONE);
				myScrollView.setAnimation(showAnim());
				myScrollView.setVisibility(View.VISIBLE);
			}
		});
		
		linearLayout2=(LinearLayout) findViewById(R.id.linearLayout2);
		scrollview2.setLinearLayout(linearLayout2);		
		
		viewPagerScroll=(ViewPagerScroll) findViewById(R.id.pageAreaView);
		productName=(TextView) findViewById(R.id.productName);
		
		price_tips_layout=(LinearLayout) findViewById(R.id.price_tips_layout);
		
		price_tips_icon=(ImageView) findViewById(R.id.price_tips_icon);
		price_layout=(RelativeLayout) findViewById(R.id.price_layout);
		price_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap flips the price tips panel and swaps the arrow drawable to match.
				isTipsVisible=!isTipsVisible;
				
				if(isTipsVisible){
					price_tips_layout.setVisibility(View.VISIBLE);
					price_tips_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.shang));
				}else{
					price_tips_layout.setVisibility(View.GONE);
					price_tips_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
				}				
			}
		});		
		
		price=(TextView) findViewById(R.id.price);
		priceRMB=(TextView) findViewById(R.id.priceRMB);	
		priceRMB.getPaint().setFakeBoldText(true);
		
		sourcePrice=(TextView) findViewById(R.id.sourcePrice);
		
		AboutPrice  = (TextView) findViewById(R.id.AboutPrice);
		// ORs the strike-through flag into the existing paint flags so the other flags are kept
		// while the original price is crossed out.
		AboutPrice.getPaint().setFlags(AboutPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		
		country=(TextView) findViewById(R.id.country);
		score=(ColoredRatingBar) findViewById(R.id.score);
		score.setIndicator(true);//不可用　			
		shoppingCart=(RelativeLayout) findViewById(R.id.shoppingCart);
		shoppingCart.setOnClickListener(this);
		
		label_layout=(LinearLineWrapLayout) findViewById(R.id.label_layout);
		
		line=(TextView) findViewById(R.id.line);
		
		 radioGroup_layout=(RelativeLayout) findViewById(R.id.radioGroup_layout);
        top_radioGroup_layout=(LinearLayout) findViewById(R.id.top_radioGroup_layout);
        radioGroup = (RadioGroup) findViewById(R.id.top_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        
        // Runs after every layout pass and re-applies onScroll, because the pinned tab bar is
        // positioned by a direct layout() call that a new layout pass would undo.
        findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
            	onScroll(myScrollView.getScrollY());
            }
        });
        
        
        product_description=(RadioButton) findViewById(R.id.top_product_description);
        selected=product_description;
        
        // The tab width is known only after layout, so this one-shot listener removes itself and
        // then computes the margin that centres a 60 dp underline. For example, a 360 px wide tab
        // at density 3 (60 dp = 180 px) gives radioButtonSpace (360 - 180) / 2 = 90.
        ViewTreeObserver vto = product_description.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
            public void onGlobalLayout() { 
            	product_description.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            	radioButtonWidth = product_description.getWidth();      
            	radioButtonSpace=(radioButtonWidth-Utils.dipToPixels(ProductDetailsActivity.this, 60))/2;
            	// Checked only after the sizes exist, so the underline position computed in
            	// onCheckedChanged uses real widths.
            	product_description.setChecked(true);
            } 
        }); 
        

        
        basic_info=(RadioButton) findViewById(R.id.top_basic_info);
        
        user_comments=(RadioButton) findViewById(R.id.top_user_comments);
        
        radio_line = (ImageView) findViewById(R.id.top_radio_line);
        
        select_standard_mengban=(TextView) findViewById(R.id.select_standard_mengban);
        // The empty listener makes the dim mask consume taps, so the content beneath cannot be
        // touched while the sheet is open.
        select_standard_mengban.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
			}
		});
        
        select_product = (RelativeLayout) findViewById(R.id.select_product);
        // Opens the sheet in browse mode: the sure button is hidden and the bottom buy bar stays
        // visible. isSelectStandadClick makes the next buy or join tap act directly on the current
        // selection.
        select_product.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View view) {	
				isSelectStandadClick=true;
				select_product_layout.setAnimation(showAnim2());
				select_product_layout.setVisibility(View.VISIBLE);
				select_standard_mengban.setVisibility(View.VISIBLE);
				sure.setVisibility(View.GONE);
				Japen_bottom_layout.setVisibility(View.VISIBLE);
			}
		});
        select_product_layout = (RelativeLayout) findViewById(R.id.select_product_layout);
        // The empty listener stops taps inside the sheet from falling through to the mask or the
        // page behind it.
        select_product_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {				
			}
		});    
        
        product_standards=(LinearLayout) findViewById(R.id.product_standards);
        
        select_size_color=(TextView) findViewById(R.id.select_size_color);
        
        close=(ImageView) findViewById(R.id.close);
        // Closing clears the direct-action flag and refreshes the summary text, so a partial
        // selection shows the "please select" prompt.
        close.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View view) {
				isSelectStandadClick=false;
				select_product_layout.setAnimation(hiddenAnim2());
				select_product_layout.setVisibility(View.GONE);
				select_standard_mengban.setVisibility(View.GONE);
				setSelect_standards();
				Japen_bottom_layout.setVisibility(View.VISIBLE);
			}
		});
        
        sure=(Button) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        
        standars_value_text=(TextView) findViewById(R.id.standars_value_text);
        
        count_jian_btn=(TextView) findViewById(R.id.count_jian_btn);
        count_jian_btn.setOnClickListener(this);
        count_jia_btn=(TextView) findViewById(R.id.count_jia_btn);
        count_jia_btn.setOnClickListener(this);
        count=(TextView) findViewById(R.id.count);
     
        count_tips=(TextView) findViewById(R.id.count_tips);
        
        product_icon=(ImageView) findViewById(R.id.product_icon);
        product_price=(TextView) findViewById(R.id.product_price);
        
        collect_img=(ImageView) findViewById(R.id.collect_img);
        collect_img.setOnClickListener(this);
        
        Japen_user_comments_layout=(LinearLayout)findViewById(R.id.Japen_user_comments_layout);
        Japen_bottom_layout=(LinearLayout)findViewById(R.id.Japen_bottom_layout);
       
        has_sale_out=(TextView) findViewById(R.id.has_sale_out);
        good_comment_rate=(TextView) findViewById(R.id.good_comment_rate);
        Japen_user_comments_layout.setVisibility(View.VISIBLE);
        Japen_bottom_layout.setVisibility(View.VISIBLE);
        bottom_shoppingCart_count=(TextView) findViewById(R.id.bottom_shoppingCart_count);
        // Needs bottom_shoppingCart_count, which is bound just above.
        setShoppingCarCount();
        
        buy = (Button) findViewById(R.id.buy);
        buy.setOnClickListener(this);
        join_shoppingcar = (Button) findViewById(R.id.join_shoppingcar);
        join_shoppingcar.setOnClickListener(this);
        
        product_description_layout=(LinearLayout) findViewById(R.id.product_description_layout);
        myScrollView.setLinearLayout(product_description_layout);
        summary=(TextView) findViewById(R.id.summary);
        descProgress=(ProgressBar) findViewById(R.id.descProgress);
        descHTML=(WebView) findViewById(R.id.descHTML);
        WebSettings webSettings = descHTML.getSettings();
        // JavaScript is enabled so the description page can call the JavaScriptObject bridge
        // registered on the next line; MyWebViewClient decides which links stay inside the view.
        webSettings.setJavaScriptEnabled(true);
        descHTML.addJavascriptInterface(new JavaScriptObject(), "ezheWebKit");
        descHTML.setWebViewClient(new MyWebViewClient());
       
        product_basicInfo_layout=(LinearLayout) findViewById(R.id.product_basicInfo_layout);
        
        user_comments_layout=(LinearLayout) findViewById(R.id.user_comments_layout);
        comment_list=(LinearLayout) findViewById(R.id.comment_list);
        loading_comment=(ProgressBar) findViewById(R.id.loading_comment);
        noMoreComment=(TextView) findViewById(R.id.noMoreComment);
        noComment=(TextView) findViewById(R.id.noComment);
        all_comment=(Button) findViewById(R.id.all_comment);
        all_comment.setOnClickListener(this);
        favorable_comment=(Button) findViewById(R.id.favorable_comment);
        favorable_comment.setOnClickListener(this);
        average_comment=(Button) findViewById(R.id.average_comment);
        average_comment.setOnClickListener(this);
        picture_comment=(Button) findViewById(R.id.picture_comment);
        picture_comment.setOnClickListener(this);
        negative_comment=(Button) findViewById(R.id.negative_comment);
        negative_comment.setOnClickListener(this);
        // The All filter starts selected, matching COMMENT_TYPE's initial value.
        select_comment=all_comment;
        noMoreCommentMap.put(ALL_COMMENT, false);
        noMoreCommentMap.put(FAVORABLE_COMMENT, false);
        noMoreCommentMap.put(AVERAGE_COMMENT, false);
        noMoreCommentMap.put(PICTURE_COMMENT, false);
        noMoreCommentMap.put(NEGATIVE_COMMENT, false);
		}
	
	/**
	 * Logged in, the badge shows the server total kept in shoppingCarCount, which
	 * joinShoppingCarTask updates; logged out, it shows how many lines the local cart list holds.
	 */
	public void setShoppingCarCount(){		
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			bottom_shoppingCart_count.setText(shoppingCarCount);
		} else {
			bottom_shoppingCart_count.setText(Utils.get().size()+"");
		}
	}
	
   /**
    * Fills the product views from product; it runs again after every successful getProductById, so
    * each step overwrites rather than adds to its views.
    */
   private void initDate(){
	   initLabel_layout();	 
	   initBasicInfo();
	   initCollectImg();
	   if(StringUtils.isNotNullOrEmpty(product.getThumbnail())){
		   Utils.setWebImageScale(this, product_icon, product.getThumbnail());
		}else{
			product_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_default));
		}		

		product_price.setText(getString(R.string.RMB)+product.getPriceRMB()); 
		viewPager =viewPagerScroll.getViewPager();				

		Images images=product.getImages();				
		// The image pager is set up only when the product has images; viewListURL is then shared
		// by the adapter, the page listener and the full-screen viewer.
		if(images!=null){
			viewListURL=images.getLarge();
			viewPager.setAdapter(new PhotoViewAdapter());
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			viewPagerScroll.initBottom(viewListURL.size(), 0);
		}
		productName.setText(product.getName());
		
		// Shows a price range when a min price is present and is not the text "null", e.g. min 10
		// and max 25 give the RMB sign followed by 10~25; otherwise the single RMB price is shown.
		if(StringUtils.isNotNullOrEmpty(product.getMinPrice())&&!"null".equals(product.getMinPrice())){
			priceRMB.setText(getString(R.string.RMB)+product.getMinPrice()+"~"+product.getMaxPrice());
		}else{
			priceRMB.setText(getString(R.string.RMB)+product.getPriceRMB());
		}
		
		// Here and in later checks, the text "null" is treated the same as an empty value.
		if(StringUtils.isNotNullOrEmpty(product.getTaxRate())&&!"null".equals(product.getTaxRate())){
			sourcePrice.setText(getString(R.string.tax_fee)+product.getTaxRate()+"%");
		}
		if(StringUtils.isNotNullOrEmpty(product.getProvider())&&!"null".equals(product.getProvider())){
			country.setText(product.getProvider());
		}		
		if(StringUtils.isNotNullOrEmpty(product.getSummary())){
			summary.setText(product.getSummary());
		}		

		// limitNum is replaced only by a positive parsed limit; zero, empty or "null" leave the
		// 99999 default. The limit text is shown in grey.
		if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
			limitNum=Integer.parseInt(product.getLimitNum());
			count_tips.setText(String.format(getString(R.string.buy_limit), limitNum));
			count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
		}
		
        // Sold out takes precedence: both buttons are disabled. A status other than "1" also
        // disables them and changes the label to the shelves text. Only status "1" re-enables them
        // with their normal backgrounds.
        if(product.isSoldOut()){
			has_sale_out.setVisibility(View.VISIBLE);
			join_shoppingcar.setEnabled(false);
			join_shoppingcar.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_saleout));
			buy.setEnabled(false);
			buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_saleout));
		}else if(!"1".equals(product.getStatus())) {
			has_sale_out.setVisibility(View.VISIBLE);
			has_sale_out.setText(getString(R.string.shelves));
			join_shoppingcar.setEnabled(false);
			join_shoppingcar.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_saleout));
			buy.setEnabled(false);
			buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_saleout));
		} else {
			has_sale_out.setVisibility(View.GONE);
			join_shoppingcar.setEnabled(true);
			join_shoppingcar.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_orange));
			buy.setEnabled(true);
			buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_yellow));
		}
   }
   
   
	public void initLabel_layout() {
		// Labels are rebuilt from scratch on each call; with no labels, both the label row and its
		// divider line are hidden.
		if (product.getLabelList() != null && product.getLabelList().size() > 0) {	
			label_layout.removeAllViews();
			for (int i = 0; i < product.getLabelList().size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.product_label_item, null);
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				Utils.setWebImageScale(this, icon, product.getLabelList().get(i).getIcon());
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(product.getLabelList().get(i).getName());				
				label_layout.addView(view);
			}
			
			line.setVisibility(View.VISIBLE);
			label_layout.setVisibility(View.VISIBLE);
		} else {						
			label_layout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}
   
   /**
    * Called on the first switch to the description page; MyWebViewClient.onPageFinished hides the
    * progress bar and reveals the web view.
    */
   public void initProductDescription(){
	   if(product!=null){
		   descHTML.loadUrl(product.getDescUrl());
	   }
   }
   
   public void initBasicInfo(){
	   // baseInfo is a JSON object of string pairs, each shown as a "key:" row with its value.
	   // HashMap iteration order is not defined, so the rows may not follow the JSON order.
	   if(StringUtils.isNotNullOrEmpty(product.getBaseInfo())&&!"null".equals(product.getBaseInfo())){
		   String base=product.getBaseInfo();
		   Gson gson=new Gson();
		   Type lt = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {}.getType();
		   HashMap<String, String> hashMap =gson.fromJson(base,lt);
		   if(hashMap!=null){
			   product_basicInfo_layout.removeAllViews();
			   Iterator<Entry<String, String>> iterator = hashMap.entrySet().iterator();
			   while(iterator.hasNext()){
				   Entry<String, String> entry=iterator.next();
				   ProductBasicItem productBasicItem=new ProductBasicItem(this);
				   productBasicItem.setTitle(entry.getKey()+":");
				   productBasicItem.setDetail(entry.getValue());
				   product_basicInfo_layout.addView(productBasicItem);
				}
		   }
	   }
   }
   
   public void initUserCommentsScore(String total_good_comment_rate) {
	   // Converts a percentage to a 5-star rating by dividing by 20 and rounding half up to 2
	   // places: "87" gives 4.35 stars. Division by 20 always terminates, so the unscaled divide
	   // cannot throw. A missing or "null" rate shows 0% and leaves the stars untouched.
	   if (StringUtils.isNotNullOrEmpty(total_good_comment_rate) && !"null".equals(total_good_comment_rate)) {
		   good_comment_rate.setText(getString(R.string.good_comment_rate)+total_good_comment_rate+"%");
			BigDecimal total_good_comment_rate_float = new BigDecimal(total_good_comment_rate);		
	   //scale the percentage to a 5-star rating
	   total_good_comment_rate_float = total_good_comment_rate_float.divide(new BigDecimal(20)).setScale(2, BigDecimal.ROUND_HALF_UP);
	   score.setRating(Float.parseFloat(total_good_comment_rate_float.toString()));			
		} else {
			good_comment_rate.setText(getString(R.string.good_comment_rate)+"0%");
		}
   }
   
	public void addCommentView(List<ProductComment> comments) {
		// Clears and rebuilds the whole list on every call, so the list passed in must be the full
		// cached list for the filter, not just the new page.
		comment_list.removeAllViews();
		if (comments != null) {		
			for (int i = 0; i < comments.size(); i++) {
				EvaluationInfoView evaluationInfoView = new EvaluationInfoView(this);
				evaluationInfoView.setProductComment(comments.get(i));
				evaluationInfoView.setUseable(comments.get(i).isSupported());
				evaluationInfoView.setSupportCount(comments.get(i).getSupportCount());
				Utils.setWebImageUser(this, evaluationInfoView.getIcon(), comments.get(i).getUserPhoto());
				// Each of the five photo slots is filled and its URL added to the view's list only
				// when the URL is present and not "null"; otherwise the slot is hidden.
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getPhoto1()) && !"null".equals(comments.get(i).getPhoto1())) {
				Utils.setWebImageFull(this, evaluationInfoView.getPhoto1(), comments.get(i).getPhoto1());					
					evaluationInfoView.addUrl(comments.get(i).getPhoto1());
				} else {
					evaluationInfoView.setPhoto1IsVisible(false);
				}
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getPhoto2()) && !"null".equals(comments.get(i).getPhoto2())) {
				Utils.setWebImageFull(this, evaluationInfoView.getPhoto2(), comments.get(i).getPhoto2());					
					evaluationInfoView.addUrl(comments.get(i).getPhoto2());
				} else {
					evaluationInfoView.setPhoto2IsVisible(false);
				}
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getPhoto3()) && !"null".equals(comments.get(i).getPhoto3())) {
				Utils.setWebImageFull(this, evaluationInfoView.getPhoto3(), comments.get(i).getPhoto3());					
					evaluationInfoView.addUrl(comments.get(i).getPhoto3());
				} else {
					evaluationInfoView.setPhoto3IsVisible(false);
				}
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getPhoto4()) && !"null".equals(comments.get(i).getPhoto4())) {
				Utils.setWebImageFull(this, evaluationInfoView.getPhoto4(), comments.get(i).getPhoto4());					
					evaluationInfoView.addUrl(comments.get(i).getPhoto4());
				} else {
					evaluationInfoView.setPhoto4IsVisible(false);
				}
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getPhoto5()) && !"null".equals(comments.get(i).getPhoto5())) {
				Utils.setWebImageFull(this, evaluationInfoView.getPhoto5(), comments.get(i).getPhoto5());					
					evaluationInfoView.addUrl(comments.get(i).getPhoto5());
				} else {
					evaluationInfoView.setPhoto5IsVisible(false);
				}
				evaluationInfoView.setName(comments.get(i).getNickName());
				evaluationInfoView.setEvaluation(comments.get(i).getContent());
				// createTime and orderTime are epoch values parsed as long before formatting; a
				// non-numeric value would throw here.
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getCreateTime()) && !"null".equals(comments.get(i).getCreateTime())) {
					evaluationInfoView.setDate(Utils.convertTime(Long.parseLong(comments.get(i).getCreateTime())));
				}
				// The ranking is parsed as a float for the star display.
				evaluationInfoView.setStar(Float.parseFloat(comments.get(i).getRanking()));
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getOrderTime()) && !"null".equals(comments.get(i).getOrderTime())) {
				evaluationInfoView.setBuyTime(Utils.convertTime(Long.parseLong(comments.get(i).getOrderTime())));					
				}
				evaluationInfoView.setColor_type(comments.get(i).getStandardInfo());
				if (StringUtils.isNotNullOrEmpty(comments.get(i).getReply()) && !"null".equals(comments.get(i).getReply())) {
					evaluationInfoView.setService_replyIsVisible(true);
					evaluationInfoView.setSupportAns(comments.get(i).getReply());
				} else {
					evaluationInfoView.setService_replyIsVisible(false);
				}
				comment_list.addView(evaluationInfoView);
			}
		}
	}

   public void initComment(List<ProductComment> comments) {
	   // Runs first so the no-more flag for COMMENT_TYPE is updated before setNoCommentIsVisible
	   // reads it.
	   setNoMoreCommentIsVisible(comments);	   
	   // The first page for a filter becomes its cache and later pages are appended. The target
	   // cache is chosen by select_comment at the time the response arrives.
	   if (select_comment == all_comment) {
		   if (all_comments == null) {
			   all_comments = comments;
		   } else {
			   for (int i = 0; i < comments.size(); i++) {
				   all_comments.add(comments.get(i));
			   }
		   }
		   addCommentView(all_comments);
		   setNoCommentIsVisible(all_comments);
	   } else if (select_comment == favorable_comment) {
		   if (favorable_comments == null) {
			   favorable_comments = comments;
		   } else {
			   for (int i = 0; i < comments.size(); i++) {
				   favorable_comments.add(comments.get(i));
			   }
		   }
		   addCommentView(favorable_comments);
		   setNoCommentIsVisible(favorable_comments);
	   } else if (select_comment == average_comment) {
		   if (average_comments == null) {
			   average_comments = comments;
		   } else {
			   for (int i = 0; i < comments.size(); i++) {
				   average_comments.add(comments.get(i));
			   }
		   }
		   addCommentView(average_comments);
		   setNoCommentIsVisible(average_comments);
	   } else if (select_comment == picture_comment) {
		   if (picture_comments == null) {
			   picture_comments = comments;
		   } else {
			   for (int i = 0; i < comments.size(); i++) {
				   picture_comments.add(comments.get(i));
			   }
		   }
		   addCommentView(picture_comments);
		   setNoCommentIsVisible(picture_comments);
	   } else if (select_comment == negative_comment) {
		   if (negative_comments == null) {
			   negative_comments = comments;
		   } else {
			   for (int i = 0; i < comments.size(); i++) {
				   negative_comments.add(comments.get(i));
			   }
		   }
		   addCommentView(negative_comments);
		   setNoCommentIsVisible(negative_comments);
	   }
	}

	public void setNoCommentIsVisible(List<ProductComment> comments) {
		// The "no more" label follows the current filter's flag; an empty or null list instead
		// shows the "no comment" label and hides the "no more" label.
		if (noMoreCommentMap.get(COMMENT_TYPE)) {
			noMoreComment.setVisibility(View.VISIBLE);
		} else {
			noMoreComment.setVisibility(View.GONE);
		}
		   if (comments == null || comments.size() == 0) {		
				noComment.setVisibility(View.VISIBLE);
				noMoreComment.setVisibility(View.GONE);
			} else {
				noComment.setVisibility(View.GONE);
			}
	}
   
	public void setNoMoreCommentIsVisible(List<ProductComment> comments) {
		   // A null page or a page with fewer than 10 items marks the current filter as exhausted.
		   // A final page of exactly 10 leaves it open, so one more, empty request is needed to
		   // set the flag.
		   if (comments == null || comments.size() < 10) {		
				noMoreComment.setVisibility(View.VISIBLE);
				noMoreCommentMap.put(COMMENT_TYPE, true);
			} else {
				noMoreComment.setVisibility(View.GONE);
			}
	}
   
   public void initCollectImg(){
	    // The collected state comes from the string "true"; any other value counts as not
	    // collected.
	    if("true".equals(product.getCollected())){
	    	isCollected=true;
	    	collect_img.setImageDrawable(getResources().getDrawable(R.drawable.collected));
	    }else{
	    	isCollected=false;
	    	collect_img.setImageDrawable((getResources().getDrawable(R.drawable.un_collect)));
	    }
   }
	
  private void initJP(){
	  // Shows the yen price and the struck-through original price in yen.
	  price.setText(getString(R.string.price)+product.getPrice()+getString(R.string.Yen));
	  AboutPrice.setText(getString(R.string.ori_price)+product.getSourcePrice()+getString(R.string.Yen));
  }
 
//获取商品内容
	public void getProductById(String productId){
		String baseURL="https://api.shop.example/api/product/";
	    baseURL+=productId;	
	    
	    RequestParams params=new RequestParams();
    	client.get(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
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

 					Result result= Result.parseResult(content);		

 					if (result.getCode().equals("200")) {
 						try {
 							JSONObject jsonObject = new JSONObject(result.getData());
 							LogUtil.e("data1 : "+jsonObject.toString());
 							String jsonString=jsonObject.getString("data");
 							Gson gson=new Gson();
 							product=gson.fromJson(jsonString,Product.class);
 							// Requested before initDate so the standards call starts as early as
 							// possible; its reply builds the selection sheet independently of the
 							// view refresh below.
 							getProductStandards(productId);
 							initDate();
 							initJP(); 							
 							initCollectImg();
 							resultCode= 1;
 						} catch (JSONException e) {
 							resultCode= 2;
 							e.printStackTrace();
 						}
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
 				}
 		
 			}

 			@Override
 			public void onFailure(Throwable error, String content) {			
 				super.onFailure(error, content);
 				// A network failure dismisses the progress and shows the generic web failure
 				// message.
 				dismissProgress();
 				showPromptToast(getString(R.string.web_fail));								
 			}

 			
 		});
	}
/**
 * Builds one ProductStandardsItem per standard, wires the selection callback, and then runs an
 * unfiltered pass so only values found in some in-stock combination are tappable.
 */
private void initProductStandardsView(){
	if(standards!=null){
		productStandardsItems=new ProductStandardsItem[standards.length];

		for(int i=0;i<standards.length;i++){
			String standard=standards[i];
			ProductStandardsItem productStandardsItem=new ProductStandardsItem(this);
			productStandardsItem.setStandars(standard);
			productStandardsItem.setStandards_value(standardValueHashMap.get(standard), new OnSelectStandarsItemListener() {					
				@Override
				public void onselect(String standardsItem) {
			//checked child
					String[] choose=new String[productStandardsItems.length];
					boolean isSelectAll=true;
					String selectAllStandards="";
					for(int i=0;i<productStandardsItems.length;i++){
						if(StringUtils.isNotNullOrEmpty(productStandardsItems[i].getSelectStandards())){
							choose[i]=productStandardsItems[i].getSelectStandards();
							// Builds the combination key with a trailing comma, e.g. Red then XL
							// give "Red,XL,"; the substring below trims it to "Red,XL".
							selectAllStandards+=productStandardsItems[i].getSelectStandards()+",";
						}else{
							choose[i]=null;
							isSelectAll=false;
						}
					}
			//fresh image price
					ProductStandardsDetail productStandardsDetail = freshImgPrice(choose);
					if(productStandardsDetail!=null){
						Utils.setWebImageScale(ProductDetailsActivity.this, product_icon, productStandardsDetail.getImage());
						product_price.setText(getString(R.string.RMB)+productStandardsDetail.getPriceRMB());
					}else{
						Utils.setWebImageScale(ProductDetailsActivity.this, product_icon, product.getThumbnail());
						product_price.setText(getString(R.string.RMB)+product.getPriceRMB());
					}
					
			//fresh selected standards text
					if(isSelectAll){
						select_standards=selectAllStandards.substring(0, selectAllStandards.length()-1);						
						// Shows the full selection plus the current count, e.g. "Red,XL,2"
						// followed by the unit string.
						standars_value_text.setText(select_standards+","+select_count+getString(R.string.a));
					}else{
						select_standards="";
						standars_value_text.setText(getString(R.string.please_select));
					}
					
			//fresh max select count
					setMax_select_count();

			//fresh all can click
					HashMap<String, String> selectableValues = process(choose);	
					fresh(selectableValues);					
				}
			});
			
			productStandardsItems[i]=productStandardsItem;
				
			product_standards.addView(productStandardsItem);
		}				
			// An all-null filter array leaves process with the default map: every value that
			// appears in any in-stock combination.
			String[] filter=new String[standards.length];
			HashMap<String, String> selectableValues = process(filter);
			fresh(selectableValues);
			
			// Auto-selects when there is exactly one standard with exactly one value whose stock
			// is not "0"; with a single standard, the combination key is the value itself.
			if (standards.length == 1 && standardValueHashMap.get(standards[0]).length == 1 &&
				 !productStandardsDetailHashMap.get(standardValueHashMap.get(standards[0])[0]).getInStoreNum().equals("0")) { //only one option in stock: select it
				productStandardsItems[0].click(productStandardsItems[0].getTextViews()[0]);
			}
		}
	}
		
/**
 * Starts from every in-stock value per standard. For each picked value it keeps only values of the
 * other standards that occur with it in an in-stock combination, then puts back that standard's
 * own remaining set so the user can still switch within it. Example: standards [Color, Size] and
 * in-stock keys "Red,S", "Red,M", "Blue,M"; picking Blue leaves Size with only M while Color keeps
 * both Red and Blue.
 */
private HashMap<String, String> process(String... filters){			
	FilterHashMap<String, String> firstFilter = getDefaltFilter();
	
	if(filters.length!=0){
		for(int i=0;i<filters.length;i++){
			String filter=filters[i];
			if(filter==null||"".equals(filter)){
				continue;
			}else {
			FilterHashMap<String, String> map = filterByOneKey(firstFilter, i, filter);
			map.remove(standards[i]);
			map.put(standards[i], firstFilter.get(standards[i]));
			firstFilter = map;
			}
		}
	}
	return firstFilter;	
	}

	@SuppressWarnings("unchecked")
	private FilterHashMap<String, String> filterByOneKey(FilterHashMap<String, String> firstMap,int index,String key){
		Set<String> keys = productStandardsDetailHashMap.keySet();			
		FilterHashMap<String, String> filter = new FilterHashMap<String, String>();
		for(String detailKey:keys){
			// Combinations whose stock is exactly "0" are skipped; any other stock string,
			// including an empty one, counts as available.
			if(!"0".equals(productStandardsDetailHashMap.get(detailKey).getInStoreNum())){
				String[] splitType = detailKey.split(",");
				if(splitType[index].equals(key)){
					for(int count=0;count<standards.length;count++){
					   if(count!=index){
					     // Scanning a combination stops at the first other standard whose value is
					     // no longer allowed; values already put from that combination for earlier
					     // standards stay in the map.
					     if(firstMap.isMemberOf(standards[count],splitType[count])){
					    	   filter.put(standards[count],splitType[count]);
					     }else{
					    	 break;
					     }
					 }
				 }	
				}
			}
		}
		 return filter;
	}
	
	@SuppressWarnings("unchecked")
	private FilterHashMap<String, String> getDefaltFilter(){
		Set<String> keys = productStandardsDetailHashMap.keySet();
		FilterHashMap<String, String> filter = new FilterHashMap<String, String>();
		for (String detailKey : keys) {
			if(!"0".equals(productStandardsDetailHashMap.get(detailKey).getInStoreNum())){
			String[] splitType = detailKey.split(",");
			for(int count=0;count<standards.length;count++){
				filter.put(standards[count],splitType[count]);
			}
			}
		}
		return filter;
	}
	
	//map去重
	private class FilterHashMap<K, V> extends HashMap {
		private static final long serialVersionUID = 8224246609865484676L;

		@Override
		public Object put(Object key, Object value) {
			if(key instanceof String && value instanceof String){
				if(super.get(key) == null) {
					return super.put(key, value);
				} else if(isMemberOf((String) key, (String) value)) {
					return null;
				} else {
					// A new value is put in front of the existing list, so the list order is the
					// reverse of insertion order.
					value = value + "," + get(key);
					return super.put(key, value);
				}
			}
			else {
				return super.put(key, value);
			}
		}

		/**
		 * Tests for an exact match against each comma-separated part of the value stored under
		 * key.
		 */
		public Boolean isMemberOf(String key, String value) {
			String tmp = (String) get(key);
			String[] split = tmp.split(",");
			for (String string : split) {
				if(value.equals(string)) return true;
			}
			return false;
		}

	}
	
	/**
	 * Returns the first combination whose key matches every non-null choice; null choices match
	 * anything. Nothing is searched unless the first standard is chosen. With a partial choice
	 * such as [Red, null], either "Red,S" or "Red,M" may be returned, because HashMap iteration
	 * order is not defined.
	 */
	public ProductStandardsDetail freshImgPrice(String[] choose){	
		ProductStandardsDetail productStandardsDetail = null;
		if(productStandardsDetailHashMap!=null&&choose[0]!=null){
			Iterator<Entry<String, ProductStandardsDetail>> iterator = productStandardsDetailHashMap.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, ProductStandardsDetail> entry=iterator.next();
				String key=entry.getKey();
				String[] key_arr=key.split(",");
				boolean isContain=true;
				for(int i=0;i<key_arr.length;i++){
					if(choose[i]!=null){
						if(key_arr[i].equals(choose[i])){
							continue;
						}else{
							isContain=false;
							break;
						}
					}
				}
				if(isContain){
					productStandardsDetail=entry.getValue();
					break;
				}
			}			
		}
		return productStandardsDetail;
	}
	
	/**
	 * An empty map disables every value. Otherwise each item gets the comma list for its own
	 * standard, and an item whose standard has no entry gets an empty array, so none of its values
	 * are tappable.
	 */
	public void fresh(HashMap<String, String> hashMap){
		if(hashMap.size()==0){
			for(int i=0;i<productStandardsItems.length;i++){
				productStandardsItems[i].setStandardsIsClick(new String[0]);
			}
		}else{
			Iterator<Entry<String, String>> iter = hashMap.entrySet().iterator();
			while(iter.hasNext()){
				Entry<String, String> entry = iter.next();				
				for(int i=0;i<productStandardsItems.length;i++){
					if(productStandardsItems[i].getStandar().equals(entry.getKey())){
						String[] arr = entry.getValue().split(",");
						productStandardsItems[i].setStandardsIsClick(arr);				
					}else if(hashMap.get(productStandardsItems[i].getStandar())==null){
						productStandardsItems[i].setStandardsIsClick(new String[0]);		
					}
				}			
			}
		}
	}

	public void getProductStandards(String productId) {
		// Reads three parts of the reply: the standards array, the values per standard and the
		// per-combination details. All three fields must be set before initProductStandardsView,
		// which reads them.
		String baseURL = BuildConfig.getProductStandards(productId);
		RequestParams params = new RequestParams();
		
    	client.get(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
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

 					Result result= Result.parseResult(content);
 					if (result.getCode().equals("200")) {
 						try {
 							JSONObject jsonObject = new JSONObject(result.getData());
 							LogUtil.e("data1 : "+jsonObject.toString());
 							String dataString = jsonObject.getString("data");
 							JSONObject data=new JSONObject(dataString);
 		//standards
 							Gson gson = new Gson();	
 							String standardsString=data.getString("standards");
 				   Type standardsType = new com.google.gson.reflect.TypeToken<String[]>() {}.getType();
 							standards=gson.fromJson(standardsString,standardsType);
 		//standardValues
 							String stValuesString=data.getString("standardValues");
 				   Type standardValuesType = new com.google.gson.reflect.TypeToken<HashMap<String,String[]>>() {}.getType();
 							standardValueHashMap=gson.fromJson(stValuesString,standardValuesType);
 		//details
 							String detailsString=data.getString("details");
 				   Type detailsType = new com.google.gson.reflect.TypeToken<HashMap<String,ProductStandardsDetail>>() {}.getType();
 							productStandardsDetailHashMap=gson.fromJson(detailsString,detailsType);
 							String selectSize_color="";
 							// Joins the standard names with commas, e.g. [Color, Size] gives
 							// "Color,Size", and formats the result into the "select" prompt.
 							for(int i=0;i<standards.length;i++){
 								if(i==standards.length-1){
 									selectSize_color+=standards[i];
 								}else{
 									selectSize_color+=standards[i]+",";
 								}
 							}
 							selectSize_color=String.format(getString(R.string.select_size_color),selectSize_color);
 							select_size_color.setText(selectSize_color);
 							
 							initProductStandardsView();	
 							resultCode= 1;
 						} catch (JSONException e) {
 							resultCode= 2;
 							e.printStackTrace();
 						}
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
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
	 * Opens the cart screen with no extras.
	 */
	public void shoppingcar(){
		Intent intent=new Intent();
		intent.setClass(this, ShoppingCartActivity.class);
		startActivity(intent);
		
	}
	
	
	/**
	 * POSTs the product id to collect it. isCollected was already flipped by the caller. Only a
	 * network failure flips it back and replays the rotation, so the icon returns to its old
	 * state; a non-200 reply is reported through finishToast and the icon keeps its new state.
	 */
	public void collectProduct() {
		String baseURL = "https://api.shop.example/api/user/collect";
		RequestParams params = new RequestParams();
		params.put("productId", productId);
    	client.post(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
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

 					Result result= Result.parseResult(content);
 					if (result.getCode().equals("200")) {
 						resultCode= 1;
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
 				}
 										
 			}

 			@Override
 			public void onFailure(Throwable error, String content) {					
 				super.onFailure(error, content);
 				isCollected=!isCollected;
				rotateAnim();
 				showPromptToast(getString(R.string.web_fail));								
 			}
 		});		
	}

	public void cancleCollect() {
		// The access token and product id travel as query parameters of the DELETE request;
		// failures are handled the same way as in collectProduct.
		String url = "https://api.shop.example/api/user/collect" + "?accessToken="
				+ PreferenceSetting.getStringData("access_token") + "&productId=" + productId;
		client.delete(this, url, new AsyncHttpResponseHandler() {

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
						resultCode = 1;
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
				isCollected=!isCollected;
				rotateAnim();
 				showPromptToast(getString(R.string.web_fail));	
			}
		});
	}
	
	//set photos
	private ImageView getCurrentPhotoView( final int position) {
        // Builds one pager page for the image at position; instantiateItem replaces the empty
        // click listener with one that opens the full-screen viewer.
        ImageView photo = new ImageView(this);
        String showUrl=viewListURL.get(position);
        Utils.setWebImageScale(this, photo, showUrl);
        photo.setClickable(true);
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

        return photo;
    }
	
	public void setRadio_lineWidth(int width){
		// The underline is 1 px high and aligned to the bottom of its parent; callers pass the tab
		// width minus both margins, which equals the 60 dp set in initLayout.
		LayoutParams lineParams = new LayoutParams(width,1);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
		radio_line.setLayoutParams(lineParams);	
	}
	
	//监听描述 基本信息 评论
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Resets the old tab's colour before the new tab is highlighted and stored in selected.
		selected.setTextColor(getResources().getColor(R.color.black));
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = null; 
		
	if(id==R.id.top_product_description){
			translateAnimation = new TranslateAnimation(
	                mCurrentCheckedRadioLeft,
	                radioButtonSpace, 
	                0, 
	                0);
		mCurrentCheckedRadioLeft = radioButtonSpace;
		product_description.setTextColor(getResources().getColor(R.color.main_color));
		selected=product_description;
		product_description_layout.setVisibility(View.VISIBLE);
		product_basicInfo_layout.setVisibility(View.GONE);
		user_comments_layout.setVisibility(View.GONE);
		myScrollView.setDrag(true);
	}else if(id==R.id.top_basic_info){
			translateAnimation = new TranslateAnimation(
	                mCurrentCheckedRadioLeft,
	                radioButtonSpace+radioButtonWidth,
	                0, 
	                0);
		mCurrentCheckedRadioLeft = radioButtonSpace+radioButtonWidth;
		basic_info.setTextColor(getResources().getColor(R.color.main_color));
		selected=basic_info;
		product_basicInfo_layout.setVisibility(View.VISIBLE);
		product_description_layout.setVisibility(View.GONE);
		user_comments_layout.setVisibility(View.GONE);
		myScrollView.setDrag(false);
	}else if(id==R.id.top_user_comments){
			translateAnimation = new TranslateAnimation(
	                mCurrentCheckedRadioLeft, 
	                radioButtonSpace+radioButtonWidth*2,
	                0, 
	                0);
		mCurrentCheckedRadioLeft = radioButtonSpace+radioButtonWidth*2;
		user_comments.setTextColor(getResources().getColor(R.color.main_color));
		selected=user_comments;
		product_description_layout.setVisibility(View.GONE);
		product_basicInfo_layout.setVisibility(View.GONE);
		user_comments_layout.setVisibility(View.VISIBLE);
		myScrollView.setDrag(true);
		// The first page of comments is fetched only the first time the comments tab opens with a
		// loaded product; later visits reuse all_comments.
		if (product != null) {
			if (all_comments == null) {
				getCommentTask(true, null, null, null);
			}
		}
	}
		
	// The width is set on every tab change, because the button width only becomes known after the
	// first layout.
	setRadio_lineWidth(radioButtonWidth-radioButtonSpace*2); 
	
    animationSet.addAnimation(translateAnimation); 
    //true表示图片停在动画结束位置 
    animationSet.setFillBefore(false); 
    // The translation is visual only, so the underline's layout position never moves; this is why
    // each new animation starts from the stored mCurrentCheckedRadioLeft.
    animationSet.setFillAfter(true); 
    animationSet.setDuration(100); 
    radio_line.startAnimation(animationSet);
   }
	//set select standards
	public void setSelect_standards() {
		 // With a complete selection, shows the values plus the count and unit; otherwise resets
		 // select_standards to empty and shows the prompt.
		 if(StringUtils.isNotNullOrEmpty(select_standards)){
			 standars_value_text.setText(select_standards+","+select_count+getString(R.string.a));
		 }else{
			 select_standards="";
			 standars_value_text.setText(getString(R.string.please_select));	
		 }				
	}
	
	//set max_select_count
	public void setMax_select_count(){			
		// The maximum is the selected combination's stock capped by limitNum. Example: stock 5
		// with a limit of 3 gives 3; stock 5 with the default 99999 gives 5. An empty stock value
		// or no selection uses limitNum. A selection that is not a key leaves the old maximum in
		// place.
		if(StringUtils .isNotNullOrEmpty(select_standards)){
			if(productStandardsDetailHashMap.get(select_standards) != null){
				ProductStandardsDetail productStandardsDetail=productStandardsDetailHashMap.get(select_standards);
				if(StringUtils .isNotNullOrEmpty(productStandardsDetail.getInStoreNum())){		
					max_select_count=Integer.parseInt(productStandardsDetail.getInStoreNum());	
					if(limitNum > 0) {
						if(max_select_count > limitNum) {
							max_select_count = limitNum;
						}
					}
				}else{
					max_select_count=limitNum;
				}	
			}			
		}else{
			max_select_count=limitNum;
		}

		// A count above the new maximum is clamped and the red max tip is shown. When the maximum
		// equals the product's own limit, the grey limit text replaces the red tip.
		if(select_count > max_select_count){
			select_count=max_select_count;
			count.setText(select_count+"");			
			count_tips.setText(getString(R.string.has_selected_max_count));
			count_tips.setTextColor(getResources().getColor(R.color.red_limit));
			if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
				if(max_select_count == Integer.parseInt(product.getLimitNum())) {
					count_tips.setText(String.format(getString(R.string.buy_limit), product.getLimitNum()));
					count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
				}
			}				
		}else{
			if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
				count_tips.setText(String.format(getString(R.string.buy_limit), product.getLimitNum()));
				count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
			}else{
				count_tips.setText("");
			}	
		} 
	}
	
	@Override
	public void onClick(View view) {
		// Handles all click listeners registered with this activity, switching on the view id.
		switch(view.getId()){
		case R.id.sure:
		// isBuy was set by selectStandard, so the sheet's sure button follows the button that
		// opened it.
		if(isBuy){
			order();
		}else{
		join();
		}
		break;
		case R.id.collect_img:
			// Logged in, the state is flipped at once, the request is sent and the icon rotates;
			// the network failure handlers flip it back. Logged out, login is started with
			// LOGIN_COLLECT, and onActivityResult collects after a successful login.
			if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){      	
				isCollected=!isCollected;
				if(isCollected){
		     		collectProduct();
		     	}else{
		     		cancleCollect();
		     	}
				rotateAnim();
			}else{
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_COLLECT);
			}				
			break;	
		case R.id.all_comment:
			// Each filter button restyles the old and new buttons and shows the All cache. That
			// list is rebuilt only when it is non-empty; otherwise the previous views stay while
			// the empty labels are updated.
			if (all_comment != select_comment) {
				COMMENT_TYPE=ALL_COMMENT;
				select_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_unselected));
				select_comment.setTextColor(getResources().getColor(R.color.myezhe_item_detail));
				all_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_selected));
				all_comment.setTextColor(getResources().getColor(R.color.white));
				select_comment = all_comment;
				if (all_comments != null&&all_comments.size() != 0) {
					addCommentView(all_comments);
				}
				setNoCommentIsVisible(all_comments);
				loading_comment.setVisibility(View.GONE);
			}
			break;
		case R.id.favorable_comment:
			if (favorable_comment != select_comment) {
				COMMENT_TYPE=FAVORABLE_COMMENT;
				select_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_unselected));
				select_comment.setTextColor(getResources().getColor(R.color.myezhe_item_detail));
				favorable_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_selected));
				favorable_comment.setTextColor(getResources().getColor(R.color.white));
				select_comment = favorable_comment;
				// Other filters fetch their first page only when All has loaded comments and their
				// own cache is still null; when All is empty, the filter is marked exhausted
				// without a request.
				if (all_comments != null && all_comments.size() != 0) {
					if (product != null&&favorable_comments == null) {
						getCommentTask(true, FAVORABLE_COMMENT, null,null);
					} else {
						addCommentView(favorable_comments);
						setNoCommentIsVisible(favorable_comments);
					}
				} else {
					noMoreCommentMap.put(FAVORABLE_COMMENT, true);
				}
				loading_comment.setVisibility(View.GONE);
			}
			break;
		case R.id.average_comment:
			if (average_comment != select_comment) {
				COMMENT_TYPE=AVERAGE_COMMENT;
				select_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_unselected));
				select_comment.setTextColor(getResources().getColor(R.color.myezhe_item_detail));
				average_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_selected));
				average_comment.setTextColor(getResources().getColor(R.color.white));
				select_comment = average_comment;
				if (all_comments != null && all_comments.size() != 0) {
					if (product != null&&average_comments == null) {
						getCommentTask(true, AVERAGE_COMMENT, null,null);
					} else {
						addCommentView(average_comments);
						setNoCommentIsVisible(average_comments);
					}
				} else {
					noMoreCommentMap.put(AVERAGE_COMMENT, true);
				}
				loading_comment.setVisibility(View.GONE);
			}
			break;
		case R.id.picture_comment:
			if (picture_comment != select_comment) {
				COMMENT_TYPE=PICTURE_COMMENT;
				select_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_unselected));
				select_comment.setTextColor(getResources().getColor(R.color.myezhe_item_detail));
				picture_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_selected));
				picture_comment.setTextColor(getResources().getColor(R.color.white));
				select_comment = picture_comment;
				if (all_comments != null&&all_comments.size() != 0) {
					if (product != null&&picture_comments == null) {
						getCommentTask(true, PICTURE_COMMENT, null,null);
					} else {
						addCommentView(picture_comments);
						setNoCommentIsVisible(picture_comments);
					}
				} else {
					noMoreCommentMap.put(PICTURE_COMMENT, true);
				}
				loading_comment.setVisibility(View.GONE);
			}
			break;
		case R.id.negative_comment:
			if (negative_comment != select_comment) {
				COMMENT_TYPE=NEGATIVE_COMMENT;
				select_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_unselected));
				select_comment.setTextColor(getResources().getColor(R.color.myezhe_item_detail));
				negative_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_comments_btn_selected));
				negative_comment.setTextColor(getResources().getColor(R.color.white));
				select_comment = negative_comment;
				if (all_comments != null&&all_comments.size() != 0) {
					if (product != null&&negative_comments == null) {
						getCommentTask(true, NEGATIVE_COMMENT, null,null);
					} else {
						addCommentView(negative_comments);
						setNoCommentIsVisible(negative_comments);
					}
				} else {
					noMoreCommentMap.put(NEGATIVE_COMMENT, true);
				}
				loading_comment.setVisibility(View.GONE);
			}
			break;					
		case R.id.count_jian_btn:
			// The count never goes below 1; each step down restores the grey limit text or clears
			// the tip.
			if(select_count>1){
			select_count--;
			count.setText(select_count+"");
			if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
				count_tips.setText(String.format(getString(R.string.buy_limit), product.getLimitNum()));
				count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
			}else{
				count_tips.setText("");
			}	
		}
			break;		
		case R.id.count_jia_btn:
			// The count rises only up to max_select_count; at the cap the red max tip appears, or
			// the grey limit text when the cap equals the product's limit.
			if(select_count<max_select_count){
				select_count++;
				count.setText(select_count+"");
				if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
					count_tips.setText(String.format(getString(R.string.buy_limit), product.getLimitNum()));
					count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
				}else{
					count_tips.setText("");
				}	
			} else {
				count_tips.setText(getString(R.string.has_selected_max_count));
				count_tips.setTextColor(getResources().getColor(R.color.red_limit));
				if(StringUtils.isNotNullOrEmpty(product.getLimitNum())&&!"null".equals(product.getLimitNum())&&Integer.parseInt(product.getLimitNum())>0){
					if(max_select_count == Integer.parseInt(product.getLimitNum())) {
						count_tips.setText(String.format(getString(R.string.buy_limit), product.getLimitNum()));
						count_tips.setTextColor(getResources().getColor(R.color.deep_grey));
					}
				}		
			}			
			break;
			
		case R.id.shoppingCart:
			shoppingcar();
			break;
		case R.id.buy:	
			// Buying needs a token. If the sheet was opened through select_product, the order
			// starts directly; otherwise the sheet opens in buy mode so its sure button calls
			// order.
			if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
				if(isSelectStandadClick){
					isSelectStandadClick=false;
					isBuy=true;
					order();
				}else{
					selectStandard(true);
				}
			}else{
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_ORDER);
			}
			
			break;
		case R.id.join_shoppingcar:
		     // Adding to the cart needs no login, because join falls back to the local cart when
		     // no token is stored.
		     if(isSelectStandadClick){
		    	 isSelectStandadClick=false;
		    	 isBuy=false;
		    	 join();
		     }else{	
		    	selectStandard(false);
		     }
			break;
		}
	}
	
	public void order(){
		 // Refreshes select_standards first. An incomplete selection shows a toast; otherwise the
		 // count, the standard string and the matching combination's id are passed to
		 // ConfirmOrderActivity as a single-item order.
		 setSelect_standards();
		 if(StringUtils.isNotNullOrEmpty(select_standards)){
		 Intent intent=new Intent();
		 intent.putExtra("cartSize", 1);
		 intent.putExtra("product", product);
		 intent.putExtra("count", select_count);		 	
		 intent.putExtra("standard", select_standards);
		 intent.putExtra("standardId", productStandardsDetailHashMap.get(select_standards).getId());
		 intent.setClass(this, ConfirmOrderActivity.class);
		 startActivity(intent);
		 }else{
			 Toast.makeText(this,R.string.please_select_product_standards,Toast.LENGTH_SHORT).show();
		 }
	}
	
	public void selectStandard(boolean isBuy) {
		// Opens the sheet in action mode: the sure button is shown and the bottom bar hidden, and
		// isBuy decides what sure does.
		this.isBuy=isBuy;
		select_product_layout.setAnimation(showAnim2());
		select_product_layout.setVisibility(View.VISIBLE);
		select_standard_mengban.setVisibility(View.VISIBLE);
		sure.setVisibility(View.VISIBLE);
		Japen_bottom_layout.setVisibility(View.GONE);
	}
	
	//join shoppingcar
	public void join() {
		// Requires the selection to be a key in the details map with a non-empty id; a missing key
		// shows the select prompt. Without a token the local cart list is updated; with one,
		// joinShoppingCarTask posts to the server.
		setSelect_standards();
		if(productStandardsDetailHashMap != null && productStandardsDetailHashMap.get(select_standards) != null){
			ProductStandardsDetail productStandardsDetail=productStandardsDetailHashMap.get(select_standards);
			if(StringUtils.isNotNullOrEmpty(productStandardsDetail.getId())){
				if(!StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
					//本地购物车
					List<ShoppingCar> list=Utils.get();
					ShoppingCar shoppingCar=new ShoppingCar();
					shoppingCar.setCount(""+select_count);
					shoppingCar.setStandardId(productStandardsDetail.getId());
					shoppingCar.setActionTime(System.currentTimeMillis()+"");
					shoppingCar.setCreateTime(System.currentTimeMillis()+"");
					shoppingCar.setName(product.getName());
					shoppingCar.setPrice(productStandardsDetail.getPrice());
					shoppingCar.setPriceRMB(productStandardsDetail.getPriceRMB());
					shoppingCar.setProductId(product.getProductId());
					shoppingCar.setSoldOut(product.isSoldOut());
					shoppingCar.setStatus(product.getStatus());
					//standardInfo
					String[] strings = select_standards.split(",");
					StringBuffer result = new StringBuffer();
					for(int i=0;i<strings.length;i++){
						result.append(standards[i]+":"+strings[i]+"  ");
					}					
					shoppingCar.setStandardInfo(result.toString());									
					shoppingCar.setThumbnail(productStandardsDetail.getImage());				
					shoppingCar.setWeight(product.getWeight());
					shoppingCar.setTaxRate(product.getTaxRate());
					
					BigDecimal weight = new BigDecimal(product.getWeight());
					BigDecimal priceRMB = new BigDecimal(productStandardsDetail.getPriceRMB());
					if(StringUtils.isNotNullOrEmpty(product.getTaxRate())&&!"null".equals(product.getTaxRate())){
						BigDecimal taxRate = new BigDecimal(product.getTaxRate());
						// Tax per unit is the rate divided by 100, times the unit RMB price,
						// rounded half up to 2 places: a rate of "9.1" on a price of 100 gives
						// 9.10. Dividing by 100 always terminates, so no ArithmeticException.
						shoppingCar.setTaxRateAmount(taxRate.divide(new BigDecimal(100)).multiply(priceRMB).setScale(2, BigDecimal.ROUND_HALF_UP).toString());								
					}
					BigDecimal price = new BigDecimal(productStandardsDetail.getPrice());
					BigDecimal count = new BigDecimal(select_count);
					// Line totals are the unit price times the count, e.g. a price of 1200 and a
					// count of 3 give 3600; the weight total is scaled the same way.
					priceRMB =  priceRMB.multiply(count);
					shoppingCar.setTotalPrice(price.multiply(count).toString());
					shoppingCar.setTotalPriceRMB(priceRMB.toString());
					shoppingCar.setWeightTotal(weight.multiply(count).toString());
					
					String pre_count="";
					ShoppingCar sameProduct=null;
					// Looks for an existing line with the same productId and standardId; if
					// several match, the last one wins.
					for(int i=0;i<list.size();i++){
						if(list.get(i).getProductId().equals(product.getProductId())&&(list.get(i).getStandardId().equals(productStandardsDetail.getId()))){
							pre_count=list.get(i).getCount();
							sameProduct=list.get(i);
						}
					}
					// A new line is appended and the list saved; the badge then shows the number
					// of lines, not the number of units.
					if(!StringUtils.isNotNullOrEmpty(pre_count)){				
						list.add(shoppingCar);
						Utils.put(list);
						Toast.makeText(this,R.string.join_shoppingcar_success,Toast.LENGTH_SHORT).show();
						select_product_layout.setAnimation(hiddenAnim2());
						select_product_layout.setVisibility(View.GONE);
						select_standard_mengban.setVisibility(View.GONE);
						Japen_bottom_layout.setVisibility(View.VISIBLE);
						bottom_shoppingCart_count.setText(list.size()+"");
					}else {
						// A merge is refused with a limit toast, leaving the sheet open, when the
						// existing count plus the new count exceeds limitNum, which is 99999 by
						// default.
						if(limitNum > 0) {
							if(select_count + Integer.parseInt(pre_count) > limitNum) {
								Toast.makeText(ProductDetailsActivity.this, String.format(getString(R.string.buy_limit), limitNum), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						// The existing line gets the summed count and totals recomputed from its
						// stored unit prices; its weight total uses this product's weight and its
						// tax amount stays per unit.
						sameProduct.setCount((select_count+Integer.parseInt(pre_count))+"");
						BigDecimal mergedCount = new BigDecimal(select_count+Integer.parseInt(pre_count));
						BigDecimal mergedPrice =new BigDecimal(sameProduct.getPrice());
						BigDecimal mergedPriceRMB =new BigDecimal(sameProduct.getPriceRMB());
						mergedPrice = mergedPrice.multiply(mergedCount);
						mergedPriceRMB = mergedPriceRMB.multiply(mergedCount);
						sameProduct.setTotalPrice(mergedPrice.toString());
						sameProduct.setTotalPriceRMB(mergedPriceRMB.toString());
						if(StringUtils.isNotNullOrEmpty(product.getTaxRate())&&!"null".equals(product.getTaxRate())){
							BigDecimal taxRate = new BigDecimal(product.getTaxRate());
							sameProduct.setTaxRateAmount(taxRate.divide(new BigDecimal(100)).multiply(new BigDecimal(sameProduct.getPriceRMB())).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
						}
						sameProduct.setWeightTotal(weight.multiply(mergedCount).toString());
						Utils.put(list);
						Toast.makeText(this,R.string.join_shoppingcar_success,Toast.LENGTH_SHORT).show();
						select_product_layout.setAnimation(hiddenAnim2());
						select_product_layout.setVisibility(View.GONE);
						select_standard_mengban.setVisibility(View.GONE);
						Japen_bottom_layout.setVisibility(View.VISIBLE);
						bottom_shoppingCart_count.setText(list.size()+"");
					}
				}else{
					joinShoppingCarTask(productStandardsDetail.getId());
				}								
			}
		}else{
			Toast.makeText(this,R.string.please_select_product_standards,Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 添加到购物车*/
	public void joinShoppingCarTask(String standardId) {
		// Posts productId, standardId and count. On code "200" it closes the sheet and copies
		// data.total into the badge and shoppingCarCount, so setShoppingCarCount keeps showing it
		// when the activity resumes.
		String baseURL = "https://api.shop.example/api/user/shoppingCart";
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		params.put("standardId", standardId);
		params.put("count", select_count+"");
    	client.post(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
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

 					Result result= Result.parseResult(content);		

 					if (result.getCode().equals("200")) {
 						resultCode= 1;
 						Toast.makeText(ProductDetailsActivity.this,R.string.join_shoppingcar_success,Toast.LENGTH_SHORT).show();
						select_product_layout.setAnimation(hiddenAnim2());
						select_product_layout.setVisibility(View.GONE);
						select_standard_mengban.setVisibility(View.GONE);
						Japen_bottom_layout.setVisibility(View.VISIBLE);
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
 							LogUtil.e("data1 : "+jsonObject.toString());
 							String dataString = jsonObject.getString("data");
 							JSONObject dataJson = new JSONObject(dataString);
 							String total = dataJson.getString("total");
 							bottom_shoppingCart_count.setText(total);
 							shoppingCarCount=total;
						} catch (JSONException e) {							
							e.printStackTrace();
						}
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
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
	private void initCommentCount(String count_all,String count_favorable,String count_average,String count_picture,String count_negative){
		// Appends each count to its filter button label, e.g. the All text followed by 42.
		all_comment.setText(getString(R.string.ALL) + count_all);
		favorable_comment.setText(getString(R.string.favorable_comment) + count_favorable);
		average_comment.setText(getString(R.string.average_comment) + count_average);
		picture_comment.setText(getString(R.string.picture_comment) + count_picture);
		negative_comment.setText(getString(R.string.negative_comment) + count_negative);
	}
	
	public void getCommentCount(String productId) {
		// Reads nicePercent for the rating and the five counts for the filter buttons. A missing
		// field throws JSONException, which hides the stars and shows the no-rate text. Network
		// failures and non-200 replies change nothing.
		String url = BuildConfig.getCommentCountUrl()+productId;
		RequestParams params = new RequestParams();
    	client.get(url, params, new AsyncHttpResponseHandler() {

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

 					Result result= Result.parseResult(content);

 					if (result.getCode().equals("200")) {
						try {
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : "+jsonObject.toString());
 							String dataString = jsonObject.getString("data");
 							JSONObject dataJson = new JSONObject(dataString);
 							String nicePercent = dataJson.getString("nicePercent");
 							initUserCommentsScore(nicePercent);
 							String totalCount = dataJson.getString("totalCount");
 							String niceCount = dataJson.getString("niceCount");
 							String acceptableCount = dataJson.getString("acceptableCount");
 							String showPicCount = dataJson.getString("showPicCount");
 							String badCount = dataJson.getString("badCount");
 							initCommentCount(totalCount,niceCount,acceptableCount,showPicCount,badCount);
						} catch (JSONException e) {
							score.setVisibility(View.GONE);
	 		 				good_comment_rate.setText(getString(R.string.no_comment_rate));	
							e.printStackTrace();
						}	
 					}
 				}

 			}

 			@Override
 			public void onFailure(Throwable error, String content) {				
 				super.onFailure(error, content);
 			}
 		});
	}
	
	/**
	 * The level is omitted for All or null. A timestamp adds the curId cursor and direct=down for
	 * the next page. isShow shows the blocking progress only for first pages, because onBottom
	 * uses its own inline spinner.
	 */
	public void getCommentTask(final boolean isShow, String level,String timestamp,String curId) {
		String baseURL = BuildConfig.getCommentUrl(productId);
		RequestParams params = new RequestParams();
		if (StringUtils.isNotNullOrEmpty(level) && !ALL_COMMENT.equals(level)) {
			params.put("level", level);
		}
		if(StringUtils.isNotNullOrEmpty(timestamp)){
			params.put("timestamp",timestamp);			
			params.put("curId", curId);
			params.put("direct", "down");
		}
    	client.get(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
 			@Override
 			public void onStart() {			
 				super.onStart();
 				if (isShow) {
 				showProgress();	
 				}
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

 					Result result= Result.parseResult(content);
 					if (result.getCode().equals("200")) {
 						resultCode= 1;
 						// Success hides the inline spinner, which lets onBottom start the next
 						// page request.
 						loading_comment.setVisibility(View.GONE);
 						try {							
 							JSONObject jsonObject = new JSONObject(result.getData());
 							LogUtil.e("data1 : "+jsonObject.toString());
 							String dataString = jsonObject.getString("data");
 							Gson gson=new Gson();
 				   Type lt = new com.google.gson.reflect.TypeToken<List<ProductComment>>() {}.getType();
 				   List<ProductComment> comments =gson.fromJson(dataString,lt);
 				   initComment(comments);
 						}catch (JSONException e) {
 							e.printStackTrace();
 						}
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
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
	
	public void getProductShareUrl() {
		String baseURL = BuildConfig.getShareUrl(productId);
		RequestParams params = new RequestParams();
    	client.get(baseURL,params, new AsyncHttpResponseHandler() {

 			private int resultCode=-1;
 			private String msg="";
 			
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

 					Result result= Result.parseResult(content);

 					if (result.getCode().equals("200")) {
 						try {
 							JSONObject jsonObject = new JSONObject(result.getData());
 							// The reply's data field is the share URL; it is cached in shareUrl,
 							// and the share board opens at once for the tap that requested it.
 							shareUrl=jsonObject.getString("data");
 							ShareUtil.shareUMeng(ProductDetailsActivity.this, getString(R.string.share_title),product.getName()+product.getSummary(), shareUrl, product.getThumbnail());
 							resultCode= 1;
 						} catch (JSONException e) {
 							resultCode= 2;
 							e.printStackTrace();
 						}
 					} else if (result.getCode().equals("400002")) {
 						resultCode= 400002;
 					} else {
 						msg=result.getMsg();
 						resultCode= 3;
 					}
 				} else {
 					resultCode= -1;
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
 * Keeps the description page inside the web view. URLs with the prefix checked first are consumed
 * without loading. Links to another host open externally only for http or https and are otherwise
 * dropped. Links on the description's own host load in place.
 */
private class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if  (url.startsWith("ezhe")) {
			return true;
		} else if (!isDescriptionHost(url)) {
			String scheme = Uri.parse(url).getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private boolean isDescriptionHost(String url) {
		// With no product, description URL or link, the host check fails, so the link takes the
		// external path.
		if (product == null || product.getDescUrl() == null || url == null) {
			return false;
		}
		String descHost = Uri.parse(product.getDescUrl()).getHost();
		String host = Uri.parse(url).getHost();
		// Hosts are compared case-insensitively; a description URL without a host never matches.
		return descHost != null && descHost.equalsIgnoreCase(host);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Reveals the page and hides its progress once loading completes.
		descProgress.setVisibility(View.GONE);
		descHTML.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
	}
}

	//bridge exposed to the description page's JavaScript
	class JavaScriptObject {

		public JavaScriptObject() {

		}

		@JavascriptInterface
		public int htmlLoaded(String html) {
			return 1;
		}

		@JavascriptInterface
		public int showImages(int position, String[] showUrls) {
			// Copies the page's image URLs into a list and opens PhotoViewActivity at the given
			// position; a null array does nothing.
			if (showUrls != null) {
				ArrayList<String> viewUrls = new ArrayList<>();
				for (int i=0;i<showUrls.length;i++) {
					viewUrls.add(showUrls[i]);
				}
				Intent intent = new Intent();
				intent.setClass(ProductDetailsActivity.this, PhotoViewActivity.class);
				intent.putExtra("viewListURL", viewUrls);
				intent.putExtra("index", position);
				ProductDetailsActivity.this.startActivity(intent);
				return 1;
			} else {
				return 1;
			}
		}
	}
	
	 //keep the tab bar pinned at the top while scrolling
		@Override
		public void onScroll(int scrollY) {
			// The bar stays at the tab row's own top until the scroll passes it and then follows
			// scrollY, which keeps it at the visible top. With a row top of 600, scrollY 200
			// places it at 600 and scrollY 900 at 900.
			int tabBarTop = Math.max(scrollY, radioGroup_layout.getTop());  
			top_radioGroup_layout.layout(0, tabBarTop, top_radioGroup_layout.getWidth(), tabBarTop + top_radioGroup_layout.getHeight());  
		}
		
	/**viewPager监听*/
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			viewPagerScroll.initBottom(viewListURL.size(), position);	
		}
	}
	
	/**photoView adapter*/
	class PhotoViewAdapter extends PagerAdapter {			

			@Override
			public int getCount() {
				// One page per large image URL.
				return viewListURL.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match test.
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((ImageView) object);
			}

			@Override
			public Object instantiateItem(View container, final int position) {				
				ImageView view=getCurrentPhotoView(position);
				((ViewPager) container).addView(view);
				// Tapping an image opens PhotoShowActivity at that index with the full URL list.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent=new Intent();
						intent.setClass(ProductDetailsActivity.this, PhotoShowActivity.class);
						intent.putExtra("index", position);
						intent.putExtra("viewListURL", viewListURL);
						startActivity(intent);
					}
				});
				return view;
			}
			
		}
	
	@Override
	public void interpolatedTime(float interpolatedTime) {		
		// Swaps the collect drawable once the rotation passes its halfway point, then clears
		// enableRefresh so later frames of the same rotation leave it alone.
		if (enableRefresh && interpolatedTime > 0.5f) {
			if(isCollected){
		     	collect_img.setImageDrawable(getResources().getDrawable(R.drawable.collected));
		     }else{
		     	collect_img.setImageDrawable((getResources().getDrawable(R.drawable.un_collect)));
		     }
			enableRefresh = false;
		}              
	}
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    	
	        // Only RESULT_OK acts. Each login request code resumes the action that needed login,
	        // after refreshing the badge, because a token switches the cart count from the local
	        // list to the server value.
	        switch (resultCode)
	        {
	            case Activity.RESULT_OK: {
	                if (requestCode == LOGIN_COLLECT) {
	                	setShoppingCarCount();
	                	// Marks the product collected before posting, as the logged-in click path
	                	// does, so a network failure can flip it back.
	                	isCollected=true;
	                	collectProduct();	                	
	                	rotateAnim();
	                } else if(requestCode == LOGIN_JOIN_SHOPPINGCAR){
	                	setShoppingCarCount();
	                	selectStandard(false);
	                } else if(requestCode == LOGIN_SHOPPINGCAR){
	                	setShoppingCarCount();
	                	shoppingcar();
	                } else if(requestCode == LOGIN_ORDER){
	                	setShoppingCarCount();
	                	selectStandard(true);
	                }
	                
	                break;
	            }
	            case Activity.RESULT_CANCELED:
	                break;
	        }
	    }
	    
	    @Override
		protected void onResume() {
			super.onResume();		
			// Refreshed on every resume, so changes made on the cart or login screens show up
			// here.
			setShoppingCarCount();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			Const.activityList.remove(this);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first closes an open share board. Next it returns from the description page.
			// Only then does it fall through to the default behaviour, which leaves the screen.
			if (ShareUtil.isShow&&keyCode == KeyEvent.KEYCODE_BACK) {
				ShareUtil.mController.dismissShareBoard();
				return true;
			} else {
				if(myScrollView.getVisibility() == View.GONE){					
					scrollview2.setAnimation(hiddenAnim2());
					scrollview2.setVisibility(View.GONE);
					
					myScrollView.setAnimation(showAnim());
					myScrollView.setVisibility(View.VISIBLE);
					return true; 
				}else{
				return super.onKeyDown(keyCode, event);	
				}
			}
		}
}
