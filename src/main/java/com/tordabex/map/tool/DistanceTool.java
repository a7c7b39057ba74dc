/*
 * Labels a polyline's points with cumulative distance: the first point gets a start caption, and
 * each later point shows the running total up to that point. Segment lengths are Euclidean
 * distances between world coordinates divided by getFromMeters. A double tap resets the tool and
 * reports a data change.
 */
package com.tordabex.map.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tordabex.map.base.GeoPoint;

public class DistanceTool extends TrailTool {
	private Paint paintText = new Paint();
	private Paint paintTextBg = new Paint();

	public DistanceTool(){this(DrawTool.distanceTool);}
	public DistanceTool(int id) {
		super(id);
		paintText.setColor(Color.argb(180, 0, 0, 0));
		paintText.setTextSize(16);

		paintTextBg.setColor(Color.argb(220,200,200,200));
		paintTextBg.setStyle(Paint.Style.FILL_AND_STROKE);
	}

    @Override
    public boolean onDoubleTap(MotionEvent e){
        init();
		fireDataChanged();
		return false;
    }
	
	@Override
	public void draw(Canvas c) {
        super.draw(c);
		int i = 0;
		double dist = 0;
		GeoPoint prevPnt = null;
		for ( GeoPoint cpt : points ) {
			PointF pt = w2s(cpt);
			if( i == 0 ) {
				c.drawText("시작점", pt.x, pt.y - 10, paintText);
			} else {
				// prevPnt is set at the end of every pass, so it is not null here, where i is at
				// least 1.
				double mdist = Math.sqrt(Math.pow(cpt.x-prevPnt.x, 2) + Math.pow(cpt.y-prevPnt.y, 2));
				mdist = mdist / super.getFromMeters();
				dist += mdist;

				String text = "";
				// The km format is picked by the running total, the value shown.
				if(dist>=1000) {
					text = String.format("%.1f km", dist/1000.0);
				} else {
					text = String.format("%.0f m", dist);
				}
				Rect boundary = new Rect();
        		// With only two points, the single label gets no total prefix. For example,
        		// segments of 600 and 700 give "600 m" and then the prefixed "1.3 km".
        		if(i>1 && i==points.size()-1) {
        			text = "총거리:"+text;
        		}
				paintText.getTextBounds(text, 0, text.length(), boundary);
				// The box's left edge sits on the point, so the label extends to the right of it.
				boundary.offsetTo((int)pt.x, (int)pt.y-20);

				c.drawRect(boundary, paintTextBg);
				c.drawText(text, pt.x , pt.y - 10, paintText);
			}
			prevPnt = cpt;
			i++;
		}
	}
}
