/*
 * Chooses the first screen the app shows. onResume records any push-click payload, then either
 * routes at once when MainActivity is already the base of a running task, or plays a two-second
 * fade and routes when it ends. jump opens the guide on the first launch and MainActivity after
 * that, or parses a deep-link URI when the intent is a VIEW action. processURI turns the link path
 * into "type" and "value" extras that MainActivity reads.
 */
package com.mivivel.android.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mivivel.android.R;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Splash screen with no logic beyond what StartActivity's methods do.
 */
public class StartActivity extends BaseActivity {
	
	/**
	 * Prefix removed from every deep-link URI by length before its path is matched.
	 */
	private static String EZHE_ANDROID_URL = "ezhe://com.belvinia.ezhe";
	private ImageView image;

	private Animation animation;
	
	/**
	 * Push payload from onResume, forwarded to MainActivity on a normal start but not on a deep
	 * link.
	 */
	private String customContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		this.image = (ImageView) this.findViewById(R.id.image);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets jump read the new action and data instead of those from
		// the launch.
		this.setIntent(intent);
		jump();
	}
	
	public void setAnimListener(){
		this.animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				jump();
			}
		});
	}
    
    /**
     * Every branch of jump ends in finish(), except a VIEW intent without data, which leaves this
     * screen open.
     */
    public void jump(){
    	final Intent intent = this.getIntent();
    	String action = intent.getAction();
    	if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
        	if (uri != null) {
        		processURI(uri);
        	}
		}else {
			// The stored value is "false" but only its non-emptiness is tested, so any saved text
			// counts as an earlier start.
			if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("first_start"))) {
				Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.putExtra("customContent", customContent);
				startActivity(mainIntent);
				finish();
			}else {
				// The flag is saved before the guide opens, so the guide shows only once even if
				// the user leaves it early.
				PreferenceSetting.saveStringData("first_start", "false");
				Intent guideIntent = new Intent(this, FirstStartPhotoShowActivity.class);
				startActivity(guideIntent);
				finish();
			}
		}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result means the app was opened by tapping a notification; its custom content
		// is kept for MainActivity.
		XGPushClickedResult click = XGPushManager.onActivityStarted(StartActivity.this);
		if(click!= null){
			customContent = click.getCustomContent();
			LogUtil.e("xg content--->:"+customContent);
		}
		boolean isAppHasStart = false;
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

		// The loop looks only at each task's base activity, so MainActivity counts as running only
		// when it started its task.
		List<ActivityManager.RunningTaskInfo> appTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

		if (appTaskInfos != null) {
			for (int i = 0; i < appTaskInfos.size(); i++) {
				String className = appTaskInfos.get(i).baseActivity.getClassName();
				if ("com.mivivel.android.ui.MainActivity".equals(className)) {
					isAppHasStart = true;
					break;
				}
			}
			
			// An app already running skips the fade; a null task list also routes at once.
			if (isAppHasStart) {
				jump();
			}else {
				// Fades the image from 0.1 to full opacity over 2000 ms; the listener set next
				// calls jump when the fade ends.
				this.animation = new AlphaAnimation(0.1f, 1.0f);
				this.animation.setDuration(2000);
				this.image.setAnimation(animation);
				setAnimListener();
			}
		}else {
			jump();
		}
	}
	
	public void processURI(Uri uri){
		// strip the scheme prefix, leaving the path and query of the deep link
		String path = uri.toString().substring(EZHE_ANDROID_URL.length());
    	Intent intent = new Intent();
    	intent.setClass(this, MainActivity.class);
    	intent.putExtra("isFromBrows", true);
    	// The value is whatever follows the first '=', so "/product?id=123" gives ["/product?id",
    	// "123"] and value "123"; a link with more pairs would keep their text, as in "12&x".
    	if (path.startsWith("/product?")) {
    		String[] array = path.split("=");
    		if (array != null && array.length > 1) {
				intent.putExtra("value", array[1]);
				intent.putExtra("type", MainActivity.PRODUCT_TYPE);
			}
		}else if (path.startsWith("/user/productOrder?") || path.startsWith("/admin/productOrder?")) {
			String[] array = path.split("=");
			if (array != null && array.length > 1) {
				intent.putExtra("type", MainActivity.PRODUCT_ORDER_TYPE);
				intent.putExtra("value", array[1]);
			}
		}else if (path.startsWith("/category?")) {
			// This link needs exactly two '=': "/category?id=7&title=Shoes" splits into
			// "/category?id", "7&title" and "Shoes", giving title "Shoes", and "7&title" split on
			// '&' gives value "7".
			String[] array = path.split("=");
			if (array != null && array.length == 3) {
				intent.putExtra("type", MainActivity.CATEGORY_TYPE);
				intent.putExtra("title", array[2]);
				String[] item = array[1].split("&");
				if (item != null && item.length > 1) {
					intent.putExtra("value", item[0]);
				}
			}
		}else if (path.startsWith("/product/search?")) {
			String[] array = path.split("=");
			if (array != null && array.length > 1) {
				try {
					intent.putExtra("type", MainActivity.SEARCH_TYPE);
					// URLDecoder turns escapes and '+' into text, so "q=red%20shoes" or
					// "q=red+shoes" give the value "red shoes".
					String word = URLDecoder.decode(array[1], "UTF-8");
					intent.putExtra("value", word);
				} catch (UnsupportedEncodingException e) {
				} catch (IllegalArgumentException e) {
					// a malformed escape: open the home without the search
					intent.removeExtra("type");
				}
			}
		}else if (path.startsWith("/share") || path.startsWith("/invite")) {
			intent.putExtra("type", MainActivity.SHARE_TYPE);
		}else if (path.startsWith("/login")) {
			intent.putExtra("type", MainActivity.LOGIN_TYPE);
		}else if (path.startsWith("/register")) {
			intent.putExtra("type", MainActivity.REGISTER_TYPE);
		}else if (path.startsWith("/user/message?")) {
			String[] array = path.split("=");
			if (array != null && array.length > 1) {
				intent.putExtra("value", array[1]);
				intent.putExtra("type", MainActivity.MESSAGE_TYPE);
			}
		}else if (path.startsWith("/user/coupons")) {
			intent.putExtra("type", MainActivity.COUPONS_TYPE);
		}
    	// Paths matching no branch still open MainActivity, with only the "isFromBrows" flag set.
    	startActivity(intent);
    	finish();
	}
}
