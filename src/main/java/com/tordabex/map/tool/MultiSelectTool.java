/*
 * Draws the inherited trail and, once it has three or more points, a closing segment from the last
 * point back to the first using the inherited line paint. A double tap reports completion only in
 * that case and does not reset the tool.
 */
package com.tordabex.map.tool;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiSelectTool extends TrailTool {
    public MultiSelectTool(){this(DrawTool.multiSelectTool);}

    public MultiSelectTool(int id) {
        super(id);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e){
        if ( points.size() >= 3 ) {
            fireToolCompleted();
        }
        return true;
    }

    public void draw(Canvas c){
        super.draw(c);
        if( points.size() > 2) {
            Path poly = new Path();
            PointF first = w2s(points.get(0));
            PointF last = w2s(points.get(points.size()-1));
            poly.moveTo(first.x, first.y);
            poly.lineTo(last.x, last.y);
            c.drawPath(poly, line);
        }
    }
}
