/*
 * A Button that, while isSale is true, draws a small white bold label (saleText, "10%" by default)
 * rotated 47 degrees near its top right. onLayout creates the Paint on first use, scaling the size
 * fields by display density once, and renders the label into a cached bitmap. onDraw only copies
 * that bitmap onto the button. The text and size setters drop the cache and request layout, so the
 * next onLayout rebuilds it.
 */
package com.tencent.pao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class SaleButton extends Button {

    private String saleText = "10%";
    private float saleTextSize = 11;

    private Paint paint = null;
    private Bitmap saleTextBitmap = null;
    /**
     * Height, in pixels after density scaling, of the band the label is centred in vertically; it
     * is not the button's own height.
     */
    private float textHeight = 36;
    private float rTextPaddingBottom = 2;
    private float rTextPaddingRight = 2;
    private boolean isSale = false;

    public SaleButton(Context context) {
        super(context);
    }

    public SaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getSaleText() {
        return this.saleText;
    }

    public void setSaleText(String saleText) {
        this.saleText = saleText;
        saleTextBitmap = null;
        requestLayout();
    }

    public float getSaleTextSize() {
        return this.saleTextSize;
    }

    public void setSaleTextSize(float fontSize) {
        this.saleTextSize = fontSize;
        if (paint != null) {
            // onLayout scaled the first size with display density; a later one is scaled here
            saleTextSize *= getResources().getDisplayMetrics().density;
            paint.setTextSize(saleTextSize);
        }
        saleTextBitmap = null;
        requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // A non-null paint marks that density scaling has already been applied, so these fields
        // are multiplied only once.
        if (paint == null) {
            // scale with display density
            DisplayMetrics dm = getResources().getDisplayMetrics();

            textHeight *= dm.density;
            rTextPaddingBottom *= dm.density;
            rTextPaddingRight *= dm.density;
            saleTextSize *= dm.density;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setLinearText(true);
            paint.setTextSize(saleTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);
        }


        if (isSale && (saleTextBitmap == null)) {
            float degree = 47;
            Rect rBound = new Rect();
            paint.getTextBounds(saleText, 0, saleText.length(), rBound);

            int th = Math.abs(rBound.bottom - rBound.top);
            float tw = rBound.right;
            // Bitmap size bounds the rotated text: with th 10 and tw 30, w is 5 + ceil(30 × cos
            // 47°) = 5 + 21 = 26 and h is 10 + ceil(30 × sin 47°) = 10 + 22 = 32.
            int w = th / 2 + (int) Math.ceil(tw * Math.cos(toRadians(degree)));
            int h = th + (int) Math.ceil(tw * Math.sin(toRadians(degree)));
            saleTextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(saleTextBitmap);
            canvas.save();
            canvas.rotate(degree);
            // Drawing at (th/2, th/2) in rotated coordinates keeps the glyphs inside the bitmap
            // after rotation.
            canvas.drawText(saleText, th / 2, th / 2, paint);
            canvas.restore();

        }

        super.onLayout(changed, left, top, right, bottom);

    }

    private float toRadians(float degree) {
        return (float) (degree * (Math.PI / 180.f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSale && saleTextBitmap != null) {
            float x = this.getMeasuredWidth() - saleTextBitmap.getWidth() - rTextPaddingRight;
            // The bitmap is right-aligned inside the padding and centred in textHeight, then
            // raised: at density 2 with a bitmap height of 32, y is (72 − 32) / 2 − 4 = 16.
            float y = ((textHeight - saleTextBitmap.getHeight()) / 2) - rTextPaddingBottom;
            canvas.drawBitmap(saleTextBitmap, x, y, paint);
        }
    }

    public boolean isSale() {
        return isSale;
    }

    /**
     * The label bitmap is built in onLayout, so it appears once a layout pass runs with isSale
     * true.
     */
    public void setSale(boolean isSale) {
        this.isSale = isSale;
    }
}
