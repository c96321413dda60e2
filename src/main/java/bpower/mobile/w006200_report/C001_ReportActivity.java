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

public class C001_ReportActivity extends BPowerRPCActivity
                        implements AdapterView.OnItemSelectedListener,
                                    View.OnClickListener,
                                    PullToRefreshListView.OnRefreshListener{
    public WebViewObject webViewObject; //WEB内置对象
    public WebView webView;
    public String[] QueryData;

    public Constant constant;
    private float oldDist;
    private float oldarea;
    private View textEntryView;

    private String sImageName;
    private String sVidioName;
    private String sFullFileImageName;
    private String sFullFileVideoName;
    private static final String FaultParam = PublicTools.PATH_BPOWER
            + "BPFaultParam.ini";//文件位置

    private INIFile iniFile;
    //////照片视频相关变量////////////
    private static final int ID_PIC = 555;
    private static final int ID_ShenBaoDaoLu = 556;
    private static final int ID_GONGJIAO = 557;
    private static final int ID_GONGJIAOZHANDIAN = 558;
    private static final int ID_CHECK = 503;
    private static final int MAX_TOUCHPOINTS = 10;
    private int m_vid;
    //////数据集变量/////////////////
    private String m_result;    //GET RESULT

    /**
     * takePhoto changes this path on every call.
     */
    private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    private final String PREFERENCE_NAME = "qiangxiu";
    private String callformtype = "";

    Data2Xml data2Xml;
    Xml2Data xml2data;
    private boolean bResponse = false;
    private boolean bStrated = false;
    private String enterName = "";
    private boolean b_first = true;
    private boolean bMultiPoint = false;

    /*******工单相关参数***************************/
    private boolean m_ReadOnly = false;
    private String m_PlanID = "";
    private int m_width;
    private int m_height;
    private String m_submittype = "1";
    private String m_guid;
    private String m_getaddresstype = "0";
    private String m_getshowmaptype = "0";
    private String m_servertime = "";
    private int m_quality = 60;
    private String m_sbiaoduan = "";//上报标段
    private String m_syonghuleixing ="";//用户类型
    private boolean m_isRepeatFlag = false;//是否需要判断重复。

    /**
     * Attachment list for this report.
     */
    public List<AttachInfor> attaList = new ArrayList<AttachInfor>();// 附件集合
	private AttachAdapter attaAdapter;
	public Cursor attCursor;
	private C001_ViewAttachCursorAdapter viewattaAdapter;

	private Handler handler = new Handler(); //用于刷新界面

	public String m_data = "";
	public JSONObject dataObject = new JSONObject();//传递给JS
	public JSONObject attObject = new JSONObject();//获取的JS数据对象
	
	public boolean mIsFinish = false; //标记是否结束
	
	Boolean bIsSet = false;

    ArrayList<String> filepath = new ArrayList<String>();
    ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();// 重复对象集合

    private Cursor m_cRepeatResult = null;

    //缓存地址
    double mdbLng = 0;
    double mdbLat = 0;

    private final int ID_STOP = 666;

	@SuppressWarnings("unused")
	public void takePhoto() {
		PublicTools.getmem_TOLAL();
        // If free memory is below 1024, the method stops with a toast before any folder or intent
        // is created.
        if (PublicTools.getmem_UNUSED(C001_ReportActivity.this) < 1024) {
            PublicTools.displayLongToast("内存不足");
            return;
        }
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The file name comes from PublicTools.genFileName plus ".jpg". The same name is used
			// in both the tmp folder and the per-form folder.
			sImageName = String.format("%s%s",
					PublicTools.genFileName(), ".jpg");
			
			String sPath;
			String sFuncName = "故障";
			// Any callformtype not listed keeps the default "故障", so every form still gets a named
			// photo folder.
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

			// The base folder is created first, then tmp, then the per-form folder. mkdirs also
			// creates any missing parents.
			sPath = ImagesPath;
			File dir = new File(sPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			// The per-form folder is "<callformtype>_<name>/", e.g. "w006201_故障分派/". This field is
			// overwritten here, so the next call starts from the new value.
			ImagesPath = String.format("%s%s_%s/", sPath, callformtype, sFuncName);
			
			File dirTmp = new File(ImagesPath_tmp);
			if (!dirTmp.exists()) {
				dirTmp.mkdirs();
			}
			
			File dirimage = new File(ImagesPath);
			if (!dirimage.exists()) {
				dirimage.mkdirs();
			}

			sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
			
			// The camera writes into the tmp folder, while sFullFileImageName holds the path under
			// the per-form folder. The two paths differ.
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
	 * Returns the text between the first "<subName>" and the first "</subName>". For example,
	 * "<a>x</a>" with "a" gives start 3 and end 4, so "x". A null or empty m_result gives "". If
	 * the closing tag is absent, indexOf yields -1 and substring throws.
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
	 * Executor message codes are shifted down by 100 before handleGui, so 105 arrives as 5. The
	 * message is passed straight to handleGui, not posted through the Handler.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// The GUI handler's "what" cases must use the shifted values.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

}
