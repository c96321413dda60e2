package bpower.mobile.w009000_xuncha;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ComCursor2Obj;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the list for one call type. It also acts as the wait callback for its own
 * executors and as the refresh listener that reruns the query.
 */
public class C020_QueryList extends BPowerRPCActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * SQL text from the "QueryCondition" extra. Query id 1 sends it unchanged to the executor, and
     * onRefresh sends it again.
     */
    private String m_sql = "";
    /**
     * Table name from the "QueryTable" extra. Query id 1 uses it as the name of the export dataset
     * and in the progress messages.
     */
    private String m_table = "";
    /**
     * Host part of the launching URI. Almost every branch in this class compares it against
     * literal codes, so it stays empty when the Intent has no data URI.
     */
    private String calltype = "";
    /**
     * True between a second finger going down and a finger going up. onTouchEvent only checks the
     * area gesture while this flag is set.
     */
    private boolean bMultiPoint = false;
    private float oldDist;
    /**
     * Value of the "QueryType" extra. Only a positive value makes onCreate read the short name
     * suffix.
     */
    private int m_type;
    /**
     * Suffix appended to the titles. It is empty, or "-" followed by the "业户简称" extra, so a name
     * of "X" becomes "-X".
     */
    private String bussforshort = "";
    public WebViewObject webViewObject;
    ComCursor2Obj comCursor2Obj;
    private float oldarea;
    /**
     * Caps how many pointer coordinates onTouchEvent copies into its arrays, whatever
     * getPointerCount reports.
     */
    private static final int MAX_TOUCHPOINTS = 10;// 最多只记录10个触摸点
    public Handler handler = new Handler();
    /**
     * One JSON object per row, built by iniListviewOld. The w009022 item handlers look rows up
     * here, either by position or by their "id" field.
     */
    public JSONArray m_dataArray = new JSONArray();
    /**
     * Filled with one entry per row by iniListviewOld; nothing in this class reads it back.
     */
    public ArrayList<JSONArray> m_arjSonArray = new ArrayList<JSONArray>();
    public JSONObject m_dataObject = new JSONObject();
    public String m_sTitle = "";
    /**
     * Payload for the WebView on the newer list path. iniListviewNew fills "key", "value" and
     * "order", plus "item" and "default" for the filtered call types, and getElementList returns
     * it as a string.
     */
    public JSONObject ElementObject = new JSONObject();
    /**
     * Cursor from the last completed query. setMessage and itemClick move it to a row position to
     * read the fields of the chosen item, so it must stay open while the list is shown.
     */
    public Cursor m_cursor;
    /**
     * Chooses between the "已处理" and "未处理" views. listSelect sets it, iniListviewNew uses it as the
     * default filter label, and query id 2 turns it into an "in" or "not in" subquery.
     */
    public boolean isChuli = false;
    /**
     * Row count of the last successful query. onBackPressed sends it back to the caller for
     * w009022.
     */
    public int mCount = 0;

    /* 远程调用的消息拦截 */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
            int nArg1, int nArg2) {
        // Moves the executor's callback into handleGui. Executors send the query id plus 100, so
        // subtracting 100 turns 102 into case 2 and a cancel sent as 100 into case 0.
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    @Override
    public void onBackPressed() // 重写返回事件
    {
        // Only the w009022 list reports its row count back. The caller receives result code 20
        // with "iCount" set to mCount, and the result must be set before super.onBackPressed
        // finishes the activity.
        if ("w009022".equals(calltype)) {
            Intent intent = this.getIntent();
            intent.putExtra("iCount", mCount);
            this.setResult(20, intent);
        }
        super.onBackPressed();
    }

    /**
     * Acts on executor messages. arg1 of 1 carries a progress text for the title, 0 carries the
     * Cursor in obj with the row count in arg2, and -1 carries an error text. Query ids 1 to 4 all
     * end in the same handling.
     */
    private void handleGui(Message message) {
        // Picks the title resource for the call type. Any code not listed keeps the first resource
        // as the default.
        int resid = R.string.c020_app_name_queryjihualist;
        if ("w009021".equals(calltype)) {
            resid = R.string.c020_app_name_queryjihualist;
        } else if ("w009022".equals(calltype)) {
            resid = R.string.c020_app_name_queryeventlist;
        } else if ("w009023".equals(calltype)) {
            resid = R.string.c020_qiandaodian;
        } else if ("w009047".equals(calltype)) {
            resid = R.string.c020_app_name_weifa_fankuichuli;
        } else if ("w009057".equals(calltype)) {
            resid = R.string.c020_app_name_yongdu_fankuichuli;
        } else if ("w009067".equals(calltype)) {
            resid = R.string.c020_app_name_manjiaotong_fankuichuli;
        } else if ("w009077".equals(calltype)) {
            resid = R.string.c020_app_name_luneitingche_fankuichuli;
        } else if ("w009080".equals(calltype)) {
            resid = R.string.c020_app_name_query_shujucaiji;
        } else if ("w009037".equals(calltype)) {
            resid = R.string.c020_app_name_anjianhecha;
        } else if ("w009081".equals(calltype)) {
            resid = R.string.c020_app_name_query_shujucaiji_jiapei;
        } else if ("w009280".equals(calltype)) {
            resid = R.string.c020_app_name_query_zhanyongwajue;
        } else if ("w009281".equals(calltype)) {
            resid = R.string.c020_app_name_query_feidaolubiaozhi;
        }

        Cursor cursor = null;
        switch (message.what) {
        // A cancelled query (what 0) closes the screen rather than leaving an empty list.
        case 0:
            PublicTools.displayLongToast("查询已被取消");
            finish();
            break;

        case 1:
        case 2:
        case 3:
        case 4:
            if (message.arg1 == 0) {
                int iCount = message.arg2;
                mCount = iCount;
                // Builds the title from the call-type title, the short name suffix and the row
                // count. For example, a title of T, a suffix of "-X" and 5 rows give "T-X(共5单)".
                String title = String.format("%s(共%d单)",
                        getString(resid) + bussforshort, iCount);
                PublicTools.setActivityTitleNew(C020_QueryList.this, title);
                cursor = (Cursor) message.obj;
                // These call types take the newer JSON layout with column ordering and the
                // processed/unprocessed filter. All others, including w009021, w009022 and
                // w009087, take iniListviewOld.
                if ("w009280".equals(calltype) || "w009281".equals(calltype)
                        || "w009047".equals(calltype)
                        || "w009057".equals(calltype)
                        || "w009067".equals(calltype)
                        || "w009077".equals(calltype)
                        || "w009037".equals(calltype)) {
                    iniListviewNew(cursor);
                } else {
                    iniListviewOld(cursor);
                }
            } else if (message.arg1 == 1) {
                /* 正在查询至远程设备 */
                PublicTools.setActivityTitleNew(C020_QueryList.this,
                        (String) message.obj);
            } else if (message.arg1 == -1) {
                // Clears the flag so that the next query, even one started by a pull-to-refresh,
                // shows the progress dialog again in onREBegin.
                m_bHideProgressDialog = false;
                PublicTools.setActivityTitleNew(C020_QueryList.this, resid);
                PublicTools.showMessage(C020_QueryList.this,
                        (String) message.obj, "查询出错");
            }
            break;

        default:
            break;
        }
    }

    /**
     * Turns every cursor row into a JSON object holding all its columns plus "index", its
     * position. The objects go into ElementObject together with a comma list of the columns to
     * show, then the page is told through DataReady('true') that the data can be fetched with
     * getElementList.
     */
    private void iniListviewNew(Cursor cursor) {
        System.out.println("iniListviewNew");

        // Keeps the cursor so that setMessage and itemClick can read a row again later from the
        // "index" the page sends back.
        m_cursor = cursor;
        cursor.moveToFirst();
        JSONArray dataArray = new JSONArray();

        String sOrder = "";
        for (int position = 0; position < cursor.getCount(); position++) {
            JSONObject dataObject = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                /* 准备列表数据配置 */

                if (position == 0) {
                    String ColumnName = cursor.getColumnName(i);

                    // Each call-type group has its own set of visible columns. w009280 shows two
                    // identifier columns, w009281 one, and the feedback types a shared list
                    // covering all their query variants; the order follows the cursor's column
                    // order.
                    if ("w009280".equals(calltype)) {
                        if ("证照编号".equals(ColumnName)
                                || "来文单位".equals(ColumnName)) {
                            sOrder += ColumnName + ",";
                        }
                    } else if ("w009281".equals(calltype)) {
                        if ("申请人".equals(ColumnName)) {
                            sOrder += ColumnName + ",";
                        }
                    } else {
                        if ("违法编号".equals(ColumnName)
                                || "拥堵编号".equals(ColumnName)
                                || "一级区域".equals(ColumnName)
                                || "二级区域".equals(ColumnName)
                                || "道路名称".equals(ColumnName)
                                || "拥堵描述".equals(ColumnName)
                                || "违法行为".equals(ColumnName)
                                || "上报时间".equals(ColumnName)
                                || "处理意见".equals(ColumnName)
                                || "车牌号".equals(ColumnName)
                                || "咪表号".equals(ColumnName)
                                || "停车时间".equals(ColumnName)) {
                            sOrder += ColumnName + ",";
                        }
                    }
                }

                String ColumnName = cursor.getColumnName(i);
                try {
                    // Every column is copied, including hidden ones and "_id", so that the detail
                    // view can receive the whole row.
                    dataObject.put(ColumnName, cursor.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // "index" is the cursor position that the page returns through setMessage to find
                // the row again.
                dataObject.put("index", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataArray.put(dataObject);
            cursor.moveToNext();
        }

        // Drops the trailing comma, so "违法编号,道路名称," becomes "违法编号,道路名称". An empty order string is
        // left as it is.
        if (sOrder.length() > 0) {
            sOrder = sOrder.substring(0, sOrder.length() - 1);
        }

        try {
            ElementObject.put("key", "list");
            ElementObject.put("value", dataArray);
            ElementObject.put("order", sOrder);

            // The feedback call types get a two-option filter. The default label mirrors isChuli,
            // so after listSelect reruns the query the page shows the option that was picked.
            if ("w009047".equals(calltype) || "w009057".equals(calltype)
                    || "w009067".equals(calltype) || "w009077".equals(calltype)
                    || "w009037".equals(calltype)) {
                JSONArray ja = new JSONArray();
                ja.put("未处理");
                ja.put("已处理");
                ElementObject.put("item", ja);
                if (isChuli) {
                    ElementObject.put("default", "已处理");
                } else {
                    ElementObject.put("default", "未处理");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        webViewObject.webView.loadUrl("javascript:DataReady('true')");
    }

    @Override
    public String getElementList() {
        System.out.println("the obj is " + ElementObject.toString());

        if ("daoLuWaJuelist".equals(webViewObject.m_callformtype)
                || "w009047".equals(webViewObject.m_callformtype)
                || "w009057".equals(webViewObject.m_callformtype)
                || "w009067".equals(webViewObject.m_callformtype)
                || "w009077".equals(webViewObject.m_callformtype)
                || "w009037".equals(webViewObject.m_callformtype)) {
            return ElementObject != null ? ElementObject.toString() : "";
        } else {
            return comCursor2Obj != null ? comCursor2Obj.getElementObjStr()
                    : "";
        }
    }

    @Override
    public void listSelect(final String result) {
        System.out.println("listSelect is " + result);

        if ("未处理".equals(result)) {
            setIsChuLi(false);
        } else {
            setIsChuLi(true);
        }

        webViewObject.webView.reload();
        QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
                C020_QueryList.this, 0);
        // Both the executor id and the "queryid" parameter must be 2. internalRun switches on the
        // parameter, while the id travels with the executor.
        cExecutor.setID(2);
        cExecutor.setParam("queryid", 2);
        cExecutor.start();
    }

    @Override
    public void callFunction(String name, String webMessage) {
        // Passes webMessage to the page's getMessage function under the "list" key. The text is
        // inserted unchanged between single quotes in the script URL.
        webViewObject.webView.loadUrl("javascript:getMessage('list','"
                + webMessage + "')");
    }

    @Override
    public void setMessage(String col, String message) {
        System.out.println("setMessage");

        int size = Integer.parseInt(message);
        m_cursor.moveToPosition(size);
        String[] data = new String[m_cursor.getColumnCount()];
        for (int i = 0; i < m_cursor.getColumnCount(); i++) {
            data[i] = m_cursor.getString(i);
        }

        itemClick(size);
    }

    /**
     * Opens the detail screen for the row at pos. Read-only call types get "column:value" strings.
     * w009022 gets the fields of the matching m_dataArray entry. The feedback types get
     * "column!@!value" strings, with null or "null" values made empty, and are opened for editing
     * with a request code so that onActivityResult can refresh the list.
     */
    public void itemClick(int pos) {
        String[] QueryData = new String[m_cursor.getColumnCount()];
        m_cursor.moveToPosition(pos);
        for (int i = 0; i < m_cursor.getColumnCount(); i++) {
            QueryData[i] = m_cursor.getColumnName(i) + ":"
                    + m_cursor.getString(i);
        }

        // w009280 and w009281 open the event detail action with their own call type and no result
        // expected.
        if ("w009280".equals(calltype) || "w009281".equals(calltype)) {
            Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
                    Uri.parse(String.format("calltype://%s", calltype)));
            intent.putExtra("QueryData", QueryData);
            intent.putExtra("ReadOnly", true);
            startActivity(intent);
        } else if ("w009022".equals(calltype)) {
            try {
                // w009022 rows come from iniListviewOld, so pos indexes m_dataArray in the same
                // order as the cursor.
                JSONObject obj = (JSONObject) m_dataArray.get(pos);
                String name = (String) obj.get("id");
                System.out.println("the name is " + name);
                System.out.println(obj.toString());

                System.out.println(obj.toString());
                // Removes the outer braces of the JSON text and splits it on commas. Each piece is
                // one "key":value pair as JSONObject.toString writes it.
                QueryData = obj.toString().substring(1,
                        obj.toString().length() - 1).split(",");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The w009022 detail is always opened under call type w009030, not under this list's
            // own code.
            Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
                    Uri.parse(String.format("calltype://%s", "w009030")));
            intent.putExtra("QueryData", QueryData);
            intent.putExtra("ReadOnly", true);
            startActivity(intent);
        } else if ("w009047".equals(calltype) || "w009057".equals(calltype)
                || "w009067".equals(calltype) || "w009077".equals(calltype)
                || "w009037".equals(calltype)) {
            m_cursor.moveToPosition(pos);
            for (int i = 0; i < m_cursor.getColumnCount(); i++) {
                String value = "";
                if (m_cursor.getString(i) == null
                        || "null".equals(m_cursor.getString(i))) {
                    value = "";
                } else {
                    value = m_cursor.getString(i);
                }
                // Uses "!@!" as separator here instead of ":", and the editable detail screen
                // receives these strings.
                QueryData[i] = m_cursor.getColumnName(i) + "!@!" + value;
            }

            Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
                    Uri.parse(String.format("calltype://%s", calltype)));
            intent.putExtra("QueryData", QueryData);
            intent.putExtra("ReadOnly", false);
            // Uses R.id.c001_lvquerylist_dispatch as the request code. onActivityResult matches
            // it, so on result code 20 or 21 it reruns query id 2.
            startActivityForResult(intent, R.id.c001_lvquerylist_dispatch);
        }
    }

    /**
     * Builds the older JSON form. propertyArray lists every column with a hidden flag and its
     * position, and queryArray holds one object per row with "_id" renamed to "id", "计划状态" codes
     * spelled out and an "index". w009021 sends both arrays to iniView; other types pass the rows
     * and visible column order to ComCursor2Obj and signal DataReady.
     */
    private void iniListviewOld(Cursor cursor) {
        m_cursor = cursor;
        String sOrder = "";
        cursor.moveToFirst();
        JSONObject submitObject = new JSONObject();

        JSONArray queryArray = new JSONArray();
        JSONArray propertyArray = new JSONArray();
        JSONArray dataArray = new JSONArray();

        for (int i = 0; i < cursor.getColumnCount(); i++) {
            /* 准备列表数据配置 */
            JSONObject propertyObject = new JSONObject();
            String ColumnName = cursor.getColumnName(i);
            // The cursor's "_id" column, added by the executor, is exposed to the page as "id".
            if ("_id".equals(ColumnName)) {
                ColumnName = "id";
            }
            try {
                propertyObject.put("key", ColumnName);
                propertyObject.put("order", i);

                // w009021 shows every column except "id" and "巡查人员". All other types show only
                // "上报时间", "发生地点", "业务类型" and "业务子类型", in cursor order.
                if ("w009021".equals(calltype)) {

                    if ("id".equals(ColumnName) || "巡查人员".equals(ColumnName)) {
                        propertyObject.put("hidden", 1);
                        propertyObject.put("key", ColumnName);
                    } else {
                        propertyObject.put("key", ColumnName);

                        sOrder += ColumnName + ",";
                    }
                } else {
                    if (("上报时间".equals(ColumnName))
                            || ("发生地点".equals(ColumnName))
                            || ("业务类型".equals(ColumnName))
                            || ("业务子类型".equals(ColumnName))) {
                        propertyObject.put("key", ColumnName);

                        sOrder += ColumnName + ",";
                    } else {
                        propertyObject.put("hidden", 1);
                        propertyObject.put("key", ColumnName);
                    }
                }

            } catch (Exception e) {

            }
            propertyArray.put(propertyObject);
        }

        for (int position = 0; position < cursor.getCount(); position++) {
            JSONObject queryObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                try {
                    /* 准备列表数据配置 */

                    String ColumnName = cursor.getColumnName(i);
                    String value = cursor.getString(i);
                    // A null value becomes an empty string, so the JSON holds "" rather than no
                    // entry.
                    if (value == null) {
                        value = "";
                    }

                    if ("_id".equals(ColumnName)) {
                        // The raw "_id" value is also kept under "事件ID" before the key is renamed
                        // to "id"; C020_OnItemClick later matches against this "id".
                        queryObject.put("事件ID", value);
                        ColumnName = "id";
                    }
                    // Turns the plan state code into a label: "0" becomes "未完成", "1" "完成" and "2"
                    // "异常". Any other value is shown unchanged.
                    if ("计划状态".equals(ColumnName)) {
                        if ("0".equals(value)) {
                            value = "未完成";
                        } else if ("1".equals(value)) {
                            value = "完成";
                        } else if ("2".equals(value)) {
                            value = "异常";
                        }
                    }

                    queryObject.put(ColumnName, value);

                    dataObject.put("key", ColumnName);
                    dataObject.put("value", value);
                    dataObject.put("order", i);

                    dataArray.put(dataObject);
                } catch (Exception e) {

                }
            }
            try {
                queryObject.put("index", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_arjSonArray.add(dataArray);

            queryArray.put(queryObject);
            cursor.moveToNext();
        }
        // Replaces the rows of the previous query, so item clicks after a refresh use the new
        // result.
        m_dataArray = queryArray;

        JSONArray tbArray = new JSONArray();
        JSONObject tbObject = new JSONObject();

        try {
            tbObject.put("text", "返回");
            tbObject.put("handler", "");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        tbArray.put(tbObject);

        try {
            submitObject.put("property", propertyArray);
            submitObject.put("data", queryArray);

            // Adds a single "返回" toolbar entry with an empty handler to m_dataObject.
            m_dataObject.put("items", tbArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (!"w009021".equals(calltype)) {

            // Trims the trailing comma left by the loop above, in the same way as iniListviewNew.
            if (sOrder.endsWith(",")) {
                sOrder = sOrder.substring(0, sOrder.length() - 1);
            }

            // ComCursor2Obj turns the rows and visible columns into the string that getElementList
            // returns for these call types.
            comCursor2Obj = new ComCursor2Obj(m_dataArray, sOrder);
            comCursor2Obj.array2Obj();
            PublicTools.setActivityTitleNew(C020_QueryList.this, m_sTitle,
                    webViewObject.webView);
            webViewObject.webView.loadUrl("javascript:DataReady('true')");
        } else {
            // w009021 builds a new WebView here with the property and row arrays as its initial
            // data, instead of using the one created in onCreate.
            iniView(submitObject.toString());
        }
        // Enables the progress dialog again for later queries after a refresh has hidden it.
        m_bHideProgressDialog = false;
    }

    /**
     * Creates and initialises a WebViewObject with data as its payload. It then loads btnList.html
     * for w009021 and shiJianListView.html for every other call type.
     */
    public void iniView(String data) {
        System.out.println("the data is " + data);

        webViewObject = new WebViewObject(C020_QueryList.this, handler,
                R.id.baozhangWebView, data, calltype);
        webViewObject.m_sTitle = m_sTitle;
        webViewObject.initWebView();

        if ("w009021".equals(calltype)) {
            webViewObject.webViewloadSDCardData("", "btnList.html");
        } else {
            webViewObject.webViewloadSDCardData("", "shiJianListView.html");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            m_sql = bundle.getString("QueryCondition");
            m_table = bundle.getString("QueryTable");

            m_type = bundle.getInt("QueryType");
            // The short name suffix is read only for a positive QueryType. A missing name leaves
            // the suffix empty instead of "null".
            if (m_type > 0) {
                bussforshort = bundle.getString("业户简称");
                if (bussforshort != null) {
                    bussforshort = "-" + bussforshort;
                } else {
                    bussforshort = "";
                }
            }
        }

        Uri uri = this.getIntent().getData();
        // Without a data URI calltype stays empty. That leads to the default title, the old list
        // layout and query id 1 with the table and SQL left unset.
        if (uri != null) {
            calltype = uri.getHost();
        }
        int resid = R.string.c020_app_name_queryjihualist;
        if ("w009021".equals(calltype)) {
            resid = R.string.c020_app_name_queryjihualist;
        } else if ("w009022".equals(calltype)) {
            resid = R.string.c020_app_name_queryeventlist;
        } else if ("w009023".equals(calltype)) {
            resid = R.string.c020_qiandaodian;
        } else if ("w009047".equals(calltype)) {
            resid = R.string.c020_app_name_weifa_fankuichuli;
        } else if ("w009057".equals(calltype)) {
            resid = R.string.c020_app_name_yongdu_fankuichuli;
        } else if ("w009067".equals(calltype)) {
            resid = R.string.c020_app_name_manjiaotong_fankuichuli;
        } else if ("w009077".equals(calltype)) {
            resid = R.string.c020_app_name_luneitingche_fankuichuli;
        } else if ("w009080".equals(calltype)) {
            resid = R.string.c020_app_name_query_shujucaiji;
        } else if ("w009037".equals(calltype)) {
            resid = R.string.c020_app_name_anjianhecha;
        } else if ("w009081".equals(calltype)) {
            resid = R.string.c020_app_name_query_shujucaiji_jiapei;
        } else if ("w009280".equals(calltype)) {
            resid = R.string.c020_app_name_query_zhanyongwajue;
        } else if ("w009281".equals(calltype)) {
            resid = R.string.c020_app_name_query_feidaolubiaozhi;
        } else if ("w009087".equals(calltype)) {
            resid = R.string.c020_app_name_query_yinhuanzhenggai;
        }

        String title = "";
        // 设置标题
        PublicTools.setActivityLayoutNew(C020_QueryList.this,
                R.layout.c001_reportactivitynew, getString(resid));
        m_sTitle = getString(resid);
        // w009081 sets the layout again so that the title carries the short name suffix.
        if ("w009081".equals(calltype)) {
            title = getResources().getString(resid) + bussforshort;
            PublicTools.setActivityLayoutNew(C020_QueryList.this,
                    R.layout.c001_reportactivitynew, title);
        }

        /** 启动查询任务 */
        int queryid = 1;
        QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
                C020_QueryList.this, 0);

        // w009280 and w009281 use the generic CommonDataList.html page with form type
        // "daoLuWaJuelist", so getElementList returns ElementObject for them, and they query with
        // the SQL passed in.
        if ("w009280".equals(calltype) || "w009281".equals(calltype)) {
            title = getString(resid);
            webViewObject = new WebViewObject(C020_QueryList.this, handler,
                    R.id.baozhangWebView, "", "daoLuWaJuelist");

            webViewObject.m_sTitle = title;
            webViewObject.initWebView();

            webViewObject.webViewloadSDCardData("", "CommonDataList.html");

            queryid = 1;
            cExecutor.setParam("table", m_table);
            cExecutor.setParam("sql", m_sql);
        } else {
            webViewObject = new WebViewObject(C020_QueryList.this, handler,
                    R.id.baozhangWebView, "", calltype);
            PublicTools.iniView(C020_QueryList.this, webViewObject, handler, "",
                    m_sTitle, calltype);

            // Types that receive their SQL from the caller use query id 1. The feedback types
            // (w009047, w009057, w009067, w009077) and w009037 build their SQL in the executor
            // under id 2, and w009087 uses id 4.
            if ("w009021".equals(calltype) || "w009022".equals(calltype)
                    || "w009023".equals(calltype)
                    || "w009080".equals(calltype)
                    || "w009081".equals(calltype)) {
                queryid = 1;
                cExecutor.setParam("table", m_table);
                cExecutor.setParam("sql", m_sql);
            } else {
                if ("w009047".equals(calltype) || "w009057".equals(calltype)
                        || "w009067".equals(calltype)
                        || "w009077".equals(calltype)) {
                    queryid = 2;
                } else if ("w009037".equals(calltype)) {
                    queryid = 2;
                } else if ("w009087".equals(calltype)) {
                    queryid = 4;
                }
            }
        }
        cExecutor.setParam("queryid", queryid);

        // The executor id mirrors the query id, and internalRun dispatches on the "queryid"
        // parameter that was set just above.
        cExecutor.setID(queryid);
        cExecutor.start();

    }

    @Override
    public void onClick(View v) {
    }

    private void setIsChuLi(boolean bchuli) {
        isChuli = bchuli;
    }

    /**
     * Read by the executor thread while it builds query id 2 to choose between the "in" and "not
     * in" subquery.
     */
    private boolean isChuli() {
        System.out.println("isChuli is " + isChuli);
        return isChuli;
    }

    // 准备远程调用的UI特效
    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
        // Shows a cancellable progress dialog for each remote run unless a pull-to-refresh has
        // asked to hide it.
        if (m_bHideProgressDialog == false) {
            String sTitle = "请稍候...";
            String sMsg = "正在查询数据...";
            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(C020_QueryList.this,
                    cExec, sTitle, sMsg, true);
            cProgDlg.show();
        }
    }

    // 列表刷新事件
    @Override
    public void onRefresh() {
        // A pull-to-refresh shows no dialog. The flag is cleared again by iniListviewOld or by an
        // error in handleGui.
        m_bHideProgressDialog = true;
        int queryid = 1;

        QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
                C020_QueryList.this, 0);

        // Uses the same query ids as onCreate: 2 for the feedback types, and 1 with the stored
        // table and SQL for the list types.
        if ("w009047".equals(calltype) || "w009057".equals(calltype)
                || "w009067".equals(calltype) || "w009077".equals(calltype)
                || "w009037".equals(calltype)) {
            queryid = 2;
        } else if ("w009021".equals(calltype) || "w009022".equals(calltype)
                || "w009023".equals(calltype) || "w009080".equals(calltype)
                || "w009081".equals(calltype)) {
            queryid = 1;
            cExecutor.setParam("table", m_table);
            cExecutor.setParam("sql", m_sql);
        }
        cExecutor.setParam("queryid", queryid);
        cExecutor.setID(queryid);
        cExecutor.start();
    }

    /**
     * 网页中点击事件列表项后，打开对应事件的只读详情
     * 
     * @param id
     *            形如 "id:编号" 的列表项标识
     */
    public void C020_OnItemClick(String id) {
        // Stays null when no row matches id, and the detail activity is then started with a null
        // "QueryData".
        String[] QueryData = null;

        if ("w009022".equals(calltype)) {
            try {
                for (int i = 0; i < m_dataArray.length(); i++) {
                    JSONObject obj = (JSONObject) m_dataArray.get(i);
                    String name = (String) obj.get("id");
                    // Compares with "id:" plus the row's "id" field, the renamed "_id" value
                    // written by iniListviewOld.
                    if (id.equals("id:" + name)) {
                        System.out.println(obj.toString());
                        QueryData = obj.toString().substring(1,
                                obj.toString().length() - 1).split(",");
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
                    Uri.parse(String.format("calltype://%s", "w009030")));
            intent.putExtra("QueryData", QueryData);
            intent.putExtra("ReadOnly", true);

            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int PointsCountNum = event.getPointerCount();
        // Coordinates are copied for at most MAX_TOUCHPOINTS pointers, so a larger pointer count
        // is cut to 10.
        if (PointsCountNum > MAX_TOUCHPOINTS) {
            PointsCountNum = MAX_TOUCHPOINTS;
        }

        Float[] x = new Float[PointsCountNum];
        Float[] y = new Float[PointsCountNum];

        for (int i = 0; i < PointsCountNum; i++) {
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = PublicTools.spacing(event);
            // The starting area is only measured with more than two pointers, because two points
            // enclose no polygon.
            if (PointsCountNum > 2) {

                oldarea = PublicTools.area_of_polygon(PointsCountNum, x, y);
            }

            bMultiPoint = true;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            bMultiPoint = false;
            break;
        case MotionEvent.ACTION_UP:

            break;
        case MotionEvent.ACTION_MOVE:
            if (bMultiPoint && PointsCountNum > 2) {
                // 取第一，第二个手指
                float newDist = PublicTools.spacing(event);
                // 取所有手指围成的面积
                float newarea = PublicTools.area_of_polygon(PointsCountNum, x, y);

                // Closes the screen when the area shrinks by more than 800 square pixels, for
                // example from 5000 to 4100. super.onBackPressed is used, so the w009022 count
                // result set in onBackPressed is skipped.
                if (800 < oldarea - newarea) {
                    super.onBackPressed();
                }
            }
            break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getResources().getConfiguration().orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Background query worker. Callers set the query id and, for id 1, the table and SQL before
     * start(). internalRun then reports through sendUserMessage with what = id + 100, arg1 = 1 for
     * progress, 0 for success (cursor and row count) and -1 for failure, and with what = 100 when
     * cancelled.
     */
    class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor {

        /**
         * SQL run by query id 1. Query id 2 overwrites it with the SQL it builds itself.
         */
        private String m_sQueryCondition;
        /**
         * Table used as the name of the export dataset and in messages. Query ids 2 and 4 set it
         * themselves from the call type.
         */
        private String m_stable;
        private String m_param;
        /**
         * Selects the branch in internalRun and is the base of the what code sent back.
         */
        private int callThreadType;

        public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback iProc,
                int nFlags) {
            super(ClientKernel.getKernel(), C020_QueryList.this, iProc, nFlags);
        }

        /** 设置输入 */
        public void setParam(String sName, String sValue) {
            // Only the names "sql", "table" and "param" are stored; any other name is ignored
            // without effect.
            if ("sql".equals(sName)) {
                m_sQueryCondition = sValue;
            } else if ("table".equals(sName)) {
                m_stable = sValue;
            } else if ("param".equals(sName)) {
                m_param = sValue;
            }
        }

        public void setParam(String sName, int nValue) {
            // Only "queryid" is stored by the int overload.
            if ("queryid".equals(sName)) {
                callThreadType = nValue;
            }
        }

        /* 后台线程体 */
        @Override
        protected int internalRun() {
            try {
                String sql = null;

                switch (callThreadType) {
                // Runs the caller's SQL against m_stable. The cancel flag is checked before and
                // after the remote call so that a cancel always ends in a what of 100. A count of
                // 0 or more counts as success, so an empty result still reaches handleGui as a
                // list.
                case 1:
                    // Without a kernel the case ends without sending any message to the screen.
                    if (null == ClientKernel.getKernel()) // sdk没有正常初始化
                        break;

                    PublicTools.logDebug("故障查询",
                            String.format("正在查询%s...", m_stable));
                    sendUserMessage(callThreadType + 100,
                            String.format("正在查询%s...", m_stable), 1, 0);

                    AndroidDatasetExport cExport = new AndroidDatasetExport(
                            C020_QueryList.this, "", m_stable, null);
                    BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                    cQryParam.SQL = m_sQueryCondition;
                    // ReleaseType 1 and a timeout argument of 30 are used for every remoteQuery
                    // call in this worker.
                    cQryParam.ReleaseType = 1;
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }

                    int icount = remoteQuery(cQryParam, 30);
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }
                    if (icount > -1) {
                        PublicTools.logDebug("故障查询",
                                String.format("查询%s完成", m_stable));
                        // Asking the export for the "_id" column gives each row the key that
                        // iniListviewOld renames to "id".
                        String[] pList = { "_id" }; // 加入_id属性列供Android使用
                        sendUserMessage(callThreadType + 100,
                                cExport.query(pList), 0, cExport.getRowCount());
                    } else {
                        PublicTools.logDebug(
                                "故障查询",
                                String.format("查询%s失败，原因：%s", m_stable,
                                        cQryParam.ErrMsg));
                        sendUserMessage(callThreadType + 100, String.format(
                                "查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg), -1,
                                0);
                    }
                    break;
                // Builds the feedback or review SQL from the call type. It then adds a filter on
                // whether an attachment with 环节='修复' exists (from isChuli), looks up the user's
                // area by the login IMSI and limits the rows to that area. w009037 instead queries
                // 事件台帐 directly and, when a GPS fix is known, limits it to a small box around the
                // device.
                case 2:
                    if (null == ClientKernel.getKernel()) {/*
                                                            * sdk没有正常初始化
                                                            */
                        break;
                    }
                    System.out.println("case 2");

                    StringBuffer sParam = new StringBuffer();

                    if ("w009047".equals(calltype)) {
                        sParam.append("select a.违法电脑编号,a.违法编号,a.事件id,")
                                .append("a.一级区域,a.二级区域,a.道路名称,a.违法行为,a.当事人,a.当事人电话,a.违法日期,a.当前处理环节,a.对象编号,")
                                .append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ")
                                .append(" from 违法案件 a inner join 事件台帐 c on a.事件id=c.事件编号")
                                .append(" where (c.状态='处理中') ");
                        m_stable = "违法案件";
                    } else if ("w009057".equals(calltype)) {
                        sParam.append("select a.拥堵电脑编号,a.拥堵编号,a.事件id,")
                                .append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,")
                                .append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ")
                                .append(" from 拥堵报告 a  inner join 事件台帐 c on a.事件id=c.事件编号")
                                .append(" where (c.状态='处理中') ");
                        m_stable = "拥堵报告";
                    } else if ("w009067".equals(calltype)) {
                        sParam.append("select a.拥堵电脑编号,a.拥堵编号,a.事件id,")
                                .append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,")
                                .append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ")
                                .append(" from 慢行交通 a  inner join 事件台帐 c on a.事件id=c.事件编号")
                                .append(" where (c.状态='处理中') ");
                        m_stable = "慢行交通";
                    } else if ("w009077".equals(calltype)) {
                        sParam.append("select a.电脑编号,a.拥堵编号,a.事件id,")
                                .append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,")
                                .append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间, ")
                                .append("a.车牌号,a.咪表号,a.停车时间 ")
                                .append(" from 路内停车 a  inner join 事件台帐 c on a.事件id=c.事件编号")
                                .append(" where (c.状态='处理中') ");
                        m_stable = "路内停车";
                    } else if ("w009037".equals(calltype)) {
                        sParam.append("select ")
                                .append(C020_QueryList.this.getString(R.string.c020_queryshijianfields))
                                .append(" from 事件台帐").append(" where ")
                                .append(" (需要核查=1) and (状态='已处理') and (业务类型<>'公交设施') ");
                        m_stable = "事件台帐";
                    }

                    // w009037 has no alias "a", so the attachment subquery is only added for the
                    // joined tables.
                    if (!"w009037".equals(calltype)) {
                        if (C020_QueryList.this.isChuli()) {
                            sParam.append(" and (a.事件id in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
                        } else {
                            sParam.append(" and (a.事件id not in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
                        }
                    }

                    if ("w009047".equals(calltype)
                            || "w009057".equals(calltype)
                            || "w009067".equals(calltype)
                            || "w009077".equals(calltype)
                            || "w009037".equals(calltype)) {
                        PublicTools.logDebug("故障查询", "正在获取管理辖区...");
                        sendUserMessage(callThreadType + 100, "正在获取管理辖区...", 1,
                                0);
                        // Looks up at most one row for the device IMSI. Columns 序号, 辖区 and IMSI
                        // are selected, so index 1 read below is 辖区.
                        String sqlordb = String
                                .format("select 序号,辖区,IMSI from 移动设备用户列表 where (IMSI='%s')",
                                        ClientConst.getLoginIMSI());
                        AndroidDatasetExport cExport2 = new AndroidDatasetExport(
                                C020_QueryList.this, "", "移动设备用户列表", null);
                        BPowerQueryParam cQryParam2 = new BPowerQueryParam(
                                cExport2);
                        cQryParam2.SQL = sqlordb;
                        cQryParam2.ReleaseType = 1;
                        cQryParam2.MaxRows = 1;

                        if (m_bCancel == true) {
                            sendUserMessage(100, "", 0, 0);
                            return -1;
                        }

                        int icount2 = remoteQuery(cQryParam2, 30);
                        System.out.println("the icount is " + icount2);
                        // Unlike the main queries, zero rows counts as a failure here, because the
                        // area filter cannot be built without a row.
                        if (icount2 <= 0) {
                            PublicTools.logDebug("故障查询",
                                    String.format("查询管理辖区失败，原因：%s",
                                            cQryParam2.ErrMsg));

                            sendUserMessage(callThreadType + 100, String.format(
                                    "查询管理辖区失败，原因：%s", cQryParam2.ErrMsg), -1, 0);
                            return -1;
                        }
                        Cursor cur = cExport2.query(null);
                        cur.moveToFirst();
                        String sArea = cur.getString(1);

                        // A null or empty area stops the query with an error instead of running it
                        // without an area filter.
                        if (sArea == null || "".equals(sArea)) {
                            PublicTools.logDebug("故障查询",
                                    "个人管理辖区没有配置，请与系统管理员联系!");

                            sendUserMessage(callThreadType + 100,
                                    "个人管理辖区没有配置，请与系统管理员联系!", -1, 0);
                            return -1;
                        }

                        System.out.println("the area is " + sArea);
                        // The joined queries filter on the event table alias "c", while w009037
                        // has a single table and uses the bare column.
                        if (!"w009037".equals(calltype)) {
                            sParam.append(String.format(
                                    " and (c.管理辖区='%s') ", sArea));
                        } else {
                            sParam.append(String.format(
                                    " and (管理辖区='%s') ", sArea));
                        }
                    }

                    if (!"w009037".equals(calltype)) {
                        sParam.append(" order by a.事件id desc");
                        sql = sParam.toString();
                    } else {
                        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                        // Both coordinates start at 0. If getGPSInfo returns false they stay 0,
                        // and the query falls back to ordering by 事件编号 with no area box.
                        double lng = 0.0f;
                        double lat = 0.0f;
                        boolean ben = ClientKernel.getMobile().getGPSInfo(
                                cGPSInfo);
                        if (ben) {
                            lng = cGPSInfo.Longitude;
                            lat = cGPSInfo.Latitude;
                        }

                        // One coordinate inside the open range 0 to 360 is enough to add the box.
                        // The four %s placeholders are filled further down, and this branch adds
                        // no ordering.
                        if ((lng > 0.0f && lng < 360.0f)
                                || (lat > 0.0f && lat < 360.0f)) {
                            sParam.append(" and (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
                        } else {
                            sParam.append(" order by 事件编号 desc");
                        }

                        sql = sParam.toString();
                        if ((lng > 0.0f && lng < 360.0f)
                                || (lat > 0.0f && lat < 360.0f)) {
                            // Fills the box at ±0.002248 around each coordinate. For a longitude
                            // of 113.5 the range becomes 113.497752 to 113.502248.
                            sql = String.format(sParam.toString(),
                                    String.valueOf(lng - 0.002248),
                                    String.valueOf(lng + 0.002248),
                                    String.valueOf(lat - 0.002248),
                                    String.valueOf(lat + 0.002248));
                        }
                    }
                    PublicTools
                            .logDebug("故障查询", String.format("正在查询%s...", m_stable));
                    sendUserMessage(callThreadType + 100,
                            String.format("正在查询%s...", m_stable), 1, 0);

                    AndroidDatasetExport cExport2 = new AndroidDatasetExport(
                            C020_QueryList.this, "", m_stable, null);
                    BPowerQueryParam cQryParam2 = new BPowerQueryParam(cExport2);
                    // Stores the built SQL in the shared field, so the field no longer holds a
                    // caller's SQL after a query id 2 run.
                    m_sQueryCondition = sql;
                    cQryParam2.SQL = m_sQueryCondition;
                    cQryParam2.ReleaseType = 1;
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }

                    int icount2 = remoteQuery(cQryParam2, 30);
                    System.out.println("the icount2 is " + icount2);
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }
                    if (icount2 > -1) {
                        PublicTools.logDebug("故障查询",
                                String.format("查询%s完成", m_stable));
                        String[] pList = { "_id" }; // 加入_id属性列供Android使用
                        sendUserMessage(callThreadType + 100,
                                cExport2.query(pList), 0,
                                cExport2.getRowCount());
                    } else {
                        PublicTools.logDebug(
                                "故障查询",
                                String.format("查询%s失败，原因：%s", m_stable,
                                        cQryParam2.ErrMsg));
                        sendUserMessage(callThreadType + 100, String.format(
                                "查询%s失败，原因：%s", m_stable, cQryParam2.ErrMsg),
                                -1, 0);
                    }

                    break;
                case 3:
                    // Runs the query through MobileDataProvider with m_param and the given service
                    // resources. Success sends the provider's cursor and its count; unlike the
                    // other cases it does not check for a kernel first.
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }
                    StringBuffer sErrMsg = new StringBuffer();

                    MobileDataProvider m_mdp = new MobileDataProvider(C020_QueryList.this);
                    int icount3 = m_mdp
                            .queryDb(this,
                                    C020_QueryList.this.getString(R.string.law_rpc_sever_querymanager),
                                    C020_QueryList.this.getString(R.string.law_rpc_getdata),
                                    m_param, 726, sErrMsg);

                    if (icount3 > -1) {
                        PublicTools.logDebug("故障查询",
                                String.format("查询%s完成", m_param));
                        sendUserMessage(callThreadType + 100,
                                m_mdp.getCursor(), 0, icount3);
                    } else {
                        PublicTools.logDebug("故障查询",
                                String.format("查询%s失败，原因：%s", m_param, sErrMsg));
                        sendUserMessage(callThreadType + 100, String.format(
                                "查询%s失败，原因：%s", m_param, sErrMsg), -1, 0);
                    }
                    break;

                // Lists 事件台帐 rows of type '客运场站整改' that are waiting for rectification and whose
                // 对象名称 equals the user's organisation.
                case 4:
                    if (null == ClientKernel.getKernel()) // sdk没有正常初始化
                        break;
                    m_stable = "事件台帐";

                    PublicTools
                            .logDebug("故障查询", String.format("正在查询%s...", m_stable));
                    sendUserMessage(callThreadType + 100,
                            String.format("正在查询%s...", m_stable), 1, 0);

                    AndroidDatasetExport cExport3 = new AndroidDatasetExport(
                            C020_QueryList.this, "", m_stable, null);
                    String sOrg = ClientKernel.getKernel().getUserOrg();
                    System.out.println(">>>>>>>>>>>>>>>>>>>  the org is " + sOrg);
                    // Keeps only the text after the last dot, so "a.b.c" becomes "c". A name with
                    // no dot, or whose only dot is at index 0, is kept whole.
                    if (sOrg.indexOf(".") > 0) {
                        sOrg = sOrg.substring(sOrg.lastIndexOf(".") + 1);
                    }
                    BPowerQueryParam cQryParam3 = new BPowerQueryParam(cExport3);

                    StringBuffer sParam2 = new StringBuffer();
                    sParam2.append(
                            "select 事件编号,事件编号,内部环节意见,")
                            .append("一级区域,二级区域,对象名称,发生地点,事件描述,上报人,上报时间 ")
                            .append(" from 事件台帐")
                            .append(" where (业务类型='客运场站整改' and 对象名称='"+sOrg.replace("'", "''")+"' and 内部环节='待整改') ");
                    System.out.println(">>>>>>>>>>>>>>>>>>>  the sParam is " + sParam2.toString());

                    cQryParam3.SQL = sParam2.toString();

                    cQryParam3.ReleaseType = 1;
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }

                    int icount3_1 = remoteQuery(cQryParam3, 30);
                    if (m_bCancel == true) {
                        sendUserMessage(100, "", 0, 0);
                        return -1;
                    }

                    System.out.println("the icount is " + icount3_1);

                    if (icount3_1 > -1) {
                        PublicTools.logDebug("故障查询",
                                String.format("查询%s完成", m_stable));
                        String[] pList = { "_id" }; // 加入_id属性列供Android使用
                        sendUserMessage(callThreadType + 100,
                                cExport3.query(pList), 0,
                                cExport3.getRowCount());
                    } else {
                        PublicTools.logDebug(
                                "故障查询",
                                String.format("查询%s失败，原因：%s", m_stable,
                                        cQryParam3.ErrMsg));
                        sendUserMessage(callThreadType + 100, String.format(
                                "查询%s失败，原因：%s", m_stable, cQryParam3.ErrMsg), -1,
                                0);
                    }
                    break;
                }
            } catch (Exception e) {
                PublicTools.logDebug(
                        "C020_QueryList",
                        String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType + 100,
                        String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
            }
            return 0;
        }
    }

    /**
     * Handles the return from the editable feedback detail. Result code 20 reloads the WebView and
     * reruns query id 2; result code 21 reruns the query without the reload. Only the feedback
     * types and w009037 refresh, and every other request is passed on to the superclass.
     */
    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case R.id.c001_lvquerylist_dispatch:
            if (resultCode == 20) {
                if ("w009047".equals(calltype) || "w009057".equals(calltype)
                        || "w009067".equals(calltype)
                        || "w009077".equals(calltype)
                        || "w009037".equals(calltype)) {
                    {
                        webViewObject.webView.reload();
                        QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
                                C020_QueryList.this, 0);
                        int queryid = 2;
                        cExecutor.setID(queryid);
                        cExecutor.setParam("queryid", queryid);
                        cExecutor.start();
                    }
                }
            } else if (resultCode == 21) {
                if ("w009047".equals(calltype) || "w009057".equals(calltype)
                        || "w009067".equals(calltype)
                        || "w009077".equals(calltype)
                        || "w009037".equals(calltype)) {
                    QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
                            C020_QueryList.this, 0);
                    int queryid = 2;
                    cExecutor.setID(queryid);
                    cExecutor.setParam("queryid", queryid);
                    cExecutor.start();
                }
            }

            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Opens this activity again as call type w009023 listing the 签到点 rows of one plan. id must
     * contain a colon; the part after it, for example "42" from "id:42", becomes 计划编号, with single
     * quotes doubled.
     */
    public void qiandaodianClick(String id) {
        String[] temp = id.split(":");
        // Using this class's name as the action, with the table and SQL as extras, lets the new
        // instance run the query through onCreate with query id 1.
        Intent intent = new Intent(C020_QueryList.class.getName(),
                Uri.parse(String.format("calltype://%s", "w009023")));
        StringBuffer sParam = new StringBuffer();
        sParam.append(
                "select 签到点电脑编号,签到点名称,签到点经度,签到点纬度,签到点状态,签到点图片 from 签到点 where 计划编号='")
                .append(temp[1].replace("'", "''")).append("'");
        intent.putExtra("QueryTable", "签到点");
        intent.putExtra("QueryCondition", sParam.toString());
        intent.putExtra("ReadOnly", true);
        startActivity(intent);
    }

    /**
     * Opens this activity again as call type w009022 with the 事件台帐 rows of the plan named after
     * the colon in id. Its result count is not returned here because startActivity is used.
     */
    public void shijianClick(String id)
    {
        String[] temp = id.split(":");
        Intent intent = new Intent(C020_QueryList.class.getName(),Uri.parse(String.format("calltype://%s", "w009022")));
        StringBuffer sParam = new StringBuffer();
        sParam.append("select ").append(getString(R.string.c020_queryfields)).append(" from 事件台帐")
            .append(" where ").append(" (计划编号='").append(temp[1].replace("'", "''")).append("') ");
        
        intent.putExtra("QueryTable", "事件台帐");
        intent.putExtra("QueryCondition", sParam.toString());
        intent.putExtra("ReadOnly", true);
        startActivity(intent);
    }
    
    /**
     * Opens the w006220 report list for the 安全设施故障 rows of the plan named after the colon in id,
     * using the field list from R.string.c001_queryfields.
     */
    public void guzhangClick(String id)
    {
        String[] temp = id.split(":");
        StringBuffer sParam = new StringBuffer();
        sParam.append("select ").append(getString(R.string.c001_queryfields)).append(" from 安全设施故障 ")
            .append(" where ").append(" (计划编号='").append(temp[1].replace("'", "''")).append("') ");
        
        Intent intent = new Intent("bpower.mobile.w006201_report",Uri.parse(String.format("calltype://%s", "w006220")));
        intent.putExtra("QueryTable", "安全设施故障 ");
        intent.putExtra("QueryCondition", sParam.toString());
        intent.putExtra("ReadOnly", true);
        startActivity(intent);
    }
}
