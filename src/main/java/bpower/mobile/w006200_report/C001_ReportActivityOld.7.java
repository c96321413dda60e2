package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 *报修界面
 */
public class C001_ReportActivityOld extends BPowerRPCTabActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, GestureDetector.OnGestureListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshListView.OnRefreshListener{
    /**
     * Dialog view that holds c001_ettuihuishuoming; it must be inflated before the
     * c001_spxuanzetuihui spinner fires.
     */
    private View textEntryView;
    private INIFile iniFile;
    private boolean bStrated = false;// 是否完成初始化的标记
    private boolean bResponse = false;// 是否响应下拉列表事件的标记

    /**
     * Form type code; it decides which description template is used and whether leaving asks for
     * confirmation.
     */
    private String callformtype;//调用窗体类型，和字典有关的窗体的判断标记

    /**
     * Index 3 is parsed as a start time in yyyy-MM-dd HH:mm:ss; index 6 replaces "%设备类型" in the
     * description templates.
     */
    private String[] QueryData;//查询到的数据

    private boolean m_ReadOnly = false;//界面是否只读
    private TabHost tabHost;//选项卡对象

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

                        // Choosing "否" only closes the dialog, so the user stays on the form.
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).show();
        } else {
            backpress();
        }
    }

    private void backpress(){
        // Only form w006200 stores its level-1 and level-2 regions, under the "qiangxiu"
        // preferences. commit writes synchronously, so the values are saved before the activity
        // finishes.
        if("w006200".equals(callformtype)){
            SharedPreferences mySharedPreferences = getSharedPreferences("qiangxiu", MODE_PRIVATE);   //获取SharedPreferences对象
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            String sKey = getString(R.string.c001_yijiquyu);
            editor.putString(sKey, this.getSpText(R.id.c001_spyijiquyu));
            sKey = getString(R.string.c001_erjiquyu);
            editor.putString(sKey, this.getSpText(R.id.c001_sperjiquyu));
            editor.commit();
        }
        // Called directly on the superclass, because this.onBackPressed would show the
        // confirmation dialog again.
        super.onBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Selection events are ignored until bStrated is set, so the first selections a spinner
        // fires after it gets an adapter do not overwrite the form.
        if (bStrated) {
            if(parent.getId()==R.id.c001_spxuanzetuihui){
                EditText txttuihuishuoming = (EditText) textEntryView
                        .findViewById(R.id.c001_ettuihuishuoming);
                // The selected view is cast to TextView, which holds while the spinner uses
                // simple_spinner_item rows.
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
                            // The template is looked up by the selected type's text inside the
                            // section named by the string resource. An unknown type yields "",
                            // which clears the text just copied above.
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
                            // replaceAll reads its second argument as a regex replacement, so a $
                            // or backslash in QueryData[6] is taken as a group reference or
                            // escape, not as literal text.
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
                    // The selected level-1 region name is used as an INI section, with entries
                    // under keys "1".."Count". Count=3 reads keys "1", "2" and "3"; a missing
                    // section gives Count 0 and an empty level-2 list.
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
                    // Every spinner that gets a new adapter is registered with this listener
                    // again, so each level's selection fills the next level in turn.
                    spsheshileixing.setOnItemSelectedListener(C001_ReportActivityOld.this);

                    // The damage list comes from the section "损坏程度", or from "道路损坏类型" for road
                    // facilities. The bus-facility branch below never reads it.
                    String sunhuai = "损坏程度";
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
                        // Road facilities also fetch their dictionary from the server. ID 10 has
                        // no case in onREBegin, so the progress dialog shows the generic message.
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
                // Outside road facilities the fault types come from the fixed section "故障类型"; for
                // road facilities the chosen facility type is itself the section name.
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
                // The section rule matches the facility-type branch: "故障描述" by default, or the
                // chosen fault type's text for road facilities.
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
                // Runs only when the timeout setting exists; the selected item's text is the key
                // whose value is the number of hours to add to QueryData[3].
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
                        // A missing key leaves stxt null, and a null or non-numeric value makes
                        // valueOf throw; the empty catch keeps ihur at 0, so the deadline is left
                        // unchanged.
                        ihur = Integer.valueOf(stxt);
                    }catch(Exception e){}
                    // Only a positive hour count rewrites the timeout field; 0 or a negative value
                    // leaves the shown deadline as it was.
                    if(ihur > 0){
                        Calendar calendar = Calendar.getInstance();//获得一个日历
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
                        try {
                            // QueryData[3] must match yyyy-MM-dd HH:mm:ss. Adding hours through
                            // Calendar rolls over into the next day, so 22:00 plus 5 hours gives
                            // 03:00 the following day.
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
        boolean bcancle = true;
        if (!m_bHideProgressDialog) {
            String sTitle = "请稍候...";
            String sMsg = "正在处理数据...";
            // IDs 1 to 4 pick the message; any other ID keeps the generic "正在处理数据...". Cases 2 and
            // 3 show the same text.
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
        // The event goes to the activity's own touch handling first; the gesture detector's result
        // decides whether the view consumes it.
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

    private GestureDetector detector;//手势对象

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if(e1!=null&&e2!=null){
            //左滑
            if(e1.getX()-e2.getX()>120){
                int index = tabHost.getCurrentTab();
                if(index==tabHost.getTabContentView().getChildCount()-1){
                    // Left swipe wraps around: on the last tab the index becomes -1, so the +1
                    // below lands on tab 0. With 3 tabs, a swipe on tab 2 goes to tab 0.
                    index = -1;
                }
                tabHost.setCurrentTab(index+1);
            }else if(e1.getX()-e2.getX()< -120){
                int index = tabHost.getCurrentTab();
                if(index==0){
                    // Right swipe wraps the other way: on tab 0 the index becomes the tab count,
                    // so the -1 below lands on the last tab. With 3 tabs, a swipe on tab 0 goes to
                    // tab 2.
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
        // ID 4 maps to the attachment-query message in onREBegin, but with the dialog hidden that
        // message is not shown.
        cExecutor.setID(4);
        cExecutor.setCallId(4);
        cExecutor.start();
    }
}
