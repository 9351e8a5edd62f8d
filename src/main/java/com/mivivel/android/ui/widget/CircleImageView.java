package com.mivivel.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivivel.android.R;

/**
 * ImageView that shows its image centre-cropped into a circle, with an optional ring of
 * border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Border width is in pixels; 0 means no ring is drawn.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side, so a non-square view shows a centred circle.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (bitmap != null) {
			// Centre-crop: scale so the bitmap covers the whole view, then centre it.
			float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
			// A new shader is built on every draw, so a changed drawable shows on the next frame.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			// The image circle shrinks by the whole border width so the ring drawn below covers
			// only the outer band.
			canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// The stroke is centred on its path, so radius 50 and border 4 draw the ring from 46
			// to 50, meeting the image edge.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * Returns the drawable's bitmap, drawing any other kind of drawable into a new one; null when
	 * there is nothing to draw yet.
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size takes the view size; before layout that is 0, and
		// nothing is drawn.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The ImageView keeps its own bounds on the drawable, so they are put back afterwards.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}

}
