/*
 * Holds one stroke's points or one text item, with its own copy of the paint, and renders it. One
 * point with text draws the text. Two points draw a dot at the first point. Three or more build a
 * path smoothed with quadratic curves through midpoints, ending in a straight line to the last
 * point. setPaint must come before setText, which reads and resets that paint.
 */
package com.dornetix.sketch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class SketchObject {
    private ArrayList<Point> mPts = new ArrayList<Point>(); // 일반 포인트 배열
    private String text;
    private Paint mPaint;
    private Path  mPath = new Path();
    private int paintColor;

    public SketchObject(){
    }
    public void clear(){
        if(mPts != null)
            mPts.clear();
    }
    public void setText(String text, int startX, int startY, float textSize){
        this.text = text;
        Point point = new Point();
        point.x = startX;
        point.y = startY;
        mPts.add(point);
        paintColor = mPaint.getColor();
        // reset drops the stroke settings copied in setPaint; only the color, anti-aliasing and
        // text size are restored.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setColor(paintColor);

    }
    public void addPoint( Point p ){
        mPts.add( p );
    }

    public void addPoint( float x, float y ){
        Point p = new Point();
        p.x = (int) x;
        p.y = (int) y;
        mPts.add( p );
    }

    public void addEndPoint( float x, float y ){
        Point p = new Point();
        p.x = (int) x;
        p.y = (int) y;
        mPts.add( p );
    }

    public Point removeLastPoint(){
        return mPts.remove( mPts.size() -1 ); 
    }

    public void setPaint( Paint paint ){
        mPaint = new Paint(paint);
    }

    public void draw( Canvas canvas ){
       
        // The path is rebuilt from the points on every draw.
        mPath.reset();
        if( mPts.size() < 1 ) {

            return;
        }else if( mPts.size() == 1 && text != null){
            /** 글씨 인경우 */
            Rect bound = new Rect();
            mPaint.getTextBounds(text,0,text.length(),bound);
            Point p = mPts.get(0);
            // drawText takes a baseline y, so adding the bounds height puts the top of the text
            // near the stored start point.
            canvas.drawText(text, p.x, p.y + bound.height(), mPaint);
            return;
        }
        else if( mPts.size() == 2 ) {
            /* 마지막 한개 draw */
            Point p = mPts.get( 0 );
            canvas.drawPoint( p.x, p.y, mPaint );
            return;
        } 

        mPath.moveTo( mPts.get(0).x, mPts.get(0).y );
        // For points A,B,C,D: move to A, curve with control A to mid(A,B), curve with control B to
        // mid(B,C), then a line to D. Midpoints use integer division, so fractions are dropped.
        for( int i = 1; i < mPts.size() -1; i++ ){
            Point p0 = mPts.get( i -1 );
            mPath.quadTo( p0.x, p0.y, (mPts.get(i).x + p0.x)/2 , (mPts.get(i).y + p0.y)/2 );
        } 
        mPath.lineTo( mPts.get( mPts.size()-1 ).x, 
                mPts.get( mPts.size()-1 ).y );
        canvas.drawPath( mPath, mPaint );
    } 
}
