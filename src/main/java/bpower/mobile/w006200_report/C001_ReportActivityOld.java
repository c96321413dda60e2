/*
 * Drives one Android screen for every step of a fault-report workflow: new report, dispatch,
 * accept, respond, repair, confirm, feedback, check, settlement and a read-only case view. The
 * step comes from the host part of the launching Intent's URI and is held in callformtype.
 * onCreate builds tabs, buttons and spinners for that step, filling the spinners from sections of
 * BPFaultParam.ini, and then starts a GetParamOrSubmitExecutor to load parameters. Each remote job
 * reports through sendUserMessage with what set to callId + 100; onREUser subtracts 100, and
 * handleGui updates the screen, reading arg1 as 0 for a result, 1 for a progress title and -1 for
 * an error. Submission builds tagged parameter text in genParams or genParams_Dispatch, attaches
 * the files held in attaAdapter, and sends them through GenRpcDataPacket or MobileWorkManager. For
 * a new report, QueryRepeatExecutor looks for nearby open events, and onREDone opens a dialog
 * listing them.
 */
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

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import bpower.common.delphi.Delphi;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.dialog.ActivityDialog;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.packet.BPowerPacket;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.xmlpull.v1.XmlPullParserException;

/**
 *报修界面
 */
/**
 * 
 * 主窗体(有Tab的那个)
 * 
 */
