package bpower.mobile.w006200_report;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Screen that submits, closes or returns fault forms. Each action first checks whether a
 * background task for the same form and record is already queued, and asks before replacing it.
 */
public class C001_ReportActivity extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	/**
	 * Loaded on first use by completed2Server or back2Server, then kept for later calls.
	 */
	private INIFile iniFile;

	private View textEntryView;
	
	private String m_guid;

	public String[] QueryData;

	private String callformtype;

	private boolean bResponse;

	public List<AttachInfor> attaList;

	public String m_data;

	/**
	 * Builds the close-reason spinner from the INI file, then opens the close dialog. If a
	 * matching background task exists, it first asks whether to replace it.
	 */
	public void completed2Server() {
		// When the file cannot be opened, a toast is shown and no dialog opens. iniFile stays
		// null, so the next call tries again.
		if (iniFile == null) {
			FileInputStream cFileIn;
			try {
				cFileIn = new FileInputStream(FaultParam);
			} catch (FileNotFoundException e1) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
				return;
			}
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
		}

		// A missing or zero Count gives an empty spinner. Reasons sit under keys "1" to "Count",
		// so Count=3 reads keys 1, 2 and 3. A missing key shows as an empty entry.
		int iCount = iniFile.getIntegerProperty("办结原因", "Count", 0);

		String[] aryyuanyin = new String[iCount];

		for (int i = 0; i < iCount; i++) {
			aryyuanyin[i] = iniFile.getStringProperty("办结原因",
					String.valueOf(i + 1), "");
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		textEntryView = inflater.inflate(R.layout.c001_backdlg, null);

		Spinner spyuanyin = (Spinner) textEntryView
				.findViewById(R.id.c001_spxuanzetuihui);

		ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, aryyuanyin);
		aaAdapterYuanYin
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spyuanyin.setAdapter(aaAdapterYuanYin);
		spyuanyin.setOnItemSelectedListener(this);

		TextView t = (TextView) textEntryView
				.findViewById(R.id.c001_txtxuanzetuihui);
		t.setText(R.string.c001_xuanzebanjie);

		TextView txttuihuishuoming = (TextView) textEntryView
				.findViewById(R.id.c001_txttuihuishuoming);
		txttuihuishuoming.setText(R.string.c001_banjieyuanyin);

		String eventID = "";
		// QueryData must be non-null here. The matching entry is expected as "\"故障编号\":\"value\"".
		// Its second colon-separated part, with quotes removed, becomes the event id. With no such
		// entry eventID stays "", and the task key ends in "_".
		for (int j = 0; j < QueryData.length; j++) {
			if (QueryData[j].startsWith("\"故障编号\"")) {
				eventID = QueryData[j].split(":")[1].replace("\"", "");
				break;
			}
		}

		// Task key is form type, an underscore and event id. back2Server builds the same key.
		final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(String.format("%s_%s",callformtype,eventID), 1);
		if (bgtask != null) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage("此单已经在后台提交中，是否再次提交？")
					.setPositiveButton(
							"是",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									
									// Answering yes deletes the queued task before the dialog
									// opens again. Answering no leaves it queued and does nothing
									// else.
									ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());
									askdlg_banjie("办结原因",false);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else {
			askdlg_banjie("办结原因",false);
		}


	}

	public void back2Server() {
		if ("w006203".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006223".equals(callformtype)
				|| "w009143".equals(callformtype)) {
			// Only a non-null empty attachment list blocks here. A null list skips the photo
			// check.
			if (attaList != null && attaList.size() < 1) {
				PublicTools.displayLongToast("故障响应环节必须有照片！");
				return;
			}
		}
		if (iniFile == null) {
			FileInputStream cFileIn;
			try {
				cFileIn = new FileInputStream(FaultParam);
			} catch (FileNotFoundException e1) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
				return;
			}
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
		}

		// Same lookup as in completed2Server, but under the return-reason section.
		int iCount = iniFile.getIntegerProperty("故障退回原因", "Count", 0);

		String[] aryyuanyin = new String[iCount];

		for (int i = 0; i < iCount; i++) {
			aryyuanyin[i] = iniFile.getStringProperty("故障退回原因",
					String.valueOf(i + 1), "");
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		textEntryView = inflater.inflate(R.layout.c001_backdlg, null);

		Spinner spyuanyin = (Spinner) textEntryView
				.findViewById(R.id.c001_spxuanzetuihui);

		ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, aryyuanyin);
		aaAdapterYuanYin
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spyuanyin.setAdapter(aaAdapterYuanYin);
		spyuanyin.setOnItemSelectedListener(this);

		String eventID = "";
		for (int j = 0; j < QueryData.length; j++) {
			System.out.println("the qrydata is " + QueryData[j]);
			if (QueryData[j].startsWith("\"故障编号\"")) {
				eventID = QueryData[j].split(":")[1].replace("\"", "");
				break;
			}
		}

		final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(String.format("%s_%s", callformtype, eventID), 1);
		if (bgtask != null) {
			new AlertDialog.Builder(C001_ReportActivity.this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage("此单已经在后台提交中，是否再次提交？")
					.setPositiveButton(
							"是",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());
									askdlg_back("故障退回原因",false);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();

			return;
		} else {
			askdlg_back("故障退回原因",false);
		}

	}

	/**
	 * 提交前检查必需的照片，按表单类型确定提示和调用类型，确认后提交数据
	 * 
	 * @param result
	 *            - String
	 */
	public void submit2Server(String result) {
		// Stored before any check, so it is kept even when a photo check stops the submit.
		m_data = result;

		System.out.println("m_data is " + m_data);

		// Photo checks run only when bResponse is set. Repair-step and response-step forms each
		// need at least one attachment.
		if (bResponse) {
			if ("w006204".equals(callformtype)
					|| "w006214".equals(callformtype)
					|| "w006224".equals(callformtype)
					|| "w009144".equals(callformtype)) {
				if (attaList != null && attaList.size() < 1) {
					PublicTools.displayLongToast("故障修复环节必须有照片！");
					return;
				}
			}

			if ("w006203".equals(callformtype)
					|| "w006213".equals(callformtype)
					|| "w006223".equals(callformtype)
					|| "w009143".equals(callformtype)) {
				if (attaList != null && attaList.size() < 1) {
					PublicTools.displayLongToast("故障响应环节必须有照片！");
					return;
				}
			}
		}

		// Form types not listed below leave the confirmation message empty.
		String sTitle = "";

		if ("w006200".equals(callformtype) || "w009141".equals(callformtype)
				|| "w006219".equals(callformtype)
				|| "w006229".equals(callformtype)) {
			sTitle = "报障数据提交后不可修改，是否提交？";
		} else if ("w006201".equals(callformtype)) {
			sTitle = "故障派单数据提交后不可修改，是否提交？";
		} else if ("w006202".equals(callformtype)
				|| "w009142".equals(callformtype)) {
			sTitle = "故障处理数据提交后不可修改，是否提交？";
		} else if ("w006203".equals(callformtype)
				|| "w009143".equals(callformtype)) {
			sTitle = "故障响应数据提交后不可修改，是否提交？";
		} else if ("w006204".equals(callformtype)
				|| "w009144".equals(callformtype)) {
			sTitle = "故障修复数据提交后不可修改，是否提交？";
		} else if ("w006205".equals(callformtype)) {
			sTitle = "故障验收数据提交后不可修改，是否提交？";
		} else if ("w006211".equals(callformtype)) {
			sTitle = "道路故障派单数据提交后不可修改，是否提交？";
		} else if ("w006212".equals(callformtype)) {
			sTitle = "道路故障处理数据提交后不可修改，是否提交？";
		} else if ("w006213".equals(callformtype)) {
			sTitle = "道路故障响应数据提交后不可修改，是否提交？";
		} else if ("w006214".equals(callformtype)) {
			sTitle = "道路故障修复数据提交后不可修改，是否提交？";
		} else if ("w006215".equals(callformtype)) {
			sTitle = "道路故障验收数据提交后不可修改，是否提交？";
		} else if ("w006221".equals(callformtype)) {
			sTitle = "公交设施故障派单数据提交后不可修改，是否提交？";
		} else if ("w006222".equals(callformtype)) {
			sTitle = "公交设施故障处理数据提交后不可修改，是否提交？";
		} else if ("w006223".equals(callformtype)) {
			sTitle = "公交设施故障响应数据提交后不可修改，是否提交？";
		} else if ("w006224".equals(callformtype)) {
			sTitle = "公交设施故障修复数据提交后不可修改，是否提交？";
		} else if ("w006225".equals(callformtype)) {
			sTitle = "公交设施故障验收数据提交后不可修改，是否提交？";
		}
		else if ("w006207".equals(callformtype)) {
			sTitle = "反馈处理数据提交后不可修改，是否提交？";
		}

		else if ("w006217".equals(callformtype)) {
			sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
		}

		else if ("w006227".equals(callformtype)) {
			sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
		}

		else if ("w006310".equals(callformtype)) {
			sTitle = "核查数据提交后不可修改，是否提交？";
		}

		// 2 for the report forms and 3 for every later step. Any other form type keeps 0.
		int calltype = 0;

		if ("w006200".equals(callformtype) || "w009141".equals(callformtype)
				|| "w006219".equals(callformtype)
				|| "w006229".equals(callformtype)) {
			calltype = 2;
		} else if ("w006201".equals(callformtype)
				|| "w006202".equals(callformtype)
				|| "w006203".equals(callformtype)
				|| "w006204".equals(callformtype)
				|| "w006205".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006214".equals(callformtype)
				|| "w006215".equals(callformtype)
				|| "w006221".equals(callformtype)
				|| "w006222".equals(callformtype)
				|| "w006223".equals(callformtype)
				|| "w006224".equals(callformtype)
				|| "w006225".equals(callformtype)
				|| "w006207".equals(callformtype)
				|| "w006217".equals(callformtype)
				|| "w006227".equals(callformtype)
				|| "w006310".equals(callformtype)
				|| "w009142".equals(callformtype)
				|| "w009143".equals(callformtype)
				|| "w009144".equals(callformtype)) {
			calltype = 3;
		}

		// Final copies so the button listener can pass them on.
		final int icalltype = calltype;
		final String sMsg = sTitle;

		// Unlike the close and return flows, this key uses QueryData[2] as the record id, or
		// m_guid when QueryData is null.
		final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
				String.format("%s_%s", callformtype,
						QueryData == null ? m_guid : QueryData[2]),1);
		if (bgtask != null) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage("此单已经在后台提交中，是否再次提交？")
					.setPositiveButton(
							"是",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());
									askdlg_submit(icalltype, sMsg,false);
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else {
			askdlg_submit(icalltype, sMsg,false);
		}

	}


}
