/*
 * Extends the tap-collecting trail tool with three modes. A single tap finishes a Point, while
 * Chain and Area keep collecting taps until a double tap arrives with enough points. For Area, the
 * returned point list is closed by repeating the first point, and drawing fills the polygon
 * beneath the inherited trail and markers. The mode is a public field that is also reachable
 * through getMode and setMode.
 */
package com.tordabex.map.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.tordabex.map.base.GeoPoint;

import java.util.ArrayList;

public class PlotTool extends TrailTool {
    public static final int Point = 1;
    public static final int Chain = 2;
    public static final int Area = 3;
   public  int mode = Point;

    public PlotTool(int type) {
        super(type);

    }

    public PlotTool() {
        this(DrawTool.plotTool);

    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);

        // In Point mode the tap has already been stored by the super call, so completion fires
        // with one new point on every tap.
        if (mode == Point) {
            fireToolCompleted();
        }
        return true;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A chain needs at least two points and an area at least three; a double tap with fewer
        // points is consumed without completing.
        if ((mode == Chain && points.size() >= 2) ||
                (mode == Area && points.size() >= 3))
        {
            fireToolCompleted();
        }
        return true;
    }

    @Override
    public ArrayList<GeoPoint> getPoints() {
        ArrayList<GeoPoint> points = super.getPoints();
        if (mode == Area && points.size() >= 3) {
            GeoPoint first = points.get(0);
            // The ring is closed only once. For example, A,B,C becomes A,B,C plus a clone of A,
            // while a list already ending in A is left as is. The clone goes into the copy
            // returned by super, not into the stored points.
            if (!first.equals(points.get(points.size() - 1))) {
                points.add(first.clone());
            }
        }
        return points;
    }

    @Override
    public void draw(Canvas canvas) {
        // The filled polygon is painted first so that the trail line and point markers drawn by
        // super sit on top of it. The default fill style closes the shape without an explicit
        // close.
        if (mode == Area) {
            Paint p = new Paint();
            p.setColor(Color.argb(180, 255, 200, 000));
            Path polygon = new Path();
            int j = 0;
            for (GeoPoint gp : points) {
                PointF sp = w2s(gp);
                if (j == 0) {
                    polygon.moveTo(sp.x, sp.y);
                } else {
                    polygon.lineTo(sp.x, sp.y);
                }
                j++;
            }
            canvas.drawPath(polygon, p);
        }
        super.draw(canvas);
    }
}
