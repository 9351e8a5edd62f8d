/*
 * Public references to the image and text views of one product item; nothing here assigns them, so
 * each stays null until its creator fills it.
 */
package com.mivivel.android.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class ProductViewHolder
{
	public ImageView collect_icon;
	public ImageView love_icon;
	public ImageView message_icon;
	public TextView collect_num;
	public TextView love_num;
	public TextView message_num;
	public ImageView product_image;
	public TextView product_price;
	public TextView product_title;
	public TextView rmb;
	public TextView price ;
	public TextView country;
	public TextView place;
	public ImageView tuijian;
	public TextView sale_icon;
	public TextView sale ;
	public TextView ori_price;
}
