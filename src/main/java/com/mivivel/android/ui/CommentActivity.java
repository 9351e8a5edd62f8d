/*
 * Lets the user rate and review one product of an order with a star rating, up to 1000 characters
 * of text and up to five photos. Tapping a photo slot records its index in photoIndex and its view
 * in tempImageView, then opens a camera/album/delete dialog; onActivityResult scales the picture
 * and stores it as Base64 in photoBase64 at that index. Submitting shows progress and calls
 * uploadFile(0), which uploads the filled slots one after another, each starting only when the
 * previous request finishes, and keeps the returned urls. After the last slot, comments() posts
 * the review with those urls and, on success, returns RESULT_OK with the item index and finishes.
 */
package com.mivivel.android.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.Address;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.Result;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.widget.BottomConfirmView;
import com.mivivel.android.ui.widget.CommentItem;
import com.mivivel.android.ui.widget.SingleProductOrderItem;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements OnClickListener {

	private LinearLayout layout;
	private BottomConfirmView bcv;
	private LinearLayout bottomLayout;
	/**
	 * This field is shared by the photo loop and the click handlers. After setup it holds the
	 * index of the photo slot last tapped. onActivityResult writes the chosen picture into
	 * photoBase64 at this index.
	 */
	private int photoIndex;
	private ProductOrder productOrder;
	/**
	 * Index of the reviewed product in productOrder's product list; it is also sent back in the
	 * result intent.
	 */
	private int id=0;
	private CommentItem commentItem;
	private CommentItem tempCommentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		// initLayout reads productOrder's product list at index id, so this extra must be present
		// and id must be in range.
		productOrder=(ProductOrder) getIntent().getSerializableExtra("productOrder");
		id=getIntent().getIntExtra("id", 0);
		initLayout();
		
	}
	private void initLayout() {
		TitleView titleView=(TitleView) findViewById(R.id.title_view);
		titleView.setTitle(getString(R.string.evaluate));
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		layout=(LinearLayout) findViewById(R.id.layout);
		// 影藏键盘
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		
			commentItem=new CommentItem(this);	
			// The card shows the single product at index id of the order.
			commentItem.getProductOrder().initData(SingleProductOrderItem.LIST_ITEM,productOrder.getProductList().get(id));
			commentItem.getAdvance_friends().addTextChangedListener(
					new TextWatcher() {
						// Set in beforeTextChanged and read in afterTextChanged to test the length
						// against the limit.
						CharSequence temp = "";

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							temp = s;

						}

						@Override
						public void afterTextChanged(Editable s) {
							int editStart = commentItem.getAdvance_friends()
									.getSelectionStart();
							int editEnd = commentItem.getAdvance_friends()
									.getSelectionEnd();
							// Past 1000 characters, the range from one before the selection start
							// to the selection end is deleted, which removes the character just
							// typed at the cursor, and the counter turns red.
							if (temp.length() > 1000) {
								s.delete(editStart - 1, editEnd);
								commentItem.getText_count().setTextColor(CommentActivity.this.getResources().getColor(R.color.red));
								
							} else {
								commentItem.getText_count().setTextColor(CommentActivity.this.getResources().getColor(R.color.grey));
							}
							// The counter is built from the text after any deletion, for example
							// "37/1000".
							commentItem.getText_count().setText(
									s.toString().length() + "/1000");

						}
					});
			commentItem.getEvaluationStar().setType(2);
			// A new review starts at five stars, so sending without touching the stars submits a
			// ranking of 5.
			commentItem.getEvaluationStar().setRating(5);
			// The loop uses the field photoIndex, so each listener copies the current value into self.
			// Without that copy, every slot would see the value left after the loop, which is 5.
			for (photoIndex = 0; photoIndex < 5; photoIndex++) {
				commentItem.getImageView(photoIndex).setOnClickListener(new OnClickListener() {
					CommentItem commentItems = commentItem;
					int self = photoIndex;
					@Override
					public void onClick(View v) {
						tempCommentItem = commentItems;
						// onActivityResult and the delete button draw into this view, so it must
						// point at the tapped slot before the dialog acts.
						tempImageView = commentItem.getImageView(self);
						selectPhotoDialog();
						// Stores the tapped slot so the picture result lands in the matching
						// photoBase64 and urls positions.
						photoIndex = self;
					}
				});
			}
		layout.addView(commentItem);
		bcv=new BottomConfirmView(this).initData(getString(R.string.evaluate));
		bottomLayout=(LinearLayout) findViewById(R.id.bottomLayout);
		bottomLayout.addView(bcv);
		bcv.text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					String content = commentItem.getAdvance_friends().getText().toString();
					// Content that replaceBlank reduces to nothing counts as empty, so the review
					// is refused and nothing is uploaded.
					if (StringUtils.isNotNullOrEmpty(Utils.replaceBlank(content))) {
						showProgress();
						// Starts the upload chain at slot 0; the progress shown here is dismissed
						// only in comments().
						uploadFile(0);
					} else {
						Toast.makeText(CommentActivity.this,
								R.string.input_commodity_context, Toast.LENGTH_SHORT)
								.show();
					}
			}
		});
	}
	/**
	 * Puts the stored id number into the edit field and, for each card image address that is not
	 * empty, keeps the address and loads the image into the matching view.
	 */
	public void initData() {
		idcode_edit.setText(address.getIdCardNo());
		if (StringUtils.isNotNullOrEmpty(address.getIdCardImage1())) {
			front_url = address.getIdCardImage1();
			Utils.setWebImageFull(CommentActivity.this, idcode_front_iamge,
					address.getIdCardImage1());
		}
		if (StringUtils.isNotNullOrEmpty(address.getIdCardImage2())) {
			back_url = address.getIdCardImage2();
			Utils.setWebImageFull(CommentActivity.this, idcode_back_iamge,
					address.getIdCardImage2());
		}
	}

	@Override
	public void onClick(View v) {
		// Records which card image was tapped (1 front, 2 back) in _iamge before opening the same
		// photo dialog.
		switch (v.getId()) {
		case R.id.idcode_front_iamge:
			_iamge = 1;
			selectPhotoDialog();
			break;
		case R.id.idcode_back_iamge:
			_iamge = 2;
			selectPhotoDialog();
			break;

		default:
			break;
		}
	}
	private int _iamge;
	private Address address;
	private String front_url;
	private String front_photoData;
	private String back_url;
	private String back_photoData;
	private Bitmap front_bitmap;
	private Bitmap back_bitmap;
	private ImageView idcode_front_iamge;
	private ImageView idcode_back_iamge;
	private boolean setIndexCountry;
	private boolean setIndexCity;
	private EditText idcode_edit;
	private Bitmap tempBitmap;
	private ImageView tempImageView;
	/**
	 * One Base64 picture per photo slot, indexed like the slot views; null or empty means the slot
	 * is skipped on upload.
	 */
	private String[] photoBase64=new String[5];
	/**
	 * Server urls returned for each uploaded slot, parallel to photoBase64; only non-null entries
	 * are sent with the review.
	 */
	private String[] urls=new String[5];

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves the slot's picture and thumbnail
		// as they were.
		switch (resultCode) {
		case RESULT_OK:

			if (requestCode == ALBUM_PICTURE) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				Bitmap bmp = null;
				Bitmap img = null;
				try {
					img = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (img != null) {
						bmp = ImageTools.zoomBitmap(img);
						// The scaled bitmap, not the full-size one, is encoded and shown, so the
						// upload size follows zoomBitmap's output.
						photoBase64[photoIndex]=ImageTools.bitmapToBase64(bmp);
						tempImageView.setBackgroundDrawable(ImageTools.bitmapToDrawable(bmp));
						
						// Only the original is recycled; the scaled bitmap stays alive because the
						// thumbnail drawable uses it.
						img.recycle();
					} else {
						Toast.makeText(this, R.string.please_select_picture,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == CAMERA_PICTURE) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A sample size of 8 decodes every eighth pixel in each direction, so a 4000x3000
				// photo becomes 500x375 before scaling.
				option.inSampleSize = 8;
				Bitmap bmp=null;
				String filePath=Environment.getExternalStorageDirectory()+"/image.jpg";
				File file=new File(filePath);
				System.out.println("file = "+ file.getAbsolutePath());
				// Without the file, bmp stays null and the user gets the select-a-picture toast
				// instead.
				if (file.exists()) {
					int photoDegree = ImageTools.readPictureDegree(file.getAbsolutePath());
					Bitmap cameraBitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_DIR, option);
					 bmp=cameraBitmap;
					 // Turns the decoded image by the angle readPictureDegree gave for the file,
					 // so the thumbnail and upload show the photo upright.
					 bmp = ImageTools.rotaingImageView(bmp, photoDegree);
					 
				}

				if (bmp != null) {
					tempBitmap = ImageTools.zoomBitmap(bmp);
					photoBase64[photoIndex]=ImageTools.bitmapToBase64(tempBitmap);
					tempImageView.setBackgroundDrawable(ImageTools.bitmapToDrawable(tempBitmap));
					bmp.recycle();
					
				} else {
					Toast.makeText(this, R.string.please_select_picture,
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		default:
			break;
		}
	}

	@Override
	public void selectPhotoDialog(){
		// The dialog is rebuilt on every call; each option dismisses it before acting.
		View view = LayoutInflater.from(this).inflate(R.layout.select_camera_ablum, null);
		TextView camera = (TextView) view.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_photo_dialog.dismiss();
				getSystemCamera();
			}
		});
		TextView ablum = (TextView) view.findViewById(R.id.ablum);
		ablum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_photo_dialog.dismiss();
				getSystemPicture();
			}
		});
		Button cancle = (Button) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_photo_dialog.dismiss();
			}
		});
		
		TextView del_line = (TextView) view.findViewById(R.id.del_line);
		// The delete row and its divider are shown here, since this dialog is the one used for
		// review photos.
		del_line.setVisibility(View.VISIBLE);
		TextView del = (TextView) view.findViewById(R.id.del);
		del.setVisibility(View.VISIBLE);
		del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				select_photo_dialog.dismiss();
				// The slot's picture and any url it was uploaded to are dropped with the thumbnail.
				tempImageView.setBackgroundResource(R.drawable.send_picture);
				// Clearing both arrays makes uploadFile skip the slot and comments() leave out its
				// photo parameter.
				photoBase64[photoIndex] = null;
				urls[photoIndex] = null;
			}
		});
		select_photo_dialog = new Dialog(this,R.style.MyDialog);
		select_photo_dialog.setContentView(view);
		select_photo_dialog.show();
	}
	/**
	 * Walks the slots recursively: empty slots move straight to the next index, filled ones upload
	 * and advance from onFinish, and past the last slot the review is posted. With pictures only
	 * in slots 1 and 3, the order is skip 0, upload 1, skip 2, upload 3, skip 4, then comments().
	 */
	public void uploadFile(final int index){
		if (index>=photoBase64.length) {
			comments();
		}else if(TextUtils.isEmpty(photoBase64[index])){
			uploadFile(index+1);
		}else {
			
			String url = "https://api.store.example/file/upload64";
			// 设置请求参数
			RequestParams params = new RequestParams();
			
			params.put("filename", "android.jpg");
			params.put("data", photoBase64[index]);
			client.post(url, params, new AsyncHttpResponseHandler(){
		
				private int resultCode = -1;	// 定义结果标志
				private String msg = "";  // 定义接口返回信息

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					CommentActivity.this.finishToast(resultCode,msg);
					// The chain advances whatever the outcome, so a failed upload leaves that
					// slot's url unchanged and the review is still posted.
					uploadFile(index+1);
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// 解析接口返回数据
					if(!TextUtils.isEmpty(content)){
						Result result = Result.parseResult(content); // 解析返回结果
						if (result.getCode().equals("200")) {
							try {
								resultCode = 1;
								JSONObject jsonObject = new JSONObject(result.getData());
								LogUtil.e("data1 : " + jsonObject.toString());
								// The url sits one level deeper: the parsed data holds a "data"
								// string that is itself a JSON object with a "url" field.
								String jsonString = jsonObject.getString("data");
								
								JSONObject dataJson = new JSONObject(jsonString);
								
								urls[index]=dataJson.getString("url");
									
								
							} catch (JSONException e) {
								resultCode = 2;
								e.printStackTrace();
							}
						}else if(result.getCode().equals("400002")){
							resultCode = 400002;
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
	}
	
	/**
	 * Posts the review for the product at index id, sending its product and standard ids, the
	 * text, the ranking and the order number, plus one photo parameter for each uploaded slot.
	 */
	private void comments(){
		String baseURL = "https://api.store.example/api/user/productOrder/comments";
		
		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("productId", productOrder.getProductList().get(id).getProductId());
		params.put("standardId", productOrder.getProductList().get(id).getStandardId());
		params.put("content", commentItem.getAdvance_friends().getText().toString());
		// The rating is cast to int, so a half star is dropped, for example 4.5 is sent as "4".
		params.put("ranking", String.valueOf((int)commentItem.getEvaluationStar().getRating()));
		params.put("orderNo", productOrder.getOrderNo());
		int length = urls.length;
		// Photo names follow the slot, not a running count: urls in slots 0 and 2 are sent as
		// photo1 and photo3.
		for (int i = 0; i < length; i++) {
			if (urls[i]!=null) {
				params.put("photo"+(i+1), urls[i]);
			}
		}
		client.post(baseURL, params, new AsyncHttpResponseHandler(){
					
			private int resultCode = -1;	// 定义结果标志
			private String msg = "";  // 定义接口返回信息

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the progress shown when the user tapped send, since the whole upload
				// chain ends here.
				CommentActivity.this.dismissProgress();
				CommentActivity.this.finishToast(resultCode,msg);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d("content : " + content);
				// 解析接口返回数据
				if(!TextUtils.isEmpty(content)){
					Result result = Result.parseResult(content); // 解析返回结果
					if (result.getCode().equals("200")) {
						try {
							resultCode = 1;
							JSONObject jsonObject = new JSONObject(result.getData());
							LogUtil.e("data1 : " + jsonObject.toString());
							Toast.makeText(CommentActivity.this, getString(R.string.already_evaluate), Toast.LENGTH_LONG).show();
							Intent intent=new Intent();
							intent.putExtra("id", id);
							intent.putExtra("result", "ok");
							// The caller gets the item index and "ok", so it can tell which
							// product of the order was reviewed.
							setResult(RESULT_OK,intent);
							finish();
								
							
						} catch (JSONException e) {
							resultCode = 2;
							e.printStackTrace();
						}
					}else if(result.getCode().equals("400002")){
						resultCode = 400002;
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
				// A network failure dismisses progress and shows the generic web failure prompt.
				CommentActivity.this.dismissProgress();
				CommentActivity.this.showPromptToast(CommentActivity.this.getString(R.string.web_fail));
			}
		});
	}

}
