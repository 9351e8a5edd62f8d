/*
 * Base class for the app's screens. It supplies lifecycle tracking, a single progress dialog,
 * confirmation and photo-source dialogs, result-code handling after network calls, logout and
 * device registration. The static client and head_bitmap are shared by every subclass instance in
 * the process, so one screen's avatar is visible to the next. For photos, selectPhotoDialog leads
 * to getSystemPicture or getSystemCamera, which start activities under ALBUM_PICTURE or
 * CAMERA_PICTURE, and each subclass handles the result in its own onActivityResult. Network
 * handlers record an int code and call finishToast from onFinish, which decides whether to toast
 * or force a new login.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.Tracker;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpClient;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivity extends FragmentActivity {
	/**
	 * The one progress dialog, guarded by dialogLock so that showProgress and dismissProgress do
	 * not interleave.
	 */
	private Dialog dialog;
	public static AsyncHttpClient client = new AsyncHttpClient();
	private Object dialogLock = new Object();
	public Dialog select_photo_dialog;// 弹出拍照或相册选择dialog
	/**
	 * Subclasses compare requestCode against these, so their own request codes must stay distinct
	 * from 1001 and 1002.
	 */
	public int ALBUM_PICTURE = 1001;// 弹出相册识别码
	public int CAMERA_PICTURE = 1002;// 弹出相机识别码
	public static Bitmap head_bitmap;// 选取的Bitmap
	/**
	 * Computed per instance; the camera is told to write here and AccountSettingActivity decodes
	 * from this path.
	 */
	public String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + "/image.jpg";// 临时存贮文件位置
	public static String shoppingCarCount="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tracker and MobclickAgent receive the same onCreate, onResume and onPause calls for
		// every subclass, so overriding subclasses must call super.
		Tracker.onCreate(this);
		//友盟基础统计设置
		MobclickAgent.setDebugMode(true);	
		MobclickAgent.openActivityDurationTrack(false);
	    MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Tracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
		Tracker.onPause(this);
	}

	/**
	 * Pair each call with one dismissProgress: every call replaces the field with a new dialog,
	 * and only the dialog held in the field can be dismissed.
	 */
	public void showProgress() {
		synchronized (dialogLock) {
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCanceledOnTouchOutside(false);
			// For a finishing activity the dialog is created but not shown, so a later
			// dismissProgress still finds an object to clear.
			if (!this.isFinishing()) {
				dialog.show();
			}
		}
	}

	public void dismissProgress() {
		synchronized (dialogLock) {
			// The null check makes a second call do nothing, as when updatePhoto64's onFailure and
			// onFinish both dismiss.
			if (dialog != null) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showPromptToast(String promptWord) {
		Toast.makeText(this, promptWord, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 该方法是提供是否提交或关闭的提示信息
	 * @param text
	 * @param l
	 */
	public void sureOrCancel(String text,final View.OnClickListener l){
		// Either button dismisses this dialog; the sure button then runs the caller's listener.
		final Dialog dialog = new Dialog(BaseActivity.this, R.style.MyDialog);
		View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.clear_cache_dialog, null);//这里重用了
		TextView content=(TextView) view.findViewById(R.id.content);
		content.setText(text);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				l.onClick(v);
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	//网络请求是否成功退出
	public void finishToast(int result,String msg){
		// Codes -1, 1 and 2 stay silent, 3 and any unlisted code show msg, and 400002 clears the
		// stored account through logout and then opens LoginActivity. For example, a 400002 reply
		// to updatePhoto64 sets result to 400002, and onFinish routes it here.
		switch (result) {
		case -1://json_null
			break;
		case 1://正常执行
			break;
		case 2://json_error
			break;
		case 3:
			showPromptToast(msg);
			break;		
		case 400002:// 登录失效，重新登陆
			logout();
			Intent intent=new Intent(BaseActivity.this, LoginActivity.class);
			startActivity(intent);
			showPromptToast(getString(R.string.login_invaild));//过期请求
			break;			
		default:
			showPromptToast(msg);
			break;
		}
	}
	
	//点击拍照选取
	public void selectPhotoDialog() {
		// The handlers below use select_photo_dialog, which is assigned only at the end of this
		// method; that works because they run on a click after show().
		View view = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.select_camera_ablum, null);
		TextView camera = (TextView) view.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消拍照对话框
				select_photo_dialog.dismiss();
				// 启动相机拍照
				getSystemCamera();
			}
		});
		TextView ablum = (TextView) view.findViewById(R.id.ablum);
		ablum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消拍照对话框
				select_photo_dialog.dismiss();
				// 启动操作系统自带系统获取相册图片
				getSystemPicture();
			}
		});
		Button cancle = (Button) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_photo_dialog.dismiss();
			}
		});

		select_photo_dialog = new Dialog(BaseActivity.this, R.style.MyDialog);
		select_photo_dialog.setContentView(view);
		select_photo_dialog.show();
	}
	//启动相册
	public void getSystemPicture() {
		Intent photo = new Intent(Intent.ACTION_GET_CONTENT);
		photo.setType("image/*");
		startActivityForResult(photo, ALBUM_PICTURE);
	}
	//调用系统相机
	public void getSystemCamera() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full picture to SD_CARD_TEMP_DIR instead of
		// returning it in the result Intent, so the result handler reads that file.
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
		startActivityForResult(intent, CAMERA_PICTURE);
	}
	//退出登录 清除用户信息
	public static void logout(){
		// Each key is overwritten with "" rather than removed, so later isNotNullOrEmpty checks,
		// such as the tradePasswd one in AccountSettingActivity, treat the value as unset.
		PreferenceSetting.saveStringData(PreferenceSetting.getAddressIdString(), "");
		PreferenceSetting.saveStringData("user_name", "");
		PreferenceSetting.saveStringData("nike_name", "");
		PreferenceSetting.saveStringData("user_amount", "");
		PreferenceSetting.saveStringData("tradePasswd", "");
		PreferenceSetting.saveStringData("register_phone", "");
		PreferenceSetting.saveStringData("access_token", "");
		PreferenceSetting.saveStringData("photo", "");
		PreferenceSetting.saveStringData("user_id", "");
		PreferenceSetting.saveStringData("idCardImage1", "");
		PreferenceSetting.saveStringData("idCardImage2", "");
		PreferenceSetting.saveStringData("idCardNo", "");
		PreferenceSetting.saveStringData("realName", "");
		PreferenceSetting.saveStringData("couponCount", "");
		PreferenceSetting.saveStringData("realNameVerified", "");
		// The shared avatar is freed and nulled so that the next screen falls back to the saved
		// photo URL, which has just been cleared.
		if(head_bitmap!=null){
			head_bitmap.recycle();
			head_bitmap=null;
		}
	}
	
	/**
	 * Registers this device and deviceToken with the server, using the user endpoint when an
	 * access_token is stored and the device endpoint otherwise. No progress dialog is shown, but
	 * the result still goes through finishToast. With no 400002 branch here, an expired login
	 * arrives as result 3 and shows the server's message.
	 */
	public void addDeviceTask(final String deviceToken) {
		RequestParams params=new RequestParams();
		String url;
		if (StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))) {
			url="https://api.shop.example/api/user/device";
		}else{
			url="https://api.shop.example/api/device";
		}
		params.put("imei", Utils.getDeviceImei());
		params.put("deviceToken", deviceToken);	
		params.put("platform", "Android");
		params.put("model", Build.MODEL);
		params.put("version", Utils.getVersionInfo());
		params.put("os", "Android");
		params.put("osInfo", "Android" + Build.VERSION.RELEASE);
		params.put("language", Locale.getDefault().getCountry());
		// Short display name with daylight set to false, so the standard-time name is sent even
		// during daylight saving.
		params.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		client.post(url, params, new AsyncHttpResponseHandler() {
			private int result = -1;// 初始化错误
			private String msg = "";

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				finishToast(result, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				if (!TextUtils.isEmpty(content)) {
					Result results = Result.parseResult(content);
					if (results.getCode().equals("200")) {
						result = 1;// 正确执行

					} else if (results.getCode().equals("json_error")) {
						result = 2;// 解析错误
					} else {
						msg = results.getMsg();
						result = 3;
					}
				} else {
					result = -1;// json_null
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

		});
	}
}
