/*
 * Holds app-wide constants: intent extra keys, layer names, data directories, search keys,
 * call-type and menu ids, shared-preference keys and GPS timing values. The directory paths are
 * derived from a root that MapApplication.AppDirectory resolves when the class is first loaded.
 * The GPS values are plain static ints, so they can change at run time.
 */
package com.dornetix.Activity;

import com.tordabex.Util.MapApplication;

public class Const {
    public static final String Action = "Action";
    public static final String CallType = "CallType";
    public static final String Which = "Which";
    public static final String DetailView = "DetailView";
    public static final String NaverLayer = "Naver";//네이버
    public static final String GSSLayer = "GSS";//GSS
    public static final String GssFacilityOverlay = "GSSFacilityOverlay";
    //디렉토리 관련
    public static final String APP_DATA_ROOT_DIR = MapApplication.AppDirectory.getDirectory(MapApplication.AppDirectory.SdRootApp);
    /**
     * Each subdirectory is concatenated with the root during class initialization, so all of them
     * are fixed once Const is first touched.
     */
    public static final String AGREE_DATA_DIR = APP_DATA_ROOT_DIR + "/agree";
    public static final String GUIDE_DATA_DIR = APP_DATA_ROOT_DIR + "/guide";
    public static final String SKETCH_DATA_DIR = APP_DATA_ROOT_DIR + "/sketch";
    /**
     * The leading dot makes this a hidden directory by the usual Unix naming convention.
     */
    public static final String TILE_CACHE_DATA_DIR = APP_DATA_ROOT_DIR + "/.cache";
    public static final String CAD_FILE_DATA_DIR = APP_DATA_ROOT_DIR + "/cad";
    public static final String DOWNLOAD_DIR = APP_DATA_ROOT_DIR + "/Download";
    public static final String DEBUG_DATA_DIR = APP_DATA_ROOT_DIR + "/debug";

    public static final String DWG_VIEWER_PKG_NAME = "com.klsoft.klviewlite";
    public static final String DWG_VIEWER_APK_NAME = "klviewlite.apk";


    public static final String ScadaView = "ScadaView";
    // 검색 키워드 리스트
    public static final String[] findKey = {
            "sw:kne_mis_key",
            "sw:kne_slkey",
            "sw:kne_hcode"
    };
    /**
     * Search key strings follow a prefix:name form, like the entries of findKey.
     */
    public static final String[] scadaKey = {
            "sw:name"
    };
    /**
     * CT_ETC uses 99, which keeps it apart from the consecutive ids 0 to 2.
     */
    public final static int CT_Detail = 0;
    public final static int CT_Scada = 1;
    public final static int CT_Menu = 2;
    public final static int CT_ETC = 99;
    public static final String MAP_TYPE_LIST[] = {"네이버 위성도 + 시설물도", "네이버 일반도 + 시설물도", "지형도 + 시설물도"};

    public static final String Parameter = "Parameter";

    //menu
    public final static int MENU_EXIT = 0;
    /**
     * The menu ids run consecutively from 0 (MENU_EXIT) to 9 (MENU_TMAP).
     */
    public final static int MENU_DELETE_CACHE = 1;
    public final static int MENU_MOVE_CENTER = 2;
    public final static int MENU_NAVI = 3;
    public final static int MENU_LAYER = 4;
    public final static int MENU_GPS_SETTING = 5;
    public final static int MENU_APP_SETTING = 6;
    public final static int MENU_REAL_CHANGE = 7;
    public final static int MENU_TEST_CHANGE = 8;
    public final static int MENU_TMAP = 9;

    public static final String REAL_VERSION = "REAL"; //정식 버전
    public static final String TEST_VERSION = "TEST"; //테스트 버전

    /**
     * Converts screen pixels to millimetres; for example, 100 px times 0.26 gives 26 mm.
     */
    public static final float MM_PER_PX = 0.26f;

    public final static String DEFAULT_URL = "file:///android_asset/www/index.html";

    public final static String FILE_TYPE_CAD = "cad";

    /**
     * An asset-relative path, read by AttributesAdapter through AssetUtil.
     */
    public final static String VMDS_FIELDS_INFO_FILE = "config/vmds_name_list.json";

    //공통 객체 Key value
    public final static String SP_KEY_APP_TYPE = "APP_TYPE";
    /**
     * AUTH_ID holds the registered id. DeviceCheckActivity treats a missing value as "-1", meaning
     * unregistered.
     */
    public final static String SP_KEY_AUTH_ID = "AUTH_ID";
    public final static String SP_KEY_APP_KEY = "APP_KEY";
    /**
     * The web, GSS and auth URL keys and APP_KEY are written together by AppSettingActivity.
     */
    public final static String SP_KEY_WEB_SERVER_URL = "WEB_SERVER_URL";
    public final static String SP_KEY_GSS_SERVER_URL = "GSS_SERVER_URL";
    public final static String SP_KEY_AUTH_SERVER_URL = "AUTH_SERVER_URL";
    public final static String SP_KEY_GPS_SEND_ON_OFF = "GPS_SEND_ON_OFF";
    /**
     * Stored key strings do not always match the constant names; for example, this one is
     * "GPS_INTERVAL". Preference data is keyed by the string values, so changing them orphans
     * saved settings.
     */
    public final static String SP_KEY_GPS_SEND_INTERVAL = "GPS_INTERVAL";
    public final static String SP_KEY_TMAP_APP_KEY = "TMAP_APP_KEY";
    public final static String SP_KEY_TMAP_BIZ_APP_KEY = "TMAP_BIZ_APP_KEY";
    public final  static String SP_KEY_GPS_USER_AGREE = "GPS_SEND_AGREE";

    /**
     * These three are not final, so any code can reassign them while the app runs.
     */
    public static int GPS_TIME_INTERVAL = 15000;
    public static int GPS_DISTANCE_INTERVAL = 0;
    public static int GPS_SERVICE_INTERVAL = 180000;

}
