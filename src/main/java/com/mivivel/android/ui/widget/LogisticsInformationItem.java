/*
 * One package block in a tracking screen: a header showing the package number, a vertical timeline
 * of RecoderLog rows and a TrackDetailsItem in a details section. Callers chain setPackageNo and
 * initData on a new instance. initData stores the log list that getChildView reads by position, so
 * rows must be built through it. Each header tap flips the details section and swaps the arrow
 * drawable to match.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.RecoderLog;
import com.mivivel.android.util.StringUtils;

import java.util.ArrayList;

public class LogisticsInformationItem extends LinearLayout {
	public LinearLayout package_tracking;
	public LinearLayout tracking_details;
	public LinearLayout tracking_history;
	public TextView package_tracking_text;
	public LinearLayout tracking_details_LL;
	/**
	 * initData replaces this with the caller's list by reference; getChildView reads it by
	 * position.
	 */
	ArrayList<RecoderLog> logs = new ArrayList<RecoderLog>();

	public LogisticsInformationItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.logistics_information_item,
				this, true);
		initLayout();
	}

	public LogisticsInformationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.logistics_information_item,
				this, true);
		initLayout();
	}

	public void initLayout() {
		package_tracking = (LinearLayout) findViewById(R.id.package_tracking);
		tracking_details = (LinearLayout) findViewById(R.id.tracking_details);
		tracking_history = (LinearLayout) findViewById(R.id.tracking_history);

		package_tracking_text = (TextView) findViewById(R.id.package_tracking_text);
		tracking_details_LL = (LinearLayout) findViewById(R.id.tracking_details_LL);
		package_tracking_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable arrow = null;
				// isShown is false if this section or any ancestor is not visible, so a tap while
				// the block is hidden takes the else branch and shows the details.
				if (tracking_details_LL.isShown()) {
					tracking_details_LL.setVisibility(View.GONE);
					arrow = getResources().getDrawable(R.drawable.xia);

				} else {
					tracking_details_LL.setVisibility(View.VISIBLE);
					arrow = getResources().getDrawable(R.drawable.shang);
				}
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without them the arrow has empty bounds.
				arrow
						.setBounds(0, 0, arrow.getMinimumWidth(),
								arrow.getMinimumHeight());
				package_tracking_text.setCompoundDrawables(null, null,
						arrow, null);

			}
		});
	}

	public LogisticsInformationItem setPackageNo(String no) {
		this.package_tracking_text.setText(no);
		return this;
	}

	/**
	 * Adds one timeline row per log to tracking_history, then one TrackDetailsItem built from
	 * index, at full width, to tracking_details. Existing children are not removed, so a second
	 * call adds to them.
	 */
	public LogisticsInformationItem initData(int index,
			ArrayList<RecoderLog> logs) {
		this.logs = logs;
		for (int i = 0; i < logs.size(); i++) {
			tracking_history.addView(getChildView(i));
		}
		LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tracking_details.addView(new TrackDetailsItem(getContext())
				.initLayout(index), detailsParams);
		return this;
	}

	public View getChildView(int position) {
		RecoderLog log = logs.get(position);

		View v = View.inflate(getContext(),
				R.layout.customer_detail_info_child_item, null);
		ChildViewHolder holder = new ChildViewHolder();

		holder.mLinetop = (ImageView) v.findViewById(R.id.top_line_iv);
		holder.mLineBottom = (ImageView) v.findViewById(R.id.bottom_line_iv);
		holder.goods_state_tv = (TextView) v.findViewById(R.id.goods_state_tv);
		holder.contact_info_tv = (TextView) v.findViewById(R.id.contact_info_tv);

		// The connector below the last row and the one above the first row are hidden, so the
		// timeline starts and ends at a node; with a single log both are hidden.
		if (position == logs.size() - 1) {
			holder.mLineBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.mLineBottom.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			holder.mLinetop.setVisibility(View.INVISIBLE);
		} else {
			holder.mLinetop.setVisibility(View.VISIBLE);
		}
		// For the time, a 13-digit value such as 1234567890123 becomes 123456789012300000 and is
		// cut to 1234567890. A value of under five digits leaves fewer than ten characters, and
		// substring throws.
		holder.goods_state_tv.setText(log.getInfo());
		// pad the timestamp and keep its first ten digits (seconds)
		holder.contact_info_tv.setText(StringUtils
				.getStrDataTime((log.getTimestamp() + "00000").substring(0, 10)));
		return v;
	}

	/**
	 * Holds the four views looked up for one row while getChildView fills it; it is dropped when
	 * the method returns.
	 */
	private class ChildViewHolder {
		public TextView goods_state_tv;
		public TextView contact_info_tv;
		ImageView mLinetop;
		ImageView mLineBottom;

	}
}
