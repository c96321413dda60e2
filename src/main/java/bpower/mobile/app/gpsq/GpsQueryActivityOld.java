/*
 * Lets the user look up where one vehicle (by plate prefix and number) or one person (by name) is,
 * or how vehicles or people are spread around a chosen place within a chosen radius, showing the
 * result either as a map image or as a list. onCreate fills the spinners from an optional XML
 * file, falling back to built-in resources, restores earlier choices from shared preferences and
 * starts a background lookup of the device position. Each query button stores its inputs in
 * fields, creates a fresh GpsMapInfor and starts a GetCarMapOrListExecutor whose call id (1 single
 * target, 2 area, 3 position only) selects the work in internalRun. The worker reads those shared
 * fields, writes position fields back and sends a user message numbered call id plus 100, which
 * onREUser turns back into a call type for startMapOrListActivity.
 */
package bpower.mobile.app.gpsq;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.IOException;

/**
 * 猎车查询主界面
 */
public class GpsQueryActivityOld extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Optional XML file whose named string arrays replace the built-in spinner resources; each
	 * lookup that yields null falls back to the resource array.
	 */
	private static final String RES_GPS = PublicTools.PATH_BPOWER
			+ "gps_array.xml";

	/**
	 * Whole text of that file, read once in onCreate and searched again for each named array.
	 */
	private String m_res_gps = "";
	/**
	 * Place category names taken from the attributes of the gps_changyongdidian2 array; when
	 * non-null onCreate uses a two-level category and place picker.
	 */
	private String[] changyongdidianleixing = null;
	/**
	 * Place lists per category, index-aligned with the category names; each entry is a
	 * ';'-separated list of "name(lng,lat)" items, split in onItemSelected.
	 */
	private String[] changyongdidianneirong = null;

	/**
	 * Result holder of the current query; recreated before each query of type 1 or 2 and read
	 * again when the result is shown.
	 */
	private GpsMapInfor mapinfor;
	private MobileDataProvider m_dbresult;

	/**
	 * Cell values of the last lookup; -1 when no cell data was read, set to 0 by area queries
	 * around a fixed place.
	 */
	private long iCid, iLac, iMnc;
	private boolean bMap = false;
	/**
	 * Query point: GPS coordinates (-1 when unavailable) or the parsed coordinates of the chosen
	 * place.
	 */
	private double dLng, dLat;
	private String sParamType, sParamContex, sParamWeiZhi;
	private int iParamRang;
	private Button bQueryCar, bQueryRangCar;
	/**
	 * Times of the last successful GPS and cell reads; a failed read leaves the previous time in
	 * place.
	 */
	private String sGetCellTime, sGetGpsTime;
	/**
	 * Set between a second pointer going down and a pointer going up; only then does ACTION_MOVE
	 * check for the shrink gesture.
	 */
	private boolean bMultiPoint = false;
	private float oldarea;
	private float oldDist;
	private static final int MAX_TOUCHPOINTS = 10;
	private ArrayAdapter<String> aaAdapterChangYongDiDian;
	/**
	 * "lng,lat" text for each entry of the place spinner, same index; "0,0" for entries without
	 * parentheses.
	 */
	private String[] changyongdidian_zuobiao;
	private final String PREFERENCE_NAME = "gpsquery";
	/**
	 * Characters removed from the plate field as they are typed; a kernel user property, else
	 * ",=".
	 */
	private String m_invalidchar;

	/**
	 * True until the prefix spinner's first selection, which restores the saved plate text once.
	 */
	private boolean bFirst = true;

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		// The worker sends call id plus 100, or 100 on cancel, so subtracting 100 gives 1, 2, 3 or
		// 0 (cancelled); nArg1 carries the result. Example: an area query returning a 5000-byte
		// image arrives as 102 and 5000, giving startMapOrListActivity(2, 5000, hint).
		int nStatus = nWhat - 100;
		String sHint = (String) cObj;

		startMapOrListActivity(nStatus, nArg1, sHint);
	}

	/**
	 * 标注到飞天界面页面
	 */
	private void markToFeitian() {
		Intent intentZhiFaChaXun = new Intent("bpower.mobile.app.CHAXUN",
				Uri.parse("chaxun://gpscall"));
		intentZhiFaChaXun.putExtra("QueryType", sParamType);
		intentZhiFaChaXun.putExtra("sVehList", mapinfor.getVehList());
		startActivity(intentZhiFaChaXun);
	}

	/**
	 * 显示地图或者查询得到的内容
	 * 
	 * @param calltype
	 *            调用服务器端的类型0、已取消；1、查询车辆信息；2、查询片区车辆分布
	 * @param iImageSize
	 *            图片的大小，如果图片的大小小于0就说明错误
	 * @param sHint
	 *            提示信息，可能是提示用户怎么了，或者解析图片错误返回的错误原因
	 */
	private void startMapOrListActivity(int calltype, int iImageSize,
			String sHint) {
		// A non-negative result means success, so the hint is the position text and is shown; on
		// failure the hint holds the reason and is used only in the toasts below.
		if (iImageSize > -1) {
			if (!"".equals(sHint)) {// 当前位置
				TextView txtShowPos = (TextView) findViewById(R.id.gps_txtShowPos); // 当前位置提示内容
				txtShowPos.setText(sHint);
			}
		}
		// Call type 3, the position-only lookup from onCreate, matches no case and only updates
		// the position text above.
		switch (calltype) {
		case 0:
			// 操作已经取消
			PublicTools.displayToast("查询已被取消");
			break;
		case 1:
			// 车辆信息
			if (bMap && iImageSize > 0 && mapinfor.getStream() != null) {
				// 地图方式显示当前位置
				Intent intentMap = new Intent(this, GpsMapImageOld.class);
				intentMap.putExtra("QueryType", sParamType);
				intentMap.putExtra("sHint1", mapinfor.getHint1());// 要显示标题的相关信息
				intentMap.putExtra("sHint2", mapinfor.getHint2());

				intentMap.putExtra("bContent",
						getString(R.string.gps_btn_neirong));

				// The image bytes are read from mapinfor's stream into a buffer of the reported
				// size before being put into the intent.
				byte[] bmp = new byte[iImageSize]; // 定义图片数据的字节数组

				try {
					mapinfor.getStream().read(bmp);
				} catch (IOException e) {

					e.printStackTrace();
				}

				intentMap.putExtra("bmp", bmp);
				// Matches the 480 by 480 image that internalRun requests for single-target
				// queries; area queries pass the chosen radius instead.
				intentMap.putExtra("QueryRang", 480); // 查询范围
				intentMap.putExtra("QueryX", dLng); // 查询位置
				intentMap.putExtra("QueryY", dLat);
				intentMap.putExtra("iMnc", iMnc); // 基站信息
				intentMap.putExtra("iLac", iLac);
				intentMap.putExtra("iCid", iCid);
				intentMap.putExtra("QueryText", sParamContex); // 查询条件
				intentMap.putExtra("arrayContent", mapinfor.getResultContent());
				// The content button is shown only when the first result line is not empty.
				intentMap.putExtra("bContentVisible",
						!"".equals(mapinfor.getResultContent()[0]) ? true : false);

				String stitle;
				if (PublicTools.isPerson(this, sParamType))
					stitle = "人员位置图";
				else
					stitle = "车辆位置图";

				intentMap.putExtra("FormTitle", stitle);

				startActivity(intentMap); // 启动查询结果显示界面
			} else {
				// 列表方式显示查询结果

				if (iImageSize > -1) {
					// Also reached in map mode when the image size is 0 or there is no stream, so
					// a successful result still appears as a list; negative sizes mean nothing was
					// found.
					Intent intentZhiFaChaXun = new Intent(
							"bpower.mobile.app.CHAXUN",
							Uri.parse("chaxun://gpscall"));
					intentZhiFaChaXun.putExtra("QueryType", sParamType);
					intentZhiFaChaXun.putExtra("sHint1", mapinfor.getHint1());// 要显示标题的相关信息
					intentZhiFaChaXun.putExtra("sHint2", mapinfor.getHint2());
					intentZhiFaChaXun.putExtra("arrayContent",
							mapinfor.getResultContent());
					startActivity(intentZhiFaChaXun); // 启动查询结果显示界面
				} else
					PublicTools.displayToast(String.format("没有找到目标信息,原因:%s",
							sHint));
			}
			break;
		// Map mode needs a positive image size; 0 or less is reported as not found with the hint
		// as reason.
		case 2:
			// 片区车辆
			if (bMap) {
				// 地图方式显示当前片区车辆分布

				if (iImageSize > 0) {
					Intent intentMap = new Intent(this, GpsMapImageOld.class);
					intentMap.putExtra("QueryType", sParamType);
					intentMap.putExtra("sWeiZhi", sParamWeiZhi); // 位置
					intentMap.putExtra("sHint1", mapinfor.getHint1());// 要显示标题的相关信息
					intentMap.putExtra("sHint2", mapinfor.getHint2());

					intentMap.putExtra("bContent",
							getString(R.string.gps_btn_qingdan));

					byte[] bmp = new byte[iImageSize]; // 定义图片数据的字节数组

					try {
						mapinfor.getStream().read(bmp);
					} catch (IOException e) {

						e.printStackTrace();
					}

					intentMap.putExtra("bmp", bmp);
					intentMap.putExtra("QueryRang", iParamRang); // 查询范围
					intentMap.putExtra("QueryX", dLng); // 查询位置
					intentMap.putExtra("QueryY", dLat);
					intentMap.putExtra("iMnc", iMnc); // 基站信息
					intentMap.putExtra("iLac", iLac);
					intentMap.putExtra("iCid", iCid);
					intentMap.putExtra("bContentVisible",
							mapinfor.getContentVisible());

					String stitle;
					if (PublicTools.isPerson(this, sParamType))
						stitle = "人员分布图";
					else
						stitle = "车辆分布图";

					intentMap.putExtra("FormTitle", stitle);

					startActivity(intentMap); // 启动查询结果显示界面
				} else {
					PublicTools.displayToast(String.format("没有找到目标信息,原因:%s",
							sHint));
				}
			} else {
				// 列表方式显示当前片区车辆分布
				if (iImageSize == 0) {
					// In list mode 0 is success: a non-empty vehicle list goes to markToFeitian,
					// an empty one gives an "empty list" toast; any other value, positive
					// included, is reported as failure.
					if (!"".equals(mapinfor.getVehList())) {
						markToFeitian();
					} else {
						PublicTools.displayToast(String.format("%s位置分布清单为空",
								sParamType));
					}
				} else {
					PublicTools.displayToast(String.format("没有找到目标信息,原因:%s",
							sHint));
				}
			}
			break;
		}
	}

	private boolean isValidCurPos(double dLng, double dLat, long nMnc,
			long nLac, long nCellid) {
		// True when any one part is usable: a coordinate in (0, 360) or any positive cell value.
		// Example: GPS gave (-1, -1) but cell id is 1234, so the result is true.
		return (dLng > 0 && dLng < 360) || (dLat > 0 && dLat < 360)
				|| nMnc > 0 || nLac > 0 || nCellid > 0;
	}

	/**
	 * 获得GPS当前位置
	 * 
	 * @return 当前位置的描述
	 */
	private String getGpsPos() {
		// Reset first so a failed GPS read leaves values that isValidCurPos rejects instead of
		// older coordinates; getGPSData returning 0 marks success.
		dLng = -1;
		dLat = -1;

		// GPS当前位置
		if (m_dbresult.getGPSData("") == 0) {
			dLng = m_dbresult.getLng();
			dLat = m_dbresult.getLat();
			sGetGpsTime = m_dbresult.getGpsTime();
		}

		String sCurPos = getString(R.string.gps_format_gps_weizhi, dLng, dLat,
				sGetGpsTime);

		return sCurPos;
	}

	/**
	 * 获得基站当前位置
	 * 
	 * @return 当前基站位置的描述
	 */
	private String getCellIdPos() {
		// Reset first for the same reason; getCellData returning 0 marks success and fills all
		// three values.
		iMnc = -1;
		iLac = -1;
		iCid = -1;
		// 基站当前位置
		if (m_dbresult.getCellData("") == 0) {
			iMnc = m_dbresult.getMnc();
			iLac = m_dbresult.getLac();
			iCid = m_dbresult.getCid();
			sGetCellTime = m_dbresult.getCellTime();
		}

		String sCurPos = getString(R.string.gps_format_cell_weizhi, iMnc, iLac,
				iCid, sGetCellTime);

		return sCurPos;
	}

	/**
	 * 判断是获得GPS当前位置还是基站当前位置
	 * 
	 * @return 当前位置的描述
	 */
	private String getThisGpsOrCellIdPos() {
		// GPS is tried first; only when neither coordinate is valid is the cell data read, and its
		// description replaces the GPS hint. Cell fields keep earlier values when GPS succeeds.
		String sHint = getGpsPos();

		if (!isValidCurPos(dLng, dLat, -1, -1, -1)) {
			sHint = getCellIdPos();
		}

		return sHint;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PublicTools.setActivityLayout(this, R.layout.gps_query_main,
				getString(R.string.gps_app_name));

		m_dbresult = new MobileDataProvider(this);

		// File contents are read once; the arrays below are taken from this text.
		m_res_gps = PublicTools.file2String(new File(RES_GPS), "utf-8");
		changyongdidianleixing = PublicTools.getStringArray_byatta(m_res_gps,
				"gps_changyongdidian2");
		changyongdidianneirong = PublicTools.getStringArray(m_res_gps,
				"gps_changyongdidian2");

		// 绑定列表项和数据集
		if (changyongdidianleixing != null) {
			// With custom categories the category spinner drives the place spinner, which
			// onItemSelected fills when the first category gets selected.
			ArrayAdapter<String> aaleixing = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					changyongdidianleixing);
			aaleixing.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner didianleibie = (Spinner) findViewById(R.id.gps_spdidianleibie);
			didianleibie.setAdapter(aaleixing);
			didianleibie.setOnItemSelectedListener(this);
		} else {
			((Spinner) findViewById(R.id.gps_spdidianleibie))
					.setOnTouchListener(this);
			// 读取常用地点数据
			String[] changyongdidian = getResources().getStringArray(
					R.array.gps_changyongdidian);
			// Without categories the built-in place array fills the place spinner directly, and
			// the category spinner gets a touch listener that reports there is nothing to choose.
			if (changyongdidian != null) {
				// 分析数据,转化成两个数组
				int arryCount = changyongdidian.length;
				String[] changyongdidian_name = new String[arryCount];
				changyongdidian_zuobiao = new String[arryCount];
				for (int i = 0; i < arryCount; i++) {
					String name = changyongdidian[i];
					// An entry "Name(114.05,22.54)" gives name "Name" and coordinates
					// "114.05,22.54"; without "(" the whole text is the name and "0,0" the
					// coordinates.
					int k = name.indexOf("(");
					int k2 = name.indexOf(")");
					String s1 = name;
					String s2 = "0,0";
					if (k >= 0) {
						s1 = name.substring(0, k);
						s2 = name.substring(k + 1, k2);
					}
					changyongdidian_name[i] = s1;
					changyongdidian_zuobiao[i] = s2;
				}

				aaAdapterChangYongDiDian = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						changyongdidian_name);
				aaAdapterChangYongDiDian
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner spDiDian = (Spinner) findViewById(R.id.gps_spDiDian);
				spDiDian.setAdapter(aaAdapterChangYongDiDian);
			}
		}

		final Spinner spCarType = (Spinner) findViewById(R.id.gps_spCarType); // 车辆种类
		final Spinner spYeHuType = (Spinner) findViewById(R.id.gps_spYeHuType); // 片区车辆分布种类
		String[] cheliangrenyuanleibie = PublicTools.getStringArray(m_res_gps,
				"gps_cheliangrenyuanleibie"); // 车辆种类
		if (cheliangrenyuanleibie == null)
			cheliangrenyuanleibie = getResources().getStringArray(
					R.array.gps_cheliangrenyuanleibie); // 车辆种类

		ArrayAdapter<String> aaAdapterCarType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cheliangrenyuanleibie);

		aaAdapterCarType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spCarType.setAdapter(aaAdapterCarType);
		spCarType.setOnItemSelectedListener(this);

		// Both type spinners share one adapter and so offer the same types; only spCarType gets
		// the listener that switches between plate and name input.
		spYeHuType.setAdapter(aaAdapterCarType);

		Spinner spBanJing = (Spinner) findViewById(R.id.gps_spBanJing); // 查询范围
		String[] banjing = PublicTools.getStringArray(m_res_gps, "gps_banjing"); // 查询范围
		if (banjing == null)
			banjing = getResources().getStringArray(R.array.gps_banjing); // 查询范围

		ArrayAdapter<String> aaAdapterBanJing = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, banjing);

		aaAdapterBanJing
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spBanJing.setAdapter(aaAdapterBanJing);

		final Spinner spCarPre = (Spinner) findViewById(R.id.gps_spCarPre);
		String[] chepaiqianzhui = PublicTools.getStringArray(m_res_gps,
				"gps_chepaiqianzhui"); // 车牌前缀
		if (chepaiqianzhui == null)
			chepaiqianzhui = getResources().getStringArray(
					R.array.gps_chepaiqianzhui); // 车牌前缀

		final ArrayAdapter<String> aaAdapterCarPre = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, chepaiqianzhui);

		aaAdapterCarPre
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spCarPre.setAdapter(aaAdapterCarPre);

		// 从配置文件中取以前选择的选项和车牌号填入相应位置
		final SharedPreferences sharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, MODE_PRIVATE);
		// Saved plate text, default "B", written by onClick_QueryCar and restored at the first
		// prefix selection.
		final String schepaihao = sharedPreferences.getString("chepaihao", "B");

		// 侦听车牌前缀的选择
		spCarPre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				EditText edtCarNum = (EditText) findViewById(R.id.gps_edtCarNum);

				String value = aaAdapterCarPre.getItem(position);
				// A prefix starting with 粤 resets the number to "B"; on the first event the saved
				// plate then overrides it, and the cursor moves to the end of the text.
				if (value.startsWith("粤")) {
					edtCarNum.setText("B");
				}
				if (bFirst) {
					edtCarNum.setText(schepaihao);
					bFirst = false;
				}
				edtCarNum.requestFocus();
				edtCarNum.setSelection(edtCarNum.length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		bQueryCar = (Button) findViewById(R.id.gps_bQueryCar); // 车辆查询，按钮
		bQueryCar.setOnClickListener(this);

		((Button) findViewById(R.id.gps_bQueryCar_tu)).setOnClickListener(this);

		bQueryRangCar = (Button) findViewById(R.id.gps_bQueryRangCar); // 片区查询，按钮
		bQueryRangCar.setOnClickListener(this);

		((Button) findViewById(R.id.gps_bQueryRangCar_tu))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.gps_txt)).setOnClickListener(this);// 点击时把选项重置

		// 取车牌类型
		int ipos = sharedPreferences.getInt("chepaileibie", 0);
		// Restored positions are delivered to the item listeners, so the prefix listener above
		// restores the plate together with the saved prefix.
		spCarType.setSelection(ipos);
		// 取车牌前缀
		ipos = sharedPreferences.getInt("chepaiqianzhui", 0);
		spCarPre.setSelection(ipos);

		// The kernel user property is used only when a kernel exists; a missing property falls
		// back to ",=".
		if (ClientKernel.getKernel() != null)
			m_invalidchar = ClientKernel.getKernel()
					.getUserPropertyStr("全局参数.非法字符");

		if (m_invalidchar == null)
			m_invalidchar = ",=";

		((EditText) findViewById(R.id.gps_edtCarNum))
				.addTextChangedListener(mTextWatcher);

		// setFilters replaces all filters of the number field; onItemSelected later swaps this for
		// a 200-character length filter when a person type is chosen.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.AllCaps();
		((EditText) findViewById(R.id.gps_edtCarNum)).setFilters(FilterArray); // 设定为大写字母

		// 尝试获取当前定位和基站信息
		int callThreadType = 3;
		// Call type 3 only reads the current position so its description appears on start; every
		// query builds a new executor instead of reusing one.
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();

	}

	protected void onStop() {

		SharedPreferences mySharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Stores the last display mode under "ditu" before the activity stops.
		editor.putBoolean("ditu", bMap);
		editor.commit();
		super.onStop();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String tmp = s.toString();
			// An emptied field needs no check.
			if ("".equals(tmp))
				return;
			if (tmp.length() > 0) {
				// Only the last character is checked, so each typed character is tested as it
				// arrives. Example: typing "B12=" with ",=" removes "=" and leaves "B12".
				String sChar = tmp.substring(s.length() - 1, s.length());
				if (m_invalidchar.indexOf(sChar) > -1) {
					s.delete(s.length() - 1, s.length()); // 删除所录入的非法字符
				}
			}
		}
	};

	private void onClick_QueryCar(boolean bmap) {
		// Fields set here are read by internalRun on the worker thread, so they must be assigned
		// before the executor starts.
		this.bMap = bmap; // 以地图的方式显示
		TextView viewType = (TextView) ((Spinner) findViewById(R.id.gps_spCarType))
				.getSelectedView(); // 获取车辆类型
		String sType = viewType.getText().toString();

		StringBuffer sText = new StringBuffer();

		// A visible prefix spinner means a vehicle type, so the query text is prefix plus number;
		// otherwise it is the typed name.
		if (((Spinner) findViewById(R.id.gps_spCarPre)).getVisibility() == View.VISIBLE) {
			TextView viewPre = (TextView) ((Spinner) findViewById(R.id.gps_spCarPre))
					.getSelectedView(); // 获取车牌前缀
			sText.append(viewPre.getText().toString()).append(
					((TextView) findViewById(R.id.gps_edtCarNum)).getText()
							.toString());
			// The prefix and number together must reach 7 characters: "粤" plus "B12345" passes,
			// "粤" plus "B1234" is rejected before any query.
			if (sText.length() < 7) {
				PublicTools.displayToast(String.format("请输入正确的%s！",
						getString(R.string.law_chepaihao)));
				return;
			}

		} else {
			// 不是车辆就是人员
			sText.append(((TextView) findViewById(R.id.gps_edtCarNum))
					.getText().toString());
		}

		// 查询当前选择的车牌，保存到配置文件中
		SharedPreferences mySharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, MODE_PRIVATE);
		// Selections and the typed text are saved before the query runs, whatever its result.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("chepaiqianzhui", ((Spinner) findViewById(R.id.gps_spCarPre)).getSelectedItemPosition());
		editor.putInt("chepaileibie", ((Spinner) findViewById(R.id.gps_spCarType)).getSelectedItemPosition());
		editor.putString("chepaihao",((TextView) findViewById(R.id.gps_edtCarNum)).getText().toString());
		editor.commit();

		this.sParamContex = sText.toString();
		this.sParamType = sType;

		// A fresh holder so no image, hint or list from an earlier query is shown.
		mapinfor = new GpsMapInfor(this);

		int callThreadType = 1;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	private void onClick_QueryRangCar(boolean bmap) {
		this.bMap = bmap; // 以地图方式显示
		TextView viewRang = (TextView) ((Spinner) findViewById(R.id.gps_spBanJing))
				.getSelectedView(); // 获取查询范围
		// The radius text must be a plain integer such as "500"; Integer.valueOf parses it.
		int iRang = Integer.valueOf(viewRang.getText().toString());
		TextView viewType = (TextView) ((Spinner) findViewById(R.id.gps_spYeHuType))
				.getSelectedView(); // 获取车辆类型

		String sType = viewType.getText().toString();

		// 将位置中的内容转成经度坐标和纬度坐标，传到服务器端

		this.sParamType = sType;
		this.iParamRang = iRang;
		// The place name decides in internalRun whether the device position or the place's
		// coordinates are used.
		this.sParamWeiZhi = getSpText(R.id.gps_spDiDian);
		// 经纬坐标位置
		String sXY = changyongdidian_zuobiao[(int) ((Spinner) findViewById(R.id.gps_spDiDian))
				.getSelectedItemId()];
		// "114.05,22.54" gives dLng 114.05 and dLat 22.54; text without a comma leaves the earlier
		// coordinates.
		int k = sXY.indexOf(",");
		if (k >= 0) {
			dLng = Double.valueOf(sXY.substring(0, k));
			dLat = Double.valueOf(sXY.substring(k + 1));
		}
		mapinfor = new GpsMapInfor(this);

		int callThreadType = 2;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();

	}

	// 事件处理
	public void onClick(View v) {
		// The four buttons differ only in query kind and map or list display; tapping the label
		// resets prefix and type to their first entries.
		if (v.getId() == R.id.gps_bQueryCar) {
			// 查询车辆列表
			onClick_QueryCar(false);
		} else if (v.getId() == R.id.gps_bQueryCar_tu) {
			onClick_QueryCar(true);
		} else if (v.getId() == R.id.gps_bQueryRangCar) {
			// 查询所在片区的指定车辆列表
			onClick_QueryRangCar(false);
		} else if (v.getId() == R.id.gps_bQueryRangCar_tu) {
			onClick_QueryRangCar(true);
		} else if (v.getId() == R.id.gps_txt) {
			((Spinner) findViewById(R.id.gps_spCarPre)).setSelection(0); // 重置车牌前缀和车辆类型
			((Spinner) findViewById(R.id.gps_spCarType)).setSelection(0);
		}
	}

	/**
	 * 获得Spinner上选中的值
	 * 
	 * @param spresid
	 *            下拉框资源Id
	 * @return 下拉框的选中的值
	 */
	private String getSpText(int spresid) {
		// The selected view must be a TextView, as simple_spinner_item gives.
		TextView view = (TextView) ((Spinner) findViewById(spresid))
				.getSelectedView();
		return view.getText().toString();
	}

	/**
	 * 实现OnItemSelectedListener接口
	 * 
	 * @param parent
	 *            发生选择的下拉框
	 * @param view
	 *            选中的选项视图
	 * @param position
	 *            选中选项的位置
	 * @param id
	 *            选中选项的Id
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Any type first restores the prefix spinner and plate label; person types then hide the
		// prefix, label the field "姓名" and swap upper-casing for a 200-character limit.
		if (parent.getId() == R.id.gps_spCarType) {
			Spinner sp = (Spinner) findViewById(R.id.gps_spCarPre); // 车牌前缀
			sp.setVisibility(View.VISIBLE);
			String stxt = ((TextView) view).getText().toString();

			TextView txt = (TextView) findViewById(R.id.gps_txt);
			txt.setText(getString(R.string.gps_chepaihao).toString());

			if (PublicTools.isPerson(stxt)) {
				sp.setVisibility(View.GONE);
				txt.setText("姓名");
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(200);
				((EditText) findViewById(R.id.gps_edtCarNum))
						.setFilters(FilterArray);
			} else {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.AllCaps();
				((EditText) findViewById(R.id.gps_edtCarNum))
						.setFilters(FilterArray);
			}
		} else if (parent.getId() == R.id.gps_spdidianleibie) {
			// Splits the chosen category's content on ';' into places, parses them as in onCreate
			// and rebuilds the place spinner; with no custom content the built-in place array is
			// used.
			String[] changyongdidian = null;

			if (changyongdidianneirong != null) {
				// 当配置文件中有自定义选项时，就使用自定义选项
				changyongdidian = changyongdidianneirong[position].split(";"); // 常用地点内容拆分
			}

			if (changyongdidian == null)
				changyongdidian = getResources().getStringArray(
						R.array.gps_changyongdidian);
			if (changyongdidian != null) {
				int arryCount = changyongdidian.length;
				String[] changyongdidian_name = new String[arryCount];
				changyongdidian_zuobiao = new String[arryCount];
				for (int i = 0; i < arryCount; i++) {
					String name = changyongdidian[i];
					int k = name.indexOf("(");
					int k2 = name.indexOf(")");
					String s1 = name;
					String s2 = "0,0";
					if (k >= 0) {
						s1 = name.substring(0, k);
						s2 = name.substring(k + 1, k2);
					}
					changyongdidian_name[i] = s1;
					changyongdidian_zuobiao[i] = s2;
				}

				aaAdapterChangYongDiDian = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						changyongdidian_name);
				aaAdapterChangYongDiDian
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner spDiDian = (Spinner) findViewById(R.id.gps_spDiDian);
				spDiDian.setAdapter(aaAdapterChangYongDiDian);
			}
		}
	}

	/**
	 * 实现OnItemSelectedListener接口
	 * 
	 * @param arg0
	 *            AdapterView控件
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Shows a progress dialog for the executor unless m_bHideProgressDialog is set; id 1 and id 2
	 * get person or vehicle wording from the selected type, other ids the generic message.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {

		// 如果不显示进度提示框
		if (m_bHideProgressDialog)
			return;

		String sTitle = "请稍候...";
		String sMsg = "正在处理数据...";

		switch (nID) {
		case 1:
			sTitle = "请稍候...";
			TextView viewType = (TextView) ((Spinner) findViewById(R.id.gps_spCarType))
					.getSelectedView(); // 获取车辆类型
			String sType = viewType.getText().toString(); // 车辆类型

			if (PublicTools.isPerson(sType))
				sMsg = "正在远程查询人员信息...";
			else
				sMsg = "正在远程查询车辆信息...";
			break;
		case 2:
			sTitle = "请稍候...";
			TextView viewTypeYe = (TextView) ((Spinner) findViewById(R.id.gps_spYeHuType))
					.getSelectedView(); // 获取车辆类型
			String sTypeYe = viewTypeYe.getText().toString(); // 车辆类型

			if (PublicTools.isPerson(sTypeYe))
				sMsg = "正在远程查询人员分布信息...";
			else
				sMsg = "正在远程查询车辆分布信息...";
			break;

		}

		BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec, sTitle,
				sMsg, true);
		cProgDlg.show();

	}

	/**
	 * Runs one query off the UI thread; callThreadType, set through setCallId, selects the work
	 * and is echoed back in the message number.
	 */
	class GetCarMapOrListExecutor extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;

		public GetCarMapOrListExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			// Uses the global client kernel with this activity as context and the given callback
			// for waiting.
			super(ClientKernel.getKernel(), GpsQueryActivityOld.this, iProc,
					nFlags);

		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		protected int internalRun() {
			// Stays -1 unless a query runs, so a cancel or an early break reports failure.
			int iResult = -1;

			try {
				String sHint = "";
				// Cancel is checked before the work, after the position read and at the end; each
				// cancel sends message 100 with -1 as result.
				if (m_bCancel) {
					// 如果取消操作立刻返回
					sendUserMessage(100, sHint, -1, iResult); // 通知查询已取消
					return iResult;
				}

				StringBuffer sErrMsg = new StringBuffer();
				switch (callThreadType) {
				// 人员或者车辆查询
				case 1:
					// The position is read before the query, and its description becomes the hint
					// shown on success.
					sHint = getThisGpsOrCellIdPos();

					if (m_bCancel) {
						// 如果取消操作立刻返回
						sendUserMessage(100, sHint, -1, iResult); // 通知查询已取消
						return iResult;
					}

					// Map mode asks for a 480 by 480 image of the target; list mode asks for the
					// target's position text.
					if (bMap)
						iResult = mapinfor.getCarPosMapImageToStream(this, dLng,
								dLat, 480, 480, 15, iMnc, iLac, iCid,
								sParamType, sParamContex, sErrMsg);
					else
						iResult = mapinfor.getVehiclePos(this, dLng, dLat,
								iMnc, iLac, iCid, sParamType, sParamContex,
								sErrMsg);
					break;
				// 片区查询
				case 2:
					// 根据位置类型确定要使用的mnc、lac、cid的值，如果不是当前位置那么它们就为0
					if ("当前位置".equalsIgnoreCase(sParamWeiZhi)) {
						sHint = getThisGpsOrCellIdPos();
						if (!isValidCurPos(dLng, dLat, iMnc, iLac, iCid)) {
							sErrMsg.append("无法取得经纬度或者基站地址！");
							break;
						}

					} else {
						iMnc = 0;
						iLac = 0;
						iCid = 0;
					}

					if (m_bCancel) {
						// 如果取消操作立刻返回
						sendUserMessage(100, sHint, -1, iResult); // 通知查询已取消
						return iResult;
					}

					// The chosen radius is passed in both size arguments of the area map request.
					if (bMap)
						// 查询以地图方式返回的分布情况
						iResult = mapinfor.getPosMapImageToStream(this, dLng,
								dLat, iParamRang, iParamRang, 15, iMnc, iLac,
								iCid, sParamType, sParamWeiZhi, sErrMsg);
					else
						// 查询以文本方式返回的分布情况
						iResult = mapinfor.getVehList(this, dLng, dLat,
								iParamRang, iParamRang, iMnc, iLac, iCid,
								sParamType, -1, sParamWeiZhi, sErrMsg);

					break;
				// Always succeeds with 0, so only the position hint is shown.
				case 3:
					// 当前位置查询
					sHint = getThisGpsOrCellIdPos();
					iResult = 0;
					break;
				}

				if (m_bCancel) {
					// 如果取消操作立刻返回
					sendUserMessage(100, sHint, -1, iResult); // 通知查询已取消
				} else {
					// 如果错误，则返回错误信息
					if (iResult < 0) {
						// On failure the hint is replaced by the error text the query appended.
						sHint = sErrMsg.toString();
					}
					// Sends call id plus 100 with the result in both arguments; onREUser reads the
					// first.
					sendUserMessage(callThreadType + 100, sHint, iResult,
							iResult);
				}

			} catch (Exception e) {
				// An exception is only printed and no message is sent, so the screen gets no
				// result.
				e.printStackTrace();
			}

			return iResult;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates of at most 10 pointers are kept for the area check.
		int pointerCount = event.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS) {
			pointerCount = MAX_TOUCHPOINTS;
		}

		Float[] x = new Float[pointerCount];
		Float[] y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_POINTER_DOWN :
				// The polygon area is recorded only with three or more pointers; two pointers
				// store just the spacing.
				oldDist = PublicTools.spacing(event);
				if (pointerCount > 2) {
					oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
				}
				bMultiPoint = true;
				break;
			case MotionEvent.ACTION_MOVE :
				if (bMultiPoint) {
					if (pointerCount > 2) {
						// 当为多边形时，通过面积变化来判断手势缩小
						PublicTools.spacing(event);

						float newarea = PublicTools.area_of_polygon(
								pointerCount, x, y);

						// Going back needs the polygon to shrink by more than 800 from its area at
						// pointer-down: 5000 down to 4100 shrinks by 900 and goes back, 5000 down
						// to 4500 does not.
						if (800 < oldarea - newarea) {
							// 多点收缩手势时返回
							super.onBackPressed();
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP :

				break;
			case MotionEvent.ACTION_POINTER_UP :
				// Any pointer going up ends the gesture until another pointer goes down.
				bMultiPoint = false;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN :
			// On a category spinner without an adapter, a press shows "无可选数据".
			if (v.getId() == R.id.gps_spdidianleibie) {
				Spinner spleibie = (Spinner) v;
				if (spleibie.getAdapter() == null) {
					PublicTools.displayLongToast("无可选数据");
				}
			}
			break;
		case MotionEvent.ACTION_UP :
			break;
		}

		// Returns true for every touch, so the touch is consumed here.
		return true;
	}
}
