/*
 * Runs the managed-object search prepared by C007 and routes the user by the number of hits.
 * onCreate turns the Intent extras into m_sSQL, and queryObject starts QueryObjectExecutor, whose
 * internalRun sends that SQL through remoteQuery and keeps the rows in m_cQueryResult. Results
 * come back through onREBegin (wait dialog), onREDone (no hits finishes, one hit opens C006
 * directly, several show a tappable list) and onREError. m_cQueryResult is shared by the executor
 * and the handlers, which reposition it before reading column 0 as the record key.
 */
package bpower.mobile.w006140_objreg;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

public class C008_ObjectQryResultActivity extends BPowerRPCActivity
{
    /**
     * Half-width in degrees of the search box; with a longitude of 113.2640000 the box spans
     * 113.2635000 to 113.2645000, and latitude is widened the same way.
     */
    private static final double NEAR_AREA_DIFF = 0.0005; //查询附近对象的范围差
    private Intent m_Intent;
    private String m_sSQL;
    private ListView m_cResultListView;
    private Cursor m_cQueryResult;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this,R.layout.c008_objreg_qry_result,w6140_const.APP_NAME);

        m_Intent = getIntent();
        int nQueryType = m_Intent.getIntExtra("QueryType", 0);
        
        String sWhere="";
        // Single quotes are doubled before the value is placed inside '...' in the WHERE clause.
        String sObjType = escapeSqlText(m_Intent.getStringExtra("ObjectType"));
        
        if (nQueryType==1)
        {   //名称查询
            String sObjName = escapeSqlText(m_Intent.getStringExtra("ObjectName"));
            // %% yields a literal percent sign, so a name "abc" becomes LIKE '%abc%', a substring
            // match.
            sWhere = String.format("对象类型='%s' AND 对象名称 LIKE '%%%s%%'" , sObjType, sObjName);
            
            int nQryObjKind = m_Intent.getIntExtra("QueryObjectKind", 0);
            // Kind 1 keeps rows whose longitude and latitude are both null or 0, kind 2 keeps rows
            // where both are non-zero, and 0 adds no coordinate filter.
            switch(nQryObjKind)
            {
            case 1:
            	sWhere += " AND (ISNULL(经度,0)=0 AND ISNULL(纬度,0)=0)";
            	break;
            case 2:
            	sWhere += " AND (ISNULL(经度,0)<>0 AND ISNULL(纬度,0)<>0)";
            	break;
            default:
            	break;
            }
        }else
        {   //位置查询
            // Read as double, matching the double extras C007 puts; a missing extra falls back to
            // 0.0.
            double fLng = m_Intent.getDoubleExtra("Lng",0.0);
            double fLat = m_Intent.getDoubleExtra("Lat",0.0);
            
            double fMinLng = fLng - NEAR_AREA_DIFF;
            double fMaxLng = fLng + NEAR_AREA_DIFF;
            double fMinLat = fLat - NEAR_AREA_DIFF;
            double fMaxLat = fLat + NEAR_AREA_DIFF;
            
            // BETWEEN makes both ranges inclusive, and the bounds are printed with seven decimals.
            sWhere = String.format("对象类型='%s' AND (经度  between %.7f and %.7f) AND (纬度 between %.7f and %.7f)" 
                    , sObjType, fMinLng, fMaxLng, fMinLat, fMaxLat);
        }
        // Results are sorted by name; 管理对象电脑编号 is first in the select list, and column 0 of the
        // result cursor is what later becomes the key.
        m_sSQL = String.format("SELECT 管理对象电脑编号,对象名称,地址 FROM %s WHERE %s ORDER BY 对象名称","管理对象台帐",sWhere);

        queryObject();
    }

    //SQL文本中的单引号转义
    private static String escapeSqlText(String sText)
    {
        // For example O'Neil becomes O''Neil; null passes through unchanged.
        return sText == null ? null : sText.replace("'", "''");
    }

    /**
     * Request id tagging this executor so onREBegin, onREDone and onREError can tell its events
     * apart.
     */
    private static final int ID_QUERY = 801; 
    //查询符合条件的管理对象数量
    private void queryObject()
    {
        // This activity is passed as the wait callback, with flags 0.
        QueryObjectExecutor cExecutor = new QueryObjectExecutor(this,0);
        cExecutor.setID(ID_QUERY);
        cExecutor.start();
    }
    
    private void showOnlyObject()
    {
        PublicTools.displayToast("仅有一个符合条件的管理对象!");
        //获取第一条记录(实际只有一条)
        m_cQueryResult.moveToFirst();
        regObject(m_cQueryResult.getString(0));
    }
    
    protected void regObject(String key)
    {
        // finish() after starting C006 removes the result screen, for both the single-hit path and
        // a tap in the list.
        Intent intent = new Intent().setClass(this,C006_ObjectRegMainActivity.class).putExtra("key", key);
        startActivity(intent);
        finish();
    }

    private void showObjectList()
    {
        PublicTools.displayLongToast("有多个符合条件的管理对象,点击一个对象可进入登记界面!");

        m_cResultListView = (ListView) findViewById(R.id.c008_query_result);
        //设置结果集适配器
        C008_QueryResultListAdapter adapter = new C008_QueryResultListAdapter(this,m_cQueryResult, true);
        m_cResultListView.setAdapter(adapter);
        //设置结果集单击事件
        m_cResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //定位结果集
                m_cQueryResult.moveToPosition(position);
                //登记管理对象
                regObject(m_cQueryResult.getString(0));
            }
        });
        m_cResultListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
            {
            }
            
            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        });
    }
    
    class QueryObjectExecutor extends AndroidRPCThreadExecutor
    {
        public QueryObjectExecutor(BPowerKernelWaitCallback iProc, int nFlags)
        {
            super(ClientKernel.getKernel(),C008_ObjectQryResultActivity.this,iProc,nFlags);
        }

        protected int internalRun()
        {
            // Any earlier cursor is closed before the field is replaced with a new one.
            if ( (m_cQueryResult != null) && (!m_cQueryResult.isClosed()))
            {   //关闭原有记录集
                m_cQueryResult.close();
            }
            
            int nRet; 
            AndroidDatasetExport cExport = new AndroidDatasetExport(m_cActivity,"","管理对象",null);
            
            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
            cQryParam.SQL = m_sSQL;
            cQryParam.ReleaseType = 1;
            // The return value is treated as a row count: non-negative means success, negative
            // means failure.
            nRet = remoteQuery(cQryParam, 300); 
            // Kept in the inherited m_nTotalResult; onREDone branches on getTotalResultInt.
            m_nTotalResult = nRet;

            if (nRet>=0)
            {   //得到结果集
                // The cursor is built from the export only after the remote rows have arrived, and
                // reaches the handlers through m_cQueryResult.
                m_cQueryResult = cExport.query(new String[]{"_id"});
            }else
            {
                // A negative count returns 57345 instead of 0, and m_cQueryResult is left without
                // a new cursor.
                return 57345;
            }
            return 0;
        }
    }
    
    public void onREBegin(BPowerRemoteExecutor cExec, int nID)
    {
        String sCaption;
        // Both branches give the same caption, since ID_QUERY is the only request.
        switch(nID)
        {
        case ID_QUERY:
            sCaption = "正在查询管理对象数据……";
            break;
        default:
            sCaption = "正在查询管理对象数据……";
            break;
        }
        createWaitDialog(this, cExec, nID,null, sCaption, false);
    }
    
    public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
    {
        // Base handling runs first, then the result is routed by request id.
        super.onREDone(cExec, nID, cResult);
        switch (nID)
        {
        case ID_QUERY:
            // 0 rows finishes with a toast, exactly 1 opens registration directly, more than 1
            // fills the list; any other value does nothing.
            int nTotalResult = ((BPowerRPCThreadExecutor)cExec).getTotalResultInt();
            if (nTotalResult==0)
            {   //无数据
                showNoObject();
            }else
            if (nTotalResult==1)
            {   //查询得到一个对象
                showOnlyObject();
            }else
            if (nTotalResult>1)
            {   //有多个对象,需要显示选择列表
                showObjectList();
            }
            break;
        }
    }

    private void showNoObject()
    {
        PublicTools.displayToast("没有符合条件的管理对象");
        finish(); 
    }
    
    public void onREError(BPowerRemoteExecutor cExec,int nID,int nCode,String sError)
    {
        super.onREError(cExec,nID,nCode,sError);
        // A plain cancel only shows a toast and leaves the screen open; every other error names
        // the failed operation and closes the screen.
        if (BPowerRemoteExecutor.ERR_CANCELED==nCode)
        {   //用户取消
            PublicTools.displayToast("已取消");
        }else
        {   //真的发生错误
            String sMsg;
            switch(nID)
            {
            case ID_QUERY:
                sMsg = "查询";
                break;
            default:
                sMsg = "未知操作";
                break;
            }
            // isCanceled separates a run cancelled but reported under another code from a real
            // failure, whose text comes from getErrorMessage.
            if (cExec.isCanceled())
            {
                PublicTools.displayToast("已取消'"+sMsg+"'操作!");
            }else
            {
                PublicTools.displayToast(String.format("'"+sMsg+"'操作失败: %s",cExec.getErrorMessage()));
            }
            finish(); 
        }
    }
    
}
