/*
 * Search form for managed objects: the user picks a type from a spinner filled from an INI file,
 * then searches by name, searches around the current GPS position, or opens the registration
 * screen for a new object. Both searches pass their criteria to C008_ObjectQryResultActivity as
 * Intent extras, with QueryType 1 for a name search and 2 for a location search. WorkID and
 * WorkName from the launching Intent are copied into w6140_const fields before the layout is
 * built.
 */
package bpower.mobile.w006140_objreg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

public class C007_ObjectQryCondActivity extends BPowerBaseActivity implements View.OnClickListener
{
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent m_Intent = getIntent();
        // Stored in fields of w6140_const rather than in this instance, so they are shared rather
        // than per-screen.
        w6140_const.WorkID = m_Intent.getStringExtra("WorkID");
        w6140_const.WorkName = m_Intent.getStringExtra("WorkName");
        
        // The layout comes before initControls because initButtons and initSpinner look views up
        // by id.
        PublicTools.setActivityLayout(this, R.layout.c007_objreg_qry_cond,w6140_const.APP_NAME);
        initControls();
    }

    private void initControls()
    {
        //初始化控制按钮
        initButtons();

        //初始化对象类型列表框
        if (PublicTools.fileExist(ClientConst.CEPARAM_INI))
        {
            // Read as GBK; the "管理对象类型" section is the source passed to initSpinner for the type
            // list. When the INI file is absent the spinner is left unfilled.
            INIFile cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
            PublicTools.initSpinner(this, cIniFile, "管理对象类型", R.id.c007_object_type);
        }
    }

    private void initButtons()
    {
        Button btnQuery = (Button) findViewById(R.id.c007_query);
        btnQuery.setOnClickListener(this);
        
        Button btnQueryNear = (Button) findViewById(R.id.c007_query_near);
        btnQueryNear.setOnClickListener(this);
        
        Button btnAddObject = (Button) findViewById(R.id.c007_add_object);
        btnAddObject.setOnClickListener(this);
        
        Button btnClose = (Button) findViewById(R.id.c007_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.c007_query)
        {   //查询
            String sObjType = PublicTools.getSpText(this, R.id.c007_object_type);
            // A name search needs both a type and a name; an empty value shows a toast and nothing
            // is started.
            if ("".equals(sObjType))
            {
                PublicTools.displayLongToast("请选择对象类型!");
                return;
            }
            String sObjName = PublicTools.getEditText(this, R.id.c007_object_name);
            if ("".equals(sObjName))
            {
                PublicTools.displayLongToast("请录入对象名称!");
                return;
            }
            int nQryObjKind;
            // Mapping for QueryObjectKind: c007_unreg gives 1, c007_reg gives 2, neither checked
            // gives 0; C008 turns 1 and 2 into coordinate filters and adds nothing for 0.
            if (PublicTools.isRadioChecked(this, R.id.c007_unreg))
        	{
            	nQryObjKind = 1;
        	}else if (PublicTools.isRadioChecked(this, R.id.c007_reg))
        	{
        		nQryObjKind = 2;
        	}else
        	{
        		nQryObjKind = 0;
        	}
            
            //打开对象查询结果界面
            Intent intent = new Intent().setClass(this,C008_ObjectQryResultActivity.class).putExtra("QueryType", 1).putExtra("ObjectType", sObjType)
                    .putExtra("ObjectName", sObjName).putExtra("QueryObjectKind", nQryObjKind);
            startActivity(intent);
        }else 
        if (v.getId() == R.id.c007_query_near)
        {   //查询附近的管理对象
            // Unlike the name search, an empty type is not rejected here and is passed on as is.
            String sObjType = PublicTools.getSpText(this, R.id.c007_object_type);
            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
            // getGPSInfo fills cGPSInfo in place.
            ClientKernel.getMobile().getGPSInfo(cGPSInfo);
            
            double fLat = cGPSInfo.Latitude;
            double fLng = cGPSInfo.Longitude;
            
            // Latitude and longitude both 0.0 is taken to mean no position was obtained, and the
            // search is not started.
            if ( (fLat==0.0) && (fLng==0.0) )
            {   //GPS无信号
                PublicTools.displayLongToast("不能取得当前位置,\r请移动到GPS信号良好的地方再试!");
                return;
            }
            
            //打开对象查询结果界面(坐标以double传递,结果界面按double读取)
            Intent intent = new Intent().setClass(this,C008_ObjectQryResultActivity.class).putExtra("QueryType", 2).putExtra("ObjectType", sObjType)
                    .putExtra("Lng", fLng).putExtra("Lat", fLat);
            startActivity(intent);
        }else
        if (v.getId() == R.id.c007_add_object)
        {   //新增对象
            String sObjType = PublicTools.getSpText(this, R.id.c007_object_type);
            // An empty "key" is what C006 receives for a new object, whereas C008 passes a record
            // key to open an existing one.
            Intent intent = new Intent().setClass(this,C006_ObjectRegMainActivity.class).putExtra("ObjectType", sObjType).putExtra("key", ""); 
            startActivity(intent);
        }else 
        if (v.getId() == R.id.c007_close)
        {   //关闭
            finish();
        }
    }
}
