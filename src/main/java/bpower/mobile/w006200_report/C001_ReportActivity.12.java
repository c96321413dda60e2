package bpower.mobile.w006200_report;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, PullToRefreshListView.OnRefreshListener {
    private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
    private INIFile iniFile;

    private Cursor m_cRepeatResult;
    private String sFullFileImageName;
    private String sImageName;
    public WebView webView;
    private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    private String callformtype;
    private boolean m_isRepeatFlag;
    public List<AttachInfor> attaList;

    private Handler handler;
    Boolean bIsSet;

    /**
     * Background query for already reported events near the current position. setCallId shifts the
     * message id used for query errors.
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
            // Set as soon as the worker starts, before the outcome of the check is known.
            bIsSet = true;
            return checkRepeat();
        }

        /**
         * Returns -1 when cancelled, when nothing is found or when no position is available, and 0
         * otherwise. Progress and errors reach the user through sendUserMessage.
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
            // Searches only when either coordinate lies strictly between 0 and 360; when
            // getGPSInfo fails both stay 0 and the user is told the position is unavailable.
            if ((lng > 0 && lng < 360) || (lat > 0 && lat < 360)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = sdf.format(new Date());
                Date dt = null;
                try {
                    // Formatting and re-parsing drops the milliseconds, so the cut-off is a whole
                    // second.
                    dt = sdf.parse(str);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(dt);
                // Calendar clamps the day when the previous month is shorter, so a cut-off taken
                // on the 31st lands on that month's last day.
                rightNow.add(Calendar.MONTH, -1);
                Date dt1 = rightNow.getTime();
                String reStr = sdf.format(dt1);//上报时间
                String yewuleixing = "交通管理设施";
                // Any other callformtype, including null, keeps the default 交通管理设施.
                if ("w006219".equals(callformtype)) {
                    yewuleixing = "道路设施";
                } else if ("w006229".equals(callformtype)) {
                    yewuleixing = "公交设施";
                } else if ("w009141".equals(callformtype)) {
                    yewuleixing = "路内停车设施";
                }
                // The box extends 0.0004496 degrees each way on both axes, so for a longitude of
                // 120.0 it covers 119.9995504 to 120.0004496. Only events still at the 待接障 stage,
                // of the same business type, reported within the last month, are matched.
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
                // Cancellation is checked both before and after the remote query, so a cancel
                // during the up to 30 second wait still ends with the cancel message instead of
                // results.
                if (m_bCancel) {
                    sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
                    return -1;
                }
                int icount = remoteQuery(cQryParam, 30);
                if (m_bCancel) {
                    sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
                    return -1;
                }
                // Only a positive count stores the cursor and sets m_isRepeatFlag. Zero reports no
                // nearby duplicates and returns -1. A negative count posts the error under message
                // id callThreadType + 100 and still returns 0.
                if (icount > 0) {
                    m_cRepeatResult = cExport.query(new String[]{"_id"});
                    m_isRepeatFlag = true;
                } else if (icount == 0) {
                    sendUserMessage(100, String.format("附近无疑似重复案件"), 0, 0);
                    return -1;
                } else {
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

    public class ReportObject {
        private Handler handler = null;
        private WebView webView = null;
        Activity activity;

        public ReportObject(Activity htmlActivity, Handler handler) {
            activity = htmlActivity;
            webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
            this.handler = handler;
        }

        public ReportObject(ClientMainActivity htmlActivity, Handler handler) {
            activity = htmlActivity;
            webView = (WebView) htmlActivity.findViewById(R.id.baozhangWebView);
            this.handler = handler;
        }

        public void webviewQuery(final String sType, final String subtype,
                                 final String leibie, final String sQryTxt) {
        }

        public void backPress() {
            activity.onBackPressed();
        }

        // 初始化表单
        public void init() {
            System.out.println("init");
            // The form is filled through handler.post, so the loadUrl calls run on the handler's
            // thread.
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
                    iniFile.getStringProperty("故障描述", "盗窃", "盗窃");
                    // The template is cleared first. Fields 1, 2 and 3 of setName receive user
                    // name, organisation and server time, in that order.
                    webView.loadUrl("javascript:setMiaoShuMoBan('')");
                    webView.loadUrl("javascript:setName('" + ClientKernel.getKernel().getUserName() + "',1)");
                    webView.loadUrl("javascript:setName('" + ClientKernel.getKernel().getUserOrg() + "',2)");
                    webView.loadUrl("javascript:setName('" + formatter2.format(PublicTools.getServerTime_Date()) + "',3)");
                }
            });


        }

        // 获取区域
        public String getArea() {
            SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu",
                    MODE_PRIVATE);
            String syiji = sharedPreferences.getString("一级区域", "");
            String serji = sharedPreferences.getString("二级区域", "");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONObject erjisonObject = new JSONObject();
            try {
                // Without a first-level area the result is an empty JSON array. The second level
                // may be an empty string.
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
            // The first-level entry always comes before the second-level one.
            jsonArray.put(jsonObject);
            jsonArray.put(erjisonObject);
            System.out.println("the area is " + jsonArray.toString());
            return jsonArray.toString();
        }

        public void picClick() {
                /*
				 * 用途：进入拍照窗口
				 * 说明：callformtype:为上一页传来的通知类型
				 */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity,
                            C001_ReportAttachActivity.class);
                    Bundle bundle = new Bundle();
                    // 传当前拍照列表所有条目
                    bundle.putSerializable("attList", (Serializable) attaList);
                    bundle.putString("callformtype", callformtype);
                    intent.putExtras(bundle);
                    // Request code 555 identifies the result from the attachment screen.
                    startActivityForResult(intent, 555);
                }
            });
        }

        public void takePhoto() {
            PublicTools.getmem_TOLAL();
            // A photo is not started when getmem_UNUSED reports less than 1024.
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
                        // Every report form shares the 故障报修 folder. Any callformtype not listed
                        // falls back to 故障.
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
                        String sPath = ImagesPath;
                        File out = new File(sPath);
                        if (!out.exists()) {
                            out.mkdirs();
                        }

                        // The module folder is named callformtype_function, for example
                        // w006200_故障报修/.
                        ImagesPath = String.format("%s%s_%s/", sPath,
                                callformtype, sFuncName);

                        // Both the temporary folder and the module folder are created before the
                        // camera starts, so the target paths exist.
                        File out1 = new File(ImagesPath_tmp);
                        if (!out1.exists()) {
                            out1.mkdirs();
                        }
                        File out2 = new File(ImagesPath);
                        if (!out2.exists()) {
                            out2.mkdirs();
                        }

                        // The camera writes into the temporary folder. sFullFileImageName holds
                        // the module-folder path under the same file name.
                        sFullFileImageName = String.format("%s%s", ImagesPath,
                                sImageName);
                        Uri uri = Uri.fromFile(new File(ImagesPath_tmp,
                                sImageName));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // 设置图片质量
                        intent.putExtra(
                                android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        // The view id R.id.c001_bphoto doubles as the request code for the camera
                        // result.
                        startActivityForResult(intent, R.id.c001_bphoto);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
