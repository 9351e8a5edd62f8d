/*
 * Shows the signed-in user's account screen from values kept in PreferenceSetting, and sends each
 * row click either to a sub-screen or to the photo picker inherited from BaseActivity. Results
 * come back through onActivityResult. A picked or captured picture is scaled, shown,
 * Base64-encoded into photoData and then posted by updatePhoto64. The phone and nickname screens
 * return the new value to display. photoData must be set before updatePhoto64 runs, because the
 * request reads that field; the avatar itself is the static head_bitmap shared with BaseActivity,
 * so it outlives this screen and initLayout shows it again on the next visit.
 */
package com.mivivel.android.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.CircleImageView;
import com.mivivel.android.ui.widget.MyEzheItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings screen: avatar upload, phone number display, and entry points to change the
 * nickname, the login password or add/change the payment password.
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	
	private CircleImageView user_head;//用户头像
	private RelativeLayout head_setting;
	
	private MyEzheItem nickname;//修改昵称
	private MyEzheItem update_phone;//修改手机号
	private MyEzheItem update_password;//修改密码
	private MyEzheItem update_paypassword;//修改支付密码
	/**
	 * Base64 text of the zoomed avatar, written just before each updatePhoto64 call, which sends
	 * it as the data parameter.
	 */
	private String photoData;
	/**
	 * Request codes for UpdatePhoneActivity and UpdateNickNameActivity. They differ from
	 * ALBUM_PICTURE (1001) and CAMERA_PICTURE (1002), so onActivityResult can tell them apart.
	 */
	private int UPDATE_PHONE=1;	
	private int UPDATE_NICKNAME=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting_activity);
		initLayout();
	}
	private void initLayout(){
		titleView=(TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.account_setting));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_setting=(RelativeLayout) findViewById(R.id.head_setting);
		head_setting.setOnClickListener(this);
		
		user_head=(CircleImageView) findViewById(R.id.user_head);
		// A bitmap kept from an earlier pick in this process is shown directly; otherwise the
		// saved photo URL is loaded through Utils.
		if(head_bitmap!=null){
			user_head.setImageBitmap(head_bitmap);
		}else{
			String photoUrl=PreferenceSetting.getStringData("photo");
			Utils.setWebImageUser(AccountSettingActivity.this,this.user_head,photoUrl);
		}
		nickname=(MyEzheItem) findViewById(R.id.nickname);
		nickname.setTitle(getString(R.string.NIKE_NAME));
		nickname.setIconVisible(false);
		nickname.setContent(PreferenceSetting.getStringData("nike_name"));
		nickname.setOnClickListener(this);
		update_phone=(MyEzheItem) findViewById(R.id.update_phone);
		update_phone.setTitle(getString(R.string.UPDATE_PHONE));
		update_phone.setIconVisible(false);
		String phone=PreferenceSetting.getStringData("register_phone");
		// Masks digits 3 to 6. For example, "13812345678" is shown as "138****5678".
		if(StringUtils.isNotNullOrEmpty(phone)&&phone.length()>7){
			// A phone of seven characters or fewer leaves the row content unset.
			update_phone.setContent(phone.substring(0, 3) + "****" + phone.substring(7));			
		}
		update_phone.setOnClickListener(this);
		
		update_password=(MyEzheItem) findViewById(R.id.update_password);
		update_password.setTitle(getString(R.string.UPDATE_PASSWORD));
		update_password.setIconVisible(false);
		update_password.setOnClickListener(this);
		
		update_paypassword=(MyEzheItem) findViewById(R.id.update_paypassword);
		update_paypassword.setTitle(getString(R.string.FIND_PAYPASSWORD));
		//根据tradePasswd设置支付密码文字
		String tradePassword=PreferenceSetting.getStringData("tradePasswd");
		// The title starts as the change text and switches to the add text when tradePasswd is
		// empty or missing; for example, after logout it has been saved as "", so the add title is
		// shown.
		if(!StringUtils.isNotNullOrEmpty(tradePassword)){
			update_paypassword.setTitle(getString(R.string.ADD_PAYPASSWORD));
		}
		update_paypassword.setIconVisible(false);
		update_paypassword.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click; the photo row and unknown ids never use it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.head_setting://选择拍照选择图片
			selectPhotoDialog();
			break;
		case R.id.nickname://修改昵称
			intent.setClass(AccountSettingActivity.this, UpdateNickNameActivity.class);
			intent.putExtra("nike_name", PreferenceSetting.getStringData("nike_name"));
			// Started for a result, so the returned nickname can update the row without rereading
			// preferences.
			startActivityForResult(intent, UPDATE_NICKNAME);
			break;
		case R.id.update_phone://修改手机号
			intent.setClass(AccountSettingActivity.this, UpdatePhoneActivity.class);
			startActivityForResult(intent, UPDATE_PHONE);
			break;
		case R.id.update_password://修改密码
			intent.setClass(AccountSettingActivity.this, UpdatePasswordActivity.class);
			// Plain startActivity: nothing comes back from the login password screen.
			startActivity(intent);
			break;
		case R.id.update_paypassword://修改支付密码
			// Read again at click time rather than taken from initLayout, so the add/change choice
			// follows the value stored now.
			String tradePassword=PreferenceSetting.getStringData("tradePasswd");
			//已设置支付密码则修改，否则添加
			if(StringUtils.isNotNullOrEmpty(tradePassword)){
				intent.setClass(AccountSettingActivity.this, UpdatePayPasswordActivity.class);
				intent.putExtra("isReset", true);
				startActivity(intent);
			}else{
				intent.setClass(AccountSettingActivity.this, AddPayPasswordActivity.class);
				startActivity(intent);			
			}
			break;
		default:
			break;
		}
	}
	

	/*
	 * Activity等系统回调方法
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == ALBUM_PICTURE) {//相册取图片
				 ContentResolver resolver = getContentResolver();
	                // 照片的原始资源地址
	                Uri originalUri = data.getData();
	                try {
	                    // Any exception from this decode lands in the catch and shows the same
	                    // prompt as a null bitmap.
	                    Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
	                    if(photo!=null){	
	                    	// The previous avatar bitmap is recycled only once the new picture is
	                    	// decoded, so a picture that fails keeps the avatar shown.
	                    	if(head_bitmap!=null){
	                    		head_bitmap.recycle();
	                    	}
	                    	// The zoomed copy is what is kept, encoded and uploaded; the full
	                    	// decoded photo is not stored.
	                    	head_bitmap=ImageTools.zoomBitmap(photo);
	                    	photoData=ImageTools.bitmapToBase64(head_bitmap);
	                    	user_head.setImageBitmap(head_bitmap);
	                    	updatePhoto64();
	                    	
	                    }else{
							Toast.makeText(AccountSettingActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();	                    	
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
						Toast.makeText(AccountSettingActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
	                }
			} else if (requestCode == CAMERA_PICTURE) {//相机拍取
				Bitmap bitmap=null;
				BitmapFactory.Options bfoOptions =new  BitmapFactory.Options();   
				// inSampleSize 8 keeps one pixel in eight along each side, so a 4000x3000 capture
				// decodes to 500x375 before rotation and zooming.
				bfoOptions.inSampleSize = 8; 
				// This is the same path as SD_CARD_TEMP_DIR, where getSystemCamera asked the
				// camera app to write the picture.
				File file_temp = new File(Environment.getExternalStorageDirectory()+"/image.jpg");
				System.out.println("file = " + file_temp.getAbsolutePath());
				if (file_temp.exists()) { 
					// The degree read from the file is applied to the decoded bitmap by
					// rotaingImageView.
					int degree = ImageTools.readPictureDegree(file_temp.getAbsolutePath());
					bitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_DIR, bfoOptions);
					bitmap = ImageTools.rotaingImageView(bitmap, degree);
				}
				if (bitmap != null) {
					if(head_bitmap!=null){
						head_bitmap.recycle();
					}
					head_bitmap=ImageTools.zoomBitmap(bitmap);
					photoData=ImageTools.bitmapToBase64(head_bitmap);
					user_head.setImageBitmap(head_bitmap);
					updatePhoto64();
					// The intermediate bitmap is recycled only after head_bitmap, photoData and
					// the view have been set from the zoomed result.
					bitmap.recycle();
                }else{
					Toast.makeText(AccountSettingActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
                }
			}else if(requestCode==UPDATE_PHONE){
				if(data!=null){
					String phone=data.getStringExtra("phone");
					// Same masking rule as initLayout; a missing or short phone keeps the previous
					// text.
					if(StringUtils.isNotNullOrEmpty(phone)&&phone.length()>7){
						update_phone.setContent(phone.substring(0, 3) + "****" + phone.substring(7));			
					}
				}
				
			}else if(requestCode==UPDATE_NICKNAME){
				// The nickname screen returns the new value under nike_name, the same key used to
				// send it the current one.
				nickname.setContent(data.getStringExtra("nike_name"));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts photoData as a Base64 image named android.jpg and shows the progress dialog while the
	 * request runs. onSuccess turns the response into a result code (1 success, 2 parse error, 3
	 * server message, 400002 expired login, -1 empty body), and onFinish hands that code to
	 * finishToast. On success the new photo URL is saved under the photo key, so later visits load
	 * it when head_bitmap is null.
	 */
	private void updatePhoto64() {
		String baseURL = "https://api.shop.example/api/user";
		baseURL += "/uploadPhoto64";
		RequestParams params = new RequestParams();
		params.put("fileName", "android.jpg");
		params.put("data",photoData);
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// A failed request never sets this, so finishToast receives -1 and shows nothing, and
			// the toast from onFailure is the only message.
			private int result = -1;// 初始化错误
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
				finishToast(result, msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					Result results = Result.parseResult(content);
					if (results.getCode().equals("200")) {
						result = 1;// 正确执行
						Toast.makeText(AccountSettingActivity.this, R.string.UPDATE_PHOTO_SUCCESS, Toast.LENGTH_SHORT).show();
						try {
							// results.getData() is JSON text whose data field is another JSON
							// string, and that string's uploadFile field is a third; each level is
							// parsed again from text to reach url.
							JSONObject jsonObject=new JSONObject(results.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							String dataString = jsonObject.getString("data");		
							JSONObject dataJson=new JSONObject(dataString);	
							String uploadFileString = dataJson.getString("uploadFile");
							JSONObject uploadFileJson=new JSONObject(uploadFileString);
							String url=uploadFileJson.getString("url");
							LogUtil.e("url:" + url);
							PreferenceSetting.saveStringData("photo", url);//存储头像地址
							result=1;
						} catch (JSONException e) {
							// Here the success toast has already been shown; result becomes 2 and
							// the photo key keeps its previous URL.
							result = 2;
							e.printStackTrace();
						}
					}else if (results.getCode().equals("400002")) {
						// finishToast turns 400002 into a logout followed by the login screen.
						result = 400002;// 认证失败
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
				dismissProgress();
				showPromptToast(getString(R.string.web_fail));
			}

		});
	}
}
