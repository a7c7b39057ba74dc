/*
 * Shows a map built from server-rendered tiles in a chain of three request steps, each reply
 * coming back through the shared static handler to doOptionsTask, doMapTask or doTileTask on the
 * sending layer. start() asks for options; the reply creates one TileLayer child per server layer
 * name plus two fixed extra layers, then calls render(). render() calls requestMap(), which asks
 * for the visible layers at the current screen size, scale and center. The map reply places every
 * tile URL on a screen grid, turns it into geographic bounds and fills its bitmap from
 * GssCacheProvider or by download. An error reply restarts the chain at start().
 */
package com.tordabex.GSS;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordabex.HttpManager.HttpManager;
import com.tordabex.HttpManager.HttpTask;
import com.tordabex.Util.LOG;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.XMLHelper;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.base.GeoRect;
import com.tordabex.map.projection.MapProjection;
import com.tordabex.map.view.MapLayer;
import com.tordabex.map.view.TileLayer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GssLayer extends MapLayer {
	static final String LogTag = "GssLayer";	
	/**
	 * Static, so every instance shares it: render() sets it to true and doMapTask sets it back to
	 * false once a map reply arrives.
	 */
	public static boolean isTasking = false;

	/**
	 * Lets the owner hold back the render that follows a successful options reply; with a null
	 * listener the render happens right away.
	 */
	public interface GssLayerStateListener {
		public boolean requestReady();
	}
	
	GssLayerStateListener mListener;
	
	public GssLayer(MapView_Mixin mixin, String name, GssLayerStateListener l) {
		super(mixin, name);
		mListener = l;
	}

	/**
	 * One handler is shared by all instances. It routes each reply to the GssLayer that sent the
	 * task, chosen by task class. STATE_STARTED is ignored and STATE_FAILED is treated as failure by the
	 * handlers below. Exceptions are only logged, so a failed step stops the chain silently.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if( msg.what == HttpTask.STATE_STARTED ) {
					return;
				}
							
				HttpTask task = (HttpTask)msg.obj;
				GssLayer sender = (GssLayer)task.getSender();
				
				if( GssTask.GssOptionsTask.class.isInstance( msg.obj) ) {
					sender.doOptionsTask(msg.what, (GssTask.GssOptionsTask)task );
					
				} else if( GssTask.GssMapTask.class.isInstance( msg.obj )) {
					sender.doMapTask(msg.what, (GssTask.GssMapTask)task );
					
				} else if( GssTask.GssTileTask.class.isInstance( msg.obj )) {
					sender.doTileTask(msg.what, (GssTask.GssTileTask)task );
				}
				
			} catch( Exception e ) {
				LOG.e("HandleMesage", e.toString() );
			}
			
		}
	};
	
	/**
	 * The state is set to GetOption by start(), to Request by requestMap() once a map request is
	 * about to be sent, and back to None when the options step fails.
	 */
	enum GssState {
		None,
		GetOption,
		Request
	}
	
	private GssState state = GssState.None;
	GssSessionTask mSessionTask = GssSessionTask.getInstance();
	
	/**
	 * The state becomes GetOption even when the bound check returns early and nothing is sent.
	 * Removing queued session tasks and cancelling all HttpManager downloads means no earlier
	 * options, map or tile request is still pending when the new options request goes out.
	 */
	private void start() {
		state = GssState.GetOption;
		
		if( mMixin.getMapProjection().getBound().isValid() == false ) return;
		
		GssConfig.getInstance().clearSession();
		
		LOG.i(LogTag, "1. 지도 옵션 요청" );

		//이전옵션 요청시 Task 삭제.
		mSessionTask.removeAll();
		mSessionTask.renewClient();
		HttpManager.getInstance().cancelAll(); //tile매니저에 있는거.
		
		//GSS 옵션 가져오기
		mSessionTask.add(new GssTask.GssOptionsTask(GssConfig.getOptionsUrl(), mHandler, this));

		return;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//현재 Layer가 숨겨지다가 나왔을때.
		LOG.i(LogTag, "Resume 으로 지도를 다시 요청한다  ----> Session정보를 다시 요청하기 위해");
		
		// If no child layers exist yet, requestMap() falls back to start(), so resuming also
		// recovers from a failed options step.
		requestMap();
	}
	
	/**
	 * Any failure, including a parse error, resets the state to None and rethrows, so the handler
	 * only logs it and no map is requested.
	 */
	private void doOptionsTask(int what, GssTask.GssOptionsTask task ) throws Exception {
		try {
			if( what == HttpTask.STATE_FAILED ) {
				throw new Exception( "GSS 정보 수신 : 실패");
			}
	
			LOG.i(LogTag, "2. 지도 옵션 수신" );

			//GSS 레이어 Type 과 URL 추출
			GssConfig.getInstance().parseOptions(task);
			
			//수신한 레이어 뒤에 굴착, 천곡 레이어를 추가
			for (int i = 0; i < GssConfig.getInstance().getLayer().size() + 2 ; ++i) {
				String layerName;
				
				if (i == GssConfig.getInstance().getLayer().size()) {
					layerName = "kne_excavation";
				}
				else if (i == GssConfig.getInstance().getLayer().size() + 1) {
					layerName = "kne_pipe_thickness";
				}
				else {
					layerName = GssConfig.getInstance().getLayer().get(i);
				}
				
				//레이어가 없을때 추가함.
				if( getLayer(layerName) == null ) {
					TileLayer tileLayer = new TileLayer( mMixin, layerName );

					// Aliases are matched by substring, so a name can match more than one test and
					// the last matching setAlias wins. Only the two extra layers take their
					// visibility from the GssConfig check flags.
					if( layerName.contains("fac") ) tileLayer.setAlias("시설물");
					if( layerName.contains("base") ) tileLayer.setAlias("지형");
					if( layerName.contains("excavation") ) {
						tileLayer.setAlias("굴착");
						if(GssConfig.getInstance().mExcavationCheck ) {
							tileLayer.setVisible(true); 
						} 
						else   {
							tileLayer.setVisible(false);
						}
					}
					if( layerName.contains("pipe_thickness") ) {
						tileLayer.setAlias("천곡");
						if(GssConfig.getInstance().mPipe_thicknessCheck ) {
							tileLayer.setVisible(true);
						} 
						else  {
							tileLayer.setVisible(false);
						}
					}

					Log.e("DEV", "GssLayer : layerName = " + layerName );
					
					this.addLayer(tileLayer);
					
				}
			}
			
			if( mListener == null || mListener.requestReady() ) {
				Log.e("DEV", "render call 1" );
				
				render();
			}
			
		} catch( Exception e ) {
			this.state = GssState.None;
			throw e;
		}
	}

	protected void doMapTask(int what, GssTask.GssMapTask task ) throws Exception {
		if( what == HttpTask.STATE_FAILED ) {
			throw new Exception( "지도 정보 수신 : 실패");
		}
		
		// Clears pending session tasks and every tile download, including tiles still loading from
		// an earlier map reply, before the new tile set is placed.
		mSessionTask.removeAll();
		HttpManager.getInstance().cancelAll();//tile매니저에 있는거.
		
		isTasking = false;
		Document doc = XMLHelper.openDocumentWithXml(task.getBuffer());

		//오류 응답은 <root>로 내려온다.
		Node docnode = doc.getDocumentElement();
		if( docnode.getNodeName().equals("root")) {
			MapApplication.toast( XMLHelper.selectSingleNode(docnode, "error/message").getTextContent());

			// Restarts the whole chain from the options request after showing the server's
			// message.
			start();
			return;
		}
		
		NodeList nlist = XMLHelper.selectNodes( doc, "//map_layer_response");
		// Returns without a redraw, so the layers keep whatever tiles they already hold.
		if( nlist.getLength() == 0) {
			MapApplication.toast( "지도요청에 응답데이터가 없음");
			return;
		}

		//crs 업데이트
		Node n  = XMLHelper.selectSingleNode(doc, "//crs" );
		if( n != null ){
			GssConfig.getInstance().mCRS = n.getTextContent();
		}
			
		//center
		GeoPoint gpoint = GeoPoint.parseGML( XMLHelper.selectSingleNode( doc, "//centre/*[name()='gml:Point']/*[name()='gml:pos']").getTextContent() );
		// The center from the reply's gml:pos replaces the view center before tile bounds are
		// computed, so s2w below uses the new center.
		mMixin.setCenter(gpoint);

		int requestCountNew = 0;

		////////////////////////////////////////////
		//레이어에 Tile채우는 부분시작///////
		for( int i=0; i<nlist.getLength(); i++ ) {
			Node n1 = nlist.item(i);
			String layerName = XMLHelper.selectSingleNode( n1, "layer_name").getTextContent();

			TileLayer layer =  (TileLayer)getLayer(layerName);
			
			//레이어가 맞지 않을때
			if( layer == null ) {
				LOG.e(LogTag, "레이어가 존재하지 않습니다 : " + layerName );
				continue;
			}
			
			layer.removeOutbound();
			
			int ncols = MathUtil.atoi(XMLHelper.selectSingleNode( n1, "ncols").getTextContent() );
			int tile_width = MathUtil.atoi(XMLHelper.selectSingleNode( n1, "tile_width").getTextContent() );
			int tile_height = MathUtil.atoi(XMLHelper.selectSingleNode( n1, "tile_height").getTextContent() );
			// The offsets are negated so the grid starts left of and above the screen origin. With
			// ncols 4, 256 by 256 tiles and offsets 100 and 50, element z = 5 is row 1, column 1,
			// giving left -100 + 256 = 156, top -50 + 256 = 206, right 412 and bottom 462.
			int viewport_offset_x = -MathUtil.atoi(XMLHelper.selectSingleNode( n1, "viewport_offset_x").getTextContent() );
			int viewport_offset_y = -MathUtil.atoi(XMLHelper.selectSingleNode( n1, "viewport_offset_y").getTextContent() );
			
			NodeList nlist2 = XMLHelper.selectNodes( n1, "urls/collection/element" );
	    	
	    	MapProjection mp = mMixin.getMapProjection();
	    	
	    	RectF tilerect = new RectF(); 
	    	
	    	for( int z=0; z<nlist2.getLength(); z++ ) {
	    		String url = nlist2.item(z).getTextContent();
	    		int row = z / ncols;
	    		
	    		//타일의 좌표를 지리좌표로 변환..
	    		tilerect.left = viewport_offset_x+ z%ncols * tile_width;
	    		tilerect.top = viewport_offset_y+ row * tile_height;
	    		tilerect.right = tilerect.left + tile_width;
	    		tilerect.bottom = tilerect.top + tile_height;
	    		GeoRect gquad = mp.s2w( tilerect );
	    		
	    		// A reused tile keeps the bounds and bitmap it was made with; addTile is still
	    		// called for it.
	    		TileLayer.TileInfo ti =  layer.getTile( url );
	    		if( ti == null ) { //같은 url에 대해서는 새로 만들지 않음.
	    			ti = new TileLayer.TileInfo( layer, url, gquad );
	    		}
	    		layer.addTile( ti );
				
	    		//비트맵 로딩
	    		if (ti.bitmap == null ) {
	    			//캐시에서 읽어오기나 
		    		if( (ti.bitmap = GssCacheProvider.getInstance().get(url) ) != null ) {
		    			// On a cache hit, the tile's bitmap is set and removeTileBound is called
		    			// at once, the same call doTileTask makes after a download. Only cache
		    			// misses are counted and downloaded.
		    			ti.layer.removeTileBound(ti);
		    		}
		    		else {
		    			++requestCountNew;
		    			requestTile( url, ti);
		    		}
	    		}
	    	}//for z
			
	    	LOG.i(LogTag, layerName + ": " + nlist2.getLength());
    	
		}//for layer_index

		LOG.i(LogTag, "새로 요청한 개수 : " + requestCountNew);
		Log.e("DEV", "새로 요청한 개수 : " + requestCountNew);
		
      //////////////////////////////////////////////
      //레이어에 Tile채우는 부분끝////////
      //////////////////////////////////////////////

		mMixin.redraw();
	}
	
	/**
	 * A failed download is only logged and leaves the tile without a bitmap until a later map
	 * reply requests it again.
	 */
	protected void doTileTask( int what, GssTask.GssTileTask task ) throws Exception {
		if( what == HttpTask.STATE_FAILED ) {
			LOG.i(LogTag, "지도 수신 : 실패");
			return;
		}

		// The tag is the TileInfo that requestTile passed into the task.
		TileLayer.TileInfo tileInfo = (TileLayer.TileInfo)task.getTag();
		
		try {
			tileInfo.layer.setBitmap( tileInfo, task.bitmap );
			tileInfo.layer.removeTileBound( tileInfo );
			
			// Raw response bytes are stored under the tile URL, the same key doMapTask looks up
			// before downloading.
			GssCacheProvider.getInstance().put( task.getURL(), task.getBuffer() ); //캐시에 저장.
			
			mMixin.redraw();
			
		} catch ( Exception e ) {
			LOG.e(LogTag, e.getMessage() );
		} 
		
	}
		
	/**
	 * Joins the names of visible child layers with commas in mLayers order, for example "a,c" when
	 * a and c are visible. Returns an empty string when none are visible.
	 */
	private String getVisibleLayer() {
		String layerList = "";
		for( MapLayer layer : mLayers ) {
			if( layer.visible() == true ) {
				if( layerList.length() != 0 ) layerList += ",";
				layerList += layer.getName();
			}
		}
	
		return layerList;
	}
	
	/**
	 * Exceptions are printed and dropped, so a failure leaves no map request queued.
	 */
	private void requestMap() {
		try {
			if (getLayerCount()==0) { 
				start(); //옵션 다시 요청.
				return;
			}
			
			// Reapplies the two check flags each time, so a flag changed since the options reply
			// takes effect on this request.
			if(getLayer("kne_excavation")!=null){
				if(GssConfig.getInstance().mExcavationCheck) {
					getLayer("kne_excavation").setVisible(true);
				} else {
					
					getLayer("kne_excavation").setVisible(false);
				}
			}
			if(getLayer("kne_pipe_thickness")!=null){
				if(GssConfig.getInstance().mPipe_thicknessCheck) {
					getLayer("kne_pipe_thickness").setVisible(true);
				} else {
					getLayer("kne_pipe_thickness").setVisible(false);
				}
			}
				
			LOG.i("CSITAG", "requestMap : " + getLayerCount() );
			
			mSessionTask.removeAll();
			HttpManager.getInstance().cancelAll();//tile매니저에 있는거.
			
			String layers = getVisibleLayer();
			// Pending work has already been cancelled at this point, so with no visible layers
			// nothing is left in flight.
			if( layers.length() == 0 ) return;

			state = GssState.Request;

			PointF size = mMixin.getScreenSize();
			GeoPoint center = mMixin.getCenter();
			int viewScale = mMixin.getScale();
			
			LOG.i(LogTag, "일반 지도요청: " + size.x + ", " + size.y );
			// The screen size is cut to whole pixels for the URL.
			String requestUrl =  GssConfig.getMapUrl((int)size.x, (int)size.y, viewScale, layers, center);
			System.out.println( "request map url : "  + requestUrl );
			mSessionTask.add( new GssTask.GssMapTask( requestUrl, mHandler, this));
			
		} catch( Exception e ) {
			System.out.println( e.getMessage() );
		}
		
	}

	
	private void requestTile(String url, TileLayer.TileInfo info ) {
		GssTask.GssTileTask task = new GssTask.GssTileTask(url, mHandler, this, info );
		
		// Tiles go through HttpManager rather than the session queue, which is why each cancelAll
		// call above stops them.
		HttpManager.getInstance().startDownload(task);
	}
	
	@Override
	public void render() {
		super.render();
		isTasking = true;
		
		requestMap();
		
		//지도를 다시 그린다.
		mMixin.redraw();
	}
}
