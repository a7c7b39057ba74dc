/*
 * Select tool that records a confirmed tap as a point and fires completion for each accepted tap,
 * ignoring taps that come within 2000 ms of the time held in lastZoom.
 */
package com.tordabex.map.tool;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.tordabex.Util.LOG;

public class SelectTool extends TrailTool{
    public SelectTool() {
        this(DrawTool.selectTool);
    }

    public SelectTool(int type) {
        super(type);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // elapsedRealtime is monotonic, so the gap does not depend on wall-clock changes. A tap
        // 1500 ms after lastZoom is consumed but adds no point and fires nothing.
        if (Math.abs(SystemClock.elapsedRealtime()-lastZoom) > 2000) {
            LOG.i(LogTag, "zoom이나 panning후 2초 대기" + Math.abs(SystemClock.elapsedRealtime()-lastZoom));
            super.onSingleTapConfirmed(e);
            fireToolCompleted(); // 한번 누를 때마다 trigger됨
        }
        return true;
    }
}
