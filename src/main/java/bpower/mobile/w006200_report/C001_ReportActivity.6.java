package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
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
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;

/**
 * Form screen shared by every fault workflow step. The step is chosen by callformtype, for example
 * "w006200" to report or "w006204" to repair. Paired "w0091xx" codes reuse the labels of the
 * matching "w0062xx" step. onClick dispatches on the clicked view id.
 */
public class C001_ReportActivity extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	/**
	 * This INI file supplies the send-back and close reasons. It is opened on the first use by
	 * either button and then cached in iniFile for the life of the activity.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	private INIFile iniFile;
	private AttachAdapter attaAdapter;
	private View textEntryView;
	/**
	 * This holds the id of the last clicked view. The dialog callbacks below read it when their
	 * button is pressed, not when the dialog was built, to choose the plain or the "_back"
	 * variant.
	 */
	private int m_vid;

	public String[] QueryData;

	private String m_getshowmaptype;
	private String callformtype;
	private boolean m_ReadOnly;

	private boolean bResponse;

	private String m_guid;
	private String sImageName;
	private String sFullFileImageName;
	private String sVidioName;
	private String sFullFileVideoName;

	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/";

	@Override
	public void onClick(View v) {
		m_vid = v.getId();
		// The generated name is kept so the import result can be stored under it. The picker
		// answers with request code c001_bimport.
		if (m_vid == R.id.c001_bimport) {
			sImageName = String.format("%s%s",
					PublicTools.genFileName(),
					".jpg");

			Intent intent = new Intent();
			intent.putExtra("explorer_title", "文件管理器");
			intent.setDataAndType(Uri.fromFile(new File("/sdcard")),
					"image/jpg");
			intent.setClass(C001_ReportActivity.this, ExDialog.class);
			startActivityForResult(intent, R.id.c001_bimport);
		} else if (m_vid == R.id.c001_bshezhibiaozhundaolu
				|| m_vid == R.id.c001_bshezhishenbaodaolu) {
			// Both road buttons open the same query screen. The request code is the clicked id, so
			// the result can tell which road field to fill.
			Intent intent = new Intent("bpower.mobile.w006220_query",
					Uri.parse(String.format("calltype://%s",
							"w006300")));
			StringBuffer scon = new StringBuffer();
			"w006200".equals(callformtype);
			intent.putExtra("QueryCondition", scon.toString());

			startActivityForResult(intent, m_vid);
		} else if (m_vid == R.id.c001_txtduixiangbianhao
				|| m_vid == R.id.c001_etduixiangbianhao
				|| m_vid == R.id.c001_bshezhifujinzhandian
				|| m_vid == R.id.c001_bshezhisuoyouzhandian) {
			// Four views open the station picker. isAll is true only for the all-stations button.
			Intent intent = new Intent("bpower.mobile.w006201_report",
					Uri.parse(String.format("calltype://%s",
							"w006290")));
			if (m_vid == R.id.c001_bshezhisuoyouzhandian) {
				intent.putExtra("isAll", true);
			} else {
				intent.putExtra("isAll", false);

			}

			// The result always comes back under c001_txtduixiangbianhao, whichever of the four
			// views was clicked.
			startActivityForResult(intent, R.id.c001_txtduixiangbianhao);
		} else if (m_vid == R.id.c001_bphoto) {
			try {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				sImageName = String.format("%s%s",
						PublicTools.genFileName(),
						".jpg");

				String sFuncName = "故障";
				if ("w006200".equals(callformtype)
						|| "w009141".equals(callformtype)) {
					sFuncName = "故障报修";
				} else if ("w006201".equals(callformtype)) {
					sFuncName = "故障分派";
				} else if ("w006202".equals(callformtype)
						|| "w009142".equals(callformtype)) {
					sFuncName = "接障处理";
				} else if ("w006203".equals(callformtype)
						|| "w009143".equals(callformtype)) {
					sFuncName = "故障响应";
				} else if ("w006204".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					sFuncName = "故障修复";
				} else if ("w006205".equals(callformtype)) {
					sFuncName = "故障验收";
				} else if ("w006211".equals(callformtype)) {
					sFuncName = "道路故障分派";
				} else if ("w006212".equals(callformtype)) {
					sFuncName = "道路接障处理";
				} else if ("w006213".equals(callformtype)) {
					sFuncName = "道路故障响应";
				} else if ("w006214".equals(callformtype)) {
					sFuncName = "道路故障修复";
				} else if ("w006215".equals(callformtype)) {
					sFuncName = "道路故障验收";
				} else if ("w006221".equals(callformtype)) {
					sFuncName = "公交设施故障分派";
				} else if ("w006222".equals(callformtype)) {
					sFuncName = "公交设施接障处理";
				} else if ("w006223".equals(callformtype)) {
					sFuncName = "公交设施故障响应";
				} else if ("w006224".equals(callformtype)) {
					sFuncName = "公交设施故障修复";
				} else if ("w006225".equals(callformtype)) {
					sFuncName = "公交设施故障验收";
				} else if ("w006207".equals(callformtype)) {
					sFuncName = "反馈处理";
				} else if ("w006217".equals(callformtype)) {
					sFuncName = "道路反馈处理";
				} else if ("w006227".equals(callformtype)) {
					sFuncName = "公交设施反馈处理";
				} else if ("w006310".equals(callformtype)) {
					sFuncName = "核查处理";
				}

				String sPath = ImagesPath;
				File out = new File(sPath);

				if (!out.exists()) {
					out.mkdirs();
				}

				// The subfolder name is "<callformtype>_<step name>". For example, "w006204" gives
				// dir_img/w006204_故障修复/. An unlisted type falls back to the 故障 label. The result
				// is stored back into ImagesPath.
				ImagesPath = String.format("%s%s_%s/",
						sPath, callformtype, sFuncName);
				out = new File(ImagesPath_tmp);
				if (!out.exists()) {
					out.mkdirs();
				}

				out = new File(ImagesPath);
				if (!out.exists()) {
					out.mkdirs();
				}

				// The full name points into the step subfolder. The capture target is the temp
				// folder under the same file name.
				sFullFileImageName = String.format("%s%s",
						ImagesPath, sImageName);

				// the camera writes into the temp folder first
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

				startActivityForResult(intent, R.id.c001_bphoto);
			} catch (Exception exception) {
			}
		} else if (m_vid == R.id.c001_bvidio) {
			try {

				String sPath = PublicTools.PATH_BPOWER + "dir_video/";
				File out = new File(sPath);

				if (!out.exists()) {
					out.mkdirs();
				}

				sVidioName = String.format("%s%s",
						PublicTools.genFileName(),
						".mp4");

				String sFuncName = "故障";
				if ("w006200".equals(callformtype)
						|| "w009141".equals(callformtype)) {
					sFuncName = "故障报修";
				} else if ("w006201".equals(callformtype)) {
					sFuncName = "故障分派";
				} else if ("w006202".equals(callformtype)
						|| "w009142".equals(callformtype)) {
					sFuncName = "接障处理";
				} else if ("w006203".equals(callformtype)
						|| "w009143".equals(callformtype)) {
					sFuncName = "故障响应";
				} else if ("w006204".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					sFuncName = "故障修复";
				} else if ("w006205".equals(callformtype)) {
					sFuncName = "故障验收";
				} else if ("w006211".equals(callformtype)) {
					sFuncName = "道路故障分派";
				} else if ("w006212".equals(callformtype)) {
					sFuncName = "道路接障处理";
				} else if ("w006213".equals(callformtype)) {
					sFuncName = "道路故障响应";
				} else if ("w006214".equals(callformtype)) {
					sFuncName = "道路故障修复";
				} else if ("w006215".equals(callformtype)) {
					sFuncName = "道路故障验收";
				} else if ("w006221".equals(callformtype)) {
					sFuncName = "公交设施故障分派";
				} else if ("w006222".equals(callformtype)) {
					sFuncName = "公交设施接障处理";
				} else if ("w006223".equals(callformtype)) {
					sFuncName = "公交设施故障响应";
				} else if ("w006224".equals(callformtype)) {
					sFuncName = "公交设施故障修复";
				} else if ("w006225".equals(callformtype)) {
					sFuncName = "公交设施故障验收";
				} else if ("w006207".equals(callformtype)) {
					sFuncName = "反馈处理";
				} else if ("w006217".equals(callformtype)) {
					sFuncName = "道路反馈处理";
				} else if ("w006227".equals(callformtype)) {
					sFuncName = "公交设施反馈处理";
				} else if ("w006310".equals(callformtype)) {
					sFuncName = "核查处理";
				}

				// The video path is dir_video/<callformtype>_<step name>/<generated>.mp4. Only
				// dir_video itself is created above.
				sFullFileVideoName = String.format("%s%s_%s/%s",
						sPath, callformtype, sFuncName, sVidioName);

				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Quality 0 is the low setting. The size limit is 1024 * 1024 = 1,048,576 bytes
				// and the duration limit is 30 seconds.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

				startActivityForResult(intent, R.id.c001_bvidio);
			} catch (Exception exception) {
			}
		} else if (m_vid == R.id.c001_bsubmit
				|| m_vid == R.id.c001_bsubmit_back) {
			// Report steps (w006200, w009141) skip the note check. Every other step goes on only
			// when checkValueNull returns false for the dispatch note field.
			if ("w006200".equals(callformtype)
					|| "w009141".equals(callformtype)
					|| !checkValueNull(R.id.c001_etpaidanshuoming,
							((TextView) C001_ReportActivity.this
									.findViewById(R.id.c001_txtpaidanshuoming))
									.getText().toString())) {

				// Report steps need at least one attachment before submitting. A null adapter is
				// let through.
				if (!"w006200".equals(callformtype) && !"w009141".equals(callformtype)
						|| attaAdapter == null
						|| attaAdapter.getCount() >= 1) {

					// When bResponse is set, repair and response steps also need at least one
					// attachment. Again, a null adapter passes.
					if (bResponse
							&& ("w006204".equals(callformtype)
									|| "w009144".equals(callformtype)
									|| "w006214".equals(callformtype) || "w006224"
										.equals(callformtype)) && attaAdapter != null
							&& attaAdapter.getCount() < 1) {
						PublicTools.displayLongToast("故障修复环节必须有照片！");
					} else if (bResponse
							&& ("w006203".equals(callformtype)
									|| "w006213".equals(callformtype)
									|| "w006223".equals(callformtype) || "w009143"
										.equals(callformtype)) && attaAdapter != null
							&& attaAdapter.getCount() < 1) {
						PublicTools.displayLongToast("故障响应环节必须有照片！");
					} else {
						String sTitle = "";
						if ("w006200".equals(callformtype)
								|| "w009141".equals(callformtype)) {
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
						} else if ("w006207".equals(callformtype)) {
							sTitle = "反馈处理数据提交后不可修改，是否提交？";
						} else if ("w006217".equals(callformtype)) {
							sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
						} else if ("w006227".equals(callformtype)) {
							sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
						} else if ("w006310".equals(callformtype)) {
							sTitle = "核查数据提交后不可修改，是否提交？";
						}

						// Report steps send 2 and every other listed step sends 3. A form type not
						// listed here sends 0 with an empty confirmation title.
						int calltype = 0;
						if ("w006200".equals(callformtype)
								|| "w009141".equals(callformtype)) {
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

						final int icalltype = calltype;
						final String sMsg = sTitle;

						// The background task key is "<callformtype>_<record id>". The id is
						// QueryData[2], or m_guid while QueryData is null. Confirming a resubmit
						// deletes the queued task first, so only one task per key stays queued.
						final BPowerBGTask bgtask = ClientKernel.getKernel()
								.findTask(
										String.format(
												"%s_%s",
												callformtype,
												QueryData == null ? m_guid
														: QueryData[2]),
										1);

						if (bgtask != null) {
							new AlertDialog.Builder(C001_ReportActivity.this)
									.setIcon(R.drawable.information)
									.setTitle("询问")
									.setMessage("此单已经在后台提交中，是否再次提交？")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													ClientKernel
															.getKernel()
															.getTaskOp()
															.deleteTask(
																	bgtask.getID());

													askdlg_submit(icalltype,
															sMsg,
															false);
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						} else {
							askdlg_submit(icalltype, sMsg, false);
						}
					}
				} else {
					PublicTools.displayLongToast("故障报修环节必须有照片！");
				}

			}
		} else if (m_vid == R.id.c001_bcancle) {
			// Read-only forms close at once. Editable forms ask first, because cancelling drops
			// unsaved input.
			if (!m_ReadOnly) {
				new AlertDialog.Builder(C001_ReportActivity.this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("取消数据将会丢失，是否确认取消？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										backpress();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else
				backpress();
		}
		else if (m_vid == R.id.c001_bback || m_vid == R.id.c001_bback_back) {
			// the response step needs at least one photo before sending back
			if ((!"w006203".equals(callformtype)
					&& !"w006213".equals(callformtype)
					&& !"w006223".equals(callformtype)
					&& !"w009143".equals(callformtype))
					|| attaAdapter == null || attaAdapter.getCount() >= 1) {
				// The file is decoded as GBK. If it is missing, a toast is shown and the click
				// ends without a dialog.
				if (iniFile == null) {
					FileInputStream cFileIn = null;
					try {
						cFileIn = new FileInputStream(FaultParam);
					} catch (java.io.FileNotFoundException ce) {
						PublicTools.displayLongToast(String.format(
								"打开文件%s失败", FaultParam));
						return;
					}

					iniFile = new INIFile("BPFaultParam.ini", cFileIn,
							"GBK");
				}

				// Reasons are stored under keys "1" to "Count". A missing Count gives 0 and an
				// empty spinner. A missing entry shows as "".
				int iCount = iniFile.getIntegerProperty("故障退回原因",
						"Count", 0);
				String[] aryyuanyin = new String[iCount];
				for (int i = 0; i < iCount; i++) {
					aryyuanyin[i] = iniFile.getStringProperty(
							"故障退回原因", String.valueOf(i + 1), "");
				}
				LayoutInflater factory = LayoutInflater
						.from(C001_ReportActivity.this);
				textEntryView = factory.inflate(R.layout.c001_backdlg, null);
				Spinner spyuanyin = (Spinner) textEntryView
						.findViewById(R.id.c001_spxuanzetuihui);
				ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
						C001_ReportActivity.this,
						android.R.layout.simple_spinner_item, aryyuanyin);
				aaAdapterYuanYin
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spyuanyin.setAdapter(aaAdapterYuanYin);
				spyuanyin.setOnItemSelectedListener(C001_ReportActivity.this);

				// Unlike submit, this key reads QueryData[2] with no m_guid fallback, so sending
				// back needs QueryData to be loaded.
				final BPowerBGTask bgtask = ClientKernel.getKernel()
						.findTask(
								String.format("%s_%s", callformtype,
										QueryData[2]),
								1);
				if (bgtask != null) {
					new AlertDialog.Builder(C001_ReportActivity.this)
							.setIcon(R.drawable.information)
							.setTitle("询问")
							.setMessage("此单已经在后台提交中，是否再次提交？")
							.setPositiveButton(
									"是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											ClientKernel
													.getKernel()
													.getTaskOp()
													.deleteTask(
															bgtask.getID());

											askdlg_back(
													"故障退回原因",
													(m_vid == R.id.c001_bback) ? false
															: true);

										}
									})
							.setNegativeButton(
									"否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					askdlg_back("故障退回原因",
							(m_vid == R.id.c001_bback) ? false : true);
				}

			} else {
				PublicTools.displayLongToast("故障响应环节必须有照片！");
			}
		} else if (m_vid == R.id.c001_bdelay) {
			askdlg_delay("故障延时", false);
		} else if (m_vid == R.id.c001_bbanjie
				|| m_vid == R.id.c001_bbanjie_back) {
			if (iniFile == null) {
				FileInputStream cFileIn = null;
				try {
					cFileIn = new FileInputStream(FaultParam);
				} catch (java.io.FileNotFoundException ce) {
					PublicTools.displayLongToast(String.format(
							"打开文件%s失败", FaultParam));
					return;
				}

				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
			}

			// The same layout is used as for send-back. Count, keys and defaults follow the same
			// rules under the "办结原因" section.
			int iCount = iniFile.getIntegerProperty("办结原因", "Count", 0);

			String[] aryyuanyin = new String[iCount];

			for (int i = 0; i < iCount; i++) {
				aryyuanyin[i] = iniFile.getStringProperty("办结原因", String
						.valueOf(i + 1), "");
			}

			LayoutInflater factory = LayoutInflater
					.from(C001_ReportActivity.this);
			textEntryView = factory.inflate(R.layout.c001_backdlg, null);
			Spinner spyuanyin = (Spinner) textEntryView
					.findViewById(R.id.c001_spxuanzetuihui);

			ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
					C001_ReportActivity.this,
					android.R.layout.simple_spinner_item, aryyuanyin);
			aaAdapterYuanYin
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spyuanyin.setAdapter(aaAdapterYuanYin);
			spyuanyin.setOnItemSelectedListener(C001_ReportActivity.this);

			((TextView) textEntryView.findViewById(R.id.c001_txtxuanzetuihui))
					.setText(R.string.c001_xuanzebanjie);
			((TextView) textEntryView.findViewById(R.id.c001_txttuihuishuoming))
					.setText(R.string.c001_banjieyuanyin);

			final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
					String.format("%s_%s", callformtype, QueryData[2]),
					1);

			if (bgtask != null) {
				new AlertDialog.Builder(C001_ReportActivity.this)
						.setIcon(R.drawable.information)
						.setTitle("询问")
						.setMessage("此单已经在后台提交中，是否再次提交？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										ClientKernel.getKernel().getTaskOp()
												.deleteTask(bgtask.getID());

										askdlg_banjie(
												"办结原因",
												(m_vid == R.id.c001_bbanjie) ? false
														: true);

									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else {
				askdlg_banjie("办结原因", (m_vid == R.id.c001_bbanjie) ? false
						: true);
			}
		}
		else if (m_vid == R.id.c001_bxianshibaidu) {
			// Map type "0" marks the point on the map. Any other type needs both coordinates,
			// QueryData[16] and [17], to be non-null and non-empty before fetching the address
			// image.
			if ("0".equals(m_getshowmaptype)) {

				markToMap(2);
			} else {
				if (QueryData[16] == null || QueryData[17] == null
						|| "".equals(QueryData[16])
						|| "".equals(QueryData[17])) {
					PublicTools.displayLongToast("坐标信息不正确!");
				} else {

					startGetAddressImage(QueryData[16], QueryData[17], "A");
				}
			}
		} else if (m_vid == R.id.c001_txtsunhuaichengdu3
				|| m_vid == R.id.c001_txtsheshileixing2
				|| m_vid == R.id.c001_bshezhisheshileixing) {

			// This is the placeholder text the type fields show before a choice is made.
			String s = this.getString(R.string.c001_dianjicichushezhi);

			String shezhileixing = ((TextView) this
					.findViewById(R.id.c001_txtsheshileixing2)).getText()
					.toString();

			String sunhuaileixing = ((TextView) this
					.findViewById(R.id.c001_txtsunhuaichengdu3)).getText()
					.toString();

			// the placeholder text counts as no selection
			popupMenu(s.equals(shezhileixing) ? "" : shezhileixing,
					s.equals(sunhuaileixing) ? "" : sunhuaileixing, v);

		} else if (m_vid == R.id.c001_txtsunhuaichengdu4) {
			// The facility list opens read-only, preset with the facility and damage values shown
			// now.
			Intent intent = new Intent("bpower.mobile.lib.MultiListViewNew");
			intent.putExtra(
					"sheshileixing",
					((TextView) C001_ReportActivity.this
							.findViewById(R.id.c001_txtsheshileixing))
							.getText().toString());
			intent.putExtra(
					"sunhuaileixing",
					((TextView) C001_ReportActivity.this
							.findViewById(R.id.c001_txtsunhuaichengdu4))
							.getText().toString());
			intent.putExtra("sheshireadonly", true);
			startActivityForResult(intent, v.getId());
		}
	}
}
