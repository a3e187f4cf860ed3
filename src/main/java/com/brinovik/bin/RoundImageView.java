/*
 * ImageView that draws its bitmap inside a circle whose diameter is the view's smaller side. The
 * bitmap is scaled so its shorter edge fills the circle. A drawable that is not a bitmap, a
 * missing bitmap or a zero view size falls back to normal ImageView drawing.
 */
package com.brinovik.bin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 把图片画成圆形的ImageView
 */
public class RoundImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null
                || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Circle diameter; a 100×80 view gives 80, and the circle is drawn from the view's
        // top-left corner.
        int size = Math.min(getWidth(), getHeight());
        // 把图片缩放到能盖满圆形的大小
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        // Scale is diameter over the bitmap's shorter edge. With an 80 px circle, a 200×160 bitmap
        // gets 80/160 = 0.5 and becomes 100×80, covering the circle from the top-left. CLAMP
        // stretches the edge pixels over any uncovered area.
        matrix.setScale(scale, scale);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, mPaint);
    }
}
