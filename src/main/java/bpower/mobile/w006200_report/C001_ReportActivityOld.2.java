package bpower.mobile.w006200_report;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Report form screen, with the layout chosen by callformtype. Most handlers are on this activity
 * itself: clicks, item selection, gestures, touch and pull-to-refresh on the attachment lists.
 */
public class C001_ReportActivityOld extends BPowerRPCTabActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Positional query record. The meaning of each index depends on callformtype, so reading it
	 * needs a known layout per form type.
	 */
	private String[] QueryData;
	private AttachAdapter attaAdapter;
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	private String callformtype;
	/**
	 * When false, the main submit button is relabelled 退回 for the response and dispatch form
	 * types.
	 */
	private boolean bResponse;
	/**
	 * An empty string means no server time, and iniButton falls back to the device clock.
	 */
	private String m_servertime;

	// 将传入的查询数据填充到页面控件，并按表单类型控制控件显示
	private void iniQueryData() {
		((TextView) findViewById(R.id.c001_txtguzhangbianhao))
				.setText(QueryData[2]);
		((TextView) findViewById(R.id.c001_txtbaozhangshijian))
				.setText(QueryData[3]);
		((TextView) findViewById(R.id.c001_txtguzhangluming))
				.setText(QueryData[4]);
		((TextView) findViewById(R.id.c001_txtguzhangleixing))
				.setText(QueryData[5]);
		((TextView) findViewById(R.id.c001_txtsheshileixing))
				.setText(QueryData[6]);
		((TextView) findViewById(R.id.c001_txtyijiquyu)).setText(QueryData[7]);
		((TextView) findViewById(R.id.c001_txterjiquyu)).setText(QueryData[8]);
		((TextView) findViewById(R.id.c001_txtbaozhangdanwei))
				.setText(QueryData[9]);
		((TextView) findViewById(R.id.c001_txtguzhangmiaoshu))
				.setText(QueryData[10]);
		((TextView) findViewById(R.id.c001_txtguzhangfashengdi))
				.setText(QueryData[11]);
		((TextView) findViewById(R.id.c001_txtbaozhanglaiyuan))
				.setText(QueryData[12]);// 报障来源
		// The w006201/w006211/w006221 types hide the biaoduan row. The w006202/3/12/13/22/23 types
		// hide the damage-degree row instead. Every other type keeps both rows. Visibility 8 is
		// View.GONE.
		if (!"w006201".equals(callformtype)
				&& !"w006211".equals(callformtype)
				&& !"w006221".equals(callformtype)) {
			if ("w006202".equals(callformtype)
					|| "w006203".equals(callformtype)
					|| "w006212".equals(callformtype)
					|| "w006213".equals(callformtype)
					|| "w006222".equals(callformtype)
					|| "w006223".equals(callformtype)) {
				View llsunhuaichengdu = findViewById(R.id.c001_llsunhuaichengdu);
				llsunhuaichengdu.setVisibility(8);
			}
		} else {
			View llbiaoduan = findViewById(R.id.c001_llbiaoduan);
			llbiaoduan.setVisibility(8);
		}
		// -------外系统编号-----------
		View layoutbianhao = findViewById(R.id.c001_layoutbianhao);
		// The external-system rows are shown for every form type. This block always reads
		// QueryData[13], so the array needs at least 14 entries.
		layoutbianhao.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.c001_txtwaixitongbianhao))
				.setText(QueryData[13]);
		// -------外系统名称-----------
		View layoutmingcheng = findViewById(R.id.c001_layoutmingcheng);
		// The name row is made visible here, but its text is only filled in the non-a006201
		// branch.
		layoutmingcheng.setVisibility(View.VISIBLE);

		// a006201 uses another index layout. It overwrites the values set above, and this ordering
		// matters. Road name, reporting unit and location are cleared rather than kept. The
		// highest index read is 14, so 15 entries are enough.
		if ("a006201".equals(callformtype)) {
			((TextView) findViewById(R.id.c001_txtguzhangbianhao))
					.setText(QueryData[1]);
			((TextView) findViewById(R.id.c001_txtbaozhangshijian))
					.setText(QueryData[4]);
			((TextView) findViewById(R.id.c001_txtguzhangluming))
					.setText("");
			((TextView) findViewById(R.id.c001_txtguzhangleixing))
					.setText(QueryData[7]);
			((TextView) findViewById(R.id.c001_txtsheshileixing))
					.setText(QueryData[14]);
			((TextView) findViewById(R.id.c001_txtyijiquyu))
					.setText(QueryData[8]);
			((TextView) findViewById(R.id.c001_txterjiquyu))
					.setText(QueryData[9]);
			((TextView) findViewById(R.id.c001_txtbaozhangdanwei))
					.setText("");
			((TextView) findViewById(R.id.c001_txtguzhangmiaoshu))
					.setText(QueryData[11]);

			((TextView) findViewById(R.id.c001_txtguzhangfashengdi))
					.setText("");

			((TextView) findViewById(R.id.c001_txtbaozhanglaiyuan))
					.setText(QueryData[10]);

			((TextView) findViewById(R.id.c001_txtsunhuaichengdu2))
			.setText(QueryData[6]);

		}
		else {
			((TextView) findViewById(R.id.c001_txtwaixitongmingcheng))
					.setText(QueryData[14]);
			((TextView) findViewById(R.id.c001_txtsunhuaichengdu2))
					.setText(QueryData[18]);
			((TextView) findViewById(R.id.c001_txtbiaoduan))
					.setText(QueryData[19]);
			((EditText) findViewById(R.id.c001_etshenbaodaolu))
					.setText(QueryData[20]);
			((EditText) findViewById(R.id.c001_etbiaozhundaolu))
					.setText(QueryData[21]);
			((TextView) findViewById(R.id.c001_txtchaoshishijian))
					.setText(QueryData[22]);
			((TextView) findViewById(R.id.c001_txtguanlixiaqu))
					.setText(QueryData[23]);
			((TextView) findViewById(R.id.c001_txtsheshileibie))
					.setText(QueryData[24]);
			((TextView) findViewById(R.id.c001_txtwaibuxitongbianhao2))
					.setText(QueryData[25]);
			((TextView) findViewById(R.id.c001_txtdangqianchuliyijian))
					.setText(QueryData[26]);
			// The processing-stage row is only revealed for these four types, and it reads index
			// 27.
			if ("w006207".equals(callformtype)
					|| "w006217".equals(callformtype)
					|| "w006227".equals(callformtype)
					|| "w006310".equals(callformtype)) {
				((TextView) findViewById(R.id.c001_txtdangqianchulihuanjie))
						.setText(QueryData[27]);// 处理环节
				findViewById(R.id.c001_lldangqianchulihuanjie).setVisibility(
						View.VISIBLE);
			}
			// Facility category at index 24 decides the extra rows. 道路设施 reads index 28. 公交设施
			// reads 29 to 32, so that record needs at least 33 entries. Any other category reads
			// nothing beyond 27.
			if ("道路设施".equals(QueryData[24])) {
				((TextView) findViewById(R.id.c001_txtcailiaoleixing))
						.setText(QueryData[28]);// 材料类型
				findViewById(R.id.c001_llcailiaoleixing2).setVisibility(
						View.VISIBLE);
			} else if ("公交设施".equals(QueryData[24])) {
				((TextView) findViewById(R.id.c001_txtduixiangbianhao2))
						.setText(QueryData[29]);// 对象编号
				findViewById(R.id.c001_llduixiangbianhao2).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.c001_txtduixiangmingcheng2))
						.setText(QueryData[30]);// 对象名称
				findViewById(R.id.c001_llduixiangmingcheng2).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.c001_txtduixiangsuoshuquyu2))
						.setText(QueryData[31]);// 所属区域
				findViewById(R.id.c001_llduixiangsuoshuquyu2).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.c001_txtduixiangfangwei2))
						.setText(QueryData[32]);// 方位
				findViewById(R.id.c001_llduixiangfangwei2).setVisibility(
						View.VISIBLE);
			}
		}

	}

	/* 附件列表 */
	private void iniAttaList() {
		// Attachments being added by the user. Touch events go to this activity for gesture
		// handling.
		ListView lvatta = (ListView) findViewById(R.id.c001_lvatta);
		attaAdapter = new AttachAdapter(this);
		lvatta.setAdapter(attaAdapter);
		lvatta.setOnTouchListener(this);
		lvatta.setLongClickable(true);
	}

	/* 派单附件列表 */
	private void iniAttaList_dispatch(Cursor cursor) {
		PullToRefreshListView lvatta = (PullToRefreshListView) findViewById(R.id.c001_lvviewatta);
		// The cursor is passed to the adapter together with the form type. Refresh and item taps
		// come back to this activity.
		viewattaAdapter = new C001_ViewAttachCursorAdapter(this, cursor, true, callformtype);
		lvatta.setAdapter(viewattaAdapter);
		lvatta.setOnRefreshListener(this);
		lvatta.setOnItemClickListener(this);

	}

	/* 控制不同form的按钮显示不同 */
	private void iniButton_Dispatch() {
		// Photo and import are always hidden on dispatch forms, and cancel is always wired.
		Button bphoto = (Button) findViewById(R.id.c001_bphoto);
		bphoto.setVisibility(View.GONE);
		Button bimport = (Button) findViewById(R.id.c001_bimport);
		bimport.setVisibility(View.GONE);
		Button bcancle = (Button) findViewById(R.id.c001_bcancle);
		bcancle.setOnClickListener(this);
		Button bsubmit = (Button) findViewById(R.id.c001_bsubmit);

		Button bback = (Button) findViewById(R.id.c001_bback);
		Button bbanjie = (Button) findViewById(R.id.c001_bbanjie);
		Button bsubmit_back = (Button) findViewById(R.id.c001_bsubmit_back);
		Button bback_back = (Button) findViewById(R.id.c001_bback_back);
		Button bbanjie_back = (Button) findViewById(R.id.c001_bbanjie_back);
		if ("w006201".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006221".equals(callformtype)) {
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
			bbanjie.setVisibility(View.VISIBLE);
			bbanjie.setOnClickListener(this);
			bback_back.setVisibility(View.VISIBLE);
			bback_back.setOnClickListener(this);
			bbanjie_back.setVisibility(View.VISIBLE);
			bbanjie_back.setOnClickListener(this);
			// When bResponse is false, only the main button is relabelled. The background button
			// keeps its layout text.
			if (bResponse) {
				bsubmit.setText("派单");
				bsubmit_back.setText("后台派单");
			} else {
				bsubmit.setText("退回");
			}
		} else if ("a006201".equals(callformtype)) {

			// a006201 hides the whole button bar, yet the submit listeners below are still
			// attached.
			View view = findViewById(R.id.c001_btn_layout);
			view.setVisibility(View.GONE);

		} else if ("w006202".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006222".equals(callformtype)) {
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
			bbanjie.setVisibility(View.VISIBLE);
			bbanjie.setOnClickListener(this);
			bback_back.setVisibility(View.VISIBLE);
			bback_back.setOnClickListener(this);
			bbanjie_back.setVisibility(View.VISIBLE);
			bbanjie_back.setOnClickListener(this);
			if (bResponse) {
				bsubmit.setText("接收");
				bsubmit_back.setText("后台接收");
			} else {
				bsubmit.setText("退回");
			}
		} else if ("w006224".equals(callformtype)) {
			// w006224 only gets the back button here. Its labels come from iniButton.
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
		}
		// w006206 is the only type with no submit buttons. Every other type, including ones with
		// no branch above, gets listeners on both buttons.
		if ("w006206".equals(callformtype)) {
			bsubmit.setVisibility(View.GONE);
			bsubmit_back.setVisibility(View.GONE);
		} else {
			bsubmit.setOnClickListener(this);
			bsubmit_back.setOnClickListener(this);
		}
	}

	/**
	 * true disables the buttons and false enables them. Both values set every listed button,
	 * including the video button, to GONE.
	 */
	private void enableButton(boolean flag) {
		((Button) findViewById(R.id.c001_bphoto)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bimport)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bsubmit)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bbanjie)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bback)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bvidio)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bsubmit_back)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bbanjie_back)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bback_back)).setEnabled(!flag);
		((Button) findViewById(R.id.c001_bphoto)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bimport)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bsubmit)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bbanjie)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bback)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bsubmit_back)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bbanjie_back)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bback_back)).setVisibility(View.GONE);
		((Button) findViewById(R.id.c001_bvidio)).setVisibility(View.GONE);
	}

	/* 控制不同form的按钮显示不同 */
	private void iniButton() {
		Button bphoto = (Button) findViewById(R.id.c001_bphoto);
		bphoto.setOnClickListener(this);
		Button bimport = (Button) findViewById(R.id.c001_bimport);
		bimport.setOnClickListener(this);
		Button bsubmit = (Button) findViewById(R.id.c001_bsubmit);
		bsubmit.setOnClickListener(this);

		Button bback = (Button) findViewById(R.id.c001_bback);
		Button bbanjie = (Button) findViewById(R.id.c001_bbanjie);
		Button bsubmit_back = (Button) findViewById(R.id.c001_bsubmit_back);
		bsubmit_back.setOnClickListener(this);
		Button bback_back = (Button) findViewById(R.id.c001_bback_back);
		Button bbanjie_back = (Button) findViewById(R.id.c001_bbanjie_back);
		// A new report also wires the object-number field and the nearby/all station buttons to
		// this activity.
		if ("w006200".equals(callformtype)) {
			bsubmit.setText("报障");
			bsubmit_back.setText("后台报障");
			((TextView) findViewById(R.id.c001_txtduixiangbianhao))
					.setOnClickListener(this);
			((Button) findViewById(R.id.c001_bshezhifujinzhandian))
					.setOnClickListener(this);
			((Button) findViewById(R.id.c001_bshezhisuoyouzhandian))
					.setOnClickListener(this);
			((TextView) findViewById(R.id.c001_etduixiangbianhao))
					.setOnClickListener(this);

		} else if ("w006203".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006223".equals(callformtype)) {
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
			bbanjie.setVisibility(View.VISIBLE);
			bbanjie.setOnClickListener(this);
			bback_back.setVisibility(View.VISIBLE);
			bback_back.setOnClickListener(this);
			bbanjie_back.setVisibility(View.VISIBLE);
			bbanjie_back.setOnClickListener(this);
			if (bResponse) {
				bsubmit.setText("响应");
				bsubmit_back.setText("后台响应");
			} else
				bsubmit.setText("退回");
		} else if ("w006204".equals(callformtype)
				|| "w006214".equals(callformtype)
				|| "w006224".equals(callformtype)) {
			// This group shows no back buttons, except w006224.
			if (bResponse) {
				bsubmit.setText("修复");
				bsubmit_back.setText("后台修复");
			} else {
				bsubmit.setText("退回");

			}
			if ("w006224".equals(callformtype)) {
				bback.setVisibility(View.VISIBLE);
				bback.setOnClickListener(this);
			}
		} else if ("w006207".equals(callformtype)
				|| "w006217".equals(callformtype)
				|| "w006227".equals(callformtype)) {
			// w006207/17/27 and w006310 relabel only the main button. The background button keeps
			// its layout text.
			if (bResponse)
				bsubmit.setText("反馈");
			else {
				bsubmit.setText("退回");
			}
		} else if ("w006310".equals(callformtype)) {
			if (bResponse)
				bsubmit.setText("核查");
			else {
				bsubmit.setText("退回");
			}
		} else if ("w006205".equals(callformtype)
				|| "w006215".equals(callformtype)
				|| "w006225".equals(callformtype)) {
			// Approval forms get back buttons but no banjie buttons.
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
			bback_back.setVisibility(View.VISIBLE);
			bback_back.setOnClickListener(this);
			if (bResponse) {
				bsubmit.setText("通过");
				bsubmit_back.setText("后台通过");
			} else
				bsubmit.setText("退回");
		}
		Button bcancle = (Button) findViewById(R.id.c001_bcancle);
		bcancle.setOnClickListener(this);

		((TextView) findViewById(R.id.c001_etbaozhangren))
				.setText(ClientKernel.getKernel().getUserName());
		((TextView) findViewById(R.id.c001_etbaozhangdanwei))
				.setText(ClientKernel.getKernel().getUserOrg());
		// Reporter, unit and time are filled for every form type, using the system display date
		// format.
		SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams()
				.getDisplayDateTimeFormat());
		// 无服务器时间时使用本机当前时间
		((TextView) findViewById(R.id.c001_etbaozhangshijian))
				.setText("".equals(m_servertime) ? sDF.format(new Date())
						: m_servertime);
	}

	/**
	 * Hides the selector, its label and the description field together.
	 */
	private void iniCombox_visible() {
		Spinner spyuanyin = (Spinner) findViewById(R.id.c001_spxuanze);
		spyuanyin.setVisibility(View.GONE);
		TextView txtxuanze = (TextView) findViewById(R.id.c001_txtxuanze);
		txtxuanze.setVisibility(View.GONE);
		TextView txtpaidanshuoming = (TextView) findViewById(R.id.c001_txtpaidanshuoming);
		txtpaidanshuoming.setVisibility(View.GONE);
		EditText etpaidanshuoming = (EditText) findViewById(R.id.c001_etpaidanshuoming);
		etpaidanshuoming.setVisibility(View.GONE);
	}

	/* 用传入的选项初始化选择下拉框 */
	private void iniCombox_Response_Dispatch(String[] reasons) {
		// Fills the selector with the given options. Selections are reported to this activity.
		Spinner spyuanyin = (Spinner) findViewById(R.id.c001_spxuanze);
		ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reasons);
		aaAdapterYuanYin
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spyuanyin.setAdapter(aaAdapterYuanYin);
		spyuanyin.setOnItemSelectedListener(this);

		((TextView) findViewById(R.id.c001_txtxuanze))
				.setText(R.string.c001_xuanze);
		TextView txtpaidanshuoming = (TextView) findViewById(R.id.c001_txtpaidanshuoming);
		txtpaidanshuoming.setText(R.string.c001_qiyemingcheng);

		// The description label is relabelled but then hidden with its field, so only the selector
		// and its label can stay visible.
		EditText txtshuoming = (EditText) findViewById(R.id.c001_etpaidanshuoming);
		txtshuoming.setVisibility(View.GONE);
		txtpaidanshuoming.setVisibility(View.GONE);
	}

}
