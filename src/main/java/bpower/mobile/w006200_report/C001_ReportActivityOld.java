package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

public class C001_ReportActivityOld extends BPowerRPCTabActivity  
								implements AdapterView.OnItemSelectedListener,
											View.OnClickListener,
											GestureDetector.OnGestureListener,
											AdapterView.OnItemClickListener,
											View.OnTouchListener,
											PullToRefreshListView.OnRefreshListener {
	private static final int ID_CHECK = 503;
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";	
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
	private static final int MAX_TOUCHPOINTS = 10;	
	private TabHost tabHost = null;

	private final String PREFERENCE_NAME = "qiangxiu";
	private AttachAdapter attaAdapter;
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	private Cursor m_cRepeatResult;
	private INIFile iniFile;
	private String callformtype = "";
	private boolean bResponse = false;  //响应
	private boolean bStrated = false;  
	private boolean b_first = true;
	private boolean bMultiPoint = false;
	private boolean m_ReadOnly = false;
	private String m_PlanID = ""; 
	private String m_submittype = "1"; 
	private String m_getaddresstype = "0"; 
	private String m_getshowmaptype = "0";
	private String m_servertime = "";
	private int m_width;
	private int m_height;
	private int m_quality = 60;
	private int m_vid;
	private String m_sbiaoduan = "";
	private String m_syonghuleixing = "";
	private boolean m_isRepeatFlag = false;
	private String[] QueryData;
	private String m_guid;
	private String sVidioName;	//视频名
	private String sImageName;	//图片名
	private String sFullFileVideoName;
	private String sFullFileImageName;
	
	private GestureDetector detector;  
	private View textEntryView;
	
	
	/**
	 * Executor codes arrive offset by 100 and are handled synchronously on the calling thread, not
	 * posted through a Handler. For example, nWhat 104 becomes case 4 (attachment list).
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}
	
	/**
	 * Dispatches executor results. For cases 1, 4, 5, 7, 9 and 10, arg1 0 means success, -1 means
	 * an error text in obj, and any other value means obj is a progress text shown as the title.
	 */
	private void handleGui(Message message) {
		// Stays 0 when callformtype matches none of the codes below, and that 0 is then passed on
		// as the title resource.
		int resid = 0;
		if ("w006200".equals(callformtype)) {
			resid = R.string.c001_app_name;
		} else if ("w006201".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch;
		} else if ("w006202".equals(callformtype)) {
			resid = R.string.c001_app_name_accept;
		} else if ("w006203".equals(callformtype)) {
			resid = R.string.c001_app_name_response;
		} else if ("w006204".equals(callformtype)) {
			resid = R.string.c001_app_name_repair;
		} else if ("w006205".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm;
		} else if ("w006206".equals(callformtype)) {
			resid = R.string.c001_app_name_jiesuan;
		} else if ("w006211".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch_daolu;
		} else if ("w006212".equals(callformtype)) {
			resid = R.string.c001_app_name_accept_daolu;
		} else if ("w006213".equals(callformtype)) {
			resid = R.string.c001_app_name_response_daolu;
		} else if ("w006214".equals(callformtype)) {
			resid = R.string.c001_app_name_repair_daolu;
		} else if ("w006215".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm_daolu;
		} else if ("w006221".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch_gongjiao;
		} else if ("w006222".equals(callformtype)) {
			resid = R.string.c001_app_name_accept_gongjiao;
		} else if ("w006223".equals(callformtype)) {
			resid = R.string.c001_app_name_response_gongjiao;
		} else if ("w006224".equals(callformtype)) {
			resid = R.string.c001_app_name_repair_gongjiao;
		} else if ("w006225".equals(callformtype)) {
			resid = R.string.c001_app_name_confirm_gongjiao;
		} else if ("w006207".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu;
		} else if ("w006217".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu_daolu;
		} else if ("w006227".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhangxiubu_gongjiao;
		} else if ("w006310".equals(callformtype)) {
			resid = R.string.c001_app_name_guzhanghecha_daolu;
		} else if ("a006201".equals(callformtype)) {
			resid = R.string.c001_case_detail;
		}
		switch (message.what) {
		case 0: // 错误日志
			PublicTools.displayToast((String)message.obj);
			// m_vid is the button disabled while a request runs. Every error path re-enables it so
			// the user can retry.
			Button b = (Button)findViewById(m_vid);
			if (b != null)
				b.setEnabled(true);
			PublicTools.setActivityTitle(this, resid);
			break;
		case 1:
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype)) {
					//立即上报
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					Spinner spsheshileibie = (Spinner)findViewById(R.id.c001_spsheshileibie);
					// Preselects the facility type from the user type: index 1 for road staff,
					// index 2 for bus facility staff. Any other type keeps the spinner's current
					// selection.
					if ("道路养护人员".equals(m_syonghuleixing)) {
						spsheshileibie.setSelection(1);
					} else if ("公交设施人员".equals(m_syonghuleixing)) {
						spsheshileibie.setSelection(2);
					} 
				}
				else if ("w006201".equals(callformtype) || "w006211".equals(callformtype) || "w006221".equals(callformtype) 
							|| "a006201".equals(callformtype)) {
					//派工
					PublicTools.setActivityTitle(this, resid);
					// Only the response branch uses the option list in obj. Otherwise the combo is
					// filled with return reasons instead.
					if (bResponse) {
						if (message.obj != null)
							iniCombox_Response_Dispatch((String[])message.obj);
					}
					else {
						iniCombox_Back_Dispatch("故障退回原因");
					}
					
					// Marks the form as initialised, then chains the attachment-list query under
					// id 4. Its result comes back as case 4.
					bStrated = true;
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				} 
				else if ("w006202".equals(callformtype) || "w006203".equals(callformtype)| "w006204".equals(callformtype)|| "w006205".equals(callformtype)
						|| "w006212".equals(callformtype) || "w006213".equals(callformtype) || "w006214".equals(callformtype) || "w006215".equals(callformtype)
						|| "w006222".equals(callformtype) || "w006223".equals(callformtype) || "w006224".equals(callformtype) || "w006225".equals(callformtype)
							|| "w006207".equals(callformtype) || "w006217".equals(callformtype) || "w006227".equals(callformtype) || "w006310".equals(callformtype)) {
					//接收
					PublicTools.setActivityTitle(this, resid);
					// The label for the description combo depends on the stage. Codes ending in 2,
					// 3, 4 and 5 map to the accept, response, repair and acceptance descriptions
					// in every series; 7 and 6310 map to the handling opinion.
					if (bResponse) {
						if ("w006202".equals(callformtype) || "w006212".equals(callformtype) || "w006222".equals(callformtype))
							iniCombox_Back_Dispatch(getString(R.string.c001_jiezhangchulimiaoshu));
						else if ("w006203".equals(callformtype) || "w006213".equals(callformtype)|| "w006223".equals(callformtype))
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiangyingmiaoshu));
						else if ("w006204".equals(callformtype) || "w006214".equals(callformtype)|| "w006224".equals(callformtype))
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiufumiaoshu));
						else if ("w006205".equals(callformtype) || "w006215".equals(callformtype)|| "w006225".equals(callformtype))
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangyanshoumiaoshu_old));
						else if ("w006207".equals(callformtype) || "w006217".equals(callformtype) || "w006227".equals(callformtype) || "w006310".equals(callformtype))  {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangchuliyijian));
						}
					}
					else {
						iniCombox_Back_Dispatch("故障退回原因");
					}
					
					bStrated = true;
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
			break;
		case 2: 	// 提交
			if (message.arg1 == 0) {
				// The temp image folders are cleared only after the user confirms the success
				// dialog, so dismissing it any other way leaves the files in place.
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										PublicTools.delAllFile(ImagesPath);
										PublicTools.delAllFile(ImagesPath_tmp);
										// This path always returns 20 and leaves through
										// backpress(). Cases 3 and 6 use finish() and return 20 or
										// 21 depending on bResponse.
										setResult(20);
										backpress();
									}
								});
				builder.create().show();
			} else if (message.arg1 == 1) {
				PublicTools.setActivityTitle(this, (String)message.obj);
			} else if (message.arg1 == -1) {
				Button b1 = (Button)findViewById(m_vid);
				if (b1 != null)
					b1.setEnabled(true);
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "保存出错");
			}
			break;
		case 3:
		case 6: 	// 提交
			if (message.arg1 == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										PublicTools.delAllFile(ImagesPath);
										PublicTools.delAllFile(ImagesPath_tmp);
										// The result code tells the caller which flow completed:
										// 20 for a response, 21 otherwise.
										if (bResponse)
											setResult(20);
										else
											setResult(21);
										finish();
									}
								});
				builder.create().show();
			} else if (message.arg1 == 1) {
				PublicTools.setActivityTitle(this, (String)message.obj);
			} else if (message.arg1 == -1) {
				Button b1 = (Button)findViewById(m_vid);
				if (b1 != null)
					b1.setEnabled(true);
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "保存出错");
			}
			break;
		case 4: 	// 查询附件列表
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, resid);
				if (message.obj != null) {
					iniAttaList_dispatch((Cursor)message.obj);
				}
				
				PullToRefreshListView dd = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
				dd.onRefreshComplete();
				// Cleared after the pull-to-refresh completes, so later requests show the progress
				// dialog again.
				m_bHideProgressDialog = false;
				
				// The background task key is "<callformtype>_<QueryData[2]>", e.g. "w006202" and
				// "123" give "w006202_123". QueryData must therefore hold at least three entries
				// when this case runs.
				if (ClientKernel.getKernel().findTask(String.format("%s_%s",callformtype, QueryData[2]),1) != null) {
					new AlertDialog
					.Builder(this)
					.setTitle("信息")
					.setIcon(R.drawable.information)
					.setMessage("此单已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				} 
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
			break;
		case 5: 	// 查询公交站点列表
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, resid);
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "获取公交站点信息出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
			break;
		case 7: 	// 显示单个图片
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, this.getString(resid));
				if (message.obj != null) {
					Bitmap bmp = (Bitmap)message.obj;
					if (bmp != null) {
						Intent intentViewImage = new Intent("bpower.mobile.w006200_report.C001_ViewImages");
						// The bitmap travels to the viewer as a byte array under the "bmp" extra.
						intentViewImage.putExtra("bmp", PublicTools.bitmap2Bytes(bmp));
						if (intentViewImage != null)
							startActivity(intentViewImage);
					}
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
			break;
		case 8: 	// 获取地址
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype)) {
					//立即上报
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					if (message.obj != null) {
						// The same address fills both the location and road-name fields.
						String sAddr = (String)message.obj;
						((EditText)findViewById(R.id.c001_etguzhangfashengdi)).setText(sAddr);
						((EditText)findViewById(R.id.c001_etguzhangluming)).setText(sAddr);
						// An empty or missing address starts another lookup, so this repeats until
						// a non-empty address arrives.
						if ("".equals(sAddr))
							startGetAddress();
					} else {
						startGetAddress();
					}
				}
			}
			break;
		case 9:
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype)) {
					//立即上报
					PublicTools.setActivityTitle(this, this.getString(resid));
					iniAddress(message.obj);
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
			break;
			
		case 10:	//获取标段
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, resid);
				if (message.obj != null) {
					final Spinner spbiaoduan = (Spinner)findViewById(R.id.c001_spbiaoduan);
					String[] ss;
					Cursor cursor = (Cursor)message.obj;
					int icount = cursor.getCount();
					ss = new String[icount];
					// Sized from getCount(). Rows are read from column 1, with null stored as "".
					// If the cursor cannot advance, the loop stops early and the remaining slots
					// stay null.
					String[] arybiaoduan = new String[icount];
					if (cursor.moveToFirst()) {
						for (int i = 0; i < icount; ++i) {
							arybiaoduan[i] = cursor.getString(1) == null ? "" : cursor.getString(1);
							if (!cursor.moveToNext())
								break;
						}
					}
					
					ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arybiaoduan);
					aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spbiaoduan.setAdapter(aaAdapterYuanYin);
					// Preselects the first entry matching m_sbiaoduan, or falls back to the first
					// entry when no entry matches.
					int pos = PublicTools.findArrayStartString(arybiaoduan, m_sbiaoduan);
					if (pos < 0) pos = 0;
					spbiaoduan.setSelection(pos);
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String)message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitle(this, (String)message.obj);
			}
		break;
		default:
		}
	}

	/**
	 * Two tabs: base info and attachments. Each content view is made visible and gets this
	 * activity as touch listener with long-click enabled, so gestures on the page reach onTouch.
	 */
	private void iniTabHost() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_attainfor);

		View baseinfor = (View) findViewById(R.id.c001_baseinfor);
		baseinfor.setVisibility(View.VISIBLE);
		baseinfor.setOnTouchListener(this);
		baseinfor.setLongClickable(true);
		
		View attainfor = (View) findViewById(R.id.c001_atta);
		attainfor.setVisibility(View.VISIBLE);
		attainfor.setOnTouchListener(this);
		attainfor.setLongClickable(true);

		// The tab tag is the label text itself, so labels within one host must differ.
		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase,
						getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c001_baseinfor)); // 基本信息

		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta,
						getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta)); // 附件信息

		// Called after all tabs are added so the size applies to every tab.
		PublicTools.setTabTextSize(this, 20.0F);
	}
	

	/**
	 * Three tabs in this order: base info, attachments, then fault attachments. sAtta2 is added
	 * before sAtta, so swapping those blocks changes the tab order.
	 */
	private void iniTabHost_Accept() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_guzhangattainfor);
		String sAtta2 = this.getString(R.string.c001_attainfor);

		View baseinfor_dispatch = (View) findViewById(R.id.c001_baseinfor_dispatch);
		baseinfor_dispatch.setVisibility(View.VISIBLE);
		baseinfor_dispatch.setOnTouchListener(this);
		baseinfor_dispatch.setLongClickable(true);
		

		View viewatta = (View) findViewById(R.id.c001_viewatta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		
		View attainfor = (View) findViewById(R.id.c001_atta);
		attainfor.setVisibility(View.VISIBLE);
		attainfor.setOnTouchListener(this);
		attainfor.setLongClickable(true);

		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase,
						getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c001_baseinfor_dispatch)); // 基本信息

		tabHost.addTab(tabHost
				.newTabSpec(sAtta2)
				.setIndicator(sAtta2,
						getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta)); // 附件信息

		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta,
						getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_viewatta));

		PublicTools.setTabTextSize(this, 20.0F);
	}
	
	/**
	 * Two tabs: base info and fault attachments. Unlike the accept layout, there is no editable
	 * attachment tab here.
	 */
	private void iniTabHost_Dispatch() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_guzhangattainfor);

		View baseinfor_dispatch = (View) findViewById(R.id.c001_baseinfor_dispatch);
		baseinfor_dispatch.setVisibility(View.VISIBLE);
		baseinfor_dispatch.setOnTouchListener(this);
		baseinfor_dispatch.setLongClickable(true);

		View viewatta = (View) findViewById(R.id.c001_viewatta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		
		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase,
						getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c001_baseinfor_dispatch)); // 基本信息

		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta,
						getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_viewatta));
		
		PublicTools.setTabTextSize(this, 20.0F);
	}

}
