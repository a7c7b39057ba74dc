/*
 * Feeds raw touch events to an Android GestureDetector and a ScaleGestureDetector, both of which
 * call back into this object, and forwards each callback to whichever registered DrawTool is
 * current. Tools are stored by their getId value, and the first one added becomes current.
 * Switching tools resets the new tool and tells the listener. After a single-pointer up, it also
 * calls the current tool's OnFinished, which ends a pan.
 */
package com.tordabex.map.tool;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tordabex.Util.LOG;

public class MapGestureDetector extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    private final static String LogTag = "MapGestureDetector";
    private GestureDetector mDetector;
    private ScaleGestureDetector mScale;
    private DrawTool.DrawToolListener mToolListener;
    private DrawTool mCurTool;
    /**
     * Keyed by tool id; appending an id that is already present replaces the earlier tool.
     */
    private SparseArray<DrawTool> mTools = new SparseArray<DrawTool>();

    public interface OnLifetimeListener {
        void OnFinished(MotionEvent e);
    }


    public MapGestureDetector( Context ctx, DrawTool.DrawToolListener listener) {

        mDetector = new GestureDetector(ctx, this);
        mScale = new ScaleGestureDetector(ctx,this);
        // This must be stored before initTools, because addTool hands it to each tool.
        mToolListener = listener;
        initTools();



    }

    private void initTools() {
        addTool(new SelectTool());
        addTool(new TrailTool());
        addTool(new MultiSelectTool());
        addTool(new DistanceTool());
        addTool(new AreaTool());
        addTool(new PlotTool());
    }
    /**
     * The listener is set and the flags reset before registration, so a tool is usable as soon as
     * it can become current.
     */
    public void addTool( DrawTool tool ) {
        tool.setListener(mToolListener);
        tool.init();
        mTools.append(tool.getId(), tool);
        if(mCurTool==null) {
            mCurTool = tool;
        }
    }

    public DrawTool getCurTool() {
        return mCurTool;
    }

    public DrawTool getTool(int toolId) {
        return mTools.get(toolId);
    }

    /**
     * For an unknown id, this logs and keeps the current tool. For a known id, even the current
     * one, the tool is re-initialised and announced through drawToolChanged.
     */
    public void setCurTool(int id) {
        DrawTool tool = mTools.get(id);
        if( tool == null ){
            LOG.e(LogTag, "setCurTool : can't find specified tool " + id);
            return;
        }
        mCurTool=tool;
        tool.init();
        mToolListener.drawToolChanged(mCurTool);
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Two-pointer events go to the scale detector, and only their downs and ups also to the
        // gesture detector, which then cancels its long-press and tap. OnFinished never sees them.
        // Every other pointer count goes to the gesture detector.
        if( event.getPointerCount() == 2 ) {
            mScale.onTouchEvent(event);
            if( event.getActionMasked() != MotionEvent.ACTION_MOVE ) {
                mDetector.onTouchEvent(event);
            }
        }
        else {
            mDetector.onTouchEvent(event);
            // This runs after the detector has handled the up event, so the gesture's scroll
            // callbacks arrive before OnFinished.
            if(event.getAction() ==  MotionEvent.ACTION_UP) {
                mCurTool.OnFinished(event);
            }
        }
        // Always returns true so that the view keeps delivering the rest of the gesture.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        mCurTool.onLongPress(event);
    }

    /**
     * Logs every batched historical sample, oldest first, with each pointer's id and position,
     * then logs the current position of each pointer.
     */
    void printSamples(MotionEvent ev) {
        LOG.d("Event","----------------");
        final int historySize = ev.getHistorySize();
        final int pointerCount = ev.getPointerCount();
        for (int h = 0; h < historySize; h++) {
            LOG.d("Event",String.format("History At time %d:", ev.getHistoricalEventTime(h)));
            for (int i = 0; i < pointerCount; i++) {
                LOG.d("Event",String.format("History  pointer %d: (%f,%f)",
                             ev.getPointerId(i),
                             ev.getHistoricalX(i, h), ev.getHistoricalY(i, h)));
            }
        }

        for (int i = 0; i < pointerCount; i++) {
            LOG.d("Event",String.format("  pointer %d: (%f,%f)",
                         ev.getPointerId(i), ev.getX(i), ev.getY(i)));
        }
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return mCurTool.onScroll(e1, e2, dx, dy);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return mCurTool.onFling(e1,e2,velocityX,velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        mCurTool.onShowPress(e);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return  mCurTool.onDown(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return mCurTool.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return mCurTool.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return mCurTool.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return mCurTool.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return mCurTool.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mCurTool.onScaleEnd(detector);
    }
}
