/*
 * Shows one product attribute name with a wrapping row of value chips and keeps at most one chip
 * selected. setStandards_value builds a chip for each non-null value and keeps the listener. Taps
 * then go through click or the deselect branch, which restyle the chips and report the chosen
 * text, or null, to the listener. setStandardsIsClick later greys and disables values that are not
 * in a given list, so the chips must exist before it is called. The selection is held only in
 * standards_selected.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.util.Utils;

public class ProductStandardsItem extends LinearLayout {
	private Context context;
	private TextView standars;
	private LinearLineWrapLayout standars_value_layout;
	private String[] standards_value;
	private String standar;
	/**
	 * Matches standards_value by index; an entry stays null where the value is null.
	 */
	private TextView[] textViews;
	/**
	 * The chip that is selected now, or null; the listener is told of each change.
	 */
	private TextView standards_selected;
	private OnSelectStandarsItemListener listener;

	public ProductStandardsItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.product_standards_item, this, true);
		this.context = context;
		initLayout();
	}

	public ProductStandardsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.product_standards_item, this, true);
		this.context = context;
		initLayout();
	}

	private void initLayout() {
		standars = (TextView) this.findViewById(R.id.standars);
		standars_value_layout = (LinearLineWrapLayout) this.findViewById(R.id.standars_value_layout);
	}

	public void setStandars(String standar) {
		this.standar = standar;
		standars.setText(standar);
	}

	public void setStandards_value(String[] standards_value, OnSelectStandarsItemListener listener) {
		this.standards_value = standards_value;
		this.listener = listener;
		if (standards_value != null) {
			initStandardsValueLayout();
		}
	}

	private void initStandardsValueLayout() {
		textViews = new TextView[standards_value.length];
		for (int i = 0; i < standards_value.length; i++) {
			View v = LayoutInflater.from(context).inflate(R.layout.standards_text, null);
			final TextView textView = (TextView) v.findViewById(R.id.standards_value);
			if (standards_value[i] != null) {
				textView.setText(standards_value[i]);
				// Width is estimated as 16 per character plus 20 and used as dip. For "XL",
				// 2*16+20 = 52. If dipToPixels(52+50) exceeds the window width, the chip is capped
				// at the window width minus dipToPixels(50); otherwise it is dipToPixels(52) wide,
				// and it is always dipToPixels(30) tall.
				int length = standards_value[i].length() * 16 + 20;
				if (Utils.dipToPixels(context, length + 50) > Utils.getWindowWidth(context)) {
					LayoutParams params = new LayoutParams(Utils.getWindowWidth(context)
							- Utils.dipToPixels(context, 50.0F), Utils.dipToPixels(context, 30.0F));
					textView.setLayoutParams(params);
				} else {
					LayoutParams params = new LayoutParams(Utils.dipToPixels(context, length),
							Utils.dipToPixels(context, 30.0F));
					textView.setLayoutParams(params);
				}
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Tapping a different chip selects it; tapping the selected one clears the
						// selection and reports null.
						if (textView != standards_selected) {
							click(textView);
						} else {
							textView.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.edge_main_color_white_background));
							textView.setTextColor(getResources().getColor(R.color.main_color));
							standards_selected = null;
							listener.onselect(null);
						}
					}
				});
				// The inflated wrapper, not the TextView itself, is added to the wrap layout.
				standars_value_layout.addView(v);
				textViews[i] = textView;
			}
		}
	}

	/**
	 * 点击
	 * 
	 * @param currentTextView
	 */
	public void click(TextView currentTextView) {
		// Styles the new chip first and then resets the one before it; the chip listener only
		// reaches this with a chip that is not already selected.
		currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_orange));
		currentTextView.setTextColor(getResources().getColor(R.color.white));
		if (standards_selected != null) {
			standards_selected.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.edge_main_color_white_background));
			standards_selected.setTextColor(getResources().getColor(R.color.main_color));
		}
		standards_selected = currentTextView;
		listener.onselect(currentTextView.getText().toString());
	}

	/**
	 * 设置可选择性可不选择性
	 * 
	 * @param clickableValues
	 */
	public void setStandardsIsClick(String[] clickableValues) {
		// Values whose text is in clickableValues stay clickable and keep their selected or normal
		// style; all others are greyed and made unclickable.
		for (int i = 0; i < textViews.length; i++) {
			// A null value has no view to grey or enable.
			if (textViews[i] == null) {
				continue;
			}
			boolean isExist = false;
			// Exact, case-sensitive match on the chip text; clickableValues must not be null, and
			// setStandards_value must already have built textViews.
			for (int j = 0; j < clickableValues.length; j++) {
				if (textViews[i].getText().toString().equals(clickableValues[j])) {
					isExist = true;
					break;
				}
			}
			if (isExist) {
				if (textViews[i] == standards_selected) {
					textViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.round_orange));
					textViews[i].setTextColor(getResources().getColor(R.color.white));
				} else {
					textViews[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.edge_main_color_white_background));
					textViews[i].setTextColor(getResources().getColor(R.color.main_color));
				}
				textViews[i].setClickable(true);
			} else {
				// The selection is not cleared here, so getSelectStandards can still return a
				// greyed chip.
				textViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.edge_grey));
				textViews[i].setTextColor(getResources().getColor(R.color.grey));
				textViews[i].setClickable(false);
			}
		}
	}

	public String getSelectStandards() {
		// Returns an empty string, not null, when nothing is selected.
		return standards_selected == null ? "" : standards_selected.getText().toString();
	}

	public String[] getStandards_value() {
		return standards_value;
	}

	public String getStandar() {
		return standar;
	}

	public TextView[] getTextViews() {
		return textViews;
	}

	public interface OnSelectStandarsItemListener {
		/**
		 * Receives the chosen value text, or null when the user deselects.
		 */
		public void onselect(String sku_val);
	}
}