public class C001_ReportActivityOld extends BPowerRPCTabActivity  
								implements AdapterView.OnItemSelectedListener,
											View.OnClickListener,
											GestureDetector.OnGestureListener,
											AdapterView.OnItemClickListener,
											View.OnTouchListener,
											PullToRefreshListView.OnRefreshListener {
	/**
	 * Executor ID that onCreate gives to QueryRepeatExecutor. onREDone compares the finished
	 * executor's ID with it to decide whether to open the duplicate-event dialog. It is not a call
	 * number that handleGui switches on.
	 */
	private static final int ID_CHECK = 503;
	// 配置文件
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	/**
	 * Folder the scaled photo files are written into. It starts as dir_img/ under
	 * PublicTools.PATH_BPOWER. The photo button replaces it with a per-step subfolder before each
	 * capture, and the success dialogs in handleGui pass its current value to
	 * PublicTools.delAllFile.
	 */
	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";	
	/**
	 * The camera is told to write its full-size shot here. onActivityResult reads the shot back
	 * from this folder and saves a scaled copy into ImagesPath. The success dialogs in handleGui
	 * empty it as well.
	 */
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
	/**
	 * Pointer limit; onTouchEvent caps the pointers it reads at the same value, 10, written there
	 * as a literal.
	 */
	private static final int MAX_TOUCHPOINTS = 10;	
	/**
	 * Set by whichever iniTabHost variant onCreate runs. The photo, video and import handlers
	 * switch to tab 1, and onFling steps through the tabs, so the tab order in those builders
	 * matters.
	 */
	private TabHost tabHost = null;

	/**
	 * Same preference file name that iniCombox, genGuZhangMiaoShu and backpress pass to
	 * getSharedPreferences as a literal. It stores the last region pair chosen on the new-report
	 * form.
	 */
	private final String PREFERENCE_NAME = "qiangxiu";
	/**
	 * Locally taken or imported attachments for this submission. Only iniAttaList creates it, and
	 * onCreate calls that for the new-report form and for the respond, repair, confirm, feedback
	 * and check forms. On dispatch, accept, settlement and case-view forms it stays null, so the
	 * attachment checks and executor cases 2 and 3 test for null before reading it.
	 */
	private AttachAdapter attaAdapter;
	/**
	 * Adapter over the server's attachment cursor. iniAttaList_dispatch replaces it each time an
	 * attachment query (callId 4) returns, and onItemClick walks its cursor.
	 */
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	/**
	 * Cursor of possible duplicate events, set by checkRepeat inside the executor. createDialog
	 * reads it once onREDone sees m_isRepeatFlag.
	 */
	private Cursor m_cRepeatResult;
	/**
	 * Parsed BPFaultParam.ini, read as GBK. iniCombox or iniCombox_Back_Dispatch load it during
	 * setup, and the return and finish buttons load it on demand when it is still null. Several
	 * selection handlers skip their work while it is null.
	 */
	private INIFile iniFile;
    /**
     * Form type code; it decides which description template is used and whether leaving asks for
     * confirmation.
     */
	// 功能项
	private String callformtype = "";
	/**
	 * The caller's "bResponse" extra: true for the forward action of a step, false for a return.
	 * askdlg_back and askdlg_delay set it to false before submitting. After that,
	 * genParams_Dispatch sends only the reason text, executor case 3 records the step as a return,
	 * and the success dialog sets result 21 instead of 20.
	 */
	private boolean bResponse = false;  //响应
	/**
	 * onItemSelected ignores every event until this is true. The new-report and settlement forms
	 * set it inside onCreate. The other forms set it in handleGui after the first parameter query,
	 * just before the attachment query starts.
	 */
	private boolean bStrated = false;  
	/**
	 * Makes genGuZhangMiaoShu restore the saved second-level region only on its first call; after
	 * that the user's own choice stays.
	 */
	private boolean b_first = true;
	//多指收拢手势返回
	private boolean bMultiPoint = false;
	/**
	 * The "ReadOnly" extra. When true, onCreate calls enableButton to disable and hide the action
	 * buttons, and cancel or back leaves without the discard question.
	 */
	private boolean m_ReadOnly = false;
	/**
	 * The "PlanId" extra, written as the last field of genParams.
	 */
	private String m_PlanID = ""; 
	/**
	 * Submission mode, replaced by the user property in parameter query 1. "2" always submits in
	 * the background, "1" asks the user first, and any other value submits in the foreground;
	 * submit_sub applies the rule.
	 */
	private String m_submittype = "1"; 
	/**
	 * Filled from ClientConst.getAddressType in query 1, or "1" when that returns null. Only "0"
	 * makes query 1 look up the address and the user's segment for a new report.
	 */
	private String m_getaddresstype = "0"; 
	/**
	 * Chooses what the map button does: "0" calls markToMap(2), and any other value fetches a
	 * marked map image through callId 7.
	 */
	private String m_getshowmaptype = "0";
	/**
	 * GPS time string captured during an address lookup. iniButton shows it as the report time
	 * when it is not empty. However, onCreate runs iniButton before starting query 1, so at that
	 * point it is still "" and the device's current time is shown.
	 */
	private String m_servertime = "";
	/**
	 * Target photo width in pixels, from query 1. 0 means unknown, and the photo and import
	 * handlers then use 480 by 640.
	 */
	private int m_width;
	private int m_height;
	/**
	 * JPEG quality passed to Bitmap.compress, on the 0 to 100 scale. Query 1 replaces it from the
	 * user property and falls back to 60.
	 */
	private int m_quality = 60;
	/**
	 * ID of the view last clicked, set at the top of onClick. The confirm dialogs disable that
	 * button before submitting, and the error branches of handleGui (cases 0, 2, 3 and 6) look it
	 * up and enable it again.
	 */
	private int m_vid;
	/**
	 * Segment code of the logged-in user, read in query 1. When the segment list arrives (callId
	 * 10), the spinner preselects the entry that PublicTools.findArrayStartString matches against
	 * it.
	 */
	private String m_sbiaoduan = "";
	// 全局变量
	private String m_syonghuleixing = "";
	/**
	 * Set by checkRepeat when the nearby-event query returns rows; onREDone opens the dialog only
	 * when it is set.
	 */
	private boolean m_isRepeatFlag = false;
	/**
	 * Field array from the list screen, passed in the "QueryData" extra. iniQueryData shows which
	 * index feeds which label, and the case-view form a006201 uses a different index layout. The
	 * new-report form gets no array, so the submit button builds its task key from m_guid when
	 * this is null.
	 */
	private String[] QueryData;
	/**
	 * Unique ID generated once per screen in onCreate. It goes into every GenRpcDataPacket and
	 * keys the background task of a new report.
	 */
	private String m_guid;
	private String sVidioName;	//视频名
	private String sImageName;	//图片名
	/**
	 * Destination of a captured video: dir_video/, then a folder named after the step code and
	 * step name, then sVidioName.
	 */
	private String sFullFileVideoName;
	/**
	 * ImagesPath plus sImageName. After a photo is compressed, whether this file exists decides if
	 * the attachment is added.
	 */
	private String sFullFileImageName;
	
	/**
	 * Created in onCreate with this activity as listener. onTouch feeds it the events of the tab
	 * pages so that onFling can switch tabs.
	 */
	private GestureDetector detector;  
	/**
	 * Body of the return, finish and delay dialogs; the return and finish buttons inflate it anew
	 * each time. The askdlg_* methods use it as the dialog view, and genParams_Dispatch and
	 * onItemSelected read its reason field, so it must be inflated before any of them run.
	 */
	private View textEntryView;
	/**
	 * Finger spacing measured at the last pointer-down.
	 */
	private float  oldDist;
	/**
	 * Polygon area of the touching fingers at the last pointer-down with three or more fingers.
	 * ACTION_MOVE compares the current area against it.
	 */
	private float oldarea;
	
	
	/**
	 * Receives user messages from the executors. Each executor sends what = callId + 100, so
	 * subtracting 100 gives back the call number that handleGui switches on. Cancel and check
	 * messages sent with 100 become 0, the toast case. For example, a cursor sent as what 104
	 * arrives as case 4, the attachment list.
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
	 * Applies one executor message to the screen. It first maps callformtype to the title resource
	 * resid, left 0 for an unlisted step, because most branches restore that title after showing a
	 * progress message. Then message.what picks the call and arg1 the outcome: 0 for a result, 1
	 * for progress text shown as the title, -1 for an error dialog.
	 */
	private void handleGui(Message message) {
		int resid = 0;
		// One title per step code; a006201, the case view, uses the case-detail title.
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
		// what 0 comes from messages sent with 100: cancellations, failed position checks and the
		// duplicate check's replies, whatever their arg1. The toast shows the text, and the last
		// clicked button is enabled again so the user can retry.
		case 0: // 错误日志
			PublicTools.displayToast((String)message.obj);
			Button b = (Button)findViewById(m_vid);
			if (b != null)
				b.setEnabled(true);
			PublicTools.setActivityTitle(this, resid);
			break;
		// Result of parameter query 1. obj holds the address string for the new-report form, the
		// segment String[] for the three dispatch forms, and null for every other step.
		case 1:
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype)) {
					//立即上报
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					// iniAddress ignores null or empty text, so a failed lookup leaves the address
					// fields as they were.
					iniAddress(message.obj);
					Spinner spsheshileibie = (Spinner)findViewById(R.id.c001_spsheshileibie);
					// Indexes 1 and 2 follow the order of the 设施类别 section in BPFaultParam.ini, so
					// reordering that section changes these defaults.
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
					// In forward mode the spinner lists the segments from query 1. In return mode
					// it lists the reasons in the 故障退回原因 section.
					if (bResponse) {
						if (message.obj != null)
							iniCombox_Response_Dispatch((String[])message.obj);
					}
					else {
						iniCombox_Back_Dispatch("故障退回原因");
					}
					
					// Selections are handled from here on. The server attachment list (callId 4)
					// is then requested with flags 2, the same flags onRefresh uses.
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
		// Result of saving a new report (callId 2). On success, the dialog deletes both image
		// folders, sets result code 20 and leaves through backpress, which also stores the chosen
		// regions.
		case 2: 	// 提交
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
		// Results of a workflow save (callId 3) and a forced finish (callId 6). On success the
		// result code is 20 for a forward action and 21 otherwise; because askdlg_back clears
		// bResponse, a return gives 21.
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
		// Server attachment query result. The cursor goes to a new adapter and the pull-to-refresh
		// animation is stopped. m_bHideProgressDialog is reset so that later executors show their
		// progress dialog again.
		case 4: 	// 查询附件列表
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, resid);
				if (message.obj != null) {
					iniAttaList_dispatch((Cursor)message.obj);
				}
				
				PullToRefreshListView dd = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
				dd.onRefreshComplete();
				m_bHideProgressDialog = false;
				
				// A background task keyed "<step>_<QueryData[2]>" means this record is already
				// being submitted in the background; the dialog only informs. The submit, return
				// and finish buttons look up the same key.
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
		// Bus stop query (callId 5). Only the title is updated; the stop cursor itself is not used
		// here.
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
		// Map image from callId 7. The bitmap is turned into bytes and handed to the image viewer
		// activity, which is started by its action name.
		case 7: 	// 显示单个图片
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, this.getString(resid));
				if (message.obj != null) {
					Bitmap bmp = (Bitmap)message.obj;
					if (bmp != null) {
						Intent intentViewImage = new Intent("bpower.mobile.w006200_report.C001_ViewImages");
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
		// Address from callId 8. A null or empty address starts the server lookup (callId 9)
		// instead.
		case 8: 	// 获取地址
			if (message.arg1 == 0) {
				if ("w006200".equals(callformtype)) {
					//立即上报
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					if (message.obj != null) {
						String sAddr = (String)message.obj;
						((EditText)findViewById(R.id.c001_etguzhangfashengdi)).setText(sAddr);
						((EditText)findViewById(R.id.c001_etguzhangluming)).setText(sAddr);
						if ("".equals(sAddr))
							startGetAddress();
					} else {
						startGetAddress();
					}
				}
			}
			break;
		// Address from the server lookup. iniAddress fills the place field and, when it can
		// extract one, the road name.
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
			
		// Segment list from callId 10. Column 1 is the text that the query builds by joining
		// number and name with a dot. The user's segment from query 1 picks the preselected entry.
		case 10:	//获取标段
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, resid);
				if (message.obj != null) {
					final Spinner spbiaoduan = (Spinner)findViewById(R.id.c001_spbiaoduan);
					String[] ss;
					Cursor cursor = (Cursor)message.obj;
					int icount = cursor.getCount();
					ss = new String[icount];
					String[] arybiaoduan = new String[icount];
					// Walks the cursor once and stops early if it runs out before icount rows.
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
					// A negative position means no entry matched m_sbiaoduan, so the first segment
					// is selected.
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
	 * Tab layout for the new-report form: base information, then the local attachment list at
	 * index 1, which the photo and import handlers switch to. Both pages get this activity as
	 * touch listener so that swipes reach onTouch.
	 */
	private void iniTabHost() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_attainfor);

		View baseinfor = findViewById(R.id.c001_baseinfor);
		baseinfor.setVisibility(View.VISIBLE);
		baseinfor.setOnTouchListener(this);
		baseinfor.setLongClickable(true);
		
		View attainfor = findViewById(R.id.c001_atta);
		attainfor.setVisibility(View.VISIBLE);
		attainfor.setOnTouchListener(this);
		attainfor.setLongClickable(true);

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

		PublicTools.setTabTextSize(this, 20.0F);
	}
	

	/**
	 * Three tabs for the respond, repair, confirm, feedback and check forms: base information,
	 * local attachments at index 1, and the server's attachment list at index 2.
	 */
	private void iniTabHost_Accept() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_guzhangattainfor);
		String sAtta2 = this.getString(R.string.c001_attainfor);

		View baseinfor_dispatch = findViewById(R.id.c001_baseinfor_dispatch);
		baseinfor_dispatch.setVisibility(View.VISIBLE);
		baseinfor_dispatch.setOnTouchListener(this);
		baseinfor_dispatch.setLongClickable(true);
		

		View viewatta = findViewById(R.id.c001_viewatta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		
		View attainfor = findViewById(R.id.c001_atta);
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
	 * Two tabs for the dispatch, accept, settlement and case-view forms: base information and the
	 * server's attachment list. These forms have no local attachment tab.
	 */
	private void iniTabHost_Dispatch() {
		tabHost = getTabHost();
		
		String sBase = this.getString(R.string.c001_baseinfor);
		String sAtta = this.getString(R.string.c001_guzhangattainfor);

		View baseinfor_dispatch = findViewById(R.id.c001_baseinfor_dispatch);
		baseinfor_dispatch.setVisibility(View.VISIBLE);
		baseinfor_dispatch.setOnTouchListener(this);
		baseinfor_dispatch.setLongClickable(true);

		View viewatta = findViewById(R.id.c001_viewatta);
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
		// Dispatch forms hide the segment row, and accept and respond forms hide the damage-level
		// row. The other step forms keep both rows.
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
				// 8 is the value of View.GONE.
				llsunhuaichengdu.setVisibility(8);
			}
		} else {
			View llbiaoduan = findViewById(R.id.c001_llbiaoduan);
			llbiaoduan.setVisibility(8);
		}
		// -------外系统编号-----------
		View layoutbianhao = findViewById(R.id.c001_layoutbianhao);
		// The external-system number and name rows are shown for every form.
		layoutbianhao.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.c001_txtwaixitongbianhao))
				.setText(QueryData[13]);
		// -------外系统名称-----------
		View layoutmingcheng = findViewById(R.id.c001_layoutmingcheng);
		layoutmingcheng.setVisibility(View.VISIBLE);

		// The case view a006201 receives a shorter array with a different layout, so it overwrites
		// the labels set above. For example, the number comes from index 1, the time from 4, the
		// fault type from 7 and the regions from 8 and 9. Fields it has no data for are blanked.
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
			// Feedback and check forms also show the current processing stage, from index 27.
			if ("w006207".equals(callformtype)
					|| "w006217".equals(callformtype)
					|| "w006227".equals(callformtype)
					|| "w006310".equals(callformtype)) {
				((TextView) findViewById(R.id.c001_txtdangqianchulihuanjie))
						.setText(QueryData[27]);// 处理环节
				findViewById(R.id.c001_lldangqianchulihuanjie).setVisibility(
						View.VISIBLE);
			}
			// Index 24 names the facility category. Road facilities show the material type (index
			// 28); bus facilities show the object number, name, zone and direction (indexes 29 to
			// 32).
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
		// Local attachment list. It starts empty, and the photo, video and import results add to
		// it.
		ListView lvatta = (ListView) findViewById(R.id.c001_lvatta);
		attaAdapter = new AttachAdapter(this);
		lvatta.setAdapter(attaAdapter);
		lvatta.setOnTouchListener(this);
		lvatta.setLongClickable(true);
	}

	/* 派单附件列表 */
	private void iniAttaList_dispatch(Cursor cursor) {
		// A new adapter is built on every attachment result, so each refresh replaces the whole
		// list with the latest cursor.
		PullToRefreshListView lvatta = (PullToRefreshListView) findViewById(R.id.c001_lvviewatta);
		viewattaAdapter = new C001_ViewAttachCursorAdapter(this, cursor, true, callformtype);
		lvatta.setAdapter(viewattaAdapter);
		lvatta.setOnRefreshListener(this);
		lvatta.setOnItemClickListener(this);

	}

	/* 控制不同form的按钮显示不同 */
	private void iniButton_Dispatch() {
		// Buttons for the dispatch, accept, settlement and case-view forms. Photo and import are
		// hidden because these forms keep no local attachments.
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
		// Dispatch forms offer return and finish buttons, each with a background twin. The submit
		// button is labelled for dispatching or for returning, depending on bResponse.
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
			if (bResponse) {
				bsubmit.setText("派单");
				bsubmit_back.setText("后台派单");
			} else {
				bsubmit.setText("退回");
			}
		} else if ("a006201".equals(callformtype)) {

			// The case view hides the whole button bar.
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
			bback.setVisibility(View.VISIBLE);
			bback.setOnClickListener(this);
		}
		// The settlement form w006206 hides both submit buttons and does not register click
		// handlers for them here.
		if ("w006206".equals(callformtype)) {
			bsubmit.setVisibility(View.GONE);
			bsubmit_back.setVisibility(View.GONE);
		} else {
			bsubmit.setOnClickListener(this);
			bsubmit_back.setOnClickListener(this);
		}
	}

	/**
	 * Called from onCreate only when m_ReadOnly is true. The enabled state follows !flag, but
	 * whatever flag is passed, every listed button ends up hidden.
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
		// Buttons for the new-report form and the respond, repair, confirm, feedback and check
		// forms. Photo, import and both submit buttons get click handlers in every case; return
		// and finish buttons are shown only for the steps that allow them.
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
		// The new-report form also wires the object-number fields and the two stop-picker buttons,
		// all of which open the stop list in onClick.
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
			// Respond forms allow return and finish, each in a foreground and a background
			// variant.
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
			if (bResponse) {
				bsubmit.setText("修复");
				bsubmit_back.setText("后台修复");
			} else {
				bsubmit.setText("退回");

			}
			// Among the repair forms, only w006224 offers a return button.
			if ("w006224".equals(callformtype)) {
				bback.setVisibility(View.VISIBLE);
				bback.setOnClickListener(this);
			}
		} else if ("w006207".equals(callformtype)
				|| "w006217".equals(callformtype)
				|| "w006227".equals(callformtype)) {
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
			// Confirm forms allow returning but not finishing.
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
		// Report time: the GPS time when m_servertime holds one, otherwise the current time,
		// formatted with the system's display pattern.
		SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams()
				.getDisplayDateTimeFormat());
		// 无服务器时间时使用本机当前时间
		((TextView) findViewById(R.id.c001_etbaozhangshijian))
				.setText("".equals(m_servertime) ? sDF.format(new Date())
						: m_servertime);
	}

	/**
	 * The settlement form does not use the choose spinner or the description field, so their
	 * labels and inputs are hidden.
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
		// Fills the choose spinner with the given strings, which are the segment list in forward
		// dispatch mode. The description field and its label are hidden. onItemSelected copies the
		// chosen entry into that hidden field, and genParams_Dispatch reads it from there.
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

		EditText txtshuoming = (EditText) findViewById(R.id.c001_etpaidanshuoming);
		txtshuoming.setVisibility(View.GONE);
		txtpaidanshuoming.setVisibility(View.GONE);
	}

	/**
	 * 初始化故障途径分类
	 */
	private void iniCombox_Back_Dispatch(String sType) {
		// Loads the choose spinner from the INI section sType, read as Count plus keys "1" to
		// Count; Count=3, for example, gives keys "1", "2" and "3". A missing file leaves the
		// spinner untouched, and a file that cannot be opened shows a toast. In forward mode it
		// also sets up the damage spinner, the labels and the road pickers for the step.
		String[] aryyuanyin;
		if (!PublicTools.fileExist(FaultParam))
			return;
		try {
			FileInputStream cFileIn = new FileInputStream(FaultParam);
			// The file is parsed again on every call and replaces iniFile, so later lookups use
			// this copy.
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
			int iCount = iniFile.getIntegerProperty(sType, "Count", 0);
			aryyuanyin = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				aryyuanyin[i] = iniFile.getStringProperty(sType, String.valueOf(i + 1), "");
			}
			Spinner spyuanyin = (Spinner) findViewById(R.id.c001_spxuanze);
			ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryyuanyin);
			aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spyuanyin.setAdapter(aaAdapterYuanYin);
			spyuanyin.setOnItemSelectedListener(this);


			TextView txtxuanze = (TextView) findViewById(R.id.c001_txtxuanze);
			txtxuanze.setText(R.string.c001_xuanzeyuanyin);
			final TextView txtpaidanshuoming = (TextView) findViewById(R.id.c001_txtpaidanshuoming);
			txtpaidanshuoming.setText(R.string.c001_tuihuiyuanyin);

			if (bResponse) {
				if ("w006202".equals(callformtype) || "w006203".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006213".equals(callformtype) || "w006222".equals(callformtype)
						|| "w006223".equals(callformtype)) {
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu)).setVisibility(View.VISIBLE);

					// Road respond and road accept forms take damage levels from the 道路损坏类型
					// section; the others use 损坏程度.
					String sitem = "损坏程度";
					if ("w006212".equals(callformtype) || "w006213".equals(callformtype)) {
						sitem = "道路损坏类型";
					}
					// Non-bus facilities choose the damage level from a spinner preset to the
					// record's value. Bus facilities use a clickable text field that opens the
					// multi-select list.
					if (!("公交设施".equals(QueryData[24])))// 非公交设施
					{

						iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
						aryyuanyin = new String[iCount];
						for (int i = 0; i < iCount; i++) {							
							aryyuanyin[i] = iniFile.getStringProperty(sitem, String.valueOf(i + 1), "");
						}
						if (aryyuanyin != null) {
							spyuanyin = (Spinner) findViewById(R.id.c001_spsunhuaichengdu2);
							spyuanyin.setVisibility(View.VISIBLE);
							aaAdapterYuanYin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
									aryyuanyin);
							aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spyuanyin.setAdapter(aaAdapterYuanYin);
							spyuanyin.setOnItemSelectedListener(this);
							// Index 18 holds the damage level recorded so far; if it is not in the
							// list, the first entry is shown.
							int pos = PublicTools.findArrayString(aryyuanyin, QueryData[18]);
							if (pos < 0)
								pos = 0;
							spyuanyin.setSelection(pos);
						}
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setVisibility(View.GONE);

					} else {
						((Spinner) findViewById(R.id.c001_spsunhuaichengdu2)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setOnClickListener(this);
					}
				}
				// Accept forms relabel the fields for the handling type and show the declared-road
				// and standard-road fields. Those fields have lookup buttons whose results arrive
				// in onActivityResult.
				if ("w006202".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006222".equals(callformtype))// 修复申请
				{
					txtxuanze.setText(R.string.c001_chulileixing);
					txtpaidanshuoming.setText(R.string.c001_jiezhangchulimiaoshu);

					findViewById(R.id.c001_llshenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llbiaozhundaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhishenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhibiaozhundaolu).setVisibility(View.VISIBLE);

					((Button) findViewById(R.id.c001_bshezhishenbaodaolu)).setOnClickListener(this);
					((Button) findViewById(R.id.c001_bshezhibiaozhundaolu)).setOnClickListener(this);

				} else if ("w006203".equals(callformtype) || "w006213".equals(callformtype)
						|| "w006223".equals(callformtype))// 故障应答
				{
					// Respond forms use the same road fields as the accept forms.
					txtxuanze.setText(R.string.c001_xiangyingleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangxiangyingmiaoshu);

					findViewById(R.id.c001_llshenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llbiaozhundaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhishenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhibiaozhundaolu).setVisibility(View.VISIBLE);

					((Button) findViewById(R.id.c001_bshezhishenbaodaolu)).setOnClickListener(this);
					((Button) findViewById(R.id.c001_bshezhibiaozhundaolu)).setOnClickListener(this);

				} else if ("w006204".equals(callformtype) || "w006214".equals(callformtype)
						|| "w006224".equals(callformtype))// 故障修复
				{
					txtxuanze.setText(R.string.c001_xiufuleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangxiufumiaoshu);
				} else if ("w006205".equals(callformtype) || "w006215".equals(callformtype)
						|| "w006225".equals(callformtype))// 故障验收
				{
					txtxuanze.setText(R.string.c001_yanshouleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangyanshoumiaoshu);
				} else if ("w006207".equals(callformtype) || "w006217".equals(callformtype)
						|| "w006227".equals(callformtype) || "w006310".equals(callformtype))
				// 自定义
				{
					// Feedback and check forms label the description with sType itself, the
					// section name passed in.
					txtxuanze.setText(R.string.c001_chuliyijianmoban);
					txtpaidanshuoming.setText(sType);
				}
			}

		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
			return;
		}
	}

	/**
	 * 获得故障地点
	 */
	private void iniAddress(Object obj) {
		// Fills the place field with the whole address and derives a road name from it. The road
		// name is the text after the first "在", cut before "附近", with backslashes turned into "、"
		// and one trailing "、" dropped. Example: "某区在A路\B路附近" gives "A路、B路". Without "在" the road
		// field is left unchanged.
		if (obj == null)
			return;

		final String sAddr = (String) obj;
		if ("".equals(sAddr))
			return;

		EditText txtdiming = (EditText) findViewById(R.id.c001_etguzhangfashengdi);
		txtdiming.setText(sAddr);
		String strRoad = "";
		if (sAddr.indexOf("在") > -1)
			strRoad = sAddr.substring(sAddr.indexOf("在") + 1); // 获得在后的文字
		else
			strRoad = "";

		if (strRoad != null && strRoad.indexOf("附近") > -1)
			strRoad = strRoad.substring(0, strRoad.indexOf("附近")); // 获得附近前的文字

		if (strRoad != null && strRoad.length() > 0)
			strRoad = strRoad.replace('\\', '、');

		if (strRoad != null && strRoad.length() > 0) {
			int k = strRoad.lastIndexOf("、");
			if (k == strRoad.length() - 1)
				strRoad = strRoad.substring(0, k);
			if (strRoad != null) {
				EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
				txtluming.setText(strRoad); // 故障路名
			}

		}
	}

	/**
	 * 创建界面的combox
	 */
	private void iniCombox() {
		// Builds the new-report spinners from BPFaultParam.ini, reading each section as Count plus
		// numbered keys, and restores the saved first-level region. If the file is missing nothing
		// is filled; if it cannot be opened a toast appears.
		int i, pos, iCount;
		String[] aryyijiquyu, arysheshileibie, arycailiaoleibie, aryguzhangleixing, aryguzhangmiaoshu, arysunhuaichengdu, aryshangbaoleixing;

		if (!PublicTools.fileExist(FaultParam))
			return;
		try {
			FileInputStream cFileIn = new FileInputStream(FaultParam);
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
			iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			aryyijiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
			}

			Spinner spyijiquyu = (Spinner) findViewById(R.id.c001_spyijiquyu);
			ArrayAdapter<String> aaAdapterYiJi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryyijiquyu);
			aaAdapterYiJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spyijiquyu.setAdapter(aaAdapterYiJi);
			spyijiquyu.setOnItemSelectedListener(this);

			final SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			// The default is the section's first entry, so 辖区 must list at least one region.
			String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);

			pos = PublicTools.findArrayString(aryyijiquyu, syiji);
			if (pos < 0)
				pos = 0;
			spyijiquyu.setSelection(pos);

			// The second-level spinner gets its list later, when onItemSelected handles the
			// first-level spinner.
			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
			sperjiquyu.setOnItemSelectedListener(this);

			iCount = iniFile.getIntegerProperty("设施类别", "Count", 0);
			arysheshileibie = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arysheshileibie[i] = iniFile.getStringProperty("设施类别", String.valueOf(i + 1), "");

			}
			Spinner spsheshileibie = (Spinner) findViewById(R.id.c001_spsheshileibie);
			ArrayAdapter<String> aaAdapterSheShileibie = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arysheshileibie);
			aaAdapterSheShileibie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spsheshileibie.setAdapter(aaAdapterSheShileibie);
			spsheshileibie.setOnItemSelectedListener(this);
			// Road maintenance users get index 1 here. handleGui case 1 applies the same rule
			// again once query 1 has read the user type, and also gives bus staff index 2.
			if ("道路养护人员".equals(m_syonghuleixing)) // 设施类别有默认值规则
			{
				spsheshileibie.setSelection(1);
			}

			iCount = iniFile.getIntegerProperty("材料类型", "Count", 0);
			arycailiaoleibie = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arycailiaoleibie[i] = iniFile.getStringProperty("材料类型", String.valueOf(i + 1), "");
			}
			Spinner spcailiaoleibie = (Spinner) findViewById(R.id.c001_spcailiaoleixing);
			ArrayAdapter<String> aaAdaptercailiaoleibie = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arycailiaoleibie);
			aaAdaptercailiaoleibie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spcailiaoleibie.setAdapter(aaAdaptercailiaoleibie);

			iCount = iniFile.getIntegerProperty("故障类型", "Count", 0);
			aryguzhangleixing = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryguzhangleixing[i] = iniFile.getStringProperty("故障类型", String.valueOf(i + 1), "");
			}
			Spinner spguzhangleixing = (Spinner) findViewById(R.id.c001_spguzhangleixing);
			ArrayAdapter<String> aaAdapterGuZhang = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryguzhangleixing);
			aaAdapterGuZhang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spguzhangleixing.setAdapter(aaAdapterGuZhang);
			// Fault type and description type start on the entry named 损坏 when the section has
			// one, otherwise on the first entry.
			pos = PublicTools.findArrayString(aryguzhangleixing, "损坏");
			if (pos < 0)
				pos = 0;
			spguzhangleixing.setSelection(pos);

			iCount = iniFile.getIntegerProperty("故障描述", "Count", 0);
			aryguzhangmiaoshu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryguzhangmiaoshu[i] = iniFile.getStringProperty("故障描述", String.valueOf(i + 1), "");
			}
			Spinner spguzhangmiaoshu = (Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing);
			ArrayAdapter<String> aaAdapterGuZhangMiaoShu = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, aryguzhangmiaoshu);
			aaAdapterGuZhangMiaoShu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spguzhangmiaoshu.setAdapter(aaAdapterGuZhangMiaoShu);
			spguzhangmiaoshu.setOnItemSelectedListener(this);
			pos = PublicTools.findArrayString(aryguzhangmiaoshu, "损坏");
			if (pos < 0)
				pos = 0;
			spguzhangmiaoshu.setSelection(pos);

			iCount = iniFile.getIntegerProperty("损坏程度", "Count", 0);
			arysunhuaichengdu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arysunhuaichengdu[i] = iniFile.getStringProperty("损坏程度", String.valueOf(i + 1), "");
			}

			// The damage spinner is shown and the bus damage text field is hidden until a bus
			// category is chosen.
			if (arysunhuaichengdu != null) {
				Spinner spsunhuaichengdu = (Spinner) findViewById(R.id.c001_spsunhuaichengdu);
				ArrayAdapter<String> aaAdaptersunhuaichengdu = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, arysunhuaichengdu);
				aaAdaptersunhuaichengdu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spsunhuaichengdu.setAdapter(aaAdaptersunhuaichengdu);
				spsunhuaichengdu.setVisibility(View.VISIBLE);
			}

			(((TextView) findViewById(R.id.c001_txtsunhuaichengdu3))).setVisibility(View.GONE);

			iCount = iniFile.getIntegerProperty("上报类型", "Count", 0);
			aryshangbaoleixing = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryshangbaoleixing[i] = iniFile.getStringProperty("上报类型", String.valueOf(i + 1), "");
			}

			if (aryshangbaoleixing != null) {
				Spinner spshangbaoleixing = (Spinner) findViewById(R.id.c001_spshangbaoleixing);
				ArrayAdapter<String> aaAdaptershangbaoleixing = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, aryshangbaoleixing);
				aaAdaptershangbaoleixing.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spshangbaoleixing.setAdapter(aaAdaptershangbaoleixing);
				// The report type is preset to the entry 内部 and the spinner is disabled. genParams
				// therefore sends that value, or the first entry when the section lacks it.
				pos = PublicTools.findArrayString(aryshangbaoleixing, "内部");
				if (pos < 0)
					pos = 0;
				spshangbaoleixing.setSelection(pos);
				spshangbaoleixing.setEnabled(false);
			}

		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
		}
	}

	/**
	 * 生成故障描述内容
	 */
	private void genGuZhangMiaoShu() {
		// Rebuilds the fault description from a template. The template is looked up in section
		// 故障描述 under the selected description type, falling back to the type text itself. Four
		// placeholders are replaced: "%辖区 " (with a trailing space), "%辖区地点", "%设施类型" and, for
		// non-bus categories, "%故障路名". They take the first-level region, second-level region,
		// facility type and road name. Example: "%辖区 %辖区地点%设施类型损坏" with A, B and C gives "ABC损坏".
		// The method returns early while the second-level spinner has no selected view.
		final TextView txtquyu1 = (TextView) ((Spinner) findViewById(R.id.c001_spyijiquyu)).getSelectedView();
		final TextView txtquyu2 = (TextView) ((Spinner) findViewById(R.id.c001_sperjiquyu)).getSelectedView();
		if (txtquyu2 == null)
			return;

		// The first call restores the saved second-level region. It looks that region up in the
		// section named by the saved first-level region, not by the current selection.
		if (b_first) {
			b_first = false;
			int i, iCount;
			String[] aryyijiquyu, aryerjiquyu;
			iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			aryyijiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
			}
			final SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
			if (iniFile == null)
				return;
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			aryerjiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryerjiquyu[i] = iniFile.getStringProperty(syiji, String.valueOf(i + 1), "");
			}
			// Falls back to the first second-level entry, so the saved first-level section needs
			// at least one entry.
			String serji = sharedPreferences.getString(getString(R.string.c001_erjiquyu), aryerjiquyu[0]);
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			if (pos < 0)
				pos = 0;
			sperjiquyu.setSelection(pos);
		}

		final TextView txtsheshi, txtsunhuai;
		// Bus facilities take type and damage from text fields that the multi-select list fills.
		// Other categories use the facility type spinner and have no damage text.
		if ("公交设施".equals(getSpText(R.id.c001_spsheshileibie))) {
			txtsheshi = (TextView) findViewById(R.id.c001_txtsheshileixing2);
			txtsunhuai = (TextView) findViewById(R.id.c001_txtsunhuaichengdu3);
		} else {
			txtsheshi = (TextView) ((Spinner) findViewById(R.id.c001_spsheshileixing)).getSelectedView();
			txtsunhuai = null;
		}

		final EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
		final TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing))
				.getSelectedView();
		if (iniFile == null) {
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		final String sMiaoShu = iniFile.getStringProperty("故障描述", txtleixing.getText().toString(), txtleixing.getText()
				.toString());
		if (sMiaoShu == null) {
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		final EditText txtmiaoshu = (EditText) findViewById(R.id.c001_etguzhangmiaoshu);

		String smiaoshu;
		if (!"公交设施".equals(getSpText(R.id.c001_spsheshileibie))) // 非公交设施
		{
			// replaceAll treats its first argument as a regular expression, and these placeholders
			// contain no special characters. The road name uses replace, which substitutes
			// literally.
			smiaoshu = sMiaoShu.replaceAll("%辖区 ", txtquyu1.getText().toString()).replaceAll("%辖区地点",
					txtquyu2.getText().toString());
			smiaoshu = smiaoshu.replaceAll("%设施类型", ((txtsheshi == null) ? "" : txtsheshi.getText().toString()));
			smiaoshu = smiaoshu.replace("%故障路名", txtluming.getText().toString());
			txtmiaoshu.setText(smiaoshu);
		} else // 公交设施
		{
			// Type and damage texts are semicolon lists paired by position: "A;B" and "x;y" give
			// "Ax;By;". Type item i reads damage item i, so the damage list needs at least as many
			// items as the type list.
			String ssheshi = "";
			String[] temp1 = null;
			String[] temp2 = null;

			if (txtsheshi == null) {
				ssheshi = "";
			} else {
				temp1 = txtsheshi.getText().toString().split(";");
				System.out.println("temp1 is " + temp1[0]);
			}
			if (txtsunhuai != null) {
				temp2 = txtsunhuai.getText().toString().split(";");
				System.out.println("temp2 is " + temp2[0]);
			}
			if (temp1 != null) {
				for (int i = 0; i < temp1.length; i++) {
					ssheshi = ssheshi + (temp1[i] + temp2[i]) + ";";
					System.out.println("ssheshi is " + ssheshi);
				}
			}

			smiaoshu = sMiaoShu.replaceAll("%辖区 ", txtquyu1.getText().toString()).replaceAll("%辖区地点",
					txtquyu2.getText().toString());
			smiaoshu = smiaoshu.replaceAll("%设施类型", ssheshi);
			// The text 被盗丢失 is removed from the bus description.
			smiaoshu = smiaoshu.replaceAll("被盗丢失", "");

			txtmiaoshu.setText(smiaoshu);
		}

		System.out.println("smiaoshu is " + smiaoshu);
	}

	/**
	 * 生成XML参数字符串
	 */
	private String genParam(String sfield, String svalue) {
		// Wraps a value in an element named after the field: genParam("标段", "3") gives
		// "<标段>3</标段>". Nothing is escaped here. Callers escape free text with HtmlEscape, and
		// getSpText already returns escaped text.
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}

	private String genParams() {
		// Builds the new-report payload inside one <数据项> element. It starts with regions, report
		// type, category and standard road. Road facilities add material, segment and defect
		// fields. Bus facilities then send their text-field values and object data, while other
		// categories send the two spinners. The tail adds fault fields, reporter, time, place, a
		// fixed source and m_PlanID.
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
		if ("公交设施".equals(getSpText(R.id.c001_spsheshileibie))) {
			String stxt = ((TextView) this
					.findViewById(R.id.c001_etduixiangbianhao)).getText()
					.toString();
			// An object-number field that still shows its "点击此处" prompt counts as empty.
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

	private String genParams_Dispatch(boolean bfinished) {
		// Builds the payload for a step, depending on mode. bfinished gives an <办结> element with
		// the dialog's reason and the fixed mode 强制. Return mode (bResponse false) gives the
		// dialog's reason as plain text. Forward dispatch gives "标段=" plus the description field.
		// Forward accept and respond give an <接障> or <响应> element. Every other step gives the
		// description field as plain text.
		String sParam;
		if (bfinished) {
			StringBuffer sParams = new StringBuffer();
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
			sParam = String
					.format("标段=%s",
							((EditText) this
									.findViewById(R.id.c001_etpaidanshuoming))
									.getText().toString());
		} else if ("w006202".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006222".equals(callformtype)) {
			StringBuffer sParams = new StringBuffer();
			sParams.append("<接障>").append(
					genParam("处理情况记录", Delphi.HtmlEscape(((TextView) this
							.findViewById(R.id.c001_etpaidanshuoming))
							.getText().toString(), false)));
			// Bus facilities keep their damage level in the text field; the other categories keep
			// it in the damage spinner.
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
			sParam = ((EditText) this.findViewById(R.id.c001_etpaidanshuoming))
					.getText().toString();
		}
		return sParam;
	}

	private String getSpText(int spresid) {
		// Text of the spinner's selected view, escaped with HtmlEscape. Returns "" when there is
		// no selected view yet, so comparisons against category names simply fail until the
		// spinner has an item.
		Spinner sp = (Spinner) this.findViewById(spresid);
		TextView tv = (TextView) sp.getSelectedView();
		if (tv == null)
			return "";
		else
			return Delphi.HtmlEscape(tv.getText().toString(), false);

	}

	// 字段为空或仍是提示文字时提示并返回true
	private boolean checkValueNull(int resid, String sfield) {
		// The text of view resid counts as missing when it is empty or still starts with the
		// "点击此处" prompt. In that case a toast names sfield and true is returned, so callers can
		// chain checks with || and stop at the first gap.
		boolean bResult = false;
		String stxt = ((TextView) this.findViewById(resid)).getText()
				.toString();
		if ((stxt.length() < 1) || (stxt.startsWith("点击此处"))) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			bResult = true;
		}
		return bResult;
	}

	// 值为空时提示并返回true
	private boolean checkValueNull(String svalue, String sfield) {
		// Same check for a value that has already been read, such as the second-level region text.
		boolean bResult = false;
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
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();

		}
		bStrated = false;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			bResponse = bundle.getBoolean("bResponse");
			QueryData = bundle.getStringArray("QueryData");
			m_ReadOnly = bundle.getBoolean("ReadOnly", false);
		}

		int ititlebar = 0;
		m_guid = PublicTools.generateUniqueID();
		// Settlement view: details only, so selection events are accepted at once.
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
			bStrated = true;
		} else if ("w006200".equals(callformtype)) {
			// New-report form: local attachments, spinners from the INI file, and the
			// standard-road picker.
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
			// Only the new-report form starts this repeating query, with id ID_CHECK.
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(ID_CHECK);
			qRepeatExecutor.start();
		} else if ("w006201".equals(callformtype)
				|| "w006202".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006221".equals(callformtype)
				|| "w006222".equals(callformtype)) {
			// Dispatch and accept forms: the title follows the step, and selection events stay off
			// until handleGui sets bStrated after query 1.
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
			// Respond, repair, confirm, feedback and check forms share the three-tab layout and
			// the local attachment list.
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

		// The map button is shown for every form except the new report.
		Button searchbutton = (Button) this
				.findViewById(R.id.c001_bxianshibaidu);
		searchbutton.setOnClickListener(this);
		if (!"w006200".equals(callformtype)) {
			searchbutton.setVisibility(View.VISIBLE);
		}
		if (m_ReadOnly) {
			enableButton(m_ReadOnly);
		}
		// Settlement starts with the attachment query (callId 4, flags 2); every other step starts
		// with parameter query 1 (flags 0). ID and callId get the same number, so onREBegin and
		// handleGui see the same code.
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
		// Chooses background or foreground submission. When b is true (the background button was
		// pressed) or m_submittype is "2", it submits in the background. When m_submittype is "1",
		// it asks the user first. Any other value submits in the foreground. Each path starts a
		// fresh GetParamOrSubmitExecutor with ID and callId both set to callType.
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

		// Asks the user to confirm. On OK it disables the pressed button, which the error branches
		// of handleGui enable again, and submits. bbacksubmit is true when the background variant
		// of the button was pressed.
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

	private void askdlg_back(String sType, final boolean bbacksubmit) {
		// Return dialog, with textEntryView as its body. On OK it clears bResponse, so the payload
		// and result code describe a return, and submits as callId 3.
		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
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
		// Same dialog shape for a delay. On OK it also clears bResponse and submits with callId
		// 11, always passing false for the background flag.
		new AlertDialog.Builder(C001_ReportActivityOld.this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								bResponse = false;
								((Button) C001_ReportActivityOld.this
										.findViewById(m_vid))
										.setEnabled(false);
								submit_sub(11, false);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	private void askdlg_banjie(String sType, final boolean bbacksubmit) {
		// Finish dialog. On OK it submits as callId 6, which sends genParams_Dispatch(true)
		// through MobileWorkManager.FaultFinish; bResponse is left as it was.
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

	@Override
	public void onClick(View v)
	{
		// The clicked view is recorded first, because the confirm dialogs and error handlers use
		// m_vid later to find this button again.
		m_vid = v.getId();
		if (m_vid == R.id.c001_bimport)
		{
			// The file name is fixed now, because onActivityResult writes the imported copy under
			// this name.
			sImageName = String.format( "%s%s" ,PublicTools.genFileName(), ".jpg");
			Intent intent = new Intent();
			intent.putExtra("explorer_title", "文件管理器");
			intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "image/jpg");
			intent.setClass(C001_ReportActivityOld.this, ExDialog.class);
			startActivityForResult(intent, R.id.c001_bimport);
		}
		else if ((m_vid == R.id.c001_bshezhibiaozhundaolu) // 设置标准道路
		|| (m_vid == R.id.c001_bshezhishenbaodaolu)) // 设置申报道路
		{
			// Opens the road lookup with an SQL-style condition. For a road-facility new report,
			// it restricts results to the selected segment's number, which is the text before the
			// first dot: "12.X" becomes "12". When there is no dot, or the dot is at position 0,
			// the whole text is kept.
			Intent intent = new Intent("bpower.mobile.w006220_query",Uri.parse( String.format("calltype://%s","w006300")));
			//按标段过虑查询条件
			StringBuffer scon = new StringBuffer();
			
			String biaoduan = "";
			if ("w006200".equals(callformtype) && 
                    "道路设施".equals(getSpText(R.id.c001_spsheshileibie 
                    ))) 
            {
			biaoduan = getSpText(R.id.c001_spbiaoduan);
			int k = biaoduan.indexOf(".");
			if (k > 0) 
			{
			biaoduan = biaoduan.substring(0, k);
			}
            }
			
            if ("w006200".equals(callformtype) && 
                "道路设施".equals(getSpText(R.id.c001_spsheshileibie))) 
            {
                scon.append(" where ")
                    .append(" (养护片区='")
                    .append(biaoduan)
                    .append("') ");
            }
            // Other forms send an empty condition.
            intent.putExtra("QueryCondition", scon.toString());
		startActivityForResult(intent, m_vid );
		}
		else if ((m_vid == R.id.c001_txtduixiangbianhao) // 对象编号
				|| (m_vid == R.id.c001_etduixiangbianhao)
				|| (m_vid == R.id.c001_bshezhifujinzhandian)
				|| (m_vid == R.id.c001_bshezhisuoyouzhandian))
		{

			// All four stop pickers return with the request code c001_txtduixiangbianhao, so
			// onActivityResult handles them in one branch. The isAll extra tells the all-stops
			// button apart from the others.
			Intent intent = new Intent("bpower.mobile.w006201_report",
					Uri.parse(String.format("calltype://%s", "w006290")));
			if (m_vid == R.id.c001_bshezhisuoyouzhandian)
				intent.putExtra("isAll", true);
			else
				intent.putExtra("isAll", false);
			intent.putExtra("YiJiQuYu", getSpText(R.id.c001_spyijiquyu));
            startActivityForResult(intent, R.id.c001_txtduixiangbianhao);
        }
        else if (m_vid == R.id.c001_bphoto)
        {
            // Photo capture. The camera writes to ImagesPath_tmp, and onActivityResult scales that
            // shot into ImagesPath, which is set below to a subfolder named after the step code
            // and step name. Exceptions are swallowed, so if no camera app answers, nothing
            // happens.
            try
            {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                sImageName = String.format("%s%s",
                        PublicTools.genFileName(), ".jpg");
                String sFuncName = "故障";
                if ("w006200".equals(callformtype))
                    sFuncName = "故障报修";
                else if ("w006201".equals(callformtype))
                    sFuncName = "故障分派";
                else if ("w006202".equals(callformtype))
                    sFuncName = "接障处理";
                else if ("w006203".equals(callformtype))
                    sFuncName = "故障响应";
                else if ("w006204".equals(callformtype))
                    sFuncName = "故障修复";
                else if ("w006205".equals(callformtype))
                    sFuncName = "故障验收";
                else if ("w006211".equals(callformtype))
                    sFuncName = "道路故障分派";
                else if ("w006212".equals(callformtype))
                    sFuncName = "道路接障处理";
                else if ("w006213".equals(callformtype))
                    sFuncName = "道路故障响应";
                else if ("w006214".equals(callformtype))
                    sFuncName = "道路故障修复";
                else if ("w006215".equals(callformtype))
                    sFuncName = "道路故障验收";
                else if ("w006221".equals(callformtype))
                    sFuncName = "公交设施故障分派";
                else if ("w006222".equals(callformtype))
                    sFuncName = "公交设施接障处理";
                else if ("w006223".equals(callformtype))
                    sFuncName = "公交设施故障响应";
                else if ("w006224".equals(callformtype))
                    sFuncName = "公交设施故障修复";
                else if ("w006225".equals(callformtype))
                    sFuncName = "公交设施故障验收";
                else if ("w006207".equals(callformtype))
                    sFuncName = "反馈处理";
                else if ("w006217".equals(callformtype))
                    sFuncName = "道路反馈处理";
                else if ("w006227".equals(callformtype))
                    sFuncName = "公交设施反馈处理";
                else if ("w006310".equals(callformtype))
                    sFuncName = "核查处理";
                String sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
                File out = new File(sPath);
                if (!out.exists())
                {
                    out.mkdirs();
                }
                // ImagesPath is overwritten with a per-step folder under dir_img/,
                // e.g. "dir_img/w006200_故障报修/". ImagesPath_tmp was fixed when
                // the field was set, so this does not change it.
                ImagesPath = String.format("%s%s_%s/", sPath,
                        callformtype, sFuncName);
                File out1 = new File(ImagesPath_tmp);
                if (!out1.exists())
                {
                    out1.mkdirs();
                }
                File out2 = new File(ImagesPath);
                if (!out2.exists())
                {
                    out2.mkdirs();
                }

                // Final path of the saved photo; its existence is checked after compression.
                sFullFileImageName = String.format("%s%s", ImagesPath,
                        sImageName);
                Uri uri = Uri.fromFile(new File(ImagesPath_tmp + sImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, R.id.c001_bphoto);
            }
            catch (Exception e)
            {
            }
		}
		else if (m_vid == R.id.c001_bvidio)
		{
			
			// Video capture. The recorder is limited to 1024*1024 bytes and 30 seconds, and
			// onActivityResult copies the result to sFullFileVideoName under dir_video/.
			try
			{
				//创建拍摄录像存储目录
				String sPath=PublicTools.PATH_BPOWER + "dir_video/";
				File out = new File(sPath);
				if (!out.exists()) 
				{
					out.mkdirs();
				}
	
				sVidioName =String.format( "%s%s" ,PublicTools.genFileName(), ".mp4");
				String sFuncName = "故障";
				if ("w006200".equals(callformtype))
					sFuncName ="故障报修";
				else if ("w006201".equals(callformtype))
                    sFuncName = "故障分派";
                else if ("w006202".equals(callformtype))
                    sFuncName = "接障处理";
	            else if ("w006203".equals(callformtype))
	                sFuncName = "故障响应";
	            else if ("w006204".equals(callformtype))
	                sFuncName = "故障修复";
	            else if ("w006205".equals(callformtype))
	                sFuncName = "故障验收";
	            else if ("w006211".equals(callformtype))
	                sFuncName = "道路故障分派";
	            else if ("w006212".equals(callformtype))
	                sFuncName = "道路接障处理";
	            else if ("w006213".equals(callformtype))
	                sFuncName = "道路故障响应";
	            else if ("w006214".equals(callformtype))
	                sFuncName = "道路故障修复";
	            else if ("w006215".equals(callformtype))
	                sFuncName = "道路故障验收";
	            else if ("w006221".equals(callformtype))
	                sFuncName = "公交设施故障分派";
	            else if ("w006222".equals(callformtype))
	                sFuncName = "公交设施接障处理";
	            else if ("w006223".equals(callformtype))
	                sFuncName = "公交设施故障响应";
	            else if ("w006224".equals(callformtype))
	                sFuncName = "公交设施故障修复";
	            else if ("w006225".equals(callformtype))
	                sFuncName = "公交设施故障验收";
	            else if ("w006207".equals(callformtype))
	                sFuncName = "反馈处理";
	            else if ("w006217".equals(callformtype))
	                sFuncName = "道路反馈处理";
	            else if ("w006227".equals(callformtype))
	                sFuncName = "公交设施反馈处理"; 
				else if ("w006310".equals(callformtype))
	                sFuncName = "核查处理";
	            
	            sFullFileVideoName = String.format( "%s%s_%s/%s" ,sPath ,callformtype ,
							sFuncName , sVidioName);
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
	
				// 限制时长
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
				startActivityForResult(intent, R.id.c001_bvidio);
			}
			catch (Exception e) 
			{
			}
		}
		else if ((m_vid == R.id.c001_bsubmit) || (m_vid == R.id.c001_bsubmit_back))
		{
			// Validation. The new-report form checks the description, place and second-level
			// region. It then checks either the five bus-object fields or the road name, depending
			// on the category. Other forms check only the description field. The || chain stops at
			// the first missing field, so only one toast appears.
			String sTitle = "";
            if ("w006200"
                    .equals(callformtype)? 
                    checkValueNull(R.id.c001_etguzhangmiaoshu,  
                            ((TextView) findViewById(R.id.c001_lblguzhangmiaoshu))
                                    .getText()
                                    .toString())
                                    || checkValueNull(R.id.c001_etguzhangfashengdi,
                                            ((TextView) findViewById(R.id.c001_lblguzhangfashengdi))
                                            .getText()
                                            .toString())
                                            || checkValueNull(getSpText(R.id.c001_sperjiquyu),
                                                    getString(R.string.c001_erjiquyu))
                                                    || ("公交设施".equals(getSpText(R.id.c001_spsheshileibie) 
                                                            )? 
                                                            checkValueNull(R.id.c001_txtsunhuaichengdu3, 
                                                                    getString(R.string.c001_sunhuaichengdu)) 
                                                                    || checkValueNull(R.id.c001_txtsheshileixing2,
                                                                            getString(R.string.c001_sheshileixing)) 
                                                                            || checkValueNull(R.id.c001_etduixiangmingcheng,
                                                                                    getString(R.string.c001_duixiangmingcheng)) 
                                                                                    || checkValueNull(R.id.c001_etduixiangsuoshuquyu,
                                                                                            getString(R.string.c001_duixiangsuoshuquyu)) 
                                                                                            || checkValueNull(R.id.c001_etduixiangfangwei,
                                                                                                    getString(R.string.c001_duixiangfangwei))
                                                                                                    : 
                                                                                                        checkValueNull(
                                                                                                                R.id.c001_etguzhangluming,
                                                                                                                ((TextView)
                                                                                                                        findViewById(R.id.c001_lblguzhangluming)).getText().toString()))
															: 
															checkValueNull(
					R.id.c001_etpaidanshuoming,
					((TextView) findViewById(R.id.c001_txtpaidanshuoming))
					              .getText()
					              .toString()))
			{
			}
			else if (("w006200".equals(callformtype))
					&& (attaAdapter != null)
					&& (attaAdapter.getCount() < 1))
			{
				// New reports need at least one local attachment.
				PublicTools.displayLongToast("故障报修环节必须有照片！");
			}
			
			else if(bResponse&& ("w006204".equals(callformtype)
                    || "w006214".equals(callformtype) || "w006224".equals(callformtype))
                    && attaAdapter != null && attaAdapter.getCount()<1)
            {
                  // Forward repair and respond steps also need an attachment. The return button
                  // repeats the check, but only for the respond steps.
                  PublicTools.displayLongToast("故障修复环节必须有照片！");
            }
			else if(bResponse&& ("w006203".equals(callformtype)
                    || "w006213".equals(callformtype) || "w006223".equals(callformtype))
                    && attaAdapter != null && attaAdapter.getCount()<1)
            {
                PublicTools.displayLongToast("故障响应环节必须有照片！");
            }
			
			else
			{
				// calltype 2 saves a new report (genParams), and 3 saves a workflow step
				// (genParams_Dispatch). Each step has its own confirm text.
				BPowerBGTask bgtask;
				int calltype = 0;
                //取得报告的提示信息
                if ("w006200".equals(callformtype))
                { //故障报修
                    sTitle = "报障数据提交后不可修改，是否提交？";
                    calltype = 2;
                }
                else if ("w006201".equals(callformtype))
                { //故障分派
                    sTitle = "故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006202".equals(callformtype))
                { //接障处理
                    sTitle = "故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006203".equals(callformtype))
                { //故障响应
                    sTitle = "故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006204".equals(callformtype))
                { //故障修复
                    sTitle = "故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006205".equals(callformtype))
                { //故障验收
                    sTitle = "故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006211".equals(callformtype))
                { //道路故障分派
                    sTitle = "道路故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006212".equals(callformtype))
                { //道路接障处理
                    sTitle = "道路故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006213".equals(callformtype))
                { //道路故障响应
                    sTitle = "道路故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006214".equals(callformtype))
                { //道路故障修复
                    sTitle = "道路故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006215".equals(callformtype))
                { //道路故障验收
                    sTitle = "道路故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006221".equals(callformtype))
                { //公交设施故障分派
                    sTitle = "公交设施故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006222".equals(callformtype))
                { //公交设施接障处理
                    sTitle = "公交设施故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006223".equals(callformtype))
                { //公交设施故障响应
                    sTitle = "公交设施故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006224".equals(callformtype))
                { //公交设施故障修复
                    sTitle = "公交设施故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006225".equals(callformtype))
                { //公交设施故障验收
                    sTitle = "公交设施故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006207".equals(callformtype))
                { //反馈处理
                    sTitle = "反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006217".equals(callformtype))
                { //道路反馈处理
                    sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006227".equals(callformtype))
                { //公交设施反馈处理
                    sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
				else if ("w006310".equals(callformtype))
				{
					sTitle = "核查数据提交后不可修改，是否提交？";
                    calltype = 3;
				}
                final int icalltype = calltype;
                final String sMsg = sTitle;
                // The background task key is "<step>_<record number>", or "<step>_<m_guid>" for a
                // new report. If such a task exists, the user may delete it and submit again.
                bgtask = ClientKernel.getKernel().findTask(
                        String.format("%s_%s", callformtype ,QueryData == null?
                        		m_guid : QueryData[2]), 1);
                if (bgtask != null)
                {
                    final BPowerBGTask bgtask1 = bgtask;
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
                                	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                	// The third argument is true when the background variant of
                                	// the button was pressed.
                                	askdlg_submit(icalltype, sMsg,m_vid != R.id.c001_bsubmit); 
                                }
                            })
                            .setNegativeButton(
                                    "否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            
                                        }
                                    }).show();
                    return;
                }
                askdlg_submit(icalltype, sMsg,m_vid != R.id.c001_bsubmit); 
			}
		}
		else if (m_vid == R.id.c001_bcancle)
		{
			// Editable forms ask before discarding; read-only forms leave at once.
			if (!m_ReadOnly)
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("取消数据将会丢失，是否确认取消？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										backpress();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
									}
								}).show();
			}
			else
			{
				backpress();
			}
		}
		else if ((m_vid == R.id.c001_bback) || (m_vid == R.id.c001_bback_back))
		{
		    // Return button. Respond steps need an attachment even to return.
		    if(("w006203".equals(callformtype) || "w006213".equals(callformtype) 
		                || "w006223".equals(callformtype)) && 
		       attaAdapter != null && attaAdapter.getCount() < 1)
		    {
		        PublicTools.displayLongToast("故障响应环节必须有照片！");
		    }
		    else
		    {
                // The INI file is loaded here when no earlier step has loaded it.
                if (iniFile == null) 
                {
                 FileInputStream cFileIn;
                 try 
                 {
                 cFileIn = new FileInputStream(FaultParam);
                 }
                  catch (FileNotFoundException e) 
                 {
                  PublicTools.displayLongToast(
                String.format("打开文件%s失败", FaultParam));
                return;
                    }
                        iniFile = new INIFile(
                        "BPFaultParam.ini",
                        cFileIn,
                        "GBK");
                }
                int iCount = iniFile.getIntegerProperty( 
                        "故障退回原因", 
                        "Count",
                        0);
                String []aryyuanyin = new String[iCount];
                for (int i =0;i<iCount; i++)
                {
                    aryyuanyin[i] = iniFile.getStringProperty(
                            "故障退回原因",
                            String.valueOf(i+1), 
                            ""); 
                }
                LayoutInflater factory = LayoutInflater.from(this);
                // A fresh dialog body is inflated each time, so no earlier reason text carries
                // over.
                textEntryView = factory.inflate(R.layout.c001_backdlg,
                        null);
                Spinner spyuanyin = (Spinner) textEntryView.findViewById(R.id.c001_spxuanzetuihui);
                ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        aryyuanyin);
                aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spyuanyin.setAdapter(aaAdapterYuanYin);
                spyuanyin.setOnItemSelectedListener(this);   
                // Same background-task check as the submit button, keyed by the record number
                // QueryData[2].
                BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
                        String.format("%s_%s", callformtype ,QueryData[2]), 1);
                if (bgtask != null)
                {
                    final BPowerBGTask bgtask1 = bgtask;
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
                                	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                	 askdlg_back("故障退回原因", m_vid != R.id.c001_bback); 
                                }
                            })
                            .setNegativeButton(
                                    "否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            
                                        }
                                    }).show();
                    return;
                }
                askdlg_back("故障退回原因", m_vid != R.id.c001_bback); 
		    }
		}
		else if ((m_vid == R.id.c001_bbanjie)
				|| (m_vid == R.id.c001_bbanjie_back))
		{
		    // Finish button. It works like the return button, but the reasons come from section
		    // 办结原因 and the dialog labels change.
		    if (iniFile == null) 
            {
             FileInputStream cFileIn;
             try 
             {
             cFileIn = new FileInputStream(FaultParam);
             }
              catch (FileNotFoundException e) 
             {
              PublicTools.displayLongToast(
            String.format("打开文件%s失败", FaultParam));
            return;
                }
                    iniFile = new INIFile(
                    "BPFaultParam.ini",
                    cFileIn,
                    "GBK");
            }
		    int iCount = iniFile.getIntegerProperty( 
		            "办结原因", 
		            "Count",
                    0);
		    String []aryyuanyin = new String[iCount];
		    for (int i =0;i<iCount; i++)
		    {
		        aryyuanyin[i] = iniFile.getStringProperty(
		                "办结原因",
		                String.valueOf(i+1), 
		                ""); 
		    }
            LayoutInflater factory = LayoutInflater.from(this);
            textEntryView = factory.inflate(R.layout.c001_backdlg,
                    null);
            Spinner spyuanyin = (Spinner) textEntryView.findViewById(R.id.c001_spxuanzetuihui);
            ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    aryyuanyin);
            aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spyuanyin.setAdapter(aaAdapterYuanYin);
            spyuanyin.setOnItemSelectedListener(this);           
            ((TextView) textEntryView
                    .findViewById(R.id.c001_txtxuanzetuihui))
                    .setText(R.string.c001_xuanzebanjie);
            ((TextView) textEntryView
                    .findViewById(R.id.c001_txttuihuishuoming))
                    .setText(R.string.c001_banjieyuanyin);

                        BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
                                String.format("%s_%s", callformtype ,QueryData[2]), 1);
                        if (bgtask != null)
                        {
                            final BPowerBGTask bgtask1 = bgtask;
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
                                        	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                        	askdlg_banjie("办结原因", m_vid != R.id.c001_bbanjie);
                                        }
                                    })
                                    .setNegativeButton(
                                            "否",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    
                                                }
                                            }).show();
                            return;
                        }
                        askdlg_banjie("办结原因", m_vid != R.id.c001_bbanjie);
		}
		else if (m_vid == R.id.c001_bxianshibaidu)
		{
		    // When m_getshowmaptype is "0", the point is shown in a map module. Otherwise a marked
		    // map image is fetched for the coordinates at indexes 16 and 17.
		    if ("0".equals(m_getshowmaptype))
            {
		        markToMap(2);
            }
            else
            {
                if(QueryData[16] == null || QueryData[17] == null 
                    || "".equals(QueryData[16]) || "".equals(QueryData[17]))
                {
                    PublicTools.displayLongToast("坐标信息不正确!");
                    return;
                }
                startGetAddressImage(QueryData[16],QueryData[17],"A"); 
            }
 		}
		else if ((m_vid == R.id.c001_txtsunhuaichengdu3)
				|| (m_vid == R.id.c001_txtsheshileixing2)
				|| (m_vid == R.id.c001_bshezhisheshileixing))
		{
			// Bus facility type and damage picker. A field that still shows the prompt text counts
			// as empty, and popupMenu then offers the two list modes.
			String s = getString(R.string.c001_dianjicichushezhi);
			final String shezhileixing ;
			final String sunhuaileixing;
			String temp1 = ((TextView) findViewById(R.id.c001_txtsheshileixing2))
			                  .getText()
			                  .toString();
            String temp2 = ((TextView) findViewById(R.id.c001_txtsunhuaichengdu3))
                                .getText()
                                .toString();
			if (s.equals(temp1))
			{
			    shezhileixing = "";
			}
			else
			{
			    shezhileixing = temp1;
			}
			if (s.equals(temp2))
             {
                 sunhuaileixing = "";
             }
             else
             {
                 sunhuaileixing = temp2;
             }
			System.out.println("temp1 is " + shezhileixing);
			System.out.println("temp2 is " + sunhuaileixing);
			popupMenu(shezhileixing, sunhuaileixing, v);
		}
		else if (m_vid == R.id.c001_txtsunhuaichengdu4)
		{
			// Damage picker for accept and respond forms on bus facilities. The facility type is
			// passed read-only, and only the damage text comes back.
			Intent intent = new Intent("bpower.mobile.lib.MultiListView");
			intent.putExtra("sheshileixing", ((TextView) findViewById(R.id.c001_txtsheshileixing))
					.getText().toString());
			intent.putExtra("sunhuaileixing", ((TextView) findViewById(R.id.c001_txtsunhuaichengdu4))
					.getText().toString());
			intent.putExtra("sheshireadonly", true);
			startActivityForResult(intent, v.getId());
		}
		else if (m_vid == R.id.c001_bdelay)
		{
		    askdlg_delay("故障延时", false);
		}
	}

	private void markToMap(int flag)
	{
		// Shows the record's position in a map module. Indexes 16 and 17 hold longitude and
		// latitude; both must parse and lie between 1 and 359, so "0.5" or "abc" shows the
		// coordinate error toast. flag selects both the coordinate conversion and the map action,
		// with values 0, 1 or 2.
		ArrayList<PoistionInfor> mPosInfor=new ArrayList<PoistionInfor>();
		PoistionInfor pinfor=new PoistionInfor();
		pinfor.setTitle(QueryData[4]);
		pinfor.setMsg(QueryData[11]);
		
		if(QueryData[16]==null||QueryData[17]==null||"".equals(QueryData[16])||"".equals(QueryData[17]))
		{
			PublicTools.displayLongToast("坐标信息不正确!");
		}
		else
		{
			try
			{
				Double dlng=Double.valueOf(QueryData[16]);
				Double dlat=Double.valueOf(QueryData[17]);
				
				if(dlng<1||dlng>359||dlat<1||dlat>359)
				{
					PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}

			} catch (Exception e)
			{
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
			
			String[] zuobiao=new String[2];
			zuobiao[0]=QueryData[16];
			zuobiao[1]=QueryData[17];
			//对坐标进行处理
			int coordinate_f=flag;
			if(zuobiao.length==2)
			{
			    try
				{
			    	String[] ret=null;
	
			    	switch (coordinate_f)
					{
					case 0://baidu
						ret=PublicTools.getBaiduLngLat(zuobiao[0], zuobiao[1]);
						break;
					case 1://google
						ret=PublicTools.getGoogleLngLat(zuobiao[0], zuobiao[1]);
						break;
					case 2://mars
						ret=PublicTools.Wgs2Mars(zuobiao[0], zuobiao[1]);
						break;
					}
			    	
			    	// A null conversion result leaves the point without coordinates.
			    	if(ret!=null)
					{
			    		pinfor.setLng(Double.valueOf(ret[0]));
						pinfor.setLat(Double.valueOf(ret[1]));
					}
				}
			    catch (Exception e) {
			    	PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}
				
			}
			
			
			mPosInfor.add(pinfor);
			
			
			Intent intent=null;
			switch (flag) {
			case 0:
				intent= new Intent("bpower.mobile.baidumap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			case 1:
				intent= new Intent("bpower.mobile.googlemap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			case 2:
				intent= new Intent("bpower.mobile.yixingmap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
				break;
			default:
				break;
			}
			
			
			if(intent!=null)
			{
				
				intent.putParcelableArrayListExtra("points", mPosInfor); 
				
				// The map screen gets the current window title as its caption.
				intent.putExtra("FormTitle", ((TextView)findViewById(R.id.client_textTitle)).getText().toString());
				try
				{
					// startActivity fails when no module answers the action, and the toast then
					// asks the user to install one.
					startActivity(intent);
				}
				catch (Exception e)
				{
					PublicTools.displayLongToast("请安装地图模块！");
				}
			}
		}
		
		
	}

	private void setTextToBmp(Bitmap bmp, String txt,int ntop)
	{
		// Stamps txt onto bmp itself in red, bold, 20-pixel text, so bmp must be mutable; the
		// import path catches the failure and tries setTextToBmp2 instead. Landscape or square
		// images get the text at (20, ntop). Portrait images draw it along a path from (0,0) to
		// (0,500), with a horizontal offset of 20 and a vertical offset of ntop minus the width.
		if(bmp==null||txt==null) return;
		Canvas canvasTemp = new Canvas(bmp);
		canvasTemp.drawColor(Color.TRANSPARENT);
		
		Paint p = new Paint();  
		String familyName ="宋体";  
		
		Typeface font = Typeface.create(familyName,Typeface.BOLD);  
		p.setColor(Color.RED);  
		p.setTypeface(font);  
		p.setTextSize(20);  
		canvasTemp.drawBitmap(bmp, 0, 0, p);  
		if(bmp.getWidth()>=bmp.getHeight())
			canvasTemp.drawText(txt,20, ntop, p);  
		else
		{
			Path path = new Path();  
			path.lineTo(0, 500);  
			canvasTemp.drawTextOnPath(txt,path,20,ntop-bmp.getWidth(), p);  
		}

		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		
	}

	private void setTextToBmp2(Bitmap bmp_o, String txt,int ntop)
	{
		// Draws the same stamp onto a new blank bitmap with bmp_o's size and config, not onto
		// bmp_o; that bitmap stays local to this method.
		if(bmp_o==null||txt==null) return;
		
		Bitmap bmp=Bitmap.createBitmap(bmp_o.getWidth(), bmp_o.getHeight(), bmp_o.getConfig());
		if(bmp==null) 
		{
			PublicTools.displayLongToast("图片格式错误");
			return;
		}
		
		Canvas canvasTemp = new Canvas(bmp);
		canvasTemp.drawColor(Color.TRANSPARENT);
		
		Paint p = new Paint();  
		String familyName ="宋体";  
		
		Typeface font = Typeface.create(familyName,Typeface.BOLD);  
		p.setColor(Color.RED);  
		p.setTypeface(font);  
		p.setTextSize(20);  
		canvasTemp.drawBitmap(bmp, 0, 0, p);  
		if(bmp.getWidth()>=bmp.getHeight())
			canvasTemp.drawText(txt,20, ntop, p);  
		else
		{
			Path path = new Path();  
			path.lineTo(0, 500);  
			canvasTemp.drawTextOnPath(txt,path,20,ntop-bmp.getWidth(), p);  
		}

		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		
	}

	private void startGetAddress()
	{
		// Starts the server address lookup, callId 9.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(9);
		cExecutor.setCallId(9); 
		cExecutor.start();		
	}

	private void startGetAddressImage(String lng, String lat, String sImgPath)
	{
		// Requests a marked map image for the given coordinates as callId 7; sImgPath becomes the
		// executor's title, used as the marker label.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(7);
		cExecutor.setCallId(7); 
		cExecutor.setLng(lng);
		cExecutor.setLat(lat);
		cExecutor.setTitle(sImgPath);
		cExecutor.start();		
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	// Dispatches on the request code given to startActivityForResult. Most picker branches act
	// only on result code 20.
	super.onActivityResult(requestCode, resultCode, data);
	// Photo result. The image is looked for in this order: the tmp file when no data comes back,
	// the file path of the returned URI, the "data" extra bitmap, and the tmp file once more. If
	// none is found, a camera error toast appears.
	if (requestCode == R.id.c001_bphoto)
	{
		Bitmap bmp = null;
		if (data == null)
		{
			bmp=BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
		}
		else
		{
			Uri uriphoto = data.getData();
			if (uriphoto != null)
			{
				bmp = BitmapFactory.decodeFile(uriphoto.getPath());
			}
			else
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					bmp = (Bitmap) extras.get("data");
				}
			}
		}
		if(bmp==null) bmp=BitmapFactory.decodeFile(ImagesPath_tmp+sImageName);
		if (bmp == null)
		{
			PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			return;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The target size defaults to 480 by 640 when query 1 provided none.
		if(m_width==0||m_height==0)
			{
				m_width=480;
				m_height=640;
			}
		// One scale for both axes keeps the aspect ratio. A 3264 by 2448 shot with a 480 by 640
		// target gives 480/3264 ≈ 0.147 and 640/2448 ≈ 0.261, so 0.147 is used and the result is
		// 480 by 360. Smaller images are scaled up the same way.
		float scaleWidth = ((float) m_width) / width;
		float scaleHeight = ((float) m_height) / height;
		Matrix matrix = new Matrix();
		
		//android压缩图片时，只应该按一个比例压缩，否则图像会变形
		float minscale=Math.min(scaleWidth, scaleHeight);
		matrix.postScale(minscale, minscale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		FileOutputStream outputStream = null;
		try
		{
			String sPath=ImagesPath;
		    // Written to ImagesPath/sImageName. That is the same file as sFullFileImageName,
		    // because both were built from ImagesPath when the photo was taken.
		    File out = new File(sPath, sImageName);
			outputStream = new FileOutputStream(out);
		}
		catch (FileNotFoundException e)
		{
			outputStream = null;
		}

		if (outputStream != null)
		{
			AttachInfor aitem = new AttachInfor();
			aitem.sFilePath = sFullFileImageName;
			aitem.sFileName = sImageName;
			aitem.sFileType = "图片";
			
			SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// The attachment time uses the server clock from PublicTools.getServerTime_Date.
			aitem.Time = formatter2.format(PublicTools.getServerTime_Date());
			
			double dlng=Double.valueOf(aitem.Lng);
			double dlat=Double.valueOf(aitem.Lat);
			// The stamp text is "yy.MM.dd_HH:mm,lng_lat,user". When either coordinate is outside 0
			// to 360 (exclusive), the coordinates are replaced by the text 无法获取坐标.
			String sbmptxt=String.format("%s,%s_%s,%s", formatter.format(PublicTools.getServerTime_Date()),aitem.Lng,aitem.Lat,ClientKernel.getKernel().getUserName());
			if(dlng<=0.0||dlng>=360.0||dlat<=0.0||dlat>=360.0)
				sbmptxt=String.format("%s,%s,%s", formatter.format(PublicTools.getServerTime_Date()),"无法获取坐标",ClientKernel.getKernel().getUserName());	
			setTextToBmp(resizedBitmap,sbmptxt,30);
			// The attachment is added only when compression succeeds and the file exists; the
			// local attachment tab is then shown.
			if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))
			{
				//检查sFullFileImageName对应的文件是否存在，
				//如果存在，则成功
				if((new File(sFullFileImageName)).exists())
				{
					attaAdapter.addAttach(aitem);
					tabHost.setCurrentTab(1);
				}
			}
		}
		
		return;
	}
	else if (requestCode == R.id.c001_bvidio)
	{
		// Video result. The returned content URI is queried for its "_data" column, the file path,
		// and that file is copied to sFullFileVideoName. The attachment is added only when the
		// copy exists.
		if (data != null)
		{
			Uri uriVideo = data.getData();
			if (uriVideo != null)
			{
				Cursor cursor = getContentResolver().query(uriVideo, null, null, null, null);
				if (cursor != null)
				{
					if (cursor.moveToNext()) PublicTools.Copy(cursor.getString(cursor.getColumnIndex("_data")), sFullFileVideoName);
					//检查sFullFileVideoName对应的文件是否存在，
					//如果存在，则成功
					if((new File(sFullFileVideoName)).exists())
					{
						AttachInfor aitem = new AttachInfor();
						aitem.sFilePath = sFullFileVideoName;
						aitem.sFileName =sVidioName;
						aitem.sFileType = "录像";
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						aitem.Time = formatter.format(new Date());
						attaAdapter.addAttach(aitem);
						tabHost.setCurrentTab(1);
					}
				}
			}
		}
	}
	else if(requestCode == R.string.c001_app_name)
	{
		//获取坐标的详细地址
		
		boolean bgetaddress=false;
		// Address picker result. Code 20 with a non-empty "Addr" fills the place and road fields;
		// anything else falls back to the server lookup.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sAddr=b.getString("Addr");
			
			if(sAddr!=null&&!"".equals(sAddr))
			{
				EditText txtname=(EditText)findViewById(R.id.c001_etguzhangfashengdi);
				txtname.setText(sAddr);
				txtname=(EditText)findViewById(R.id.c001_etguzhangluming);
				txtname.setText(sAddr);
				bgetaddress=true;
			}
		}
		
		if(!bgetaddress)
		{
			startGetAddress();
		}
		
		
	}
	else if(requestCode==R.id.c001_txtduixiangbianhao)
	{
		// Stop picker result: fills the object number, name, zone and direction.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sobjid=b.getString("zhandianbianhao");
			String sobjname=b.getString("zhandianmingcheng");
			String sobjzone=b.getString("zhandiansuoshuquyu");
			String sobjfanwei=b.getString("zhandianfangwei");
			
			
			TextView textView=(TextView)findViewById(R.id.c001_etduixiangbianhao);
			textView.setText(sobjid);
			EditText editView=(EditText)findViewById(R.id.c001_etduixiangmingcheng);
			editView.setText(sobjname);
			editView=(EditText)findViewById(R.id.c001_etduixiangsuoshuquyu);
			editView.setText(sobjzone);
			editView=(EditText)findViewById(R.id.c001_etduixiangfangwei);
			editView.setText(sobjfanwei);
		}
	}
	else if(requestCode==R.id.c001_txtsheshileixing2||
			requestCode==R.id.c001_txtsunhuaichengdu3||
			requestCode==R.id.c001_bshezhisheshileixing)
	{
		// Bus facility type and damage arrive from the multi-select list, and the description is
		// rebuilt with them.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sshebeileixing=b.getString("sheshileixing");
			
			TextView textView=(TextView)findViewById(R.id.c001_txtsheshileixing2);
			textView.setText(sshebeileixing);
			String sunhuaicd=b.getString("sunhuaileixing");
			textView=(TextView)findViewById(R.id.c001_txtsunhuaichengdu3);
			textView.setText(sunhuaicd);
			genGuZhangMiaoShu();
			
			
		
		}
	}
	else if(requestCode == R.id.c001_txtsunhuaichengdu4)
	{
		// Damage level for accept and respond forms on bus facilities.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sunhuaileixing=b.getString("sunhuaileixing");
			
			TextView textView=(TextView)findViewById(R.id.c001_txtsunhuaichengdu4);
			textView.setText(sunhuaileixing);
			
			
		
		}
	}
	else if(requestCode==R.id.c001_bshezhibiaozhundaolu||requestCode==R.id.c001_bshezhishenbaodaolu)
	{
		// Road lookup result. The standard road also becomes the fault road name, while the
		// declared road fills only its own field.
		if(resultCode == 20)
		{
			if(data==null) return;
			Bundle b = data.getExtras();
			String sretvalue=b.getString("biaozhundaolu");
			if(requestCode==R.id.c001_bshezhibiaozhundaolu)
			{
				EditText txtName=(EditText)findViewById(R.id.c001_etbiaozhundaolu);
				txtName.setText(sretvalue);
				txtName=(EditText)findViewById(R.id.c001_etguzhangluming);
				txtName.setText(sretvalue);
			}
			else
			{
				EditText txtName=(EditText)findViewById(R.id.c001_etshenbaodaolu);
				txtName.setText(sretvalue);
			}

			
		}
	}
	else if(requestCode==R.id.c001_bimport)
	{
		//导入图片后的处理
		if(resultCode ==android.app.Activity.RESULT_OK&&data!=null)
		{
			// Import result. The path comes from the URI or from the "path" extra, and names not
			// ending in jpeg, jpg, bmp or png (in any case) are rejected.
			Uri uriImport = data.getData();
			String photofilename = uriImport != null ? uriImport.getPath() : null;
			if(photofilename==null) photofilename=data.getStringExtra("path");
			if(photofilename!=null&&(!photofilename.toLowerCase().endsWith("jpeg"))
					&&(!photofilename.toLowerCase().endsWith("jpg"))
					&&(!photofilename.toLowerCase().endsWith("bmp"))
					&&(!photofilename.toLowerCase().endsWith("png")))
					{
						PublicTools.displayLongToast("请选择图片");
						return;
					}
			
			if(photofilename==null)
			{
				PublicTools.displayLongToast("照片导入有误，请重新导入！");
				return;
			}
			PublicTools.logDebug("报障", String.format("导入图片：%s", "BitmapFactory.decodeFile"));
			
			Bitmap bmp=null;
			try
			{
				bmp=BitmapFactory.decodeFile(photofilename);
			}
			catch (Exception e)
			{
				PublicTools.displayLongToast("照片导入有误，请重新导入！");
				return;
			}
			
				if(bmp==null)
					PublicTools.displayLongToast("装载图片文件出错，请检查图片格式是否正确！");
				else
				{
					int width = 0;
					int height =0;
					float scaleWidth = 0;
					float scaleHeight = 0;
					try
					{
						width = bmp.getWidth();
						height =bmp.getHeight();
						
						// Scaling works the same way as for camera photos, with the same 480 by
						// 640 default.
						if(m_width==0||m_height==0)
						{
							m_width=480;
							m_height=640;
						}
						scaleWidth = ((float) m_width) / width;
						scaleHeight = ((float) m_height) / height;
					} catch (Exception e1)
					{
						PublicTools.displayLongToast("装载图片文件出错，请检查图片文件是否正确，再重新导入");
						PublicTools.freebmp(bmp);
						return;
					}
					
					PublicTools.logDebug("报障", String.format("导入图片：%s", "new Matrix()"));
					
					Matrix matrix = new Matrix();
					//android压缩图片时，只应该按一个比例压缩，否则图像会变形
					float minscale=Math.min(scaleWidth, scaleHeight);
					matrix.postScale(minscale, minscale);
					
					PublicTools.logDebug("报障", String.format("导入图片：%s", "Bitmap.createBitmap"));
					Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
					if(resizedBitmap==null)
					{
						PublicTools.displayLongToast("图片格式错误");
						PublicTools.freebmp(bmp);
						return;
					}
					
					FileOutputStream outputStream = null;
					try
					{
					   // Saved under the current ImagesPath, which is dir_img/ unless a photo was
					   // taken earlier on this screen.
					   sFullFileImageName=String.format("%s%s",ImagesPath,sImageName);
					   File out = new File(sFullFileImageName);
						outputStream = new FileOutputStream(out);
					}
					catch (FileNotFoundException e)
					{
						outputStream = null;
						PublicTools.freebmp(bmp);
					}

					if (outputStream != null)
					{
						PublicTools.logDebug("报障", String.format("导入图片：%s", "new AttachInfor()"));
						
						AttachInfor aitem = new AttachInfor();
						aitem.sFilePath = sFullFileImageName;
						aitem.sFileType = "图片";
						
						SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The stamp time is the source file's last-modified time, not the server
						// clock.
						Date dt=new Date((new File(photofilename)).lastModified());
						
						aitem.Time =formatter2.format(dt);
						
						double dlng=Double.valueOf(aitem.Lng);
						double dlat=Double.valueOf(aitem.Lat);
						
						String sbmptxt=String.format("%s,%s_%s,%s", formatter.format(dt),aitem.Lng,aitem.Lat,ClientKernel.getKernel().getUserName());
						if(dlng<=0.0||dlng>=360.0||dlat<=0.0||dlat>=360.0)
							sbmptxt=String.format("%s,%s,%s", formatter.format(dt),"无法获取坐标",ClientKernel.getKernel().getUserName());	
						
						PublicTools.logDebug("报障", String.format("导入图片：%s", "setTextToBmp"));
						try
						{
							// Drawing on an immutable bitmap throws, and the fallback then runs.
							setTextToBmp(resizedBitmap,sbmptxt,30);
						} catch (Exception e)
						{
							setTextToBmp2(resizedBitmap, sbmptxt, 30);
						}
						
						PublicTools.logDebug("报障", String.format("导入图片：%s", "resizedBitmap.compress"));
						
						if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))
						{
							PublicTools.logDebug("报障", String.format("导入图片：%s", "new File(sFullFileImageName)"));
							//检查sFullFileImageName对应的文件是否存在，
							//如果存在，则成功
							File out = new File(sFullFileImageName);
							if(!out.exists())
							{
								PublicTools.freebmp(bmp);
								return;
							}
							// The attachment name is taken from the written file.
							aitem.sFileName = out.getName();
							 
							attaAdapter.addAttach(aitem);
							 
							tabHost.setCurrentTab(1);
							
							PublicTools.logDebug("报障", String.format("导入图片：%s", "完成"));
										
						}
					}
					
					// The decoded original is freed whether or not the save succeeded.
					PublicTools.freebmp(bmp);
				}
		}
	}
	else if (requestCode == R.id.c005_check_repeat)
	{
		// The duplicate dialog has closed. When ActivityDialog.isContinue is false, the screen
		// closes through backpress.
		if((!ActivityDialog.isContinue))
		{
			backpress();
		}
	}
}

    /**
     * Editable new-report and step forms (w006200 to w006205, w006211 to w006215, w006221 to
     * w006225) ask before discarding. Feedback, check, settlement and case-view forms leave at
     * once, as do read-only screens.
     */
    @Override
    public void onBackPressed(){
        // 可编辑的窗体返回时，询问是否放弃数据
        if (!m_ReadOnly&&(("w006200".equals(callformtype)) ||
                ("w006201".equals(callformtype)) ||
                ("w006202".equals(callformtype)) ||
                ("w006203".equals(callformtype)) ||
                ("w006204".equals(callformtype)) ||
                ("w006205".equals(callformtype)) ||
                ("w006211".equals(callformtype)) ||
                ("w006212".equals(callformtype)) ||
                ("w006213".equals(callformtype)) ||
                ("w006214".equals(callformtype)) ||
                ("w006215".equals(callformtype)) ||
                ("w006221".equals(callformtype)) ||
                ("w006222".equals(callformtype)) ||
                ("w006223".equals(callformtype)) ||
                ("w006224".equals(callformtype)) ||
                ("w006225".equals(callformtype))
                )) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_help).setTitle("询问")
                    .setMessage("取消数据将会丢失，是否确认取消？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            backpress();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).show();
        } else {
            backpress();
        }
    }

    /**
     * The new-report form stores the chosen first- and second-level regions under keys named by
     * the region string resources, so iniCombox and genGuZhangMiaoShu can restore them next time.
     */
    private void backpress(){
        if("w006200".equals(callformtype)){
            SharedPreferences mySharedPreferences = getSharedPreferences("qiangxiu", MODE_PRIVATE);   //获取SharedPreferences对象
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            String sKey = getString(R.string.c001_yijiquyu);
            editor.putString(sKey, this.getSpText(R.id.c001_spyijiquyu));
            sKey = getString(R.string.c001_erjiquyu);
            editor.putString(sKey, this.getSpText(R.id.c001_sperjiquyu));
            editor.commit();
        }
        super.onBackPressed();
    }

    /**
     * Handles spinner changes, ignored until bStrated is set. The spinners are told apart by id,
     * and several changes cascade: the first-level region reloads the second level, the category
     * reloads facility types, a facility type reloads fault types, and a fault type reloads
     * description types. Most branches end by rebuilding the fault description.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (bStrated) {
            // Reason spinner inside the return or finish dialog: its text becomes the reason.
            if(parent.getId()==R.id.c001_spxuanzetuihui){
                EditText txttuihuishuoming = (EditText) textEntryView
                        .findViewById(R.id.c001_ettuihuishuoming);
                txttuihuishuoming.setText(((TextView)view).getText().toString());
            }else if (parent.getId() == R.id.c001_spxuanze) {
                EditText txtshuoming = (EditText) findViewById(R.id.c001_etpaidanshuoming);
                txtshuoming.setText(((TextView)view).getText().toString());
                // 根据模板重新写工单说明
                if (bResponse) {
                    if ("w006202".equals(callformtype)||
                            "w006212".equals(callformtype)||
                            "w006222".equals(callformtype)) {
                        TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spxuanze)).getSelectedView();
                        if (iniFile != null) {
                            String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_jiezhangchulimiaoshu), txtleixing.getText().toString(), "");
                            txtshuoming.setText(sMiaoShu);
                        }
                    } else if ("w006203".equals(callformtype)||
                            "w006213".equals(callformtype)||
                            "w006223".equals(callformtype)) {
                        // 响应
                        TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spxuanze)).getSelectedView();
                        if (iniFile != null) {
                            String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangxiangyingmiaoshu), txtleixing.getText().toString(), "");
                            // Respond and repair templates replace "%设备类型" with the record's
                            // facility type, index 6.
                            sMiaoShu = sMiaoShu.replaceAll("%设备类型", QueryData[6]);
                            txtshuoming.setText(sMiaoShu);
                        }
                    } else if("w006204".equals(callformtype)||
                            "w006214".equals(callformtype)||
                            "w006224".equals(callformtype)){
                        // 维修
                        TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spxuanze)).getSelectedView();
                        if (iniFile != null) {
                            String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangxiufumiaoshu), txtleixing.getText().toString(), "");
                            sMiaoShu = sMiaoShu.replaceAll("%设备类型", QueryData[6]);
                            txtshuoming.setText(sMiaoShu);
                        }
                    } else if("w006205".equals(callformtype)||
                            "w006215".equals(callformtype)||
                            "w006225".equals(callformtype)){
                        TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spxuanze)).getSelectedView();
                        if (iniFile != null) {
                            String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangyanshoumiaoshu_old), txtleixing.getText().toString(), "");
                            txtshuoming.setText(sMiaoShu);
                        }
                    } else if ("w006207".equals(callformtype)||
                            "w006217".equals(callformtype)||
                            "w006227".equals(callformtype)||
                            "w006310".equals(callformtype)) {
                        TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spxuanze)).getSelectedView();
                        if (iniFile != null) {
                            String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangchuliyijian), txtleixing.getText().toString(), "");
                            txtshuoming.setText(sMiaoShu);
                        }
                    }
                }
            } else if (parent.getId()==R.id.c001_spyijiquyu) {//一级区域下拉改变时，将改变二级区域下拉内容
                String sSec = ((TextView)view).getText().toString();
                if (iniFile != null) {
                    int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
                    String[] aryerjiquyu = new String[iCount];
                    for (int i = 0; i < iCount; i++) {
                        aryerjiquyu[i] = iniFile.getStringProperty(sSec, String.valueOf(i + 1), "");
                    }
                    Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
                    ArrayAdapter<String> aaAdapterErJi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryerjiquyu);
                    aaAdapterErJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sperjiquyu.setAdapter(aaAdapterErJi);

                    genGuZhangMiaoShu();
                }
            }else if(parent.getId()==R.id.c001_spsheshileibie){
                String sSec = ((TextView)view).getText().toString();
                if(iniFile != null){
                    int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
                    String[] arysheshileixing = new String[iCount];
                    for(int i = 0; i < iCount; i++){
                        arysheshileixing[i] = iniFile.getStringProperty(sSec, String.valueOf(i + 1), "");
                    }
                    Spinner spsheshileixing = (Spinner) findViewById(R.id.c001_spsheshileixing);
                    ArrayAdapter<String> aaAdapterSheShi = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, arysheshileixing);
                    aaAdapterSheShi
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spsheshileixing.setAdapter(aaAdapterSheShi);
                    spsheshileixing.setOnItemSelectedListener(C001_ReportActivityOld.this);

                    String sunhuai = "损坏程度";
                    // Road facilities show the material, segment and defect rows, relabel several
                    // fields and hide the report type.
                    if("道路设施".equals(sSec)){
                        sunhuai = "道路损坏类型";
                        findViewById(R.id.c001_llcailiaoleixing).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llbiaoduan).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llquesunqingkuang).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.c001_lblguzhangleixing)).setText("病害部位");
                        ((TextView)findViewById(R.id.c001_txtsunhuaileixing)).setText("处理方式");
                        ((TextView)findViewById(R.id.c001_lblguzhangluming)).setText("病害路名");
                        ((TextView)findViewById(R.id.c001_txtguzhangmiaoshuleixing)).setText("病害描述类型");
                        ((TextView)findViewById(R.id.c001_lblguzhangmiaoshu)).setText("病害描述");
                        ((TextView)findViewById(R.id.c001_lblguzhangfashengdi)).setText("病害发生地点");
                        findViewById(R.id.c001_llshangbaoleixing).setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.c001_llcailiaoleixing).setVisibility(View.GONE);
                        findViewById(R.id.c001_llbiaoduan).setVisibility(View.GONE);
                        findViewById(R.id.c001_llquesunqingkuang).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.c001_lblguzhangleixing)).setText(R.string.c001_guzhangleixing);
                        ((TextView)findViewById(R.id.c001_txtsunhuaileixing)).setText(R.string.c001_sunhuaichengdu);
                        ((TextView)findViewById(R.id.c001_lblguzhangluming)).setText(R.string.c001_guzhangluming);
                        ((TextView)findViewById(R.id.c001_txtguzhangmiaoshuleixing)).setText(R.string.c001_guzhangmiaoshuleixing);
                        ((TextView)findViewById(R.id.c001_lblguzhangmiaoshu)).setText(R.string.c001_guzhangmiaoshu);
                        ((TextView)findViewById(R.id.c001_lblguzhangfashengdi)).setText(R.string.c001_guzhangfashengdi);
                        findViewById(R.id.c001_llshangbaoleixing).setVisibility(View.VISIBLE);
                    }
                    //设施类型不为公交设施
                    if(!"公交设施".equals(sSec)){
                        iCount = iniFile.getIntegerProperty(sunhuai, "Count", 0);
                        String[] arysunhuaichengdu = new String[iCount];
                        for(int i = 0; i < iCount; i++){
                            arysunhuaichengdu[i] = iniFile.getStringProperty(sunhuai, String.valueOf(i + 1), "");
                        }
                        Spinner spsunhuaichengdu =  (Spinner)findViewById(R.id.c001_spsunhuaichengdu);
                        ArrayAdapter<String> aaAdaptersunhuaichengdu = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, arysunhuaichengdu);
                        aaAdaptersunhuaichengdu
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spsunhuaichengdu.setAdapter(aaAdaptersunhuaichengdu);
                        spsunhuaichengdu.setOnItemSelectedListener(C001_ReportActivityOld.this);
                        spsunhuaichengdu.setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.c001_txtsunhuaichengdu3)).setVisibility(View.GONE);

                        ((Spinner)findViewById(R.id.c001_spsheshileixing)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.c001_txtsheshileixing2)).setVisibility(View.GONE);
                        findViewById(R.id.c001_llduixiangbianhao).setVisibility(View.GONE);
                        findViewById(R.id.c001_llduixiangmingcheng).setVisibility(View.GONE);
                        findViewById(R.id.c001_llduixiangsuoshuquyu).setVisibility(View.GONE);
                        findViewById(R.id.c001_llduixiangfangwei).setVisibility(View.GONE);
                        findViewById(R.id.c001_llguzhangleixing).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llguzhangmiaoshuleixing).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llshezhisheshileixing).setVisibility(View.GONE);
                        findViewById(R.id.c001_llshezhizhandianxinxi).setVisibility(View.GONE);
                    }else{
                        ((Spinner)findViewById(R.id.c001_spsunhuaichengdu)).setVisibility(View.GONE);
                        ((Spinner)findViewById(R.id.c001_spsheshileixing)).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.c001_txtsunhuaichengdu3)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.c001_txtsheshileixing2)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.c001_txtsunhuaichengdu3)).setOnClickListener(this);
                        ((TextView)findViewById(R.id.c001_txtsheshileixing2)).setOnClickListener(this);
                        ((Button)findViewById(R.id.c001_bshezhisheshileixing)).setOnClickListener(this);

                        findViewById(R.id.c001_llshezhisheshileixing).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llduixiangbianhao).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llduixiangmingcheng).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llduixiangsuoshuquyu).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llduixiangfangwei).setVisibility(View.VISIBLE);
                        findViewById(R.id.c001_llguzhangleixing).setVisibility(View.GONE);
                        findViewById(R.id.c001_llguzhangmiaoshuleixing).setVisibility(View.GONE);
                        findViewById(R.id.c001_llshezhizhandianxinxi).setVisibility(View.VISIBLE);
                        ((EditText)findViewById(R.id.c001_etguzhangmiaoshu)).setText("");
                    }
                    //如果为道路设施，则向服务器获取字典（超时时间设置）
                    if("道路设施".equals(sSec)){
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                        cExecutor.setID(10);
                        cExecutor.setCallId(10);
                        cExecutor.start();
                    }
                }
            }else if(parent.getId()==R.id.c001_sperjiquyu){
                genGuZhangMiaoShu();
            }else if(parent.getId()==R.id.c001_spsheshileixing){
                genGuZhangMiaoShu();
                String sSec = "故障类型";
                if("道路设施".equals(getSpText(R.id.c001_spsheshileibie))){
                    sSec = ((TextView)view).getText().toString();
                }
                int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
                String[] aryguzhangleixing = new String[iCount];
                for(int i = 0; i < iCount; i++){
                    aryguzhangleixing[i] = iniFile.getStringProperty(sSec, String.valueOf(i + 1), "");
                }
                Spinner spguzhangleixing =  (Spinner)findViewById(R.id.c001_spguzhangleixing);
                ArrayAdapter<String> aaAdapterguzhangleixing = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, aryguzhangleixing);
                aaAdapterguzhangleixing
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spguzhangleixing.setAdapter(aaAdapterguzhangleixing);
                spguzhangleixing.setOnItemSelectedListener(C001_ReportActivityOld.this);
            }else if(parent.getId()==R.id.c001_spguzhangleixing){
                String sSec = "故障描述";
                if("道路设施".equals(getSpText(R.id.c001_spsheshileibie))){
                    sSec = ((TextView)view).getText().toString();
                }
                int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
                String[] aryguzhangmiaoshuleixing = new String[iCount];
                for(int i = 0; i < iCount; i++){
                    aryguzhangmiaoshuleixing[i] = iniFile.getStringProperty(sSec, String.valueOf(i + 1), "");
                }
                Spinner spguzhangmiaoshuleixing =  (Spinner)findViewById(R.id.c001_spguzhangmiaoshuleixing);
                ArrayAdapter<String> aaAdapterguzhangleixing = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, aryguzhangmiaoshuleixing);
                aaAdapterguzhangleixing
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spguzhangmiaoshuleixing.setAdapter(aaAdapterguzhangleixing);
                spguzhangmiaoshuleixing.setOnItemSelectedListener(C001_ReportActivityOld.this);
            }else if(parent.getId()==R.id.c001_spguzhangmiaoshuleixing){
                genGuZhangMiaoShu();
            }else if(parent.getId()==R.id.c001_spsunhuaichengdu2){//根据所选类型，设置超时时间
                String sParamValues = ClientKernel.getKernel().getUserPropertyStr("全局参数.移动业务管理器参数.故障参数.超时时间设置");
                if(sParamValues != null){
                    String sparam = ((TextView)view).getText().toString();
                    String stxt = null;
                    try {
                        stxt = PublicTools.getValue(sParamValues, sparam);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //获得超时小时数
                    int ihur = 0;
                    try{
                        // A missing or non-numeric value leaves ihur at 0, and nothing is shown.
                        ihur = Integer.valueOf(stxt);
                    }catch(Exception e){}
                    if(ihur > 0){
                        Calendar calendar = Calendar.getInstance();//获得一个日历
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
                        try {
                            // If the report time does not parse, the calendar keeps the current
                            // time with no hours added, and that time is shown.
                            Date date2 = format.parse(QueryData[3]);
                            calendar.setTime(date2);
                            calendar.add(Calendar.HOUR_OF_DAY, ihur);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        TextView txtchaoshishijian = (TextView) findViewById(R.id.c001_txtchaoshishijian);
                        txtchaoshishijian.setText(format.format(calendar.getTime()));
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
        // Shows a progress dialog for each executor unless pull-to-refresh asked to hide it. nID
        // is the value passed to setID; IDs 1 to 4 have their own texts, and the rest get the
        // general one.
        boolean bcancle = true;
        if (!m_bHideProgressDialog) {
            String sTitle = "请稍候...";
            String sMsg = "正在处理数据...";
            switch (nID) {
                case 1:
                    sMsg = "正在查询数据...";
                    sTitle = "请稍候...";
                    break;
                case 2:
                    sMsg = "正在保存数据...";
                    sTitle = "请稍候...";
                    break;
                case 3:
                    sMsg = "正在保存数据...";
                    sTitle = "请稍候...";
                    break;
                case 4:
                    sMsg = "正在查询附件...";
                    sTitle = "请稍候...";
                    break;
            }
            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec, sTitle,
                    sMsg, bcancle);
            cProgDlg.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on a tab page goes first to onTouchEvent for the pinch-to-close gesture,
        // then to the gesture detector, whose result is returned.
        this.onTouchEvent(event);
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A horizontal fling of more than 120 pixels changes the tab, wrapping at both ends. With
        // three tabs, a left fling on tab 2 goes to tab 0, and a right fling on tab 0 goes to tab
        // 2. The fling is always reported as handled.
        if(e1!=null&&e2!=null){
            //左滑
            if(e1.getX()-e2.getX()>120){
                int index = tabHost.getCurrentTab();
                if(index==tabHost.getTabContentView().getChildCount()-1){
                    index = -1;
                }
                tabHost.setCurrentTab(index+1);
            }else if(e1.getX()-e2.getX()< -120){
                int index = tabHost.getCurrentTab();
                if(index==0){
                    index = tabHost.getTabContentView().getChildCount();
                }
                tabHost.setCurrentTab(index-1);
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // 置加载进度条是否显示
        m_bHideProgressDialog = true;
        // 向服务端发送查询数据请求
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
        // Same attachment query that runs after query 1. handleGui case 4 stops the refresh
        // animation and turns the progress dialog back on for later calls.
        cExecutor.setID(4);
        cExecutor.setCallId(4);
        cExecutor.start();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Pinch-to-close, reading at most ten pointers. When a pointer-down leaves three or more
		// fingers touching, the polygon area is saved. If a later move shrinks that area by more
		// than 800, in the squared units of the touch coordinates, super.onBackPressed runs. That
		// skips both the discard question and the region saving in backpress.
		int pointercount = event.getPointerCount();
		if(pointercount>10){
			pointercount = 10;
		}	
		Float[] x = new Float[pointercount];
		Float[] y = new Float[pointercount];
		for (int i = 0; i < pointercount; i++) {
			x[i] = event.getX(i) ;
			y[i] = event.getY(i) ;
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {		
		case MotionEvent.ACTION_MOVE:
			if (bMultiPoint == true) {
				if (pointercount > 2) { // 画多边形						
					if (pointercount > 2) {						
						PublicTools.spacing(event);						
						float newarea = PublicTools.area_of_polygon(pointercount, x, y);
						
						if (800 < (oldarea - newarea)) {
							super.onBackPressed();
						}
					}
				} 
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// oldarea is updated only when the new finger makes three or more.
			oldDist = PublicTools.spacing(event);
			if(pointercount>2){			
				oldarea = PublicTools.area_of_polygon(pointercount, x, y);
			}
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture.
			bMultiPoint = false;
			break;
		default:
			break;
		}
		return true;	
	}

	/**
	 * 图片的点击，浏览图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Opens the image viewer with the URL and a local cache path for every server attachment,
		// starting at position minus one. Cursor column 0 is the stored location and column 2 the
		// event id, in the order of callId 4's select list.
		if(parent.getId()==R.id.c001_lvviewatta)
		{
			int icount = viewattaAdapter.getCount();
			
			String[] arrayurl = new String[icount];
			String[] arrayfile = new String[icount];
			
			Cursor cur=viewattaAdapter.getCursor();
			cur.moveToFirst();
			for(int i=0;i<icount;i++)
			{
				String sfaultid = cur.getString(2);
				
				String surl = cur.getString(0);
				String sfilename = SysUtils.ExtractFileName(surl);
				
				// The file type is everything after the first dot. "a.jpg" gives "jpg", but
				// "a.b.jpg" gives "b.jpg" and so gets no cache path.
				int ipos = sfilename.indexOf(".");
				String sfiletype = sfilename.substring(ipos+1);
				String sfile = "";	
				
				if("jpg".equals(sfiletype))
				{
					// jpg files are cached under dir_img/<event id>/, which is created here if it
					// is missing.
					String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
							"dir_img", sfaultid);
					File out = new File(sPath);
					
					if (!out.exists()) 
					{						
						out.mkdirs(); 
					}
					
					sfile =  String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
								"dir_img", sfaultid, sfilename);
				}
				
				arrayurl[i] = surl;
	    		arrayfile[i] = sfile;
    			
	    		cur.moveToNext();	    		
			}
			
			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);
			intentViewImage.putExtra("position", position-1);
			intentViewImage.putExtra("count", icount);
			startActivity(intentViewImage);
			
			return;
		}
		
		
		// Local attachment list: the URLs and file paths come from attaAdapter's items.
		if(parent.getId()==R.id.c001_lvatta)
		{
			int icount = attaAdapter.getCount();
			
			String[] arrayurl = new String[icount];
			String[] arrayfile = new String[icount];
			
			for(int i=0;i<icount;i++)
			{
				arrayurl[i] = attaAdapter.getItem(i).URL;
				arrayfile[i] = attaAdapter.getItem(i).sFilePath;		
			}
			
			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);
			intentViewImage.putExtra("position", position-1);
			intentViewImage.putExtra("count", icount);
			startActivity(intentViewImage);
			return;
		}
	}

	/**
	 * android屏幕旋转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Both orientation branches are empty; only the superclass handles the change.
		if (this.getResources().getConfiguration().orientation == 
			Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (this.getResources().getConfiguration().orientation == 
			Configuration.ORIENTATION_PORTRAIT) {
			
		}
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 弹出多选列表菜单，选择结果以 v 的 id 作为请求码返回
	 */
	public void popupMenu(final String shezhileixing,final String sunhuaileixing,final View v){
		// Offers the entries of c001_popup_menu. Entries 0 and 1 open the multi-select list with
		// "selected" set to false or true, passing the current type and damage texts; entry 3
		// closes the menu. Results come back with v's id as the request code.
		String[] menus = this.getResources().getStringArray(R.array.c001_popup_menu);
		
		final DialogPopupMenu menu = new DialogPopupMenu(this, menus, null);
		menu.setPopupMenuListener(new PopupMenuListener() {
			@Override
			public void onPopupMenuClick(int menupos) {
				
				if(menupos == 0){
					boolean selected = false;
					Intent intent = new Intent("bpower.mobile.lib.MultiListView");
					intent.putExtra("selected", selected);
					intent.putExtra("sheshileixing", shezhileixing);
					intent.putExtra("sunhuaileixing", sunhuaileixing);
					C001_ReportActivityOld.this.startActivityForResult(intent, v.getId());
				}else if(menupos == 1){
					boolean selected = true;
					Intent intent = new Intent("bpower.mobile.lib.MultiListView");
					intent.putExtra("selected", selected);
					intent.putExtra("sheshileixing", shezhileixing);
					intent.putExtra("sunhuaileixing", sunhuaileixing);
					C001_ReportActivityOld.this.startActivityForResult(intent, v.getId());
				}else if(menupos == 3){
					menu.dismiss();
				}
			}
		});
		
		menu.show();
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) 
	{
		// Only ID_CHECK needs work here: the dialog opens when checkRepeat has found rows.
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_CHECK:
			if(m_isRepeatFlag)
				createDialog();
			break;

		default:
			break;
		}
	}

	private void createDialog() {
		// Copies the duplicate cursor into parallel lists and opens ActivityDialog with them; its
		// result arrives under the request code c005_check_repeat.
		CursorData cursorData = new CursorData();
		cursorData.cursor2List(m_cRepeatResult);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("WhatActivity", "C001_ReportActivity");
		bundle.putStringArrayList("EventID", (ArrayList<String>) cursorData.EventID);
		bundle.putStringArrayList("EventTime", (ArrayList<String>) cursorData.EventTime);
		bundle.putStringArrayList("longitude", (ArrayList<String>) cursorData.longitude);
		bundle.putStringArrayList("latitude", (ArrayList<String>) cursorData.latitude);
		bundle.putStringArrayList("location", (ArrayList<String>) cursorData.location);
		bundle.putStringArrayList("BigName", (ArrayList<String>) cursorData.BigName);
		bundle.putStringArrayList("smallName", (ArrayList<String>) cursorData.smallName);
		bundle.putStringArrayList("ObjectName", (ArrayList<String>) cursorData.ObjectName);
		bundle.putStringArrayList("EventDetail", (ArrayList<String>) cursorData.EventDetail);
		bundle.putStringArrayList("EventLeixing",(ArrayList<String>) cursorData.EventLeiXing);
		intent.putExtras(bundle);
		intent.setClass(this, ActivityDialog.class);
		startActivityForResult(intent, R.id.c005_check_repeat);
	}

	/**
	 * Parallel lists, one per cursor column, kept index-aligned row by row.
	 */
	class CursorData {
		public List<String> EventID = new ArrayList<String>();
		public List<String> EventTime = new ArrayList<String>();
		public List<String> longitude = new ArrayList<String>();
		public List<String> latitude = new ArrayList<String>();
		public List<String> location = new ArrayList<String>();
		public List<String> BigName = new ArrayList<String>();
		public List<String> smallName = new ArrayList<String>();
		public List<String> ObjectName = new ArrayList<String>();
		public List<String> EventDetail = new ArrayList<String>();
		public List<String> EventLeiXing = new ArrayList<String>();

		/**
		 * Reads columns 1 to 10 in the order of checkRepeat's select list, skipping column 0, the
		 * _id alias. The do-while reads the first row without checking, so the cursor must have at
		 * least one row; createDialog runs only after rc > 0.
		 */
		public void cursor2List(Cursor cursor) {
			cursor.moveToFirst();
			do {
				EventID.add(cursor.getString(1));
				EventTime.add(cursor.getString(2));
				longitude.add(cursor.getString(3));
				latitude.add(cursor.getString(4));
				location.add(cursor.getString(5));
				BigName.add(cursor.getString(6));
				smallName.add(cursor.getString(7));
				ObjectName.add(cursor.getString(8));
				EventDetail.add(cursor.getString(9));
				EventLeiXing.add(cursor.getString(10));
			} while (cursor.moveToNext());
		}
	}

	// 远程调用(1:查询参数, 2:保存故障报修, 3:保存流程数据, 4:附件查询, 5:公交站点查询,
	// 6:故障办结, 7:地图截图, 8:百度地址, 9:服务器地址, 10:标段查询)
	@SuppressWarnings("unused")
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		// 子类临时参数
		private String title; // 地图标注标题
		/**
		 * Coordinates and marker title for the map image, callId 7.
		 */
		private String lat;
		private String lng;
		/**
		 * Passed to the RPC packet or to FaultFinish so that the submission goes through the
		 * background task queue.
		 */
		private boolean bTaskSubmit = false; // 是否后台提交
		/**
		 * Selects the branch of internalRun and, plus 100, the what of every message. Callers set
		 * it to the same number as setID.
		 */
		private int callId = 0;

		/**
		 * iProc receives the callbacks; nFlags is passed unchanged to the base class, and this
		 * screen uses 0 or 2.
		 */
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_ReportActivityOld.this, iProc, nFlags);
		}
		
		public void setTaskSubmit(boolean value){
			bTaskSubmit = value;
		}
		
		public void setCallId(int value){
			callId = value;
		}
		@Override
		public void setTitle(String value){
			title = value;
		}
		public void setLat(String value){
			lat = value;
		}
		public void setLng(String value){
			lng = value;
		}

		@Override
		protected int internalRun() {
			try {
				switch (callId) {
			// Parameter query. It reads the photo size, JPEG quality, submission mode, and address
			// and map modes from user properties. It then reads the segment list for dispatch
			// forms, or the address for a new report.
			case 1:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("派单", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					// 取相机分辨率
					try {
						// The per-user width and height are tried first; a missing or non-numeric
						// value sets both to 0.
						m_width = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photoy)));
					} catch (Exception e) {
						m_width = 0;
						m_height = 0;
					}
					// Otherwise the global value "WxH" is split at the first 'x': "1280x960" gives
					// 1280 and 960, which are stored back as per-user values. Without an 'x' after
					// position 0 the size stays 0. When the property is missing or too short, 480
					// by 640 is used.
					if (m_width==0||m_height==0) {
						String sParamX = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
						if (sParamX != null && sParamX.length() > 1) {
							int k = sParamX.indexOf('x');
							if (k > 0) {
								m_width = Integer.valueOf(sParamX.substring(0, k));
								m_height = Integer.valueOf(sParamX.substring(k + 1));
								// 保存
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photox), String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photoy), String.valueOf(m_height));
							}
						} else {
							// 默认值
							m_width = 480;
							m_height = 640;
						}
					}
					// 取压缩质量
					try {
						String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.压缩质量");
						// A missing quality gives 60, and a non-numeric one also ends at 60
						// through the catch.
						m_quality = Integer.valueOf(svalue==null?"60":svalue);
					} catch (Exception e) {
						m_quality = 60;
					}
					// 取提交方式
					m_submittype = ClientKernel.getKernel().getUserPropertyStr("全局参数.提交方式");
					if (m_submittype==null) {
						m_submittype = "1";
					}
					// 取地址获取方式
					m_getaddresstype = ClientConst.getAddressType(true); //获取上报类型
					if (m_getaddresstype==null) {
						m_getaddresstype="1";
					}
					m_getshowmaptype = ClientConst.getShowMapType(true);
					if (m_getshowmaptype==null) {
						m_getshowmaptype="0";
					}
					String[] sParamList = null;
					StringBuffer sAddress = new StringBuffer();
					////////////
					if ("w006221".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.公交设施标段清单");
						if (sParam==null) {
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006211".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.道路标段清单");
						if (sParam==null) {
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006201".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.标段清单");
						if (sParam==null) {
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006200".equals(callformtype)) {
						// Address for a new report when m_getaddresstype is "0". GPS is tried
						// first; if latitude or longitude is 0, the current cell is used instead.
						// flag then selects GetAddress or GetBSAddr.
						if ("0".equals(m_getaddresstype)){
							PublicTools.logDebug("报障", "正在从服务器获取地址...");
							sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double dblLat = 0, dblLng=0;
							int iCid=0, iLac=0, iMnc=0;
							int flag=0; // 0: GPS定位, 1: 基站定位
	    						
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							// GPS+基站获取地址
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) 
									&& cGPSInfo != null) {
								
								dblLat = cGPSInfo.Latitude;
								dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								flag = 0;
							}
							if (dblLat==0 || dblLng==0) {
								BPowerCellItem cCellItem = new BPowerCellItem();
								ClientKernel.getMobile().getCurrentCell(cCellItem);
								if (cCellItem != null) {
									iCid = cCellItem.Cid;
									iLac = cCellItem.Lac;
									iMnc = cCellItem.Mnc;
									flag = 1;
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							switch(flag){
							case 0:
								MobileManager.GetAddress(this, dblLat, dblLng, sAddress);
								break;
							case 1:
								MobileManager.GetBSAddr(this, iMnc, iLac, iCid, sAddress);
								break;
							}
							// 取标段
							sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
							// Looks up the user's segment and type by the login IMSI; sqlLiteral
							// doubles any single quotes in it. MaxRows 1 keeps just one row.
							String sql = String.format("select a.序号,a.辖区,a.IMSI,b.编号,b.标段名称,a.用户类型 from 移动设备用户列表 a join 道路标段 b on a.道路标段电脑编号=b.道路标段电脑编号 where (a.IMSI='%s')",
									sqlLiteral(ClientConst.getLoginIMSI()));
							AndroidDatasetExport cExport = new AndroidDatasetExport(
									ClientKernel.getAppContext(), "", "移动设备用户列表", null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
							cQryParam.SQL = sql;
							cQryParam.ReleaseType = 1;
							cQryParam.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							// If a row is found, the segment number is read from column 3 and the
							// user type from column 5 of the select list. If no row is found, a
							// second query reads just the user type, from its column 3.
							if (remoteQuery(cQryParam, 30) > 0) {
								Cursor cur = cExport.query(null);
								cur.moveToFirst();
								//取当前用户标段
								m_sbiaoduan = cur.getString(3); //标段编号
								//取当前用户类型
								m_syonghuleixing = cur.getString(5);
							} else {
								// 只取当前用户类型
								sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
								String sql1 = String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
										sqlLiteral(ClientConst.getLoginIMSI()));
								AndroidDatasetExport cExport1 = new AndroidDatasetExport(
										ClientKernel.getAppContext(), "", "移动设备用户列表", null);
								BPowerQueryParam cQryParam1 = new BPowerQueryParam(cExport1);
								cQryParam1.SQL = sql1;
								cQryParam1.ReleaseType = 1;
								cQryParam1.MaxRows = 1;
								if (m_bCancel) {
									sendUserMessage(100, "", 0, 0);
									return -1;
								}
								if (remoteQuery(cQryParam1, 30) > 0) {
									Cursor cur = cExport1.query(null);
									cur.moveToFirst();
									m_syonghuleixing = cur.getString(3);
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
						}
						
					}
					////////////////
					Object o = null;
					// The result object depends on the form: the segment list, the address text,
					// or null.
					if ("w006201".equals(callformtype)
							|| "w006211".equals(callformtype)
							|| "w006221".equals(callformtype)) {
						if (sParamList!=null) {
							o = sParamList;
						}
					} else if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							o = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, o, 0, 0);
				}
				break;
			// Saves a new report built by genParams, with the local attachments, under m_guid. ret
			// 0 means it was saved, or queued when bTaskSubmit is set.
			case 2: { // 故障报修
				PublicTools.logDebug("报障", "正在保存报障数据..."); //保存数据
				sendUserMessage(callId + 100, "正在保存报障数据...", 1, 0);
				GenRpcDataPacket rpcdata = 
					new GenRpcDataPacket(
						"故障报修", genParams(), "报障", 
						null, "", "", m_guid); //故障报修
				if (attaAdapter!=null) {
					rpcdata.setAttach(attaAdapter.getList());
				}
				StringBuffer sErrMsg = new StringBuffer();
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				
				rpcdata.setTaskSubmit(bTaskSubmit);	//任务提交
				rpcdata.setGongNengXiang(callformtype);
				rpcdata.setGuZhangID("");
				rpcdata.setLuMing(((EditText)C001_ReportActivityOld.this.findViewById(R.id.c001_etguzhangluming)).getText().toString());
				rpcdata.setSheShiLeiXing(getSpText(R.id.c001_spsheshileibie));
				int ret = rpcdata.rpcSaveData(this, sErrMsg);
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				if (ret == 0) {
					if (bTaskSubmit) {
						PublicTools.logDebug("报障", "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
						sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
					} else {
						PublicTools.logDebug("报障", "故障报修信息已成功提交至服务器!");
						sendUserMessage(callId + 100, "故障报修信息已成功提交至服务器!", 0, 0);
					}
				} else {
					PublicTools.logDebug("报障", 
							String.format("保存故障报修数据失败，原因：%s", 
									sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format(
							"保存故障报修数据失败，原因：%s", sErrMsg.toString()), -1, 0);
				}
			}
				break;
			// Saves a workflow step. bResponse picks the step name and function name sent to the
			// server, and return mode sends 退回 and 故障退回. The record keys come from QueryData
			// indexes 0, 1 and 2, the road name from 4, and the facility type from 6.
			case 3: {
				StringBuffer sErrMsg = new StringBuffer();
				
				// 保存开始
				String stepname = "";
				String sFuncName = "";
				if (bResponse) {
					if ("w006201".equals(callformtype)
							|| "w006211".equals(callformtype)
							|| "w006221".equals(callformtype)) {
						stepname = "派单";
						sFuncName = "故障分派";
					} else if ("w006202".equals(callformtype)
							|| "w006212".equals(callformtype)
							|| "w006222".equals(callformtype)) {
						stepname = "接障";
						sFuncName = "接障处理"; // 与流程中的一致
					} else if ("w006203".equals(callformtype)
							|| "w006213".equals(callformtype)
							|| "w006223".equals(callformtype)) {
						stepname = "响应";
						sFuncName = "故障响应";
					} else if ("w006204".equals(callformtype)
							|| "w006214".equals(callformtype)
							|| "w006224".equals(callformtype)) {
						stepname = "修复";
						sFuncName = "故障修复";
					} else if ("w006205".equals(callformtype)
							|| "w006215".equals(callformtype)
							|| "w006225".equals(callformtype)) {
						stepname = "验收";
						sFuncName = "故障验收";
					} else if ("w006207".equals(callformtype)
							|| "w006217".equals(callformtype)
							|| "w006227".equals(callformtype)) {
						stepname = "修复";
						sFuncName = "反馈处理";
					} else if ("w006310".equals(callformtype)) {
						stepname = "核查";
						sFuncName = "核查处理";
					}
				} else { // 退回
					stepname = "退回"; // 与流程中的一致
					sFuncName = "故障退回";
				}
				PublicTools.logDebug(sFuncName, String.format("正在保存%s数据...", sFuncName));
				sendUserMessage(callId + 100, String.format("正在保存%s数据...", sFuncName), 1, 0);
				int iret = -1;
				// An exception leaves iret at -1, so the failure message below is sent with
				// whatever sErrMsg holds.
				try {
					GenRpcDataPacket rpcdata = new GenRpcDataPacket(
							sFuncName, genParams_Dispatch(false), stepname,
							null, QueryData[0], QueryData[1], m_guid);

					if (attaAdapter!=null) {
						rpcdata.setAttach(attaAdapter.getList());
					}

					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID(QueryData[2]);
					rpcdata.setLuMing(QueryData[4]);
					rpcdata.setSheShiLeiXing(QueryData[6]);
					iret = rpcdata.rpcSaveData(this, sErrMsg);

					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
				} catch (Exception e) {
					if (BPowerObject._DEBUG) {
						ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s", sFuncName, sFuncName, sErrMsg.toString()));
					}
				}
				
				if (iret == 0) {
					if (bTaskSubmit) {
						PublicTools.logDebug(sFuncName, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
						sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
					} else {
						PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已成功提交至服务器!", sFuncName), 0, 0);
					}
				} else {
					PublicTools.logDebug(sFuncName, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()), -1, 0);
				}
			}
				break;
			// Server attachment list for event QueryData[1]: stored location, step and event id,
			// the columns that onItemClick reads by position. Zero rows still count as success and
			// give an empty list.
			case 4:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("派单", "正在获取附件数量...");
					sendUserMessage(callId + 100, "正在获取附件数量...", 1, 0);
					// 填充参数
					StringBuffer sParam = new StringBuffer();
					sParam.append("select 存放位置,环节,事件id from 事件附件台帐")
						.append(" where (事件id='")
						.append(sqlLiteral(QueryData[1]))
						.append("') ");
					// 表名
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "安全设施故障", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "附件查询已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "附件查询已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0, 0);
					} else {
						PublicTools.logDebug("派单", 
								String.format(
										"获取附件数量失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format(
								"获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			// Bus stops within 0.002248 degrees of the GPS position; for example, longitude 114.0
			// gives 113.997752 to 114.002248. Without a position, it lists the stops in the
			// selected first-level district.
			case 5:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("报障",
							"正在获取公交站点信息...");
					sendUserMessage(callId + 100, "正在获取公交站点信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double lng=0, lat=0;
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						lng=cGPSInfo.Longitude;
						lat=cGPSInfo.Latitude;
					}
					sParam.append("select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式 from 公交站点信息");
					// 有坐标时按坐标范围查询, 否则按行政区查询
					if ((lng > 0 && lng < 360) || (lat>0 && lat<360)) {
						sParam.append(" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
					} else {
						sParam
							.append(" where (行政区='")
							.append(sqlLiteral(getSpText(R.id.c001_spyijiquyu))).append("')");
					}
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "公交站点信息", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						lng=cGPSInfo.Longitude;
						lat=cGPSInfo.Latitude;
					}
					String sql = sParam.toString();
					if ((lng > 0 && lng < 360) || (lat>0 && lat<360)) {
						sql = String.format(sParam.toString(), 
								String.valueOf(lng-0.002248),
								String.valueOf(0.002248+lng),
								String.valueOf(lat-0.002248),
								String.valueOf(cGPSInfo.Latitude+0.002248));
					}
					
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0, 0);
					} else {
						PublicTools.logDebug("报障",
								String.format(
										"获取公交站点信息失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format(
								"获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			// Forced finish through MobileWorkManager.FaultFinish, sending the <办结> payload.
			case 6: {
				String sFuncName = "故障办结";
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				StringBuffer sErrMsg = new StringBuffer();
				int iret = MobileWorkManager.FaultFinish(this,
						genParams_Dispatch(true),
						QueryData[0], bTaskSubmit,
						callformtype, QueryData[2],
						sErrMsg);
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				if (iret == 0) {
					if (bTaskSubmit) {
						PublicTools.logDebug(sFuncName, String.format("%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态", sFuncName), 0, 0);
					} else {
						PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已成功提交至服务器!", sFuncName), 0, 0);
					}
				} else {
					PublicTools.logDebug(sFuncName, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()), -1, 0);
				}
			}
				break;
			// Fetches an 800 by 800 marked map image for this.lng and this.lat, with title as the
			// label. Debug builds use fixed coordinates and the label "A" instead.
			case 7:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("报障", "正在从百度服务器获取位置地图...");
					sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...", 1, 0);
					if (m_bCancel) {
						sendUserMessage(100, "从百度服务器获取位置地图已经被您取消", 0, 0);
						return -1;
					}
					Bitmap bitmap;
					if (BPowerObject._DEBUG) {
						bitmap = PublicTools
								.getMarkImageBaiduByLngLat("114.0082", "22.5348",
										16, "A", 800, 800);
					} else {
						bitmap = PublicTools
								.getMarkImageBaiduByLngLat(this.lng, this.lat,
										16, title, 800, 800);
					}
					//输出
					sendUserMessage(callId + 100, bitmap, 0, 0);
				}
				break;
			// Web address lookup from the GPS position for a new report; it also stores the GPS
			// time. Other forms send null.
			case 8:
				if (ClientKernel.getKernel() != null) {
					String sAddress = null;
					//取地址
					if ("w006200".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从百度服务器获取地址...");
						sendUserMessage(callId + 100, "正在从百度服务器获取地址...", 1, 0);
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						if (m_bCancel) {
							sendUserMessage(100, "从百度服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// web获取地址
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
								|| BPowerObject._DEBUG) {
							double dblLat, dblLng;
							if(BPowerObject._DEBUG){
								sAddress = PublicTools
										.getBaiduAddressByLngLat("114.0082", "22.5348");
							}else{
								if (cGPSInfo != null) {
									dblLat = cGPSInfo.Latitude;
									dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									sAddress = PublicTools
											.getBaiduAddressByLngLat(String.valueOf(dblLng), String.valueOf(dblLat));
								}
							}
						}
					}
					////////////////
					String s = null;
					if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							s = sAddress;
						}
					}
					sendUserMessage(callId + 100, s, 0, 0);
				}
				break;
			// Server address lookup, done the same way as in query 1: GPS first, then the current
			// cell when a coordinate is 0.
			case 9:
				if (ClientKernel.getKernel() != null) {
					StringBuffer sAddress = new StringBuffer();
					//取地址
					if ("w006200".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						double dblLat = 0, dblLng =0;
						int iCid = 0, iLac = 0, iMnc=0;
						int flag = 0; // 0: GPS定位, 1: 基站定位
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// GPS+基站获取地址
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
							m_servertime = cGPSInfo.GPSTimeStr;
							flag = 0;
						}
						if (dblLat==0 || dblLng==0) {
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if (cCellItem != null) {
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						switch(flag){
						case 0:
							MobileManager.GetAddress( this, dblLat, dblLng, sAddress);
							break;
						case 1:
							MobileManager.GetBSAddr(this, iMnc, iLac, iCid, sAddress);
							break;
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}										
					}
					////////////////
					String s = null;
					if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							s = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, s, 0, 0);
				}
				break;
			// All road segments, ordered by number. Column 1 joins number and name with a dot, and
			// arg2 carries the row count.
			case 10:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("故障查询", "正在获取标段信息...");
					sendUserMessage(callId + 100, "正在获取标段信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam
							.append("select distinct 编号,编号+'.'+标段名称 as 标段  from 道路标段");
					sParam.append(" order by 编号");
					// 表名
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "道路标段", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "获取标段信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "获取标段信息已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0, icount);
						
					} else {
						PublicTools.logDebug(
								"故障查询", 
								String.format(
										"获取标段信息失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, 
								String.format(
										"获取标段信息失败，原因：%s", 
										cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			default:
				
				break;
			}
			} catch (Exception e) {
				PublicTools.logDebug("C001_Report", //远程调用异常
						String.format("远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			return 0;
		}
	}

	// 字符串常量中的单引号转义
	private static String sqlLiteral(String s) {
		// Doubles each single quote so that a value fits inside a quoted SQL string: "a'b" becomes
		// "a''b". null stays null.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Looks for open events near the current position when a new report is opened. It finishes
	 * through onREDone with ID_CHECK. Its messages use what callThreadType + 100; onCreate does
	 * not call setCallId, so that is 100, and handleGui case 0 shows them as toasts.
	 */
	class QueryRepeatExecutor extends AndroidRPCThreadExecutor{
		private int callThreadType = 0;
    	
		public QueryRepeatExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_ReportActivityOld.this, iProc, nFlags);
		}
		
		public void setCallId(int value){			
			this.callThreadType = value;
		}
    	
		@Override
		protected int internalRun(){

			return checkRepeat();
		}
		
		public int checkRepeat(){
			// Needs a position: the longitude or the latitude must lie between 0 and 360
			// (exclusive). It then queries events of the three facility business types, reported
			// within the last month and at stage 待接障, inside a box of ±0.0004496 degrees around
			// the position.
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
	    	double lng = 0.0, lat = 0.0;
			if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
				lng = cGPSInfo.Longitude; 
				lat = cGPSInfo.Latitude;			
			}
	    	if (!((lng > 0 && lng < 360) || (lat > 0 && lat < 360))) 
			{
				sendUserMessage(100, String.format("%s", "无法获取当前位置经纬度"), 0, 0);
    			return -1;
			}	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// Formatting and then parsing the current time drops the milliseconds.
			String nowStr = sdf.format(new Date());
			Date now = null;
			try {
				now = sdf.parse(nowStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// only events reported within the last month
			Calendar rightNow = Calendar.getInstance();
	        rightNow.setTime(now);
	        // One calendar month back from now.
	        rightNow.add(Calendar.MONTH,-1);
	        Date monthAgo = rightNow.getTime();
	        String startTime = sdf.format(monthAgo);
			// search a small box around the current position
			String sql = String.format("select 事件编号 as _id,事件编号,"
					+ "上报时间,经度,纬度,发生地点,业务子类型,对象类型,对象名称,事件描述,"
					+ "业务类型,内部环节,案件编号 from 事件台帐"
					+ " where (业务类型='%s' or 业务类型='%s' or 业务类型='%s') and (上报时间>='%s') and (经度>=%s and 经度<=%s) and (纬度>=%s and 纬度<=%s) and (内部环节='待接障')"
					,"交通管理设施","道路设施","公交设施",startTime,(lng-0.0004496)+"",(lng+0.0004496)+"",(lat-0.0004496)+"",(lat+0.0004496)+"");
			AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "事件台帐", null);
			
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			cQryParam.SQL = sql;
			cQryParam.ReleaseType = 1;
			if (m_bCancel)
			{
				sendUserMessage(100, "获取事件台帐已被您取消", 0, 0); 	
				return -1;
			}
			int rc = remoteQuery(cQryParam, 30); 						
			if (m_bCancel)
			{
				sendUserMessage(100, "获取事件台帐已被您取消", 0, 0); 	
				return -1;
			}
			// If rows are found, the cursor and the flag are stored for onREDone. If none are
			// found, a toast says so. If the query fails, an error message is sent.
			if (rc > 0)
			{
				m_cRepeatResult = cExport.query(new String[]
					{ "_id"});
				m_isRepeatFlag = true;
			}
			else if (rc == 0)
			{				
				sendUserMessage(100, String.format("附件无疑似重复案件"), 0, 0);
				return -1;
			}
			else 
			{
				PublicTools.logDebug("故障查询",
						String.format("获取事件台帐失败，原因：%s", cQryParam.ErrMsg));
				sendUserMessage(callThreadType + 100, String.format("获取事件台帐 失败，原因：%s"
						, cQryParam.ErrMsg), -1, 0);
				return 0;
			}			
			return 0;
		}
	}
}
