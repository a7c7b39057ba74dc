/*
 * Tree node for map layers. Each layer keeps its children both in an ordered list, used for
 * drawing and rendering, and in a name-keyed table, used for lookup. onStop, onResume, render,
 * draw and removeCache pass down to every child in insertion order, so subclasses that override
 * them extend this recursion. The shared MapView_Mixin gives each layer access to the hosting
 * view's projection, center, scale, level and redraw.
 */
package com.tordabex.map.view;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.projection.MapProjection;

import java.util.ArrayList;
import java.util.HashMap;

public class MapLayer {

    /**
     * Callbacks a layer uses to query and drive the view that hosts it; MapView implements them.
     */
    public interface MapView_Mixin {

        public MapProjection getMapProjection();

        public void redraw();

        public GeoPoint getCenter();

        public void setCenter(GeoPoint gp);

        public int getScale();

        public PointF getScreenSize();

        public int getCurrentLevel();
    }

    protected String mLayerName;
    protected String mLayerAlias;
    protected MapView_Mixin mMixin;

    protected boolean mVisible;
    /**
     * The list keeps draw order and may hold duplicates, while the table keeps one layer per name.
     * Adding two layers with the same name leaves both in the list, but only the later one can be
     * found by name here.
     */
    protected ArrayList<MapLayer> mLayers;
    protected HashMap<String, MapLayer> mLayerTable;
    protected ProgressDialog mProgressDialog;

    public MapLayer(MapView_Mixin mixin, String name) {
        // Layers built without a visibility flag start visible.
        this(mixin, name, true);
    }

    public MapLayer(MapView_Mixin mixin, String name, boolean visible) {
        mLayers = new ArrayList<MapLayer>();
        mLayerTable = new HashMap<String, MapLayer>();
        mMixin = mixin;
        mLayerName = name;
        mVisible = visible;
    }

    public MapLayer(MapView_Mixin mixin, String name, boolean visible, ProgressDialog progressDialog) {
        mLayers = new ArrayList<MapLayer>();
        mLayerTable = new HashMap<String, MapLayer>();
        mMixin = mixin;
        mLayerName = name;
        mVisible = visible;
        // Same as the three-argument constructor, except that it also stores the given progress
        // dialog.
        mProgressDialog = progressDialog;
    }

    public String getName() {
        return mLayerName;
    }

    public String getAlias() {
        return mLayerAlias;
    }

    public void setAlias(String alias) {
        mLayerAlias = alias;
    }

    public boolean visible() {
        return mVisible;
    }

    public void setVisible(boolean v) {
        mVisible = v;
    }

    public void addLayer(MapLayer layer) {
        mLayers.add(layer);
        mLayerTable.put(layer.getName(), layer);
    }

    // looks in this layer's table first, then searches the child layers recursively
    public MapLayer getLayer(String name) {
        // A name held by several children resolves to the first match in list order, searched
        // depth first. The result is null when no layer in the subtree has that name.
        MapLayer layer = mLayerTable.get(name);
        if (layer == null) {
            for (MapLayer l : mLayers) {
                layer = l.getLayer(name);
                if (layer != null) {
                    break;
                }
            }
        }
        return layer;
    }

    public MapLayer getLayer(int index) {
        // Indexes the ordered list and throws IndexOutOfBoundsException outside 0 to size minus 1.
        return mLayers.get(index);
    }

    public int getLayerCount() {
        // Counts distinct names in the table, which is smaller than the list when names repeat.
        return mLayerTable.size();
    }

    public void recycle() {

    }

    public void removeCache() {
        for (MapLayer layer : mLayers) {
            layer.removeCache();
        }
    }
    public void removeAllLayer() {
        // Clears depth first: children empty their own subtrees before this layer's list and table
        // are cleared and its recycle hook runs.
        for (MapLayer layer : mLayers) {
            layer.removeAllLayer();
        }

        mLayers.clear();
        mLayerTable.clear();

        recycle();
    }

    public void removeLayer() {
        for (int i = 0; i < mLayers.size(); i++) {
            MapLayer layer = mLayers.get(i);
        }


    }

    public void onStop() {
        for (MapLayer layer : mLayers) {
            layer.onStop();
        }
    }

    public void onResume() {
        for (MapLayer layer : mLayers) {
            layer.onResume();
        }
    }

    public void draw(Canvas canvas, String TAG) {
        for (MapLayer layer : mLayers) {
            // Children always receive the tag "MapLayer", whatever tag was passed in.
            layer.draw(canvas,"MapLayer");
        }
    }

    public void render() {
        for (MapLayer layer : mLayers) {
            layer.render();
        }
    }

    @Deprecated
    public void panning(float translateX, float translateY) {
        for (MapLayer layer : mLayers) {
        }
    }
}
