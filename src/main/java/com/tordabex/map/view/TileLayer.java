/*
 * Holds map tiles keyed by name, each with a bitmap and a geographic bound, and draws the tiles
 * that have bitmaps into their projected screen rectangles. Every method that touches the map is
 * synchronized on the layer. addTile marks a tile Current. removeOutbound evicts tiles that are
 * out of view or have no bitmap and demotes the rest to Past, and removeTileBound then evicts Past
 * tiles that a given tile overlaps. Evicted tiles have their bitmaps recycled.
 */
package com.tordabex.map.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tordabex.Util.LOG;
import com.tordabex.map.base.GeoRect;
import com.tordabex.map.projection.MapProjection;

import java.util.ArrayList;
import java.util.HashMap;

public class TileLayer  extends MapLayer {
	static final String LogTag = TileLayer.class.getName();
	static final Paint mPaint = new Paint();
	/**
	 * Keyed by tile name, so a name identifies at most one stored tile.
	 */
	HashMap<String, TileInfo> map = new HashMap<String, TileInfo>();


	public TileLayer(MapView_Mixin mixin, String layerName, boolean visible, ProgressDialog progress) {
		super(mixin, layerName,  visible, progress);
	}
	public TileLayer(MapView_Mixin mixin, String layerName, boolean visible) {
		super(mixin, layerName,  visible);
	}
	public TileLayer(MapView_Mixin mixin, String layerName) {
		super(mixin, layerName);
	}

    public static class TileInfo {
        public TileLayer layer;
        public String name;
        public Bitmap bitmap;
        public GeoRect bound;
        public Weight weight;
        public TileInfo(TileLayer layer, String name, GeoRect bound) {
            this(layer, name,null, bound);
        }
        public TileInfo(TileLayer layer, String name, Bitmap bitmap, GeoRect bound) {
            this.layer = layer;
            this.name = name;
            this.bitmap  = bitmap;
            this.bound = bound.clone();
            // New tiles start Current, so removeTileBound skips them until removeOutbound demotes
            // them.
            weight = Weight.Current;
        }
        public void recycle(){
            if( bitmap != null)
                bitmap.recycle();
            // Nulling the field makes draw skip this tile and makes a second recycle a no-op.
            bitmap = null;
        }
    }

    public static enum Weight{Current, Past}

    public synchronized void setBitmap(TileInfo info, Bitmap bitmap) {
        info.bitmap = bitmap;
    }
    public synchronized void addTile(TileInfo item) {
        // The weight is reset even for a duplicate name. In that case the stored tile is kept
        // unchanged and the passed item is not stored.
        item.weight = Weight.Current;
	    if(map.containsKey(item.name))
            return;
        map.put(item.name, item);
	}

    public synchronized TileInfo getTile(String tileKey) {
        return map.get(tileKey);
	}

    public synchronized boolean exists(String key) {
        return map.containsKey(key);
    }

	@Override
	public void recycle() {
		super.recycle();
        removeTile();
	}

	public synchronized void removeTile() {
        for(TileInfo item : map.values())
            item.recycle();
		map.clear();	
	}

    // Drops tiles outside the visible bound or without a bitmap; the rest are marked as past.
    public synchronized void removeOutbound() {
        GeoRect bound = mMixin.getMapProjection().getBound();
        ArrayList<TileInfo> list = new ArrayList<TileInfo>();
        for(TileInfo it : map.values()) {
            // A tile whose bitmap is still null is also evicted here, even if it lies within the
            // view.
            if(bound.outBound(it.bound) || it.bitmap == null) {
                list.add(it);
            }else{
                // The tile stays drawable as Past until a newer tile covering it is passed to
                // removeTileBound.
                it.weight = Weight.Past;
                continue;
            }
        }
        if(list.size() == 0)
            return;
        // Removal happens after the loop, so the map is never changed while its values are being
        // iterated.
        for(TileInfo tile : list) {
            tile.recycle();
            map.remove(tile.name);
        }
        LOG.d(mLayerName, "Outbound : " + list.size());
    }

    // Drops past tiles that overlap the given tile.
    public synchronized void removeTileBound(TileInfo tileInfo) {
        GeoRect bound = tileInfo.bound;
        ArrayList<TileInfo> list = new ArrayList<TileInfo>();
        for(TileInfo it : map.values()) {
            // Current tiles and the given tile itself are never evicted, only older tiles it
            // overlaps.
            if(it.weight != Weight.Current && it != tileInfo && bound.intersect(it.bound)){
                list.add(it);
            }
        }
        if(list.size() == 0)
            return;
        for(TileInfo tile : list) {
            tile.recycle();
            map.remove(tile.name);
        }

        LOG.d(mLayerName, "Tile bound : " + list.size());
    }



    @Override
    public synchronized void removeCache() {
        super.removeCache();
        removeTile();
    }

    public synchronized void draw(Canvas canvas,String id) {
		try {
			super.draw(canvas, "TileLayer");
			if( !mVisible)
				return;

			MapProjection mapProjection = mMixin.getMapProjection();
            RectF rectF;
			for(TileInfo item : map.values()) {
                if(item.bitmap == null)
                    continue;
	            rectF = mapProjection.w2s(item.bound);
	            // Rounding outward to whole pixels keeps neighbouring tiles from leaving seams.
	            // For example, left 10.4 becomes 10 and right 265.6 becomes 266.
	            rectF.left = (float) Math.floor(rectF.left);
	            rectF.top = (float) Math.floor(rectF.top);
	            rectF.right = (float) Math.ceil(rectF.right);
	            rectF.bottom = (float) Math.ceil(rectF.bottom);
		            // A null source rectangle scales the whole bitmap into rectF.
		            canvas.drawBitmap(item.bitmap, null, rectF, null);
			}
		} catch (Exception e) {
			// Any exception is logged rather than thrown, and the tiles after the failing one are
			// not drawn in this pass.
			LOG.e(LogTag, e.getMessage());
		}

	}
}
