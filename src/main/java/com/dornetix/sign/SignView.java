/*
 * Provides a fixed-size drawing surface for signatures. createBackground makes an RGB_565 bitmap
 * filled with one colour. onMeasure scales the view to fit the available space while keeping the
 * bitmap's aspect ratio, and stores that scale in mRatio. Touch moves draw lines onto the bitmap
 * after dividing screen coordinates by mRatio, and onDraw stretches the bitmap over the view.
 */
package com.dornetix.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.apache.cordova.api.LOG;

public class SignView extends View {
    final static String LogTag = SignView.class.getName();

    Bitmap mBitmap;
    Canvas mCanvas;
    Paint mClear = new Paint();
    Paint mPaint = new Paint();
    Rect mViewBound = new Rect();
    GestureDetector mDetector;
    /**
     * Screen pixels per bitmap pixel, set during measurement and used to map touch points back
     * into bitmap space.
     */
    float mRatio;
    /**
     * Previous touch point in view coordinates, the start of the next line segment.
     */
    PointF lastPoint = new PointF();

    public SignView(Context context) {
        super(context);

        initialize();
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        mPaint = new Paint();
        mPaint.setColor(0xFF000000);
        mPaint.setStrokeWidth(4);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void createBackground(int nWidth, int nHeight, int nColor) {
        mClear.setColor(nColor);
        // RGB_565 has no alpha, so the signature always has an opaque background.
        mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawRect(0f, 0f, nWidth, nHeight, mClear);

        // The bitmap's size changes how the view measures, so a new layout pass is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int nBitWidth = mBitmap.getWidth();
        int nBitHeight = mBitmap.getHeight();
        int nDesiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nDesiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit the bitmap into the available space keeping its aspect ratio
        float fWidthRatio = nDesiredWidth / (float) nBitWidth;
        float fHeightRatio = nDesiredHeight / (float) nBitHeight;
        // Example: a 200x200 bitmap in 1080x1500 gives ratios 5.4 and 7.5, so mRatio is 5.4 and
        // the height shrinks to 200*1080/200 = 1080, measuring 1080x1080.
        mRatio = Math.min(fWidthRatio, fHeightRatio);

        if (fWidthRatio < fHeightRatio)
            nDesiredHeight = nBitHeight * nDesiredWidth / nBitWidth;
        else
            nDesiredWidth = nBitWidth * nDesiredHeight / nBitHeight;

        setMeasuredDimension(nDesiredWidth, nDesiredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap == null)
            return;

        int nWidth = getWidth();
        int nHeight = getHeight();

        mViewBound.set(0, 0, nWidth, nHeight);
        // The full bitmap is scaled to the view bounds, which match its aspect ratio after
        // onMeasure.
        canvas.drawBitmap(mBitmap, null, mViewBound, mClear);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down draws nothing but falls through to record the start point, so the first
                // move draws from where the finger landed.
                break;
            case MotionEvent.ACTION_MOVE:
                drawLine(event.getX(), event.getY());
                break;
            default:
                // Up, cancel and other actions leave lastPoint unchanged; returning true keeps the
                // view receiving the rest of the gesture.
                return true;
        }
        lastPoint.x = event.getX();
        lastPoint.y = event.getY();
        return true;
    }

    private void drawLine(float x, float y) {
        LOG.i(LogTag, String.format("(%f, %f)-(%f, %f)", lastPoint.x / mRatio, lastPoint.y / mRatio, x / mRatio, y / mRatio));

        // Example: with mRatio 5.4, a move from (540, 540) to (594, 540) draws from (100, 100) to
        // (110, 100) in the bitmap. mCanvas exists only after createBackground.
        mCanvas.drawLine(lastPoint.x / mRatio, lastPoint.y / mRatio, x / mRatio, y / mRatio, mPaint);
        invalidate();
    }

    /**
     * Returns the live bitmap, not a copy, so later strokes change what a caller already holds.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
