/*
 * Hosts the map screen: it builds the map view with a fixed projection and three layers, sends
 * every toolbar button through one click listener, and turns finished drawing tools into facility
 * queries, measurements or plotted geometry. Queries go to the GssSessionTask singleton and come
 * back on main-looper handlers, which store hits in the static FacilityResult, highlight them on
 * the overlay layer and fill the attribute panel. When launched with RequestCode "WEB", the static
 * StartupInfo holds the caller's acquire mode, requested tables and move target, and results go
 * back to the caller as a JSON string through setResult before finish. Map centre, zoom level and
 * search target are saved in private preferences on stop and read back in initControls and
 * initMap; recent search terms and the cache date live in the default preferences.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.control.SoftKeyboard;
import com.dornetix.plugin.MapControlPlugin;
import com.dornetix.sign.SignActivity;
import com.dornetix.sketch.SketchActivity;
import com.tordabex.GSS.GssCacheProvider;
import com.tordabex.GSS.GssConfig;
import com.tordabex.GSS.GssLayer;
import com.tordabex.GSS.GssOverlayFacilityLayer;
import com.tordabex.GSS.GssSessionTask;
import com.tordabex.GSS.GssTask;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.GSS.parser.SelectParser;
import com.tordabex.Naver.NaverLayer;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.GisUtil;
import com.tordabex.Util.ImageUtil;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.projection.MapProjection;
import com.tordabex.map.projection.proj4.Projection;
import com.tordabex.map.projection.proj4.ProjectionFactory;
import com.tordabex.map.tool.DrawTool;
import com.tordabex.map.tool.PlotTool;
import com.tordabex.map.tool.TrailTool;
import com.tordabex.map.view.MapLayer;
import com.tordabex.map.view.MapView;
import com.tordabex.map.view.MapViewListener;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the location listener for the GPS toggle and as the GSS layer state listener; its
 * requestReady callback starts a pending move-to-facility query or restores an earlier selection.
 */
public class MapActivity extends Activity implements LocationListener, GssLayer.GssLayerStateListener {
	private static final String LogTag = "MapActivity";
	/**
	 * Map view from the layout; every tool, layer, centre, level and render call in this class
	 * goes through it, so it must be set in initControls before initMap runs.
	 */
	MapView mMapView;
	/**
	 * Tool buttons whose backgrounds updateUI swaps to the "on" image for whichever draw tool is
	 * active.
	 */
	Button btnSelect, btnMultiSelect, btnDistance, btnArea, btnWeb, btnGps;
	Button btnExtension;
	
	Button btnPlot;
	
	/**
	 * Shows "1:" plus the comma-formatted scale and is updated by onScaleChanged.
	 */
	TextView txtScale;
	/**
	 * Shows the ground length for the scale bar, in m or Km, set by onScaleChanged.
	 */
	TextView txtMeter; 
	
	/**
	 * Set to this activity in onCreate; the handlers and dialog callbacks use it as their context.
	 */
	Context mContext;
	/**
	 * Non-null only while the GPS toggle is on. updateUI reads it to pick the GPS icon, onResume
	 * re-registers updates when it is set, and onPause drops updates but keeps the reference so
	 * the toggle survives a pause.
	 */
	LocationManager mLocMan;
	/**
	 * Launch state read from the calling intent in initMap and reset by clear() at the start of
	 * each initMap; being static, it persists beyond this activity instance until the next
	 * clear().
	 */
	private static final class StartupInfo {
		/**
		 * True only when RequestCode was "WEB"; back, detail and SCADA actions branch on it to
		 * return to the caller or refuse.
		 */
		public static boolean web = false;
		/**
		 * Geometry string of the last plot that returned facilities, set from the query tag in
		 * handleFacilityInfoResult and sent back by goWebBusiness and outageResult.
		 */
		public static String reqGssXY;
		/**
		 * Acquire type from the "AcquireType" extra; it decides whether the plot button shows and
		 * whether returning without data counts as a cancel.
		 */
		public static int acquireMode = 0;
		public static boolean reqFacility = false;	// 시설물 검색 요청 여부
		/**
		 * Filled only by handleFacilityInfoResult when a tagged plot query returns hits; clear()
		 * does not reset it.
		 */
		public static GssFeatureList reqFacList; 		// 시설물 검색 결과
		//! 검색후 표출하고자 하는 테이블만 남김
		public static HashMap<String, String> tables = new HashMap<String, String>();
		/**
		 * When true, goWebBusiness sends every feature (index -1) instead of only the one
		 * currently shown.
		 */
		public static boolean all = false;
		
		/**
		 * A non-empty value makes requestReady query this table for the keys in moveKey; clear()
		 * resets it to an empty string, which requestReady treats as no pending move.
		 */
		public static String moveTable;
		/**
		 * Comma-separated key values; requestReady splits them and each becomes one OR term of the
		 * query.
		 */
		public static String moveKey;
		/**
		 * Field the keys are compared against; when empty, requestReady uses the search item's own
		 * web field.
		 */
		public static String moveWebField;
		
		/**
		 * Resets every field except reqGssXY and reqFacList, which keep the last plot result.
		 */
		public static void clear() {
			web = false;
			acquireMode = 0;
			reqFacility = false;
			all = false;
			tables.clear();
			clearMoveTableInfo();
		}
		
		/**
		 * Called on its own by requestReady and the move-table handler so a move query runs once
		 * and is not repeated on the next ready callback.
		 */
		public static void clearMoveTableInfo() {
			moveWebField = moveKey = moveTable = "";
		}
	}

	/**
	 * Shows the alias of the current search target; updateResultList also compares its text to
	 * hide the detail button for one target.
	 */
	TextView txtSearchHint;
	EditText txtSearchString;
	
	// 검색대상
	int searchIndex = 0;
	
	Button btnViewDetail;
	Button btnViewScada;
	Button btnFindRoad;
	ListView facAttrList;
    /**
     * Shows the current position in the result list as "current/total", e.g. "2/5" for index 1 of
     * five features.
     */
    TextView txtFacCount;
    /**
     * Set by getLocation from the provider checks; they decide which providers get update
     * requests.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isGetLocation = false;
    /**
     * Last known fix read in getLocation, or null when no provider had one.
     */
    Location location;
    double lat, lon;
    
	/**
	 * Non-cancelable progress shown for outage, overlay and move-table requests; the handlers
	 * dismiss both dialogs on every path, whichever was shown.
	 */
	ProgressDialog	mProgress;
	/**
	 * Cancelable progress shown for plain facility queries; its cancel listener does nothing, so
	 * the request still completes in the background.
	 */
	ProgressDialog	facSrchProgress;	// 시설물 검색 로딩 창
	
    RecentSearchListAdapter mRecentSearchListAdapter;
    /**
     * Centre marker shown only while the GPS toggle is on.
     */
    View imgGpsCenter;
    RelativeLayout layoutFacFrame, rl_map_activity;
    LinearLayout ll_recent_search;
    /**
     * One list instance shared with mRecentSearchListAdapter; loadRecentSearchList clears and
     * refills it in place so the adapter keeps seeing the same object.
     */
    ArrayList<RecentSearchListData> recentSearchList;
    /**
     * Holds the settings prompt while it is pending; showSettingsAlert builds and shows a new
     * prompt only when this is null.
     */
    AlertDialog.Builder alertDialog;
    ListView lv_recent_search_list;
    Button btnOutageRequest;
    Button btnExcavation;
    /**
     * 0 means ON and 1 means OFF, matching the item indexes of the ON/OFF dialog so it can be
     * passed as the checked item.
     */
    private int excavationCheckPosition;
    Button btnPipeThickness;
    /**
     * Same 0 = ON, 1 = OFF encoding as the excavation position, for the pipe-thickness layer.
     */
    private int pipeThicknessCheckPosition;
    TextView txtBusinessTitle;
    /**
     * Latitude and longitude of the first geocoder hit, written by conversionAddr and read by
     * initMap right after it returns true.
     */
    double mLatitude, mLongitude;
    final int REQ_SEARCH = 100;
    final int REQ_OUTAGE = 101;
	/**
	 * Taken from the "outage" extra and passed to OutageActivity as "flagweb".
	 */
	private boolean flagOutageValve = false;
    /**
     * Recreated on each onResume and unregistered in onPause.
     */
    SoftKeyboard softKeyboard;
    /**
     * Longitude (x) and latitude (y) of the current facility, computed in updateResultList; null
     * when the facility has no coordinates.
     */
    private GeoPoint naverGeo;
    private static final String ACTION_NAVI_EXIT_REQ = "one.navi.action.EXIT_REQ";
	private static final String ACTION_NAVI_CANCEL_NAVIGATION = "one.navi.action.CANCEL_NAVIGATION";
	private static final String ACTION_NAVI_EXTERNAL_SERVICE = "one.navi.action.NAVI_EXTERNAL_SERVICE";
	private static final String ACTION_NAVI_EXTERNAL_EXTRA_KIND = "one.navi.extra.NAVI_EXTRA_KIND";

	private static final String ACTION_NAVI_EXTERNAL_EXTRA_VALUE = "one.navi.extra.NAVI_EXTRA_VALUE";

	private static final String ACTION_NAVI_EXTERNAL_EXTRA_ADD_VALUE_1 = "one.navi.extra.NAVI_EXTRA_ADD_VALUE_1";

