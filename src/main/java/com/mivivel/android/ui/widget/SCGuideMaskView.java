/*
 * Covers the whole view with the select_product_background color except for an oval near the
 * bottom-right corner, then draws the scaled focus image over that oval. The oval and the image
 * share one box: it is line dip wide and ends 5 dip from the right edge, and it is 100 dip tall,
 * running from 130 to 30 dip above the bottom. With line at 125 the box is 125 by 100 dip.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.mivivel.android.R;
import com.mivivel.android.util.ImageTools;
import com.mivivel.android.util.Utils;

public class SCGuideMaskView extends View {
	private Canvas canvas;

	/**
	 * 聚焦区域的宽度（dip）
	 */
	private int line = 125;
	private Context context;

	public SCGuideMaskView(Context context) {
		super(context);
		this.context = context;
	}

	public SCGuideMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Changes the box width and forces a redraw with the new value.
	 */
	public void setLine(int line) {
		this.line = line;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOval(canvas);
		this.canvas = canvas;
	}

	public void drawOval(Canvas canvas) {
		if (canvas != null) {
			canvas.save();// 保存canvas的初始状态
			canvas.translate(0, 0);// 偏移画布
			canvas.clipRect(0, 0, getWidth(), getHeight());// 偏移后剪切（偏移前剪切无效）
			Path path = new Path();
			RectF rect = new RectF(getWidth() - Utils.dipToPixels(context, line + 5), getHeight()
					- Utils.dipToPixels(context, 130.0F), getWidth() - Utils.dipToPixels(context, 5.0F), getHeight()
					- Utils.dipToPixels(context, 30.0F));
			path.addOval(rect, Path.Direction.CCW);// 创建Path
			canvas.clipPath(path, Region.Op.DIFFERENCE);// 差异裁剪
			canvas.drawColor(getResources().getColor(R.color.select_product_background));
			canvas.restore();// 恢复canvas即图层初始状态
			// Drawn after restore, so the oval clip no longer applies; the image lands at the
			// box's top-left corner at the same size as the oval.
			canvas.drawBitmap(ImageTools.zoomDrawable(getResources().getDrawable(R.drawable.focus),
					Utils.dipToPixels(context, line), Utils.dipToPixels(context, 100.0F)), getWidth()
					- Utils.dipToPixels(context, line + 5), getHeight() - Utils.dipToPixels(context, 130.0F), null);
		}
	}
}
