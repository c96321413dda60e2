package bpower.mobile.w006200_report;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.R;
import bpower.mobile.dialog.ActivityDialogNew;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements
        AdapterView.OnItemSelectedListener,View.OnClickListener,PullToRefreshListView.OnRefreshListener  {

    private View textEntryView;
    private Handler handler;

    private String callformtype;

    public WebView webView;
    public WebViewObject webViewObject;
    private Cursor m_cRepeatResult;
    private boolean m_ReadOnly;
    public Constant constant;
    public boolean mIsFinish;


    public String[] QueryData;
    private float oldarea;
    private boolean bMultiPoint;
    private float oldDist;
    private boolean m_isRepeatFlag;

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

        // Only editable forms of the listed types hand Back to the loaded page, which shows its
        // own confirmation through backBtnEvent; read-only views and all other types close
        // directly through backpress.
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
            // The webView field is tried first, and only after its page reports mIsFinish;
            // otherwise webViewObject is used. If the matching page is loaded but getIsDialog() is
            // non-empty, Back does nothing at all.
            if(webView!=null&&mIsFinish){
                System.out.println("webview is not null");
                if ("".equals(constant.getIsDialog())) {
                    // The JSON is placed inside a single-quoted JavaScript string, so no value put
                    // into obj may contain a single quote or backslash, or the injected call
                    // breaks.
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


    @Override
    public void back(){
        backpress();
    }



    private void backpress(){

        System.out.println("the calltype is "+callformtype);
        if("w006200".equals(callformtype)||"w009141".equals(callformtype)
                ||"w006219".equals(callformtype)||"w006229".equals(callformtype)
                ){
            // Region choices are saved only for these four form types, and only when the
            // first-level region is non-empty; the second-level value is saved as found, even if
            // empty.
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
        // This calls super.onBackPressed, not this.onBackPressed, so closing never goes back
        // through the page confirmation.
        super.onBackPressed();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent.getId() == R.id.c001_spxuanzetuihui) {
            EditText txttuihuishuoming = (EditText) textEntryView.findViewById(R.id.c001_ettuihuishuoming);
            // This copies the chosen return reason into the explanation box, so textEntryView must
            // already be inflated when the spinner fires.
            txttuihuishuoming.setText(((TextView) view).getText().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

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
            // The dialog is not shown while the activity is finishing, because its window would
            // already be going away.
            if(!isFinishing()){
                cProgDlg.show();
            }

        }
    }

    // 下拉刷新时获取附件及其它
    @Override
    public void onRefresh() {
        // Pull-to-refresh turns off the progress dialog, and nothing here turns it back on, so
        // later executor runs stay silent too.
        m_bHideProgressDialog = true;

        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
        // ID 4 matches the attachment-query case in onREBegin.
        cExecutor.setID(4);
        cExecutor.setCallId(4);
        cExecutor.start();
    }

    // 多指收拢（多边形面积明显缩小）时返回
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // At most ten pointers are used to build the polygon.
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
                    // A polygon needs at least three points, so with two fingers oldarea keeps
                    // whatever value it had before.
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
                    // The activity closes when the polygon formed by the fingers shrinks by more
                    // than 800 square pixels, e.g. oldarea 5000 and newarea 4100 gives 900. This
                    // skips both the page confirmation and the saving of region choices.
                    if (800 < oldarea - newarea) {
                        super.onBackPressed();
                    }
                }
                break;
            default:
                break;
        }

       // Every touch is consumed, so the framework's default touch handling never runs.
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

        String[] menus = getResources().getStringArray(R.array.c001_popup_menu);
        final DialogPopupMenu menu = new DialogPopupMenu(this, menus, null);
        menu.setPopupMenuListener(new PopupMenuListener() {
            @Override
            public void onPopupMenuClick(int menupos) {
                {
                    // Positions 0 and 1 open the same list and differ only in the selected flag.
                    // Position 3 dismisses the menu, and any other position does nothing.
                    if (menupos == 0) {

                        boolean selected = false;
                        Intent intent = new Intent("bpower.mobile.lib.MultiListViewNew");
                        intent.putExtra("selected", selected);
                        intent.putExtra("sheshileixing", shezhileixing);
                        intent.putExtra("sunhuaileixing", sunhuaileixing);
                        // The clicked view's id is used as the request code, so the result can be
                        // matched to the field that opened the menu.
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



    @Override
    public void onREDone(BPowerRemoteExecutor exec, int nID, BPowerPacket cResult) {
        super.onREDone(exec, nID, cResult);

        if(!isFinishing()){
            switch (nID) {
            case 503:

                // Result 503 opens the duplicate list only when m_isRepeatFlag is set; otherwise
                // it is ignored.
                if (m_isRepeatFlag == true){
                    createDialog();
                }
                break;
            default:
                break;
        }
        }



    }

    private void createDialog(){
        CursorData cursorData = new CursorData();
        // Each list gets one entry per cursor row, so the lists stay index-aligned for
        // ActivityDialogNew.
        cursorData.cursor2List(m_cRepeatResult);
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("WhatActivity", "C001_ReportActivity");
        bundle.putString("callformtype",callformtype);
        // These casts only hold if CursorData stores its lists as ArrayList; any other List type
        // throws ClassCastException here.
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
        // Request code 503 is the same value that onREDone handles.
        startActivityForResult(intent, 503);
    }


    /**
     * 加载web内容
     * @param data
     */
    public void iniView(String data,String sTitle) {

        // The page is chosen by form type: each group of codes shares one HTML page. Any unlisted
        // type gets chaKanAnJian.html, except a006201.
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
        String dLng = "";
        String dLat = "";

        Intent intentMap;
        intentMap = new Intent(this, GpsMapImage.class);
        final int flag = QueryData.length;
        for (int i = 0; i < flag; i++) {
            // QueryData is changed in place. Each entry is read as key:value after its double
            // quotes are removed, and only the part up to a second colon is kept as the value.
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



}
