/*
 * Shows the outage search results held in the static OutageResult.list as four tabs: pipe, valve,
 * meter and regulating station. Each tab's label shows its feature count. Each tab hosts a child
 * activity that filters the shared list by its table name. When launched with "flagweb", the valve
 * tab uses OutageWebListActivity for multi-selection, and the web button sends the selected valves
 * and reqGssXY back as JSON with business=true. The map button returns the selected feature's
 * index in OutageResult.list with business=false. The caller must fill OutageResult before
 * starting this screen, because the tab counts and lists are read from it during onCreate.
 */
package com.dornetix.Activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssConfig;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.MapApplication;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

public class OutageActivity extends TabActivity {
	/**
	 * Set from the "flagweb" extra. It decides which activity hosts the valve tab, whether the web
	 * button is shown, and which branch viewMap takes.
	 */
	private boolean flagOutageValve;
	/**
	 * Read only when flagOutageValve is true; it is sent back unchanged as "gssXY" in
	 * sendPlotResult.
	 */
	private String reqGssXY;
	private Button btnGoWeb = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.currentActivity = this;
		setContentView(R.layout.activity_outage);

		//각 변수들 참조 만들어주고.
		initControls();
		initialize();
	}
	

	/**
	 * 화면상의 주요 기능 버튼들의 연결을 만든다
	 */
	private void initControls() {
		// Both buttons share onButtonCommand, which dispatches on the view id.
		final int[] btns = {R.id.btnViewMap, R.id.btnAuthClose, };
		for(int i = 0; i < btns.length; i++)
			findViewById(btns[i]).setOnClickListener(onButtonCommand);
		
		btnGoWeb = (Button)findViewById(R.id.btnGoWeb);
		btnGoWeb.setOnClickListener(onButtonCommand);
		
		
	}
	
	/**
	 * 초기화 작업을 진행한다<BR>
	 * 처리 작업에서 WEB에서 호출되었는지를 검사하고, WEB에서 실행되었다면
	 * WEB으로 보낼수 있는 버튼을 활성화 시킨다<BR>
	 * 또한 탭을 생성시키고 각 탭에 페이지를 부여한다
	 */
	private void initialize() {
		try {
			Intent intent = getIntent();
			// Defaults to false when the extra is missing, which hides the web button.
			flagOutageValve = intent.getBooleanExtra("flagweb", false);
			
			if(! flagOutageValve)
				btnGoWeb.setVisibility(View.GONE);
			else {
				btnGoWeb.setVisibility(View.VISIBLE);
				reqGssXY = intent.getStringExtra("reqGssXY");
			}
			
			TabHost tabHost = getTabHost();
			TabHost.TabSpec spec1 = createTabSpec(tabHost, "gd_main", "배관");
			TabHost.TabSpec spec2 = createTabSpec(tabHost, "gd_valve", "밸브");
			TabHost.TabSpec spec3 = createTabSpec(tabHost, "gd_meter", "수요가");
			TabHost.TabSpec spec4 = createTabSpec(tabHost, "gd_regulating_station", "정압기");

			tabHost.addTab(spec1);
			tabHost.addTab(spec2);
			tabHost.addTab(spec3);
			tabHost.addTab(spec4);
			// Index 1 is the second tab added, so the valve tab opens first.
			tabHost.setCurrentTab(1);
		}catch(Exception e) {
			MapApplication.toast(e);
		}
	}


	/**
	 * 탭을 생성한다
	 * @param tabHost
	 * @param table
	 * @param title
	 * @return
	 */
	private TabHost.TabSpec createTabSpec(TabHost tabHost, String table, String title) {
		// The table name is also the tab tag. For example, three valve features in the list give
		// the label "title(3)", and a null list shows 0.
		int found = OutageResult.list == null ? 0 : OutageResult.list.subsetWithTableName(table).size();
		String viewTitle = String.format("%s(%d)", title, found);
		
		// Only the valve tab changes activity class in web mode; the intent's "table" extra tells
		// each child which features to keep.
		if(flagOutageValve) {
			//WEB에서 실행된 상태라면, 밸브인 경우에만 비프전시 정보를 같이 보여주기
			if(table.equals("gd_valve"))
				return tabHost.newTabSpec(table).setIndicator(viewTitle).setContent(new Intent().setClass(this, OutageWebListActivity.class).putExtra("table", table));
			else
				return tabHost.newTabSpec(table).setIndicator(viewTitle).setContent(new Intent().setClass(this, OutageListActivity.class).putExtra("table", table));
		}else
			return tabHost.newTabSpec(table).setIndicator(viewTitle).setContent(new Intent().setClass(this, OutageListActivity.class).putExtra("table", table));
	}


	
	//outage결과를 가지고 있는 컨테이너
	public static final class OutageResult {
		/**
		 * Static storage shared between this screen and its tab activities; it stays set until
		 * clear() or setList replaces it.
		 */
		static GssFeatureList list = null;

		public static GssFeatureList getList() {
			return list;
		}

		public static void setList(GssFeatureList list) {
			OutageResult.list = list;
		}
		
		public static void clear() {
			list = null;
		}
	}


	
	/**
	 * 화면 버튼 처리 콜백
	 */
	View.OnClickListener onButtonCommand = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if(id == R.id.btnAuthClose)
					finish();
				else if(id == R.id.btnViewMap)
					viewMap();
				else if(id == R.id.btnGoWeb)
					goWebBusiness();
			}catch(Exception e) {
				MapApplication.toast(e.getMessage());
			}
		}
	};


	/**
	 * Takes the selected feature on the current tab, finds its index in OutageResult.list, and
	 * returns RESULT_OK with "index" and business=false. Validation failures throw, so the screen
	 * stays open with a toast.
	 */
	private void viewMap() {
		try {
			TabHost tabhost = getTabHost();
			
			String tableName = tabhost.getCurrentTabTag();
			GssFeature feature;
			int findIndex = -1;     
			
			//WEB에서 호출된 상태라면, 밸브정보인경우에만 VIEWMAP이 적용됨
			if(flagOutageValve) {
				if(tableName.equals("gd_valve")) {
					// getActivity works with the table name because createTabSpec uses the same
					// string as the tab tag.
					OutageWebListActivity activity = (OutageWebListActivity)this.getLocalActivityManager().getActivity(tableName);
					GssFeatureList featureList = activity.getSelectedFeatureList();
					// At least one valve must be selected; only the first selected one is used for
					// the index.
					if(featureList.size() == 0)
						throw new Exception("이동 할 시설물을 선택하십시요");

					//콜러에게 result 통보
					Intent intent = new Intent();
					intent.putExtra("index",  OutageResult.list.findIndex(featureList.get(0)));
					intent.putExtra("business",  false);
					setResult(RESULT_OK, intent);
				}else {
					OutageListActivity activity = (OutageListActivity)this.getLocalActivityManager().getActivity(tableName);
					
					//선택한 피쳐 얻기
					feature = activity.getSelectedFeature();
					if(feature == null)
						throw new Exception("이동 할 시설물을 선택하십시요");
					// A feature without geometry has no position to move the map to, so it is
					// rejected.
					if(feature.isEmptyGeometry())
						throw new Exception("선택 한 시설물의 위치정보가 없습니다");
					findIndex = OutageResult.list.findIndex(feature);
					// -1 means the selected feature is not in the shared list, so there is no
					// index to return.
					if(findIndex == -1)
						throw new Exception("대상을 검색하는데 실패했습니다");

					//콜러에게 result 통보
					Intent intent = new Intent();
					intent.putExtra("index",  findIndex);
					intent.putExtra("business",  false);
					setResult(RESULT_OK, intent);
				}
			}else {
				OutageListActivity outageList = (OutageListActivity)this.getLocalActivityManager().getActivity(tableName);
				
				//선택한 피쳐 얻기
				feature = outageList.getSelectedFeature();
				if(feature == null)
					throw new Exception("이동 할 시설물을 선택하십시요");
				if(feature.isEmptyGeometry())
					throw new Exception("선택 한 시설물의 위치정보가 없습니다");
				findIndex = OutageResult.list.findIndex(feature);
				if(findIndex == -1)
					throw new Exception("대상을 검색하는데 실패했습니다");

				//콜러에게 result 통보
				Intent intent = new Intent();
				intent.putExtra("index",  findIndex);
				intent.putExtra("business",  false);
				setResult(RESULT_OK, intent);
			}
			
			// finish is reached only when every check above passed and setResult was called.
			finish();
		}catch(Exception e) {
			MapApplication.toast(e);
		}
	}
	
	

	private void goWebBusiness() {
		try {
			TabHost tabhost = getTabHost();
			
			String tableName = tabhost.getCurrentTabTag();
			
			//gd_valve 테이블이라면
			if(tableName.equals("gd_valve")) {
				OutageWebListActivity activity = (OutageWebListActivity)this.getLocalActivityManager().getActivity(tableName);
				
				//선택한 피쳐들의 리스트
				GssFeatureList featureList = activity.getSelectedFeatureList();
				
				//WEB에 결과를 전송하는 함수
				sendPlotResult(reqGssXY, featureList);
			}
			
		}catch(Exception e) {
			MapApplication.toast(e);
		}		
	}






	
	/***
	 * 사용자에 의해 선택된 Plot(where Feature) 결과를 전송한다<BR>
	 * @param reqGssXY 사용자 요청좌표(반경검색의 POINT)
	 * @param featureList 선택된 결과를 전송할 경우 Feature목록
	 * @throws Exception
	 */
	private void sendPlotResult(String reqGssXY, GssFeatureList featureList) throws Exception {
		JSONObject jsonData = new JSONObject();
		jsonData.put("gssXY", reqGssXY);
		jsonData.put("crs", GssConfig.getInstance().mCRS);
		
		
		//목표좌표 주변으로 검색된 시설물 처리
		if(featureList != null) {		
			int index = 0;
			JSONArray jsonFac = new JSONArray();
			jsonData.put("fac", jsonFac);
			
			for(GssFeature feature : featureList) {
				feature.getTableNameOnly();
				JSONObject jsonItem = feature.toJSONObject();
				jsonFac.put(jsonItem);
				 
				index++;
			}
			// index counts the features added; zero means nothing was selected, so the screen
			// stays open.
			if(index == 0) {
				AlertUtil.showWithTitle(this, "알림", "검색된 시설물이 없습니다");
				return;
			}
		}
		
		
		
		Bundle extras = new Bundle();
		String resultString = jsonData.toString();
		LOG.i("outageActivity", "전송 길이 : " + resultString.length());
		
		extras.putString("AcquireResult", resultString);
		
		Intent intent = new Intent();                 
		intent.putExtra("CallType", Const.CT_ETC);
		intent.putExtras(extras);
		// business=true tells the caller this is a web submission; viewMap returns false.
		intent.putExtra("business", true);
		showWebActivity(intent);
		
	}
	
	
	/**
	 * A null intent becomes RESULT_CANCELED carrying only CallType; otherwise the given intent is
	 * returned with RESULT_OK.
	 */
	void showWebActivity(Intent intent) {
		MapApplication.toast("업무화면 복귀");
		int nResultCode = RESULT_OK;
		if (intent == null) {
			intent = new Intent();
			intent.putExtra("CallType", Const.CT_ETC);
			nResultCode = RESULT_CANCELED;
		}
		setResult(nResultCode, intent);
		finish();
	}

}
