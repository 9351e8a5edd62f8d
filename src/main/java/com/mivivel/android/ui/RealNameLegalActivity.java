/*
 * Shows a form for a person's real name, ID number and the front and back photos of an ID card,
 * and submits them to the server for real-name verification. initData fills the form from saved
 * preferences, photo picks arrive in onActivityResult as base64 strings, and Save starts a chain
 * of network calls. A new front photo is uploaded first, its success handler uploads a new back
 * photo if there is one, and the last success calls realNameVerify. That call sends the name, the
 * number and whichever photo URLs are known. On success it saves the photo URLs, refreshes user
 * info and finishes with RESULT_OK.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameLegalActivity extends BaseActivity implements View.OnClickListener {
	private TitleView title_view;
	private TextView send_idcode_front_text;
	private TextView send_idcode_back_text;
	private ImageView idcode_front_iamge,idcode_back_iamge;
	private EditText name_edit,idcode_edit;
	private Button save;
	/**
	 * Set by the tap on either photo before the picker opens, and read in onActivityResult to
	 * decide which side the returned picture belongs to.
	 */
	private boolean is_front_iamge=false;
	private Bitmap front_bitmap,back_bitmap;
	/**
	 * Base64 of the scaled bitmap; a non-empty value means a new photo is waiting to be uploaded
	 * when Save is pressed.
	 */
	private String front_photoData,back_photoData;//照片数据流
	/**
	 * Also filled from preferences in initData, so realNameVerify can resend earlier photos when
	 * no new ones were picked.
	 */
	private String front_url,back_url; //上传获取的服务器照片URL
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_legal);
		initLayout();
		initData();
	}

	private void initLayout() {
		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(getString(R.string.realname_legal));
		title_view.left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		title_view.left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_view.setRightText(getString(R.string.help_text));
		title_view.right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(RealNameLegalActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://m.shop.example/Clearance-Tariff.html");
				startActivity(intent);
			}
		});
		
		name_edit=(EditText) findViewById(R.id.name_edit);
		idcode_edit=(EditText) findViewById(R.id.idcode_edit);
		
		send_idcode_front_text=(TextView) findViewById(R.id.send_idcode_front_text);
		String frontText= getString(R.string.send_idcode_front);
		SpannableString front_ss= new SpannableString(frontText);
		ForegroundColorSpan frontSpan = new ForegroundColorSpan(getResources().getColor(R.color.deep_grey));
		// Colours only the last two characters: for a 10-character string the span covers indexes
		// 8 to 10, end excluded.
		front_ss.setSpan(frontSpan, frontText.length()-2, frontText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		send_idcode_front_text.setText(front_ss);
		
		send_idcode_back_text=(TextView) findViewById(R.id.send_idcode_back_text);
		String backText= getString(R.string.send_idcode_back);
		SpannableString back_ss= new SpannableString(backText);
		ForegroundColorSpan backSpan = new ForegroundColorSpan(getResources().getColor(R.color.deep_grey));
		back_ss.setSpan(backSpan, backText.length()-2, backText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		send_idcode_back_text.setText(back_ss);
		
		idcode_front_iamge=(ImageView) findViewById(R.id.idcode_front_iamge);
		idcode_front_iamge.setOnClickListener(this);
		idcode_back_iamge=(ImageView) findViewById(R.id.idcode_back_iamge);
		idcode_back_iamge.setOnClickListener(this);
		
		save=(Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		
	}
	private void initData() {
		// Each saved value is shown only when non-empty, with the cursor placed at the end of the
		// text.
		String realName=PreferenceSetting.getStringData("realName");
		if(StringUtils.isNotNullOrEmpty(realName)){
			name_edit.setText(realName);
			name_edit.setSelection(realName.length());
		}
		String idCardNo=PreferenceSetting.getStringData("idCardNo");
		if(StringUtils.isNotNullOrEmpty(idCardNo)){
			idcode_edit.setText(idCardNo);
			idcode_edit.setSelection(idCardNo.length());
		}
		String idCardImage1=PreferenceSetting.getStringData("idCardImage1");
		if(StringUtils.isNotNullOrEmpty(idCardImage1)){
			// Keeping the saved URL means verification still includes this side even if the user
			// picks no new photo.
			front_url=idCardImage1;
			Utils.setWebImageFull(this, idcode_front_iamge, idCardImage1);
		}
		String idCardImage2=PreferenceSetting.getStringData("idCardImage2");
		if(StringUtils.isNotNullOrEmpty(idCardImage2)){
			back_url=idCardImage2;
			Utils.setWebImageFull(this, idcode_back_iamge, idCardImage2);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			// Both text fields must be filled before anything is sent; photos are optional here.
			if(StringUtils.isNotNullOrEmpty(name_edit.getText().toString())&&StringUtils.isNotNullOrEmpty(idcode_edit.getText().toString())){
				// When both photos are new, only the front is uploaded now; its success handler
				// goes on to upload the back.
				if(StringUtils.isNotNullOrEmpty(front_photoData)&&StringUtils.isNotNullOrEmpty(back_photoData)){
					uploadFile(front_photoData,true);
				}else if(StringUtils.isNotNullOrEmpty(front_photoData)){
					uploadFile(front_photoData,true);
				}else if(StringUtils.isNotNullOrEmpty(back_photoData)){
					uploadFile(back_photoData,false);
				}else{
					// No new photos, so verification goes straight out with any URLs restored from
					// preferences.
					realNameVerify();
				}
			}else{
				// Only one toast is shown, and a missing name is reported before a missing ID
				// number.
				if(!StringUtils.isNotNullOrEmpty(name_edit.getText().toString())){
					Toast.makeText(this, R.string.please_input_name
							, Toast.LENGTH_SHORT).show();
				}else if(!StringUtils.isNotNullOrEmpty(idcode_edit.getText().toString())){
					Toast.makeText(this, R.string.please_input_idcode, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.idcode_front_iamge:
			is_front_iamge=true;
			selectPhotoDialog();
			break;
			
		case R.id.idcode_back_iamge:
			is_front_iamge=false;
			selectPhotoDialog();
			break;
		default:
			break;
		}
		
	}

	public void uploadFile(String photoData,final boolean is_front) {
		String url = "https://api.shop.example/file/upload64";
		RequestParams params = new RequestParams();

		// The image goes as a base64 form field with a fixed file name, not as a multipart file.
		params.put("filename", "android.jpg");
		params.put("data",photoData);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			// Each request has its own code and message, set in onSuccess and read by onFinish to
			// pick the message shown.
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
				if (!TextUtils.isEmpty(content)) {
					Result result = Result.parseResult(content);
					if (result.getCode().equals("200")) {
						try {
							// Set before parsing so a good response counts as success; a
							// JSONException below changes it to 2.
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : "+jsonObject.toString());
							// The URL sits two levels deep: the result's data holds a "data"
							// string that is parsed again to read "url".
							String jsonString = jsonObject.getString("data");
							JSONObject jObject=new JSONObject(jsonString);
							if (is_front) {
								front_url=jObject.getString("url");
								// Chaining from the success handler keeps the order front upload,
								// back upload, verify, and stops the chain when any step fails.
								if(StringUtils.isNotNullOrEmpty(back_photoData)){
									uploadFile(back_photoData,false);
								}else{
									realNameVerify();
								}
							}else{
								back_url=jObject.getString("url");
								realNameVerify();
							}
						} catch (JSONException e) {
							// A malformed body stops the chain here, so no verification request is
							// sent.
							resultCode = 2;
							e.printStackTrace();
						}
					} else if (result.getCode().equals("400002")) {
						resultCode = 400002;
					} else if (result.getCode().equals("json_error")) {
						resultCode = 2;
					} else {
						msg=result.getMsg();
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
				// A network failure also stops the chain; no later step starts.
				showPromptToast(getString(R.string.web_fail));
			}
		});
	}
	
	public void realNameVerify() {
		String url;
		try {
			// Name and ID number are URL-encoded as UTF-8, so a name "Li Ming" is sent as
			// "Li+Ming"; the access token is appended as stored.
			url = BuildConfig.realNameLegalUrl()+"?accessToken="+PreferenceSetting.getStringData("access_token")
						+"&realName="+URLEncoder.encode(name_edit.getText().toString(), "utf-8")
						+"&idCardNo="+URLEncoder.encode(idcode_edit.getText().toString(), "utf-8");
			// Each image parameter is added only when a URL is known from an upload in this screen
			// or from preferences.
			if(StringUtils.isNotNullOrEmpty(front_url)){
				url+="&idCardImage1="+URLEncoder.encode(front_url, "utf-8");
			}
			if(StringUtils.isNotNullOrEmpty(back_url)){
				url+="&idCardImage2="+URLEncoder.encode(back_url, "utf-8");
			}
			RequestParams params = new RequestParams();
			// The PUT carries an empty params object; all data travels in the query string.
			client.put(this, url, params,new AsyncHttpResponseHandler() {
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
					if (!TextUtils.isEmpty(content)) {
						Result result = Result.parseResult(content);
						if (result.getCode().equals("200")) {
								resultCode = 1;
								Toast.makeText(RealNameLegalActivity.this, R.string.realname_legal_success, Toast.LENGTH_SHORT).show();
								// Saving the URLs lets initData show these photos the next time
								// the screen opens.
								if (StringUtils.isNotNullOrEmpty(front_url)) {
									PreferenceSetting.saveStringData("idCardImage1", front_url);
								}
								if (StringUtils.isNotNullOrEmpty(back_url)) {
									PreferenceSetting.saveStringData("idCardImage2", back_url);
								}
								LoginActivity.getUserInfo();
								
								Intent mIntent=new Intent();
								// The caller gets RESULT_OK with an empty intent as the signal
								// that verification succeeded.
								setResult(RESULT_OK, mIntent);
								finish();
						} else if (result.getCode().equals("400002")) {
							resultCode = 400002;
						} else if (result.getCode().equals("json_error")) {
							resultCode = 2;
						} else {
							msg=result.getMsg();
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
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this is not expected; if it happens no
			// request is made.
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// Only RESULT_OK is handled; a cancelled pick or capture leaves the form as it was.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == ALBUM_PICTURE) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				
				// Picks the bitmap held for the side chosen by the last photo tap.
				Bitmap save_bitmap = is_front_iamge?front_bitmap:back_bitmap;
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,originalUri);// 获得图片
					if (photo != null) {
						if (save_bitmap != null) {
							// The earlier bitmap for this side is recycled before being replaced,
							// to free its pixel memory.
							save_bitmap.recycle();
						}
						// The scaled bitmap is stored, encoded to base64 for upload and shown as
						// the view's background.
						save_bitmap = ImageTools.zoomBitmap(photo);
						if (is_front_iamge) {
							front_bitmap = save_bitmap;
							front_photoData = ImageTools.bitmapToBase64(save_bitmap);
							idcode_front_iamge.setBackgroundDrawable(ImageTools.bitmapToDrawable(save_bitmap));
						}else{
							back_bitmap = save_bitmap;
							back_photoData = ImageTools.bitmapToBase64(save_bitmap);
							idcode_back_iamge.setBackgroundDrawable(ImageTools.bitmapToDrawable(save_bitmap));
						}
					}else {
						// A null bitmap means no picture could be read, so the user is asked to
						// choose again.
						Toast.makeText(RealNameLegalActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == CAMERA_PICTURE) {

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Decodes at one eighth of the width and height, so a 4000x3000 photo becomes
				// 500x375 before scaling.
				bitmapOptions.inSampleSize = 8;
				File file = new File(Environment.getExternalStorageDirectory()+ "/image.jpg");
				System.out.println("file = " + file.getAbsolutePath());
				// The bitmap is decoded only when this file exists; otherwise it stays null and
				// the toast below is shown.
				if (file.exists()) {
					
					int degree=ImageTools.readPictureDegree(file.getAbsolutePath());
					
					bitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_DIR, bitmapOptions);
					// Turns the decoded image by the rotation read from the file at that path.
					bitmap = ImageTools.rotaingImageView(bitmap, degree);
				}
				
				if (bitmap != null) {
					if (is_front_iamge) {
						front_bitmap=ImageTools.zoomBitmap(bitmap);
						front_photoData = ImageTools.bitmapToBase64(front_bitmap);
					}else{
						back_bitmap=ImageTools.zoomBitmap(bitmap);
						back_photoData = ImageTools.bitmapToBase64(back_bitmap);
					}
					if (is_front_iamge) {
						idcode_front_iamge.setBackgroundDrawable(ImageTools.bitmapToDrawable(front_bitmap));
					}else{
						idcode_back_iamge.setBackgroundDrawable(ImageTools.bitmapToDrawable(back_bitmap));
					}
					// The sampled, rotated source is recycled once the zoomed result has been
					// encoded and displayed.
					bitmap.recycle();
				}else {
					Toast.makeText(RealNameLegalActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}
	}
	
}
