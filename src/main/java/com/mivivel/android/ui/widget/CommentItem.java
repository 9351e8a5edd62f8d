/*
 * View for one review entry that inflates comment_item and hands the order row, number label, star
 * rating, text input and five image slots to the screen building the review list. The setters only
 * swap the stored references and do not change what the inflated layout shows.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class CommentItem extends RelativeLayout {
	private TextView text_count; //编号
	private ColoredRatingBar evaluationStar; //评价星级
	private EditText advance_friends; //晒图晒单、内容
	public LinearLayout images;

	private ImageView _iamge1;
	private ImageView _iamge2;
	private ImageView _iamge3;
	private ImageView _iamge4;
	private ImageView _iamge5;
	
	private String s_iamge1;
	private String s_iamge2;
	private String s_iamge3;
	private String s_iamge4;
	private String s_iamge5;
	
	private SingleProductOrderItem productOrder;

	

	public TextView getText_count() {
		return text_count;
	}

	public void setText_count(TextView text_count) {
		this.text_count = text_count;
	}
	
	public SingleProductOrderItem getProductOrder() {
		return productOrder;
	}

	public void setProductOrder(SingleProductOrderItem productOrder) {
		this.productOrder = productOrder;
	}
	
	public ColoredRatingBar getEvaluationStar() {
		return evaluationStar;
	}

	public void setEvaluationStar(ColoredRatingBar evaluationStar) {
		this.evaluationStar = evaluationStar;
	}

	public EditText getAdvance_friends() {
		return advance_friends;
	}

	public void setAdvance_friends(EditText advance_friends) {
		this.advance_friends = advance_friends;
	}

	public LinearLayout getImagesLL() {
		return images;
	}

	public CommentItem(Context context) {
		super(context);
		// Both constructors inflate into this view before initLayout; without the inflate, every
		// findViewById there would return null.
		LayoutInflater.from(context).inflate(R.layout.comment_item, this, true);
		initLayout();
	}

	public CommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comment_item, this, true);
		initLayout();
	}

	private void initLayout() {
		productOrder = (SingleProductOrderItem) findViewById(R.id.productOrder);
		text_count = (TextView) findViewById(R.id.text_count);
		evaluationStar = (ColoredRatingBar) findViewById(R.id.evaluationStar);
		advance_friends = (EditText) findViewById(R.id.advance_friends);
		images = (LinearLayout) findViewById(R.id.images);

		_iamge1 = (ImageView) findViewById(R.id._iamge1);
		_iamge2 = (ImageView) findViewById(R.id._iamge2);
		_iamge3 = (ImageView) findViewById(R.id._iamge3);
		_iamge4 = (ImageView) findViewById(R.id._iamge4);
		_iamge5 = (ImageView) findViewById(R.id._iamge5);
	}

	public ImageView getImageView(int index) {
		// Zero-based: 0 to 3 pick the first four image views, and any other index, whether
		// negative or above 3, returns the fifth.
		if (index == 0) {
			return _iamge1;
		} else if (index == 1) {
			return _iamge2;
		} else if (index == 2) {
			return _iamge3;
		} else if (index == 3) {
			return _iamge4;
		}

		return _iamge5;
	}

	/**
	 * 根据遍历次数，返回上传图片的地址
	 */
	public String getImageString(int i) {

		// One-based, unlike getImageView: 1 to 4 pick the first four strings, and any other value,
		// including 0, returns the fifth.
		if (i == 1) {
			return s_iamge1;
		} else if (i == 2) {
			return s_iamge2;
		} else if (i == 3) {
			return s_iamge3;
		} else if (i == 4) {
			return s_iamge4;
		}
		return s_iamge5;
	}

}
