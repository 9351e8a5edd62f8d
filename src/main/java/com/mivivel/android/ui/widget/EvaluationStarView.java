/*
 * A row from the starevaluation layout that holds a reviewer name, date, comment text and a
 * ColoredRatingBar. The four views are public fields, so callers can also reach them directly
 * instead of using the setters.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;

public class EvaluationStarView extends RelativeLayout {

	public TextView name;
	public TextView date;
	public TextView evaluation;
	public ColoredRatingBar star;
	
	public EvaluationStarView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.starevaluation, this, true);
		initLayout();
	}
	public EvaluationStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.starevaluation, this, true);
		initLayout();
	}

	private void initLayout() {

		name=(TextView) findViewById(R.id.name);
		date=(TextView) findViewById(R.id.date);
		evaluation=(TextView) findViewById(R.id.evaluation);
		star=(ColoredRatingBar) findViewById(R.id.star);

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
	/**
	 * Passes the opposite value to setIndicator, so setStarEnable(true) calls setIndicator(false).
	 * Nothing in this class sets the indicator flag at construction.
	 */
	public void setStarEnable(boolean isEnable)
	{
		this.star.setIndicator(!isEnable);
	}

}
