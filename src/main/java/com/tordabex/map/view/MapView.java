/*
 * Surface view that draws a layer tree plus the active draw tool, and turns touch gestures into
 * panning and stepwise zoom between configured scale levels. Touches go to a gesture detector,
 * which calls back through the DrawToolListener methods. During a gesture, only a translate offset
 * or a scale factor changes and redraw repaints the surface. When the gesture ends, the
 * projection's center or the zoom level is updated and the layers are rendered again. Levels index
 * the scale list of GssConfig, and scale changes and tool completions are reported to an optional
 * MapViewListener.
 */
package com.tordabex.map.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordabex.GSS.GssConfig;
import com.tordabex.Util.LOG;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.base.GeoRect;
import com.tordabex.map.projection.MapProjection;
import com.tordabex.map.tool.DrawTool;
import com.tordabex.map.tool.MapGestureDetector;

public class MapView extends SurfaceView implements MapLayer.MapView_Mixin, SurfaceHolder.Callback, DrawTool.DrawToolListener {
    static final String LogTag = "MapView";

    // Root layer
    MapLayer mTopLayer = new MapLayer(this, "** top **");
    MapGestureDetector mDetector;
    Paint mClear = new Paint();
    ProgressDialog mProgressDialog;
    /**
     * The last surface size seen in surfaceChanged, used to skip repeated calls with the same
     * size.
     */
    Point mSize = new Point();
    /**
     * Screen offset accumulated during a pan; it is zero outside a pan.
     */
    float mTranslateX = 0;
    float mTranslateY = 0;
    /**
     * Temporary zoom factor applied around the view center while pinching; it is 1 outside a
     * gesture.
     */
    float mScale = 1;
    /**
     * Index into the configured scale list. It starts at 4, and getScale clamps it when the list
     * is shorter.
     */
    int curZoomLevel = 4;
    MapProjection mProjection;

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public MapView(Context context) {
        super(context);

        initialize();
    }

    MapViewListener mListener;

    public void setListener(MapViewListener listener) {
        mListener = listener;
    }

    private void initialize() {
        // In a layout editor preview nothing is set up, so the detector and projection stay null.
        if (isInEditMode()) return;

        mDetector = new MapGestureDetector(getContext(), this);
        mClear.setColor(0xffffffff);

        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.RGB_565);
        holder.addCallback(this);

