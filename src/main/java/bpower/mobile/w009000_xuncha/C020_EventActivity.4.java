package bpower.mobile.w009000_xuncha;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Xml2Data;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.OnWheelChangedListener;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.ArrayWheelAdapter;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// This file is an excerpt of the class C020_EventActivity, which is split across several files.
// It covers the screen setup for this activity: building the button rows, the date wheels,
// and the startup logic in onCreate that picks a layout and starts the data request.
//
// Members of the rest of the class that this excerpt uses:
//   private void updateDays(WheelView year, WheelView month, WheelView day)
//   private void enableButton(boolean readonly)
//   private void iniTabHost_caiji(int flag)
//   private void iniTabHost_feidaolu(int flag)
//   private void iniTabHost_weifa(int flag)
//   private void iniTabHost_event()
//   private void iniQueryData_FanKui(int resid)
//   private void iniQueryData()
//   private void iniAttaList_weifa()
//   private void iniPointList()
//   private void iniYangliList()
//   private void iniCombox_weifa(int flag)
//   private void iniCombox_visible()
//   class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor
//   private String title
//   public void setCallId(int value)
public class C020_EventActivity extends BPowerRPCTabActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener,
		PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Read once in onCreate as UTF-8 text into m_res_law.
	 */
	private final static String RES_LAW = PublicTools.PATH_BPOWER + "law_array.xml";

	private GestureDetector detector;

	private String m_res_law;
	Data2Xml data2Xml;
	Xml2Data xml2data;
	private boolean m_ReadOnly;
	// 计划信息GUID
	private String m_PlanID;
	private String m_guid;
	private String[] QueryData;
	private AttachAdapter attaAdapter;
	private String[] months;
	private boolean bStrated;
	private String callformtype;
	private String m_servertime;
	LinearLayout c020_lyt;
	String bussforshort;

	/**
	 * Adapter for month name wheels. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * current is the index to highlight, not a display value; month wheels pass the 0-based
		 * month.
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is stored before the super call because configureTextView compares
			// currentItem with currentValue. Reversing these lines would make the highlight test
			// the previously built item.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * The year wheels pass current = 10, the offset of the current year within
		 * minValue..maxValue, not the year itself.
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Stored before the super call for the same reason as in DateArrayAdapter: the
			// highlight test needs the index of the item being built.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private void iniButton_caiji() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setOnClickListener(this);

		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setVisibility(View.VISIBLE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.GONE);

		// Only the query/collection types relabel the buttons. The label goes to c001_bsubmit_back
		// because btnCancle is reassigned to c001_bcancle only after this block.
		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			btnSubmit.setText("提交");
			btnCancle.setText("后台提交");
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);
	}

	private void iniButton_feidaolu() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setOnClickListener(this);
		btnImport.setVisibility(View.GONE);

		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setVisibility(View.GONE);

		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setVisibility(View.GONE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.GONE);

		// The labels are still set here although both buttons were hidden above.
		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			btnSubmit.setText("提交");
			btnCancle.setText("后台提交");
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);
	}

	private void iniButton_weifa(int flag) {
		Button btnSubmit;
		Button btnCancle;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bimport);
		btnSubmit.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		// The background-submit button is only made visible when the saved parameter allows it.
		// Otherwise its visibility is whatever the layout gives it, and its listener is attached
		// either way.
		boolean ba = C014_Para.geInstance().isSave(this);

		if (ba)
			btnCancle.setVisibility(View.VISIBLE);
		btnCancle.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bsave);
		Button btnList = (Button) findViewById(R.id.c001_bsavelist);

		btnSubmit.setOnClickListener(this);
		btnList.setOnClickListener(this);
		// Only the four report types get save and save-list buttons. They are the same types that
		// onCreate starts with flag 0.
		if ("w009040".equals(callformtype) || "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			btnSubmit.setVisibility(View.VISIBLE);
			btnList.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bsubmit)).setText("提交");
			((Button) findViewById(R.id.c001_bsubmit_back)).setText("后台提交");
		}

		if ("w009037".equals(callformtype)) {
			((Button) findViewById(R.id.c001_bback)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bback)).setOnClickListener(this);

			((Button) findViewById(R.id.c001_bback_back))
					.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bback_back))
					.setOnClickListener(this);
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);

		// flag 0 is a new report, so the reporter, org and time are filled in. flag 1, for
		// feedback handling, leaves these fields untouched.
		if (flag == 0) {
			// 上报人、部门、时间
			((TextView) findViewById(R.id.c020_txtshangbaoren))
					.setText(ClientKernel.getKernel().getUserName());
			((TextView) findViewById(R.id.c020_txtshangbaobumen))
					.setText(ClientKernel.getKernel().getUserOrg());
			SimpleDateFormat sDF = new SimpleDateFormat(
					ClientKernel.getSysParams().getDisplayDateTimeFormat());
			((TextView) findViewById(R.id.c020_txtshangbaoshijian))
					.setText("".equals(m_servertime) ? sDF.format(new Date())
							: m_servertime);
		}
	}

	private void iniButton_event() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setVisibility(View.GONE);

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setVisibility(View.GONE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);

		// For w009030 both submit buttons are hidden and get no listener. Photo and import never
		// get a listener in this layout.
		if ("w009030".equals(callformtype)) {
			btnSubmit.setVisibility(View.GONE);
			btnCancle.setVisibility(View.GONE);
		} else {
			btnSubmit.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
		}

	}

	private void iniDate() {
		final Calendar calendar = Calendar.getInstance();
		final WheelView month_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_month);
		final WheelView month_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_month);
		final WheelView year_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_year);
		final WheelView year_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_year);
		final WheelView day_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_day);
		final WheelView day_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_day);

		// One shared listener recalculates the day wheels of both date groups whenever any month
		// or year wheel changes.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year_weifariqi, month_weifariqi, day_weifariqi);
				updateDays(year_yujiwanchengshijian,
						month_yujiwanchengshijian, day_yujiwanchengshijian);
			}
		};

		// 违法日期
		int curMonth = calendar.get(Calendar.MONTH);
		months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };
		month_weifariqi.setViewAdapter(new DateArrayAdapter(this, months,
				curMonth));
		month_weifariqi.setCurrentItem(curMonth);
		month_weifariqi.addChangingListener(listener);

		// 预计完成时间
		month_yujiwanchengshijian.setViewAdapter(new DateArrayAdapter(this,
				months, curMonth));
		month_yujiwanchengshijian.setCurrentItem(curMonth);
		month_yujiwanchengshijian.addChangingListener(listener);

		// The year wheel spans 21 values. For current year Y, index 0 is Y-10, index 10 is Y and
		// index 20 is Y+10, hence setCurrentItem(10).
		int curYear = calendar.get(Calendar.YEAR);
		year_weifariqi.setViewAdapter(new DateNumericAdapter(this,
				curYear - 10, curYear + 10, 10));
		year_weifariqi.addChangingListener(listener);
		year_weifariqi.setCurrentItem(10);

		year_yujiwanchengshijian.setViewAdapter(new DateNumericAdapter(this,
				curYear - 10, curYear + 10, 10));
		year_yujiwanchengshijian.addChangingListener(listener);
		year_yujiwanchengshijian.setCurrentItem(10);

		// updateDays runs before the day index is set so that the day wheel reflects the selected
		// year and month first. Calendar.DATE is 1-based, hence the -1.
		updateDays(year_yujiwanchengshijian, month_yujiwanchengshijian,
				day_yujiwanchengshijian);
		day_yujiwanchengshijian.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		updateDays(year_weifariqi, month_weifariqi, day_weifariqi);
		day_weifariqi.setCurrentItem(calendar.get(Calendar.DATE) - 1);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.c001_backdlg, null);
		detector = new GestureDetector(this);
		// 取出参数
		Uri uri = this.getIntent().getData();
		// callformtype stays null without a URI. Every comparison below calls equals on the
		// constant, so null matches no branch and resid stays 0.
		if (uri != null) {
			callformtype = uri.getHost();// 取出调用值
		}

		int resid = 0;
		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		m_guid = PublicTools.generateUniqueID();
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			m_PlanID = data.getString("PlanId");
			QueryData = data.getStringArray("QueryData");
			// Defaults to editable when the extra is absent.
			m_ReadOnly = data.getBoolean("ReadOnly", false);
			bussforshort = data.getString("业户简称");
		}
		// 案件核查
		if ("w009037".equals(callformtype)) {
			resid = R.string.c020_app_name_anjianhecha;
		} else if ("w009030".equals(callformtype)) {
			resid = R.string.c005_app_name;
		} else if ("w009040".equals(callformtype)) {
			// 移动违法
			resid = R.string.c020_app_name_weifa;

		} else if ("w009050".equals(callformtype)) {
			// 移动查涌堵
			resid = R.string.c020_app_name_yongdu;
		} else if ("w009060".equals(callformtype)) {
			// 移动漫交通
			resid = R.string.c020_app_name_manjiaotong;
		} else if ("w009070".equals(callformtype)) {
			// 移动路内违章停车
			resid = R.string.c020_app_name_luneitingche;
		}

		// 反馈处理
		else if ("w009047".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa_fankuichuli;
		} else if ("w009057".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		} else if ("w009067".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		} else if ("w009077".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		}

		// 数据查询
		else if ("w009080".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji;
		} else if ("w009280".equals(callformtype)) {
			resid = R.string.c020_app_name_query_zhanyongwajue;
		} else if ("w009281".equals(callformtype)) {
			resid = R.string.c020_app_name_query_feidaolubiaozhi;
		}

		// 补充采集 数据查询
		else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}// 隐患整改 数据查询
		else if ("w009087".equals(callformtype)) {
			resid = R.string.c020_app_name_query_yinhuanzhenggai;
		}

		// Each branch sets the layout before calling its ini* helpers, because those helpers look
		// up views with findViewById. bStrated is set in every branch except w009030.
		if ("w009030".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_event();
			iniButton_event();
			iniQueryData();
			iniCombox_visible();

		} else if ("w009040".equals(callformtype)
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_weifa(0);
			iniButton_weifa(0);
			iniCombox_weifa(0);
			iniAttaList_weifa();
			iniDate();
			bStrated = true;
		} else if ("w009047".equals(callformtype)
				|| "w009057".equals(callformtype)
				|| "w009067".equals(callformtype)
				|| "w009077".equals(callformtype)
				|| "w009037".equals(callformtype)
				|| "w009087".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_weifa(1);
			iniButton_weifa(1);
			iniCombox_weifa(1);
			iniAttaList_weifa();
			iniQueryData_FanKui(R.id.c020_llfankuichuli);
			bStrated = true;
		}// 数据查询 数据采集
		else if ("w009080".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_caiji(0);
			iniButton_caiji();
			iniAttaList_weifa();
			iniPointList();
			iniYangliList();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		} // 数据查询 数据采集
		else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			// QueryData must hold at least three entries, and entry 2 must contain "!@!" with a
			// second field. w009081 also needs this because the full title is built before being
			// replaced.
			String ti = getResources().getString(resid) + "-" + bussforshort
					+ "-" + QueryData[2].split("!@!")[1];
			if ("w009081".equals(callformtype)) {
				ti = getResources().getString(resid) + "-" + bussforshort;
			}
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, ti);
			iniTabHost_caiji(1);
			iniButton_caiji();
			iniAttaList_weifa();
			iniPointList();
			iniYangliList();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		} // 数据查询 占用挖掘、非道路标志
		else if ("w009280".equals(callformtype)
				|| "w009281".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_feidaolu(0);
			iniButton_feidaolu();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		}

		// Xml2Data and Data2Xml are built after the branch setup, so they receive whatever
		// attaAdapter and c020_lyt hold at this point.
		LinearLayout l = (LinearLayout) findViewById(R.id.c020_lyt);

		xml2data = new Xml2Data(callformtype, C020_EventActivity.this,
				attaAdapter);
		data2Xml = new Data2Xml(C020_EventActivity.this, callformtype,
				attaAdapter, l);

		// When saved data exists for this type, tapping the save-list button in code runs the same
		// click handler the user would trigger.
		if (xml2data.isExistData(callformtype)) {
			Button btnList = (Button) findViewById(R.id.c001_bsavelist);
			btnList.performClick();
		}
		// Read-only mode disables buttons only after every branch has attached its listeners and
		// visibilities.
		if (m_ReadOnly) {
			enableButton(m_ReadOnly);
		}

		System.out.println("callformtype is " + callformtype);

		// w009280 opens without a server request. w009030 requests with type 4 and all other types
		// with type 1. The same value is passed to both setID and setCallId.
		if (!"w009280".equals(callformtype)) {
			int calltype;

			if ("w009030".equals(callformtype))
				calltype = 4;
			else {
				calltype = 1;
			}

			System.out.println("calltype is " + calltype);

			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			cExecutor.start();
		}

	}

}
