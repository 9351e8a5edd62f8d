/*
 * Shows one product comment from the evaluationinfo layout: reviewer icon, name, date, text,
 * rating, an optional service reply, purchase time, variant, up to five photos and a like button
 * with its count. The owner fills it through the setters. It seeds the like state with setUseable
 * and setSupportCount, and sets the ProductComment so like requests carry its ids. Tapping the
 * like icon with a stored access token flips isUseable and calls initSupportView(false), which
 * swaps the icon, moves count and sends a POST or DELETE; without a token it opens LoginActivity.
 * Photo taps open PhotoShowActivity with the list built by addUrl.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductComment;
import com.mivivel.android.config.BuildConfig;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.ui.BaseActivity;
import com.mivivel.android.ui.LoginActivity;
import com.mivivel.android.ui.PhotoShowActivity;
import com.mivivel.android.util.StringUtils;

import java.util.ArrayList;

public class EvaluationInfoView extends LinearLayout {
	/**
	 * Passed whole to PhotoShowActivity; addUrl only appends and nothing here removes entries.
	 */
	private ArrayList<String> urls=new ArrayList<String>();
	private Context context;
	private TextView useable_count;
	private CircleImageView icon;
	private ImageView useable_icon;

	private TextView name;
	private TextView date;
	private TextView evaluation;
	private ColoredRatingBar star;
	private LinearLayout service_reply;
	private TextView supportAns;
	private TextView buyTime;
	private TextView color_type;
	private ImageView photo1;
	private ImageView photo2;
	private ImageView photo3;
	private ImageView photo4;
	private ImageView photo5;
	private LinearLayout photo_layout;
	
	/**
	 * Seeded by setSupportCount parsing the server text, then stepped by one on each tap.
	 */
	private int count;//支持数
	private boolean isUseable=false;//是否点赞
	/**
	 * Supplies the id and product id appended to the like URLs; when null, both requests go to the
	 * bare base URL.
	 */
	private ProductComment productComment;
	public EvaluationInfoView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(
				R.layout.evaluationinfo, this, true);
		initLayout();
	}
	public EvaluationInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(
				R.layout.evaluationinfo, this, true);
		initLayout();
	}

	private void initLayout() {
		icon=(CircleImageView) findViewById(R.id.icon);
		useable_icon=(ImageView) findViewById(R.id.useable_icon);

		//点赞监听
		useable_icon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A missing or empty access token counts as logged out, so the like state stays as
				// it is and the login screen opens instead.
				if(StringUtils.isNotNullOrEmpty(PreferenceSetting.getStringData("access_token"))){
				isUseable=!isUseable;
				// false marks a user tap, so the count also changes and a request is sent, unlike
				// the true passed by setUseable.
				initSupportView(false);
				}else {
					Intent intent=new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					
					
				}
			}
		});
		name=(TextView) findViewById(R.id.name);
		date=(TextView) findViewById(R.id.date);
		evaluation=(TextView) findViewById(R.id.evaluation);
		star=(ColoredRatingBar) findViewById(R.id.star);
		star.setIndicator(true);
		service_reply=(LinearLayout) findViewById(R.id.service_reply);
		supportAns=(TextView) findViewById(R.id.supportAns);
		buyTime=(TextView) findViewById(R.id.buyTime);
		color_type=(TextView) findViewById(R.id.color_type);
		useable_count=(TextView) findViewById(R.id.useable_count);
		photo_layout=(LinearLayout) findViewById(R.id.photo_layout);
		// Each photo view passes its fixed position, 0 to 4, so a tap on photo3 opens urls entry
		// 2.
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    showPicture(0);
				
			}
		});
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicture(1);
				
			}
		});
		photo3 = (ImageView) findViewById(R.id.photo3);
		photo3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicture(2);
				
			}
		});
		photo4 = (ImageView) findViewById(R.id.photo4);
		photo4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicture(3);
				
			}
		});
		photo5 = (ImageView) findViewById(R.id.photo5);
		photo5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicture(4);
				
			}
		});
	}
	/**
	 * Sends the whole urls list as "viewListURL" and the tapped position as "index", so the viewer
	 * can start at that picture.
	 */
	public void showPicture(int index)
	{
		Intent intent=new Intent();
		intent.setClass(context, PhotoShowActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("viewListURL", urls);
		context.startActivity(intent);
	}
    /**
     * Example: with count 7, a like makes it 8 and sends a POST, and a second tap makes it 7 and
     * sends a DELETE. At count 0 an unlike leaves 0 but still sends the DELETE.
     */
    private void initSupportView(boolean isInit){
		
		if (isUseable) {//支持
			useable_icon.setImageDrawable(getResources()
					.getDrawable(R.drawable.useable));
			if (!isInit) {
				count ++;
				// Goes through setSupportCount so the label updates as well; the string is parsed
				// back into count.
				setSupportCount(count + "");
				supportComment();
			}
		} else {
			useable_icon.setImageDrawable(getResources()
					.getDrawable(R.drawable.unuseable));
			if (!isInit) {
				if (count > 0) {
					count--;
					setSupportCount(count + "");
				}
				cancleComment();
			}
					
		}
	}
	public void addUrl(String url)
	{
		urls.add(url);
	}
	public void setProductComment(ProductComment productComment) {
		this.productComment = productComment;
	}
	//是否点赞
	public void setUseable(boolean isUseable) {
		this.isUseable = isUseable;
		initSupportView(true);	
		}
	//设置点赞数量
	public void setSupportCount(String supportCount) {
		// Null, empty and the literal text "null" keep the previous count and label. Any other
		// text must be a plain integer, because Integer.parseInt throws NumberFormatException on
		// text such as "1.2k".
		if (StringUtils.isNotNullOrEmpty(supportCount)&&!"null".equals(supportCount)) {
		   count=Integer.parseInt(supportCount);
		   useable_count.setText(supportCount);
			
		}

	}
	public CircleImageView getIcon() {
		return icon;
	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setDate(String date) {
		this.date.setText(date);
	}

	public void setEvaluation(String evaluation) {
		this.evaluation.setText(evaluation);
	}

	public void setStar(float star) {
		this.star.setRating(star);
	}

	public void setSupportAns(String supportAns) {
		 // The colour span covers characters 0 to 4 of the joined text, a fixed range whatever the
		 // length of the ezhe_sevice string.
		 SpannableString styledText = new SpannableString(getResources().getString(R.string.ezhe_sevice)+supportAns);
		 // colour the service prefix
		 styledText.setSpan(new ForegroundColorSpan(
				 getResources().getColor(R.color.orange_recommendation)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.supportAns.setText(styledText);
	}
	public void setBuyTime(String buyTime) {
		this.buyTime.setText(getResources().getString(R.string.buy_time)+buyTime );
	}

	public void setColor_type(String color_type) {
		this.color_type.setText(color_type);
	}

	public void setService_replyIsVisible(boolean isVisible) {
		if (isVisible) {
			service_reply.setVisibility(View.VISIBLE);
		} else {
			service_reply.setVisibility(View.GONE);
		}
	}

	public ImageView getPhoto1() {
		return photo1;
	}

	public ImageView getPhoto2() {
		return photo2;
	}

	public ImageView getPhoto3() {
		return photo3;
	}

	public ImageView getPhoto4() {
		return photo4;
	}

	public ImageView getPhoto5() {
		return photo5;
	}
	
	/**
	 * Hiding photo1 also hides the whole photo_layout, so no photos are shown. Showing photo1
	 * again does not restore photo_layout.
	 */
	public void setPhoto1IsVisible(boolean isVisible) {
		if (isVisible) {
			photo1.setVisibility(View.VISIBLE);
		} else {
			photo1.setVisibility(View.GONE);
			photo_layout.setVisibility(View.GONE);

		}
	}

	public void setPhoto2IsVisible(boolean isVisible) {
		if (isVisible) {
			photo2.setVisibility(View.VISIBLE);
		} else {
			photo2.setVisibility(View.GONE);
		}
	}
	public void setPhoto3IsVisible(boolean isVisible) {
		if (isVisible) {
			photo3.setVisibility(View.VISIBLE);
		} else {
			photo3.setVisibility(View.GONE);
		}
	}
	public void setPhoto4IsVisible(boolean isVisible) {
		if (isVisible) {
			photo4.setVisibility(View.VISIBLE);
		} else {
			photo4.setVisibility(View.GONE);
		}
	}
	/**
	 * Uses INVISIBLE rather than GONE, so a hidden fifth photo still keeps its space in the row.
	 */
	public void setPhoto5IsVisible(boolean isVisible) {
		if (isVisible) {
			photo5.setVisibility(View.VISIBLE);
		} else {
			photo5.setVisibility(View.INVISIBLE);
		}
	}
	//点赞
	public void supportComment(){
		// Posts empty params to the base URL plus "id/productId". The handlers only call their
		// superclass, so the response never changes the view, which initSupportView has already
		// updated.
		String url= BuildConfig.getSupportCommentUrl();
		if (productComment!=null) {
			url+=productComment.getId()+"/"+productComment.getProductId();
		}					
		RequestParams params=new RequestParams();
		BaseActivity.client.post(url,params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
		
	}
	//取消点赞
	public void cancleComment(){
		// Sends a DELETE to the same path with the stored access token in the query string. When
		// productComment is null, neither the ids nor the token are appended.
		String url= BuildConfig.getSupportCommentUrl();
		if (productComment!=null) {
			url+=productComment.getId()+"/"+productComment.getProductId()+"?accessToken="+PreferenceSetting.getStringData("access_token");
		}					
		BaseActivity.client.delete(url, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
		}
}
