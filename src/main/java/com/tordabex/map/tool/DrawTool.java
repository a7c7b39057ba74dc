/*
 * Base class for map tools. It turns gesture and scale callbacks into pan and zoom calls on a
 * DrawToolListener, and converts between world and screen points through that listener's
 * MapProjection. Two flags keep a pan and a scale from running at once, and the static lastZoom,
 * shared by every tool, drops a pan that begins within one second after a scale ends. A pan runs
 * BeforePanning, then Panning per scroll event, then AfterPanning from OnFinished. The listener
 * must be set before any callback or conversion, since these methods dereference it.
 */
package com.tordabex.map.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tordabex.Util.LOG;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.projection.MapProjection;

public class DrawTool extends GestureDetector.SimpleOnGestureListener
		implements MapGestureDetector.OnLifetimeListener,
		ScaleGestureDetector.OnScaleGestureListener {

    final static String LogTag = DrawTool.class.getCanonicalName();

    public static final int baseTool = 0;
    public static final int selectTool = 1;
    public static final int multiSelectTool = 2;
    public static final int distanceTool = 3;
    public static final int areaTool = 4;
    public static final int trailTool = 5;
    public static final int plotTool = 6;

    public static final int userToolBase = 1000;

    /**
     * Elapsed-realtime milliseconds of the latest scale end by any tool; it is 0 until the first
     * scale ends.
     */
    protected static long lastZoom = 0;

	public DrawTool() {
		this(baseTool);
	}
	public DrawTool(int id) {
		mToolId = id;
	}
	protected int mToolId;
	public int getId() {
		return mToolId;
	}


	protected DrawToolListener mToolListener;
	public void setListener(DrawToolListener listener) {
		mToolListener = listener;
	}

	/**
	 * True from the first accepted scroll until OnFinished; while it is set, a scale cannot start.
	 */
	private boolean scroll;
	@Override
	public void OnFinished(MotionEvent e) {
        if( scroll ) {
            mToolListener.AfterPanning();
            scroll = false;
        }
	}

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Set only by an accepted onScaleBegin; while it is set, onScroll does nothing until
     * onScaleEnd clears it.
     */
    private boolean zoom;
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (zoom) {
            return true;
        }

        if (!scroll){
			// Checked only when a pan is about to start, so a pan already under way is never cut
			// off.
			if (Math.abs(SystemClock.elapsedRealtime() - lastZoom) < 1000) {
				LOG.i(LogTag, "마지막 스케일 후 스크롤 하려고 하였음 "+(SystemClock.elapsedRealtime() - lastZoom));
				return true;
			}
            mToolListener.BeforePanning();
        }
        System.out.println("====================================================");
        System.out.println("scroll Event");
        System.out.println("distanceX : "+dx+"");
        System.out.println("distanceY : "+dy+"");
        System.out.println("====================================================");
        scroll = true;
        mToolListener.Panning(dx, dy);
        return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true while panning leaves zoom unset, so the onScale and onScaleEnd calls for
		// that gesture do nothing.
		if (scroll) {
			return true;
		}
		mToolListener.BeforeScaling(detector.getCurrentSpan());
		zoom = true;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
	    if( !zoom) return true;
		mToolListener.Scaling(detector.getCurrentSpan());
		return true;
	}
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if( !zoom) return;
		zoom = false;
		mToolListener.AfterScaling( detector.getCurrentSpan());
		lastZoom = SystemClock.elapsedRealtime();
	}


	/**
	 * Clears both flags without calling AfterPanning or AfterScaling, so a pan or scale in
	 * progress is dropped silently.
	 */
	public void init() {
		zoom = false;
		scroll = false;
	}


	protected void fireDataChanged() {
		mToolListener.drawToolDataChanged(this);
	}

	protected void fireToolCompleted(){
		mToolListener.drawToolCompleted(this);
	}

	public PointF w2s(GeoPoint gpoint){
		return mToolListener.getMapProjection().w2s(gpoint.x, gpoint.y);
	}
	public PointF w2s(float x, float y){ return mToolListener.getMapProjection().w2s(x, y); }
	public GeoPoint s2w(PointF point){ return mToolListener.getMapProjection().s2w(point.x, point.y); }
	public GeoPoint s2w(float x, float y){ return mToolListener.getMapProjection().s2w(x, y); }
	public long getFromMeters() { return mToolListener.getMapProjection().getFromMeters(); }


	public  void draw(Canvas c){
	}


	public interface DrawToolListener {
		void Panning(float dx, float dy);
		void BeforePanning();
		void AfterPanning();
		void BeforeScaling(float span);
		void Scaling(float span);
		void AfterScaling(float span);
		MapProjection getMapProjection();
		void drawToolDataChanged(DrawTool tool);
        void drawToolCompleted(DrawTool tool);
        void drawToolChanged(DrawTool tool);
	}
}