	private static final String ACTION_NAVI_EXTERNAL_EXTRA_ADD_VALUE_2 = "one.navi.extra.NAVI_EXTRA_ADD_VALUE_2";

    
    /**
     * 최근 검색어 정렬기준(날짜) 프로퍼티
     */
	public final Comparator<RecentSearchListData> recentSearchComparator = new Comparator<RecentSearchListData>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(RecentSearchListData object1, RecentSearchListData object2) {
            return collator.compare(object1.getDate(), object2.getDate());
        }
    };
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Relaxing the thread policy lets the blocking Geocoder lookups in initMap and getAddress
		// run on the main thread without StrictMode complaints.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Published so other code reached through Global can find the running map screen.
		Global.currentActivity = this;
		try {
			mContext = this;
			initApplication();
			initControls();			
			initMap();
			updateUI();
		} catch (Exception e) {
			e.printStackTrace();
			MapApplication.toast(e.getMessage());
		}
	}
	
	//! 캐시 디렉터리 생성 및 초기 설정
	private void initApplication() {
		Log.e("SONG", "MapActivity : initApplication()");
        Global.initialize();
        
		// createDir returning null leaves the tile cache provider's base directory unchanged.
		String path = DirUtil.createDir(Const.TILE_CACHE_DATA_DIR);
		if (path!=null)
			GssCacheProvider.setBaseDir(path);
		DirUtil.createDir(Const.CAD_FILE_DATA_DIR);
		DirUtil.createDir(Const.DOWNLOAD_DIR);
		DirUtil.createDir(Const.SKETCH_DATA_DIR);
		DirUtil.createDir(Const.AGREE_DATA_DIR);
		
		//! 초기에 굴착이력 on/off 값가져와서 설정
		if (GssConfig.getInstance().mExcavationCheck) {
			excavationCheckPosition = 0;
		} else {
			excavationCheckPosition = 1;
		}
		//! 초기에 배관두께 on/off 값가져와서 설정
		if (GssConfig.getInstance().mPipe_thicknessCheck) {
			pipeThicknessCheckPosition = 0;
		} else {
			pipeThicknessCheckPosition = 1;
		}
	}
	
	/**
	 * One listener shared by every button id listed in initControls; exceptions from any action
	 * are only logged.
	 */
	View.OnClickListener onButtonCommand = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				int id = view.getId();
				switch (id) {
				case R.id.btn_search_point:
					searchPoint();
					break;
				case R.id.btn_search_area: //! 다각형 검색 버튼
					searchArea();
					break;
				case R.id.btn_measure_distance: //! 거리재기 버튼
					measureDistance();
					break;
				case R.id.btn_measure_area: //! 면적 재기 버튼
					measureArea();
					break;
				case R.id.btn_web_biz:	//! 업무화면 버튼
					showWebActivity(null);
					break;
				case R.id.btn_extension_menu:	//! 확장기능 버튼
					extensionMenu();
					break;
				case R.id.btn_level_select: //! 줌 레벨 선택 버튼
					showLevelSelect();
					break;
				case R.id.btnSelectTarget:
					showSelectTarget();
					break;
				case R.id.btnSearch:
					searchTarget();
					break;				
				case R.id.btn_plot: //! 도면 그리기 버튼
					setPlotTool(null);
					break;
				case R.id.btn_map_select: //! 레이어 설정 버튼
					showLayerSetting();
					break;
				case R.id.prev_obj: //! 검색 리스트 시설물 왼쪽 화살표
					// moveToAttribute ignores indexes outside the result list, so the arrows do
					// nothing at either end.
					moveToAttribute(FacilityResult.index - 1);
					break;
				case R.id.next_obj: //! 검색 리스트 시설물 오른쪽 화살표
					moveToAttribute(FacilityResult.index + 1);
					break;
				case R.id.btn_attr_detail:
					showFacilityDetail();
					break;
				case R.id.btnScada:
					showScada();
					break;
				case R.id.btn_attr_road:    //! 길찾기 버튼
					naverFindRoad();
					break;
				case R.id.btn_attr_close:   //! 검색 리스트 닫기 버튼
					closeFacilityView();
					break;
				case R.id.btn_current_location: //! 내위치 버튼
					toggleGps();
					break;
				case R.id.btnSketch:
					sketch();
					break;
				case R.id.btnConfig:
					config();
					break;
				case R.id.btnGoWeb:     //! 업무화면 돌아가기 버튼
					goWebBusiness();
					break;
					
				case R.id.btnOutage:    //! 차단분석 버튼
					showAnalysisMenu();
					break;
				case R.id.btn_outage_clear: //! 분석 해제 버튼
					clearOutageInfo();
					break;
				case R.id.btn_outage_request:   //! 분석 버튼
					requestOutage();
					break;
				case R.id.btn_outage_result:    //! 분석 결과 버튼
					outageResult();
					break;
				case R.id.btn_close_analysis:   //! 차단분석 탭 닫기 버튼
					closeOutageAnalysis();
					break;
				case R.id.btnPurge:     //! 배관 블럭 배류 안내도 버튼
					startPurgeAnalysis();
					break;
				case R.id.btn_excavation_toggle:
					excavationOnOff();
					break;
				case R.id.btn_pipe_thickness_toggle:
					pipeThicknessOnOff();
					break;
				}
			} catch (Exception e) {
				LOG.e(LogTag, e.getMessage());
			}
		}
	};
	
	/**
	 * Receives the outage request result on the main thread. what==2 is ignored without closing
	 * the progress dialogs, what==1 is reported as a failed request, and any other message carries
	 * a GssOutageTask whose parser error, if set, is shown as an alert instead of the result.
	 */
	Handler mOutageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what==2)
					return;
				
				mProgress.dismiss();
				facSrchProgress.dismiss();
				
				if (msg.what == 1) {
					throw new Exception("차단분석 실패 (서버와 통신오류)");
				}
				
				GssTask.GssOutageTask task = (GssTask.GssOutageTask)msg.obj;
				if (task.parser.error!=null) {
					throw new Exception(task.parser.error.message);
				}
				
				handleOutage(task);
			} catch (Exception e) {
				MapApplication.alert(mContext, e);
			}
		};
	};
	
	/**
	 * Handles map callbacks: finished drawings are dispatched by tool id, and scale changes update
	 * the scale labels.
	 */
	MapViewListener.SimpleMapViewListener onMapViewListener = new MapViewListener.SimpleMapViewListener() {
		//! 그리기가 종료되었을때
		@Override
		public void onToolCompleted(DrawTool tool) {
			// The single-point and multi-select tools both send a facility query, the plot tool
			// returns geometry to the caller, and the purge tool opens the purge screen; other
			// tools, such as the measuring ones, only fall through to init().
			int id = tool.getId();
			switch (id) {
			case DrawTool.selectTool:
				requestFacilityInfo((TrailTool)tool, null);
				break;
			case DrawTool.plotTool:
				try {
				PlotTool plotTool = ((PlotTool)tool);
				// When the caller asked for facilities, the plotted geometry string is passed as
				// the query tag so handleFacilityInfoResult can tell the result belongs to a plot.
				if (StartupInfo.reqFacility)
					requestFacilityInfoWithOverlay(plotTool, GisUtil.toOredString(plotTool.getPoints()));
				else
					//! 시설물정보가 없을때도 웹으로 보냄
					sendPlotResult(GisUtil.toOredString(plotTool.getPoints()), null, -1);
				} catch(Exception e) {
					MapApplication.toast(e);
				}
				break;
			case DrawTool.multiSelectTool:
				requestFacilityInfo((TrailTool)tool, null);
				break;
			case UserDrawTool.purgeTool:
				PlotTool purgeTool = (PlotTool)tool;
				startPurgeAnalysis(purgeTool);
				break;
			}
			
			// Resets the tool after every completed drawing so the next gesture starts a new
			// shape.
			tool.init();
		}
		
		//! 실제 축척 구하기
		@Override
		public void onScaleChanged(int level, float scale) {
			MapProjection proj = mMapView.getMapProjection();
			txtScale.setText("1:" + MathUtil.ConvertCommaString((int)scale));
			float meters = proj.getScaleMeter(scale, 100);
			String text;
			if (meters>1000)
				text = String.format("%.1f Km", meters/1000);
			else
				text = String.format("%.0f m", meters);
			txtMeter.setText(text);
		}
	};
	
	protected void onStart() {
        super.onStart();
    };
	
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		try {
			removeOldCache();	//! 캐시 파일
			
			if (mLocMan != null)
				getLocation();
			mMapView.onResume();
			mMapView.requestFocus();
		} catch (Exception e) {
			LOG.e(LogTag, "", e);	
		}
		super.onResume();
		
		keyboardShowHideCheck(); //! 키보드 제어를 위함 
	}
	
	@Override
	protected void onPause() {
		if (mLocMan != null)
			mLocMan.removeUpdates(MapActivity.this);
		super.onPause();
		
		Log.e("SONG", "onPause()");
		//! 내려가면 최근검색 안보이게
    	ll_recent_search.setVisibility(View.GONE);
    	
    	//! 내려갈 때 키보드 사라지게 함
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);     
    	inputMethodManager.hideSoftInputFromWindow(txtSearchString.getWindowToken(), 0);
    	softKeyboard.unRegisterSoftKeyboardCallback();
	}
	
	@Override
	protected void onStop() {
		mMapView.onStop();
		
		SharedPreferences pref = getSharedPreferences(GLOBAL_PREF, MODE_PRIVATE);
				
		GeoPoint center = mMapView.getCenter();
		int level = mMapView.getCurrentLevel();
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(KEY_CENTERX, center.x);
		editor.putFloat(KEY_CENTERY, center.y);
		editor.putInt(KEY_LEVEL, level);
		editor.putInt(KEY_SEARCH_INDEX, searchIndex);
		editor.commit();
		
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	@Override
	public void onBackPressed() {
		if (TrailTool.class.isInstance(mMapView.getDrawTool())) {
			TrailTool tool = (TrailTool)mMapView.getDrawTool();
			if (tool.getPoints().size()!=0) {
				tool.back();
				return;
			}
		}
		//! 업무화면에서 왔을때와 로컬에서 실행했을때의 동작이 다름
		
		if (StartupInfo.web) {
			//! 업무화면으로 돌아감
			showWebActivity(null);
			
		} else {
			//! 로컬에서 그냥 실행했을때
			MapApplication.toast("프로그램 종료");
			finish();
		}
		
	}
	
	private void updateUI() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
	    int widthPixels = metrics.widthPixels;
	    int density = metrics.densityDpi;
	    	    
		// Each tool button gets its "on" image only when its tool id equals the active draw tool's
		// id.
		int drawTool = mMapView.getDrawTool().getId();
		
		btnSelect.setBackgroundResource(drawTool==DrawTool.selectTool ? R.drawable.tool_icon_01_on : R.drawable.tool_icon_01);
		btnMultiSelect.setBackgroundResource(drawTool==DrawTool.multiSelectTool ? R.drawable.tool_icon_02_on : R.drawable.tool_icon_02);
		btnDistance.setBackgroundResource(drawTool==DrawTool.distanceTool ? R.drawable.tool_icon_03_on : R.drawable.tool_icon_03);
		btnArea.setBackgroundResource(drawTool==DrawTool.areaTool ? R.drawable.tool_icon_04_on : R.drawable.tool_icon_04);
		btnPlot.setBackgroundResource(drawTool==DrawTool.plotTool ? R.drawable.plot_on : R.drawable.plot);
		
		//! 작도 모드가 0 또는 4이면 도면 버튼을 숨김
		if(StartupInfo.acquireMode != MapControlPlugin.AcquireNone && StartupInfo.acquireMode != MapControlPlugin.AcquireMoveFacility)
		{
			btnPlot.setVisibility(View.VISIBLE);
		} else {
			Log.e("SONG", "@@ 01");
			btnPlot.setVisibility(View.GONE);
		}
		
		// The GPS icon and centre marker follow the toggle state, held as mLocMan being null or
		// not.
		btnGps.setBackgroundResource(mLocMan==null ? R.drawable.icon_17 : R.drawable.icon_17_on);
		imgGpsCenter.setVisibility(mLocMan==null ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Each tool setter switches the map's draw tool and calls updateUI so the button images match.
	 */
	private void searchPoint() {
		mMapView.setDrawTool(DrawTool.selectTool);
		updateUI();
	}
	
	private void searchArea() {
		mMapView.setDrawTool(DrawTool.multiSelectTool);
		updateUI();
	}
	
	private void measureDistance() {
		mMapView.setDrawTool(DrawTool.distanceTool);
		updateUI();		
	}
	
	private void measureArea() {
		mMapView.setDrawTool(DrawTool.areaTool);
		updateUI();
	}
	
	// 업무화면으로 복귀
	void showWebActivity(Intent data) {
		int status = -1;
		if (StartupInfo.web) {
			MapApplication.toast("업무화면 복귀");
			// 작도 모드에서 결과 없이 돌아가면 취소로 반환
			if (StartupInfo.acquireMode!=MapControlPlugin.AcquireNone && data==null) {	
				status = RESULT_CANCELED;
			}
		} else
			startActivity(new Intent(this, WebActivity.class));
		if (data==null) {
			data = new Intent();
			data.putExtra("CallType", Const.CT_ETC);
		}
		// Stops the map view before finishing, since onStop's own save runs later.
		mMapView.onStop();
		setResult(status==-1 ? RESULT_OK : status, data);		
		finish();		
	}
	
	/**
	 * Lists each zoom level as "Level : n (scale)" with n starting at 1, so dialog item i maps
	 * directly to level i; picking one sets the level and re-renders.
	 */
	protected void showLevelSelect() {
        int count = mMapView.getLevelCount();
        String[] options = new String[count];
        for(int i=0; i<count;i++) {
                int scale = mMapView.getScale(i);
                options[i] = String.format("Level : %d (%s)", i+1, MathUtil.ConvertCommaString(scale));
        }
        
        new AlertDialog.Builder(this)
                .setTitle("줌 레벨 선택")
                .setSingleChoiceItems(options, 
                                mMapView.getCurrentLevel(), 
                                new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        mMapView.setCurrentLevel(which);
                                        mMapView.render();
                                        dialog.dismiss();
                                }
                                
                })
                .setPositiveButton("취소", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();       
                        }
                })
                .create().show();	
	}
	
	/**
	 * Updates the hint and label from Global's search item at this index and empties the input, so
	 * a new target never keeps the previous keyword.
	 */
	void setSearchIndex(int index) {		
		searchIndex = index;	
		Global.GssSearchItemInfo info = Global.getSearchItemInfo(index);
		txtSearchString.setHint(info.alias);
		txtSearchString.setText("");
		txtSearchHint.setText(info.alias);
	}
	
	/**
	 * The checked item is the current searchIndex; choosing one applies it through setSearchIndex.
	 */
	protected void showSelectTarget() {
		Log.e("SONG", "showSelectTarget() 1");
		new AlertDialog.Builder(this)
        .setTitle("검색대상 선택")
        .setSingleChoiceItems(Global.getSearchAliases(), 
                        searchIndex, 
                        new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	setSearchIndex(which);
                        	dialog.dismiss();
                        }
                        
        })
        .setPositiveButton("취소", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();       
                }
        })
        .create().show();		
	}
	
	//! 검색어를 최근 검색어 목록에 저장하고 검색 화면으로 이동
	private void searchTarget() {
		String search = txtSearchString.getText().toString().trim();
		if (search==null || search.length()==0) {
			AlertUtil.showWithTitle(this, "확인", "검색 대상을 입력해 주십시요");
			return;
		} else { //! 최근 검색어 기능
			long mNow = System.currentTimeMillis();
			Date mReDate = new Date(mNow);
			// The fixed-width pattern makes the stamp sort correctly as a string in
			// recentSearchComparator.
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String format = mFormat.format(mReDate);
			recentSearchList.add(new RecentSearchListData(format, search));
        	saveRecentSearchList();		
		}
		Intent intent = new Intent();
		intent.putExtra("keyword", search);
		intent.putExtra("filter", searchIndex);
		intent.setClass(this, SearchActivity.class);
		startActivityForResult(intent, REQ_SEARCH);
	}
		
	/**
	 * Asks the geocoder for up to 10 matches and keeps only the first in mLatitude/mLongitude. It
	 * returns false for a null address, an I/O error or no matches, in which case those fields are
	 * left unchanged.
	 */
	private boolean conversionAddr(String addr) {
		if (addr == null)
			return false;
		Geocoder geocoder = new Geocoder(this);
		List<Address> listAddress = null;
		try {
			listAddress = geocoder.getFromLocationName(addr, 10);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SONG", "입출력 오류 - 서버에서 주소변환시 에러발생");	
		}
		if(listAddress != null) {
			if(listAddress.size()==0) {
				Log.e("SONG", "조회되지 않는 주소");
				return false;
			} else {
				mLatitude = listAddress.get(0).getLatitude();
				mLongitude = listAddress.get(0).getLongitude();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode!=RESULT_OK)
			return;
		try {
			if (requestCode==REQ_SEARCH) {			
				ArrayList<GssFeature> features = data.getParcelableArrayListExtra("features");
				int index = data.getIntExtra("index", 0);
				GssFeatureList featureList  = GssFeatureList.fromList(features);
				updateFacilityInfo(featureList, index);
			} else if (requestCode==REQ_OUTAGE) {
				boolean flag = data.getBooleanExtra("business", false);
				if (flag) {
					mMapView.onStop();
					setResult(resultCode, data);
					OutageActivity.OutageResult.clear();
					FacilityResult.clear();
					finish();
				}
				else {
					updateFacilityInfo(OutageActivity.OutageResult.getList(),
							data.getIntExtra("index", 0));
				}
			}
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			MapApplication.toast(e);
		}
	}
	
	/**
	 * Toggles the extension panel between GONE and VISIBLE; startPurgeAnalysis and
	 * showAnalysisMenu reuse it to close the panel they were opened from.
	 */
	private void extensionMenu() {
		View view = findViewById(R.id.layoutExtension);
		view.setVisibility(view.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Unlike showAnalysisMenu, this hides the extension panel instead of toggling it, because on a
	 * web launch it was never opened.
	 */
	private void showAnalysisMenuFromWeb() {
		findViewById(R.id.layoutExtension).setVisibility(View.GONE);
		findViewById(R.id.toolBarAnalysis).setVisibility(View.VISIBLE);
		searchPoint();
	}
	
	/**
	 * 굴착이력 레이어 on/off
	 */
	private void excavationOnOff() {
		new android.app.AlertDialog.Builder(this)
		.setTitle("굴착이력 레이어 On/Off")
		.setSingleChoiceItems(new String[]{"ON","OFF"}, excavationCheckPosition,
				new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
		                 switch (which) {
		                 case 0:
		                	 GssConfig.getInstance().mExcavationCheck = true; 
		                	 excavationCheckPosition = 0;
		                	 setExcavationBtnBackground();
		                	 break;
		                 case 1:
		                	 GssConfig.getInstance().mExcavationCheck = false;
		                	 excavationCheckPosition = 1;
		                	 setExcavationBtnBackground();
		                	 break;
		                }
                         dialog.dismiss();
                         mMapView.render(); 
                }
            })
		.create().show();
	}
	
	/**
	 * 굴착이력 on/off 버튼 배경
	 */
	private void setExcavationBtnBackground() {
		// Position 0 (ON) shows the "on" icon; anything else shows the plain one.
		if (excavationCheckPosition == 0) {
			btnExcavation.setBackground(getResources().getDrawable(R.drawable.tool_icon_07_on));
		} else {
			btnExcavation.setBackground(getResources().getDrawable(R.drawable.tool_icon_07));
		}
	}
	
	/**
	 * 배관 두께 on/off 창
	 */
	private void pipeThicknessOnOff() {
		new android.app.AlertDialog.Builder(this)
		.setTitle("배관두깨 레이어 On/Off")
		.setSingleChoiceItems(new String[]{"ON","OFF"}, pipeThicknessCheckPosition,
				new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
		                 switch (which) {
		                 case 0:
		                	 GssConfig.getInstance().mPipe_thicknessCheck = true; 
		                	 pipeThicknessCheckPosition = 0;
		                	 setPipeThicknessOnOffBtnBackground();
		                	 break;
		                 case 1:
		                	 GssConfig.getInstance().mPipe_thicknessCheck = false;
		                	 pipeThicknessCheckPosition = 1;
		                	 setPipeThicknessOnOffBtnBackground();
		                	 break;
		                }
                         dialog.dismiss();
                         mMapView.render(); 
                }
            })
		.create().show();
	}
	
	/**
	 * 배관두께 on/off 버튼 
	 */
	private void setPipeThicknessOnOffBtnBackground() {
		if (pipeThicknessCheckPosition == 0) {
			btnPipeThickness.setBackground(getResources().getDrawable(R.drawable.tool_icon_08_on));
		} else {
			btnPipeThickness.setBackground(getResources().getDrawable(R.drawable.tool_icon_08));
		}
	}
	
	/**
	 * 분석 해제
	 */
	private void clearOutageInfo() {
		if (updateOutageInfo()) {
			MapApplication.toast("선택한 시설물로 분석준비");
		}
	}
	
	/**
	 * Shows the current feature's table alias or a "no target" text, enables the request button
	 * only for a supported table, and enables the result button only while an outage list exists.
	 * It returns whether a supported feature is selected; the progress dialogs are null-checked
	 * because initControls calls this before creating them.
	 */
	private boolean updateOutageInfo() {
		GssFeature feature = FacilityResult.getCurrentFeature();
		Global.GssSearchItemInfo info = feature!=null ? Global.getSearchItemInfo(feature.getTableNameOnly()) : null;
		TextView txtInfo = (TextView)findViewById(R.id.txtAnalysisInfo);
		
		if (info==null) {
			txtInfo.setText(R.string.outage_notarget);
		}
		else
			txtInfo.setText(info.alias);
		
		Button btnOutageRequest = (Button)findViewById(R.id.btn_outage_request);
		btnOutageRequest.setEnabled(info!=null);
		
		Button btnOutageResult = (Button)findViewById(R.id.btn_outage_result);
		//! 분석결과가 있을 때만 결과 버튼 활성화
		btnOutageResult.setEnabled(OutageActivity.OutageResult.getList() != null);
		
		if(mProgress != null){
			mProgress.dismiss();
		}
		
		if(facSrchProgress != null){
			facSrchProgress.dismiss();
		}
		return info!=null;
	}
	
	/**
	 * Needs a selected feature. It drops any previous outage result and disables the result button
	 * before sending the request keyed by the feature's rwo, so a stale result cannot be opened
	 * while the new one is pending; mOutageHandler receives the answer.
	 */
	private void requestOutage() {
		try {
			GssFeature feature = FacilityResult.getCurrentFeature();
			if (feature==null)
				throw new Exception("분석 대상 시설물을 선택하십시요");
			OutageActivity.OutageResult.clear();
			Button btnOutageResult = (Button)findViewById(R.id.btn_outage_result);
			btnOutageResult.setEnabled(false);
			Log.e("SONG", "MapActivity : getInstance() 1");
			GssSessionTask.getInstance().requestOutage(feature.getRwo(), 2,
					mOutageHandler, this, null);
			mProgress.show();
			
		} catch (Exception e) {
			MapApplication.toast(e);
		}
	}
	
	/**
	 * Stores the outage facilities in OutageActivity's static holder and opens the result screen
	 * at once.
	 */
	private void handleOutage(GssTask.GssOutageTask task) {
		Button btnOutageResult = (Button)findViewById(R.id.btn_outage_result);
		btnOutageResult.setEnabled(true);
		
		OutageActivity.OutageResult.setList(task.facList);
		outageResult();
	}
	
	/**
	 * 차단분석 결과
	 */
	private void outageResult() {
		try {
			Intent intent = new Intent();
			intent.putExtra("flagweb", flagOutageValve);
			intent.putExtra("reqGssXY", StartupInfo.reqGssXY);
			intent.setClass(this, OutageActivity.class);
			startActivityForResult(intent, REQ_OUTAGE);
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			MapApplication.toast(e);
		}
	}
	
	/**
	 * Id of the extra PlotTool that initMap registers with the gesture detector; onToolCompleted
	 * dispatches on the same value.
	 */
	class UserDrawTool {
		final static int purgeTool = 1000;
	}
	
	/**
	 * Closes the extension panel, selects the purge tool and switches it to area mode, so the user
	 * draws a polygon whose completion arrives in onToolCompleted.
	 */
	protected void startPurgeAnalysis() {
		extensionMenu();
		mMapView.setDrawTool(UserDrawTool.purgeTool);
		updateUI();
		((PlotTool)mMapView.getDrawTool()).setMode(PlotTool.Area);
		MapApplication.toast("배관 영역을 작도하십시요");
	}
	
	// 배관블록 배류안내도 작도 완료 후 화면 이동
	private void startPurgeAnalysis(TrailTool tool) {
		try {
			Intent intent = new Intent();
			intent.putExtra("area", GisUtil.toCommaStringFromGeoPoints(tool.getPoints()));
			intent.setClass(this, PurgeActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			MapApplication.toast(e);
		}
	}
	
	/**
	 * 차단분석 메뉴 표시
	 */
	private void showAnalysisMenu() {
		extensionMenu();
		findViewById(R.id.toolBarAnalysis).setVisibility(View.VISIBLE);
		searchPoint();
	}
	
	/**
	 * Hides the toolbar and drops the stored outage result, so the result button stays disabled
	 * until a new analysis completes.
	 */
	private void closeOutageAnalysis() {
		findViewById(R.id.toolBarAnalysis).setVisibility(View.GONE);
		OutageActivity.OutageResult.clear();
		Button btnOutageResult = (Button)findViewById(R.id.btn_outage_result);
		btnOutageResult.setEnabled(false);
	}
		
	/**
	 * Sends the plot and its facilities back to the caller. With "all" set the index is -1 and
	 * every feature goes out, otherwise only FacilityResult.index (e.g. 2 sends the third
	 * feature). In area mode with exactly the gd_main and gd_valve tables, each matching feature's
	 * fields are first reduced to the map held in Global.reqFacilityFieldMap for its table.
	 */
	private void goWebBusiness() {
		try {
			int index = StartupInfo.all ? -1 : FacilityResult.index;
			GssFeatureList facList = StartupInfo.reqFacList;
			if (facList!=null && StartupInfo.all && StartupInfo.acquireMode==MapControlPlugin.AcquireArea && StartupInfo.tables.size()==2 && 
					StartupInfo.tables.containsKey("gd_main") && StartupInfo.tables.containsKey("gd_valve")) {
				
				for(GssFeature feature : facList) {
					String key = feature.getTableNameOnly();
					if (StartupInfo.tables.isEmpty() || 
							StartupInfo.tables.containsKey(key)) {
						//! 전송 용량을 줄이기 위해 필드를 필터링하고 전송
						HashMap<String, Object> fields = Global.reqFacilityFieldMap.get(key);
						feature.removeFieldForMap(fields);					
					}
				}
			}
			
			sendPlotResult(StartupInfo.reqGssXY, facList, index);
		} catch (Exception e) {
			MapApplication.toast(e);
		}
	}
	
	//! 화면 설정
	private void config() {
	   startActivity(new Intent(this, SettingActivity.class));
	}
	
	//! 스케치
	private void sketch() {
		Bitmap bitmap = mMapView.getBitmap();
		
		Intent intent = new Intent(this, SketchActivity.class);
		String filepath = Const.SKETCH_DATA_DIR + File.separatorChar + System.currentTimeMillis();
		ImageUtil.saveImage(filepath, bitmap, Bitmap.CompressFormat.PNG);
		intent.putExtra("filePath", filepath);
		startActivity(intent);
	}
	
	//! 전자서명
	private void showSign() {
		System.out.println("===================> signStart");
		Intent intent = new Intent(this, SignActivity.class);
		intent.putExtra("width", 500);
		intent.putExtra("height", 500);
		startActivity(intent);
	}
	
	//! 동의서
	private void showAgreement() {
		Intent intent = new Intent(this, AgreementActivity.class);
		intent.putExtra("param", "{image:{method:'file', quality=50}, data:'xml data'}");
		startActivity(intent);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Const.MENU_DELETE_CACHE, 0, "캐쉬데이터 삭제");
		menu.add(0, Const.MENU_NAVI, 0, "길안내");
		menu.add(0, Const.MENU_MOVE_CENTER, 0, "기본위치로 이동");		
		menu.add(0, Const.MENU_LAYER, 0, "레이어설정");		
		menu.add(0, Const.MENU_EXIT, 0, "종료");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Const.MENU_EXIT:
			closeMapActivity();
			break;			
		case Const.MENU_DELETE_CACHE:
			deleteTileCacheFiles();
			break;
		case Const.MENU_MOVE_CENTER:
			moveDefaultCenter();
			break;
		case Const.MENU_NAVI:
			MapApplication.toast("서비스 준비 중입니다");
			break;
		case Const.MENU_LAYER:
			showLayerSetting();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private static final String KEY_CACHE_DATE = "MapCacheDate";
	
	//! 날짜가 바뀌면 타일 캐시를 삭제
	private void removeOldCache() {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			String date = pref.getString(KEY_CACHE_DATE, "");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			String today = format.format(new Date());
			if (!today.equals(date)) {
				Toast.makeText(this, "캐쉬 자동삭제", Toast.LENGTH_SHORT).show();
				deleteTileCacheFiles();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(KEY_CACHE_DATE, today);
				editor.commit();
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * Switches between the satellite layer named "Naver" and the "kne_base" base map. The dialog
	 * opens on item 0 when the "Naver" layer is visible; each choice flips both layers and
	 * redraws, and OK re-renders. When the base layer is absent, only the "Naver" layer is toggled
	 * after an alert.
	 */
	private void showLayerSetting() {
		final MapLayer naver = mMapView.getTopLevelLayer().getLayer("Naver");
		final MapLayer base = mMapView.getTopLevelLayer().getLayer("kne_base");
		if (base==null) {
			AlertUtil.showWithTitle(this, "알림", "GSS 기본도가 없습니다\r\n네이버 지도만 활성화 합니다");
		}
		
		final String[] options = {"네이버 위성도 + 시설물도", "지형도 + 시설물도"};
		int select = naver.visible() ? 0 : 1;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("레이어 설정");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mMapView.render();
			}
		});
		builder.setSingleChoiceItems(options, select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						naver.setVisible(true);
						if (base!=null)
							base.setVisible(false);
						break;
					case 1:
						naver.setVisible(false);
						if (base!=null)
							base.setVisible(true);
						break;
					}
				mMapView.redraw();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
		
	}
	
	/**
	 * Moves to the centre held in GssConfig, which initMap replaces with the caller's x/y on a web
	 * launch.
	 */
	private void moveDefaultCenter() {
		GeoPoint center = GssConfig.getInstance().getCenter();
		mMapView.setCenter(center);
		mMapView.render();
	}
	
	private void closeMapActivity() {	
		finish();
	}
	
	/**
	 * Clears the disk tile cache through GssCacheProvider and the map view's own cache, reporting
	 * disk success or failure by toast.
	 */
	private void deleteTileCacheFiles() {
		try {
			if (GssCacheProvider.clearCache())
				MapApplication.toast("캐쉬가 삭제되었습니다");
			else
				MapApplication.toast("캐쉬 데이터를 삭제하는데 실패했습니다");
			mMapView.removeCache();
		} catch(Exception e) {				
			MapApplication.toast(e);
		}		
	}

	@Override
	public boolean requestReady() {
		try {
					
			if (StartupInfo.moveTable.length()!=0) {
				try {
					
					Global.GssSearchItemInfo info = Global.getSearchItemInfo(StartupInfo.moveTable);
					if (info==null) {
						StartupInfo.clearMoveTableInfo();
						throw new Exception("지정한 테이블은 검색을 지원하지 않습니다");
					}
					
					String webField = StartupInfo.moveWebField;
					if (webField==null || webField.length()==0)
						webField = info.getWebField();
					requestQuery(info, webField, StartupInfo.moveKey.split(","));
					mProgress.show();
					return false;
					
				} catch (Exception e) {
					MapApplication.toast(e);
				}
			} else {
				if (FacilityResult.recover && FacilityResult.facSelectList!=null) {
					FacilityResult.recover = false;
					updateFacilityInfo(FacilityResult.facSelectList, FacilityResult.index);
				}
			}
		} catch(Exception e) {
			LOG.e(LogTag, e.getMessage());
		}
		return true;
	}

	/**
	 * Values of the last move query, kept so mMoveTableHandler can list them when nothing is
	 * found.
	 */
	String[] searchValues;
	/**
	 * Builds a where clause that ORs one equality per value on the given field; for webField F and
	 * values A and B on table t it yields t where F = "A" or F = "B", each value wrapped in double
	 * quotes. The search info rides along as the tag for the handler.
	 */
	private void requestQuery(Global.GssSearchItemInfo info, String webField, String[] values) throws Exception {
		StringBuilder where = new StringBuilder();
		where.append(info.tableName).append(" where ");
		
		StringBuilder sb = new StringBuilder();
		for(String value : values) {
			if (sb.length()!=0) sb.append(" or ");
			sb.append(webField).append(" = ").append("\"").append(value).append("\"");
		}
		where.append(sb.toString());
		
		searchValues = values;
		GssSessionTask.getInstance().requestQuery(info.dataSet, where.toString(), 
				1, 20, mMoveTableHandler, this, info);
	}

	/**
	 * Queries the facilities under the drawn trail and shows the cancelable progress;
	 * mFacilityInfoHandler gets the result.
	 */
	private void requestFacilityInfo(TrailTool tool, Object tag) {
		try {
			Log.e("SONG", "MapActivity : getInstance() 3");
			GssSessionTask.getInstance().requestFacilityInfo(tool,
					mFacilityInfoHandler, this, tag);
			facSrchProgress.show();
		} catch (Exception e) {
			MapApplication.toast(e);
		}
	}
	
	/**
	 * Same as requestFacilityInfo but through the overlay request, with the non-cancelable
	 * progress; the tag carries the plot geometry string.
	 */
	private void requestFacilityInfoWithOverlay(TrailTool tool, Object tag) {
		try {
			Log.e("SONG", "MapActivity : getInstance() 4");
			GssSessionTask
					.getInstance()
					.requestFacilityInfoWithOverlay(tool,
							mFacilityInfoHandler, this, tag);
			
			mProgress.show();
		} catch (Exception e) {
			MapApplication.toast(e);
		}
		
    }
	
	/**
	 * 이동 테이블 조회 결과 핸들러
	 */
	Handler mMoveTableHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			boolean refresh = false;
			try {
				if (msg.what==2)
					return;
				StartupInfo.clearMoveTableInfo();
				refresh = true;
				if (msg.what==1) {
					mProgress.dismiss();
					facSrchProgress.dismiss();
					MapApplication.alert(mContext, "시설물 정보를 검색하는데 실패");
					return;
				}
				
				GssTask.GssFacilityInfoTask task = (GssTask.GssFacilityInfoTask)msg.obj;
				if (task.parser.error!=null) {
					mProgress.dismiss();
					facSrchProgress.dismiss();
					MapApplication.toast(task.parser.error.message);
					return;
				}
				
				if (task.facList==null || task.facList.size()<1) {
					mProgress.dismiss();
					facSrchProgress.dismiss();
					Global.GssSearchItemInfo info = (Global.GssSearchItemInfo) task.getTag();
					StringBuffer values = new StringBuffer();
					for(String value : searchValues) {
						values.append(value).append(",");
					}
					String search = values.substring(0, values.length()-1);
					StringBuffer message = new StringBuffer();
					message.append("위치 정보가 존재하지 않습니다.\n\n")
						.append("** 오류정보 **\n")
						.append("시설물정보 : " + info.alias + "\n")
						.append("관련번호 : " + search);
					AlertUtil.showWithTitle(mContext, "알림", message.toString());
					return;
				}
				
				handleMoveTableResult(task);
				
			} catch (Exception e) {
				mProgress.dismiss();
				facSrchProgress.dismiss();
				LOG.e(LogTag, e.toString());
				MapApplication.toast(e.toString());
				
			} finally {
				if (refresh)
					mMapView.render();
			}
		};
	};
	
	/**
	 * Same message handling as the move handler, minus the clearing and re-render; successful
	 * tasks go to handleFacilityInfoResult.
	 */
	Handler mFacilityInfoHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 2)
					return;
				if (msg.what == 1) {
					mProgress.dismiss();
					facSrchProgress.dismiss();
					MapApplication.toast("시설물 정보를 검색하는데 실패");
					return;
				}
				
				GssTask.GssFacilityInfoTask task = (GssTask.GssFacilityInfoTask) msg.obj;
				if (task.parser.error != null) {
					mProgress.dismiss();
					facSrchProgress.dismiss();
					MapApplication.toast(task.parser.error.message);
					return;
				}
				
				handleFacilityInfoResult(task);
				
			} catch (Exception e) {
				mProgress.dismiss();
				facSrchProgress.dismiss();
				MapApplication.toast(e.toString());
			}
		}
	};
	
	/**
	 * Shows the hits and fits the map to the server's bounding box when one was returned.
	 */
	private void handleMoveTableResult(GssTask.GssFacilityInfoTask task) throws Exception {
		if (task.facList!=null && 
				task.facList.size()>=1) {
			updateFacilityInfo(task.facList);
			
			if (task.parser.boundBy!=null) {
				mMapView.setFullExtent(task.parser.boundBy);
				mMapView.render();
			}
		} else {
			AlertUtil.showWithTitle(this, "알림", "시설물 정보가 존재하지 않습니다\r\n" + task.getURL());
		}
	}
	
	/**
	 * Trims the result to the caller's requested tables for a tagged plot query, otherwise to
	 * Global.selectMap. When hits remain, the response CRS is stored for later requests and the
	 * list is shown; a tagged query also records the geometry and list in StartupInfo and reveals
	 * the business bar that leads to goWebBusiness.
	 */
	private void handleFacilityInfoResult(GssTask.GssFacilityInfoTask task) throws Exception {
		Object tag = task.getTag();

		//! 도면에서 요청한 시설물 검색이면 요청된 테이블만 남김
		if (tag!=null && StartupInfo.reqFacility) {
			task.filterTables(StartupInfo.tables);
		} else {
			task.filterTables(Global.selectMap);
		}
		
		if (task.facList!=null &&
				task.facList.size()>=1) {
			GssConfig.getInstance().mCRS = task.parser.crs;
			updateFacilityInfo(task.facList);
			if (tag!=null) {
				StartupInfo.reqGssXY = tag.toString();
				StartupInfo.reqFacList = task.facList;
				findViewById(R.id.layoutBusiness).setVisibility(View.VISIBLE);
			}
			
			mProgress.dismiss();
			facSrchProgress.dismiss();
			return;
		}
		
		mProgress.dismiss();
		facSrchProgress.dismiss();
		MapApplication.toast("검색된 시설물이 없습니다.");
	}
	
	// 업무화면으로 결과 전송
	private void sendPlotResult(String gssXY, GssFeatureList featureList, int index) throws Exception {
		JSONObject root = new JSONObject();
		root.put("gssXY", gssXY);
		root.put("crs", GssConfig.getInstance().mCRS);
		
		int count = 0;
		if (featureList!=null) {
			JSONArray facs = new JSONArray();
			root.put("fac", facs);
			int i = 0;
			for(GssFeature feature : featureList) {
				if (index!=-1 && index!=i++)
					continue;					
				
				String table = feature.getTableNameOnly();
				if (StartupInfo.tables.isEmpty() ||
						StartupInfo.tables.containsKey(table)) {
					facs.put(feature.toJSONObject());
					count++;
				}
			}
			
			if (count==0) {
				AlertUtil.showWithTitle(this, "알림", "검색된 시설물이 없습니다");
				return;
			}
		}
		
		Bundle bundle = new Bundle();
		String data = root.toString();
		LOG.i(LogTag, "전송 길이 : " + data.length());
		bundle.putString("AcquireResult", data);
		System.out.println("전송 데이터 : " + data);
		
		Intent intent = new Intent();
		intent.putExtra("CallType", Const.CT_ETC);
		intent.putExtras(bundle);		
		
		showWebActivity(intent);
	}
		
	/**
	 * Starts at the first feature and reports the hit count by toast.
	 */
	private void updateFacilityInfo(GssFeatureList facList) {
		updateFacilityInfo(facList, 0);
		MapApplication.toast(String.format("시설물 %d건이 검색되었습니다", facList.size()));
	}
	
	/**
	 * Stores the list and index in FacilityResult, hands the list to the overlay layer, shows the
	 * result panel and fills it; the list must be non-empty and the index valid because
	 * updateResultList reads that element. The request button is enabled afterwards regardless of
	 * what updateOutageInfo decided.
	 */
	private void updateFacilityInfo(GssFeatureList facList, int index) {
		FacilityResult.setData(facList, index);	
		
		GssOverlayFacilityLayer overlayLayer = (GssOverlayFacilityLayer)mMapView.getTopLevelLayer().getLayer("GSSFacilityOverlay");
		overlayLayer.setFacSelectList(FacilityResult.facSelectList);
		
		mMapView.redraw();
		
		layoutFacFrame.setVisibility(View.VISIBLE);
		updateResultList();
		updateOutageInfo();
		btnOutageRequest.setEnabled(true);
	}
	
	/**
	 * Only indexes inside the current result list are accepted; the panel is then redrawn for the
	 * new feature.
	 */
	private void moveToAttribute(int index) {
		if (index<0 || index>=FacilityResult.facSelectList.size())
			return;		
		FacilityResult.index = index;
		updateResultList();
	}
	
	//! 검색창 쪽 시설물 닫기 버튼 누를 때 
	private void closeFacilityView() {
		layoutFacFrame.setVisibility(View.GONE);
		GssOverlayFacilityLayer overlayLayer = (GssOverlayFacilityLayer)mMapView.getTopLevelLayer().getLayer("GSSFacilityOverlay");
		overlayLayer.clear();
		mMapView.redraw();
	}
	
	/**
	 * Fills the attribute list for the current feature. The detail button shows when any
	 * Const.findKey field exists, for gd_main and kgt_excavation_loc, is hidden for gd_meter and
	 * kne_regulator even if a key field exists, and is always hidden while the search target label
	 * reads the S3 alias. SCADA shows only for gd_regulating_station.
	 */
	private void updateResultList() {
		AttributesAdapter adapter = (AttributesAdapter)facAttrList.getAdapter();
		// The adapter is created once with an empty list and then reused, with its data replaced
		// per feature.
		if (adapter==null) {
			ArrayList<GssFeature.GssFeatureItem> facAttrs = new ArrayList<GssFeature.GssFeatureItem>();
			adapter = new AttributesAdapter(this, facAttrs);
			facAttrList.setAdapter(adapter);
		}
		
		txtFacCount.setText(String.format("%d/%d", FacilityResult.index + 1, FacilityResult.facSelectList.size()));
		
		GssFeature facInfo =  FacilityResult.facSelectList.get(FacilityResult.index);
		
		String tableName = facInfo.getTableNameOnly();
		adapter.setVmdsTable(facInfo.mTable);
		adapter.setData(facInfo.mFeatures);
		adapter.notifyDataSetChanged();
		
		boolean visible = false;
		
		for(String key : Const.findKey) {
			if (facInfo.findItem(key)!=null) {
				visible = true;
				break;
			}
		}
		
		if (!visible && tableName.equals("gd_main"))
			visible = true;
		
		//! 굴착허가지점 테이블의 경우 상세보기 표시
		if (tableName.equals("kgt_excavation_loc")) {
			visible = true;
		}
		
		//! 계량기, 정압기는 상세보기 숨김
		if (tableName.equals("gd_meter") || tableName.equals("kne_regulator")) {
			visible = false;
		}
		//! 기타관리구간(S3) 검색 시 상세보기 숨김
		if (txtSearchHint.getText().equals("기타관리구간(S3)")) {
			btnViewDetail.setVisibility(View.GONE);
		} else {
			btnViewDetail.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		visible = tableName.equals("gd_regulating_station");
		btnViewScada.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		GssOverlayFacilityLayer overlayLayer = (GssOverlayFacilityLayer)mMapView.getTopLevelLayer().getLayer("GSSFacilityOverlay");
		int index = FacilityResult.index;
		overlayLayer.setIndex(index);
		
		//! 길찾기용 경위도 좌표 변환
		GeoPoint point = facInfo.getNaviTargetLocation();
		if (point!=null) {
			naverGeo = mMapView.getMapProjection().inverseTransform(point.x, point.y);
			mMapView.setCenter(point);
			mMapView.render();
		} else {
			naverGeo = null;
			mMapView.redraw();
			AlertUtil.showWithTitle(this, "오류", "시설물의 좌표가 존재하지 않습니다");
		}
	}
	
	//! 네이버 지도 앱으로 길찾기, 앱이 없으면 마켓으로 이동
	private void naverFindRoad() {
		Log.e("SONG", "Change Pre Naver GeoPoint :  +  Y = " + naverGeo.y + ", X = " + naverGeo.x);
		String name = getAddress(this, naverGeo.y, naverGeo.x);
		String temp = name.replace("대한민국 ", "");
		
		String url = "nmap://navigation?dlat=" + naverGeo.y + "&dlng=" + naverGeo.x + "&dname=" + temp + "&appname=com.dornetix.KNEMobileTest";
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		String pkgName = "com.nhn.android.nmap";
		if (isAppInstalled(this, pkgName)) {
			startActivity(intent);
		} else {
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nmap")));
		}
	}
	
	/**
	 * getPackageInfo throws when the package is not installed, which this turns into false.
	 */
	private static boolean isAppInstalled(Context context, String packageName) {  
	    try {  
	            context.getPackageManager().getPackageInfo(packageName, 0);  
	            return true;  
	    } catch (Exception e) {  
	            return false;  
	    }  
	}  
	
	/**
	 * Returns the first address line of the nearest geocoder hit, or the fixed fallback label when
	 * there is no hit; an I/O error also shows a toast and keeps the fallback.
	 */
	public String getAddress(Context mContext, double lat, double lng) {
		String nowAddress = "길찾기";
		Geocoder geocoder = new Geocoder(mContext, Locale.KOREA);
		List<Address> address;
		try {
			if (geocoder != null) {
				address = geocoder.getFromLocation(lat, lng, 1);
				if (address != null && address.size() > 0) {
					nowAddress = address.get(0)
							.getAddressLine(0).toString();
				}
			}
		} catch (IOException e) {
			Toast.makeText(mContext, "주소를 가져 올 수 없습니다.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return nowAddress;
	}
	
	//! Scada button click
	private void showScada() {
		try {
			if (!StartupInfo.web) {
				AlertUtil.showWithTitle(this, "알림", "업무메뉴를 통해 로그인 후 사용하십시요");
				return;
			}
			GssFeature facInfo =  FacilityResult.facSelectList.get(FacilityResult.index);
			StringBuilder sb = new StringBuilder();
			String table = facInfo.getTableNameOnly();
			Global.GssFacilityInfo info = Global.getFacilityInfo(table);
			
			if (info==null)
				throw new Exception(String.format("테이블 %s은(는) SCADA보기를 지원하지 않습니다", table));
			
			sb.append("?").append("crs").append("=").append(GssConfig.getInstance().mCRS);			
			GssFeature.GssFeatureItem item = facInfo.findItem(info.scada);
			if (item==null)
				throw new Exception(String.format("키 필드(%s)가 없습니다", info.scada));
			
			sb.append("&").append(info.scada).append("=")
				.append(URLEncoder.encode(item.value, "UTF-8"));
			
			Intent intent = new Intent();
			intent.putExtra("CallType", Const.CT_Scada);
			intent.putExtra("Parameter", sb.toString());
			showWebActivity(intent);
			
		} catch(Exception e) {
			AlertUtil.showWithTitle(this, "에러", e.getMessage());
			LOG.e(LogTag, e.getMessage());
		}
	}
	
	//! 상세보기
	private void showFacilityDetail() {
		try {
			if (!StartupInfo.web) {
				AlertUtil.showWithTitle(this, "알림", "업무메뉴를 통해 로그인 후 사용하십시요");
				return;
			}
			GssFeature facInfo =  FacilityResult.facSelectList.get(FacilityResult.index);
			if(facInfo.getTableNameOnly().equals("kgt_excavation_loc")) {
				showDetailExcavationLocation(facInfo);
			} else {
				showFacilityDetail(facInfo);
			}
		} catch(Exception e) {
			AlertUtil.showWithTitle(this, "에러", e.getMessage());
			LOG.e(LogTag, e.getMessage());
		}
	}
	
	/**
	 * Builds "?gis_table=<table>&crs=<crs>&<key>=<encoded value>&ZEQUI_NM=<number>" and then, for
	 * each gubun field, its parsed code appended twice. A missing key field is tolerated only when
	 * the table's hint is "rwo", in which case the feature's rwo key is used.
	 */
	public void showFacilityDetail(GssFeature facInfo) throws Exception { 
		StringBuilder sb = new StringBuilder();
		
		String table = facInfo.getTableNameOnly();
		Global.GssFacilityInfo info = Global.getFacilityInfo(table);
		
		if (info==null)
			throw new Exception(String.format("테이블 %s은(는) 상세보기를 지원하지 않습니다", table));
		
		sb.append("?").append("gis_table").append("=")
				.append(table)
				.append("&").append("crs").append("=")
				.append(GssConfig.getInstance().mCRS);
		
		GssFeature.GssFeatureItem item = facInfo.findItem(info.keyName);
		
		//! 키 필드가 없으면 힌트가 rwo일 때 rwo 키를 사용
		if (item==null) {
			item = new GssFeature.GssFeatureItem();
			if (!info.hint.equals("rwo"))
				throw new Exception(String.format("키 또는 힌트 필드(%s)가 없습니다", info.keyName));
			item.value = facInfo.getRwoKeyOnly();
		}
		sb.append("&").append(info.keyName).append("=")
				.append(URLEncoder.encode(item.value,  "UTF-8"));
											
		//! 시설물 관리번호 추가 
		sb.append("&").append("ZEQUI_NM").append("=")
				.append(facInfo.getZEQUINM());
		
		for(String gubun : info.gubun) {
			item = facInfo.findItem(gubun);		
			// A missing gubun field is parsed from an empty string rather than skipped.
			String value = info.parseCode(gubun, item!=null ? item.value : "");
			sb.append("&").append(gubun).append("=")
			.append(value);
			
			//! 같은 파라미터를 한 번 더 추가
			sb.append("&").append(gubun).append("=")
						.append(value);
		}
		
		System.out.println("==========> detailview url : " + sb.toString());
			
		Intent intent = new Intent();
		intent.putExtra("CallType", Const.CT_Detail);
		intent.putExtra("Parameter", sb.toString());
		
		showWebActivity(intent);
	}
	
	//! 굴착허가지점 상세보기 (GIS 수정 요청 / 굴착 등록)
	private void showDetailExcavationLocation(GssFeature facInfo) throws Exception {
		GssFeature.GssFeatureItem keyItem = facInfo.findItem("kgf_manage_id");
		
		//! 관리번호가 없으면 상세보기 불가
		if (keyItem == null || keyItem.value.length() == 0 ) {
			throw new Exception("키데이터가 없어 상세보기를 할 수 없습니다.");
		}
		String inputType = facInfo.findItem("input_type").value;
		
		GssFeature.GssFeatureItem manageIdItem = facInfo.findItem("kgf_manage_id");
		String manageId = (manageIdItem != null) ? manageIdItem.value : "";
		GssFeature.GssFeatureItem checkNumItem = facInfo.findItem("check_num");
		String checkNum = (checkNumItem != null) ? checkNumItem.value : "";
		GssFeature.GssFeatureItem mainNumItem = facInfo.findItem("main_num");
		String mainNum = (mainNumItem != null) ? mainNumItem.value : "";
		
		//! GIS수정요청이면 수정요청 화면, 그 외에는 굴착 화면
		final String VALUE_PATH = inputType.equals("GIS수정요청")
				? String.format("/etc/gis_claim_edit.do?t_id=claim&GISNO=%s&CHECKNUM=%s&MAINNUM=%s" , manageId, checkNum, mainNum)
				: String.format("/ec/edit.do?t_id=ec&IS_RT=1&I_DGMST=%s&CHECKNUM=%s&MAINNUM=%s" , manageId, checkNum, mainNum);
		
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("CallType", Const.CT_Detail);
		intent.putExtra("Parameter", "");
		String url = String.format("%s%s",Global.getWebUrl(), VALUE_PATH);
		intent.putExtra("url", url);
		System.out.println("==========> excavation locate detailview url : " + url);
		showWebActivity(intent);
	}
	
	
	//! 내위치
	private void toggleGps() {
		if (mLocMan == null)
			getLocation();
		else {
			mLocMan.removeUpdates(MapActivity.this);
			mLocMan = null;
		}
		
		updateUI();
	}
	
	//! 내위치
	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (!isGPSEnabled && !isNetworkEnabled) {
				showSettingsAlert();
				
			} else {
				this.isGetLocation = true;
				location = null;
				
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							0,
							Const.GPS_DISTANCE_INTERVAL,
							this);
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							lat = location.getLatitude();
							lon = location.getLongitude();
						}
					}
					
				}
				
				if (isGPSEnabled) {
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								0,
								Const.GPS_DISTANCE_INTERVAL,
								this);
						
						if (locationManager != null) {
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								lat = location.getLatitude();
								lon = location.getLongitude();
							}							
						}
					}
				}
			}
			
			mLocMan = locationManager;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return location;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		try {
			MapApplication.toast("위치 신호를 수신합니다");
			MapApplication.toast("Longitude : " + (float)location.getLongitude() + "\n" +
					"Latitude : "+ (float)location.getLatitude());
			MapProjection projection = mMapView.getMapProjection();
			GeoPoint center = projection.transform((float)location.getLongitude(), (float)location.getLatitude());
			mMapView.setCenter(center);
			mMapView.render();
		} catch (Exception e) {
			MapApplication.toast(e);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		showSettingsAlert();
	}

	/**
	 * The builder is kept in alertDialog while pending; both buttons call locManInit, which
	 * switches the GPS toggle off.
	 */
	public void showSettingsAlert() {
		if(alertDialog == null) {
			alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle("위치정보 수신 설정");
			alertDialog.setMessage("위치정보 수신 설정이 되지 않았습니다.\n설정으로 이동하시겠습니까?");
			alertDialog.setPositiveButton("이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(intent);
					locManInit();
				}
			});
			alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					locManInit();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}
	
	/**
	 * The builder reference is cleared only inside the non-null branch, so when mLocMan is already
	 * null alertDialog stays set and showSettingsAlert shows nothing on later calls.
	 */
	private void locManInit() {
		if (mLocMan != null) {
			mLocMan.removeUpdates(MapActivity.this);
			mLocMan = null;
			updateUI();
			alertDialog = null;
		}
	}
	
	public void onSensorChanged(SensorEvent event) {
		event.sensor.getType();
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
     * 최근 검색 목록을 저장한다.
     */
    public void saveRecentSearchList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        JSONArray jsonArray = new JSONArray();
        Collections.sort(recentSearchList, recentSearchComparator); //! 날짜순 정렬
        Collections.reverse(recentSearchList);	//! 리스트 역순으로 정렬
        
        if (recentSearchList.size() == 11) {
            recentSearchList.remove(10); //! 10개까지만 저장
        }

        try {
            for(int i = 0; i < recentSearchList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("date", recentSearchList.get(i).getDate());
                jsonObject.put("name", recentSearchList.get(i).getName());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putString("recentSearchList", jsonArray.toString());
        editor.commit();		
        mRecentSearchListAdapter.notifyDataSetChanged();
    }

    /**
     * 최근 검색 목록을 불러오는 함수
     */
    public ArrayList<RecentSearchListData> loadRecentSearchList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String json = pref.getString("recentSearchList", null);
        recentSearchList.clear();

        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);

                for(int i = 0; i < a.length(); i++) {
                    recentSearchList.add(new RecentSearchListData(a.getJSONObject(i).getString("date"), a.getJSONObject(i).getString("name")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recentSearchList;
    }
	
	//! 키보드 (소프트키보드 UP/DOWN 체크)
	public void keyboardShowHideCheck() {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    	
    	softKeyboard = new SoftKeyboard(rl_map_activity,inputMethodManager);
    	
    	softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
			
			@Override
			public void onSoftKeyboardShow() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
				    	//! 최근 검색어 리스트 표출
				        if (recentSearchList.size() > 0) {
				        	ll_recent_search.setVisibility(View.VISIBLE);
				        	lv_recent_search_list.setSelection(0);	        		
				        }
					}
				});
			}
			
			@Override
			public void onSoftKeyboardHide() {
			    new Handler(Looper.getMainLooper()).post(new Runnable() {
			            @Override
			            public void run() {
			            	//! 최근 검색어 리스트 숨김
			            	ll_recent_search.setVisibility(View.GONE);
			            }
			    }); 
			}
    	});
	}
	
	/**
	 * Binds views and wires all listed buttons to onButtonCommand. updateOutageInfo runs here
	 * before the progress dialogs exist, which is why it null-checks them; the saved search target
	 * is restored, and the recent list is loaded before the adapter is attached to it.
	 */
	private void initControls() {

		Log.e("SONG", "MapActivity : initControls()");
		
		mMapView = (MapView)findViewById(R.id.mapView);
		
		int btnIds[] = {R.id.btn_search_point, R.id.btn_search_area, R.id.btn_measure_distance, R.id.btn_measure_area, 
				R.id.btn_web_biz, R.id.btn_extension_menu, R.id.btn_level_select, R.id.btnSelectTarget, 
				R.id.btnSearch, R.id.btn_plot, R.id.btn_map_select, R.id.prev_obj, R.id.next_obj, R.id.btn_attr_detail,
				R.id.btnScada, R.id.btn_attr_road, R.id.btn_attr_close, R.id.btn_current_location,
				R.id.btnSketch, R.id.btnConfig, R.id.btnGoWeb, R.id.btnOutage, R.id.btn_outage_clear,
				R.id.btn_outage_request, R.id.btn_outage_result, R.id.btn_close_analysis, R.id.btnPurge,
				R.id.btn_excavation_toggle, R.id.btn_pipe_thickness_toggle
		};
		
		for(int id : btnIds)
			findViewById(id).setOnClickListener(onButtonCommand);
		
		btnSelect = (Button)findViewById(R.id.btn_search_point);
		btnMultiSelect = (Button)findViewById(R.id.btn_search_area);
		btnDistance = (Button)findViewById(R.id.btn_measure_distance);
		btnArea = (Button)findViewById(R.id.btn_measure_area);
		btnWeb = (Button)findViewById(R.id.btn_web_biz);
		btnExtension = (Button)findViewById(R.id.btn_extension_menu);
		btnPlot = (Button)findViewById(R.id.btn_plot);
		
		txtScale = (TextView)findViewById(R.id.txtScale);
		txtMeter = (TextView)findViewById(R.id.txtMeter);
		
		txtSearchString = (EditText)findViewById(R.id.txtSearchString);
		
		txtSearchHint = (TextView)findViewById(R.id.txtSearchHint);
		
		btnViewDetail = (Button)findViewById(R.id.btn_attr_detail);
		btnViewScada = (Button)findViewById(R.id.btnScada);
		btnFindRoad = (Button)findViewById(R.id.btn_attr_road);
		facAttrList = (ListView)findViewById(R.id.fac_attr_list);
		txtFacCount = (TextView)findViewById(R.id.txtFacCount);
		layoutFacFrame = (RelativeLayout)findViewById(R.id.facility_frame);
		layoutFacFrame.setVisibility(View.GONE);
		
		btnGps = (Button)findViewById(R.id.btn_current_location);
		imgGpsCenter = findViewById(R.id.gps_center);
		
		btnOutageRequest = (Button)findViewById(R.id.btn_outage_request);
		btnOutageRequest.setEnabled(false);
		
		btnExcavation = (Button)findViewById(R.id.btn_excavation_toggle);
		btnPipeThickness = (Button)findViewById(R.id.btn_pipe_thickness_toggle);
		
		findViewById(R.id.layoutExtension).setVisibility(View.GONE);
		findViewById(R.id.toolBarAnalysis).setVisibility(View.GONE);
		
		updateOutageInfo();
		
		findViewById(R.id.layoutBusiness).setVisibility(View.GONE);
		
		txtBusinessTitle = (TextView)findViewById(R.id.txtBusinessTitle);
		
		SharedPreferences pref = getSharedPreferences(GLOBAL_PREF, MODE_PRIVATE);
		searchIndex = pref.getInt(KEY_SEARCH_INDEX, 0);
		setSearchIndex(searchIndex);

		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(false);
		mProgress.setTitle("작업중");
		mProgress.setMessage("잠시만 기다려 주십시요");
		
		facSrchProgress = new ProgressDialog(this);
		facSrchProgress.setTitle("작업중");
		facSrchProgress.setMessage("잠시만 기다려 주십시요");
		facSrchProgress.setIndeterminate(true);
		facSrchProgress.setCancelable(true);
		facSrchProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});		
		
        rl_map_activity = (RelativeLayout)findViewById(R.id.rl_map_activity);
        //! 최근 검색어 레이아웃
        ll_recent_search = (LinearLayout)findViewById(R.id.ll_recent_search);
        
        //! 최근 검색어 리스트뷰 선언
        lv_recent_search_list = (ListView) findViewById(R.id.lv_recent_search_list);
                        
        //! 최근 검색어 리스트 어댑터 선언후 연결
        recentSearchList = new ArrayList<RecentSearchListData>();
        loadRecentSearchList();				
        mRecentSearchListAdapter = new RecentSearchListAdapter(recentSearchList, this);
        lv_recent_search_list.setAdapter(mRecentSearchListAdapter);
	    
        //! 최근 검색어 클릭시 리스너
        lv_recent_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a recent entry only fills the input; the search itself still waits for
				// the search button.
				txtSearchString.setText(recentSearchList.get(position).getName());
				Log.e("SONG", "lv_recent_search_list.setOnItemClickListener()");
				ll_recent_search.setVisibility(View.GONE); //! 최근검색어 클릭시 리스트 감춤
			}
		});
	}
	
	/**
	 * Private preference file and keys shared by onStop, initControls and initMap.
	 */
	private static final String GLOBAL_PREF = "MapActivity";
	private static final String KEY_CENTERX = "centerX";
	private static final String KEY_CENTERY = "centerY";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_SEARCH_INDEX = "searchIndex";
	
	/**
	 * Static selection shared with other screens: the result list and the index of the shown
	 * feature, with -1 meaning nothing is selected; recover asks requestReady to show the list
	 * again.
	 */
	public static class FacilityResult {
		public static GssFeatureList facSelectList;
		public static int index = -1;
		public static boolean recover = false;
		
		public static void clear() {
			index = -1;
			facSelectList = null;
			recover = false;
		}
		
		public static void setData(GssFeatureList facSelectList) {			
			setData(facSelectList, 0);
		}
		
		public static void setData(GssFeatureList facSelectList, int index) {
			FacilityResult.facSelectList = facSelectList;
			FacilityResult.index = index ;
		}
		
		/**
		 * Null when nothing is selected; otherwise index must be a valid position in
		 * facSelectList.
		 */
		public static GssFeature getCurrentFeature() {
			if (index==-1)
				return null;
			return facSelectList.get(index);
		}
		
	}
	
	/**
	 * Sets the projection and the purge tool, then picks the start centre: a geocoded jibeon or
	 * street address, else the saved centre, else GssConfig's centre, with NaN coordinates falling
	 * back to GssConfig. A web launch can then override centre and level and sets up plotting,
	 * requested tables, a move target or outage mode, before the "Naver", GSS and overlay layers
	 * are added.
	 */
	private void initMap() throws Exception {
		Log.e("SONG", "MapActivity : initMap()");
		// Transverse Mercator on the GRS80 ellipsoid in millimetre units, as given by the PROJ.4
		// string; transform and inverseTransform rely on it.
		Projection proj = ProjectionFactory
				.fromPROJ4Specification("+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=mm +no_defs");		
		mMapView.getMapProjection().setProjection(proj);
		
		// The purge tool must be registered here for setDrawTool to find it by id in
		// startPurgeAnalysis.
		mMapView.getGestureDetector().addTool(new PlotTool(UserDrawTool.purgeTool));
		mMapView.setListener(onMapViewListener);
		
		// Limits parsed selection results to tables Global supports for search.
		SelectParser.setFilter(new SelectParser.SelectFilter() {
			@Override
			public boolean selectParserShouldContainWithTableName(String table) {
				return Global.hasSearchTable(table);
			}
		});
		
		GssConfig config = GssConfig.getInstance();
		GeoPoint oldCenter = config.getCenter();
		
		SharedPreferences pref = getSharedPreferences(GLOBAL_PREF, MODE_PRIVATE);		
		
		GeoPoint gpsPoint = new GeoPoint();
		//! 지번 또는 도로명 주소가 넘어오면 해당 위치로 이동
		if (getIntent().hasExtra("jibeon") || getIntent().hasExtra("street"))
		{
			
			// The jibeon address is tried first and the street address only if that lookup fails.
			if(conversionAddr(getIntent().getStringExtra("jibeon")))
			{
				gpsPoint = mMapView.getMapProjection().transform((float)mLongitude, (float)mLatitude);
			}
			else if(conversionAddr(getIntent().getStringExtra("street")))
			{
				gpsPoint = mMapView.getMapProjection().transform((float)mLongitude, (float)mLatitude);
			}
			else
			{
				Toast.makeText(this, "위치조회가 되지 않아 기본위치로 이동합니다", Toast.LENGTH_SHORT).show();
				gpsPoint.x = pref.getFloat(KEY_CENTERX, oldCenter.x);
				gpsPoint.y = pref.getFloat(KEY_CENTERY, oldCenter.y);
			}
		}
		else
		{
			gpsPoint.x = pref.getFloat(KEY_CENTERX, oldCenter.x);
			gpsPoint.y = pref.getFloat(KEY_CENTERY, oldCenter.y);
		}
		
		// Any NaN coordinate in the chosen point falls back to the config centre as a whole.
		GeoPoint center = Float.isNaN(gpsPoint.x) || Float.isNaN(gpsPoint.y) ? 
				oldCenter : gpsPoint;
		// Level 4 is used when no level was saved.
		int level = pref.getInt(KEY_LEVEL, 4);
		
		Intent intent = getIntent();
		String requestCode = intent.getStringExtra("RequestCode");
		// Cleared on every start so launch state from an earlier launch cannot leak into this one.
		StartupInfo.clear();
		if ("WEB".equals(requestCode)) {
			StartupInfo.web = true;
			StartupInfo.acquireMode = intent.getIntExtra("AcquireType", 0);
			if (intent.hasExtra("x") && intent.hasExtra("y")) {
				// The caller's coordinates also become GssConfig's centre, so moveDefaultCenter
				// returns here.
				long xGeo = intent.getLongExtra("x", 0);
				long yGeo = intent.getLongExtra("y", 0);
				center = new GeoPoint(xGeo, yGeo);
				GssConfig.getInstance().setCenter(center);
			}
			if (intent.hasExtra("level")) {
				level = intent.getIntExtra("level", level);
			}
			String data = intent.hasExtra("data") ? intent.getStringExtra("data") : null; 
			// Point, chain and area modes share one branch that starts the plot tool, preloaded
			// with the "gssXY" geometry from the data extra; other modes set no tool.
			switch(StartupInfo.acquireMode) {
			case MapControlPlugin.AcquireNone:
				break;				
			case MapControlPlugin.AcquirePoint:
			case MapControlPlugin.AcquireChain:
			case MapControlPlugin.AcquireArea:
				String gssXY = null;
				try {
					// Missing or unparsable data leaves gssXY null, so the plot tool starts empty.
					JSONObject json = new JSONObject(data);
					gssXY = json.getString("gssXY");
				} catch(Exception e) { }
				setPlotTool(gssXY);
			}
			
			//  시설물 검색 요청 있는 경우
			if (intent.hasExtra("reqFacility")) {
				StartupInfo.reqFacility = intent.getBooleanExtra("reqFacility", false); 
				if (StartupInfo.reqFacility && intent.hasExtra("tables")) {
					try {
						JSONArray array = new JSONArray(intent.getStringExtra("tables"));
						for(int i = 0; i < array.length(); i++) {
							String table = array.getString(i);
							StartupInfo.tables.put(table, table);
						}
						txtBusinessTitle.setText("시설물 검색 확인");
					} catch(Exception e) {}
				}
				StartupInfo.all = intent.getBooleanExtra("all", false);
			}
			
			// 이동할 검색 대상
			if (intent.hasExtra("table") &&
					intent.hasExtra("key") &&
					intent.hasExtra("field")) {
				
				StartupInfo.moveTable = intent.getStringExtra("table");
				StartupInfo.moveKey = intent.getStringExtra("key");
				StartupInfo.moveWebField = intent.getStringExtra("field");
				
			}
			// Opens the analysis toolbar straight away with the point tool selected.
			if (intent.hasExtra("outage")) {
				flagOutageValve = intent.getBooleanExtra("outage", true);
				showAnalysisMenuFromWeb();
			}
		}
		
		mMapView.setCenter(center);
		mMapView.setCurrentLevel(level);
		
		ProgressDialog mProps = new ProgressDialog(this);
		mProps.setTitle("지도 로딩 중");
		mProps.setMessage("잠시만 기다려 주십시요");
		mProps.setIndeterminate(true);
		mProps.setCanceledOnTouchOutside(false);
		
		mMapView.addLayer(new NaverLayer(mMapView, Const.NaverLayer, false, mProps));

		//! gss layer 추가
		GssLayer gssLayer = new GssLayer(mMapView, "GSS", this);
		mMapView.addLayer(gssLayer);
		
		GssOverlayFacilityLayer overlayLayer = new GssOverlayFacilityLayer(mMapView, "GSSFacilityOverlay");
		mMapView.addLayer(overlayLayer);
	}
	
	/**
	 * Selects the plot tool and copies the acquire mode into it, preloads points when geometry was
	 * given, and refreshes the buttons; unparsable geometry only produces an error toast.
	 */
	private void setPlotTool(String gssXY) {
		mMapView.setDrawTool(DrawTool.plotTool);
		PlotTool tool = (PlotTool)mMapView.getDrawTool();
		tool.mode = StartupInfo.acquireMode;
		
		try {
			if (gssXY!=null) {
				tool.setPoints(GisUtil.fromJSon(gssXY));	
			}
			updateUI();
			MapApplication.toast("작도를 해 주십시요");
		}
		catch(Exception e) {
			MapApplication.toast("좌표정보가 올바르지 않습니다");
		}
	}
}
