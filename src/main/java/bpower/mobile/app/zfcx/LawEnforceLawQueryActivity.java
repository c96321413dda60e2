/*
 * Runs a query screen whose form lives in a WebView. onCreate reads the list of characters to
 * block, loads an optional law_array.xml file and takes the page variant from the host of the
 * launching URI. initView then turns four string arrays into JSON that the page reads through the
 * webViewObject bridge, and keeps the id part of each "name,ids" entry in arrays that line up with
 * the names. Every query, whether started by a native button handler or by the page calling
 * webviewQuery, ends in startLawDbListMain, which hands type, query id, type id and text to
 * LawDbListMainNew. The back key is passed to JavaScript, a QR scan comes back through
 * onActivityResult with request code 100, and shrinking a touch of three or more fingers triggers
 * the superclass back handling.
 */
package bpower.mobile.app.zfcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawEnforceLawQueryActivity extends BPowerBaseActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final int MAX_TOUCHPOINTS = 10;
    /**
     * Name of the private SharedPreferences file where onClick_querycar saves the last plate
     * prefix position, plate type position and typed plate number before each plate query.
     */
    private final String PREFERENCE_NAME = "lawquery";
    /**
     * Host of the launching data URI. It stays empty when the intent has no data, and then the
     * default title and the default page are used.
     */
    private String callformtype = "";

    /**
     * Characters that mTextWatcher strips when one of them becomes the last character of the text.
     * The value comes from the kernel user property, or is ",=" when there is no kernel or no such
     * property.
     */
    private String m_invalidchar;
    /**
     * True from a secondary pointer going down until a pointer goes up. onTouchEvent compares
     * areas only while this is set.
     */
    private boolean bMultiPoint = false;
    private boolean bFirst = true;
    private float oldDist;
    /**
     * Polygon area of the touch points, recorded when an extra finger goes down with at least
     * three pointers. ACTION_MOVE compares the current area against it.
     */
    private float oldarea;
    public WebView webView;
    /**
     * Created on the thread that builds the activity, which is the main thread. Bridge methods
     * called from page JavaScript run on a WebView thread, so they post UI work here.
     */
    public Handler handler = new Handler();
    /**
     * Second JavaScript bridge, registered as "constant". onBackPressed reads its getIsDialog
     * value.
     */
    public Constant constant;

    /**
     * Optional external resource file. onCreate reads it as UTF-8 into m_res_law, and each array
     * lookup tries it before the packaged resources.
     */
    private static final String RES_LAW = PublicTools.PATH_BPOWER + "law_array.xml";
    private String m_res_law;
    /**
     * Id parts kept in the same order as the displayed names. For an entry "X,101,121" the element
     * is "101,121", and an entry with no comma gets "0,0".
     */
    private String[] cheliangleibie_id;
    private String[] yehuleibie_id;
    private String[] arytype_id;

    /**
     * Builds four JSON arrays of display names, fills the id arrays, registers both bridges and
     * loads the page for callformtype. It must run after the layout is set, because findViewById
     * needs the homeWebView view to exist.
     */
    private void initView() {
        JSONArray jCheLiangLeiBie = new JSONArray();
        JSONArray jYeHuLeiBie = new JSONArray();
        JSONArray jChePaiQianZhui = new JSONArray();
        JSONArray jLeiBie = new JSONArray();

        JSONObject jObject = new JSONObject();
        // getStringArray reads the named array from the file contents, and a null result falls
        // back to the array packaged with the app.
        String[] cheliangleibie = PublicTools.getStringArray(m_res_law, "law_cheliangleibie");
        if (cheliangleibie == null)
            cheliangleibie = getResources().getStringArray(R.array.law_cheliangleibie);
        int arryCount = cheliangleibie.length;
        String[] cheliangleibie_name = new String[arryCount];
        cheliangleibie_id = new String[arryCount];
        for (int i = 0; i < arryCount; i++) {
            String name = cheliangleibie[i];
            // Splits at the first comma only. "X,101,121" gives the name "X" and the ids
            // "101,121". A name with no comma gets "0,0", which getQryID turns into 0, and
            // startLawDbListMain then leaves QueryId out.
            int k = name.indexOf(",");
            String s1 = name, s2 = "0,0";
            if (k >= 0) {
                s1 = name.substring(0, k);
                s2 = name.substring(k + 1);
            }
            cheliangleibie_name[i] = s1;
            cheliangleibie_id[i] = s2;
            jCheLiangLeiBie.put(cheliangleibie_name[i]);
        }
        String[] yehuleibie = PublicTools.getStringArray(m_res_law, "law_yehuleibie");
        if (yehuleibie == null)
            yehuleibie = getResources().getStringArray(R.array.law_yehuleibie);
        arryCount = yehuleibie.length;
        String[] yehuleibie_name = new String[arryCount];
        yehuleibie_id = new String[arryCount];
        // Same split for the second list. getQryID reads yehuleibie_id for every spinner other
        // than law_spCarType.
        for (int i = 0; i < arryCount; i++) {
            String name = yehuleibie[i];
            int k = name.indexOf(",");
            String s1 = name, s2 = "0,0";
            if (k >= 0) {
                s1 = name.substring(0, k);
                s2 = name.substring(k + 1);
            }
            yehuleibie_name[i] = s1;
            yehuleibie_id[i] = s2;
            jYeHuLeiBie.put(yehuleibie_name[i]);
        }
        String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law, "law_chepaiqianzhui");
        if (chepaiqianzhui == null)
            chepaiqianzhui = getResources().getStringArray(R.array.law_chepaiqianzhui);
        int tmpCount = chepaiqianzhui.length;
        // Plate prefixes have no id part and go to the page as they are.
        for (int i = 0; i < tmpCount; i++) {
            String name = chepaiqianzhui[i];
            jChePaiQianZhui.put(name);
        }

        String[] arytype = PublicTools.getStringArray(m_res_law, "law_queryleibie");
        if (arytype == null)
            arytype = getResources().getStringArray(R.array.law_queryleibie);
        arryCount = arytype.length;
        String[] arytype_name = new String[arryCount];
        // arytype_id is kept from this pass, parallel to the category names.
        // cheliangleibie_id and yehuleibie_id are filled above and rebuilt by webviewQuery.
        arytype_id = new String[arryCount];
        for (int i = 0; i < arryCount; i++) {
            String name = arytype[i];
            int k = name.indexOf(",");
            String s1 = name, s2 = "0,0";
            if (k >= 0) {
                s1 = name.substring(0, k);
                s2 = name.substring(k + 1);
            }
            arytype_name[i] = s1;
            arytype_id[i] = s2;
            jLeiBie.put(arytype_name[i]);
        }

        // These keys are the labels the page looks up in the JSON string that
        // LawEnforceObject.setData returns.
        try {
            jObject.put("车辆类别", jCheLiangLeiBie);
            jObject.put("业户类别", jYeHuLeiBie);
            jObject.put("车牌前缀", jChePaiQianZhui);
            jObject.put("类别", jLeiBie);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.homeWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The JSON string is fixed when the bridge is built, so later rebuilds of the id arrays in
        // webviewQuery do not change what the page receives. "webViewObject" and "constant" are
        // the global names that page scripts call.
        webView.addJavascriptInterface(
                new LawEnforceObject(this, handler, jObject.toString()), "webViewObject");
        constant = new Constant(this, handler);
        webView.addJavascriptInterface(constant, "constant");
        // Overrides onJsAlert only to pass it on to the default handling, so page alert() calls
        // keep WebChromeClient's standard behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Picks the page by callformtype. An empty or unknown host loads the same page as w006080.
        if ("w006060".equals(callformtype)) {
            webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/weiXianPingYunShu.html");
        } else if ("w006070".equals(callformtype)) {
            webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/jiaPeiChaXun.html");
        } else if ("w006080".equals(callformtype)) {
            webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/zhiFaChaXun.html");
        } else if ("w006055".equals(callformtype)) {
            webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/heiMingDan.html");
        } else {
            webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/zhiFaChaXun.html");
        }
        // Pages that declare no charset are decoded as GBK.
        webView.getSettings().setDefaultTextEncodingName("gbk");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getKernel can return null, and the property can be missing. In both cases m_invalidchar
        // ends up as the ",=" default below.
        if (ClientKernel.getKernel() != null)
            m_invalidchar = ClientKernel.getKernel().getUserPropertyStr("全局参数.非法字符");
        if (m_invalidchar == null) {
            m_invalidchar = ",=";
        }
        m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
        // For a data URI whose host is w006070, callformtype becomes "w006070", which then selects
        // the title, the page and the branches in the query handlers.
        Uri uri = getIntent().getData();
        if (uri != null) {
            callformtype = uri.getHost();
        }

        int resid = R.string.law_app_name;
        if ("w006060".equals(callformtype)) {
            resid = R.string.law_app_name_weihuo;
        } else if ("w006070".equals(callformtype)) {
            resid = R.string.law_app_name_jiapei;
        } else if ("w006080".equals(callformtype)) {
            resid = R.string.law_app_name_jingxun;
        } else if ("w006055".equals(callformtype)) {
            resid = R.string.law_app_name_blacklist;
        }

        PublicTools.setActivityLayoutNew(this, R.layout.law_querymain, getString(resid));
        initView();
        // The title is set after initView because it is given webView, which initView assigns.
        PublicTools.setActivityTitleNew(this, getString(resid), webView);
    }

    /**
     * Reads a string resource laid out as "type,exactId,fuzzyId" and returns {type, id}. With
     * "T,301,321", blike gives {"T","321"} and exact gives {"T","301"}. With no comma both
     * elements stay null, and callers that pass them to Integer.valueOf then get a
     * NumberFormatException. The exact branch needs a second comma.
     */
    private String[] getTypeAndQryId(int resid, boolean blike) {
        String[] ret = new String[2];
        String sQryID = getString(resid);

        int k = sQryID.indexOf(",");
        if (k >= 0) {
            ret[0] = sQryID.substring(0, k);
            sQryID = sQryID.substring(k + 1);

            k = sQryID.indexOf(",");
            if (blike) {
                ret[1] = sQryID.substring(k + 1);
            } else
                ret[1] = sQryID.substring(0, k);
        }
        return ret;
    }

    /**
     * Uses the spinner's selected item id as an index into the matching id array, then picks the
     * part after the comma for fuzzy queries or the part before it for exact ones. "101,121" gives
     * 121 or 101, and an id with no comma is parsed whole either way.
     */
    private int getQryID(int spresid, boolean blike) {
        int position;
        String sQryID;

        Spinner spinner = (Spinner) findViewById(spresid);
        position = (int) spinner.getSelectedItemId();
        if (spresid == R.id.law_spCarType) {
            sQryID = cheliangleibie_id[position];
        } else {
            sQryID = yehuleibie_id[position];
        }

        int k = sQryID.indexOf(",");
        if (k >= 0) {
            if (blike) {
                sQryID = sQryID.substring(k + 1);
            } else
                sQryID = sQryID.substring(0, k);
        }
        return Integer.valueOf(sQryID);
    }

    /**
     * Same split as the spinner overload, applied to an id string the caller supplies.
     * onClick_Query passes arytype_id entries.
     */
    private int getQryID(String sQryID, boolean blike) {
        int k = sQryID.indexOf(",");
        if (k >= 0) {
            if (blike) {
                sQryID = sQryID.substring(k + 1);
            } else
                sQryID = sQryID.substring(0, k);
        }
        return Integer.valueOf(sQryID);
    }

    /**
     * Returns the text shown by the spinner's selected view. The spinner needs a selection on
     * screen, otherwise getSelectedView returns null.
     */
    private String getSpText(int spresid) {
        String sText;

        Spinner spinner = (Spinner) findViewById(spresid);
        TextView view = (TextView) spinner.getSelectedView();
        sText = view.getText().toString();
        return sText;
    }

    /**
     * Sets the parameter label from ntype for the w006070 and w006080 variants. Other hosts, and
     * ntype values outside 0 to 4, keep the law_jiapeijigou label. The query button is then titled
     * with the selected law_leibie item.
     */
    private void setTextControl(int ntype) {
        TextView txt = (TextView) findViewById(R.id.law_txtParam);
        Button month_end = (Button) findViewById(R.id.law_bQuery);

        int resid = R.string.law_jiapeijigou;

        if ("w006070".equals(callformtype)) {
            switch (ntype) {
                case 0:
                    resid = R.string.law_jiapeijigou;
                    break;
                case 1:
                    resid = R.string.law_baomingdian;
                    break;
                case 2:
                    resid = R.string.law_xunlianchang;
                    break;
                case 3:
                    resid = R.string.law_jiaolianyuan;
                    break;
                case 4:
                    resid = R.string.law_jiaolianche;
                    break;
            }
        }

        if ("w006080".equals(callformtype)) {
            switch (ntype) {
                case 0:
                    resid = R.string.law_jingxun_yonghuziliao;
                    break;
                case 1:
                    resid = R.string.law_jingxun_jingxunxiaoxi;
                    break;
                case 2:
                    resid = R.string.law_jingxun_fangquziliao;
                    break;
                case 3:
                    resid = R.string.law_jingxun_lianxirenziliao;
                    break;
                case 4:
                    resid = R.string.law_jingxun_baojingjilu;
                    break;
            }
        }
        txt.setText(resid);

        Spinner wvtype = (Spinner) findViewById(R.id.law_leibie);
        int pos = wvtype.getSelectedItemPosition();
        month_end.setText(String.format("查询%s", wvtype.getItemAtPosition(pos)));
    }

    /**
     * Builds the plate text from the prefix spinner's shown text plus the typed number, validates
     * it, saves the form state to preferences, then starts the result list with type id
     * "cheliang".
     */
    private void onClick_querycar(boolean blike) {
        StringBuffer sText = new StringBuffer();
        Spinner spinnerCarPre = (Spinner) findViewById(R.id.law_spCarPre);
        TextView viewPre = (TextView) spinnerCarPre.getSelectedView();
        sText.append(viewPre.getText().toString()).append(
                ((TextView) findViewById(R.id.law_edtCarNum)).getText().toString());

        // Exact queries need at least 7 characters in total. A 1-character prefix plus "A12345"
        // makes 7 and passes, while a shorter number shows a toast and returns.
        if (!blike) {
            if (sText.length() < 7) {
                PublicTools.displayToast("请输入正确的车牌号码！");
                return;
            }
        }

        // Reached for fuzzy queries too, where only a completely empty plate is rejected.
        if (sText.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_chepaihao)));
        } else {

            SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE_NAME,
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("chepaiqianzhui",
                    ((Spinner) findViewById(R.id.law_spCarPre)).getSelectedItemPosition());
            editor.putInt("chepaileibie",
                    ((Spinner) findViewById(R.id.law_spCarType)).getSelectedItemPosition());
            editor.putString("chepaihao",
                    ((TextView) findViewById(R.id.law_edtCarNum)).getText().toString());
            // commit writes the preferences synchronously before the next activity starts.
            editor.commit();

            String sType;
            int QryID;
            // The w006060 variant takes its type and id from a fixed resource string. The other
            // variants use the plate type spinner's text and its id entry.
            if ("w006060".equals(callformtype)) {
                String[] values = getTypeAndQryId(R.string.law_weixianpincheliang, blike);
                sType = values[0];
                QryID = Integer.valueOf(values[1]);
            } else {
                sType = getSpText(R.id.law_spCarType);
                QryID = getQryID(R.id.law_spCarType, blike);
            }
            startLawDbListMain(sType, QryID, "cheliang", sText.toString(), null, null);
        }
    }

    /**
     * Applies the same plate checks as onClick_querycar but saves no preferences and uses a fixed
     * type with id 601, or 621 when the fuzzy checkbox is set.
     */
    private void onClick_QueryBlackList(boolean blike) {
        StringBuffer sText = new StringBuffer();
        Spinner spinnerCarPre = (Spinner) findViewById(R.id.law_spCarPre);
        TextView viewPre = (TextView) spinnerCarPre.getSelectedView();
        sText.append(viewPre.getText().toString()).append(
                ((TextView) findViewById(R.id.law_edtCarNum)).getText().toString());

        if (!blike) {
            if (sText.length() < 7) {
                PublicTools.displayToast("请输入正确的车牌号码！");
                return;
            }
        }

        if (sText.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_chepaihao)));
        } else {
            String sType = "黑名单";
            int QryID = 601;
            if (blike) QryID = 621;

            startLawDbListMain(sType, QryID, "cheliang", sText.toString(), null, null);
        }
    }

    /**
     * Business-name query. It rejects empty text, then takes type and id from the fixed w006060
     * resource or from the business type spinner, and passes type id "yehu".
     */
    private void onClick_QueryYeH(boolean blike) {
        String sQryTxt = ((TextView) findViewById(R.id.law_edtYeHuNo)).getText().toString();

        if (sQryTxt.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_yehumingcheng)));
        } else {
            String sType;
            int QryID;
            if ("w006060".equals(callformtype)) {
                String[] values = getTypeAndQryId(R.string.law_weixianpinqiye, blike);
                sType = values[0];
                QryID = Integer.valueOf(values[1]);
            } else {
                sType = getSpText(R.id.law_spYeHuType);
                QryID = getQryID(R.id.law_spYeHuType, blike);
            }
            startLawDbListMain(sType, QryID, "yehu", sQryTxt, null, null);
        }
    }

    /**
     * Driver-name queries in this method and the next two share the law_edtSiJi field. Each one
     * reads its exact or fuzzy id from integer resources.
     */
    private void onClick_WeiZhang(boolean blike) {
        String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();

        if (sQryTxt.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
        } else {
            int QryID;
            if (blike)
                QryID = getResources().getInteger(R.integer.law_id_weizhang_mohu);
            else
                QryID = getResources().getInteger(R.integer.law_id_weizhang);
            startLawDbListMain("违章信息", QryID, "weizhang", sQryTxt, null, null);
        }
    }

    private void onClick_ShiYunZheng(boolean blike) {
        String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();

        if (sQryTxt.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
        } else {
            int QryID;
            if (blike)
                QryID = getResources().getInteger(R.integer.law_id_shiyunzheng_mohu);
            else
                QryID = getResources().getInteger(R.integer.law_id_shiyunzheng);
            startLawDbListMain("市运政司机信息", QryID, "siji_shiyunzheng", sQryTxt, null, null);
        }
    }

    private void onClick_ShengYunZheng(boolean blike) {
        String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();

        if (sQryTxt.length() < 1) {
            PublicTools.displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
        } else {
            int QryID;
            if (blike)
                QryID = getResources().getInteger(R.integer.law_id_shengyunzheng_mohu);
            else
                QryID = getResources().getInteger(R.integer.law_id_shengyunzheng);
            startLawDbListMain("省运政司机信息", QryID, "siji_shengyunzheng", sQryTxt, null, null);
        }
    }

    /**
     * Unlike the other driver queries, this one has no empty-text check and starts the list even
     * when the field is blank.
     */
    private void onClick_QuanBu(boolean blike) {
        String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();
        int QryID;
        if (blike)
            QryID = getResources().getInteger(R.integer.law_id_quanbu_mohu);
        else
            QryID = getResources().getInteger(R.integer.law_id_quanbu);
        startLawDbListMain("司机信息", QryID, "siji_quanbu", sQryTxt, null, null);
    }

    /**
     * Only the w006060 variant responds. With any other host a click does nothing.
     */
    private void onClick_renyuan(boolean blike) {
        if ("w006060".equals(callformtype)) {
            String sQryTxt = ((TextView) findViewById(R.id.law_edtSiJi)).getText().toString();

            if (sQryTxt.length() < 1) {
                PublicTools
                        .displayToast(String.format("请输入%s！", getString(R.string.law_sijimingcheng)));
            } else {
                String[] values = getTypeAndQryId(R.string.law_weixianpinrenyuan, blike);
                String sType = values[0];
                int QryID = Integer.valueOf(values[1]);
                startLawDbListMain(sType, QryID, "yehu", sQryTxt, null, null);
            }
        }
    }

    /**
     * Puts each extra only when it is given, so a query id of 0 or a null argument never reaches
     * LawDbListMainNew. Every caller in this class passes null for the result array and for sRet.
     */
    private void startLawDbListMain(String sQueryType, int QryId, String sTypeId, String QueryText,
                                    String[] sQueryResult, String sRet) {
        System.out.println("the type id is " + sTypeId);
        Intent intentListMain = new Intent(this, LawDbListMainNew.class);

        if (sQueryType != null) {
            intentListMain.putExtra("QueryType", sQueryType);
        }

        if (QryId != 0) {
            intentListMain.putExtra("QueryId", QryId);
        }

        if (sTypeId != null) {
            intentListMain.putExtra("TypeId", sTypeId);
        }

        if (QueryText != null) {
            intentListMain.putExtra("QueryText", QueryText);
        }

        if (sQueryResult != null) {
            intentListMain.putExtra("QueryResult", sQueryResult);
        }

        if (sRet != null) {
            intentListMain.putExtra("sRetClientParam", sRet);
        }

        if (intentListMain != null)
            startActivity(intentListMain);
    }

    /**
     * Query by the name in law_ettingchechangmingcheng, only for the w006060 variant, using the
     * fixed resource ids and type id "tingchechang".
     */
    private void onClick_tingchechang(boolean blike) {
        if ("w006060".equals(callformtype)) {
            String sQryTxt = ((EditText) findViewById(R.id.law_ettingchechangmingcheng)).getText()
                    .toString();

            if (sQryTxt.length() < 1) {
                PublicTools.displayToast(
                        String.format("请输入%s！", getString(R.string.law_tingchechangmingcheng)));
            } else {
                String[] values = getTypeAndQryId(R.string.law_weixianpintingchechang, blike);
                String sType = values[0];
                int QryID = Integer.valueOf(values[1]);
                startLawDbListMain(sType, QryID, "tingchechang", sQryTxt, null, null);
            }
        }
    }

    /**
     * Used by the w006070 and w006080 variants. The empty-text toast names whatever label is shown
     * in law_txtParam. The category spinner's position indexes arytype_id, which initView filled
     * in the same order as the category names, and the category label doubles as the type id.
     */
    private void onClick_Query(boolean blike) {
        if ("w006070".equals(callformtype) || "w006080".equals(callformtype)) {
            String sQryTxt = ((EditText) findViewById(R.id.law_edtParam)).getText().toString();
            String sQryHint = ((TextView) findViewById(R.id.law_txtParam)).getText().toString();
            if (sQryTxt.length() < 1) {
                PublicTools.displayToast(String.format("请输入%s！", sQryHint));
            } else {
                int pos = sp_leibie.getSelectedItemPosition();
                String sType = (String) sp_leibie.getItemAtPosition(pos);
                int QryID = getQryID(arytype_id[pos], blike);
                startLawDbListMain(sType, QryID, sType, sQryTxt, null, null);
            }
        }
    }

    /**
     * Category spinner whose selected position and label onClick_Query reads.
     */
    Spinner sp_leibie;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * After each edit, deletes the last character if it is in m_invalidchar. Editable changes made
     * here call afterTextChanged again, so pasting "a,=" with the default list first removes "=",
     * then ",", leaving "a". Characters before the end are never checked.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String tmp = s.toString();
            if ("".equals(tmp))
                return;
            if (tmp.length() > 0) {
                String sChar = tmp.substring(s.length() - 1, s.length());
                if (m_invalidchar.indexOf(sChar) > -1) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        }
    };

    /**
     * Sends each button to its handler. Fuzzy mode comes from a dedicated button or from
     * law_cbLikeQuery for the plate group and law_cbLikeQuery2 for the driver group. law_txtCarPre
     * resets both plate spinners to their first entry.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.law_bQueryCarLike) {
            onClick_querycar(true);
        } else if (v.getId() == R.id.law_bQueryCar) {
            onClick_querycar(false);
        } else if (v.getId() == R.id.law_bQueryBlackList) {
            onClick_QueryBlackList(((CheckBox) findViewById(R.id.law_cbLikeQuery)).isChecked());
        } else if (v.getId() == R.id.law_bQueryYeHuLike) {
            onClick_QueryYeH(true);
        } else if (v.getId() == R.id.law_bQueryYeHu) {
            onClick_QueryYeH(false);
        } else if (v.getId() == R.id.law_bWeiZhang) {
            onClick_WeiZhang(((CheckBox) findViewById(R.id.law_cbLikeQuery2)).isChecked());
        } else if (v.getId() == R.id.law_bShiYunZheng) {
            onClick_ShiYunZheng(((CheckBox) findViewById(R.id.law_cbLikeQuery2)).isChecked());
        } else if (v.getId() == R.id.law_bShengYunZheng) {
            onClick_ShengYunZheng(((CheckBox) findViewById(R.id.law_cbLikeQuery2)).isChecked());
        } else if (v.getId() == R.id.law_bQuanBu) {
            onClick_QuanBu(((CheckBox) findViewById(R.id.law_cbLikeQuery2)).isChecked());
        } else if (v.getId() == R.id.law_brenyuan) {
            onClick_renyuan(false);
        } else if (v.getId() == R.id.law_brenyuanLike) {
            onClick_renyuan(true);
        } else if (v.getId() == R.id.law_btingchechangLike) {
            onClick_tingchechang(true);
        } else if (v.getId() == R.id.law_btingchechang) {
            onClick_tingchechang(false);
        } else if (v.getId() == R.id.law_bQuery) {
            onClick_Query(((CheckBox) findViewById(R.id.law_cbLikeQuery)).isChecked());
        } else if (v.getId() == R.id.law_txtCarPre) {
            ((Spinner) findViewById(R.id.law_spCarPre)).setSelection(0);
            ((Spinner) findViewById(R.id.law_spCarType)).setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Copies up to 10 pointer coordinates and watches for a shrinking touch of three or more
     * fingers. The method returns true, so this activity consumes every touch event it receives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int iPointersCnt = event.getPointerCount();

        if (iPointersCnt > 10)
            iPointersCnt = 10;

        Float[] x = new Float[iPointersCnt];
        Float[] y = new Float[iPointersCnt];

        for (int nIndex = 0; nIndex < iPointersCnt; nIndex++) {
            x[nIndex] = event.getX(nIndex);
            y[nIndex] = event.getY(nIndex);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = PublicTools.spacing(event);
                if (iPointersCnt > 2)
                    oldarea = PublicTools.area_of_polygon(iPointersCnt, x, y);
                bMultiPoint = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                bMultiPoint = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With three or more pointers held, an old area of 5000 and a new area of 4100
                // give a drop of 900, which is above 800 and triggers super.onBackPressed. That
                // call goes past this class's JavaScript-based onBackPressed.
                if (bMultiPoint && iPointersCnt > 2) {
                    PublicTools.spacing(event);
                    float newarea = PublicTools.area_of_polygon(iPointersCnt, x, y);

                    // 允许误差800
                    if (800 < oldarea - newarea) {
                        super.onBackPressed();
                    }
                    break;
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Acts only when the constant bridge reports an empty dialog flag, and then lets the
        // page's backBtnEvent decide. Any other flag value makes the back key do nothing here.
        if ("".equals(constant.getIsDialog())) {
            webView.loadUrl("javascript:backBtnEvent()");
        }
    }

    /**
     * Finishes the activity and then runs the superclass back handling.
     */
    @Override
    public void back() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Bundle extras;
            String sReturn, sAction, sQryID, sNum, sGUID;
            String[] sArray;
            HashMap<String, String> hm = new HashMap<>();

            switch (requestCode) {
                case 100:
                    if (resultCode == RESULT_OK) {
                        extras = data.getExtras();
                        sReturn = extras.getString("QRCODE");
                        System.out.println("sReturn is " + sReturn);
                        sArray = sReturn.split(",");
                        // The scan text must have exactly four comma-separated parts: the first
                        // two are split at "-" and the last two at "=".
                        // "a-b,qryid-700,param-ZhengHao=X1,param-Guid=G" yields qryid 700, so the
                        // list opens with id 701 and text "num=X1,guid=G".
                        if (sArray.length == 4) {
                            sAction = sArray[0];
                            sQryID = sArray[1];
                            sNum = sArray[2];
                            sGUID = sArray[3];
                            splitS2HM(sAction, "-", hm);
                            splitS2HM(sQryID, "-", hm);
                            splitS2HM(sNum, "=", hm);
                            splitS2HM(sGUID, "=", hm);
                        }
                        System.out.println("hm is " + hm.toString());
                        // Requires the qryid and param-ZhengHao keys. A missing param-Guid still
                        // passes and puts "guid=null" into the text, and a non-numeric qryid makes
                        // parseInt throw.
                        if (hm.size() > 0 && hm.get("qryid") != null
                                && hm.get("param-ZhengHao") != null) {
                            String queryText = "num=" + hm.get("param-ZhengHao") + ",guid="
                                    + hm.get("param-Guid");
                            startLawDbListMain("快递车辆", Integer.parseInt(hm.get("qryid")) + 1, "",
                                    queryText, null, null);

                        } else {
                            PublicTools.displayLongToast("二维码有误");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the first two pieces of s as key and value. String.split takes a regular expression,
     * and "-" and "=" match themselves. "a=b=c" stores a→b, a string without the separator stores
     * it with "", and a repeated key overwrites the earlier value.
     */
    public void splitS2HM(String s, String sBy, HashMap<String, String> hm) {
        String[] temp;
        temp = s.split(sBy);
        if (temp.length > 1) {
            hm.put(temp[0], temp[1]);
        } else {
            hm.put(temp[0], "");
        }
    }

    /**
     * Object exposed to page JavaScript as webViewObject. initView uses the three-argument
     * constructor, which keeps the category JSON for setData. Every other method here calls back
     * into the outer activity.
     */
    public class LawEnforceObject {

        /**
         * The activity is used for dialogs and, in onItemSelect, is cast back to
         * LawEnforceLawQueryActivity to reach its WebView.
         */
        Activity activity;

        public LawEnforceObject(Activity htmlActivity, Handler handler) {
            this.activity = htmlActivity;
            webView = (WebView) activity.findViewById(R.id.homeWebView);
            this.handler = handler;
        }

        public LawEnforceObject(Activity htmlActivity, Handler handler, String data) {
            this.activity = htmlActivity;
            this.handler = handler;
            m_json = data;
        }

        /**
         * Gives the page the JSON string of category names built in initView.
         */
        public String setData() {
            return m_json;
        }

        public LawEnforceObject(ClientMainActivity htmlActivity, Handler handler) {
            this.activity = htmlActivity;
            webView = (WebView) activity.findViewById(R.id.homeWebView);
            this.handler = handler;
        }

        /**
         * Field initializers run before any constructor body, regardless of where they appear in
         * the class, so these null and "" defaults never overwrite the values the constructors
         * assign.
         */
        private Handler handler = null;
        private WebView webView = null;

        public String m_json = "";

        /**
         * 返回键返回
         */
        public void backPress() {
            activity.onBackPressed();
        }

        /**
         * Posts to the handler so that startActivityForResult, the outer activity's method, runs
         * on the main thread. It starts the ZXing capture action, and the scan arrives in
         * onActivityResult under code 100.
         */
        public void captureQRCode() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent("com.google.zxing.client.android.CaptureActivity");
                    startActivityForResult(intent, 100);
                }
            });
        }

        /**
         * Maps the page's category label to a query id, but only when sType is "执法查询". Fixed
         * labels get fixed ids, the hazardous-goods labels use the fuzzy id from their resources,
         * and the blacklist always uses 621. Otherwise, the cheliang and yehu subtypes and the
         * w006070 variant rescan their arrays and take the fuzzy part of the matching entry. If
         * nothing matches, QryID stays "0" and no QueryId is sent.
         */
        public void webviewQuery(String sType, String subtype, String leibie, String sQryTxt) {
            String QryID = "0";
            System.out.println("the subtype is " + subtype);
            System.out.println("the leibie is " + leibie);
            if ("执法查询".equals(sType)) {
                if ("司机信息".equals(leibie)) {
                    QryID = "421";
                } else if ("违章信息".equals(leibie)) {
                    QryID = "323";
                } else if ("市运政司机信息".equals(leibie)) {
                    QryID = "422";
                } else if ("省运政司机信息".equals(leibie)) {
                    QryID = "423";
                } else if ("危险品运输人员".equals(leibie)) {
                    String[] values = getTypeAndQryId(R.string.law_weixianpinrenyuan, true);
                    String s = values[0];
                    QryID = values[1];
                } else if ("危险品运输业户".equals(leibie)) {
                    String[] values = getTypeAndQryId(R.string.law_weixianpinqiye, true);
                    String s = values[0];
                    QryID = values[1];
                } else if ("危险品运输车辆".equals(leibie)) {
                    String[] values = getTypeAndQryId(R.string.law_weixianpincheliang, true);
                    String s = values[0];
                    QryID = values[1];
                } else if ("黑名单".equals(leibie)) {
                    boolean blike = true;
                    if (blike) {
                        QryID = "621";
                    } else {
                        QryID = "601";
                    }
                } else if ("执法查询".equals(sType) && "cheliang".equals(subtype)) {

                    String[] cheliangleibie = PublicTools
                            .getStringArray(m_res_law, "law_cheliangleibie");
                    if (cheliangleibie == null)
                        cheliangleibie = getResources().getStringArray(R.array.law_cheliangleibie);
                    int arryCount = cheliangleibie.length;
                    String[] cheliangleibie_name = new String[arryCount];
                    // Rebuilding this array replaces the activity's cheliangleibie_id, so getQryID
                    // then reads the rebuilt data. If several entries share a name, the last one
                    // wins.
                    cheliangleibie_id = new String[arryCount];
                    for (int i = 0; i < arryCount; i++) {
                        String name = cheliangleibie[i];
                        int k = name.indexOf(",");
                        String s1 = name, s2 = "0,0";
                        if (k >= 0) {
                            s1 = name.substring(0, k);
                            s2 = name.substring(k + 1);
                        }
                        cheliangleibie_name[i] = s1;
                        cheliangleibie_id[i] = s2;
                        // For an entry "X,101,121" and leibie "X", QryID becomes "121". An id with
                        // no comma, such as "101", is used whole.
                        if (leibie.equals(s1)) {
                            QryID = cheliangleibie_id[i];
                            int m = QryID.indexOf(",");
                            if (m >= 0) {
                                QryID = QryID.substring(m + 1);
                            }
                        }
                    }
                } else if ("执法查询".equals(sType) && "yehu".equals(subtype)) {
                    String[] yehuleibie = PublicTools
                            .getStringArray(m_res_law, "law_yehuleibie");
                    if (yehuleibie == null)
                        yehuleibie = getResources().getStringArray(R.array.law_yehuleibie);
                    int arryCount = yehuleibie.length;
                    String[] yehuleibie_name = new String[arryCount];
                    yehuleibie_id = new String[arryCount];
                    for (int i = 0; i < arryCount; i++) {
                        String name = yehuleibie[i];
                        int k = name.indexOf(",");
                        String s1 = name, s2 = "0,0";
                        if (k >= 0) {
                            s1 = name.substring(0, k);
                            s2 = name.substring(k + 1);
                        }
                        yehuleibie_name[i] = s1;
                        yehuleibie_id[i] = s2;
                        if (leibie.equals(s1)) {
                            QryID = yehuleibie_id[i];
                            int m = QryID.indexOf(",");
                            if (m >= 0) {
                                QryID = QryID.substring(m + 1);
                            }
                        }
                    }
                } else if ("w006070".equals(callformtype)) {
                    if (sQryTxt.length() < 1) {
                        PublicTools.displayToast(String.format("请输入%s！", "查询内容"));
                    }
                    String[] queryleibie = PublicTools.getStringArray(m_res_law,
                            "law_queryleibie");
                    if (queryleibie == null)
                        queryleibie = getResources().getStringArray(R.array.law_queryleibie);
                    int arryCount = queryleibie.length;
                    String[] queryleibie_name = new String[arryCount];
                    arytype_id = new String[arryCount];
                    for (int i = 0; i < arryCount; i++) {
                        String name = queryleibie[i];
                        int k = name.indexOf(",");
                        String s1 = name, s2 = "0,0";
                        if (k >= 0) {
                            s1 = name.substring(0, k);
                            s2 = name.substring(k + 1);
                        }
                        queryleibie_name[i] = s1;
                        arytype_id[i] = s2;
                        if (leibie.equals(s1)) {
                            QryID = arytype_id[i];
                            int m = QryID.indexOf(",");
                            if (m >= 0) {
                                QryID = QryID.substring(m + 1);
                            }
                        }
                    }
                }
            }
            System.out.println("leibie is " + leibie + " qryid is " + QryID + " txt is " + sQryTxt
                    + " subtype is " + subtype);
            // QryID must hold a plain integer at this point, or Integer.valueOf throws before
            // anything is launched.
            startLawDbListMain(leibie, Integer.valueOf(QryID), subtype, sQryTxt, null, null);

        }

        /**
         * Shows a single-choice dialog with the items in value and reports the picked item back to
         * the page through SetCMB, then through the optional callbacks.
         */
        public void onItemSelect(final String key, String value, String defaultValue,
                                 final String sid, final String sData, final String funcName,
                                 final String subFuncName) {
            // Strips every bracket and double quote and splits on commas, so "[\"A\",\"B\"]"
            // becomes {"A","B"}. Items that themselves contain commas, brackets or quotes come out
            // split or altered.
            final String[] arr = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
            if (defaultValue != null && !"".equals(defaultValue)) {
                for (int i = 0; i < arr.length; i++) {
                    if (defaultValue.equals(arr[i])) {
                        break;
                    }
                }
            }

            // The dialog is built on the main thread through the handler, and its first item
            // always starts checked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("请选择其中一项")
                            .setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((LawEnforceLawQueryActivity) activity).webView.loadUrl(
                                            "javascript:SetCMB('" + key + "','" + arr[which] + "','"
                                                    + sid + "','" + sData + "')");
                                    // A callback runs only when its name is non-null, not empty,
                                    // not "null" and not "undefined" in any letter case. Each one
                                    // is called with an empty string argument after SetCMB.
                                    if (funcName != null && !"".equals(funcName)
                                            && !"null".equals(funcName)
                                            && !"undefined".equalsIgnoreCase(funcName)) {
                                        ((LawEnforceLawQueryActivity) activity).webView
                                                .loadUrl("javascript:" + funcName + "('')");
                                    }
                                    if (subFuncName != null && !"".equals(subFuncName)
                                            && !"null".equals(subFuncName)
                                            && !"undefined".equalsIgnoreCase(subFuncName)) {
                                        ((LawEnforceLawQueryActivity) activity).webView
                                                .loadUrl("javascript:" + subFuncName + "('')");
                                    }
                                    // Closes the dialog at once after a pick. The cancel button's
                                    // empty listener leaves closing to the dialog's default button
                                    // behaviour.
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    alertDialog.show();

                }
            });
        }
    }
}
