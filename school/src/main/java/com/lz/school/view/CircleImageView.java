/*
 * Draws its drawable as a circle. onDraw centre-crops the drawable into a square bitmap, keeps it
 * as a BitmapShader and fills a circle with it, then strokes a border ring when border_width is
 * above zero. The shader is rebuilt only when the drawable object or the square size changes.
 */
package com.lz.school.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvitro.shopping.R;

/**
 * 圆形头像：图片裁成圆形，外圈按 border_width / border_color 画边框
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private int mBorderColor;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Together with mShaderSize, this records what the current shader was built from.
	 */
	private Drawable mShaderDrawable;
	private int mShaderSize;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// The square's side is the smaller dimension, so a 120×80 view draws an 80-pixel circle.
		int size = Math.min(getWidth(), getHeight());
		if (drawable == null || size <= 0) {
			return;
		}
		// 图片或尺寸变了才重新生成圆形的着色器
		if (drawable != mShaderDrawable || size != mShaderSize) {
			mBitmapPaint.setShader(new BitmapShader(toSquareBitmap(drawable, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			mShaderDrawable = drawable;
			mShaderSize = size;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.save();
		// The origin moves to the square's corner so the shader bitmap, which starts at (0,0),
		// lines up with the circle.
		canvas.translate(cx - size / 2f, cy - size / 2f);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - mBorderWidth, mBitmapPaint);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so a radius of size/2 − width/2 keeps the ring
			// inside the square: size 80 and width 4 give radius 38, covering 36 to 40.
			canvas.drawCircle(cx, cy, size / 2f - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * 按居中裁剪把图片画进 size×size 的位图
	 */
	private Bitmap toSquareBitmap(Drawable drawable, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Rect oldBounds = drawable.copyBounds();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w > 0 && h > 0) {
			// Scaling by the larger ratio makes the image cover the square: 200×100 into 100 gives
			// scale 1 and bounds (-50,0,150,100), which crops 50 pixels from each side.
			float scale = Math.max(size / (float) w, size / (float) h);
			int sw = Math.round(w * scale);
			int sh = Math.round(h * scale);
			drawable.setBounds((size - sw) / 2, (size - sh) / 2, (size - sw) / 2 + sw, (size - sh) / 2 + sh);
		} else {
			drawable.setBounds(0, 0, size, size);
		}
		drawable.draw(new Canvas(bitmap));
		// The drawable gets back the bounds ImageView gave it.
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}
