/*
 * Collects map points from confirmed taps, converting each tap's screen position to world
 * coordinates, and draws them as a polyline with a marker at every point, the newest one in blue.
 * Every change fires a data-changed notification so listeners can repaint. back removes the last
 * point and init clears the list. Subclasses share the protected point list and paints.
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

public class TrailTool extends DrawTool {
    /**
     * line draws the trail and the older markers; last draws only the newest marker.
     */
    protected Paint line, last;
    protected ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    public TrailTool() {
        this(trailTool);
    }
    public TrailTool(int type) {
        super(type);
        line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.argb(180, 255, 200, 000));
        line.setStrokeWidth(6);
        last = new Paint();
        last.setStyle(Paint.Style.STROKE);
        last.setColor(Color.argb(180, 0, 0, 255));
        last.setStrokeWidth(6);
    }


    @Override
    public void init() {
        super.init();
        // setPoints can store null, hence the guard.
        if (points != null) points.clear();
    }

    public ArrayList<GeoPoint> getPoints() {
        // Returns a shallow copy, so callers may add to it without touching the stored list, but
        // the GeoPoint objects themselves are shared.
        return new ArrayList<GeoPoint>(points);
    }

    public ArrayList<PointF> getScreenPoints() {
        ArrayList<PointF> spts = new ArrayList<PointF>();
        for (GeoPoint gp : getPoints()) {
            spts.add(w2s(gp));
        }
        return spts;
    }

    public void setPoints(ArrayList<GeoPoint> points) {
        // Keeps the caller's list itself, so later changes made by either side are seen by both.
        this.points = points;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        GeoPoint gp = s2w(e.getX(), e.getY());

        // There is no duplicate check, so tapping the same spot twice stores two points.
        points.add(gp);

        fireDataChanged();

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Path trail = new Path();

        int j = 0;
        for (GeoPoint gp : points) {
            PointF sp = w2s(gp);
            if (j == 0) {
                trail.moveTo(sp.x, sp.y);
            } else {
                trail.lineTo(sp.x, sp.y);
            }

            Paint p = line;

            // the most recent point is highlighted
            if(j == points.size()-1) {
                // With three points, only the marker at index 2 uses the blue paint.
                p = last;
            }

            canvas.drawCircle(sp.x, sp.y, 5, p);

            j++;
        }

        // The path is stroked after all markers, so the line overlaps them. With a single point
        // the path holds only a moveTo and no line shows.
        canvas.drawPath(trail, line);
    }

    public void back() {
        if (points.size() != 0) {
            points.remove(points.size() - 1);
        }
        // Listeners are notified even when the list was already empty.
        fireDataChanged();
    }
}
