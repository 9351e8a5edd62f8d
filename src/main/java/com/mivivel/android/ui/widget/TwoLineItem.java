/*
 * Shows two text views from an inflated layout; initData sets both lines and returns this so
 * creation and filling can be chained.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class TwoLineItem extends LinearLayout {

    private TextView one;
    private TextView two;

    public TwoLineItem(Context context) {
        super(context);
        // Attaching to this LinearLayout lets initLayout find both text views by id.
        LayoutInflater.from(context).inflate(R.layout.two_line_item, this, true);
        initLayout();
    }

    public TwoLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.two_line_item, this, true);
        initLayout();
    }

    private void initLayout() {
        one = (TextView) findViewById(R.id.one);
        two = (TextView) findViewById(R.id.two);
    }

    public TwoLineItem initData(String firstLine, String secondLine) {
        one.setText(firstLine);
        // An empty or null second line is shown as an empty string, while the first line is set
        // exactly as given.
        if (TextUtils.isEmpty(secondLine)) {
            two.setText("");
        } else {
            two.setText(secondLine);
        }
        return this;
    }

}
