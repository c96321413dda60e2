/*
 * Builds one of several query forms, chosen by the host of the launching Intent's data URI, and
 * turns each button press into a launch of LawDbListMain carrying a query type label, a numeric
 * query id, a type id and the entered text. onCreate picks the title and layout, fills spinners
 * from arrays found in an external law_array.xml text (falling back to packaged resources),
 * restores the last plate prefix, car type and plate number from SharedPreferences, and wires
 * buttons to onClick. Spinner entries and some string resources encode "name,exactId,likeId", and
 * the helper methods split these so the fuzzy button or checkbox selects the second id. A shared
 * TextWatcher strips trailing characters listed in m_invalidchar, and a pinch of three or more
 * fingers acts as Back.
 */
package bpower.mobile.app.zfcx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.io.File;

/**
 * Serves as OnItemSelectedListener for the car type and owner type spinners and as OnClickListener
 * for every query button and the prefix label; all state below belongs to one form instance.
 */
public class LawEnforceLawQueryActivityOld extends BPowerBaseActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	/**
	 * Cap on pointers read in onTouchEvent; fingers beyond ten are left out of the polygon.
	 */
	private static final int MAX_TOUCHPOINTS = 10;

	/**
	 * External array file read once in onCreate; a named array found in it replaces the packaged
	 * R.array list of the same name.
	 */
	private static final String RES_LAW = PublicTools.PATH_BPOWER + "law_array.xml"; 
	
	/**
	 * SharedPreferences file with keys chepaiqianzhui, chepaileibie and chepaihao; written by
	 * onClick_querycar and read back in onCreate.
	 */
	private final String PREFERENCE_NAME = "lawquery";
	
	private ArrayAdapter<String> aaAdapterCarType;
	private ArrayAdapter<String> aaAdapterYeHuType;
	/**
	 * Id strings parallel to the names in the car type spinner, each "exact,like" or "0,0"; filled
	 * only on the law_querymain form when callformtype is not w006060.
	 */
	private String[] cheliangleibie_id;
	private String[] yehuleibie_id;
	/**
	 * Same id layout for sp_leibie, indexed by onClick_Query.
	 */
	private String[] arytype_id;
	/**
	 * Characters the TextWatcher deletes when one of them ends up as the last character of an
	 * input.
	 */
	private String m_invalidchar;
	/**
	 * Holds the URI host, empty when the Intent has no data, and decides layout, title and which
	 * query methods act.
	 */
	private String callformtype="";//入口参数

	private String m_res_law;
	/**
	 * True from an extra finger going down until any finger lifts; gates the pinch check in
	 * ACTION_MOVE.
	 */
	private boolean bMultiPoint = false;
	/**
	 * Lets the first prefix spinner selection event put the saved plate number into the box
	 * instead of the "B" default.
	 */
	private boolean bFirst = true;

	private float oldDist;
	/**
	 * Polygon area of the touch points when the latest extra finger went down; moves compare
	 * against it.
	 */
	private float oldarea;
	Spinner sp_leibie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取非法字符串
		if (ClientKernel.getKernel()!=null)
			m_invalidchar = ClientKernel.getKernel().getUserPropertyStr("全局参数.非法字符");
		// Falls back to comma and equals sign when no kernel exists or the property is absent, so
		// the watcher always has a non-null list.
		if (m_invalidchar == null)
			m_invalidchar = ",=";
		
		// Whole external array file as one string; every PublicTools.getStringArray lookup below
		// searches this text.
		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		
		//判断入口参数
		Uri uri = getIntent().getData();
		// Without a data URI callformtype stays empty, which gives the default title and the
		// law_querymain layout.
		if (uri != null)
			callformtype = uri.getHost();

		// 设置title和layout
		int resid = R.string.law_app_name;
		// Title only: each of five host codes maps to its own string and any other host keeps
		// law_app_name. w006060 changes the title but still uses law_querymain.
		if ("w006060".equals(callformtype)) {
			resid = R.string.law_app_name_weihuo;
		} 
		else
			if ("w006070".equals(callformtype)) {
				resid = R.string.law_app_name_jiapei;
			} 
			else if ("w006080".equals(callformtype)) {
				resid = R.string.law_app_name_jingxun;
			} 
			else if ("w006055".equals(callformtype)) {
				resid = R.string.law_app_name_blacklist;
			} 
			else if ("w009283".equals(callformtype)) {
				resid = R.string.law_app_name_xzsp;
			} 

		// These two codes share one generic form: a type spinner, a single parameter box and one
		// query button whose label and hint follow the spinner.
		if ("w006070".equals(callformtype) || "w006080".equals(callformtype)) 
		{
			PublicTools.setActivityLayout(this, R.layout.law_query_jiapei, resid);

			((Button) findViewById(R.id.law_bQuery)).setOnClickListener(this);
			
			EditText edt = ((EditText) findViewById(R.id.law_edtParam));
			edt.addTextChangedListener(mTextWatcher);
			
			sp_leibie = ((Spinner) findViewById(R.id.law_leibie));
			// Each entry is split at its first comma into display name and id pair; for example
			// "name,12,32" shows "name" and stores "12,32", while an entry with no comma stores
			// "0,0", which later yields id 0 and so no QueryId extra.
			String arytype[] = PublicTools.getStringArray(m_res_law, "law_queryleibie");
			if (arytype == null)
				arytype = getResources().getStringArray(R.array.law_queryleibie);
			int arryCount = arytype.length;
			String arytype_name[] = new String[arryCount];
			arytype_id = new String[arryCount];
			for (int i = 0; i < arryCount; i++) {
				String name = arytype[i];
				int k = name.indexOf(",");
				if (k >= 0) {
					arytype_name[i] = name.substring(0, k);
					arytype_id[i] = name.substring(k + 1);
				} else {
					arytype_name[i] = name;
					arytype_id[i] = "0,0";
				}
			}
			final ArrayAdapter<String> spQuerytypeAdapter;
			spQuerytypeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arytype_name);
			spQuerytypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_leibie.setAdapter(spQuerytypeAdapter);
			// Starts on the second entry rather than the first.
			sp_leibie.setSelection(1);


			// Both branches do the same work: re-select the position and relabel hint and button
			// through setTextControl.
			sp_leibie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					if (position < spQuerytypeAdapter.getCount() - 1) {
						sp_leibie.setSelection(position);
						setTextControl(position); 

					} else {
						sp_leibie.setSelection(position);
						setTextControl(position); 
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
		}
		else if ("w006055".equals(callformtype)) 
		{
			// Blacklist form: plate prefix spinner, plate number box, fuzzy checkbox and one query
			// button; no car type spinner is filled here.
			PublicTools.setActivityLayout(this, R.layout.law_query_blacklist, resid);

	//加载首选车牌
	        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME,MODE_PRIVATE);
	        // Restores what onClick_querycar last saved; the blacklist query itself never saves.
	        final int ipos2 = sharedPreferences.getInt("chepaiqianzhui",0);
	        final String schepaihao = sharedPreferences.getString("chepaihao","B");

			Spinner spCarPre = (Spinner) findViewById(R.id.law_spCarPre);
			String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law, "law_chepaiqianzhui");
			if (chepaiqianzhui == null)
				chepaiqianzhui = getResources().getStringArray(R.array.law_chepaiqianzhui);
			final ArrayAdapter<String>  aaAdapterCarPre 
				= new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, chepaiqianzhui);
			aaAdapterCarPre
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCarPre.setAdapter(aaAdapterCarPre);
			spCarPre
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView,
								View view, int i, long l) {

							EditText edtCarNum = ((EditText) findViewById(R.id.law_edtCarNum));
				            // Picking a prefix that begins with 粤 resets the number to "B"; on the
				            // very first event bFirst then overrides that with the saved number.
				            if (aaAdapterCarPre.getItem(i).startsWith("粤")) //粤
				            	edtCarNum.setText("B");
			            	if ( bFirst )
			            	{
			            		edtCarNum.setText(schepaihao);
			            		bFirst = false;
			            	}
							// Focus and caret go to the end so typing continues after the
							// pre-filled letters.
							edtCarNum.requestFocus();
							edtCarNum.setSelection(edtCarNum.length()); 

						}

						public void onNothingSelected(AdapterView<?> adapterView) {
							return;
						}

					});


			// Restores the saved prefix position; the selection event this produces is the one
			// that clears bFirst.
			spCarPre.setSelection(ipos2);
			EditText edtCarNum = ((EditText) findViewById(R.id.law_edtCarNum));
            // Fills the box at once as well, so the saved number shows before the spinner's
            // selection event arrives.
            edtCarNum.setText(schepaihao);
            
			Button btn2 = (Button) findViewById(R.id.law_bQueryBlackList);
			btn2.setOnClickListener(this);

			EditText edt = ((EditText) findViewById(R.id.law_edtCarNum));
			edt.addTextChangedListener(mTextWatcher);

			TextView txtCarPre = (TextView) findViewById(R.id.law_txtCarPre);
			txtCarPre.setOnClickListener(this);
	        // AllCaps upper-cases plate letters as they are entered; the invalid-character watcher
	        // added above stays active too.
	        InputFilter[] FilterArray = {new InputFilter.AllCaps()};  
	    	edt.setFilters(FilterArray);
		}
		else if ("w009283".equals(callformtype)) {
			// Approval form has only the file number box and its button; no watcher and no saved
			// preferences.
			PublicTools.setActivityLayout(this, R.layout.law_query_xzsp, resid);
			
			Button btn2 = (Button) findViewById(R.id.law_bQueryXZSP);
			btn2.setOnClickListener(this);
		} 
		else
		{

			PublicTools.setActivityLayout(this, R.layout.law_querymain, resid);
			// law_querymain also holds the page of LawEnforceLawQueryActivity over this native form
			findViewById(R.id.homeWebView).setVisibility(View.GONE);

	//加载首选车牌
	        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME,MODE_PRIVATE);
	        // Saved spinner positions default to 0 and the plate number to "B" on first use.
	        final int ipos = sharedPreferences.getInt("chepaileibie",0);
	        final int ipos2 = sharedPreferences.getInt("chepaiqianzhui",0);
	        final String schepaihao = sharedPreferences.getString("chepaihao","B");

	        // Every host except w006060 gets car type and owner type spinners plus the four driver
	        // query buttons; w006060 instead hides them and shows the personnel and parking lot
	        // controls.
	        if (!"w006060".equals(callformtype)) 
	        {
				Spinner spCarType = (Spinner) findViewById(R.id.law_spCarType);
				String[] cheliangleibie = PublicTools.getStringArray(m_res_law, "law_cheliangleibie");
				if (cheliangleibie == null)
					cheliangleibie = getResources().getStringArray(
							R.array.law_cheliangleibie);
				// Same "name,exact,like" split as the type spinner above; ids go to
				// cheliangleibie_id for getQryID.
				int arryCount = cheliangleibie.length;
				String cheliangleibie_name[] = new String[arryCount];
				cheliangleibie_id = new String[arryCount];
				for (int i = 0; i < arryCount; i++) {
					String name = cheliangleibie[i];
					int k = name.indexOf(",");
					if (k >= 0) {
						cheliangleibie_name[i] = name.substring(0, k);
						cheliangleibie_id[i] = name.substring(k + 1);
					} else {
						cheliangleibie_name[i] = name;
						cheliangleibie_id[i] = "0,0";
					}
				}

				aaAdapterCarType = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, cheliangleibie_name);
				aaAdapterCarType
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCarType.setAdapter(aaAdapterCarType);
				// Restores the car type saved with the last car query.
				spCarType.setSelection(ipos);
				spCarType.setOnItemSelectedListener(this);

				Spinner spYeHuType = (Spinner) findViewById(R.id.law_spYeHuType);
				String[] yehuleibie = PublicTools.getStringArray(m_res_law, "law_yehuleibie");
				if (yehuleibie == null)
					yehuleibie = getResources().getStringArray(R.array.law_yehuleibie);
				// Owner type spinner has no saved position and starts at its first entry.
				arryCount = yehuleibie.length;
				String yehuleibie_name[] = new String[arryCount];
				yehuleibie_id = new String[arryCount];
				for (int i = 0; i < arryCount; i++) {
					String name = yehuleibie[i];
					int k = name.indexOf(",");
					if (k >= 0) {
						yehuleibie_name[i] = name.substring(0, k);
						yehuleibie_id[i] = name.substring(k + 1);
					} else {
						yehuleibie_name[i] = name;
						yehuleibie_id[i] = "0,0";
					}
				}
				aaAdapterYeHuType = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, yehuleibie_name);
				aaAdapterYeHuType
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spYeHuType.setAdapter(aaAdapterYeHuType);
				spYeHuType.setOnItemSelectedListener(this);

				Button btnWZ = (Button) findViewById(R.id.law_bWeiZhang);
				btnWZ.setOnClickListener(this);

				Button btnShiS = (Button) findViewById(R.id.law_bShiYunZheng);
				btnShiS.setOnClickListener(this);

				Button btnShengS = (Button) findViewById(R.id.law_bShengYunZheng);
				btnShengS.setOnClickListener(this);

				Button btnQuan = (Button) findViewById(R.id.law_bQuanBu);
				btnQuan.setOnClickListener(this);
	        } 
	        else 
	        {
	        	((Spinner)findViewById(R.id.law_spCarType)).setVisibility(View.GONE);
				((Spinner) findViewById(R.id.law_spYeHuType)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.law_txtCarType)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.law_txtYeHuType)).setVisibility(View.GONE);

				((Button) findViewById(R.id.law_bWeiZhang)).setVisibility(View.GONE);
				((Button) findViewById(R.id.law_bShiYunZheng)).setVisibility(View.GONE);
				((Button) findViewById(R.id.law_bShengYunZheng)).setVisibility(View.GONE);
				((Button) findViewById(R.id.law_bQuanBu)).setVisibility(View.GONE);
				((CheckBox) findViewById(R.id.law_cbLikeQuery2)).setVisibility(View.GONE);
				findViewById(R.id.law_llLike2).setVisibility(View.GONE);
				
				((Button) findViewById(R.id.law_brenyuan)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.law_brenyuan)).setOnClickListener(this);
				((Button) findViewById(R.id.law_brenyuanLike)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.law_brenyuanLike)).setOnClickListener(this);
				((Button) findViewById(R.id.law_btingchechang)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.law_btingchechang)).setOnClickListener(this);
				((Button) findViewById(R.id.law_btingchechangLike)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.law_btingchechangLike)).setOnClickListener(this);

				((EditText)findViewById(R.id.law_ettingchechangmingcheng)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.law_txttingchechangmingcheng)).setVisibility(View.VISIBLE);

	        }

			// Prefix spinner setup matches the blacklist branch, including the bFirst handling.
			Spinner spCarPre = (Spinner) findViewById(R.id.law_spCarPre);
			String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law, "law_chepaiqianzhui");
			if (chepaiqianzhui == null)
				chepaiqianzhui = getResources().getStringArray(R.array.law_chepaiqianzhui);
			final ArrayAdapter<String>  aaAdapterCarPre 
				= new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, chepaiqianzhui);
			aaAdapterCarPre
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCarPre.setAdapter(aaAdapterCarPre);
			spCarPre
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView,
								View view, int i, long l) {

							EditText edtCarNum = ((EditText) findViewById(R.id.law_edtCarNum));
				            if (aaAdapterCarPre.getItem(i).startsWith("粤")) //粤
				            	edtCarNum.setText("B");
			            	if ( bFirst )
			            	{
			            		edtCarNum.setText(schepaihao);
			            		bFirst = false;
			            	}
							edtCarNum.requestFocus();
							edtCarNum.setSelection(edtCarNum.length()); 

						}

						public void onNothingSelected(AdapterView<?> adapterView) {
							return;
						}

					});


			spCarPre.setSelection(ipos2);
			EditText edtCarNum = ((EditText) findViewById(R.id.law_edtCarNum));
            edtCarNum.setText(schepaihao);
            
			Button btn2 = (Button) findViewById(R.id.law_bQueryCar);
			btn2.setOnClickListener(this);

			btn2 = (Button) findViewById(R.id.law_bQueryYeHu);
			btn2.setOnClickListener(this);
			
			btn2 = (Button) findViewById(R.id.law_bQueryCarLike);
			btn2.setOnClickListener(this);

			btn2 = (Button) findViewById(R.id.law_bQueryYeHuLike);
			btn2.setOnClickListener(this);

			// One watcher instance serves all four inputs, since it only works on the Editable it
			// is handed.
			EditText edt = ((EditText) findViewById(R.id.law_edtSiJi));
			edt.addTextChangedListener(mTextWatcher);

			edt = ((EditText) findViewById(R.id.law_edtCarNum));
			edt.addTextChangedListener(mTextWatcher);

			edt = ((EditText) findViewById(R.id.law_edtYeHuNo));
			edt.addTextChangedListener(mTextWatcher);

			edt = ((EditText) findViewById(R.id.law_ettingchechangmingcheng));
			edt.addTextChangedListener(mTextWatcher);

			TextView txtCarPre = (TextView) findViewById(R.id.law_txtCarPre);
			txtCarPre.setOnClickListener(this);

	        InputFilter[] FilterArray = {new InputFilter.AllCaps()};  
	    	edtCarNum.setFilters(FilterArray);
		}
	}
	/**
	 * Reads a string resource shaped "type,exactId,likeId" and returns {type, chosen id}; "T,5,25"
	 * gives {"T","25"} when blike and {"T","5"} otherwise. The resource needs two commas: with
	 * none both slots stay null and the caller's Integer.valueOf throws, with one the exact branch
	 * calls substring(0,-1) and throws.
	 */
	private String[] getTypeAndQryId(int resid, boolean blike)
	{
		String[] ret = new String [2];
		String sQryID = getString(resid);
 		int k = sQryID.indexOf(",");
		if (k >= 0) 
		{
			ret[0] = sQryID.substring(0,k);
			sQryID = sQryID.substring(k+1);
			k = sQryID.indexOf(",");
			if (blike)
				ret[1] = sQryID.substring(k + 1);
			else
				ret[1] = sQryID.substring(0, k);
		}
		return ret;
	}
	/**
	 * Maps the selected row of the car type or owner type spinner to its numeric id. The selected
	 * item id is used as array index, which for ArrayAdapter equals the position; any spinner
	 * other than law_spCarType reads yehuleibie_id. Stored "3,13" gives 3 exact or 13 fuzzy, "0,0"
	 * gives 0, and an id without a comma is parsed whole for both.
	 */
	private int getQryID(int spresid, boolean blike)
	{
		int position = (int) ( (Spinner) findViewById(spresid)).getSelectedItemId();
		String sQryID;
		if (spresid==R.id.law_spCarType)
			sQryID = cheliangleibie_id[position];
		else
			sQryID = yehuleibie_id[position];
 		int k = sQryID.indexOf(",");
		if (k >= 0) 
		{
			if (blike)
				sQryID = sQryID.substring(k + 1);
			else
				sQryID = sQryID.substring(0, k);
		}
		return Integer.valueOf(sQryID);
	}
	/**
	 * Same split applied to an id string already in hand; a non-numeric part makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private int getQryID(String sQryID, boolean blike)
	{
 		int k = sQryID.indexOf(",");
		if (k >= 0) 
		{
			if (blike)
				sQryID = sQryID.substring(k + 1);
			else
				sQryID = sQryID.substring(0, k);
		}
		return Integer.valueOf(sQryID);
	}

	/**
	 * Returns the label shown in the spinner's selected row view, which is the name part of the
	 * entry; requires that row view to exist.
	 */
	private String getSpText(int spresid)
	{
		TextView view = (TextView) ((Spinner) findViewById(spresid))
				.getSelectedView();
		return view.getText().toString();
	}

	// 做个简单的过滤器将非法字符滤掉
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// Checks only the final character: typing "AB," with the default list deletes the comma.
		// Deleting from the Editable here fires afterTextChanged again, so a run of trailing
		// invalid characters goes one at a time; characters earlier in pasted text are not
		// examined.
		public void afterTextChanged(Editable s) {

			String tmp = s.toString();
			// Empty text, including the state after the only character is deleted, skips the check
			// and so never reaches substring with a negative start.
			if ("".equals(tmp))
				return;

			int len = tmp.length();
			if (len > 0) {
				String sChar = tmp.substring(s.length()-1, s.length());
				if (m_invalidchar.indexOf(sChar)>-1)
	    			 s.delete(s.length()-1, s.length());
			}

		}
	};
	
	/**
	 * Relabels the parameter hint for the two generic forms: positions 0 to 4 pick a string per
	 * host and any other position keeps law_jiapeijigou. The query button then reads "查询" followed
	 * by the selected type name, for example "查询X" for an entry named X.
	 */
	private void setTextControl(int ntype)
	{
		TextView txt = (TextView)  findViewById(R.id.law_txtParam);
		Button month_end=(Button)findViewById(R.id.law_bQuery);
		int resid = R.string.law_jiapeijigou;
		if ("w006070".equals(callformtype)) {
			switch (ntype) {
			case 0:
				resid = R.string.law_jiapeijigou;
				break;
			case 1:
				resid = R.string.law_baomingdian;
				break;
			case 2:
				resid = R.string.law_xunlianchang;
				break;
			case 3:
				resid = R.string.law_jiaolianyuan;
				break;
			case 4:
				resid = R.string.law_jiaolianche;
				break;
			} 
		}
		if ("w006080".equals(callformtype)) {
			switch (ntype) {
			case 0:
				resid = R.string.law_jingxun_yonghuziliao;
				break;
			case 1:
				resid = R.string.law_jingxun_jingxunxiaoxi;
				break;
			case 2:
				resid = R.string.law_jingxun_fangquziliao;
				break;
			case 3:
				resid = R.string.law_jingxun_lianxirenziliao;
				break;
			case 4:
				resid = R.string.law_jingxun_baojingjilu;
				break;
			} 

		}

        txt.setText(resid);
        Spinner wvtype  = (Spinner) findViewById(R.id.law_leibie);
        int pos = wvtype.getSelectedItemPosition();
        month_end.setText(String.format("查询%s", wvtype.getItemAtPosition(pos)));
	}
	//查询手机车辆
	private void onClick_querycar(boolean blike)
	{
        // Plate text is the prefix spinner's shown label plus the typed number. Exact queries need
        // at least seven characters in total, for example a one-character prefix plus six typed;
        // fuzzy queries need at least one.
        TextView viewPre = (TextView) ((Spinner) findViewById(R.id.law_spCarPre))
		.getSelectedView();
		StringBuffer sText = new StringBuffer();
		sText.append(viewPre.getText().toString()).append(((TextView) findViewById(R.id.law_edtCarNum))
				.getText().toString());
		
		if ( !blike ) {
			if (sText.length() < 7) {
				PublicTools.displayToast("请输入正确的车牌号码！");
				return;
			}
		} else {
			if (sText.length() < 1) {
				PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_chepaihao)));
				return;
			}
		}
		//记忆输入条件
		SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE_NAME,MODE_PRIVATE);
		// Saves prefix position, car type position and plate number before querying so onCreate
		// restores them next time; commit writes synchronously.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("chepaiqianzhui", ( (Spinner) findViewById(R.id.law_spCarPre)).getSelectedItemPosition());
		editor.putInt("chepaileibie", ( (Spinner) findViewById(R.id.law_spCarType)).getSelectedItemPosition());
		editor.putString("chepaihao", ( (TextView) findViewById(R.id.law_edtCarNum)).getText().toString());
		editor.commit();
		
		String sType;
		int QryID;
		// w006060 takes type and id from the law_weixianpincheliang resource, since its car type
		// spinner is hidden and cheliangleibie_id is never filled; other hosts read the spinner.
		if ("w006060".equals(callformtype)) {
			String[] values = getTypeAndQryId(R.string.law_weixianpincheliang, blike);
			sType = values[0];
			QryID = Integer.valueOf(values[1]);
		} else {
			sType = getSpText(R.id.law_spCarType);
			QryID = getQryID(R.id.law_spCarType, blike);
		}
		startLawDbListMain(sType, QryID, "cheliang", sText.toString(),null,null);
	}
	//查询手机黑名单
	private void onClick_QueryBlackList(boolean blike)
	{
		// Same plate assembly and length rules as onClick_querycar, but nothing is saved and type
		// and ids are fixed: 601 exact, 621 fuzzy.
		TextView viewPre = (TextView) ((Spinner) findViewById(R.id.law_spCarPre))
		.getSelectedView();
		StringBuffer sText = new StringBuffer();
		sText.append(viewPre.getText().toString()).append(((TextView) findViewById(R.id.law_edtCarNum))
				.getText().toString());
		
		if ( !blike ) {
			if (sText.length() < 7) {
				PublicTools.displayToast("请输入正确的车牌号码！");
				return;
			}
		} else {
			if (sText.length() < 1) {
				PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_chepaihao)));
				return;
			}
		}
		String sType = "黑名单";
		int QryID = blike?621:601;
		startLawDbListMain(sType, QryID, "cheliang", sText.toString(), null,null);
	}

	// 行政审批
	private void onClick_QueryXZSP() {
		// Only a length check: file numbers under ten characters are refused; fixed id 1000 and
		// TypeId cheliang go with it.
		String sFileNum = ((TextView) findViewById(R.id.law_FileNum)).getText()
				.toString();
		if (sFileNum.length() < 10) {
			PublicTools.displayToast("请输入正确的收文编号 ！");
			return;
		}

		String sType = "行政审批";
		int QryID = 1000;
		startLawDbListMain(sType, QryID, "cheliang", sFileNum, null,null);
	}

	private void onClick_QueryYeH(boolean blike)
	{
		// Owner name must be non-empty; type and id come from the law_weixianpinqiye resource for
		// w006060, else from the owner type spinner.
		String sQryTxt = ((TextView) findViewById(R.id.law_edtYeHuNo))
				.getText().toString();

		if (sQryTxt.length() < 1) {
			PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_yehumingcheng)));
			return;
		}

		String sType;
		int QryID;
		if ("w006060".equals(callformtype)) {
			String[] values = getTypeAndQryId(R.string.law_weixianpinqiye, blike);
			sType = values[0];
			QryID = Integer.valueOf(values[1]);
		} else {
			sType = getSpText(R.id.law_spYeHuType);
			QryID = getQryID(R.id.law_spYeHuType, blike);
		}

		startLawDbListMain(sType, QryID, "yehu", sQryTxt,null,null);
	}

	private void onClick_WeiZhang(boolean blike)
	{
		// The driver name box is shared by the violation, city, province and all-driver queries;
		// each picks its exact or fuzzy id from integer resources.
		String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText()
				.toString();
		if (sQryTxt.length() < 1) {
			PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
			return;
		}

		int QryID;
		if (blike)
			QryID = getResources().getInteger(R.integer.law_id_weizhang_mohu);
		else
			QryID = getResources().getInteger(R.integer.law_id_weizhang);
		
		startLawDbListMain("违章信息", QryID, "weizhang", sQryTxt,null,null);
	}

	private void onClick_ShiYunZheng(boolean blike)
	{
		String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText()
				.toString();
		if (sQryTxt.length() < 1) {
			PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
			return;
		}
		
		int QryID;
		if (blike)
			QryID = getResources().getInteger(R.integer.law_id_shiyunzheng_mohu);
		else
			QryID = getResources().getInteger(R.integer.law_id_shiyunzheng);
		
		startLawDbListMain("市运政司机信息", QryID,
				"siji_shiyunzheng", sQryTxt,null,null);
	}

	private void onClick_ShengYunZheng(boolean blike)
	{
		String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText()
				.toString();
		if (sQryTxt.length() < 1) {
			PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
			return;
		}

		int QryID;
		if (blike)
			QryID = getResources().getInteger(R.integer.law_id_shengyunzheng_mohu);
		else
			QryID = getResources().getInteger(R.integer.law_id_shengyunzheng);

		startLawDbListMain("省运政司机信息", QryID,
				"siji_shengyunzheng", sQryTxt ,null,null);
	}

	private void onClick_QuanBu(boolean blike) {

		// Unlike the other driver queries there is no empty check, so an empty name is passed on
		// as QueryText.
		String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();

		int QryID;
		if (blike)
			QryID = getResources().getInteger(R.integer.law_id_quanbu_mohu);
		else
			QryID = getResources().getInteger(R.integer.law_id_quanbu);
		
		startLawDbListMain("司机信息", QryID, "siji_quanbu", sQryTxt,null,null);
	}
	
	private void onClick_renyuan(boolean blike)
	{
		// Does nothing on any host but w006060, the only form where its buttons are made visible;
		// the name comes from the driver box.
		if ("w006060".equals(callformtype)) {
			String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();
			if (sQryTxt.length() < 1) {
				PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
				return;
			}

			String[] values = getTypeAndQryId(R.string.law_weixianpinrenyuan, blike);
			String sType = values[0];
			int QryID = Integer.valueOf(values[1]);
			startLawDbListMain(sType, QryID, "yehu", sQryTxt, null,null);
		}
	}

	/**
	 * Builds the Intent for LawDbListMain and adds each extra only when set: null strings and a
	 * QryId of 0 are left out, so a "0,0" id reaches the list screen as no QueryId at all. Every
	 * caller here passes null for QueryResult and sRetClientParam.
	 */
	private void startLawDbListMain(String sQueryType, int QryId, String sTypeId, String QueryText, String[] sQueryResult, String sRet)
	{
		Intent intentListMain;
		intentListMain = new Intent(LawEnforceLawQueryActivityOld.this,
				LawDbListMain.class);
		if (sQueryType != null)
			intentListMain.putExtra("QueryType", sQueryType);
		if ( QryId !=0 )
			intentListMain.putExtra("QueryId", QryId);
		if (sTypeId != null)
			intentListMain.putExtra("TypeId", sTypeId);
		if ( QueryText !=null)
			intentListMain.putExtra("QueryText", QueryText);
		if (sQueryResult !=null)
			intentListMain.putExtra("QueryResult", sQueryResult);
		if (sRet != null)
			intentListMain.putExtra("sRetClientParam", sRet);
		if (intentListMain != null)
			startActivity(intentListMain);
	}
	private void onClick_tingchechang(boolean blike)
	{
		// Like onClick_renyuan, acts only for w006060 and reads the parking lot name box.
		if ("w006060".equals(callformtype)) {
			String sQryTxt = ((EditText) findViewById(R.id.law_ettingchechangmingcheng)).getText().toString();
			if (sQryTxt.length() < 1) {
				PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_tingchechangmingcheng)));
				return;
			}

			String[] values = getTypeAndQryId(R.string.law_weixianpintingchechang, blike);
			String sType = values[0];
			int QryID = Integer.valueOf(values[1]);
			startLawDbListMain(sType, QryID, "tingchechang", sQryTxt, null,null);
		}

	}
	
	private void onClick_Query(boolean blike)
	{
		// Only the two generic forms respond; the current hint text doubles as the field name in
		// the empty-input toast.
		if ("w006070".equals(callformtype) || "w006080".equals(callformtype)) {
			String sQryTxt = ((EditText) findViewById(R.id.law_edtParam)).getText().toString();
			String sQryHint = ((TextView) findViewById(R.id.law_txtParam)).getText().toString();
			if (sQryTxt.length() < 1) {
				PublicTools.displayToast(String.format("请输入%s！", sQryHint));
				return;
			}
			
            // The selected position indexes arytype_id, and the shown type name is sent both as
            // QueryType and as TypeId.
            int pos  = sp_leibie.getSelectedItemPosition();
            String sType =(String)sp_leibie.getItemAtPosition(pos);
			int QryID = getQryID(arytype_id[pos], blike);

			startLawDbListMain(sType, QryID, sType, sQryTxt, null,null);
		}

		
	}

	@Override
	public void onClick(View v) {

		// Fuzzy mode comes from the button pressed for car, owner, personnel and parking lot
		// queries, and from a checkbox for the rest: law_cbLikeQuery on the blacklist and generic
		// forms, law_cbLikeQuery2 for driver queries.
		if (v.getId() == R.id.law_bQueryCarLike) {//模糊车辆
			onClick_querycar(true);

		} else if (v.getId() == R.id.law_bQueryCar) { //精确车辆
			onClick_querycar(false);

		} else if (v.getId() == R.id.law_bQueryBlackList) {
			onClick_QueryBlackList(((CheckBox) findViewById(R.id.law_cbLikeQuery))
					.isChecked());
		}else if (v.getId() == R.id.law_bQueryXZSP) 
		{
			onClick_QueryXZSP();
			
		} else if (v.getId() == R.id.law_bQueryYeHuLike) {
			onClick_QueryYeH(true);
		} else if (v.getId() == R.id.law_bQueryYeHu) {
			onClick_QueryYeH(false);
			
		} else if (v.getId() == R.id.law_bWeiZhang) {
			onClick_WeiZhang(((CheckBox) findViewById(R.id.law_cbLikeQuery2))
					.isChecked());
			
		} else if (v.getId() == R.id.law_bShiYunZheng) {
			onClick_ShiYunZheng(((CheckBox) findViewById(R.id.law_cbLikeQuery2))
					.isChecked());
			
		} else if (v.getId() == R.id.law_bShengYunZheng) {
			onClick_ShengYunZheng(((CheckBox) findViewById(R.id.law_cbLikeQuery2))
					.isChecked());
			
		} else if (v.getId() == R.id.law_bQuanBu) {
			onClick_QuanBu(((CheckBox) findViewById(R.id.law_cbLikeQuery2))
					.isChecked());
		} else if (v.getId() == R.id.law_brenyuan) {
			onClick_renyuan(false);
			
		} else if (v.getId() == R.id.law_brenyuanLike) {
			onClick_renyuan(true);
			
		} else if (v.getId() == R.id.law_btingchechangLike) {
			onClick_tingchechang(true);
			
		} else if (v.getId() == R.id.law_btingchechang) {
			onClick_tingchechang(false);
			
		} else if (v.getId() == R.id.law_bQuery) {
			onClick_Query(((CheckBox) findViewById(R.id.law_cbLikeQuery))
					.isChecked());
			
		} else if (v.getId() == R.id.law_txtCarPre) {

			( (Spinner) findViewById(R.id.law_spCarPre)).setSelection(0);
			( (Spinner) findViewById(R.id.law_spCarType)).setSelection(0);
		}
		
	}

	/**
	 * Car type and owner type selections need no immediate action; their rows are read only when a
	 * query runs.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onBackPressed() 
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}

	/**
	 * Treats a pinch of three or more fingers as Back. Up to ten pointer positions form a polygon;
	 * its area is stored when an extra finger goes down, and during moves a shrink of more than
	 * 800 square units calls the base class back handling. Example: 5000 at pointer down and 4100
	 * on a move gives 900, which triggers it. Every event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		int pointcount;
		pointcount = event.getPointerCount();
		if (pointcount > MAX_TOUCHPOINTS)
			pointcount = MAX_TOUCHPOINTS;
		Float[] x = new Float[pointcount];
		Float[] y = new Float[pointcount];

		for (int i = 0; i < pointcount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			// Area needs at least three vertices; with exactly two fingers only the distance is
			// recorded.
			if (pointcount > 2) {
				oldarea = PublicTools.area_of_polygon(pointcount, x, y);
			}
			bMultiPoint = true;
			break;

		case MotionEvent.ACTION_MOVE:

			if (bMultiPoint) {
				if (pointcount > 2) {
					PublicTools.spacing(event);

					float newarea = PublicTools.area_of_polygon(pointcount, x, y);
					float area = oldarea - newarea;
					// 多指收拢手势返回
					if (area > 800.f)
					{
						super.onBackPressed();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture until another extra finger goes down.
			bMultiPoint = false;
			break;
		}

		return true;
	}

	
}
