/*
 * Previews either a pen stroke (mode 0) or a text sample on a fixed-size offscreen bitmap, using
 * the current paint settings. The paint is created only in setMode, so setMode must run before
 * onDraw, getPenSize or the size setters. setPenSize, setTextSize and the seek bar listener change
 * the paint and call invalidate. onDraw repaints the bitmap white, draws the sample for the
 * current mode, then copies the bitmap onto the view.
 */
package com.dornetix.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.tordabex.Util.DisplayUtil;

public class SketchAttrPreview extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float  mPts[]; // 선그릴때
    private Paint  mPaint;
    /**
     * Default stroke width in pixels, applied when setMode(0) builds the paint.
     */
    private int    mPenSize = 9;
    /**
     * Stays 0 until setTextSize is called; setMode in text mode applies whatever value it holds.
     */
    private int    mTextSize;
    private int    mMode;
    private Context mContext;

    public SketchAttrPreview(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SketchAttrPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public SketchAttrPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMode(int mode){
        this.mMode = mode;

        // A new Paint is built on each call. A size set only through the seek bar listener changes
        // the paint but not mPenSize or mTextSize, so that size is lost when the mode is set
        // again.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // mode 0: pen, otherwise text
        if(mMode == 0) {
            mPaint.setDither(true);
            mPaint.setColor(0xFF000000);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mPenSize);
        }
        else {
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mTextSize);
        }
    }
    public int getMode(){
        return mMode;
    }
    private void init() {
        // The layout editor skips bitmap allocation here, and onDraw returns early in the same
        // case, so the null bitmap is never drawn.
        if(isInEditMode())return;
        int width = DisplayUtil.dipsToPx(300,mContext);
        int height = DisplayUtil.dipsToPx(100,mContext);


        // RGB_565 has no alpha channel; each draw first fills the bitmap with white.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
    
        // Endpoints of one horizontal segment at mid-height, inset 20 px from each side. For a
        // 600x200 px bitmap this is (20,100) to (580,100).
        mPts = new float[4];
        mPts[0] = 20;
        mPts[1] = mPts[3] = height/2;
        mPts[2] = width - 20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isInEditMode())return;
    	if(mMode == 0)drawLine();
    	else drawText();
    	
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        super.onDraw(canvas);
    }
    
    private void drawText(){
        mCanvas.drawColor(Color.WHITE);
        // The sample text's baseline sits 70 px from the top and starts 20 px from the left.
        mCanvas.drawText("텍스트를 입력하세요", 20, 70, mPaint);
    }

	private void drawLine(){
        mCanvas.drawColor(Color.WHITE);
        mCanvas.drawLines(mPts , mPaint);
    }

    public int getPenSize(){
    	// Read from the paint rather than mPenSize, so the value includes changes made through the
    	// seek bar.
    	return (int) mPaint.getStrokeWidth();
    }
    public void setPenSize(int size){
    	this.mPenSize = size;
        mPaint.setStrokeWidth(size);
    	invalidate();
    }
    public void setTextSize(int size){
    	this.mTextSize = size;
        mPaint.setTextSize(size);
    	invalidate();
    }

    SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener(){
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    
                    // Progress is clamped to at least 1. Text size is offset by 10, so progress 0
                    // gives 11 and progress 5 gives 15.
                    if(progress == 0)progress=1;
                    if( mMode == 0)
                    	mPaint.setStrokeWidth(progress);
                    else
                    	mPaint.setTextSize(progress+10);
                    invalidate();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    
                }
            };

	public SeekBar.OnSeekBarChangeListener getSeekbarListener() {
		return seekbarListener;
	}
}
