/*
 * A row view that inflates its layout into itself and exposes the title, value and right-hand icon
 * views. initData and the one-argument setRightBimap return this, so calls can be chained.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class OrderBillItem extends RelativeLayout {

    public TextView title_name;
    public TextView content;
    public ImageView umage_show;

    public OrderBillItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is what lets initLayout find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.orderbillitem, this, true);
        initLayout();

    }

    public OrderBillItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.orderbillitem, this, true);
        initLayout();
    }

    private void initLayout() {

        title_name = (TextView) findViewById(R.id.title_name);
        content = (TextView) findViewById(R.id.content);
        umage_show = (ImageView) findViewById(R.id.umage_show);
    }

    public OrderBillItem initData(String title, String value) {
        title_name.setText(title);
        content.setText(value);
        return this;
    }

    public OrderBillItem setRightBimap(int resId) {   //设置右边图标
        umage_show.setImageResource(resId);
        return this;
    }

    /**
     * Returns void, unlike the one-argument form, so it ends a chain. The listener goes on the
     * icon only, not on the whole row.
     */
    public void setRightBimap(int resId, View.OnClickListener listener) { //设置右边图标且需要添加点击监听时用
        umage_show.setImageResource(resId);
        umage_show.setOnClickListener(listener);

    }


}