        mProjection = new MapProjection(getContext(), this);

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("알림");
        mProgressDialog.setMessage("잠시만 기다리세요.");
        mProgressDialog.setCancelable(false);
    }


    public MapProjection getMapProjection() {
        return mProjection;
    }

    public void onStop() {
        mTopLayer.onStop();
    }

    public void onResume() {
        mTopLayer.onResume();
        // Layers are resumed before rendering so the map is brought up to date after a stop.
        render();
    }

    public MapLayer getTopLevelLayer() {
        return mTopLayer;
    }

    public void setCenter(GeoPoint gp) {
        mProjection.setCenter(gp);
    }

    final public GeoPoint getCenter() {
        return mProjection.getCenter();
    }


    public void addLayer(MapLayer layer) {
        Log.e("SONG","MapView : layer = " + layer.getName());
        mTopLayer.addLayer(layer);
    }

    @Override
    public PointF getScreenSize() {
        return new PointF(getWidth(), getHeight());
    }

    @Override
    public int getScale() {
        return getCurrentScale();
    }

    /**
     * Picks the first level whose scale fits the given coverage.
     *
     * @param coverage
     */
    public void setFullExtent(GeoRect coverage) {
        MapProjection mp = getMapProjection();
        float fitScale = mp.getFullExtentScale(coverage);
        Log.e("SONG","MapView.setFullExtent : Scale = " + fitScale);

        // A fit scale of zero or less is rejected, and the level and center are left unchanged.
        if (fitScale <= 0) return;

        // The first level whose scale is at least fitScale is taken, centered on the coverage,
        // and the method returns. Otherwise the last level below is taken.
        for (int level = 0; level < getLevelCount(); level++) {
            // For example, with scales 1000, 5000 and 25000 and a fitScale of 3000, level 1 is
            // chosen. A fitScale of 30000 exceeds every scale, so the last level is used.
            if (0 < fitScale && fitScale <= getScale(level)) {
                setCurrentLevel(level);
                setCenter(coverage.getCenter());
                return;
            }
        }


        setCurrentLevel(getLevelCount() - 1);
        setCenter(coverage.getCenter());
    }

    @Override
    public void redraw() {
        Log.e("SONG", "redraw()");

        getHolder().setFormat(PixelFormat.RGB_565);

        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null while the surface is unavailable, so redraw does nothing then.
        if (canvas == null) return;

        drawImage(canvas);

        holder.unlockCanvasAndPost(canvas);
    }


    private void drawImage(Canvas canvas) {
        Log.e("SONG", "MapView.drawImage() :" +
                " getWidth() =  " + getWidth() +
                ", getHeight() = " + getHeight() +
                ", mScale = " + mScale );

        try {
            // The background is cleared before any transform so it always covers the whole view.
            // Next, the pan offset is applied, then the pinch scale pivots on the view center, so
            // the layers and the tool are drawn with the same transform.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mClear);
            canvas.translate(-mTranslateX, -mTranslateY);
            canvas.scale(mScale, mScale, getWidth()/2, getHeight()/2);
            mTopLayer.draw(canvas, "MapView");
            getDrawTool().draw(canvas);
        }catch (Exception e){
            // Exceptions are logged rather than thrown, so redraw still unlocks and posts the
            // canvas.
            LOG.e(LogTag, "drawImage", e);
        }
    }

    /**
     * Renders a snapshot of the current view, including any pan or pinch transform, into a new
     * bitmap of the view's size.
     */
    public Bitmap getBitmap() {
        Log.e("SONG", "getBitmap()");
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawImage(canvas);

        return bitmap;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {

            // Skips notifications with an unchanged size and zero-sized surfaces, so bounds and
            // layers are only rebuilt on a real resize.
            if ((mSize.x == width && mSize.y == height) || width == 0 || height == 0) return;
            LOG.i(LogTag, String.format("Surface changed : (%1$d, %2$d)->(%3$d, %4$d)", mSize.x, mSize.y, width, height));

            mSize.x = width;
            mSize.y = height;

            mProjection.updateBound();
            render();

            redraw();
        }catch (Exception e){
            LOG.e(LogTag, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mTopLayer.recycle();
    }

    public void render() {
        //Top Level Layer
        mTopLayer.render();
    }


    public DrawTool getDrawTool() {
        // Returns the tool the gesture detector currently holds; drawImage paints it over the
        // layers.
        return mDetector.getCurTool();
    }

    public DrawTool getDrawTool(int index) {
        return mDetector.getTool(index);
    }

    public void setDrawTool(int index) {
        mDetector.setCurTool(index);
    }

    public MapGestureDetector getGestureDetector() {
        return mDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mDetector.onTouchEvent(e);
    }

    /**
     * DrawTool.DrawToolListener interface
     */

    //pan : pre
    @Override
    public void BeforePanning() {
        // Each pan starts from a zero offset.
        mTranslateX = 0;
        mTranslateY = 0;
    }

    //pan : moving
    @Override
    public void Panning(float distanceX, float distanceY) {
        // Distances accumulate, and drawImage translates by their negative, so positive distances
        // move the content left and up.
        mTranslateX += distanceX;
        mTranslateY += distanceY;
        redraw();
    }

    //pan : done
    @Override
    public void AfterPanning() {
		// The new center is the world point under the view center shifted by the total pan. For
		// example, on a 1080 by 1920 view dragged by (100, -50), the point at screen (640, 910)
		// becomes the center. The offset is then cleared and the layers are rendered again.
		PointF half = getScreenSize();
		half.x = half.x / 2f;
		half.y = half.y / 2f;
		half.x = half.x + mTranslateX;
		half.y = half.y + mTranslateY;

		GeoPoint gp = mProjection.s2w(half);
		mProjection.setCenter(gp);

		mTranslateX = 0f;
		mTranslateY = 0f;
		render();
    }
    /**
     * Level Scale Routines
     */

    // level
    public int getLevelCount() {
        return GssConfig.getInstance().scales.size();
    }

    public int getScale(int level) {
        int c = GssConfig.getInstance().scales.size();
        // An empty scale list gives 0. Other levels are clamped to the list, so -1 gives the first
        // scale and a level past the end gives the last.
        if (c == 0) return 0;
        int max = c - 1, min = 0;
        level = Math.max(min, Math.min(max, level));

        return GssConfig.getInstance().scales.get(level);
    }

    // current level
    @Override
    public int getCurrentLevel() {
        return curZoomLevel;
    }

    public void setCurrentLevel(int level) {
        curZoomLevel = level;

        // The level is stored unclamped. Listeners are notified with the clamped scale before the
        // projection bounds are updated.
        if(mListener != null){
            mListener.onScaleChanged(level, getScale(level));
        }

        mProjection.updateBound();
    }

    public int getCurrentScale() {
        return getScale(curZoomLevel);
    }

    float zoom_in_scale, zoom_out_scale;
    float previous_span;

    // scale : pre
    @Override
    public void BeforeScaling(float span) {
        // These ratios bound the pinch. With scales 5000, 10000 and 20000 at level 1, zoom in is
        // capped at 2.0 and zoom out at 0.5. At the first or last level, the clamped neighbour
        // equals the current scale, so the ratio in that direction is 1.
        long cur_scale = getCurrentScale();
        long zin_scale = getScale(getCurrentLevel() - 1);
        long zout_scale = getScale(getCurrentLevel() + 1);

        zoom_in_scale = cur_scale / (float) zin_scale;
        zoom_out_scale = cur_scale / (float) zout_scale;

        previous_span = span;
        mScale = 1;
    }

    //scale : doing ...
    @Override
    public void Scaling(float span) {
        // The factor is the current span relative to the starting span. It is clamped between the
        // two ratios so the preview never goes past a neighbouring level.
        mScale = span / previous_span;

        if (mScale >= zoom_in_scale) {
            mScale = zoom_in_scale;
        } else if (mScale <= zoom_out_scale) {
            mScale = zoom_out_scale;
        }

        redraw();
    }

    //scale : done
    @Override
    public void AfterScaling(float span) {
        float scale = span / previous_span;

        mScale = scale;
        // Reaching a bound moves exactly one level, clamped to the list. With the ratios above, a
        // final factor of 2.3 moves to level 0 and 0.4 moves to level 2. Anything in between
        // springs back to factor 1 with a redraw and no level change.
        if (scale >= zoom_in_scale) {
            setCurrentLevel(Math.max(0, curZoomLevel - 1));
        } else if (scale <= zoom_out_scale) {
            setCurrentLevel(Math.min(GssConfig.getInstance().scales.size() - 1, curZoomLevel + 1));
        } else {
            mScale = 1.0f;
            redraw();
            return;
        }

        // The transient scale is reset before render, so later drawing at the new level is
        // unscaled.
        mScale = 1;
        render();
    }

    @Override
    public void drawToolDataChanged(DrawTool sender) {
        // Both tool data changes and tool switches simply repaint the surface.
        redraw();
    }

    @Override
    public void drawToolChanged(DrawTool sender) {
        redraw();
    }

    @Override
    public void drawToolCompleted(DrawTool sender) {
        // Completion is only forwarded when a listener is set.
        if(mListener != null){
            mListener.onToolCompleted(sender);
        }
    }

    public void removeCache() {
        // Clears caches through the whole layer tree, then renders again.
        mTopLayer.removeCache();
        render();
    }
}
