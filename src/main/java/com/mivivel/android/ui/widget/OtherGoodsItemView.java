/*
 * A goods item view that inflates its layout into itself and keeps public references to the icon,
 * title and price views, so that callers fill them in directly.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class OtherGoodsItemView extends RelativeLayout {

    public ImageView top_icon;
    public TextView title;
    public TextView price;

    public OtherGoodsItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.othergoodsitem, this, true);
        initLayout();
    }

    public OtherGoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.othergoodsitem, this, true);
        initLayout();
    }

    /**
     * Both constructors inflate before calling this, because findViewById only finds views that
     * are already attached as children.
     */
    private void initLayout() {

        top_icon = (ImageView) findViewById(R.id.top_icon);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
    }



}
