/*
 * Highlights selected facility features over the map. Callers fill the list with setFacSelectList
 * or setFacSelectInfo and pick one entry with setIndex. draw() paints every entry in yellow when
 * showAll is set, then paints the chosen entry on top in translucent blue. Each feature is
 * projected from world to screen coordinates at draw time and drawn by geometry type: a circle for
 * a point, a stroked path for a chain, a filled path for an area. clear() empties the list, hides
 * the layer and resets the index to 0.
 */
package com.tordabex.GSS;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.map.view.MapLayer;

public class GssOverlayFacilityLayer extends MapLayer {

	private GssFeatureList facSelectList = new GssFeatureList();
	
	private int facDrawIndex = 0;

	private Paint paint = null;

	public GssOverlayFacilityLayer(MapView_Mixin mixin, String name) {
		super(mixin, name);
		
		paint = new Paint();
		// Alpha 0x50 keeps the highlight translucent, so the feature underneath stays visible.
		paint.setColor( Color.argb(0x50, 0, 0, 0xfa) );
		paint.setStrokeWidth(10);

		paintDefault = new Paint();
		paintDefault.setColor( Color.YELLOW );
		paintDefault.setStrokeWidth(4);
	}
	
	private boolean showAll = true;
	private Paint paintDefault = null;
	
	public boolean isShowAll() {
		return showAll;
	}

	public void showAll(boolean showAll) {
		this.showAll = showAll;
	}

	public void setFacSelectList( GssFeatureList list ) {
		// clear() hides the layer, so a null list leaves it hidden and empty.
		clear();
		if( list == null ) return;
		
		this.setVisible( true );
		facSelectList.addAll( list );
	}
	
	public void setFacSelectInfo( GssFeature info ) {
		// Unlike setFacSelectList, this does not make the layer visible again after clear() hides
		// it.
		clear();
		
		facSelectList.add( info );
	}
	
	public void setIndex( int index ) {
		// getCurrentFeature and draw read the list at this index, so it must be below the list
		// size.
		this.facDrawIndex = index;
	}
	
	public GssFeature getCurrentFeature() {
		return facSelectList.get( facDrawIndex );
	}
	
	public void clear() {
		setVisible( false );
		facSelectList.clear();
		this.facDrawIndex = 0;
	}
	
	@Override
	public void draw(Canvas canvas, String clazz) {
		Log.e("DEV","GssOverlayFacilityLayer.draw()");
		super.draw(canvas, "GssOverlayFacilityLayer");
		
		if( visible() == false 
				|| facSelectList == null || facSelectList.size() < 1 ) return;

		//전체를 기본색으로 그린 뒤 선택된 시설물을 강조해서 그림
		if( showAll ) {
			for( GssFeature info : facSelectList ) {
				this.drawFeature(info, canvas, paintDefault );
			}
		}
		
		// Drawn last so the selected feature lies over the yellow copy of itself.
		this.drawFeature( facSelectList.get( facDrawIndex ), canvas, paint );
	}

	/**
	 * The draw helpers change the style of the Paint they receive, so the two member paints keep
	 * the last style set.
	 */
	private void drawFeature(GssFeature info, Canvas canvas, Paint paint ) {
		// Only point, chain and area geometries are drawn; other values draw nothing.
		switch( info.mGeoType ) {
		case GssFeature.GEO_POINT :
			drawPoint( info, canvas, paint );
			break;
		case GssFeature.GEO_CHAIN :
			drawLine( info, canvas, paint );
			break;
		case GssFeature.GEO_AREA :
			drawPoly( info, canvas, paint );
			break;
		}

	}
	

	private void drawPoint( GssFeature info, Canvas canvas, Paint paint ) {
		if( info.mGeoLocation == null ) return;
		// Locations with an x or y of zero or less are treated as having no position and are not
		// drawn.
		if( info.mGeoLocation.x <= 0 || info.mGeoLocation.y <= 0 ) return;
		
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		
		PointF p = mMixin.getMapProjection().w2s( info.mGeoLocation );
		canvas.drawCircle( p.x, p.y, 10, paint );

	}

	private void drawLine( GssFeature info, Canvas canvas, Paint paint ) {
		paint.setStyle( Paint.Style.STROKE );
		
		Path path = new Path();
		// The first vertex starts the path and the rest extend it, so an empty vertex list draws
		// an empty path.
		for( int i=0; i<info.mGeoInfo.size(); ++i ) {
			PointF p = mMixin.getMapProjection().w2s( info.mGeoInfo.get(i) ); 

			if( i == 0 ) {
				path.moveTo( p.x, p.y );
				continue;
			}

			path.lineTo( p.x, p.y );
		}
		
		canvas.drawPath( path, paint  );
	}
	
	private void drawPoly( GssFeature info, Canvas canvas, Paint paint ) {
		// The path is not closed explicitly; a FILL style fills each contour as if it were closed.
		paint.setStyle( Paint.Style.FILL );
		
		Path path = new Path();
		for( int i=0; i<info.mGeoInfo.size(); ++i ) {
			PointF p = mMixin.getMapProjection().w2s( info.mGeoInfo.get(i) ); 
			
			if( i == 0 ) {
				path.moveTo( p.x, p.y );
				continue;
			}

			path.lineTo( p.x, p.y );
		}
		
		canvas.drawPath( path, paint );
	}

}
