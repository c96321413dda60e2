/*
 * Runs the screens of an incident workflow, from first report through dispatch, acceptance,
 * response, repair, check and closing, and chooses each behaviour from callformtype, the host of
 * the launching URI. Each form is an HTML page in a WebView. Report forms are built by initView
 * with ReportObject as the script bridge, and later steps by iniView through WebViewObject. Both
 * read option lists that dataObject collects from the GBK INI file and from QueryData. Server work
 * runs on executor threads keyed by a call id, whose messages carry the id plus 100; onREUser
 * strips the 100 before handleGui acts. A submit asks for confirmation, removes any pending
 * background task with the same key, then starts call 2, 3 or 6.
 */
package bpower.mobile.w006200_report;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.lib.Xml2Data;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.common.XMLFile;
import bpower.common.delphi.Delphi;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.dialog.ActivityDialogNew;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.packet.BPowerPacket;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 故障报修：故障提交页面
 *
 */
/** 报修处理 */
public class C001_ReportActivity extends BPowerRPCActivity
                        implements AdapterView.OnItemSelectedListener,
                                    View.OnClickListener,
                                    PullToRefreshListView.OnRefreshListener{
    /**
     * Step forms keep their page helper here, created by iniView. Report forms leave it null and
     * use webView instead, so code that pushes data into the page either checks webView first or
     * picks the view by form type.
     */
    public WebViewObject webViewObject; //WEB内置对象
    public WebView webView;
    /**
     * Fields of the selected case, as "\"key\":\"value\"" strings from the launching extras.
     * Several readers also use fixed positions: index 2 as the background-task key, 4 and 11 as
     * the map marker's title and message, and 16 and 17 as longitude and latitude. Report forms
     * may run without it; their submit then falls back to m_guid.
     */
    public String[] QueryData;

    /**
     * Second script bridge, registered as "constant" in initView. onBackPressed forwards the back
     * key to the page only when its getIsDialog returns an empty string.
     */
    public Constant constant;
    private float oldDist;
    /**
     * Polygon area spanned by the touch points when an extra finger went down; onTouchEvent
     * compares later areas against it.
     */
    private float oldarea;
    /**
     * Dialog body inflated from c001_backdlg whenever a return or close dialog is prepared. It
     * holds the reason spinner and the explanation field that onItemSelected and
     * genParams_Dispatch use, so it must be inflated before either of them runs.
     */
    private View textEntryView;

    private String sImageName;
    private String sVidioName;
    /**
     * Final path of the photo being taken or imported, under ImagesPath. The camera writes to
     * ImagesPath_tmp, and onActivityResult writes the scaled copy to this path.
     */
    private String sFullFileImageName;
    private String sFullFileVideoName;
    /**
     * INI file read as GBK. Each list section has a Count key and entries keyed "1" up to Count.
     * An entry's value can itself name another section, which is how areas, facility types, parts
     * and descriptions nest.
     */
    private static final String FaultParam = PublicTools.PATH_BPOWER
            + "BPFaultParam.ini";//文件位置

    /**
     * Parsed copy of FaultParam, shared by many methods. Some methods reload it every time, others
     * load it only while it is still null, so it reflects the file as of the latest reload.
     */
    private INIFile iniFile;
    //////照片视频相关变量////////////
    private static final int ID_PIC = 555;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by them.
     */
    private static final int ID_ShenBaoDaoLu = 556;
    private static final int ID_GONGJIAO = 557;
    private static final int ID_GONGJIAOZHANDIAN = 558;
    /**
     * Serves both as the request code of the duplicate-case list and as the ID given to
     * QueryRepeatExecutor, which onREDone switches on.
     */
    private static final int ID_CHECK = 503;
    private static final int MAX_TOUCHPOINTS = 10;
    /**
     * Id of the last view clicked in onClick. A failed report save re-enables the button with this
     * id, and the return and close dialogs compare it to choose the background flag.
     */
    private int m_vid;
    //////数据集变量/////////////////
    private String m_result;    //GET RESULT

	// 圖片存储路径
    private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	// 临时圖片存储路径
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    private final String PREFERENCE_NAME = "qiangxiu";
	// 记录其他类型调用的activity
    private String callformtype = "";

    /**
     * Draft writer and reader. onCreate creates them only for the report form types, whose draft
     * list, save and restore calls use them.
     */
    Data2Xml data2Xml;
    Xml2Data xml2data;
    /**
     * True when the screen was opened to move the case forward. The return dialogs set it to false
     * just before submitting. That turns call 3 into a return save and makes handleGui finish with
     * result 21 instead of 20.
     */
    private boolean bResponse = false;
    private boolean bStrated = false;
    private String enterName = "";
    /**
     * Lets genGuZhangMiaoShu restore the saved area selection only on its first call.
     */
    private boolean b_first = true;
    /**
     * True while an extra finger is down, between the pointer-down and pointer-up events.
     */
    private boolean bMultiPoint = false;

    /*******工单相关参数***************************/
    private boolean m_ReadOnly = false;
    /**
     * Plan number from the launching extras, appended as <计划编号> to the report data.
     */
    private String m_PlanID = "";
	// 图片分辨率
    private int m_width;
    private int m_height;
    /**
     * Submit mode, read in call 1 from the user property 全局参数.提交方式. "1" asks whether to submit in
     * the background, "2" always submits in the background, and any other value submits in the
     * foreground.
     */
    private String m_submittype = "1";
    /**
     * Unique ID generated in onCreate. It goes into each data packet and forms the background-task
     * key "<callformtype>_<m_guid>" when QueryData is null.
     */
    private String m_guid;
    /**
     * Address source setting from ClientConst.getAddressType, defaulting to "1". For w009141, call
     * 1 looks up an address only when this is "0".
     */
    private String m_getaddresstype = "0";
    /**
     * Map display setting: "0" shows the case on the map screen through markToMap, and any other
     * value fetches a static image through call 7.
     */
    private String m_getshowmaptype = "0";
	// GPS时间
    private String m_servertime = "";
	    /**
	     * m_quality is the JPEG quality passed to compress, 0 to 100.
	     */
	// 图片压缩质量
    private int m_quality = 60;
	// 用户所在标段编号
    private String m_sbiaoduan = "";//上报标段
	// 用户类型
    private String m_syonghuleixing ="";//用户类型
    private boolean m_isRepeatFlag = false;//是否需要判断重复。

    /**
     * Attachments collected on this screen, coming from the camera, from the attachment screen's
     * list or from a restored draft. Calls 2 and 3 send it with the data packet, and the photo
     * checks count it.
     */
    public List<AttachInfor> attaList = new ArrayList<AttachInfor>();// 附件集合
	private AttachAdapter attaAdapter;
	/**
	 * Cursor of server attachments, stored by iniAttaList_dispatch so that attItemClick can list
	 * every row when the page opens one image.
	 */
	public Cursor attCursor;
	private C001_ViewAttachCursorAdapter viewattaAdapter;

	private Handler handler = new Handler(); //用于刷新界面

	/**
	 * Data text being submitted. For report forms it is the XML built by onReportClick; for later
	 * steps it is the string the page hands to submit2Server, which genParams_Dispatch then wraps.
	 */
	public String m_data = "";
	/**
	 * Option lists and field values handed to the page as JSON. iniQueryData, setDataObject,
	 * setView and the combo helpers fill it before the page is loaded.
	 */
	public JSONObject dataObject = new JSONObject();//传递给JS
	public JSONObject attObject = new JSONObject();//获取的JS数据对象
	
	/**
	 * Set once the report page has finished loading. Until then the back key closes the screen
	 * without asking the page.
	 */
	public boolean mIsFinish = false; //标记是否结束
	
	/**
	 * Set as soon as a duplicate check begins running, so later setView calls do not start another
	 * one.
	 */
	Boolean bIsSet = false;

    /**
     * Absolute draft paths, kept in the same order as the summaries in al, so that the index
     * SaveListDialog.pos returns picks the matching file.
     */
    ArrayList<String> filepath = new ArrayList<String>();
    ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();// 重复对象集合

    /**
     * Duplicate cases found near the current position. QueryRepeatExecutor fills it and
     * createDialog reads it.
     */
    private Cursor m_cRepeatResult = null;

	/**
	 * A value of 0 means unset, and case 9 then uses GPS or the cell id instead.
	 */
    //缓存地址
    double mdbLng = 0;
    double mdbLat = 0;

    private final int ID_STOP = 666;
	/**
	 * Set by call 1 when the server address lookup fails. The next message handled by case 0 of
	 * handleGui rebuilds the report page with an empty address and clears the flag.
	 */
	private boolean isReadyNotByAdd;

	/**
	 * Starts the camera for a new photo. It checks free memory, picks a per-form folder name,
	 * makes sure the image folders exist and asks the camera to write into the temp folder.
	 * onActivityResult, under R.id.c001_bphoto, then scales, stamps and stores the picture. An
	 * exception while preparing leaves the screen unchanged.
	 */
	@SuppressWarnings("unused")
	public void takePhoto() {
		PublicTools.getmem_TOLAL();
        if (PublicTools.getmem_UNUSED(C001_ReportActivity.this) < 1024) {
            PublicTools.displayLongToast("内存不足");
            return;
        }
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The name comes from PublicTools.genFileName plus ".jpg". The same name is used in
			// the temp folder and in the final folder.
			sImageName = String.format("%s%s",
					PublicTools.genFileName(), ".jpg");
			
			String sPath;
			String sFuncName = "故障";
			// The report forms share the 故障报修 folder name; forms not listed here keep the default
			// name 故障.
			if ("w006200".equals(callformtype)
					|| "w006219".equals(callformtype)
					|| "w006229".equals(callformtype)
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
                    || "w009144".equals(callformtype) ) {
				sFuncName = "故障修复";
			} else if ("w006205".equals(callformtype)) {
				sFuncName = "故障验收";
			}

            else if ("w006211".equals(callformtype)) {
                sFuncName = "道路故障分派";
            }else if ("w006212".equals(callformtype)) {
                sFuncName = "道路接障处理";
            }else if ("w006213".equals(callformtype)) {
                sFuncName = "道路故障响应";
            }else if ("w006214".equals(callformtype)) {
                sFuncName = "道路故障修复";
            }else if ("w006215".equals(callformtype)) {
                sFuncName = "道路故障验收";
            }

            else if ("w006221".equals(callformtype)) {
                sFuncName = "公交设施故障分派";
            }else if ("w006222".equals(callformtype)) {
                sFuncName = "公交设施接障处理";
            }else if ("w006223".equals(callformtype)) {
                sFuncName = "公交设施故障响应";
            }else if ("w006224".equals(callformtype)) {
                sFuncName = "公交设施故障修复";
            }else if ("w006225".equals(callformtype)) {
                sFuncName = "公交设施故障验收";
            }

            else if ("w006207".equals(callformtype)) {
				sFuncName = "反馈处理";
            }else if ("w006217".equals(callformtype)) {
                sFuncName = "道路反馈处理";
            }else if ("w006227".equals(callformtype)) {
                sFuncName = "公交设施反馈处理";
            }
            else if ("w006310".equals(callformtype)) {
                sFuncName = "核查处理";
            }

			sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
			File dir = new File(sPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			// The per-form folder is "<callformtype>_<name>/", e.g. "w006201_故障分派/".
			ImagesPath = String.format("%s%s_%s/", sPath, callformtype, sFuncName);
			
			File dirTmp = new File(ImagesPath_tmp);
			if (!dirTmp.exists()) {
				dirTmp.mkdirs();
			}
			
			File dirimage = new File(ImagesPath);
			if (!dirimage.exists()) {
				dirimage.mkdirs();
			}

			// This is where onActivityResult writes the scaled, stamped copy that becomes the
			// attachment.
			sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
			
			// The camera output goes to the temp folder, which keeps the full-size original out of
			// the folder whose files become attachments.
			File vFile = new File(ImagesPath_tmp, sImageName);
			Uri uri = Uri.fromFile(vFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // set the image file
															// name
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set the
																// video image
																// quality to
																// high
			startActivityForResult(intent, R.id.c001_bphoto);

		} catch (Exception ex) {
		}
	}
    public JSONObject getAttObject() {
		return attObject;
	}

	public void setAttObject(JSONObject attObject) {
		this.attObject = attObject;
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(JSONObject dataObject) {
		this.dataObject = dataObject;
	}
	
	/**
	 * Returns the text between <subName> and </subName> in m_result, or an empty string when
	 * m_result is empty. Both tags must be present, and only the first occurrence of each is used.
	 * Example: with m_result "<一级区域>城区</一级区域>", getXmlSubString("一级区域") returns "城区".
	 */
	public String getXmlSubString(String subName) {
		String result = "";
		if (m_result != null && !"".equals(m_result)) {
			result = m_result.substring(
					m_result.indexOf("<" + subName + ">")
							+ ("<" + subName + ">").length(),
					m_result.indexOf("</" + subName + ">"));
		}
		return result;
	}

	/**
	 * Receives every message an executor posts with sendUserMessage. Executors post with what set
	 * to their call id plus 100, so subtracting 100 recovers the id. Notices posted with what 100,
	 * such as cancellations, arrive as 0, which handleGui shows as a toast.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}


	/**
	 * Opens the image viewer at the attachment whose file name equals name. It walks attCursor,
	 * where column 0 is the stored location and column 2 the event id, and builds parallel URL and
	 * local-path arrays. Local paths are set only for .jpg rows, under dir_img/<event id>/, and
	 * those folders are created along the way. If no jpg row matches, the viewer opens at position
	 * 0. iniAttaList_dispatch must have stored a cursor first.
	 */
	public void attItemClick(String name){
		Cursor cur = attCursor;
		int icount = attCursor.getCount();
		String[] arrayurl = new String[icount];
		String[] arrayfile = new String[icount];
		cur.moveToFirst();

		int position = 0;
		for (int i = 0; i < icount; i++) {
			String sfaultid = cur.getString(2);
			String surl = cur.getString(0);
			String sfilename = SysUtils.ExtractFileName(surl);
			// The type is everything after the first dot, so "a.b.jpg" gives "b.jpg" and is not
			// counted as a picture.
			int ipos = sfilename.indexOf(".");
			String sfiletype = sfilename.substring(ipos + 1);
			String sfile = "";
			if ("jpg".equals(sfiletype)) {
				String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid,
						sfilename);
				if(name.equals(sfilename)) {
					position = i;
				}
			}
			arrayurl[i] = surl;
			arrayfile[i] = sfile;
			cur.moveToNext();
		}

		Intent intentViewImage = new Intent(this, C001_ViewImages.class);
		intentViewImage.putExtra("url", arrayurl);
		intentViewImage.putExtra("file", arrayfile);
		intentViewImage.putExtra("position", position);
		intentViewImage.putExtra("count", icount);
		startActivity(intentViewImage);
	}

	/**
	 * Turns the attachment query cursor into attObject for setWebAttList. "property" lists every
	 * column as {key, order}, with _id renamed to id. "data" holds one {id: file name} for each
	 * .jpg row. The method also stores the cursor in attCursor and creates the dir_img/<event id>/
	 * folders. An empty cursor leaves attObject as it was.
	 */
	private void iniAttaList_dispatch(Cursor cursor) {
		JSONArray propertyArray = new JSONArray();
		JSONArray dataArray = new JSONArray();

		int icount = cursor.getCount();
		String[] arrayurl = new String[icount];
		String[] arrayfile = new String[icount];
		cursor.moveToFirst();
		if (cursor == null || cursor.getCount() <= 0) {
			return;
		}
		attCursor = cursor;

		// Column positions follow the select of call 4, so index 0 is 存放位置 and index 2 is 事件id.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			JSONObject jsonObject = new JSONObject();
			String name = cursor.getColumnName(i);
			if ("_id".equals(name)) {
				name = "id";
			}
			try {
				jsonObject.put("key", name);
				jsonObject.put("order", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			propertyArray.put(jsonObject);
		}
		cursor.moveToFirst();
		for (int i = 0; i < icount; i++) {
			JSONObject jsonObject = new JSONObject();

			String sfaultid = cursor.getString(2);
			String surl = cursor.getString(0);
			String sfilename = SysUtils.ExtractFileName(surl);
			int ipos = sfilename.indexOf(".");
			String sfiletype = sfilename.substring(ipos + 1);
			try {
				jsonObject.put("id", sfilename);
			}catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			String sfile = "";
			if ("jpg".equals(sfiletype)) {
				String sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
						"dir_img",
						sfaultid,
						sfilename);
				dataArray.put(jsonObject);
			}
			arrayurl[i] = surl;
			arrayfile[i] = sfile;
			cursor.moveToNext();

		}
		try {
			attObject.put("property", propertyArray);
			attObject.put("data", dataArray);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the section names as the "指定标段" option list. The names come from call 1 splitting a
	 * ";"-separated property, so ";标段1;标段2" yields "", "标段1" and "标段2", and the page's first
	 * option is empty.
	 */
	private void iniCombox_Response_Dispatch(String[] arg){
		int iCount = arg.length;

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < iCount; i++) {
			jsonArray.put(arg[i]);
		}

		try {
			dataObject.put("指定标段", jsonArray);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles executor messages, switching on the call id. arg1 tells the kind: 0 is a final
	 * result, 1 a progress note and -1 a failure whose text is in obj. It first picks the title
	 * resource for callformtype, which several branches use for the page or window title.
	 */
	private void handleGui(Message message){
		int resid = 0;
		if ("w006200".equals(callformtype)) {
			resid = R.string.c001_app_name;
		} else if ("w009141".equals(callformtype)) {
			resid = R.string.c001_app_name_tingcheguanyang;
		} else if ("w006201".equals(callformtype)) {
			resid = R.string.c001_app_name_dispatch;
		} else if ("w006202".equals(callformtype) || "w009142".equals(callformtype)) {
			resid = R.string.c001_app_name_accept;
		} else if ("w006203".equals(callformtype) || "w009143".equals(callformtype)) {
			resid = R.string.c001_app_name_response;
		} else if ("w006204".equals(callformtype) || "w009144".equals(callformtype)) {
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
		} else if ("w006999".equals(callformtype)) {
			resid = R.string.c001_case_detail;
		}
		switch (message.what) {
		// Messages with what 0 are plain notices, such as cancellations and duplicate-check
		// results, and are shown as toasts.
		case 0:
			PublicTools.displayToast((String) message.obj);
			if(isReadyNotByAdd) {
				initView(getString(R.string.c001_app_name), "");
				isReadyNotByAdd = false;
			}
			break;
		// Call 1 finished. Progress notes with arg1 1 change nothing here.
		case 1:
			if (message.arg1 == 0) {
				// Report forms: obj is "address!@!road". Text without the separator is dropped, so
				// initView starts with an empty place and road.
				if ("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)|| "w009141".equals(callformtype)) {
					String addr = "";
					if (message.obj != null) {
						String tmp = (String) message.obj;
						if (tmp.indexOf("!@!") != -1) {
							addr = tmp;
						}
					}
					initView(getString(R.string.c001_app_name), addr);
				} else if ("w006201".equals(callformtype) || "w006211".equals(callformtype) || "w006221".equals(callformtype) || "a006201".equals(callformtype)) {
					if (bResponse) {
						if (message.obj != null) {
							iniCombox_Response_Dispatch((String[]) message.obj);
							iniView(dataObject.toString(), getString(resid));
						}else{
							if("a006201".equals(callformtype)){
								System.out.println(dataObject.toString());
							}
							iniView(dataObject.toString(), getString(resid));
						}
					} else {
						System.out.println("false");
						iniCombox_Back_Dispatch("故障退回原因");
						iniView(dataObject.toString(), getString(resid));
					}
					System.out.println("GetParamOrSubmitExecutor 4");
					bStrated = true;
					// Call 4 runs right after the page is built, so the attachment list can be
					// pushed into the page.
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C001_ReportActivity.this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				} else if ("w006202".equals(callformtype) || "w006203".equals(callformtype)
						|| "w006204".equals(callformtype) || "w006205".equals(callformtype)
						|| "w006206".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006213".equals(callformtype) || "w006214".equals(callformtype)
						|| "w006215".equals(callformtype) || "w006222".equals(callformtype)
						|| "w006223".equals(callformtype) || "w006224".equals(callformtype)
						|| "w006225".equals(callformtype) || "w006207".equals(callformtype)
						|| "w006217".equals(callformtype) || "w006227".equals(callformtype)
						|| "w006310".equals(callformtype) || "w006999".equals(callformtype)
						|| "w009142".equals(callformtype) || "w009143".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					// Each step gets its description templates from the INI section named by a
					// string resource. w006224 also marks the page as a bus facility with 公交=是,
					// and w006206 takes no template list.
					if (bResponse) {
						if ("w006202".equals(callformtype) ||"w006212".equals(callformtype) || "w006222".equals(callformtype) || "w009142".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_jiezhangchulimiaoshu));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006203".equals(callformtype) ||"w006213".equals(callformtype) || "w006223".equals(callformtype) || "w009143".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiangyingmiaoshu));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006204".equals(callformtype) || "w006214".equals(callformtype) || "w006224".equals(callformtype) || "w009144".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangxiufumiaoshu));
							if("w006224".equals(callformtype)){
								try {
									dataObject.put("公交","是");
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006205".equals(callformtype) || "w006215".equals(callformtype) || "w006225".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangyanshoumiaoshu_old));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006207".equals(callformtype) || "w006217".equals(callformtype) || "w006227".equals(callformtype) || "w006310".equals(callformtype) || "w006999".equals(callformtype)) {
							iniCombox_Back_Dispatch(getString(R.string.c001_guzhangchuliyijian));
							iniView(dataObject.toString(), getString(resid));
						} else if ("w006206".equals(callformtype)) {
							iniView(dataObject.toString(), getString(resid));
						}
					} else {
						// Returning a case only needs the return reasons.
						iniCombox_Back_Dispatch("故障退回原因");
						iniView(dataObject.toString(), getString(resid));
					}
					bStrated = true;

					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C001_ReportActivity.this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				}
			}
			break;
		// Result of the report save, call 2. On success a dialog shows the server text; when
		// confirmed, it deletes this form's picture folder, the temp folder and the restored draft
		// file with PublicTools.delFile, then leaves with result 20. On failure the clicked button
		// is re-enabled and the reason is shown.
		case 2:
			if (message.arg1 == 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// 删除图片
								PublicTools.delFile(ImagesPath);
								PublicTools.delFile(ImagesPath_tmp);
								if (xml2data != null)
									PublicTools.delFile(xml2data.clickPath);

								setResult(20);
								backpress();
							}
						});
				alertDialog.create().show();
			} else {
				if (message.arg1 == -1) {
					Button button = (Button) this.findViewById(m_vid);
					if (button != null) {
						button.setEnabled(true);
					}
					PublicTools.showMessage(this, (String) message.obj,
							"保存出错");
				}
			}
			break;
		// Results of step saves (call 3) and of closing (call 6). When confirmed, the picture and
		// temp folders are emptied with delAllFile and the screen finishes with 20 if the case
		// moved forward or 21 if it was returned. bResponse tells the two apart, because the
		// return dialogs clear it.
		case 3:
		case 6:
			if (message.arg1 == 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// 删除图片
								PublicTools.delAllFile(ImagesPath);
								PublicTools.delAllFile(ImagesPath_tmp);

								if (bResponse)
									setResult(20);
								else
									setResult(21);

								finish();
							}
						});
				alertDialog.create().show();
			} else {
				if (message.arg1 == 1) {
					System.out.println("the message is " + (String) message.obj);
				} else if (message.arg1 == -1) {
					PublicTools.showMessage(this, (String) message.obj,
							"保存出错");
				}
			}
			break;
		case 4:
			if (message.arg1 == 0) {
				if (message.obj != null) {
					iniAttaList_dispatch((Cursor) message.obj);
				}
				webViewObject.webView.loadUrl("javascript:setWebAttList(" + JSONObject.quote(getAttObject().toString()).replace("%", "\\u0025") + ")");
				m_bHideProgressDialog = false;
			} else if (message.arg1 == -1) {
				PublicTools.showMessage(this, (String) message.obj,
						"查询出错");
			} else {
				break;
			}
			// the attachment query result also refreshes the title, as in case 5
		case 5:
			// Every outcome resets the title to this form's name; failures also show the reason.
			if (message.arg1 == 0) {
				PublicTools.setActivityTitleNew(this, getString(resid));
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(this, getString(resid));
				PublicTools.showMessage(this, (String) message.obj,
						"获取公交站点信息出错");
			} else {
				PublicTools.setActivityTitleNew(this, getString(resid));
			}
			break;

		// Static map image from call 7. On success the bitmap is passed as bytes to the image
		// viewer. A failure shows the reason, and progress notes are shown as the title.
		case 7:
			if (message.arg1 == 0) {
				PublicTools.setActivityTitle(this, getString(resid));
				if (message.obj != null) {
					Bitmap bmp = (Bitmap) message.obj;
					if (null != bmp) {
						// 直接跳转大图界面
						Intent intentViewImage = new Intent(
								"bpower.mobile.w006200_report.C001_ViewImages");
						intentViewImage.putExtra("bmp", PublicTools
								.bitmap2Bytes(bmp));
						if (null != intentViewImage) {
							startActivity(intentViewImage);
						}
					}
				}
			} else {
				if (message.arg1 == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(this, (String) message.obj,
							"查询出错");
				} else {
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
			}
			break;
		// Address from call 8 for the native report fields. An empty or missing address falls back
		// to the server lookup of call 9.
		case 8:
			if (message.arg1 == 0) {
				if("w006200".equals(callformtype) || "w009141".equals(callformtype)){
					PublicTools.setActivityTitle(this, getString(R.string.c001_app_name));
					if (message.obj != null) {
						String sAddr = (String)message.obj;
						((EditText) this.findViewById(R.id.c001_etguzhangfashengdi)).setText(sAddr);
						((EditText) this.findViewById(R.id.c001_etguzhangluming)).setText(sAddr);
						if("".equals(sAddr)) {
							startGetAddress();
						}
					}else{
						startGetAddress();
					}
				}
			}
			break;

		// Address from call 9, pushed into the report page. Any other outcome only shows its text
		// as a toast.
		case 9:
			if (message.arg1 == 0) {
				if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)|| "w009141".equals(callformtype)){
					iniAddress(message.obj);
				}
			} else {
				if (message.arg1 == -1) {
					PublicTools.displayLongToast((String)message.obj);
				} else {
					PublicTools.displayLongToast((String)message.obj);
				}
			}
			break;
			// Section list from call 10 for the road report page. Column 1 of each row, "编号.标段名称",
			// becomes an entry of 标段, and setView then loads the page.
			case 10:
				if (message.arg1 == 0) {
					if(message.obj != null) {
						Cursor cursor = (Cursor) message.obj;
						int icount = cursor.getCount();
						String[] ss = new String[icount];
						String[] ary = new String[icount];
						if (cursor.moveToFirst()) {
							for (int i = 0; i < icount; i++) {
								// Null values become empty strings, so the page gets one entry per
								// row.
								ary[i] = cursor.getString(1) == null ? "" : cursor.getString(1);
									if (cursor.moveToNext() == false) {
										break;
									}
								}
						}

						JSONArray biaoduanArray = new JSONArray();
						for (int i = 0; i < ary.length; i++) {
							biaoduanArray.put(ary[i]);
						}

						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					}
				} else {
					// Every failure, and the query's progress note (arg1 1) too, stores an empty
					// "标段" list and builds the view, so the form appears at once; the answer builds
					// it again with the list. With arg1 0 and no cursor, neither happens.
					if (message.arg1 == -1) {
						JSONArray biaoduanArray = new JSONArray();
						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					} else {
						JSONArray biaoduanArray = new JSONArray();
						try {
							dataObject.put("标段", biaoduanArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setView();
					}
				}
				break;
				default:
		}

	}

	/**
	 * Reads the INI section named sType into dataObject under the same key. Example: a section
	 * [故障退回原因] with Count=2, 1=A and 2=B gives "故障退回原因": ["A","B"]. Nothing is added when the file
	 * is missing.
	 */
	private void iniCombox_Back_Dispatch(String sType)
	{
		if(PublicTools.fileExist(FaultParam))
		{
			try {
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini", cFileIn,"GBK");
				int iCount = iniFile.getIntegerProperty(sType, "Count", 0);
				String[] aryyuanyin = new String[iCount];
				JSONArray jsonArray = new JSONArray();
				for(int i=0;i<iCount;i++)
				{
					aryyuanyin[i]=  iniFile.getStringProperty(sType, String.valueOf(i+1), "");
					jsonArray.put(aryyuanyin[i]);
				}
			    try {
					dataObject.put(sType, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Accept and response forms that move the case forward also get the damage list:
				// 道路损坏类型 for the road forms w006212 and w006213, and 损坏程度 otherwise.
				if(bResponse && ( ("w006202").equals(callformtype) || ("w006203").equals(callformtype) ||  ("w006212").equals(callformtype)  ||
						("w006213").equals(callformtype) ||( "w006222").equals(callformtype) || ("w006223").equals(callformtype) || ("w009142").equals(callformtype) || ("w009143").equals(callformtype)))
				{
					String sitem="损坏程度";
					if(("w006212").equals(callformtype) || ("w006213").equals(callformtype))
						sitem="道路损坏类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arysunhuaichengdu = new String[iCount];
					JSONArray jsonArray2 = new JSONArray();
					for(int i=0;i<iCount;i++)
					{
						arysunhuaichengdu[i]=  iniFile.getStringProperty(sitem, String.valueOf(i+1), "");
						jsonArray2.put(arysunhuaichengdu[i]);
					}
					
					System.out.println("the json2 is "+jsonArray2.toString());
					try {
						dataObject.put(sitem, jsonArray2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
				return;
			}
		}
	}

	/**
	 * Splits an "address!@!road" string from the address lookup and pushes both parts into the
	 * page. A literal "null" part becomes empty. Backslashes are removed from the address and
	 * become "、" in the road. Quotes are escaped because each value sits inside a single-quoted
	 * script argument. Empty parts are not sent. Example: "A!@!B\C" sends setRoad('B、C') and
	 * setAddress('A'), with setapplyRoad instead of setRoad for w009141.
	 */
	private void iniAddress(Object obj)
	{
		System.out.println("iniAddress");
		if (obj != null) 
		{
			System.out.println("obj is "+(String) obj);
			String sRoad = "";
			String sAddress = "";
			String[] temp = null;
			temp = ((String) obj).split("!@!");
			if(temp.length >0)
			{
				sAddress = temp[0];
				if("null".equals(sAddress)) sAddress = "";
			}
			if(temp.length >1)
			{
				sRoad = temp[1];
				if("null".equals(sRoad)) sRoad = "";
			}
			sAddress = sAddress.replace("\\", "");
			sRoad = sRoad.replace("\\", "、");
			// escape quotes so the text stays inside the JavaScript string literal
			sAddress = sAddress.replace("'", "\\'");
			sRoad = sRoad.replace("'", "\\'");
			// Report forms have webView from initView; otherwise the step page's WebView is used.
			if(webView != null)
			{
				if("w009141".equals(callformtype))
				{
					if  ((sRoad != null)&& !("".equals(sRoad)))
					{
						webView.loadUrl("javascript:setapplyRoad('" + sRoad + "')");
					}
					if  ((sAddress != null)&& !("".equals(sAddress)))
					{
						webView.loadUrl("javascript:setAddress('" + sAddress + "')");
					}
				}else
				{
					if  ((sRoad != null)&& !("".equals(sRoad)))
					{
						webView.loadUrl("javascript:setRoad('" + sRoad + "')");
					}
					if  ((sAddress != null)&& !(("").equals(sAddress)))
					{
						webView.loadUrl("javascript:setAddress('" + sAddress + "')");
					}
				}
			}else
			{
				if  ((sRoad != null)&& !("".equals(sRoad)))
				{
					webViewObject.webView.loadUrl("javascript:setRoad('" + sRoad + "')");
				}
				if  ((sAddress != null)&& !("".equals(sAddress)))
				{
					webViewObject.webView.loadUrl("javascript:setAddress('" + sAddress + "')");
				}
			}
		}

	}

	/**
	 * Fills the native description field from the INI template chosen by the description-type
	 * spinner, replacing the placeholders with the current selections. It returns early when the
	 * second-level area spinner has no selection or the INI is not loaded.
	 */
	private void genGuZhangMiaoShu() {
		TextView txtquyu1 = (TextView) ((Spinner) findViewById(R.id.c001_spyijiquyu)).getSelectedView();
		TextView txtquyu2 = (TextView) ((Spinner) findViewById(R.id.c001_sperjiquyu)).getSelectedView();
		if (txtquyu2 == null) return;
		// First call only: restores the second-level area saved in SharedPreferences "qiangxiu".
		// It falls back to the first entry of the section for the saved first-level area, and an
		// unknown name selects position 0. Both sections need at least one entry, because element
		// 0 is the fallback.
		if(b_first)
		{
			b_first = false;
			if(iniFile == null) return;
			int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			String[] aryyijiquyu = new String[iCount];
			for(int i=0;i<iCount;i++){
				aryyijiquyu[i]=  iniFile.getStringProperty("辖区", String.valueOf(i+1), "");
			}
			SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu",0);
			String syiji=sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
		    if(iniFile == null) return;
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			String[] aryerjiquyu = new String[iCount];
			for(int i=0;i<iCount;i++){
				aryerjiquyu[i]=  iniFile.getStringProperty(syiji, String.valueOf(i+1), "");
			}
			String serji=sharedPreferences.getString(getString(R.string.c001_erjiquyu), aryerjiquyu[0]);
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			if (pos < 0) pos = 0;
			sperjiquyu.setSelection(pos);
		}
		TextView txtsheshi=null,txtsunhuai = null;
		if("公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			txtsheshi = (TextView) findViewById(R.id.c001_txtsheshileixing2);
			txtsunhuai = (TextView) findViewById(R.id.c001_txtsunhuaichengdu3);
	
		}else
		{
			txtsheshi = (TextView) ((Spinner) findViewById(R.id.c001_spsheshileixing)).getSelectedView();

		}
		EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
		TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing)).getSelectedView();
		if(iniFile == null)
		{
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		// The type text itself is the default, so an unknown type yields the type name as the
		// description template.
		String sMiaoShu = iniFile.getStringProperty("故障描述", txtleixing.getText().toString(), txtleixing.getText().toString());
		if (sMiaoShu == null) 
		{
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		} else 
		{
			EditText txtmiaoshu = (EditText) findViewById(R.id.c001_etguzhangmiaoshu);
			String smiaoshu;
			if(!"公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
			{
				// replaceAll treats the keys as patterns. "%辖区 " matches only with its trailing
				// space, so it leaves "%辖区地点" for the next replacement.
				smiaoshu =  sMiaoShu
				.replaceAll("%辖区 ", txtquyu1.getText().toString())
				.replaceAll("%辖区地点", txtquyu2.getText().toString())
				.replaceAll("%设施类型", (txtsheshi == null) ? "" : txtsheshi.getText().toString())
				.replaceAll("%故障路名", txtluming.getText().toString());
				txtmiaoshu.setText(smiaoshu);
			}else
			{
				String ssheshi="";
				String[] temp1= null,temp2=null;
				if (txtsheshi == null) {
					ssheshi="";
				}
				else {
					temp1=txtsheshi.getText().toString().split(";");
				}
				if (txtsunhuai!=null) {
					temp2=txtsunhuai.getText().toString().split(";");
				}
				// Bus facilities join each facility with the damage at the same index: "站牌;座椅"
				// with "破损;缺失" gives "站牌破损;座椅缺失;". The damage list needs at least as many entries
				// as the facility list.
				if(temp1!=null){
					for(int i =0;i<temp1.length;i++){
						ssheshi=ssheshi+temp1[i]+temp2[i]+";";
					}
				}
				
				// For bus facilities the text 被盗丢失 is also removed from the finished description.
				smiaoshu = sMiaoShu
						.replaceAll("%辖区 ", txtquyu1.getText().toString())
						.replaceAll("%辖区地点", txtquyu2.getText().toString())
						.replaceAll("%设施类型", ssheshi)
						.replaceAll("被盗丢失", "");
				txtmiaoshu.setText(smiaoshu);
			}
		}
	}

	/**
	 * Wraps a value in an element named after the field, so ("标段","3") gives "<标段>3</标段>". The
	 * value is inserted as given, so callers escape free text first.
	 */
	private String genParam(String sfield, String svalue)
	{
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}

	/**
	 * Builds the <数据项> document from the native report widgets. Spinner values come HTML-escaped
	 * from getSpText, and typed text is escaped with Delphi.HtmlEscape. The facility category adds
	 * elements: 道路设施 adds material, section and defects; 公交设施 takes types, damage and object
	 * fields from text views; other categories take types and damage from spinners. 报障来源 is fixed.
	 */
	private String genParams(){
		StringBuffer sParams =  new StringBuffer();
		sParams.append("<数据项>")
		.append(genParam("一级区域", this.getSpText(R.id.c001_spyijiquyu )))
		.append(genParam("二级区域", this.getSpText(R.id.c001_sperjiquyu)))
		.append(genParam("上报类型", this.getSpText(R.id.c001_spshangbaoleixing)))
		.append(genParam("设施类别", this.getSpText(R.id.c001_spsheshileibie)))
		.append(genParam("标准道路", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbiaozhundaolu)).getText().toString(), false)));
		if("道路设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			sParams.append(genParam("材料类型", this.getSpText(R.id.c001_spcailiaoleixing)))
			.append(genParam("标段", this.getSpText(R.id.c001_spbiaoduan)))
			.append(genParam("缺损情况", ((TextView) findViewById(R.id.c001_etquesunqingkuang)).getText().toString()));
		}
		if("公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			String stxt = ((TextView) findViewById(R.id.c001_etduixiangbianhao)).getText().toString();
			// The placeholder prompt counts as no object number.
			if(stxt.startsWith("点击此处"))
			{
				stxt = "";
			}
			sParams.append(genParam("设施类型", ((TextView) findViewById(R.id.c001_txtsheshileixing2)).getText().toString()))
			.append(genParam("损坏程度", ((TextView) findViewById(R.id.c001_txtsunhuaichengdu3)).getText().toString()))
			.append(genParam("对象编号",Delphi.HtmlEscape(stxt, false) ))
			.append(genParam("对象名称",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangmingcheng)).getText().toString(), false)))
			.append(genParam("对象所属区域",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangsuoshuquyu)).getText().toString(), false)))
			.append(genParam("对象方位",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangfangwei)).getText().toString(), false)));
		}else
		{
			sParams.append(genParam("设施类型", this.getSpText(R.id.c001_spsheshileixing)))
			.append(genParam("损坏程度", this.getSpText(R.id.c001_spsunhuaichengdu )));
		}
		sParams.append(genParam("故障类型", this.getSpText(R.id.c001_spguzhangleixing)))
		.append(genParam("故障描述", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangmiaoshu)).getText().toString(), false)))
		.append(genParam("故障路名", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangluming)).getText().toString(), false)))
		.append(genParam("报障人", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangren)).getText().toString(), false)))
		.append(genParam("报障单位", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangdanwei)).getText().toString(), false)))
		.append(genParam("报障时间", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangshijian)).getText().toString(), false)))
		.append(genParam("故障地点", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangfashengdi)).getText().toString(), false)))
		.append(genParam("报障来源", "交运通系统"))
		.append(genParam("计划编号", m_PlanID))
		.append("</数据项>");
		return sParams.toString();
	}

	/**
	 * Builds the data text for call 3 or call 6. With bfinished it returns a <办结> block with the
	 * explanation from textEntryView and the fixed method 强制. When bResponse is false it returns
	 * the typed return explanation as plain text. Otherwise it wraps m_data according to the step.
	 * The first two paths need textEntryView inflated by a return or close dialog.
	 */
	private String genParams_Dispatch(boolean bfinished)
	{
		String s;
		if (bfinished) {
			StringBuffer sParams =  new StringBuffer();
			sParams.append("<办结>")
			.append(genParam("办结说明", Delphi.HtmlEscape(((TextView)textEntryView.findViewById(R.id.c001_ettuihuishuoming)).getText().toString(), false)))
			.append(genParam("办结方式", "强制"))
			.append("</办结>");
			s = sParams.toString();
		}else if(!bResponse)
		{//退回
			s = ((EditText)textEntryView.findViewById(R.id.c001_ettuihuishuoming)).getText().toString();
			
		}else //响应
		{
			// Dispatch sends only the chosen section, so m_data "3" becomes "标段=3".
			if(("w006201").equals(callformtype) || ("w006211").equals(callformtype) || ("w006221").equals(callformtype))
			{
				s = String.format("标段=%s", m_data);
				
			}else if(("w006202").equals(callformtype) || ("w006212").equals(callformtype) || ("w006222").equals(callformtype) || ("w009142").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
                // The element is renamed, so "<接障处理描述>x</接障处理描述>" becomes "<处理情况记录>x</处理情况记录>"
                // inside <接障>. m_data itself is overwritten.
                m_data = m_data.replace("<接障处理描述>", "<处理情况记录>");
                m_data = m_data.replace("</接障处理描述>", "</处理情况记录>");
				sParams.append("<接障>")
			        .append(m_data)
			        .append("</接障>");
				s = sParams.toString();
				
			}else if(("w006203").equals(callformtype) || ("w006213").equals(callformtype) || ("w006223").equals(callformtype) || ("w009143").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
                m_data = m_data.replace("<故障响应描述>", "<处理情况记录>");
                m_data = m_data.replace("</故障响应描述>", "</处理情况记录>");
				// Only w006203 and w009143 add the device's current time as <响应时间>. The road and
				// bus variants send m_data alone inside <响应>.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(new Date());
				if(("w006203").equals(callformtype) || ("w009143").equals(callformtype))
				{
					sParams.append("<响应>")
					.append(m_data)
					.append("<响应时间>")
					.append(time)
					.append("</响应时间>")
					.append("</响应>");
 				}else
 				{
 					sParams.append("<响应>")
					.append(m_data)
					.append("</响应>");
 				}
				 System.out.println("the sparam is "+sParams.toString());
				s = sParams.toString();
			}else if(("w006204").equals(callformtype) || ("w006214").equals(callformtype) || ("w006224").equals(callformtype) || ("w009144").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(new Date());
				// Here the whole m_data is wrapped in <处理情况记录> together with the repair time. The
				// road and bus repair forms pass m_data through unchanged.
				if(("w006204").equals(callformtype) || ("w009144").equals(callformtype))
				{
					sParams.append("<修复>")
					.append("<处理情况记录>")
					.append(m_data)
					.append("</处理情况记录>")
					.append("<修复时间>")
					.append(time)
					.append("</修复时间>")
					.append("</修复>");
					System.out.println("the sparam is "+sParams.toString());
					s = sParams.toString();
 				}else
 				{
 					s = m_data;
 				}
			}else
			{
				// Other steps, such as acceptance checks and feedback, pass the page text as it
				// is.
				s = m_data;
			}
		}
		return s;

	}

	/**
	 * Returns the selected text of a spinner, HTML-escaped for XML, or an empty string when
	 * nothing is selected.
	 */
	private String getSpText(int spresid) {
		TextView view = (TextView) ((Spinner) findViewById(spresid)).getSelectedView();
		return view == null ? "" : Delphi.HtmlEscape(view.getText().toString(), false);
	}

	/**
	 * Returns true, after a toast naming sfield, when the field is empty or still shows the 点击此处
	 * placeholder. False means a value is present.
	 */
	private boolean checkValueNull(int resid, String sfield)
	{
		String stxt = ((TextView) findViewById(resid)).getText().toString();
		if (stxt.length() < 1 || stxt.startsWith("点击此处"))
		{
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}else
		{
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreate");
		Uri uri = getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();
		}
		bStrated = false;

		int calltype = 1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			this.bResponse = bundle.getBoolean("bResponse");// 是否是接障的
			this.QueryData = bundle.getStringArray("QueryData");
			this.enterName = bundle.getString("enterName");
			this.m_ReadOnly = bundle.getBoolean("ReadOnly", false);
		}

		// Generated anew on each opening, so a reopened form gets a new key.
		m_guid = PublicTools.generateUniqueID();

		int resid = 0;

		// 故障登记
		if ("w006200".equals(callformtype) || "w006219".equals(callformtype)
				|| "w006229".equals(callformtype)
				|| "w009141".equals(callformtype)) {
			// Report forms: the attachment adapter must exist before Xml2Data and Data2Xml, which
			// take attaAdapter. isExistData then looks for drafts of this form type.
			resid = R.string.c001_app_name;
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			// 附件初始化
			iniAttaList();
			bStrated = true;

			xml2data = new Xml2Data(callformtype, this, attaAdapter);
			data2Xml = new Data2Xml(this, callformtype, attaAdapter);
			xml2data.isExistData(callformtype);

		}
		// 故障派单
		else if ("w006201".equals(callformtype) || "w006202".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006221".equals(callformtype)
				|| "w006222".equals(callformtype)
				|| "a006201".equals(callformtype)
				|| "w009142".equals(callformtype)) {
			if ("w006202".equals(callformtype) || "w009142".equals(callformtype)) {
				resid = R.string.c001_app_name_accept;
			} else if ("w006212".equals(callformtype)) {
				resid = R.string.c001_app_name_accept_daolu;
			} else if ("w006222".equals(callformtype)) {
				resid = R.string.c001_app_name_accept_gongjiao;
			} else if ("w006201".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch;
			} else if ("w006211".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch_daolu;
			} else if ("w006221".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch_gongjiao;
			} else if ("a006201".equals(callformtype)) {
				resid = R.string.c001_app_name_fujinganjian;
			}
			// Dispatch and accept forms: QueryData must be present, because iniQueryData reads
			// every entry.
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			iniAttaList();
			iniQueryData();
		}
		// 到场响应
		else if ("w006203".equals(callformtype)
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
				|| "w006310".equals(callformtype)
				|| "w006206".equals(callformtype)
				|| "w006999".equals(callformtype)
				|| "w009143".equals(callformtype)
				|| "w009144".equals(callformtype)) {

			if ("w006203".equals(callformtype)
					|| "w009143".equals(callformtype)) {
				resid = R.string.c001_app_name_response;
			} else if ("w006204".equals(callformtype)
					|| "w009144".equals(callformtype)) {
				resid = R.string.c001_app_name_repair;
			} else if ("w006205".equals(callformtype)) {
				resid = R.string.c001_app_name_confirm;
			} else if ("w006213".equals(callformtype)) {
				resid = R.string.c001_app_name_response_daolu;
			} else if ("w006214".equals(callformtype)) {
				resid = R.string.c001_app_name_repair_daolu;
			} else if ("w006215".equals(callformtype)) {
				resid = R.string.c001_app_name_confirm_daolu;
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
			} else if ("w006206".equals(callformtype)) {
				resid = R.string.c001_app_name_jiesuan;
			} else if ("w006999".equals(callformtype)) {
				resid = R.string.c001_case_detail;
			}

			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			// Later steps build the same state in the other order; neither call depends on the
			// other.
			iniQueryData();
			iniAttaList();
		}

		// Read-only mode is passed to the page as 只读=是.
		if (this.m_ReadOnly) {
			try {
				this.dataObject.put("只读", "是");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ("w006206".equals(callformtype)) {
			calltype = 1;
		}

		// Always call 1 here. It loads the photo size and quality, the submit mode and the address
		// settings, and, depending on the form, the section list or the current address.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				calltype == 4 ? 2 : 0);
		cExecutor.setID(calltype);
		cExecutor.setCallId(calltype);

		cExecutor.start();
	}

	/**
	 * Saves the page data as a draft through data2Xml, which exists only on report forms.
	 */
	public void saveData(String filename) {
		data2Xml.saveLocalScore(filename);
	}

	/**
	 * Creates the attachment adapter shared by Xml2Data, Data2Xml, the submit checks and the
	 * import path.
	 */
	private void iniAttaList() {
		// 附件初始化
		attaAdapter = new AttachAdapter(this);

	}

	// 暂存
	public void tempList() {
		// Lists the saved drafts under reference/<callformtype>/ and opens SaveListDialog with
		// their paths and summaries. The chosen draft returns with request and result code 100.
		// w006229 reads the 病害 fields for its summaries; other forms read the 故障 fields.
		File listfile = new File(PublicTools.PATH_BPOWER + "reference/"
				+ this.callformtype + "/");
		File []files = listfile.listFiles();

		// Both lists are rebuilt together, so their indexes stay aligned.
		al.clear();
		filepath.clear();

		if (files != null && files.length > 0)
			for (int i = 0; i < files.length; i++) {
				// 为了方便处理将绝对路径存入数据
				filepath.add(files[i].toString());
				XMLFile xmlf = null;
				// Each summary holds time, category, place and description taken from the draft
				// XML.
				if ("w006229".equals(this.callformtype)) {
					xmlf = new XMLFile(files[i].toString(), "UTF-8",
							this, "00000", "设施类别", "病害描述", "病害发生地点");
				} else {
					xmlf = new XMLFile(files[i].toString(), "UTF-8",
							this, "00000", "设施类别", "故障描述", "故障发生地点");
				}
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("time", xmlf.strTime);
				hm.put("type", xmlf.strType);
				hm.put("loc", xmlf.strLoc);
				hm.put("descript", xmlf.strDescript);
				al.add(hm);
			}
		if (files != null && files.length > 0) {
			Intent temp = new Intent(this, SaveListDialog.class);
			temp.putExtra("path", filepath);
			temp.putExtra("arraylist", al);
			startActivityForResult(temp, 100);
		} else {
			PublicTools.displayLongToast("无暂存信息，请先暂存文件");
		}
	}

	/**
	 * Converts QueryData into the page's "list", where each entry becomes {key, type, value,
	 * order}. type tells the page to show a text input, a select or a label, depending on the step
	 * and the key; forms not named below get no type. An "items" array with one 取消 button and an
	 * empty handler is stored alongside.
	 */
	public void iniQueryData() {
		JSONArray list = new JSONArray();
		JSONArray items = new JSONArray();
		for (int i = 0; i < QueryData.length; i++) {
			// Splitting on the quote-colon-quote sequence keeps colons inside values. Example:
			// "\"故障编号\":\"A-1\"" splits into "\"故障编号" and "A-1\"", and stripping the quotes gives
			// key 故障编号 and value A-1.
			String temp[] = QueryData[i].split("\":\"");
			JSONObject obj = new JSONObject();
			try {
				obj.put("key", temp[0].replace("\"", ""));
				if ("w006203".equals(callformtype)
						|| "w006213".equals(callformtype)
						|| "w006223".equals(callformtype)
						|| "w009143".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("故障响应描述")
							|| temp[0].replace("\"", "").equals("申请道路")) {
						obj.put("type", "text");
					} else if (temp[0].replace("\"", "").equals("故障响应描述模版")
							|| temp[0].replace("\"", "").equals("损坏类型")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("w006202".equals(callformtype)
						|| "w006212".equals(callformtype)
						|| "w006222".equals(callformtype)
						|| "w009142".equals(callformtype)) {
					if (!temp[0].replace("\"", "").equals("接障处理描述")
							&& !temp[0].replace("\"", "").equals("申请道路")) {
						if (temp[0].replace("\"", "").equals("处理描述描述模版")
								|| temp[0].replace("\"", "").equals("损坏类型")) {
							obj.put("type", "select");
						} else {
							obj.put("type", "label");
						}
					} else {
						obj.put("type", "text");
					}
				} else if ("w006204".equals(callformtype)
						|| "w006214".equals(callformtype)
						|| "w006224".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("故障修复描述")) {
						obj.put("type", "text");
					} else if (temp[0].replace("\"", "").equals("故障修复描述模版")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("w006201".equals(callformtype)
						|| "w006211".equals(callformtype)
						|| "w006221".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("指定标段")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("a006201".equals(callformtype)
						|| "w006206".equals(callformtype)
						|| "w006207".equals(callformtype)
						|| "w006217".equals(callformtype)
						|| "w006227".equals(callformtype)
						|| "w006205".equals(callformtype)
						|| "w006215".equals(callformtype)
						|| "w006225".equals(callformtype)
						|| "w006999".equals(callformtype)) {
					obj.put("type", "label");
				}
				// An entry without a value gets an empty value.
				if (temp.length > 1) {
					String val = temp[1].replace("\"", "");
					// temp[0] still has its leading quote here. A 故障类型 value keeps only the part
					// after the first slash, so "路灯/灯杆" gives "灯杆".
					if ("\"故障类型".equals(temp[0])) {
						val = val.substring(val.indexOf("/") + 1);
					}
					obj.put("value", val);
				} else
					obj.put("value", "");
				obj.put("order", i);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			list.put(obj);
		}

		// The page uses these items as its button list; the only one is a cancel entry with no
		// handler name.
		JSONObject item = new JSONObject();
		try {
			item.put("text", "取消");
			item.put("handler", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		items.put(item);

		try {
			dataObject.put("list", list);
			dataObject.put("items", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 查公交
	public void GongJiaoClick() {
		// Opens the bus query, call type w006400, with an empty condition.
		Intent mit = new Intent("bpower.mobile.w006220_query");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006400"));
		mit.setData(uri);
		StringBuffer scon = new StringBuffer();

		mit.putExtra("QueryCondition", scon.toString());

		// Shares request code ID_GONGJIAOZHANDIAN with allSite, so both results arrive under the same code.
		startActivityForResult(mit, ID_GONGJIAOZHANDIAN);
	}

	// 查道路
	public void allSite(boolean isall, String condition) {
		// Opens the station picker, w006290. isAll asks for all stations instead of nearby ones,
		// and condition is passed as YiJiQuYu. The result goes to the station branch of
		// onActivityResult.
		Intent mit = new Intent("bpower.mobile.w006201_report");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006290"));
		mit.setData(uri);

		if (isall) {
			mit.putExtra("isAll", true);
		} else {
			mit.putExtra("isAll", false);
		}
		mit.putExtra("YiJiQuYu", condition);
		startActivityForResult(mit, ID_GONGJIAOZHANDIAN);
	}

	// 查申报，或者故障查询
	public void ShenBaoClick() {
		// Opens the road query, w006300, with an empty condition; the chosen road returns under
		// ID_ShenBaoDaoLu.
		Intent mit = new Intent("bpower.mobile.w006220_query");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006300"));
		mit.setData(uri);
		StringBuffer scon = new StringBuffer();

		"w006200".equals(callformtype);
		mit.putExtra("QueryCondition", scon.toString());

		// Results come back under request code ID_ShenBaoDaoLu.
		startActivityForResult(mit, ID_ShenBaoDaoLu);
	}

	// 提交前确认
	private void askdlg_submit(final int calltype, String sMsg,
								final boolean bbacksubmit) {
		// Asks the user to confirm sMsg before submit_sub runs calltype; cancelling does nothing.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.information)
				.setTitle("询问")
				.setMessage(sMsg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

								submit_sub(calltype, bbacksubmit);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

							}
						}).show();

	}

	// 结束前的确认
	private void askdlg_back(String sType, final boolean bbacksubmit) {
		// Shows the return dialog with the reason spinner held in textEntryView.
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clearing bResponse before call 3 makes the worker save a 退回 step
								// and makes genParams_Dispatch send the typed explanation;
								// handleGui then finishes with 21.
								bResponse = false;
								submit_sub(3, bbacksubmit);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 确认后以调用类型11前台提交
	private void askdlg_delay(String sType, final boolean bbacksubmit) {
		// Shows the reason dialog. On confirmation it clears bResponse and runs call type 11 in
		// the foreground, ignoring bbacksubmit.
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								bResponse = false;
								submit_sub(11, false);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 结案前确认
	private void askdlg_banjie(String sType, final boolean bbacksubmit) {
		// Close-case dialog. On confirmation, call 6 sends the <办结> block built from
		// textEntryView; bResponse is left as it is.
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								submit_sub(6, bbacksubmit);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 提交
	private void submit_sub(final int calltype, boolean bbacksubmit) {
		// Starts calltype on a new executor in one of three submit modes. bbacksubmit or mode "2"
		// submits in the background at once, mode "1" asks first, and any other mode submits in
		// the foreground. The worker passes the chosen flag to the data packet.
		if ("2".equals(m_submittype) || bbacksubmit) {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			// 正常后台提交
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		} else if ("1".equals(m_submittype)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle("询问")
					.setMessage(
							"是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {

									// 后台提交
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C001_ReportActivity.this, 0);
									cExecutor.setID(calltype);
									cExecutor.setCallId(calltype);
									cExecutor.setTaskSubmit(true);
									cExecutor.start();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									// 前台提交
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C001_ReportActivity.this, 0);
									cExecutor.setID(calltype);
									cExecutor.setCallId(calltype);
									cExecutor.setTaskSubmit(false);
									cExecutor.start();
								}
							}).show();
		} else {
			// 前台提交
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}

	}

	/**
	 * Page entry for closing a case. It loads the INI if needed and fills the close-reason spinner
	 * from 办结原因 in a new c001_backdlg view with close labels. It then looks for a pending
	 * background task keyed "<callformtype>_<故障编号>": if there is one, the user may delete it and
	 * go on; otherwise the close dialog opens at once. A missing INI file stops with a toast.
	 */
	public void completed2Server() {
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

		int iCount = iniFile.getIntegerProperty("办结原因", "Count", 0);

		String[] aryyuanyin = new String[iCount];

		for (int i = 0; i < iCount; i++) {
			aryyuanyin[i] = iniFile.getStringProperty("办结原因",
					String.valueOf(i + 1), "");
		}

		// A new view is inflated each time, so the dialog never shows a previous reason or
		// explanation.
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

		// The number is taken from the quoted "故障编号" entry, up to the next colon.
		String eventID = "";
		for (int j = 0; j < QueryData.length; j++) {
			if (QueryData[j].startsWith("\"故障编号\"")) {
				eventID = QueryData[j].split(":")[1].replace("\"", "");
				break;
			}
		}

		// Answering yes deletes the queued task and opens the close dialog; answering no leaves
		// the task queued and does nothing else.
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

	/**
	 * Page entry for returning a case. It follows the same flow as completed2Server, with the
	 * 故障退回原因 list and the return dialog.
	 */
	public void back2Server() {
		if ("w006203".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006223".equals(callformtype)
				|| "w009143".equals(callformtype)) {
			// Response forms need at least one attachment in attaList before a return.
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

		// This path keys the pending task by the case number, while the native return button uses
		// QueryData[2].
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
		// Page entry for submitting a step. It stores the page text in m_data, enforces the photo
		// rule for repair and response steps that move forward, and picks the confirmation text
		// and the call type: 2 for report forms, 3 for steps, 0 otherwise. It then confirms
		// through askdlg_submit, first offering to replace a pending background task.
		m_data = result;

		System.out.println("m_data is " + m_data);

		// Photos are required only when moving forward; returns are checked elsewhere.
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

		final int icalltype = calltype;
		final String sMsg = sTitle;

		// The task key is "<callformtype>_" plus QueryData[2], or m_guid when QueryData is absent.
		// If a task with that key is pending, the user chooses between deleting it and confirming
		// again, or leaving it queued.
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

	@Override
	public void onClick(View v) {
		m_vid = v.getId();
		// Import asks ExDialog for an image under /sdcard. The file name is fixed now, so the
		// result branch writes the scaled copy under it.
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
			// Both road buttons use their own id as the request code, so the result branch knows
			// which field to fill.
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
			// The object-number fields and both station buttons share one request code,
			// c001_txtduixiangbianhao; only the all-stations button sets isAll.
			Intent intent = new Intent("bpower.mobile.w006201_report",
					Uri.parse(String.format("calltype://%s",
							"w006290")));
			if (m_vid == R.id.c001_bshezhisuoyouzhandian) {
				intent.putExtra("isAll", true);
			} else {
				intent.putExtra("isAll", false);

			}

			startActivityForResult(intent, R.id.c001_txtduixiangbianhao);
		} else if (m_vid == R.id.c001_bphoto) {
			// Same preparation as takePhoto, with a shorter list of form names; w006219 and
			// w006229 fall back to 故障 here.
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

				String sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
				File out = new File(sPath);

				if (!out.exists()) {
					out.mkdirs();
				}

				// Each form gets its own folder, while camera originals share the temp folder.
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
			// Videos go under dir_video/<callformtype>_<name>/. The recorder runs at quality 0 and
			// is limited to EXTRA_SIZE_LIMIT of 1024*1024 bytes and EXTRA_DURATION_LIMIT of 30
			// seconds.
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

				sFullFileVideoName = String.format("%s%s_%s/%s",
						sPath, callformtype, sFuncName, sVidioName);

				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

				startActivityForResult(intent, R.id.c001_bvidio);
			} catch (Exception exception) {
			}
		} else if (m_vid == R.id.c001_bsubmit
				|| m_vid == R.id.c001_bsubmit_back) {
			// Report forms skip the explanation check. Other forms need c001_etpaidanshuoming
			// filled, and the label next to it names the field in the toast.
			if ("w006200".equals(callformtype)
					|| "w009141".equals(callformtype)
					|| !checkValueNull(R.id.c001_etpaidanshuoming,
							((TextView) C001_ReportActivity.this
									.findViewById(R.id.c001_txtpaidanshuoming))
									.getText().toString())) {

				// Report forms need at least one attachment in attaAdapter; other forms pass this
				// test.
				if (!"w006200".equals(callformtype) && !"w009141".equals(callformtype)
						|| attaAdapter == null
						|| attaAdapter.getCount() >= 1) {

					// Steps moving forward at repair or response also need a photo.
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

						// 2 is the report save and 3 the step save; forms in neither list keep 0.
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

						// Same pending-task key as submit2Server.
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
			// Editable forms confirm before discarding; read-only forms close at once.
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
				// Loads the INI only when no earlier step has loaded it; a missing file stops here
				// with a toast.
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

				// The key uses QueryData[2], so this path needs QueryData.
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
					// The c001_bback_back variant passes true, which forces background submission
					// in submit_sub.
					askdlg_back("故障退回原因",
							(m_vid == R.id.c001_bback) ? false : true);
				}

			} else {
				PublicTools.displayLongToast("故障响应环节必须有照片！");
			}
		} else if (m_vid == R.id.c001_bdelay) {
			// Delay dialog; it shows textEntryView as it was last inflated.
			askdlg_delay("故障延时", false);
		} else if (m_vid == R.id.c001_bbanjie
				|| m_vid == R.id.c001_bbanjie_back) {
			// Close: loads the INI if needed, fills the 办结原因 spinner and relabels the dialog for
			// closing.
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
				// c001_bbanjie_back forces background submission, as the return variant does.
				askdlg_banjie("办结原因", (m_vid == R.id.c001_bbanjie) ? false
						: true);
			}
		}
		else if (m_vid == R.id.c001_bxianshibaidu) {
			// Setting "0" shows the point in the map module; otherwise a static image is fetched
			// for QueryData[16] and QueryData[17].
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

			// Reads the current facility type and damage texts, so the picker opens with them.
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
			// Damage-only picker: the facility type is shown read-only, and the result fills
			// c001_txtsunhuaichengdu4.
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

	/**
	 * Shows the case on a map screen. QueryData[4] is the marker title, [11] its message, and [16]
	 * and [17] longitude and latitude. flag picks both the conversion and the map action: 0 uses
	 * getBaiduLngLat, 1 getGoogleLngLat and 2 Wgs2Mars. A null conversion keeps the marker without
	 * coordinates. A conversion that throws stops with a toast, and a missing map module gives its
	 * own toast.
	 */
	private void markToMap(int flag) {
		// 构造标注点
		ArrayList<PoistionInfor> mPosInfor = new ArrayList<PoistionInfor>();
		PoistionInfor pinfor = new PoistionInfor();
		pinfor.setTitle(QueryData[4]);
		pinfor.setMsg(QueryData[11]);
		if (QueryData[16] == null || QueryData[17] == null
				|| "".equals(QueryData[16]) || "".equals(QueryData[17])) {
			PublicTools.displayLongToast("坐标信息不正确!");
			return;
		} else {
			try {
				Double dlng = Double.valueOf(QueryData[16]);
				Double dlat = Double.valueOf(QueryData[17]);
				// Both values must be numbers from 1 to 359 inclusive; 0.5 or 400 stops here.
				if (dlng < 1 || dlng > 359 || dlat < 1 || dlat > 359) {
					PublicTools.displayLongToast("坐标信息不正确!");
					return;
				}
			} catch (Exception e) {
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
		}

		String zuobiao[] = new String[] { QueryData[16], QueryData[17] };
		if (zuobiao.length == 2) {
			String ret[] = null;
			try {
				// ret holds the converted longitude and latitude as strings.
				switch (flag) {
				case 0:
					ret = PublicTools.getBaiduLngLat(zuobiao[0], zuobiao[1]);
					break;
				case 1:
					ret = PublicTools.getGoogleLngLat(zuobiao[0], zuobiao[1]);
					break;
				case 2: // 宜兴地图使用火星坐标
					ret = PublicTools.Wgs2Mars(zuobiao[0], zuobiao[1]);
					break;
				}
				if (ret != null) {
					pinfor.setLng(Double.valueOf(ret[0]));
					pinfor.setLat(Double.valueOf(ret[1]));
				}
			} catch (Exception e) {
				PublicTools.displayLongToast("坐标信息不正确!");
				return;
			}
		}
		mPosInfor.add(pinfor);

		Intent intent = null;
		switch (flag) {
		case 0: // 百度地图
			intent = new Intent("bpower.mobile.baidumap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		case 1:
			intent = new Intent("bpower.mobile.googlemap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		case 2:
			intent = new Intent("bpower.mobile.yixingmap.ShowPointsOnMap",
					Uri.parse(String.format("calltype://%s", "w000000")));
			break;
		}
		if (intent != null) {
			intent.putParcelableArrayListExtra("points", mPosInfor);
			intent.putExtra("FormTitle",
					((TextView) findViewById(R.id.client_textTitle)).getText()
							.toString());
			// Starting the map can fail when no activity handles the action, which the catch
			// reports.
			try {
				startActivity(intent);
			} catch (Exception e) {
				PublicTools.displayLongToast("请安装地图模块！");
			}
		}
	}

	/**
	 * Stamps txt in red bold at size 20 directly onto bmp, so bmp must be mutable. A null bitmap
	 * or null text does nothing.
	 */
	private void setTextToBmp(Bitmap bmp,String txt,int ntop)
	{
		//draw the title
	    if((bmp==null)||(txt==null))
	    {
	        return ;
	    }
	    String familyName = "宋体";  
	    Canvas canvasTmp = new Canvas ( bmp );
	    canvasTmp.drawColor(Color.TRANSPARENT );
	    Paint p = new Paint ();  
	    Typeface font = Typeface. create(familyName, Typeface. BOLD);  
	    p. setColor (Color.RED);  
	    p. setTypeface(font);  
	    p.setTextSize(20);

	    canvasTmp.drawBitmap(bmp, 0, 0, p);

	    // Landscape and square images get one line at x 20 with its baseline at ntop.
	    if(bmp.getWidth()>=bmp.getHeight())
	    {
		    canvasTmp.drawText(txt,20,ntop,p);
	    }
	    else
	    {
	        // Portrait images write downward along a vertical path from (0,0) to (0,500), with
	        // vertical offset ntop minus the width. For a 480-wide image and ntop 30 the offset is
	        // -450, which puts the baseline 30 pixels in from the right edge, 20 pixels below the
	        // top.
	        Path path=new Path();
	        path.lineTo(0, 500);
	        canvasTmp.drawTextOnPath(txt, path, 20, ntop-bmp.getWidth(), p);
	   }

	   canvasTmp.save (Canvas.ALL_SAVE_FLAG);  
	   canvasTmp.restore ();
	}

	/**
	 * Used when stamping the image itself throws. It allocates a blank bitmap of the same size and
	 * configuration and draws the same text on it; if that allocation returns null, it shows
	 * 图片格式错误.
	 */
	private void setTextToBmp2(Bitmap bmp,String txt,int ntop)
	{
		//draw the title
	    if((bmp==null)||(txt==null))
	    {
	        return ;
	    }
	    String familyName = "宋体";  

	    Bitmap resizedBitmap=Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),bmp.getConfig()); 
	    if(resizedBitmap==null)
	    {
	    	PublicTools.displayLongToast("图片格式错误");
	    }
	    else
	    {
		    Canvas canvasTmp = new Canvas ( resizedBitmap );
		    canvasTmp.drawColor(Color.TRANSPARENT );
		    Paint p = new Paint ();  
		    Typeface font = Typeface. create(familyName, Typeface. BOLD);  
		    p. setColor (Color.RED);  
		    p. setTypeface(font);  
		    p.setTextSize(20);
	
		    canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);
	
		    if(resizedBitmap.getWidth()>=resizedBitmap.getHeight())
		    {
			    canvasTmp.drawText(txt,20,ntop,p);
		    }
		    else
		    {
		        Path path=new Path();
		        path.lineTo(0, 500);
		        canvasTmp.drawTextOnPath(txt, path, 20, ntop-resizedBitmap.getWidth(), p);
		   }
	
		   canvasTmp.save (Canvas.ALL_SAVE_FLAG);  
		   canvasTmp.restore ();
	    }
	}

	/**
	 * Runs call 9, the server address lookup, which prefers a map-tagged position.
	 */
	private void startGetAddress() {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(9);
		cExecutor.setCallId(9);
		cExecutor.start();
	}

	/**
	 * Runs call 7 to fetch a static map image with a marker at the given point; handleGui's case 7
	 * shows the result.
	 */
	private void startGetAddressImage(String lng, String lat,String title) {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(7);
		cExecutor.setCallId(7);
		cExecutor.setLng(lng);
		cExecutor.setLat(lat);
		cExecutor.setTitle(title);
		cExecutor.start();
	}

	    /**
	     * Quotes a value as a double-quoted script string with JSONObject.quote, so quotes,
	     * backslashes and control characters survive inside a javascript: call. Null becomes the
	     * text "null".
	     */
	    private static String jsString(String value) {
	        return JSONObject.quote(String.valueOf(value));
	    }

	    /**
	     * Dispatches on the request code of the returning screen. Many branches push results
	     * straight into the page with javascript: calls, using webView on report forms and the
	     * WebView of webViewObject otherwise. Most pickers signal success with result code 20.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        if (requestCode == R.id.c001_bphoto) {// 拍照
	            
	            Bitmap bmp = null;
	            // The camera may return nothing, a file URI or a thumbnail in the "data" extra.
	            // Whichever way fails falls back to the file written in the temp folder.
	            if (data == null) {
	                bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);// 获取临时路径下的图片
	            } else {
	            	Uri uriphoto = data.getData();
	            	if (uriphoto != null) 
	            	{
	                	bmp = BitmapFactory.decodeFile(uriphoto.getPath());
	                } else {
	                    Bundle extras = data.getExtras();
	                    if (extras != null) {
	                        bmp = (Bitmap) extras.get("data");
	                    }
	                }
	            }
            
	            if (bmp == null) {
	            	bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);// 获取临时路径下的图片
	            }
	            
	            if (bmp != null) {
	                int width = bmp.getWidth();
	                int height = bmp.getHeight();
	                 // 设置想要的大小
		            if ( m_width == 0 || m_height == 0)
		            {
		            	// Call 1 may not have set a size yet, in which case 480 by 640 is used.
		            	m_width = 480;
		            	m_height = 640;
		            }
		            // 计算压缩的比率
		            float scaleWidth = (float)m_width / width;
		            float scaleHeight = (float)m_height / height;
	                // 新建立矩阵
	                Matrix matrix = new Matrix();
	                // 设置图片做缩放
	                float minscale = Math.min(scaleWidth, scaleHeight);
	                // The smaller ratio fits the image inside m_width by m_height and keeps its
	                // aspect ratio. With the default 480x640, a 1920x2560 photo scales by 0.25 to
	                // 480x640 and a 2560x1920 one by 0.1875 to 480x360. Images smaller than the
	                // box are enlarged.
	                matrix.postScale(minscale, minscale);

	                // 产生 resize 后的 Bitmap 对象
	                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	                // The scaled copy is written to the form folder under the same name. If that
	                // file cannot be opened, no attachment is added, but the page list is still
	                // refreshed.
	                FileOutputStream outputStream = null;
	                try {
	                	outputStream = new FileOutputStream(new File(ImagesPath,sImageName));
	                	
	                } catch (FileNotFoundException e) {
	                }
	                if (outputStream != null) {
	                    AttachInfor aitem = new AttachInfor();
	                    aitem.sFilePath = sFullFileImageName;
	                    aitem.sFileName = sImageName;
	                    aitem.sFileType = "图片";
	                    
						// The stamp uses server time, as "yy.MM.dd_HH:mm" for the image text and
						// "yyyy-MM-dd HH:mm:ss" for the attachment record.
						SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						aitem.Time =formatter2.format(PublicTools.getServerTime_Date());

						// A map-tagged position overrides the attachment's coordinates; either
						// way, the photo's coordinates then become the cached position. The
						// attachment's Lng and Lat strings must parse as numbers.
						if (mdbLat != 0 && mdbLng != 0) {
							aitem.Lng = mdbLng + "";
							aitem.Lat = mdbLat + "";
						}
						double dlng = Double.valueOf(aitem.Lng);
						double dlat = Double.valueOf(aitem.Lat);
						mdbLat=dlat;
						mdbLng=dlng;
						// The stamp reads time, then longitude_latitude with five decimals, then
						// the user name.
						String sbmptxt = String.format("%s,%s_%s,%s",
								formatter.format(PublicTools.getServerTime_Date()),
								String.format("%.5f", dlng), 
								String.format("%.5f", dlat),
								ClientKernel.getKernel().getUserName());

						// Coordinates outside 0 to 360, both ends excluded, which includes an
						// unset 0, are replaced by the text 无法获取坐标.
						if (dlng <= 0.0 || dlng >= 360.0 || dlat <= 0.0 || dlat >= 360.0) {
							sbmptxt = String.format("%s,%s,%s",
									formatter.format(PublicTools.getServerTime_Date()),
									"无法获取坐标", ClientKernel.getKernel().getUserName());
						}
						
						setTextToBmp(resizedBitmap, sbmptxt, 30); 
						
	                    // The attachment is added only when compression succeeds and the file
	                    // exists afterwards; if the file is missing, the method returns before the
	                    // page refresh.
	                    if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)) 
	                    {
	                    	File out = new File(sFullFileImageName);
	                    	if(!out.exists())
	                    		return;
	                        attaList.add(aitem);
	                    }
	                }

				   	// The whole list, not only the new photo, is sent to setPicList as one JSON
				   	// string.
				   	JSONArray jsonArray = new JSONArray();	                
	                attaAdapter.setList(attaList);
	                System.out.println("the attlist size is "+attaList.size());
	                for(int i=0;i<attaList.size();i++)
	                {
	                	JSONObject object = new JSONObject();
	                	AttachInfor aItem=attaList.get(i);
	                	try
	                	{
		            	  object.put("fileName", aItem.sFileName);
		            	  object.put("filePath",aItem.sFilePath);
		            	  object.put("fileType",aItem.sFileType);
		            	  jsonArray.put(object);

	                	} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	                
					
					if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype) || "w009141".equals(callformtype))
	                 webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                else
	                {
	                	webViewObject.webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                } 
	                	 

	            } else {
	                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
	            }
	        }else if (requestCode == R.id.c001_bvidio) {
	        	// Video: the recorder returns a content URI whose _data column gives the file
	        	// path, which is copied to sFullFileVideoName. The attachment is added only when
	        	// the copy exists.
	        	if(data != null)
	        	{
            		Uri uriVideo = data.getData();
            		if(uriVideo != null)
            		{
            			Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);
            			if (cursor != null) {
            				if (cursor.moveToNext()) {
                                String PicturePath = cursor.getString(
                                		cursor.getColumnIndex("_data"));
                                PublicTools.Copy(PicturePath, sFullFileVideoName);
                            }
            			File out = new File(sFullFileVideoName);
                    	if(!out.exists())
                    		return;
                    	
                    	AttachInfor aitem = new AttachInfor();
	                    aitem.sFilePath = sFullFileVideoName;
	                    aitem.sFileName = sVidioName;
	                    aitem.sFileType = "录像";
	                    
						// HH is the 24-hour field, as used for photos.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						aitem.Time =formatter.format(new Date());
						
  	                    attaAdapter.addAttach(aitem);
            			}
            		}
	        	}
	    	} else if (requestCode ==  R.string.c001_app_name) {
				// 获取地址
				boolean bgetaddress = false;
				// Address picker: result 20 with a non-empty Addr counts as done; anything else
				// falls back to call 9.
				if (resultCode == 20) {
					if (data == null)
						return;
					Bundle b = data.getExtras();
					String sAddr = b.getString("Addr");	
					if (sAddr != null && !"".equals(sAddr))
						bgetaddress = true;
				}
				
				if (!bgetaddress) 
					startGetAddress();
			} 
	        else if (requestCode == ID_GONGJIAOZHANDIAN) {
	        	
				// Station picker: the station's number, name, area, direction and road go to the
				// page's setValueToClient as one JSON object.
				if (resultCode == 20 && data!=null ) {
					Bundle b = data.getExtras();
					String sobjid= b.getString("zhandianbianhao");
					String sobjname = b.getString("zhandianmingcheng");
					String sobjzone=b.getString("zhandiansuoshuquyu");
					String sobjfanwei=b.getString("zhandianfangwei");
					String sobjluming=b.getString("zhandianluming");
					
					JSONObject jsonObject = new JSONObject();
		            System.out.println("name is "+sobjname);
		            System.out.println("sobjid is "+sobjid);
		            System.out.println("sobjzone is "+sobjzone);
		            System.out.println("sobjfanwei is "+sobjfanwei);
		            System.out.println("luming is "+sobjluming);
					try {
						jsonObject.put("站点编号", sobjid);
						jsonObject.put("站点名称", sobjname);
						jsonObject.put("站点所属区域", sobjzone);
						jsonObject.put("站点方位", sobjfanwei);
						jsonObject.put("路名", sobjluming);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 webView.loadUrl("javascript:setValueToClient("+jsString(jsonObject.toString())+")");
				}
	        	
	    	}
			else if (requestCode == R.id.c001_txtsheshileixing2 || requestCode == R.id.c001_txtsunhuaichengdu3
					|| requestCode == R.id.c001_bshezhisheshileixing) {
				// Facility picker on the native layout: fills the type and damage texts, then
				// regenerates the description.
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssheshileixing = b.getString("sheshileixing");
					((TextView) findViewById(R.id.c001_txtsheshileixing2)).setText(ssheshileixing);
					
					String ssunhuaileixing = b.getString("sunhuaileixing");
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu3)).setText(ssunhuaileixing);
					genGuZhangMiaoShu();
				}
			}
			else if (requestCode == R.id.c001_txtsunhuaichengdu4) {
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssunhuaileixing = b.getString("sunhuaileixing");
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setText(ssunhuaileixing);
				}
			}
			else if (requestCode == R.id.c001_bshezhibiaozhundaolu || requestCode == R.id.c001_bshezhishenbaodaolu) {
				// Road query on the native layout: the standard-road button fills both the
				// standard road and the incident road, while the declared-road button fills only
				// its own field.
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String sretvalue = b.getString("biaozhundaolu");
					if (requestCode == R.id.c001_bshezhibiaozhundaolu) {
						((EditText) findViewById(R.id.c001_etbiaozhundaolu)).setText(sretvalue);
						((EditText) findViewById(R.id.c001_etguzhangluming)).setText(sretvalue);
					} else
						((EditText) findViewById(R.id.c001_etshenbaodaolu)).setText(sretvalue);
				}
			}
			else if(requestCode==R.id.c001_bimport)
	    	{
				// Imported image: the path comes from the URI or from the "path" extra. Only names
				// ending in jpeg, jpg, bmp or png are accepted, compared in lower case.
				if (resultCode == RESULT_OK && data != null) {
					String photofilename=null;
					Uri originalUri = data.getData();  
					photofilename = originalUri.getPath();   //获得图片的路径
					
					if(photofilename == null )
					{	// 路径为空时从附加数据 path 中获取
						photofilename = data.getStringExtra("path");
					}
					
					if(photofilename != null && 
							(!photofilename.toLowerCase().endsWith("jpeg") &&
									!photofilename.toLowerCase().endsWith("jpg") &&
									!photofilename.toLowerCase().endsWith("bmp") &&
									!photofilename.toLowerCase().endsWith("png")))
					{
						PublicTools.displayLongToast("请选择图片");
						return;
					}
					
					if (photofilename == null) {
							PublicTools.displayLongToast("照片导入有误，请重新导入！");
							return;
					}
					PublicTools.logDebug("报障", String.format("导入图片：%s", "BitmapFactory.decodeFile"));
					Bitmap bmp = null;
					try
					{
						bmp = BitmapFactory.decodeFile(photofilename);
					}catch (Exception ex) {
						PublicTools.displayLongToast("照片导入有误，请重新导入！");
						return;
					}
					
					// A file that does not decode shows a format message. Otherwise the image is
					// scaled like a camera photo, stamped and saved as sImageName in ImagesPath.
					if (bmp == null) {
						PublicTools.displayLongToast("装载图片文件出错，请检查图片格式是否正确！");
					} else {
						float newWidth,newHeight;
						int width,height;
						try
						{
							width = bmp.getWidth();
			                height = bmp.getHeight();
			                 // 设置想要的大小
				            if ( m_width == 0 || m_height == 0)
				            {
				            	m_width = 480;
				            	m_height = 640;
				            }
				            // 计算压缩的比率
				            newWidth = (float)m_width / width;
				            newHeight = (float)m_height / height;
						}catch (Exception ex) {
							PublicTools.displayLongToast("装载图片文件出错，请检查图片文件是否正确，再重新导入");
							PublicTools.freebmp(bmp);
							return;
						}
							
							// create a matrix for the manipulation 
							PublicTools.logDebug("报障", String.format("导入图片：%s", "new Matrix()"));
							Matrix matrix = new Matrix();
							// resize the bit map 
							float minscale = Math.min(newWidth, newHeight);
							matrix.postScale(minscale, minscale); 
							// recreate the new Bitmap 
							PublicTools.logDebug("报障", String.format("导入图片：%s", "Bitmap.createBitmap"));
							Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		                    if (resizedBitmap == null) {
		                        PublicTools.displayLongToast("图片格式错误");
		                        PublicTools.freebmp(bmp);
		                    } else {
		                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "new FileOutputStream(out)"));
		                    	
		                    	FileOutputStream outputStream = null;
				                try {
				                	// ImagesPath points to this form's folder once a photo has
				                	// been prepared on this screen; before that it is the dir_img/
				                	// root.
				                	sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
				                	
				                	//新建文件
				                	File out = new File(sFullFileImageName);
				                    outputStream = new FileOutputStream(out);
				                } 
				                catch (FileNotFoundException e) {
									PublicTools.freebmp(bmp);
								}
				                
				                if (outputStream != null) {
				                	PublicTools.logDebug("报障", String.format("导入图片：%s", "new AttachInfor()"));
				                    AttachInfor aitem = new AttachInfor();
				                    aitem.sFilePath = sFullFileImageName;
				                    aitem.sFileType = "图片";
				                    
									SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
									SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// An imported picture is stamped with its file's last-modified
									// time, not server time. HH is the 24-hour field.
									Date dt =new Date(new File(photofilename).lastModified()); 
									aitem.Time =formatter2.format(dt);
									// Imported pictures use the attachment's own coordinates, not
									// the map-tagged position.
									double dlng = Double.valueOf(aitem.Lng);
									double dlat = Double.valueOf(aitem.Lat);
									String sbmptxt = String.format("%s,%s_%s,%s",
											formatter.format(dt),
											aitem.Lng,
											aitem.Lat,
											ClientKernel.getKernel().getUserName());

									if (dlng <= 0.0 || dlng >= 360.0 || dlat <= 0.0 || dlat >= 360.0) {
										sbmptxt = String.format("%s,%s,%s",
												formatter.format(dt),
												"无法获取坐标", ClientKernel.getKernel().getUserName());
									}
									
									PublicTools.logDebug("报障", String.format("导入图片：%s", "setTextToBmp"));
									// If stamping the bitmap throws, setTextToBmp2 is tried
									// instead.
									try
									{
										setTextToBmp(resizedBitmap, sbmptxt, 30);
									}
									catch(Exception ex)
									{
										 setTextToBmp2(resizedBitmap, sbmptxt, 30);
									}
									
									PublicTools.logDebug("报障", String.format("导入图片：%s", "resizedBitmap.compress"));

				                    if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)) 
				                    {
				                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "new File(sFullFileImageName)"));
				                    	File out = new File(sFullFileImageName);
				                    	if(!out.exists())
				                    	{
				                    		PublicTools.freebmp(bmp);
				                    		return;
				                    	}
				                    	aitem.sFileName = out.getName();

				                    	attaAdapter.addAttach(aitem);
				                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "完成"));
				                    }
				                }
				                PublicTools.freebmp(bmp);
		                    }
					}
	    		}
	    	}else if (requestCode ==ID_CHECK) {
				// A result of 20 from the duplicate list closes this screen.
				if(resultCode==20)
				{
					backpress();
				}
	    	}
	    	 else if (requestCode == ID_PIC) {
	    		 // Attachment screen result: its list replaces both attaList and the adapter's
	    		 // list. This branch expects data to be present.
	    		 attaList=(List<AttachInfor>)data.getSerializableExtra("attList");

	                attaAdapter.setList(attaList);
				   	JSONArray jsonArray = new JSONArray();


	                System.out.println("the attlist size is "+attaList.size());
	                for(int i=0;i<attaList.size();i++)
	                {
	                	JSONObject object = new JSONObject();
	                	AttachInfor aItem=attaList.get(i);
	                	   // A cached position overrides each item's coordinates, and the last
	                	   // item's coordinates become the cache.
	                	   if (mdbLat != 0 && mdbLng != 0) {
	                		   aItem.Lng = mdbLng + "";
	                		   aItem.Lat = mdbLat + "";
	                	   }
	                	   double dlng = Double.valueOf(aItem.Lng);
	                	   double dlat = Double.valueOf(aItem.Lat);
	                	   	System.out.println("dlng is "+dlng +" dlat is "+dlat);

	                	   	mdbLat=dlat;
	                	   	mdbLng=dlng;

	                		 attaList.set(i, aItem);

	                	try {
							object.put("fileName", aItem.sFileName);
							object.put("filePath",aItem.sFilePath);
							object.put("fileType",aItem.sFileType);
							jsonArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }

					if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype) || "w009141".equals(callformtype))
	                 webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                else
	                 webViewObject.webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	        	}
	    	 else if (requestCode == ID_GONGJIAO) {
				// Bus facility picker opened from the page: types and damages are joined pairwise,
				// so "A;B" with "x;y" gives "Ax;By;", and all three strings go to setGongJiao. The
				// damage list needs at least as many entries as the type list.
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssheshileixing = b.getString("sheshileixing");
					String ssunhuaileixing = b.getString("sunhuaileixing");
					String[] arsheshileixing = ssheshileixing.split(";");
					String[] arsunhuaileixing = ssunhuaileixing.split(";");
					String smiaoshu = "";
					// Each type is joined with the damage at the same index, in the same way as
					// genGuZhangMiaoShu.
					for (int i = 0; i < arsheshileixing.length; i++) {
						smiaoshu += arsheshileixing[i] + arsunhuaileixing[i] + ";";
					}

					webView.loadUrl("javascript:setGongJiao("+jsString(ssheshileixing)+","+jsString(ssunhuaileixing)+","+jsString(smiaoshu)+")");
				}
			}else if (requestCode ==ID_STOP) {
				System.out.println("ID_ShenBaoDaoLu");
				// Parking-space query: setRoad gets the number and the road, setapplyRoad gets the
				// road, and setAddress gets "road，泊位号:number". Without webView only setRoad is
				// sent.
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					
					String code = b.getString("code");
					String road = b.getString("road");
        				
					System.out.println("code,road is"+code+","+road);
					if(webView!=null)
					{
						webView.loadUrl("javascript:setRoad("+jsString(code)+","+jsString(road)+")");
						webView.loadUrl("javascript:setapplyRoad("+jsString(road)+")");
						webView.loadUrl("javascript:setAddress("+jsString(road+"，泊位号:"+code)+")");
					}
					else
						webViewObject.webView.loadUrl("javascript:setRoad("+jsString(code)+","+jsString(road)+")");
				}
			}
			else if (requestCode == 100 && resultCode == 100) {

				// Draft restore. Both converters remember the chosen path, so a later save, or the
				// cleanup after a successful report, acts on that file. setData2Obj returns the
				// draft as JSON text for SetValueToUi.
				System.out.println("onactivity result");
				xml2data.clickPath= filepath.get(SaveListDialog.pos);
				data2Xml.clickPath= filepath.get(SaveListDialog.pos);

				String sResult = xml2data.setData2Obj(filepath.get(SaveListDialog.pos));

				// The list is reread from the adapter that Xml2Data was given.
				attaList=attaAdapter.getList();

				 System.out.println("the list is "+attaList.size());
				 JSONArray jsonArray = new JSONArray();
		         for(int i=0;i<attaList.size();i++)
	              {
	               	JSONObject object = new JSONObject();
	               	AttachInfor aItem=attaList.get(i);
	               	// Only the first attachment's coordinates become the cached position.
	               	if(i == 0)
	               	{
	               		double dlng = Double.valueOf(aItem.Lng);
		             	   double dlat = Double.valueOf(aItem.Lat);
		             	   System.out.println("dlng is "+dlng +" dlat is "+dlat);

		             	mdbLat=dlat;
	                	mdbLng=dlng;
	               	}
	               		
	               	   try {
	               		   object.put("fileName", aItem.sFileName);
	               		   object.put("filePath",aItem.sFilePath);
	               		   object.put("fileType",aItem.sFileType);
		
	               		   jsonArray.put(object);
	               	   } catch (JSONException e) {
	               		   e.printStackTrace();
	               	   }
	           }
	           System.out.println("jsonArray is "+jsonArray.toString());
	           System.out.println("sResult is"+sResult);
	           
				JSONObject jsonObject;
				String standardRoad = "";
				// 选择标准道路 in the draft becomes the road field; a draft without it sends an empty
				// road.
				try {
					jsonObject = new JSONObject(sResult);
					 standardRoad = (String) jsonObject.get("选择标准道路");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	            
	            webView.loadUrl("javascript:SetValueToUi("+jsString(sResult.toString())+")");
	            if ("w009141".equals(callformtype))
	            	webView.loadUrl("javascript:setapplyRoad("+jsString(standardRoad)+")");
	            else
	            	webView.loadUrl("javascript:setRoad("+jsString(standardRoad)+")");
				
			} else if (requestCode == 101 && resultCode == GpsMapImage.RESULT_TAG) {

				// Map tag result: the picked point, minus PublicTools.latOffset and lngOffset,
				// becomes the cached position and is written into each attachment. Call 9 then
				// looks up the address for it.
				if (data != null) {
					Bundle b = data.getExtras();
					
					String sLat = b.getString("lat");
				    String sLng = b.getString("lng");
     
				    mdbLat = Double.valueOf(sLat)-PublicTools.latOffset;
				    mdbLng = Double.valueOf(sLng)-PublicTools.lngOffset;
				    
				    System.out.println("mdblat is "+mdbLat +" mdblng is "+mdbLng);
				    
				    
				    if(attaList !=null)
	                {
				    	System.out.println("attalist is not null");
	                	System.out.println("attaList size is "+attaList.size());
	                	for(int i=0;i<attaList.size();i++)
	                	{
	                		System.out.println("i is "+i);
	                		JSONObject object = new JSONObject();
		                	AttachInfor aItem=attaList.get(i);
		                	   if (mdbLat != 0 && mdbLng != 0) {
		                		   aItem.Lng = mdbLng + "";
		                		   aItem.Lat = mdbLat + "";
		                	   }
	                		 attaList.set(i, aItem);
	                	}
	                }
				 System.out.println("GetParamOrSubmitExecutor");
				 GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				 cExecutor.setID(9);
				 cExecutor.setCallId(9);
				 cExecutor.start();
		     }
			}else if (requestCode == ID_ShenBaoDaoLu) {
				System.out.println("ID_ShenBaoDaoLu");
				// Road query from the page: w009141 fills the applied road and other forms fill
				// the road; step pages get setRoad.
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					
					String sretvalue = b.getString("biaozhundaolu");
        				
					System.out.println("the ret is "+sretvalue);
					if(webView!=null)
					{
						if ("w009141".equals(callformtype))
									webView.loadUrl("javascript:setapplyRoad("+jsString(sretvalue)+")");
						else
							webView.loadUrl("javascript:setRoad("+jsString(sretvalue)+")");
					}
					else
					  webViewObject.webView.loadUrl("javascript:setRoad("+jsString(sretvalue)+")");
				}
	    	}
		}

    /**
     * Back key. Editable forms whose page has finished loading ask the page to confirm through
     * backBtnEvent, passing a descriptor with the title 询问, the content cancel, the callback
     * backInterface and the button texts. Pages still loading leave through backpress.
     */
    @Override
    public void onBackPressed(){
        JSONObject obj=new JSONObject();
        try {
            obj.put("title", "询问");
            obj.put("content", "cancel");
            obj.put("fn", "backInterface");
            obj.put("btnText", "确定,取消");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("the obj is " + obj.toString());

        // Forms missing from this list, such as w006207, w006310 or w006999, and read-only screens
        // leave directly.
        if(!m_ReadOnly &&
                ("w006200".equals(callformtype)||"w009141".equals(callformtype)
                        ||"w006219".equals(callformtype)||"w006229".equals(callformtype)||
                        "w006201".equals(callformtype)||"w006202".equals(callformtype)||"w006203".equals(callformtype)||"w006204".equals(callformtype)||
                        "w006205".equals(callformtype)||"w006211".equals(callformtype)||"w006212".equals(callformtype)||"w006213".equals(callformtype)||
                        "w006214".equals(callformtype)||"w006215".equals(callformtype)||"w006221".equals(callformtype)||"w006222".equals(callformtype)||
                        "w006223".equals(callformtype)||"w006224".equals(callformtype)||
                        "w006225".equals(callformtype)||"w009142".equals(callformtype) ||
                        "w009143".equals(callformtype) ||"w009144".equals(callformtype)
                )) {
            System.out.println("calltype is "+callformtype);
            if(webView!=null&&mIsFinish){
                System.out.println("webview is not null");
                // The key is forwarded only when getIsDialog returns an empty string; any other
                // value leaves the press without effect.
                if ("".equals(constant.getIsDialog())) {
                    webView.loadUrl("javascript:backBtnEvent('" + obj.toString() + "')");
                }
            }else if(webViewObject!=null&&webViewObject.mIsFinish){
                System.out.println("webViewObject is not null");
                if ("".equals(webViewObject.constant.getIsDialog())) {
                    webViewObject.webView.loadUrl("javascript:backBtnEvent('" + obj.toString() + "')");
                }
            }
            else{
                backpress();
            }
        }else {
            backpress();
        }
    }

    /**
     * Leaves the screen without asking the page.
     */
    @Override
    public void back(){
        backpress();
    }

    /**
     * Leaves the screen. Report forms first save the first- and second-level areas of the data
     * last passed to onReportClick in SharedPreferences "qiangxiu", where getArea reads them back
     * on the next report. Nothing is saved when m_result has no first-level area.
     * super.onBackPressed bypasses this class's override.
     */
    private void backpress(){

        System.out.println("the calltype is "+callformtype);
        if("w006200".equals(callformtype)||"w009141".equals(callformtype)
                ||"w006219".equals(callformtype)||"w006229".equals(callformtype)
                ){
            SharedPreferences mySharedPreferences = getSharedPreferences("qiangxiu",
                    MODE_PRIVATE);
            String syiji=getXmlSubString("一级区域");
            String serji = getXmlSubString("二级区域");
            if(syiji!=null&&!"".equals(syiji)){
                SharedPreferences.Editor editor = mySharedPreferences.edit();

                editor.putString("一级区域",syiji);
                editor.putString("二级区域",serji);
                editor.commit();
            }


        }
        super.onBackPressed();
    }

    /**
     * Copies the chosen reason into the dialog's explanation field, where the user can still edit
     * it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent.getId() == R.id.c001_spxuanzetuihui) {
            EditText txttuihuishuoming = (EditText) textEntryView.findViewById(R.id.c001_ettuihuishuoming);
            txttuihuishuoming.setText(((TextView) view).getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows a cancellable progress dialog whenever an executor starts, unless a pull-to-refresh
     * has hidden it. The text depends on the executor ID, and nothing is shown once the activity
     * is finishing.
     */
    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {

        if (!m_bHideProgressDialog) {
            String sTitle = "请稍候...";
            String sMsg = "正在处理数据...";
            boolean bcancle = true;

            switch (nID) {
                case 1: {
                    sMsg = "正在查询数据...";
                    sTitle = "请稍候...";
                }

                break;
                case 2: {
                    sMsg = "正在保存数据...";
                    sTitle = "请稍候...";
                }

                break;
                case 3: {
                    sMsg = "正在保存数据...";
                    sTitle = "请稍候...";
                }
                break;
                case 4: {
                    sMsg = "正在查询附件...";
                    sTitle = "请稍候...";
                }
                break;
                default:
                    break;
            }

            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
                    sTitle, sMsg,bcancle);
            if(!isFinishing()){
                cProgDlg.show();
            }

        }
    }

    // 下拉刷新时获取附件及其它
    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the attachment query without a progress dialog; handleGui clears
        // the flag when the query succeeds.
        m_bHideProgressDialog = true;

        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
        cExecutor.setID(4);
        cExecutor.setCallId(4);
        cExecutor.start();
    }

    // 多指收拢（多边形面积明显缩小）时返回
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes the screen when three or more fingers pinch together. Pointer-down stores the
        // polygon area of up to ten touch points, and each move with more than two fingers
        // compares the current area with it. A drop of more than 800, for example from 5000 to
        // 4100, calls super.onBackPressed and skips the page confirmation. Every event is
        // consumed.
        int pointerCount = event.getPointerCount();
        if(pointerCount>10)pointerCount=10;
        Float []x= new Float[pointerCount];
        Float []y= new Float[pointerCount];
        for(int i=0;i<pointerCount;i++){
            x[i]= event.getX(i);
            y[i]= event.getY(i);
        }
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = PublicTools.spacing(event);
                if(pointerCount>2) {
                    oldarea =PublicTools.area_of_polygon(pointerCount, x, y);
                }
                bMultiPoint = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                bMultiPoint = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (bMultiPoint&&pointerCount>2) {

                    float newDist = PublicTools.spacing(event);
                    float newarea = PublicTools.area_of_polygon(pointerCount, x, y);
                    if (800 < oldarea - newarea) {
                        super.onBackPressed();
                    }
                }
                break;
            default:
                break;
        }

       return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {

        }
        super.onConfigurationChanged(newConfig);

    }

    /**
     * popupMenu 弹出列表
     * @param shezhileixing
     * @param sunhuaileixing
     * @param v
     */
    public void popupMenu(final String shezhileixing, final String sunhuaileixing, final View v) {

        // Native popup for the bus facility picker. Entry 0 opens MultiListViewNew with selected
        // false, entry 1 with selected true, entry 3 closes the menu, and other entries do
        // nothing. The request code is the clicked view's id, so the result lands in the facility
        // branch of onActivityResult.
        String[] menus = getResources().getStringArray(R.array.c001_popup_menu);
        final DialogPopupMenu menu = new DialogPopupMenu(this, menus, null);
        menu.setPopupMenuListener(new PopupMenuListener() {
            @Override
            public void onPopupMenuClick(int menupos) {
                {
                    if (menupos == 0) {

                        boolean selected = false;
                        Intent intent = new Intent("bpower.mobile.lib.MultiListViewNew");
                        intent.putExtra("selected", selected);
                        intent.putExtra("sheshileixing", shezhileixing);
                        intent.putExtra("sunhuaileixing", sunhuaileixing);
                        startActivityForResult(intent, v.getId());

                    } else if (menupos == 1) {
                        boolean selected = true;
                        Intent intent = new Intent("bpower.mobile.lib.MultiListViewNew");
                        intent.putExtra("selected", selected);
                        intent.putExtra("sheshileixing", shezhileixing);
                        intent.putExtra("sunhuaileixing", sunhuaileixing);
                        startActivityForResult(intent, v.getId());

                    } else if (menupos == 3) {
                        menu.dismiss();
                    }
                }
            }
        });
        menu.show();
    }

    /**
     * After a duplicate check that found cases, opens the list of them; nothing happens if the
     * activity is finishing.
     */
    @Override
    public void onREDone(BPowerRemoteExecutor exec, int nID, BPowerPacket cResult) {
        super.onREDone(exec, nID, cResult);

        if(!isFinishing()){
            switch (nID) {
            case ID_CHECK:

                // m_isRepeatFlag is set by the worker only when rows were found.
                if (m_isRepeatFlag == true){
                    createDialog();
                }
                break;
            default:
                break;
        }
        }



    }

    /**
     * Copies the duplicate cursor into lists and opens ActivityDialogNew with one list per column,
     * plus the form type and the name of this activity.
     */
    private void createDialog(){
        CursorData cursorData = new CursorData();
        cursorData.cursor2List(m_cRepeatResult);
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("WhatActivity", "C001_ReportActivity");
        bundle.putString("callformtype",callformtype);
        bundle.putStringArrayList("EventID", (ArrayList<String>) cursorData.EventID);
        bundle.putStringArrayList("EventTime",   (ArrayList<String>) cursorData.EventTime);
        bundle.putStringArrayList("longitude",   (ArrayList<String>) cursorData.longitude);
        bundle.putStringArrayList("latitude",   (ArrayList<String>) cursorData.latitude);
        bundle.putStringArrayList("location",   (ArrayList<String>) cursorData.location);
        bundle.putStringArrayList("BigName",   (ArrayList<String>) cursorData.BigName);
        bundle.putStringArrayList("smallName",   (ArrayList<String>) cursorData.smallName);
        bundle.putStringArrayList("ObjectName",   (ArrayList<String>) cursorData.ObjectName);
        bundle.putStringArrayList("EventDetail",   (ArrayList<String>) cursorData.EventDetail);
        bundle.putStringArrayList("EventLeixing",   (ArrayList<String>) cursorData.EventLeiXing);
        intent.putExtras(bundle);
        intent.setClass(this, ActivityDialogNew.class);
        // Request code ID_CHECK is the same value that onREDone handles.
        startActivityForResult(intent, ID_CHECK);
    }

    /**
     * 加载web内容
     * @param data
     */
    public void iniView(String data,String sTitle) {

        // Builds the step page. WebViewObject takes dataObject's JSON text and the title, then
        // loads the HTML for the step family from the SD card. Dispatch pages come from
        // guZhangPaiDan.html, a006201 from fuJinAnJian.html, and any step not listed, such as
        // w006206, w006207 or w006999, from chaKanAnJian.html.
        webViewObject = new WebViewObject(this,handler, R.id.baozhangWebView,data,callformtype);
        webViewObject.m_sTitle=sTitle;
        webViewObject.initWebView();

        if(	"w006202".equals(callformtype)	||
                "w006212".equals(callformtype)	||
                "w006222".equals(callformtype)	||
                "w009142".equals(callformtype)
                ){
            webViewObject.webViewloadSDCardData("","jieZhangChuLi.html");
        }else if(
                "w006203".equals(callformtype)	||
                        "w006213".equals(callformtype)	||
                        "w006223".equals(callformtype)	||
                        "w009143".equals(callformtype)
                ){
            webViewObject.webViewloadSDCardData("","guZhangXiangYing.html");
        }else if(
                "w006204".equals(callformtype)	||
                        "w006214".equals(callformtype)	||
                        "w006224".equals(callformtype)	||
                        "w009144".equals(callformtype)
                ){
            webViewObject.webViewloadSDCardData("","guZhangXiuFu.html");
        }else if(
                "w006205".equals(callformtype)	||
                        "w006215".equals(callformtype)	||
                        "w006225".equals(callformtype)
                ){
            webViewObject.webViewloadSDCardData("","guZhangYanShou.html");
        }else if(
                "w006201".equals(callformtype)	||
                        "w006211".equals(callformtype)	||
                        "w006221".equals(callformtype)
                ){
            webViewObject.webViewloadSDCardData("","guZhangPaiDan.html");
        }else{
           if("a006201".equals(callformtype)){
               webViewObject.webViewloadSDCardData("","fuJinAnJian.html");
           }else{
               webViewObject.webViewloadSDCardData("","chaKanAnJian.html");
           }
        }

    PublicTools.setActivityTitleNew(this, sTitle,webViewObject.webView);
}

    /**
     *获取故障点经纬度并显示位置图
     */
    public void getMap() {
        // Opens GpsMapImage at the case position taken from the 故障点经度 and 故障点纬度 entries of
        // QueryData. The coordinates are sent both as text and as QueryX and QueryY.
        String dLng = "";
        String dLat = "";

        Intent intentMap;
        intentMap = new Intent(this, GpsMapImage.class);
        final int flag = QueryData.length;
        for (int i = 0; i < flag; i++) {
            // Entries are rewritten in place without quotes, so every later reader sees the
            // unquoted form. The value is the text up to the next colon.
            QueryData[i] = QueryData[i].replace("\"", "");
            String temp[] = QueryData[i].split(":");
            try {
                if ("故障点经度".equals(temp[0])) {
                    dLng = temp[1];
                } else if ("故障点纬度".equals(temp[0])) {
                    dLat = temp[1];
                }
            } catch(Exception e) {
                PublicTools.displayLongToast("坐标信息不正确!");
                return ;
            }
        }

        String[] arrayContent = new String[1];
        arrayContent[0] = "坐标:" + dLng + "," + dLat;
        intentMap.putExtra("arrayContent", arrayContent);
        intentMap.putExtra("sHint1", "");
        intentMap.putExtra("sHint2", "");
        intentMap.putExtra("QueryX", dLng);
        intentMap.putExtra("QueryY", dLat);
        intentMap.putExtra("event", true);
        String stitle = "位置图";

        intentMap.putExtra("FormTitle", stitle);
        startActivity(intentMap);
    }

	/**
	 * Fills dataObject for the report pages from the INI file. 一级区域 lists the [辖区] entries and
	 * 二级区域 maps each of them to its own section. Example: [辖区] Count=2, 1=A, 2=B with [A] Count=1,
	 * 1=A1 gives ["A","B"] and {"A":["A1"],"B":[]}. A missing file leaves dataObject unchanged.
	 */
	public void setDataObject() {

		if (PublicTools.fileExist(FaultParam)) {
			try {
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");

				String sitem = "";
				int i;
				int iCount = 0;

				JSONArray yijiArray = new JSONArray();
				JSONObject erjiObject = new JSONObject();

				sitem = "辖区";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				JSONArray guzhangArray = new JSONArray();
				JSONArray sunhuaiArray = new JSONArray();
				JSONArray jiaotongArray = new JSONArray();

				String[] aryyijiquyu = new String[iCount];
				System.out.println("the count is " + iCount);

				for (i = 0; i < iCount; i++) {
					System.out.println("the i is " + i);
					aryyijiquyu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					System.out.println("the yiji is " + aryyijiquyu[i]);
					yijiArray.put(aryyijiquyu[i]);

					int iEJCount = 0;

					iEJCount = iniFile.getIntegerProperty(aryyijiquyu[i],
							"Count", 0);

					String[] aryerjiquyu = new String[iEJCount];
					JSONArray erjiArray = new JSONArray();
					for (int j = 0; j < iEJCount; j++) {
						aryerjiquyu[j] = iniFile.getStringProperty(
								aryyijiquyu[i], String.valueOf(j + 1), "");
						erjiArray.put(aryerjiquyu[j]);
					}
					System.out.println("the i is " + i);
					try {
						System.out.println("try");
						erjiObject.put(aryyijiquyu[i], erjiArray);

					} catch (JSONException e) {
						System.out.println("catch");
						e.printStackTrace();
					}
				}
				// w009141 stores the parking failure types as 故障类型 and their details, mapped by
				// type, as 设施类型. It also adds the reporter, the department, the server time and
				// 路内停车设施=是.
				if ("w009141".equals(callformtype)) {
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					JSONArray tctypeJsonArray = new JSONArray();
					JSONObject tctypeJsonObject = new JSONObject();

					sitem = "停车故障类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arytingcheguzhang_type = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arytingcheguzhang_type[i] = iniFile.getStringProperty(
								sitem, String.valueOf(i + 1), "");
						tctypeJsonArray.put(arytingcheguzhang_type[i]);
						int detailsCount = 0;

						detailsCount = iniFile.getIntegerProperty(
								arytingcheguzhang_type[i], "Count", 0);

						String[] arydetails = new String[detailsCount];
						JSONArray detailsJsonArray = new JSONArray();
						for (int j = 0; j < detailsCount; j++) {
							arydetails[j] = iniFile.getStringProperty(
									arytingcheguzhang_type[i],
									String.valueOf(j + 1), "");
							detailsJsonArray.put(arydetails[j]);
						}
						try {
							tctypeJsonObject.put(arytingcheguzhang_type[i],
									detailsJsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						dataObject.put("一级区域", yijiArray);
						dataObject.put("二级区域", erjiObject);
						dataObject.put("故障类型", tctypeJsonArray);
						dataObject.put("设施类型", tctypeJsonObject);
						dataObject.put("上报人", ClientKernel.getKernel()
								.getUserName());
						dataObject.put("上报部门", ClientKernel.getKernel()
								.getUserOrg());
						dataObject.put("上报时间", formatter2
								.format(PublicTools.getServerTime_Date()));
						dataObject.put("路内停车设施", "是");

						System.out.println("dataObjece is "
								+ dataObject.toString());
					} catch (JSONException e) {
						PublicTools.displayToast(this, "Json解析错误");
						e.printStackTrace();
					}
				} else {
					// Other report forms add the lists 故障类型, 损坏程度, 交通管理设施 and 材料类型.
					sitem = "故障类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryguzhangleixing = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryguzhangleixing[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						guzhangArray.put(aryguzhangleixing[i]);
					}

					sitem = "损坏程度";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arysunhuaichengdu = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arysunhuaichengdu[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						sunhuaiArray.put(arysunhuaichengdu[i]);
					}

					sitem = "交通管理设施";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryjiaotong = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryjiaotong[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						jiaotongArray.put(aryjiaotong[i]);
					}

					try {
						dataObject.put("一级区域", yijiArray);
						dataObject.put("二级区域", erjiObject);
						dataObject.put("故障类型", guzhangArray);
						dataObject.put("损坏程度", sunhuaiArray);
						dataObject.put("交通管理设施", jiaotongArray);
					} catch (JSONException e) {
						System.out.println("e is " + e.getMessage());
						e.printStackTrace();
					}

					JSONArray cailiaoArray = new JSONArray();
					sitem = "材料类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arycailiaoleibie = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arycailiaoleibie[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						cailiaoArray.put(arycailiaoleibie[i]);
					}
					try {
						dataObject.put("材料类型", cailiaoArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					sitem = "上报类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryshangbaoleixing = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryshangbaoleixing[i] = iniFile.getStringProperty(
								sitem, String.valueOf(i + 1), "");
					}
				}
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
			}
		}
	}

	/**
	 * Builds the report page. The "address!@!road" string is split into dataObject's 地点 and 路名,
	 * with backslashes stripped from the address. The WebView then gets scripting, DOM storage,
	 * ReportObject under the name webViewObject and Constant under the name constant. Except for
	 * w006219, the duplicate check starts here.
	 */
	private void initView(String sTitle, String addNroad) {
		String sRoad = "";
		String sAddress = "";
		if (addNroad == null || "".equals(addNroad)) {
		} else {
			String[] split = addNroad.split("!@!");
			if (split.length > 0) {
				sAddress = split[0];
				if (split.length > 1) {
					sRoad = split[1];
				}
			}
		}
		try {
			System.out.println("the add is " + sAddress);
			sAddress = sAddress.replace("\\", "");
			dataObject.put("地点", sAddress);
			dataObject.put("路名", sRoad);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("the dataobj is " + dataObject.toString());
		System.out.println("initView");
		// The view is looked up again on each call; the bridges are added to whichever instance
		// the layout holds.
		webView = (WebView) findViewById(R.id.baozhangWebView);
		// 添加Javascript支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new ReportObject(this, handler),
				"webViewObject");
		constant = new Constant(this, handler);
		webView.addJavascriptInterface(constant, "constant");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// mIsFinish tells onBackPressed that the page can now take the back key.
			@Override
			public void onPageFinished(WebView view, String url) {
				mIsFinish = true;
			}
		});
		// Long presses are consumed by returning true.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Script alerts are shown as toasts and cancelled at once, so the page does not wait on a
		// dialog.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				PublicTools.displayLongToast(String.format("%s", message));
				result.cancel();
				return true;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		System.out.println("the callformtype is " + callformtype);
		// w006219 first fetches the road sections with call 10; handleGui then loads the road page
		// through setView. w006229 loads gongjiaobaoxiu.html, w009141 LuNeiTingCheGuanYang.html,
		// and other forms guzhangbaoxiu.html.
		if ("w006219".equals(callformtype)) {
			GetParamOrSubmitExecutor cExecutor;
			cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(10);
			cExecutor.setCallId(10);
			cExecutor.start();
		} else if ("w006229".equals(callformtype)) {
			setDataObject();
			webView.loadUrl("file://" + PublicTools.PATH_BPOWER
					+ "html/gongjiaobaoxiu.html");
			webView.getSettings().setDefaultTextEncodingName("gbk");

			PublicTools.setActivityTitleNew(this, sTitle, webView);
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(ID_CHECK);
			qRepeatExecutor.start();
		} else {
			setDataObject();
			if ("w009141".equals(callformtype)) {
				webView.loadUrl("file://" + PublicTools.PATH_BPOWER
						+ "html/LuNeiTingCheGuanYang.html");
			} else {
				webView.loadUrl("file://" + PublicTools.PATH_BPOWER
						+ "html/guzhangbaoxiu.html");
			}
			webView.getSettings().setDefaultTextEncodingName("gbk");
			PublicTools.setActivityTitleNew(this, sTitle, webView);
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(ID_CHECK);
			qRepeatExecutor.start();
		}

	}

	/**
	 * Loads the road report page for w006219 once the sections have arrived. From the INI it
	 * stores 一级区域 and 二级区域 as setDataObject does, plus a three-level facility tree, 道路损坏类型 and
	 * 材料类型. The page still loads when the file cannot be opened, but a missing file skips
	 * everything.
	 */
	public void setView() {
		System.out.println("setView");
		if (PublicTools.fileExist(FaultParam)) {

			try {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"qiangxiu", 0);
				sharedPreferences.getString("一级区域", "");
				sharedPreferences.getString("二级区域", "");
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				String sitem = "";

				int i;
				int iCount = 0;

				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");

				JSONArray yijiArray = new JSONArray();
				JSONObject erjiObject = new JSONObject();
				JSONObject binghaiObject = new JSONObject();
				JSONObject miaoshuObject = new JSONObject();

				sitem = "辖区";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] aryyijiquyu = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryyijiquyu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					yijiArray.put(aryyijiquyu[i]);

					int iErjiCount = 0;
					iErjiCount = iniFile.getIntegerProperty(aryyijiquyu[i],
							"Count", 0);
					String[] aryerjiquyu = new String[iErjiCount];
					JSONArray erjiArray = new JSONArray();
					for (int j = 0; j < iErjiCount; j++) {
						aryerjiquyu[j] = iniFile.getStringProperty(
								aryyijiquyu[i], String.valueOf(j + 1), "");
						erjiArray.put(aryerjiquyu[j]);
					}
					try {
						erjiObject.put(aryyijiquyu[i], erjiArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Three levels: [道路设施] lists categories, each category's section lists its parts,
				// and each part's section lists its descriptions. Example: 1=路面, then [路面] 1=坑槽,
				// then [坑槽] 1=深坑 gives 道路设施 ["路面"], 病害部位 {"路面":["坑槽"]} and 病害描述 {"坑槽":["深坑"]}.
				sitem = "道路设施";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] arysheshileibie = new String[iCount];
				JSONArray jsonArray1 = new JSONArray();
				for (i = 0; i < iCount; i++) {
					arysheshileibie[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					jsonArray1.put(arysheshileibie[i]);

					// 病害部位
					int iCount1 = 0;
					iCount1 = iniFile.getIntegerProperty(arysheshileibie[i],
							"Count", 0);
					String[] arybinghai = new String[iCount1];
					JSONArray binghaiArray = new JSONArray();
					for (int j = 0; j < iCount1; j++) {
						arybinghai[j] = iniFile.getStringProperty(
								arysheshileibie[i], String.valueOf(j + 1), "");
						binghaiArray.put(arybinghai[j]);

						int iCount2 = 0;
						iCount2 = iniFile.getIntegerProperty(arybinghai[j],
								"Count", 0);
						String[] arymiaoshu = new String[iCount2];
						JSONArray miaoshuArray = new JSONArray();
						for (int k = 0; k < iCount2; k++) {
							arymiaoshu[k] = iniFile.getStringProperty(
									arybinghai[j], String.valueOf(k + 1), "");
							miaoshuArray.put(arymiaoshu[k]);
						}
						try {
							miaoshuObject.put(arybinghai[j], miaoshuArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						binghaiObject.put(arysheshileibie[i], binghaiArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				sitem = "道路损坏类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] arysunhuaichengdu = new String[iCount];
				JSONArray jsonArray2 = new JSONArray();
				for (i = 0; i < iCount; i++) {
					arysunhuaichengdu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					jsonArray2.put(arysunhuaichengdu[i]);
				}
				System.out.println("the json2 is " + jsonArray2.toString());
				try {
					dataObject.put(sitem, jsonArray2);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					dataObject.put("一级区域", yijiArray);
					dataObject.put("二级区域", erjiObject);
					dataObject.put("道路设施", jsonArray1);
					dataObject.put("病害部位", binghaiObject);
					dataObject.put("病害描述", miaoshuObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONArray cailiaoArray = new JSONArray();
				sitem = "材料类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] arycailiaoleibie = new String[iCount];
				for (i = 0; i < iCount; i++) {
					arycailiaoleibie[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					cailiaoArray.put(arycailiaoleibie[i]);
				}
				try {
					dataObject.put("材料类型", cailiaoArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				sitem = "故障类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryguzhangleixing = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryguzhangleixing[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

				sitem = "故障描述";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryguzhangmiaoshu = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryguzhangmiaoshu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

				sitem = "上报类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryshangbaoleixing = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryshangbaoleixing[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
			}
			webView.loadUrl("file://" + PublicTools.PATH_BPOWER
					+ "html/daolubaoxiu.html");
			webView.getSettings().setDefaultTextEncodingName("gbk");
			PublicTools.setActivityTitleNew(this,
					getString(R.string.c001_app_name), webView);
			// Starts the duplicate check only while no check has begun, because handleGui's case
			// 10 can call setView more than once.
			if (!bIsSet) {
				QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(
						this, 0);
				qRepeatExecutor.setID(ID_CHECK);
				qRepeatExecutor.start();
			}
		}
	}

	/**
	 * Opens the parking-space query, w006500, with an empty condition; the result returns under
	 * ID_STOP.
	 */
	public void stopClick() {
		Intent intent = new Intent("bpower.mobile.w006220_query",
				Uri.parse(String.format("calltype://%s", "w006500")));

		StringBuffer buffer = new StringBuffer(); // 拼装查询条件
		intent.putExtra("QueryCondition", buffer.toString()); // 查询条件
		startActivityForResult(intent, ID_STOP);
	}

	/**
	 * Column-wise copy of the duplicate cursor, one list per field, in the shape ActivityDialogNew
	 * reads from the bundle.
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
		 * Reads positions 1 to 10 of each row, in the order of checkRepeat's select list after the
		 * _id alias: 事件编号, 上报时间, 经度, 纬度, 发生地点, 业务子类型, 对象类型, 对象名称, 事件描述 and 业务类型. The cursor must
		 * hold at least one row, because the first row is read before any test.
		 */
		public void cursor2List(Cursor cursor) {
			// 遍历游标给对应数据集赋值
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

	/**
	 * Worker thread for the server calls of this screen. callId picks the branch in internalRun.
	 * Each branch reports with sendUserMessage(callId + 100, obj, arg1, arg2), where arg1 1 marks
	 * progress, 0 the result and -1 a failure. A cancel is posted as what 100 before the branch
	 * returns -1. Branches write activity fields such as m_width, m_quality and m_submittype
	 * directly.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor{
		
		// 地图标注位置及标题
		private String lat;
		private String lng;
		private String title;
		
		/**
		 * Passed to the data packet; true queues the submission as a background task.
		 */
		private boolean bTaskSubmit = false;
		private int callId = 0;

		/**
		 * Each executor starts with bTaskSubmit false, and submit_sub sets it.
		 */
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C001_ReportActivity.this, iProc,
					nFlags);
			bTaskSubmit = false;
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		@Override
		public void setTitle(String value) {
			title = value;
		}

		public void setLat(String value) {
			lat = value;
		}

		public void setLng(String value) {
			lng = value;
		}
		
		/**
		 * Returns 0 after a branch finishes, even one that reported a failure; only cancellation
		 * returns -1. An exception becomes a -1 message for the current call id.
		 */
		@Override
		protected int internalRun() {
			try{
				switch(callId){
				// Loads the screen settings and the per-form data. The photo size comes from the
				// user properties named by c001_photox and c001_photoy.
				case 1: {
					// 查询照片分辨率、提交方式及地址等参数
					if(null == ClientKernel.getKernel()) break;
					
					// 获取照片分辨率参数
					PublicTools.logDebug("派单", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					
					try{
						m_width  = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photoy)));
					}
					catch(Exception ex){
						m_width = 0;
						m_height= 0;
					}
					// If either value is missing or 0, 全局参数.照片分辨率 is read as "WxH". "800x600"
					// gives 800 by 600 and is cached back into both properties, while an absent or
					// one-character value means 480 by 640.
					if(0 == m_width || 0 == m_height){
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
						// 格式如 200x200
						if(null == sParam || sParam.length() <= 1){
							m_width  = 480;
							m_height = 640;
						}
						else{
							int k = sParam.indexOf('x');
							if(k > 0){
								m_width  = Integer.valueOf(sParam.substring(0,k));
								m_height = Integer.valueOf(sParam.substring(k + 1));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photox), String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photoy), String.valueOf(m_height));
							}
						}
					}
					
                    // 压缩质量
					try{
						// Quality defaults to 60 when it is unset or not a number.
						String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.压缩质量");
						m_quality = Integer.valueOf(null == svalue ? "60" : svalue);
					}
					catch(Exception ex){
						m_quality = 60;
					}
					
					// Missing settings default to submit mode "1", address type "1" and map type
					// "0".
					m_submittype = ClientKernel.getKernel().getUserPropertyStr("全局参数.提交方式");
					if(null == m_submittype){
						m_submittype = "1";
					}
					
					// 地址获取设置参数
					m_getaddresstype = ClientConst.getAddressType(true);
					if(null == m_getaddresstype){
						m_getaddresstype = "1";
					}
					
					m_getshowmaptype = ClientConst.getShowMapType(true);
					if(null == m_getshowmaptype){
						m_getshowmaptype = "0";
					}
					
					String[] sParamList = null;
					StringBuffer sAddress = new StringBuffer();
					StringBuffer sRoad = new StringBuffer();
					// Dispatch forms read their section list from a property for their family. A
					// missing property uses a default list whose leading ";" produces an empty
					// first entry.
					if("w006221".equals(callformtype)){
						// 公交设施标段清单
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.公交设施标段清单");
						if(null == sParam)
							sParam = ";标段1;标段2;标段3;标段4;标段5";
						if(null != sParam && !"".equals(sParam)){
							sParamList = sParam.split(";");
						}
					}
					else
						if ("w006211".equals(callformtype)){
							// 道路标段清单
							PublicTools.logDebug("派单", "正在查询标段清单...");
							sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
							
							String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.道路标段清单");
							if(null == sParam)
								sParam = ";标段1;标段2;标段3;标段4;标段5";
							if(null != sParam && !"".equals(sParam)){
								sParamList = sParam.split(";");
							}
						}
					else if("w006201".equals(callformtype)){
						// 标段清单
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.标段清单");
						if(null == sParam)
							sParam = ";标段1;标段2;标段3;标段4;标段5";
						if(null != sParam && !"".equals(sParam)){
							sParamList = sParam.split(";");
						}
					}
					else if("w006200".equals(callformtype) || 
							"w006219".equals(callformtype) ||
							"w006229".equals(callformtype) ||
							("w009141".equals(callformtype) && "0".equals(m_getaddresstype))){
						// Report forms, and w009141 only when the address type is "0", look up the
						// user's section, the user's type and the current address.
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

						double dblLat = 0;
						double dblLng = 0;
						
						int iCid = 0;
						int iLac = 0;
						int iMnc = 0;
						
						int flag = 0;
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						
						// GPS comes first. When either coordinate stays 0, the current cell's ids
						// are used instead, and flag switches the address lookup to the cell.
						if((ClientKernel.getMobile().getGPSInfo(cGPSInfo)) && (null != cGPSInfo) ){
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
							m_servertime = cGPSInfo.GPSTimeStr;
							flag = 0;
						}
						if(0 == dblLat || 0 == dblLng){
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if(null != cCellItem){
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
						// Finds the user's section by the login IMSI, with single quotes doubled.
						// If no row matches, a second query reads only the user type.
						String sql = 
							String.format("select a.序号,a.辖区,a.IMSI,b.编号,b.标段名称,"+
									"a.用户类型 " +
								"from 移动设备用户列表 a " +
								"join 道路标段 b on a.道路标段电脑编号=b.道路标段电脑编号 " +
								"where (a.IMSI='%s')",
								String.valueOf(ClientConst.getLoginIMSI()).replace("'", "''"));
						AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","移动设备用户列表",null);
						BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
						cQryParam.SQL         = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 1;
						
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						// remoteQuery returns the row count; columns 3 and 5 of the first row are
						// 编号 and 用户类型.
						if(remoteQuery(cQryParam, 30) > 0){
							// 查询到用户所在的标段
							Cursor cur = cExport.query(null);
							cur.moveToFirst();
							m_sbiaoduan = cur.getString(3);
							m_syonghuleixing = cur.getString(5);
						}else{
							sql = 
								String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 " +
									"from 移动设备用户列表 a " +
									"where (a.IMSI='%s')",
									String.valueOf(ClientConst.getLoginIMSI()).replace("'", "''"));
							AndroidDatasetExport cExport1 = new AndroidDatasetExport(ClientKernel.getAppContext(),"","移动设备用户列表",null);
							BPowerQueryParam cQryParam1   = new BPowerQueryParam(cExport1);
							cQryParam1.SQL         = sql;
							cQryParam1.ReleaseType = 1;
							cQryParam1.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							if(remoteQuery(cQryParam1, 30) > 0){
								Cursor cur = cExport1.query(null);
								cur.moveToFirst();
								m_syonghuleixing = cur.getString(3);
							}
						}

						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						
						sendUserMessage(callId + 100, "准备查询道路信息...", 1, 0);
						
						switch(flag){
						case 0:
							// 从服务器获取地址信息
							if(0 == MobileManager.GetAddress1(this, dblLat, dblLng, sAddress, sRoad)){
								sendUserMessage(callId + 100, "查询道路信息成功...", 1, 0);
							}
							else {
								// Marks the address lookup as failed for handleGui's case 0.
								isReadyNotByAdd = true;
								sendUserMessage(callId + 100, "查询道路信息失败，可能为网络原因...", 1, 0);
							}
							break;
						case 1:
							// 根据基站号到服务器获取地址
							MobileManager.GetBSAddr(this,iMnc, iLac, iCid, sAddress);
							break;
						}
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
					}
					
					// The result object depends on the form. Dispatch forms get the section array,
					// or null when there is none. Report forms get the "address!@!road" text,
					// which is always built because both buffers exist, so an empty lookup gives
					// "!@!".
					Object o = null;
					if("w006201".equals(callformtype)
							|| "w006211".equals(callformtype) 
							|| "w006221".equals(callformtype)){
						if(null != sParamList)
							o = sParamList;
					}
					else if ("w006200".equals(callformtype)
						|| "w006219".equals(callformtype)
						|| "w006229".equals(callformtype)
						|| "w009141".equals(callformtype)){
						if(null != sAddress && null != sRoad){
							o=sAddress.toString() + "!@!" + sRoad.toString();
						}
						else if(null != sAddress){
							o=sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, o, 0, 0);
					break;
				}
				// Saves a new report: m_data and the attachments go out as a 故障报修 packet keyed by
				// m_guid, with the road and the facility category taken from m_result. The success
				// text depends on whether the packet was queued in the background.
				case 2: {
					// 保存报障数据
					PublicTools.logDebug("报障", "正在保存报障数据...");
					sendUserMessage(callId + 100, "正在保存报障数据...", 1, 0);
					System.out.println("the m_data is " + m_data);
					GenRpcDataPacket rpcdata = new GenRpcDataPacket(
								"故障报修", m_data, "报障",
								null,"", "",
								m_guid,
								callformtype);
					if(attaList!=null)
						rpcdata.setAttach(attaList);
					StringBuffer sErrMsg = new StringBuffer();
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID("");
					// getXmlSubString reads the fragment kept by onReportClick, so these elements
					// must be in it.
					rpcdata.setLuMing(getXmlSubString("故障地点"));
					rpcdata.setSheShiLeiXing(getXmlSubString("设施类别"));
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
							PublicTools.logDebug("报障","故障报修信息已成功提交至服务器!");
							sendUserMessage(callId + 100, "故障报修信息已成功提交至服务器!", 0, 0);
						}
					} else {
						PublicTools.logDebug("报障",
								String.format("保存故障报修数据失败，原因：%s", sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"保存故障报修数据失败，原因：%s", sErrMsg.toString()),
								-1, 0);
					}
					break;
				}
				// Saves a step or a return. bResponse picks the step name and the function name by
				// form; false means a return, 退回.
				case 3: {
					// 保存派单等环节数据
					StringBuffer sErrMsg = new StringBuffer();
					String stepname = "";
					String sFuncName = "";
					if(bResponse){
						if("w006201".equals(callformtype)||"w006211".equals(callformtype)||"w006221".equals(callformtype)){
							stepname = "派单";
							sFuncName = "故障分派";
						}
						else if("w006202".equals(callformtype) || "w006212".equals(callformtype) || "w006222".equals(callformtype) || "w009142".equals(callformtype)){
							stepname = "接障";
							sFuncName = "接障处理";
						}
						else if("w006203".equals(callformtype)||"w006213".equals(callformtype)||"w006223".equals(callformtype)||"w009143".equals(callformtype)){
							stepname = "响应";
							sFuncName = "故障响应";
						}
						else if("w006204".equals(callformtype)||"w006214".equals(callformtype)||"w006224".equals(callformtype)||"w009144".equals(callformtype)){
							stepname = "修复";
							sFuncName = "故障修复";
						}
						else if("w006205".equals(callformtype)||"w006215".equals(callformtype)||"w006225".equals(callformtype)){
							stepname = "验收";
							sFuncName = "故障验收";
						}
						else if("w006207".equals(callformtype)||"w006217".equals(callformtype)||"w006227".equals(callformtype)){
							stepname = "修复";
							sFuncName = "反馈处理";
						}
						else if("w006310".equals(callformtype)){
							stepname = "核查";
							sFuncName = "核查处理";
						}
					}
					else {
						stepname = "退回";
						sFuncName = "故障退回";
					}

					PublicTools.logDebug(sFuncName, String.format("正在保存%s数据...",sFuncName));
					sendUserMessage(callId + 100, String.format("正在保存%s数据...",sFuncName), 1, 0);
					
					int iret = -1;
					
					try{
						String faultNum = "";
						String faultId = "";
						String eventId = "";
						String faultRoad = "";
						String type = "";
						// Extracts the case number, id, event id, road and facility type from
						// QueryData by prefix, stripping the quotes of the entries in place.
						// Values are cut at the next colon.
						for(int i=0;i<QueryData.length;i++){
							QueryData[i] = QueryData[i].replace("\"", "");
							String temp[] = QueryData[i].split(":");
							if(temp.length>1)
								if(QueryData[i].startsWith("故障编号"))
									faultNum = temp[1];
								else if (QueryData[i].startsWith("id") || QueryData[i].startsWith("_id"))
									faultId = temp[1];
								else if (QueryData[i].startsWith("事件id"))
									eventId = temp[1];
								else if (QueryData[i].startsWith("故障路名"))
									faultRoad = temp[1];
								else if (QueryData[i].startsWith("设施类型"))
									type = temp[1];
						}
						
						// The step text comes from genParams_Dispatch(false), so m_data, bResponse
						// and, for returns, textEntryView must be ready.
						GenRpcDataPacket rpcdata = new GenRpcDataPacket(
									sFuncName, genParams_Dispatch(false), stepname, null, faultId, eventId, m_guid);
						if(attaList!=null)
							rpcdata.setAttach(attaList);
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
						rpcdata.setGuZhangID(faultNum);
						rpcdata.setLuMing(faultRoad);
						rpcdata.setSheShiLeiXing(type);
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
					} catch (Exception ex) {
						// 保存数据失败
						if (BPowerObject._DEBUG) {
							ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s", sFuncName, sFuncName,
									sErrMsg.toString()));
						}
					}

					// iret stays -1 when building or sending the packet throws, which reports a
					// failure with whatever sErrMsg holds.
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug(sFuncName,"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
						} else {
							PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sFuncName), 0, 0);
						}
					} else {
						PublicTools.logDebug(sFuncName,
								String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
										"保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()),
										-1, 0);
					}
					break;
				}
				// Queries the attachment table for this case. The id comes from the first
				// QueryData entry that starts with the quoted 事件id, the quoted 事件编号 or an unquoted
				// _id, in array order.
				case 4: {
					// 获取附件数
					System.out.println("case 4");
					if(null == ClientKernel.getKernel()) break;

					String attachID = "";
					for(int i=0;i<QueryData.length;i++){
						System.out.println("the qrydata is "+QueryData[i]);
						if(QueryData[i].startsWith("\"事件id\"")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
						if(QueryData[i].startsWith("\"事件编号\"")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
						if(QueryData[i].startsWith("_id")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
					}
					PublicTools.logDebug("派单", "正在获取附件数量...");
					sendUserMessage(callId + 100, "正在获取附件数量...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					// Quotes in the id are doubled before it goes into the SQL text.
					sParam.append(
							"select 存放位置,环节,事件id from 事件附件台帐").append(
							" where (事件id='").append(attachID.replace("'", "''")).append("') ");
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","安全设施故障",null);
					BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
					System.out.println("sparam is " + sParam.toString());
					cQryParam.SQL         = sParam.toString(); 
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
					// A failed query returns a negative count. Zero rows still posts an empty
					// cursor, which iniAttaList_dispatch leaves aside.
					if(icount > -1){
						Cursor cursor = cExport.query(new String[]{"_id"});
						sendUserMessage(callId + 100, cursor, 0, 0);
					}
					else{
						PublicTools.logDebug("派单", String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
					break;
				}
				// Queries bus stations near the GPS point, or by the district in the first-area
				// spinner when no coordinate lies between 0 and 360.
				case 5: {
					if(null == ClientKernel.getKernel()) break;

					// 获取公交站点信息
					PublicTools.logDebug("报障", "正在获取公交站点信息...");
					sendUserMessage(callId + 100, "正在获取公交站点信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double lng=0,lat=0;
					if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
						lng = cGPSInfo.Longitude;
						lat = cGPSInfo.Latitude;
					}
					sParam.append(
							"select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式 from 公交站点信息");
					// The four %s placeholders are filled later with the point plus and minus
					// 0.002248 in each direction.
					if((lng > 0 && lng < 360) || (lat>0&&lat<360)){
						sParam.append(
						" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
					}
					else{				
							sParam.append(" where (行政区='").append(
								String.valueOf(getSpText(R.id.c001_spyijiquyu)).replace("'", "''")).append("')");
					}
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","公交站点信息",null);
					BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
					if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
						lng = cGPSInfo.Longitude;
						lat = cGPSInfo.Latitude;
					}
					String sql = sParam.toString();
					if((lng > 0 && lng < 360) || (lat>0&&lat<360)){ 
						sql = String.format(sParam.toString(),
								String.valueOf(lng - 0.002248),String.valueOf(0.002248+lng),String.valueOf(lat - 0.002248),String.valueOf(0.002248+cGPSInfo.Latitude));
					}
					cQryParam.SQL         = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100,
								"获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100,
								"获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					if(icount > -1){
						Cursor cursor = cExport.query(new String[]{"_id"});
						sendUserMessage(callId + 100, cursor, 0, 0);
					}
					else{
						PublicTools.logDebug("报障", String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
					break;
				}
				// Closes a case through MobileWorkManager.FaultFinish with the <办结> block from
				// genParams_Dispatch(true). The case number and id come from QueryData, whose
				// entries are stripped of quotes in place; each entry needs a colon.
				case 6: {
					// 保存故障办结数据
					String sFuncName = "故障办结";

					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					
					String faultNum = "";
					String faultId  = "";
					for(int i=0;i<QueryData.length;i++){
						QueryData[i] = QueryData[i].replace("\"", "");
						String temp[] = QueryData[i].split(":");
						if(QueryData[i].startsWith("故障编号"))
							faultNum = temp[1];
						else if (QueryData[i].startsWith("id"))
							faultId = temp[1];
						else if (QueryData[i].startsWith("事件id")) {
							String eventId = temp[1];
						}
						else if (QueryData[i].startsWith("故障路名")) {
							String faultRoad = temp[1];
						}
						else if (QueryData[i].startsWith("设施类型")) {
							String type = temp[1];
						}
					}
					
					StringBuffer sErrMsg = new StringBuffer();
					
					// genParams_Dispatch(true) reads textEntryView, so a close dialog must have
					// inflated it.
					int ret = MobileWorkManager.FaultFinish(this, genParams_Dispatch(true), faultId,
							bTaskSubmit, callformtype, faultNum, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug(sFuncName, String.format(
									"%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态",sFuncName));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态",sFuncName),
									0, 0);
						} else {
							PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sFuncName), 0, 0);
						}
					} else {
						PublicTools.logDebug(
								sFuncName,String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
										"保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()),
										-1, 0);
					}
					break;
				}
				// Fetches an 800 by 800 static map at zoom 16, with a marker titled title at lng
				// and lat; debug builds use fixed coordinates. The bitmap is posted even when it
				// is null.
				case 7: {
					// 获取位置地图
					if(null == ClientKernel.getKernel()) break;
					PublicTools.logDebug("报障",
					"正在从百度服务器获取位置地图...");
					sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...", 1, 0);
					if (m_bCancel) {
						sendUserMessage(100,
								"从百度服务器获取位置地图已经被您取消", 0, 0);
						return -1;
					}
					Bitmap bitmap;
					if(BPowerObject._DEBUG){
		     			bitmap = PublicTools.getMarkImageBaiduByLngLat("114.0082", "22.5348",16, "A", 800, 800);
					}
					else{
						bitmap = PublicTools.getMarkImageBaiduByLngLat(this.lng, this.lat,16, title, 800, 800);
					}
						sendUserMessage(callId + 100, bitmap, 0, 0);
					break;
				}
				// Address for the native report layout: w006200 and w009141 look up the GPS
				// position with getBaiduAddressByLngLat, and other forms post null.
				case 8: {
					// 从百度服务器获取地址
					if(null == ClientKernel.getKernel()) break;
					
					String sAddress = null;
					
					if ("w006200".equals(callformtype)
							|| "w009141".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从百度服务器获取地址...");
						sendUserMessage(callId + 100, "正在从百度服务器获取地址...", 1, 0);

						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						if (m_bCancel) {
							sendUserMessage(100,
									"从百度服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						if(ClientKernel.getMobile().getGPSInfo(cGPSInfo) || BPowerObject._DEBUG){
							if (BPowerObject._DEBUG) {
								sAddress = PublicTools
								.getBaiduAddressByLngLat("114.0082", "22.5348");
							}
							else if(null != cGPSInfo){
								double dblLat = cGPSInfo.Latitude;
								double dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								sAddress = PublicTools
								.getBaiduAddressByLngLat(String.valueOf(dblLng), String.valueOf(dblLat));
							}
						}
					}

					String s = null;
					if (("w006200".equals(callformtype) 
					|| "w009141".equals(callformtype))
					&& null != sAddress) {
						s = sAddress;
					}
					sendUserMessage(callId + 100, s, 0, 0);
					break;
				}
				// Server address lookup for report forms: GPS first, then the cell when a
				// coordinate is still 0. The result is "address!@!road"; other forms post null.
				case 9: {
					// 从服务器获取地址
					if(null == ClientKernel.getKernel()) break;

					StringBuffer sAddress = new StringBuffer();
					StringBuffer sRoad = new StringBuffer();
					
					if ("w006200".equals(callformtype)
							|| "w009141".equals(callformtype)
							|| "w006219".equals(callformtype) 
							|| "w006229".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

						double dblLat = 0;
						double dblLng = 0;
						
						int iCid = 0;
						int iLac = 0;
						int iMnc = 0;
						
						int flag = 0;
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
							if(null != cGPSInfo){
								dblLat = cGPSInfo.Latitude;
								dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								flag = 0;
							}
						}
						System.out.println("mdbLat is "+mdbLat);
						// A map-tagged position replaces the GPS fix.
						if(mdbLat!=0&&mdbLng!=0){
							System.out.println("mdbLat&mdbLng!=0");
							dblLat = mdbLat;
							dblLng = mdbLng;
							flag = 0;
						}
						
						if(0 == dblLat || 0 == dblLng){
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if(null != cCellItem){
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						System.out.println("flag is "+flag);
						switch(flag){
						case 0:
							// 从服务器获取地址信息
							MobileManager.GetAddress1(this, dblLat, dblLng, sAddress, sRoad);
							break;
						case 1:
							// 根据基站号到服务器获取地址
							MobileManager.GetBSAddr(this,iMnc, iLac, iCid, sAddress);
							break;
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
					}
					System.out.println("sRoad is "+sRoad);
					String s = null;
					if ("w006200".equals(callformtype) 
					|| "w009141".equals(callformtype) 
					|| "w006219".equals(callformtype)
					|| "w006229".equals(callformtype)) {
						if (null != sAddress && null != sRoad) {
							s =sAddress.toString() + "!@!" + sRoad.toString();
						}
						else if (null != sAddress) {
							s = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, s, 0, 0);
					break;
				}
				// Loads the road sections as "编号.标段名称", ordered by number; arg2 carries the row
				// count.
				case 10: {
					if(null == ClientKernel.getKernel()) break;

					// 获取标段信息
					PublicTools.logDebug(
							"故障查询", "正在获取标段信息...");
					sendUserMessage(callId + 100, "正在获取标段信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam
							.append("select distinct 编号,编号+'.'+标段名称 as 标段  from 道路标段");
					sParam.append(" order by 编号");
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel
							.getAppContext(), "", "道路标段", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100,
								"获取标段信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100,
								"获取标段信息已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0,
								icount);
					} else {
						PublicTools.logDebug(
								"故障查询", String.format("获取标段信息失败，原因：%s",
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取标段信息失败，原因：%s", cQryParam.ErrMsg),
										-1, 0);
					}
					break;
				}
				default:
					break;
				}
			}
			catch(Exception ex){
				// Any exception, including parsing failures inside a branch, is reported as a -1
				// message with the call id in its text.
				PublicTools.logDebug("C001_Report",
						String.format("远程调用异常，原因：%s", String.valueOf(callId) + ":" + ex.getMessage()));				
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s", String.valueOf(callId) + ":" + ex.getMessage()), -1, 0);
			}
			return 0;
		}
		
	}

    /**
     * Worker that looks for open cases of the same business type near the current GPS position, so
     * the user can see possible duplicates before reporting.
     */
    class QueryRepeatExecutor extends AndroidRPCThreadExecutor {
        private int callThreadType = 0;

        public QueryRepeatExecutor(BPowerKernelWaitCallback iProc,
                                   int nFlags) {
            super(ClientKernel.getKernel(), C001_ReportActivity.this, iProc, nFlags);
        }

        public void setCallId(int value) {
            callThreadType = value;
        }

        @Override
        protected int internalRun() {
            // bIsSet is raised as soon as the check runs, which stops setView from starting
            // another one.
            bIsSet = true;
            return checkRepeat();
        }

        /**
         * Looks back one month from now for cases in 事件台帐 with the form's business type and 内部环节
         * still 待接障, inside a box of plus and minus 0.0004496 around the GPS point. Found rows go
         * to m_cRepeatResult with m_isRepeatFlag set, and onREDone then opens the list.
         */
        public int checkRepeat() {
            System.out.println("checkRepeat");
            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
            double lng = 0;
            double lat = 0;
            if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
                lng = cGPSInfo.Longitude;
                lat = cGPSInfo.Latitude;
            }
            // Without a position between 0 and 360 the check only posts a toast.
            if ((lng > 0 && lng < 360) || (lat > 0 && lat < 360)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = sdf.format(new Date());
                Date dt = null;
                // Formatting and parsing the current time drops its milliseconds before the month
                // is subtracted.
                try {
                    dt = sdf.parse(str);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(dt);
                rightNow.add(Calendar.MONTH, -1);
                Date dt1 = rightNow.getTime();
                String reStr = sdf.format(dt1);//上报时间
                // Business type by form: 道路设施 for w006219, 公交设施 for w006229, 路内停车设施 for w009141,
                // and 交通管理设施 otherwise.
                String yewuleixing = "交通管理设施";
                if ("w006219".equals(callformtype)) {
                    yewuleixing = "道路设施";
                } else if ("w006229".equals(callformtype)) {
                    yewuleixing = "公交设施";
                } else if ("w009141".equals(callformtype)) {
                    yewuleixing = "路内停车设施";
                }
                String sql = String.format(
                        "select 事件编号 as _id,事件编号,上报时间,经度,纬度,发生地点,业务子类型,对象类型,"
                                + "对象名称,事件描述,业务类型,内部环节,案件编号 "
                                + "from 事件台帐 "
                                + "where (业务类型='%s') and (上报时间>='%s') "
                                + "and (经度>=%s and 经度<=%s) "
                                + "and (纬度>=%s and 纬度<=%s) "
                                + "and (内部环节='待接障')"
                        , yewuleixing, reStr, lng - 0.0004496, lng + 0.0004496, lat - 0.0004496, lat + 0.0004496);
                AndroidDatasetExport cExport = new AndroidDatasetExport(
                        ClientKernel.getAppContext(), "", "事件台帐", null);
                BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                cQryParam.SQL = sql;
                cQryParam.ReleaseType = 1;
                if (m_bCancel) {
                    sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
                    return -1;
                }
                int icount = remoteQuery(cQryParam, 30);
                if (m_bCancel) {
                    sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
                    return -1;
                }
                if (icount > 0) {
                    m_cRepeatResult = cExport.query(new String[]{"_id"});
                    m_isRepeatFlag = true;
                } else if (icount == 0) {
                    // No nearby case: the notice arrives as a toast.
                    sendUserMessage(100, String.format("附近无疑似重复案件"), 0, 0);
                    return -1;
                } else {
                    // callThreadType is 0 unless setCallId was called, so failures also arrive as
                    // toasts.
                    PublicTools.logDebug("故障查询",String.format("获取事件台帐失败，原因：%s", cQryParam.ErrMsg));
                    sendUserMessage(callThreadType + 100, String.format("获取事件台帐 失败，原因：%s",
                            cQryParam.ErrMsg), -1, 0);
                }
            } else {
                sendUserMessage(100, String.format("%s", "无法获取当前位置经纬度"), 0, 0);
                return -1;
            }
            return 0;
        }
    }

	//	定义接口 调用js方法
	public class ReportObject {
		/**
		 * Script bridge registered as webViewObject by initView. The page calls these methods off
		 * the UI thread, so anything that touches views is posted to the activity's handler;
		 * getArea, setDetailData and saveData answer on the calling thread.
		 */
		private Handler handler = null;		// 解决问题，不能在子进程中，刷新页面,必须使用主进程中的handler
		private WebView webView = null;		// 同上问题
		Activity a;

        /**
         * Both constructors look up baozhangWebView in the given activity, so that view must be in
         * its layout.
         */
        public ReportObject(Activity htmlActivity, Handler handler) {
            a = htmlActivity;
            webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
            this.handler = handler;
        }

        public ReportObject(ClientMainActivity htmlActivity, Handler handler) {
            a = htmlActivity;
            webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
            this.handler = handler;
        }

        public void webviewQuery(final String sType, final String subtype,
                                 final String leibie, final String sQryTxt) {
        }

        /**
         * Runs the activity's onBackPressed, which on a loaded report page asks the page to
         * confirm.
         */
        public void backPress() {
            a.onBackPressed();
        }

        // 初始化表单
        public void init() {
            // Reloads the INI into iniFile, clears the description template and fills page fields
            // 1, 2 and 3 with the reporter name, the department and the server time.
            System.out.println("init");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 上报人，上报单位，上报时间
                    SimpleDateFormat formatter2 = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");

                    FileInputStream cFileIn = null;
                    try {
                        cFileIn = new FileInputStream(FaultParam);
                        iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (iniFile != null) {
                        iniFile.getStringProperty("故障描述", "盗窃", "盗窃");
                    }
                    webView.loadUrl("javascript:setMiaoShuMoBan('')");
                    webView.loadUrl("javascript:setName('" + ClientKernel.getKernel().getUserName() + "',1)");
                    webView.loadUrl("javascript:setName('" + ClientKernel.getKernel().getUserOrg() + "',2)");
                    webView.loadUrl("javascript:setName('" + formatter2.format(PublicTools.getServerTime_Date()) + "',3)");
                }
            });


        }

        // 获取区域
        public String getArea() {
            // Returns the areas saved by backpress as
            // [{"key":"一级区域","value":...},{"key":"二级区域","value":...}], or "[]" when no first-level
            // area was saved.
            SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu",
                    MODE_PRIVATE);
            String syiji = sharedPreferences.getString("一级区域", "");
            String serji = sharedPreferences.getString("二级区域", "");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONObject erjisonObject = new JSONObject();
            try {
                if("".equals(syiji)){
                    return "[]";
                }
                jsonObject.put("key", "一级区域");
                jsonObject.put("value", syiji);
                erjisonObject.put("key", "二级区域");
                erjisonObject.put("value", serji);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            jsonArray.put(erjisonObject);
            System.out.println("the area is " + jsonArray.toString());
            return jsonArray.toString();
        }

        /**
         * Opens the attachment screen with the current attaList; the edited list returns under
         * ID_PIC.
         */
        public void picClick() {
                /*
				 * 用途：进入拍照窗口
				 * 说明：callformtype:为上一页传来的通知类型
				 */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(a,
                            C001_ReportAttachActivity.class);
                    Bundle bundle = new Bundle();
                    // 传当前拍照列表所有条目
                    bundle.putSerializable("attList", (Serializable) attaList);
                    bundle.putString("callformtype", callformtype);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ID_PIC);
                }
            });
        }

        /**
         * Same preparation as the activity's takePhoto, posted to the handler; the memory check
         * runs first on the calling thread.
         */
        public void takePhoto() {
            PublicTools.getmem_TOLAL();
            if (PublicTools.getmem_UNUSED(C001_ReportActivity.this) < 1024L) {
                PublicTools.displayLongToast("内存不足");
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {

                    try {
                        // 照相intent
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // 照片文件名
                        sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");

                    /*
                     * ImagesPath下的文件夹都是由两部分组成,例如w006200_故障报修 callformtype_功能名
                     */

                        String sFuncName = "故障";
                        if ("w006200".equals(callformtype)
                                || "w009141".equals(callformtype)
                                || "w006219".equals(callformtype)
                                || "w006229".equals(callformtype)) {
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
                        }else if ("w006221".equals(callformtype)) {
                            sFuncName = "公交设施故障分派";
                        } else if ("w006222".equals(callformtype)) {
                            sFuncName = "公交设施接障处理";
                        } else if ("w006223".equals(callformtype)){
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
                        }
                        else if ("w006310".equals(callformtype)) {
                            sFuncName = "核查处理";
                        }

                        // 文件夹按每个模块分开 便于查找
                        String sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
                        File out = new File(sPath);
                        if (!out.exists()) {
                            out.mkdirs();
                        }

                        ImagesPath = String.format("%s%s_%s/", sPath,
                                callformtype, sFuncName);

                        File out1 = new File(ImagesPath_tmp);
                        if (!out1.exists()) {
                            out1.mkdirs();
                        }
                        File out2 = new File(ImagesPath);
                        if (!out2.exists()) {
                            out2.mkdirs();
                        }

                        sFullFileImageName = String.format("%s%s", ImagesPath,
                                sImageName);
                        Uri uri = Uri.fromFile(new File(ImagesPath_tmp,
                                sImageName));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // 设置图片质量
                        intent.putExtra(
                                android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, R.id.c001_bphoto);
                    } catch (Exception e) {
                    }
                }
            });
        }

		/**
		 * Receives the report fields from the page as XML elements and submits them. The fragment
		 * is kept in m_result, and the wrapped <数据项> document in m_data. Report forms then need an
		 * attachment and a position, and the usual pending-task check and confirmation follow.
		 */
		public void onReportClick(final String data)
		{ 
			handler.post(new Runnable() 
			{
				public void run()
				{
					String sTitle = "";
					// Traffic-management and parking data are wrapped unchanged; other data has
					// its 报障时间 replaced by server time. contains tests the whole text, so either
					// name anywhere in the fields selects this path.
					if (data.contains("交通管理设施") ||data.contains("路内停车设施") )
					{
						m_data = "<数据项>" + data + "<计划编号>" + ((m_PlanID == null)?"":m_PlanID) + "</计划编号>" +"</数据项>";
						m_result = data;
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String sTime = format.format(PublicTools.getServerTime_Date());
						String tempStr = data;
						int index1 = tempStr.indexOf("<报障时间>");
						int index2 = tempStr.indexOf("</报障时间>");
						// The offset 6 is the length of the opening tag <报障时间>, so only the text
						// between the tags is swapped for the server time. Both tags must be present.
						tempStr = tempStr.substring(0, index1 + 6) + sTime + tempStr.substring(index2);
						m_data ="<数据项>" + tempStr + "<计划编号>" + ((m_PlanID == null)?"":m_PlanID) + "</计划编号>" +
						"</数据项>";
						m_result = tempStr;
					}
					System.out.println("提交数据为:" + m_data);
					if ("w006200".equals(callformtype) || "w009141".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype))
					{
						sTitle = "报障数据提交后不可修改，是否提交？";
					} else if ("w006201".equals(callformtype)){
						sTitle = "故障派单数据提交后不可修改，是否提交？";
					} else if ("w006202".equals(callformtype) || "w009142".equals(callformtype)){
						sTitle = "故障处理数据提交后不可修改，是否提交？";
					} else if ("w006203".equals(callformtype) || "w009143".equals(callformtype)){
						sTitle = "故障响应数据提交后不可修改，是否提交？";
					} else if ("w006204".equals(callformtype) || "w009144".equals(callformtype)){
						sTitle = "故障修复数据提交后不可修改，是否提交？";
					} else if ("w006205".equals(callformtype)){
						sTitle = "故障验收数据提交后不可修改，是否提交？";
					}else if ("w006211".equals(callformtype)){
						sTitle = "道路故障派单数据提交后不可修改，是否提交？";
					} else if ("w006212".equals(callformtype)){
						sTitle = "道路故障处理数据提交后不可修改，是否提交？";
					}else if ("w006213".equals(callformtype)){
						sTitle = "道路故障响应数据提交后不可修改，是否提交？";
					}else if ("w006214".equals(callformtype)){
						sTitle = "道路故障修复数据提交后不可修改，是否提交？";
					}else if ("w006215".equals(callformtype)){
						sTitle = "道路故障验收数据提交后不可修改，是否提交？";
					}else if ("w006221".equals(callformtype)){
						sTitle = "公交设施故障派单数据提交后不可修改，是否提交？";
					} else if ("w006222".equals(callformtype)){
						sTitle = "公交设施故障处理数据提交后不可修改，是否提交？";
					}else if ("w006223".equals(callformtype)){
						sTitle = "公交设施故障响应数据提交后不可修改，是否提交？";
					}else if ("w006224".equals(callformtype)){
						sTitle = "公交设施故障修复数据提交后不可修改，是否提交？";
					}else if ("w006225".equals(callformtype)){
						sTitle = "公交设施故障验收数据提交后不可修改，是否提交？";
					}
					else if ("w006207".equals(callformtype)){
						sTitle = "反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006217".equals(callformtype)){
						sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006227".equals(callformtype)){
						sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006310".equals(callformtype)){
						sTitle = "核查数据提交后不可修改，是否提交？";
					}
					int calltype = 0;
					if (("w006200".equals(callformtype) || "w009141".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)))
					{
						// Report forms refuse to submit without at least one attachment.
						if (attaList  == null || attaList.size() < 1)
						{
							PublicTools.displayLongToast("故障报修环节必须有照片！");
							return;
						}
						// A position is required only when both coordinates are 0; the map tag or
						// a photo sets them.
						if (mdbLat == 0 && mdbLng == 0 )
						{
							PublicTools.displayLongToast("无法获得经纬度，请标注案件经纬度");
							return;
						}
						calltype = 2;
					} else if ("w006201".equals(callformtype) ||"w006202".equals(callformtype) || "w006203".equals(callformtype) || "w006204".equals(callformtype) || "w006205".equals(callformtype)
							|| "w006211".equals(callformtype) ||"w006212".equals(callformtype) || "w006213".equals(callformtype) || "w006214".equals(callformtype) || "w006215".equals(callformtype) ||
							"w006221".equals(callformtype) ||"w006222".equals(callformtype) || "w006223".equals(callformtype) || "w006224".equals(callformtype) || "w006225".equals(callformtype) ||
							 "w006207".equals(callformtype)|| "w006217".equals(callformtype) || "w006227".equals(callformtype)|| "w006310".equals(callformtype) ||
							 "w009142".equals(callformtype) ||"w009143".equals(callformtype) || "w009144".equals(callformtype)){
						calltype = 3;
					}
					final int icalltype = calltype;
					final String sMsg = sTitle;
					// Same pending-task key as submit2Server.
					final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(String.format("%s_%s",callformtype, (QueryData == null)?m_guid:QueryData[2]), 1);
					if (bgtask != null)
					{
						new AlertDialog.Builder(C001_ReportActivity.this)
						.setIcon(R.drawable.information)
						.setTitle("询问")
						.setMessage("此单已经在后台提交中，是否再次提交？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());
								askdlg_submit(icalltype, sMsg,false);
							}
						})
						.setNegativeButton("否"
								,new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int whichButton)
									{
									}
								}).show();
					} else {
						askdlg_submit(icalltype, sMsg,false);//提交数据;
					}
				}
			});
		}
		public void submit2Android(final String data)
		{
			handler.post(new Runnable() 
			{
				public void run()
				{

				}
			});
		}
		/**
		 * Looks up the description template for sSelect in section 故障描述, defaulting to sSelect
		 * itself, and sends it to setMiaoShuMoBan through toJsStringLiteral.
		 */
		public void getMiaoShuMoban(final String sSelect)
		{
			handler.post(new Runnable() 
			{
				public void run()
				{
					try {
						FileInputStream cFileIn = new FileInputStream(FaultParam);
						iniFile = new INIFile("BPFaultParam.ini",cFileIn,"GBK");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					String sMiaoShu = iniFile.getStringProperty("故障描述", sSelect, sSelect);
					webView.loadUrl("javascript:setMiaoShuMoBan(" + toJsStringLiteral(sMiaoShu) + ")");   
				}
			});
		}//获得故障描述模板
		/**
		 * Page button for the road query; it hops to the UI thread and calls the activity method,
		 * like the station buttons below.
		 */
		public void onShenBaoClick()
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).ShenBaoClick();
				}
			});
		}//网页有申报按钮点击时
		public void onGongJiaoClick()
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).GongJiaoClick();
				}
			});
		}
		public void onAllSiteClick(final String firstArea)
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).allSite(true,firstArea);
				}
			});
		}//网页站点查询
		public void onNearSiteClick(final String firstArea)
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).allSite(false,firstArea);
				}
			});
		}//网页附近站点查询
		/**
		 * Page version of the facility picker. Both menu entries return under ID_GONGJIAO, where
		 * types and damages are joined for the page.
		 */
		public void popupMenu(final String shezhileixing, final String sunhuaileixing)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					String[] menus = getResources().getStringArray(R.array.c001_popup_menu);
					final DialogPopupMenu menu = new DialogPopupMenu(C001_ReportActivity.this, menus, null);
					menu.setPopupMenuListener(new PopupMenuListener() {		
						public void onPopupMenuClick(int menupos) {
							System.out.println(shezhileixing + ";" + sunhuaileixing);
							if (menupos == 0)
							{
								boolean selected = false;
								Intent intent =
									new Intent("bpower.mobile.lib.MultiListViewNew");
								intent.putExtra("selected", selected);
								intent.putExtra("sheshileixing", shezhileixing);
								intent.putExtra("sunhuaileixing", sunhuaileixing);
								// Request code ID_GONGJIAO tells this list result apart from the map
								// result, which uses 101.
								startActivityForResult(intent, ID_GONGJIAO);
							}
							else if (menupos == 1)
							{
								boolean selected = true;
								Intent intent =
									new Intent("bpower.mobile.lib.MultiListViewNew");
								intent.putExtra("selected", selected);
								intent.putExtra("sheshileixing", shezhileixing);
								intent.putExtra("sunhuaileixing", sunhuaileixing);
								startActivityForResult(intent, ID_GONGJIAO);
							}
							else if (menupos==3){
								menu.dismiss();
							}

						}
					});
					menu.show();
				}
			});
		}
		/**
		 * Returns dataObject as JSON text to the page, on the calling thread.
		 */
		public String setDetailData()
		{
			JSONObject obj = ((C001_ReportActivity)a).getDataObject();
			String sResult = obj.toString();
			System.out.println("the result is " + sResult);
			return sResult;
		}
		/**
		 * Saves the page's draft text through data2Xml, which onCreate creates only for report
		 * forms.
		 */
		public void saveData(final String data)
		{
			System.out.println("暂存列表的是" + data);
			data2Xml.saveLocalScore(data);
		}
		/**
		 * Opens GpsMapImage to tag the case position. It starts at the cached position, else at
		 * the GPS fix, else at a fixed fallback with a toast. The chosen point returns under
		 * request code 101.
		 */
		public void tagMap()
		{
			handler.post(new Runnable() 
			{
				public void run()
				{
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double dblLat = 0;
					double dblLng = 0;
					if (mdbLng != 0 && mdbLat != 0)
					{
						dblLat = mdbLat;
						dblLng = mdbLng;
					}
					else
					{		
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && (cGPSInfo != null) )
						{
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
						}
						if (dblLat == 0 && dblLng == 0)
						{
							PublicTools.displayLongToast("无法确认经纬度，请标注具体位置");
							dblLat = 22.5512;
							dblLng = 114.0412;
						}
					}
					System.out.println("lat is " + dblLat + " lng is " + dblLng);
					Intent intentMap = new Intent(C001_ReportActivity.this, GpsMapImage.class);
					intentMap.putExtra("tagMap", true);//标注故障位置
					intentMap.putExtra("QueryX", dblLng);
					intentMap.putExtra("QueryY", dblLat);
					intentMap.putExtra("FormTitle", "确认故障点");
					startActivityForResult(intentMap, 101);
				}
			});
		}//需要经纬度标注时


		//		重新获取暂存数据
		public void tempList() {
			// Page version of the draft list. The summaries read the 故障 fields for w006200 and
			// w006229, the 病害 fields for w006219, and 设施类型 and 案件地点 for w009141. SaveListDialog
			// returns under 100.
			handler.post(new Runnable(){
				public void run() {											
					File listfile = new File(PublicTools.PATH_BPOWER + "reference/" + callformtype + "/");
					File[] files = listfile.listFiles();
					al.clear();
					filepath.clear();
					if( files != null && files.length > 0 ){
						for( int i=0; i < files.length; ++i ){
							filepath.add(files[i].toString());
							XMLFile xmlFile = null;
							if("w006200".equals(callformtype)||"w006229".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类别", "故障描述", "故障发生地点");								
							}else if("w006219".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类别", "病害描述", "病害发生地点");								
							}else if("w009141".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类型", "故障描述", "案件地点");								
							}
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("time",xmlFile.strTime);
							hm.put("type", xmlFile.strType);
							hm.put("loc", xmlFile.strLoc);
							hm.put("descript", xmlFile.strDescript);
							al.add(hm);														
						}
					}		
					if( files != null && files.length > 0 ){
						System.out.println("the al is " + al.get(0).toString());
						Intent intent = new Intent(C001_ReportActivity.this, SaveListDialog.class);
						intent.putExtra("path", filepath);
						intent.putExtra("arraylist", al);
						startActivityForResult(intent, 100);
					}else{
						PublicTools.displayLongToast("无暂存信息，请先暂存");
					}					
				}
			});
		}
		/**
		 * Opens the parking-space query through stopClick.
		 */
		public void onStopClick(){
			((C001_ReportActivity)a).stopClick();
		}
		/**
		 * Shows a native single-choice dialog for a page select. value is the option array as JSON
		 * text: brackets and quotes are removed and the rest is split on commas, so
		 * "[\"A\",\"B\"]" gives A and B, and an option containing a comma becomes two.
		 * defaultValue picks the checked entry, or 0 when it is absent.
		 */
		public void onItemSelect(final String key, final String value, 
				final String defaultValue, final String sid, final String sData,final String funcName, final String subFuncName) {
			System.out.println("onItemSelect");
			final String[] arr = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
			int position = 0;
			if(defaultValue!=null && !"".equals(defaultValue)){				
		    	for(int index = 0 ; index < arr.length ; index++){
		    		if(defaultValue.equals(arr[index])){
		    			position=index;
		    			break;
		    		}
		    	}												
			}
			final int checkedItem = position;
			
			handler.post(new Runnable(){
				public void run() {
					//用户选择了某一个对象，设置该对象的values值					
					AlertDialog alertDialog = new AlertDialog.Builder(a)
					.setTitle("请选择其中一项")
					.setSingleChoiceItems(arr,checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							// SetCMB receives the key, the chosen text, sid and sData, each
							// escaped for a single-quoted script string.
							webView.loadUrl("javascript:SetCMB('"+escapeJs(key)+"','"+escapeJs(arr[which])+"','"+escapeJs(sid)+"','"+escapeJs(sData)+"')");
							// 起到回调函数作用 ，如果在选择下拉选项后，还有其他操作，直接在javascrip中赋函数将其写上
							if (funcName != null && !"".equals(funcName)
									&& !"null".equals(funcName) && !"undefined".equalsIgnoreCase(funcName)) {
								// Optional callbacks named by the page run with an empty argument;
								// empty, "null" or "undefined" names are skipped.
								webView.loadUrl("javascript:" + funcName+ "('')");
							}
							if (subFuncName != null && !"".equals(subFuncName)
									&& !"null".equals(subFuncName) && !"undefined".equalsIgnoreCase(subFuncName)) {
								webView.loadUrl("javascript:" + subFuncName+ "('')");
							}
							//如果是故障上报，选择了设施类型后，显示描述
							if("w009141".equals(callformtype)){									
								try {
									// w009141 also fills the description from section 停车故障描述 for
									// the chosen type, or leaves it empty when the type is absent.
									FileInputStream cFileIn = new FileInputStream(FaultParam);
									iniFile = new INIFile("BPFaultParam.ini",cFileIn,"GBK");									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								String sMiaoShu = iniFile.getStringProperty("停车故障描述",arr[which],"");
								webView.loadUrl("javascript:setMiaoShu('"+ escapeJs(sMiaoShu) + "')");
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							
						}				
					}).create(); 
					alertDialog.show();
				}
			});			
		}
	}

	private static String toJsStringLiteral(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// The c < 128 test keeps isLetterOrDigit to ASCII. The second test passes every
			// non-ASCII character except the two line separators, which would end a script line.
			if ((c < 128 && Character.isLetterOrDigit(c))
					|| (c >= 128 && c != '\u2028' && c != '\u2029'))
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Escapes text for use between single quotes in a javascript: call; the caller adds the
	 * quotes. Example: "50% 'ok'" gives "50\x25 \'ok\'". Null returns the bare text null.
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '%') {
				// % becomes \x25, so the javascript: URL handed to loadUrl carries no percent
				// sign.
				sb.append("\\x25");
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
