/*
 * Runs a facility search screen that is opened with a keyword and a target index in its intent
 * extras and returns the chosen feature to its caller. startSearch builds a condition string with
 * getSearchCondition and runs a GssSearchTask on the thread pool. Each task reports back through
 * mFacilityInfoHandler on the main looper. For lot-address (gsf_law_addr) and road-name (rn)
 * targets, the first result fills the mEmd spinner and its features are kept in mFacList. The
 * bottom button then runs searchBunji with the codes of the selected entry. Tapping a row in the
 * result list hands the whole list and the row index back through setResult.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssSearchTask;
import com.tordabex.GSS.GssTask;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.Utility;
import com.tordabex.Util.XMLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.cordova.api.LOG;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchActivity extends Activity {
    private static final String LogTag = "SearchActivity";
    private Context mContext;
    private Button mTypeBtn;
    private EditText mKeyword;
    private EditText mBunjiKeyword;
    
    private TextView mLblSearchText;
    private LinearLayout mBunjiArea;
    private TextView mMainTitleText;
    /**
     * Lists the first-stage results (districts or roads) in the same order as mFacList, so a
     * position here indexes straight into mFacList.
     */
    Spinner mEmd;
    /**
     * -1 means no district or road is selected; startBunjiSearch refuses to run in that state.
     */
    int mEmdIndex = -1;

    Spinner mAreaSearch_spn;
    private TextView mAreaSearchText;
    int mSearchSpnIndex = -1;
    /**
     * Two-digit area code taken from the area spinner, or "" for no area filter.
     */
    String mAreaSearchPosition = "";
    List<String> mAreaList;
    
    String mKeywordText;
    String mBunjiText;
    /**
     * First-stage features backing mEmd; searchBunji reads the codes of the selected entry from
     * here.
     */
    GssFeatureList mFacList;
    int mFeatureStartIndex = 1;
    /**
     * Page size sent with every search; the start index is reset to 1 before each new search.
     */
    int mFeatureRequestCount = 100;
    ProgressDialog mProgress;
    int mSearchIndex;
    /**
     * Millisecond timestamps taken when the progress dialog opens and when a result is handled;
     * their difference is shown in the title.
     */
    long search_start = 0;
	long search_end = 0;
	String search_title = "";
	Global.GssSearchItemInfo si;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_search);
		Global.currentActivity=this;
		// initialize must run before startSearch because it sets si, the keyword text and
		// mProgress, and startSearch depends on all three.
		this.initControls();
		this.initialize();
		//화면 오픈 시 바로 가져오기
		startSearch();
	}
	
	private void initControls() {
		this.findViewById(R.id.btnAuthClose).setOnClickListener(onButtonCommand);
		this.findViewById(R.id.search_btn).setOnClickListener(onButtonCommand);
		this.findViewById(R.id.search_type_btn).setOnClickListener(onButtonCommand);
		this.findViewById(R.id.btnExecute).setOnClickListener(onButtonCommand);
	}
	

	/**
	 * Reads the "keyword" string and "filter" int from the intent extras, so the activity must be
	 * started with both present.
	 */
	void initialize() {
		this.mTypeBtn = (Button) findViewById(R.id.search_type_btn);
		this.mKeyword = ((EditText) findViewById(R.id.purge_diameter));
		this.mBunjiKeyword = ((EditText) findViewById(R.id.compensate));
		this.mLblSearchText = (TextView) findViewById(R.id.lblSearchText);
		this.mAreaSearchText = (TextView) findViewById(R.id.areaSearchText);
		this.mBunjiArea = ((LinearLayout) findViewById(R.id.bunjiArea));
		this.mMainTitleText = (TextView) findViewById(R.id.txtMainTitle);
		
		this.mKeyword.setText(getIntent().getExtras().getString("keyword"));
		// The base title is captured once here, so each search replaces the timing suffix instead
		// of adding another one.
		search_title = mMainTitleText.getText().toString();
		
		mAreaList = Arrays.asList(getResources().getStringArray(R.array.area_array));
		ArrayAdapter<String> aa_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.area_search_item, mAreaList);
		mAreaSearch_spn = (Spinner)findViewById(R.id.areaSearch_spn);
		mAreaSearch_spn.setAdapter(aa_adapter);
		mAreaSearch_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override  
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,  
					long arg3) {
				Log.e("SONG", "SPINNER " + position + " = " + mAreaList.get(position));
				// Position 0 is treated as "no area". Any other position becomes a zero-padded
				// code, e.g. position 3 gives "03", which getSearchCondition matches as a prefix.
				if (position > 0) {
					mAreaSearchPosition = String.format("%02d", position);
					Log.e("SONG", "mAreaSearchPosition " + mAreaSearchPosition + " = " + mAreaList.get(position));
				} else {
					mAreaSearchPosition = "";
				}
			}  
		    public void onNothingSelected(AdapterView<?> arg0) {}  
		});

		this.mEmd = ((Spinner) findViewById(R.id.emd));
		this.mEmd.setPrompt("선택하세요");
		this.mEmd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mEmdIndex = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
				
		setSearchIndex(getIntent().getExtras().getInt("filter"));
		this.mProgress = new ProgressDialog(this);
	}

	/**
	 * Switches the search target. It relabels the controls, shows the lot-number row only for
	 * lot-address and road-name targets, and shows the area spinner only for test-station and
	 * valve tables.
	 */
	void setSearchIndex(int index) {
		this.mSearchIndex = index;
		//이전 검색대상의 읍면동/도로 목록은 비움
		this.mEmdIndex = -1;
		this.mEmd.setAdapter(null);
		
		si = Global.getSearchItemInfo(this.mSearchIndex);
		this.mTypeBtn.setText(si.alias);
		Log.e("SONG", "@@@@@@@@@ this.si.field = " + si.field);
		if (isJibunSearch()) {
			this.mLblSearchText.setText("읍면동");
			this.mBunjiArea.setVisibility(View.VISIBLE);
		} else if(isNewAddrSearch()) {
			this.mLblSearchText.setText("길이름");
			this.mBunjiArea.setVisibility(View.VISIBLE);
		} else {
			this.mLblSearchText.setText("검색어");
			this.mBunjiArea.setVisibility(View.GONE);
		}
		
		if( isTestBoxSearch() || isValveSearch() ){
			this.mAreaSearchText.setVisibility(View.VISIBLE);
			this.mAreaSearch_spn.setVisibility(View.VISIBLE);
			this.mAreaSearchText.setText("지역");
		} else {
			this.mAreaSearchText.setVisibility(View.INVISIBLE);
			this.mAreaSearch_spn.setVisibility(View.INVISIBLE);
		}		
	}

	boolean isJibunSearch() {
		return this.si.field.equals("gsf_law_addr");
	}
	
	boolean isNewAddrSearch() {
		return this.si.field.equals("rn");
	}
	
	
	boolean isTestBoxSearch() {
		return this.si.tableName.equals("cp_test_station");
	}
	
	boolean isValveSearch() {
		return this.si.tableName.equals("gd_valve");
	}
	
	//검색 대상 선택 대화상자
	protected void showSelectTarget() {
		Log.e("SONG", "showSelectTarget() 2");
		new AlertDialog.Builder(this)  
        .setTitle("검색대상 선택")  
        .setSingleChoiceItems(Global.getSearchAliases(), this.mSearchIndex, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
        		setSearchIndex(whichButton);
                dialog.dismiss();
            }  
        })  
        .setPositiveButton("취소", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            	dialog.dismiss();
            }  
        })  
        .create()  
        .show();
	}
	
	public void startSearch() {
		try {
			mKeywordText = this.mKeyword.getText().toString().trim();
			// An empty or all-blank keyword stops here with an alert, before any progress dialog
			// is shown.
			if (this.mKeywordText == null || this.mKeywordText.length() == 0) {
				AlertUtil.showWithTitle(this, "확인", "검색 대상을 입력해 주십시요");
				return;
			}
			this.mFeatureStartIndex = 1;
			this.search();
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			this.mProgress.hide();
		}
	}

	private void startBunjiSearch() {
		try {
			// Requires that a first-stage search has filled mEmd and that an entry is selected,
			// because searchBunji reads mFacList at mEmdIndex.
			if (this.mEmdIndex == -1) {
				AlertUtil.showWithTitle(this, "확인", "읍면동을 선택 해 주십시요");
				return;
			}
			mBunjiText = this.mBunjiKeyword.getText().toString().trim();
			if (mBunjiText.length() == 0) {
				AlertUtil.showWithTitle(this, "확인", "번지를 입력 해 주십시요");
				return;
			}
			this.mFeatureStartIndex = 1;
			this.searchBunji();
		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
			this.mProgress.hide();
		}
	}

	
	void progress(){
		// Not cancelable, so the dialog stays up until mFacilityInfoHandler dismisses it.
		this.mProgress.setCancelable(false);
		this.mProgress.setTitle("검색");
		this.mProgress.setMessage("검색 중입니다. 잠시만 기다려 주십시오.");
		this.mProgress.show();
		//시작시간 저장
		long mNow;
		Date mReDate;
		mNow = System.currentTimeMillis();
		mReDate = new Date(mNow);
		search_start = mReDate.getTime();
		
	}	
	
	private void search() throws Exception {
		progress();
		
		// The area code is passed only for test-station and valve targets; every other target gets
		// "" and so no district clause.
		String cnd = getSearchCondition(si, mKeywordText, isJibunSearch(), isTestBoxSearch() || isValveSearch() ? mAreaSearchPosition : "");
		// Passes false as the last argument, where searchBunji passes true. handleQueryResult
		// reads the task tag as a boolean to decide between filling the spinner and listing
		// results.
		new GssSearchTask(si.dataSet, cnd, this.mFeatureStartIndex, this.mFeatureRequestCount, this.mFacilityInfoHandler, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	private void searchBunji() throws Exception {
		progress();
		
		StringBuilder query = new StringBuilder();
		if (isJibunSearch()) {
			// Lot search: the parcel table is filtered by the selected district's gsf_law_code and
			// a prefix match on the lot text. For example, lot 12 gives jibun matches "12*".
			GssFeature feature = this.mFacList.get(mEmdIndex);
			query.append("bml_parc_ps")
					.append(" where ").append("bjd_cde=\"")
					.append(feature.findItem("gsf_law_code").value)
					.append("\"").append(" and ").append("jibun matches \"")
					.append(mBunjiText.replace("\"", "*")).append("*\"");
		} else {
			// Road-name search: the building table is filtered by the selected road's sig_cd and
			// rn_cd and a prefix match on the main building number.
			GssFeature feature = this.mFacList.get(mEmdIndex);
			query.append("tl_spbd_buld")
				.append(" where ").append("sig_cd=\"")
				.append(feature.findItem("sig_cd").value).append("\"")
				.append(" and ").append("rn_cd=\"")
				.append(feature.findItem("rn_cd").value).append("\"")
				.append(" and ").append("buld_mnnm matches \"")
				.append(mBunjiText.replace("\"", "*")).append("*\"");
		}
		
		Log.e("SONG", "SearchActivity : getInstance() 2");
		
		new GssSearchTask(si.dataSet, query.toString(), this.mFeatureStartIndex, this.mFeatureRequestCount, this.mFacilityInfoHandler, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	public static String getSearchCondition(Global.GssSearchItemInfo si,
			String keyword, boolean jibunSearch, String area) {
		
		return getSearchCondition(si.tableName, si.field, keyword, si.like, jibunSearch, area);
	}

	/**
	 * Builds a condition of the form "table where field matches ...". For example, ("gd_valve",
	 * "name", ab"c, like=true, jibun=false, "03") gives gd_valve where name matches "*ab*c*" and
	 * kne_c_dist matches "03*". With like false, the leading * is left out and the keyword becomes
	 * a prefix match.
	 */
	public static String getSearchCondition(String tableName, String field,
			String keyword, boolean like, boolean jibunSearch, String distCode) {

		StringBuilder query = new StringBuilder();
		query.append(tableName).append(" where ");

		if (field != null) {
			query.append(field).append(" matches ").append("\"");
			if (like) {
				query.append("*");
			}
			//검색어의 따옴표는 값을 닫지 않도록 아무 글자(*)로 바꿈
			query.append(keyword.replace("\"", "*")).append("*\"");
		}
		
		if(!TextUtils.isEmpty(distCode)){
			query.append(" and kne_c_dist").append(" matches ").append("\"").append(distCode).append("*\"");
		}
		
		// Lot-address searches add a condition that keeps only features whose gsf_active equals
		// the active value.
		if (jibunSearch) {
			query.append(" and gsf_active=\"").append("활성").append("\"");
		}

		return query.toString();
	}

	/**
	 * Bound to the main looper so it can touch views and dialogs.
	 */
	Handler mFacilityInfoHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {
				// what 2 returns at once and leaves the progress dialog open; what 1 reports
				// failure; any other value carries the finished task in obj.
				if (msg.what == 2) {
					return;
				}
				mProgress.dismiss();
				if (msg.what == 1) {
					AlertUtil.showWithTitle(mContext, "알림", "검색하는데 실패");
					return;
				}

				GssTask.GssFacilityInfoTask task = (GssTask.GssFacilityInfoTask) msg.obj;
				// A parser error is shown with its message and stack trace, and no result handling
				// follows.
				if (task.parser.error != null) {
					AlertUtil.showWithTitle(mContext,
							"알림", task.parser.error.message + "\r\n"
									+ task.parser.error.stackTrace);
					return;
				}
				handleQueryResult(task);
			} catch (Exception e) {
				MapApplication.toast(e.toString());
			}
		}
	};

	private void handleQueryResult(GssTask.GssFacilityInfoTask task)
			throws Exception {
		//응답 종료시간 저장
		long mNow;
		Date mReDate;
		mNow = System.currentTimeMillis();
		mReDate = new Date(mNow);
		search_end = mReDate.getTime();
		
		//응답속도 계산
		long search_speed = 0;
		double search_time=0;
		// For example, a start of 1000 and an end of 3456 give 2456 ms, which is shown as
		// [응답시간:2.456초].
		search_speed = search_end - search_start;
		search_time = search_speed/1000.0;
		mMainTitleText.setText(search_title+" [응답시간:"+String.format("%.3f", search_time)+"초]");
		
		if (task.facList == null || task.facList.size() < 1) {
			AlertUtil.showWithTitle(this, "알림", "검색 결과가 존재하지 않습니다");
			return;
		}

		if (task.facList == null || task.facList.size() == 0) {
			AlertUtil.showWithTitle(this, "알림", "검색 결과가 없습니다.");
			return;
		}

		// A lot-address or road-name result whose tag is not "true" comes from the first-stage
		// search. It fills the spinner instead of the result list.
		if (isJibunSearch() && !Boolean.parseBoolean(task.getTag().toString())) {
			updateEmd(task);
			return;
		}

		if (isNewAddrSearch() && !Boolean.parseBoolean(task.getTag().toString())) {
			updateRoad(task);
			return;
		}

		// The item click reads the list from the adapter, so it always returns the list currently
		// shown.
		final ListView lv = (ListView) findViewById(R.id.listView);
		lv.setAdapter(new SearchAdapter(task.facList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				SearchAdapter adapter = (SearchAdapter) lv.getAdapter();
				closeActivity(adapter.mData, position);
			}
		});
	}

	private void updateEmd(GssTask.GssFacilityInfoTask task) {
		this.mFacList = task.facList;
		List<String> emdList = new ArrayList<String>();
		// One label per feature keeps the spinner positions aligned with mFacList.
		for (int i = 0; i < task.facList.size(); i++) {
			emdList.add(task.facList.get(i).findItem("gsf_law_addr").value);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner, emdList);
		this.mEmd.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void updateRoad(GssTask.GssFacilityInfoTask task) {
		this.mFacList = task.facList;
		List<String> emdList = new ArrayList<String>();

		for (int i = 0; i < task.facList.size(); i++) {
			GssFeature feature = task.facList.get(i);
			String road = "";

			// The label joins rn and rbp_cn with " - " when both exist. It uses whichever one is
			// present, or "" when neither is.
			GssFeature.GssFeatureItem item = feature.findItem("rn");
			if (item != null) {
				road = road + item.value;
			}

			item = feature.findItem("rbp_cn");
			if (item != null) {
				if (Utility.isStringNotEmpty(road)) {
					road = road + " - ";
				}
				road = road + item.value;
			}
			emdList.add(road);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner, emdList);
		this.mEmd.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	void closeActivity(GssFeatureList facList, int index) {
		Intent data = new Intent();
		// The caller gets the whole feature list plus the chosen index, not only the chosen
		// feature.
		data.putParcelableArrayListExtra("features", facList);
		data.putExtra("index", index);

		setResult(RESULT_OK, data);
		finish();
	}
	
	View.OnClickListener onButtonCommand = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				switch (v.getId()) {
				case R.id.btnAuthClose://닫기
					SearchActivity.this.finish();
					break;
				case R.id.search_btn: //상단 검색 버튼 동작
					SearchActivity.this.startSearch();
					break;
				case R.id.search_type_btn://검색 대상 선택
					SearchActivity.this.showSelectTarget();
					break;
				case R.id.btnExecute: //하단 검색 버튼 동작
					SearchActivity.this.startBunjiSearch();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				LOG.e(LogTag, ex.getMessage());
			}
		}
	};

	
	/**
	 * Shows each feature as up to six label/value rows whose fields are listed by the "field"
	 * nodes of the current target's si.node.
	 */
	private class SearchAdapter extends BaseAdapter {
		public GssFeatureList mData;
		final int fieldCount = 6;

		public SearchAdapter(GssFeatureList paramList) {
			this.mData = paramList;
		}

		private class ItemHolder {
			public TextView[] key = new TextView[fieldCount];
			public TextView[] value = new TextView[fieldCount];
		}

		public int getCount() {
			return this.mData.size();
		}

		public Object getItem(int arg0) {
			if (this.mData == null) {
				return null;
			}

			return this.mData.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView and its ItemHolder so that the six lookups by view id run only when a
		 * row is first inflated.
		 */
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ItemHolder holder;

			LinearLayout item = (LinearLayout) convertView;

			if (item == null) {
				holder = new ItemHolder();

				item = (LinearLayout) SearchActivity.this
						.getLayoutInflater().inflate(
								R.layout.search_result3, null);

				holder.key[0] = (TextView) item.findViewById(R.id.item_key);
				holder.value[0] = (TextView) item.findViewById(R.id.item_value);

				holder.key[1] = (TextView) item.findViewById(R.id.item_key1);
				holder.value[1] = (TextView) item.findViewById(R.id.item_value1);

				holder.key[2] = (TextView) item.findViewById(R.id.item_key2);
				holder.value[2] = (TextView) item.findViewById(R.id.item_value2);

				holder.key[3] = (TextView) item.findViewById(R.id.item_key3);
				holder.value[3] = (TextView) item.findViewById(R.id.item_value3);

				holder.key[4] = (TextView) item.findViewById(R.id.item_key4);
				holder.value[4] = (TextView) item.findViewById(R.id.item_value4);

				holder.key[5] = (TextView) item.findViewById(R.id.item_key5);
				holder.value[5] = (TextView) item.findViewById(R.id.item_value5);

				item.setTag(holder);
			} else {
				holder = (ItemHolder) item.getTag();
			}
			buildItemView(holder, this.mData.get(arg0));

			return item;
		}

		private void buildItemView(ItemHolder holder,
				GssFeature feature) {
			try {
				// The "field" nodes give an attribute name to read from the feature and an alias
				// used as the label. Slots past the node count are blanked, e.g. with 4 nodes,
				// slots 4 and 5 get "".
				NodeList fields = XMLHelper.selectNodes(si.node, "field");
				for (int i = 0; i < fieldCount; i++) {
					String name = "";
					String value = "";
					if (i < fields.getLength()) {
						Node field = fields.item(i);
						name = XMLHelper.getAttrValue(field, "name");
						value = XMLHelper.getAttrValue(field, "alias");
						GssFeature.GssFeatureItem item = feature.findItem(name);
						// From here on, name holds the feature's value, or "" when the feature
						// lacks that item, and it is written into the value view.
						name = "";
						if (item != null) {
							name = item.value;
						}
					}

					// Views missing from the row layout are skipped rather than causing an error.
					if (holder.key[i] != null) {
						holder.key[i].setText(value);
					}
					if (holder.value[i] != null) {
						holder.value[i].setText(name);
					}
				}
			} catch (Exception e) {
				LOG.e(LogTag, Utility.getMessage(e));
			}
		}
	}
}
