/*
 * Provides a reusable title bar: it inflates a fixed layout and exposes its child views as public
 * fields, so callers set icons, click handlers and visibility on them directly. A few helpers set
 * the centre and right text and toggle the main_point view.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class TitleView extends RelativeLayout {
    public TextView center_title;
    public LinearLayout left_layout;
    public ImageView left_icon;
    public LinearLayout right_layout;
    public ImageView right_icon;
    public LinearLayout search;
    public TextView right_text;
    public ImageView main_point;
    public TextView shoppingCart_count;


    public TitleView(Context context) {
        super(context);

        // The inflated children attach directly under this RelativeLayout so initLayout can look
        // them up by id.
        LayoutInflater.from(context).inflate(R.layout.title, this, true);
        initLayout();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title, this, true);
        initLayout();
    }

    private void initLayout() {
        center_title = (TextView) findViewById(R.id.center_title);
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_icon = (ImageView) findViewById(R.id.left_icon);
        main_point = (ImageView) findViewById(R.id.main_point);
        right_layout = (LinearLayout) findViewById(R.id.right_layout);
        right_icon = (ImageView) findViewById(R.id.right_icon);
        right_text = (TextView) findViewById(R.id.right_text);
        search = (LinearLayout) findViewById(R.id.search);
        shoppingCart_count = (TextView) findViewById(R.id.shoppingCart_count);
    }


    public void setTitle(String text) {
        center_title.setText(text);
    }

    public void setRightText(String text) {
        right_text.setText(text);
    }

    /**
     * Reads back whatever text the right view currently shows, as a String.
     */
    public String getRightText() {
        return right_text.getText().toString();
    }


    public void setMain_pointVisible(boolean isVisible) {
        // findViewById returns null when the layout lacks the id, so this guard keeps the toggle
        // from throwing; GONE also releases the view's space in the layout.
        if (main_point != null) {
            if (isVisible) {
                main_point.setVisibility(View.VISIBLE);
            } else {
                main_point.setVisibility(View.GONE);
            }
        }
    }

}
