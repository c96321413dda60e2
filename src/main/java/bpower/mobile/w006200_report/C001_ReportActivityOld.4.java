package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

public class C001_ReportActivityOld extends BPowerRPCTabActivity implements
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		View.OnTouchListener ,PullToRefreshListView.OnRefreshListener{
	private String m_guid, callformtype;
	private int m_vid;
	private GestureDetector detector;
	private View textEntryView;
	private String m_submittype;
	private String[] QueryData;
	private boolean bResponse,bStrated;
	private String m_PlanID;
	private boolean m_ReadOnly;

	/**
	 * Builds the <数据项> fragment for a new report. Elements appear in append order, and spinner
	 * values are escaped inside getSpText.
	 */
	private String genParams() {
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>")
				.append(genParam("一级区域",
						getSpText(R.id.c001_spyijiquyu)))
				.append(genParam("二级区域",
						getSpText(R.id.c001_sperjiquyu)))
				.append(genParam("上报类型",
						getSpText(R.id.c001_spshangbaoleixing)))
				.append(genParam("设施类别",
						getSpText(R.id.c001_spsheshileibie)))
				.append(genParam(
						"标准道路",
						Delphi.HtmlEscape(
								((TextView) this
										.findViewById(R.id.c001_etbiaozhundaolu))
										.getText().toString(), false)));

		// Road-facility fields are added only when the category spinner reads 道路设施. The 设施类型 and
		// 损坏程度 pair for this category still comes from the spinners in the else branch below.
		if ("道路设施".equals(getSpText(R.id.c001_spsheshileibie))) {
			sParams.append(
					genParam("材料类型",
							getSpText(R.id.c001_spcailiaoleixing))).append(
					genParam("标段", getSpText(R.id.c001_spbiaoduan))).append(
					genParam(
							"缺损情况",
							((TextView) this
									.findViewById(R.id.c001_etquesunqingkuang))
									.getText().toString()));

		}
		// For 公交设施, type and damage are read from text views rather than spinners, and the object
		// fields come from the edit texts.
		if ("公交设施".equals(getSpText(R.id.c001_spsheshileibie))) {
			String stxt = ((TextView) this
					.findViewById(R.id.c001_etduixiangbianhao)).getText()
					.toString();
			// Text still showing the "点击此处" prompt means no object was picked, so it is sent as an
			// empty value.
			if (stxt.startsWith("点击此处")) {
				stxt = "";
			}
			sParams.append(
					genParam("设施类型",
							((TextView) this
									.findViewById(R.id.c001_txtsheshileixing2))
									.getText().toString()))
					.append(
							genParam(
									"损坏程度",
									((TextView) this
											.findViewById(R.id.c001_txtsunhuaichengdu3))
											.getText().toString()))
					.append(genParam("对象编号", Delphi.HtmlEscape(stxt, false)))
					.append(
							genParam("对象名称", Delphi.HtmlEscape(
									((EditText) this
											.findViewById(R.id.c001_etduixiangmingcheng))
											.getText().toString(), false)))
					.append(
							genParam("对象所属区域", Delphi.HtmlEscape(
									((EditText) this
											.findViewById(R.id.c001_etduixiangsuoshuquyu))
											.getText().toString(), false)))
					.append(
							genParam("对象方位", Delphi.HtmlEscape(
									((EditText) this
											.findViewById(R.id.c001_etduixiangfangwei))
											.getText().toString(), false)));

		} else {
			sParams.append(
					genParam("设施类型",
							getSpText(R.id.c001_spsheshileixing))).append(
					genParam("损坏程度", getSpText(R.id.c001_spsunhuaichengdu)));
		}
		// This tail is common to every category. 报障来源 is fixed, and 计划编号 is the "PlanId" extra
		// read in onCreate.
		sParams.append(
				genParam("故障类型", getSpText(R.id.c001_spguzhangleixing)))
				.append(
						genParam(
								"故障描述",
								Delphi.HtmlEscape(((EditText) this
										.findViewById(R.id.c001_etguzhangmiaoshu))
										.getText().toString(), false)))
				.append(
						genParam(
								"故障路名",
								Delphi.HtmlEscape(((EditText) this
										.findViewById(R.id.c001_etguzhangluming))
										.getText().toString(), false)))
				.append(
						genParam(
								"报障人",
								Delphi.HtmlEscape(
										((TextView) this
												.findViewById(R.id.c001_etbaozhangren))
												.getText().toString(), false)))
				.append(
						genParam(
								"报障单位",
								Delphi.HtmlEscape(((TextView) this
										.findViewById(R.id.c001_etbaozhangdanwei))
										.getText().toString(), false)))
				.append(
						genParam("报障时间", Delphi.HtmlEscape(((TextView) this
								.findViewById(R.id.c001_etbaozhangshijian))
								.getText().toString(), false))).append(
						genParam("故障地点", Delphi.HtmlEscape(((EditText) this
								.findViewById(R.id.c001_etguzhangfashengdi))
								.getText().toString(), false))).append(
						genParam("报障来源", "交运通系统")).append(
						genParam("计划编号", m_PlanID)).append("</数据项>");

		System.out.println("the params is " + sParams.toString());
		return sParams.toString();
	}

	/**
	 * Builds the parameter string for dispatch-style submissions. Branch order matters: a forced
	 * close wins first, then a cleared bResponse (a return), and only then the form type. The
	 * first two branches read the dialog view textEntryView, so it must exist before this is
	 * called.
	 */
	private String genParams_Dispatch(boolean bfinished) {
		String sParam;
		if (bfinished) {
			StringBuffer sParams = new StringBuffer();
			// Closing sends the dialog text as 办结说明, with the mode always 强制.
			sParams.append("<办结>")
					.append(genParam("办结说明", Delphi.HtmlEscape(((TextView) this.textEntryView
							.findViewById(R.id.c001_ettuihuishuoming))
							.getText().toString(), false))).append(
							genParam("办结方式", "强制")).append("</办结>");
			sParam = sParams.toString();
		} else if (!bResponse) {
			// 退回
			sParam = ((EditText) this.textEntryView
					.findViewById(R.id.c001_ettuihuishuoming)).getText()
					.toString();
		} else if ("w006201".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006221".equals(callformtype)) {
			// Dispatch forms send a plain "标段=<text>" string, not an XML fragment.
			sParam = String
					.format("标段=%s",
							((EditText) this
									.findViewById(R.id.c001_etpaidanshuoming))
									.getText().toString());
		} else if ("w006202".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006222".equals(callformtype)) {
			// The 接障 and 响应 bodies below are identical except for the root tag.
			StringBuffer sParams = new StringBuffer();
			sParams.append("<接障>").append(
					genParam("处理情况记录", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etpaidanshuoming))
							.getText().toString(), false)));
			// QueryData[24] holds the loaded case's facility category, so QueryData needs at least
			// 25 entries here. A bus facility reads damage from a text view, and any other
			// category reads it from the second spinner.
			if ("公交设施".equals(QueryData[24]))
				sParams.append(genParam("损坏程度",
						((TextView) this
								.findViewById(R.id.c001_txtsunhuaichengdu4))
								.getText().toString()));
			else
				sParams.append(genParam("损坏程度",
						getSpText(R.id.c001_spsunhuaichengdu2)));
			sParams.append(
					genParam("申报道路", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etshenbaodaolu)).getText()
							.toString(), false))).append(
					genParam("标准道路", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etbiaozhundaolu)).getText()
							.toString(), false)));
			sParams.append("</接障>");
			sParam = sParams.toString();
		} else if ("w006203".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006223".equals(callformtype)) {
			StringBuffer sParams = new StringBuffer();
			sParams.append("<响应>").append(
					genParam("处理情况记录", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etpaidanshuoming))
							.getText().toString(), false)));
			if ("公交设施".equals(QueryData[24]))
				sParams.append(genParam("损坏程度",
						((TextView) this
								.findViewById(R.id.c001_txtsunhuaichengdu4))
								.getText().toString()));
			else
				sParams.append(genParam("损坏程度",
						getSpText(R.id.c001_spsunhuaichengdu2)));
			sParams.append(
					genParam("申报道路", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etshenbaodaolu)).getText()
							.toString(), false))).append(
					genParam("标准道路", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etbiaozhundaolu)).getText()
							.toString(), false)));
			sParams.append("</响应>");
			sParam = sParams.toString();
		} else {
			// Any other form type sends the raw note text unchanged.
			sParam = ((EditText) this.findViewById(R.id.c001_etpaidanshuoming))
					.getText().toString();
		}
		return sParam;
	}

	/**
	 * Returns "" when the spinner has no selected view, for example when its adapter is empty.
	 * Otherwise it returns the escaped text, which assumes the selected view is a TextView.
	 */
	private String getSpText(int spresid) {
		Spinner sp = (Spinner) this.findViewById(spresid);
		TextView tv = (TextView) sp.getSelectedView();
		if (tv == null)
			return "";
		else
			return Delphi.HtmlEscape(tv.getText().toString(), false);

	}

	// 字段为空或仍是提示文字时提示并返回true
	private boolean checkValueNull(int resid, String sfield) {
		boolean bResult = false;
		String stxt = ((TextView) this.findViewById(resid)).getText()
				.toString();
		// The "点击此处" prompt counts as empty, just like zero-length text.
		if ((stxt.length() < 1) || (stxt.startsWith("点击此处"))) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			bResult = true;
		}
		return bResult;
	}

	// 值为空时提示并返回true
	private boolean checkValueNull(String svalue, String sfield) {
		boolean bResult = false;
		// Only the length is checked, so whitespace-only input passes, and a null value throws.
		if (svalue.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			bResult = true;
		}
		return bResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.detector = new GestureDetector(this);
		// The form type is the host of the intent URI, for example "w006200" from a URI whose host
		// is w006200. Every branch below keys off it.
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();

		}
		bStrated = false;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			// Bundle.getBoolean defaults to false when the extra is absent, and a false bResponse
			// makes genParams_Dispatch treat a non-closing submit as a return.
			bResponse = bundle.getBoolean("bResponse");
			QueryData = bundle.getStringArray("QueryData");
			m_ReadOnly = bundle.getBoolean("ReadOnly", false);
		}

		int ititlebar = 0;
		// A new id is generated on every creation, so recreating the activity gives a different
		// id.
		m_guid = PublicTools.generateUniqueID();
		if ("w006206".equals(callformtype)) {
			ititlebar = R.string.c001_app_name_jiesuan;
			// 带值的界面
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity,
					ititlebar);
			this.iniTabHost_Dispatch();
			this.iniButton_Dispatch();
			// 巡查的详情
			this.iniQueryData();
			this.iniCombox_visible();
			// bStrated becomes true only for the w006206 and w006200 forms.
			bStrated = true;
		} else if ("w006200".equals(callformtype)) {
			ititlebar = R.string.c001_app_name;
			// 带值的界面
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity,
					ititlebar);
			this.iniTabHost();
			this.iniButton();
			this.iniAttaList();
			this.iniCombox();

			this.findViewById(R.id.c001_llbiaozhundaolu).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.c001_llshezhibiaozhundaolu).setVisibility(
					View.VISIBLE);
			Button searchbutton = (Button) this
					.findViewById(R.id.c001_bshezhibiaozhundaolu);
			searchbutton.setOnClickListener(this);
			bStrated = true;
			// Only the new-report form starts this repeating query, with id 503.
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(503);
			qRepeatExecutor.start();
		} else if ("w006201".equals(callformtype)
				|| "w006202".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006221".equals(callformtype)
				|| "w006222".equals(callformtype)) {
			if ("w006202".equals(callformtype))
				ititlebar = R.string.c001_app_name_accept;
			else if ("w006212".equals(callformtype))
				ititlebar = R.string.c001_app_name_accept_daolu;
			else if ("w006222".equals(callformtype))
				ititlebar = R.string.c001_app_name_accept_gongjiao;
			else if ("w006201".equals(callformtype))
				ititlebar = R.string.c001_app_name_dispatch;
			else if ("w006211".equals(callformtype))
				ititlebar = R.string.c001_app_name_dispatch_daolu;
			else if ("w006221".equals(callformtype))
				ititlebar = R.string.c001_app_name_dispatch_gongjiao;
			// 带值的界面
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity,
					ititlebar);
			this.iniTabHost_Dispatch();
			this.iniButton_Dispatch();
			// 巡查的详情
			this.iniQueryData();
		} else if ("a006201".equals(callformtype)) {
			ititlebar = R.string.c001_case_detail;
			// 带值的界面
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity,
					ititlebar);
			this.iniTabHost_Dispatch();
			this.iniButton_Dispatch();
			// 巡查的详情
			this.iniQueryData();
		} else if ("w006203".equals(callformtype)
				|| "w006204".equals(callformtype)
				|| "w006205".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006214".equals(callformtype)
				|| "w006215".equals(callformtype)
				|| "w006223".equals(callformtype)
				|| "w006224".equals(callformtype)
				|| "w006225".equals(callformtype)
				|| "w006207".equals(callformtype)
				|| "w006217".equals(callformtype)
				|| "w006227".equals(callformtype)
				|| "w006310".equals(callformtype)) {
			if ("w006203".equals(callformtype))
				ititlebar = R.string.c001_app_name_response;
			// 小修
			else if ("w006204".equals(callformtype))
				ititlebar = R.string.c001_app_name_repair;
			// 确认
			else if ("w006205".equals(callformtype))
				ititlebar = R.string.c001_app_name_confirm;
			else if ("w006213".equals(callformtype))
				ititlebar = R.string.c001_app_name_response_daolu;
			else if ("w006214".equals(callformtype))
				ititlebar = R.string.c001_app_name_repair_daolu;
			// 确认
			else if ("w006215".equals(callformtype))
				ititlebar = R.string.c001_app_name_confirm_daolu;
			else if ("w006223".equals(callformtype))
				ititlebar = R.string.c001_app_name_response_gongjiao;
			else if ("w006224".equals(callformtype))
				ititlebar = R.string.c001_app_name_repair_gongjiao;
			// 确认
			else if ("w006225".equals(callformtype))
				ititlebar = R.string.c001_app_name_confirm_gongjiao;
			else if ("w006207".equals(callformtype))
				ititlebar = R.string.c001_app_name_guzhangxiubu;
			else if ("w006217".equals(callformtype))
				ititlebar = R.string.c001_app_name_guzhangxiubu_daolu;
			else if ("w006227".equals(callformtype))
				ititlebar = R.string.c001_app_name_guzhangxiubu_gongjiao;
			else if ("w006310".equals(callformtype))
				ititlebar = R.string.c001_app_name_guzhanghecha_daolu;

			// 带值的界面
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity,
					ititlebar);
			this.iniTabHost_Accept();
			this.iniButton();
			this.iniQueryData();
			this.iniAttaList();
		}

		Button searchbutton = (Button) this
				.findViewById(R.id.c001_bxianshibaidu);
		searchbutton.setOnClickListener(this);
		// The map button is shown for every form except the new report.
		if (!"w006200".equals(callformtype)) {
			searchbutton.setVisibility(View.VISIBLE);
		}
		if (m_ReadOnly) {
			enableButton(m_ReadOnly);
		}
		// The settlement form w006206 uses call id 4 with executor mode 2. Every other form uses
		// call id 1 with mode 0.
		int calltype = 0;
		if ("w006206".equals(callformtype)) {
			calltype = 4;

		} else {
			calltype = 1;
		}
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				calltype == 4 ? 2 : 0);
		cExecutor.setID(calltype);
		cExecutor.setCallId(calltype);
		cExecutor.start();
	}

	// 按提交方式提交：m_submittype为"2"或b为true时直接后台提交，为"1"时询问是否后台提交
	private void submit_sub(final int callType, boolean b) {
		// Background submit happens when m_submittype is "2" or b is true. A value of "1" asks the
		// user first. Any other value, including null, submits in the foreground.
		if (!"2".equals(m_submittype) && !b) {
			if ("1".equals(m_submittype)) {
				new AlertDialog.Builder(C001_ReportActivityOld.this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
												C001_ReportActivityOld.this, 0);
										cExecutor.setID(callType);
										cExecutor.setCallId(callType);
										cExecutor.setTaskSubmit(true);
										cExecutor.start();
									}
								}).setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
												C001_ReportActivityOld.this, 0);
										cExecutor.setID(callType);
										cExecutor.setCallId(callType);
										cExecutor.setTaskSubmit(false);
										cExecutor.start();
									}
								}).show();
			} else {
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setID(callType);
				cExecutor.setCallId(callType);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
		} else {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		}
	}

	private void askdlg_submit(final int calltype, final String sMsg,
			final boolean bbacksubmit) {

		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setIcon(R.drawable.information).setTitle("询问")
				.setMessage(sMsg).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Button) C001_ReportActivityOld.this
										.findViewById(m_vid))
										.setEnabled(false);
								submit_sub(calltype, bbacksubmit);

							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * The dialog shows textEntryView so the user can type the return reason.
	 */
	private void askdlg_back(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing bResponse makes genParams_Dispatch send the typed text
								// as the return reason for call type 3.
								bResponse = false;
								((Button) C001_ReportActivityOld.this
										.findViewById(m_vid))
										.setEnabled(false);
								submit_sub(3, bbacksubmit);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	private void askdlg_delay(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// As with a return, bResponse is cleared so the typed text is what
								// gets sent, here under call type 11.
								bResponse = false;
								((Button) C001_ReportActivityOld.this
										.findViewById(m_vid))
										.setEnabled(false);
								// The call passes false, so whether this submit runs in the
								// background depends only on m_submittype.
								submit_sub(11, false);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * The close dialog also shows textEntryView, and its text becomes 办结说明 when genParams_Dispatch
	 * is called with true. bResponse is left unchanged.
	 */
	private void askdlg_banjie(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Button) C001_ReportActivityOld.this
										.findViewById(m_vid))
										.setEnabled(false);
								submit_sub(6, bbacksubmit);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}
}
