/*
 * Draws a filled polygon through the tool's points and, once there are at least three points, adds
 * a label with the polygon's area near its middle. A single pass over the points builds the
 * screen-space path and also sums shoelace terms in world units divided by the projection's
 * getFromMeters value. A double tap resets the tool and reports it complete to the listener.
 */
package com.tordabex.map.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tordabex.map.base.GeoPoint;

public class AreaTool extends TrailTool {

    private Paint paintText = new Paint();
    private Paint paintTextBg = new Paint();
    /**
     * Semi-transparent fill for the polygon, painted before the parent's drawing.
     */
    Paint fill;

    public AreaTool(){this(DrawTool.areaTool);}

    public AreaTool(int id) {
        super(id);
        fill = new Paint();
        fill.setColor(Color.argb(180,255,200,0));

        paintText.setColor(Color.argb(180, 0, 0, 0));
        paintText.setTextSize(16);

        paintTextBg.setColor(Color.argb(220, 200, 200, 200));
        paintTextBg.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e){
        init();
        fireToolCompleted();
        return true;
    }

    public void draw(Canvas c) {
        PointF center = new PointF(0,0);
        Path poly = new Path();
        double area = 0;
        long fromMeters = super.getFromMeters();
        int i = 0;
        for (GeoPoint pt : points ) {
            PointF cpt = w2s(pt);
            center.x += cpt.x;
            center.y += cpt.y;
            if( i == 0 ) {
                poly.moveTo(cpt.x, cpt.y);
            } else {
                poly.lineTo(cpt.x, cpt.y);
            }
            int t_d = i+1;
            int t_p = i-1;
            if(t_d >= points.size()) {
                t_d = 0;
            }
            if(t_p < 0) {
                t_p = points.size() - 1;
            }
            // Shoelace term y_i*(x_next - x_prev), with the neighbour indices wrapping at both
            // ends. For the square (0,0),(10,0),(10,10),(0,10) with getFromMeters 1, the terms are
            // 0, 0, -100 and -100, so the area below is |-200/2| = 100.
            area += ((points.get(t_d).x/fromMeters - points.get(t_p).x/fromMeters) * pt.y/fromMeters);
            i++;
        }
        // The label anchor is the mean of the screen vertices, not the area centroid.
        center.x /= points.size();
        center.y /= points.size();

        // The fill goes first so that the parent's drawing lands on top of it.
        c.drawPath(poly, fill);
        super.draw(c);

        if(points.size() < 3) {
            return;
        }
        // The sum's sign depends on the order of the vertices, so only its magnitude is kept.
        area = Math.abs(area / 2);
        String text = "";
        // At or above one million square units the value is shown in km², truncated by the int
        // cast, so 2,500,000 shows as 2.
        if(area>= 1000000) {
            text = String.format("총면적 : %dkm²", (int)(area/1000000.0));
        } else {
            text = String.format("총면적 : %dm²", (int)(area));
        }
        Rect boundary = new Rect();
        paintText.getTextBounds(text, 0, text.length(), boundary);
        // The box is centred horizontally on the anchor with its top 20 px above it, while the
        // text baseline sits 10 px above the anchor.
        boundary.offsetTo((int)center.x - boundary.width()/2, (int)center.y-20);

        c.drawRect(boundary, paintTextBg);
        c.drawText(text, center.x - boundary.width()/2, center.y-10, paintText);

    }
}
