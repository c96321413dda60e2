package bpower.mobile.w009000_xuncha;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Xml2Data;
import bpower.mobile.w006200_report.C001_ViewAttachCursorAdapter;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.NumericWheelAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class C020_EventActivity extends BPowerRPCTabActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener {

    public String TAG = "C020_EventActivity";
    
	private String callformtype = "";// 调用该类的类型
	private GestureDetector detector;
	private int m_vid;
	private boolean bMultiPoint = false;//是否能采集多点
	private boolean m_ReadOnly = false;
	
	ArrayList<String> filepath = new ArrayList<String>();
	ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
	
	private String m_PlanID = "";
	
	private static final int MAX_TOUCHPOINTS = 10;
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private INIFile iniFile;
    private String[] months;
    private AlertDialog dg;
	
    private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	private static final String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";	
	private static final String RES_LAW = PublicTools.PATH_BPOWER + "law_array.xml";
	
	private String[] QueryData;
	private AttachAdapter attaAdapter;
	private AttachAdapter yangliAdapter;
	private PointAdapter pointAdapter;
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	private String sFullFileImageName;
	private String sImageName;
	private TabHost tabHost;
	private String m_guid;
	private String m_res_law;
	private String[] m_yCaiJiDian;
	private int mcaijidianindex;
	private float oldDist;
	private float oldarea;
	private final String PREFERENCE_NAME = "qiangxiu";
	
	private boolean b_first = true;
	private boolean bStrated = false;
	private String m_submittype = "1";
	private String m_getaddresstype = "0";
	private String m_bixucaijidian = "";
	private String m_getshowmaptype = "0";
	String bussforshort = "";
	private boolean m_bInfo = false;
	private boolean m_bYijiInfo = false;
	Data2Xml data2Xml;
	Xml2Data xml2data;
    C020_ReportInfo info;
    LinearLayout c020_lyt;
	@Override
	public void onREUser(BPowerRemoteExecutor exec, int w, Object msg, int xh, int length) {
		Message msgdata = new Message();
		// Reply codes arrive offset by 100; subtracting 100 makes them match the case labels in
		// handleGui. arg1 carries the status: 0 means done, -1 means error, and any other value
		// means progress text in obj.
		msgdata.what = w - 100;
		msgdata.arg1 = xh;
		msgdata.arg2 = length;
		msgdata.obj = msg;
		
		handleGui(msgdata);
	}

	/**
	 * This runs for every remote reply. The title resource depends on callformtype and stays 0 for
	 * types not listed here.
	 */
	private void handleGui(Message message) {
		int m_what = message.what;
		int m_xh = message.arg1 ;       
        
        int resid = 0;
        if ("w009030".equals(callformtype)) {
        	resid=R.string.c005_app_name;
		} else if("w009040".equals(callformtype)){
			resid=R.string.c020_app_name_weifa;
		}
		else if("w009050".equals(callformtype)){
			resid=R.string.c020_app_name_yongdu;
		}
		else if("w009060".equals(callformtype)){
			resid=R.string.c020_app_name_manjiaotong;
		}
		else if("w009070".equals(callformtype)){
			resid=R.string.c020_app_name_luneitingche;
		}
		else if("w009047".equals(callformtype)){
			resid=R.string.c020_app_name_weifa_fankuichuli;
		}
		else if("w009057".equals(callformtype)){
			resid=R.string.c020_app_name_yongdu_fankuichuli;
		}
		else if("w009067".equals(callformtype)){
			resid=R.string.c020_app_name_manjiaotong_fankuichuli;
		}
		else if("w009077".equals(callformtype)){
			resid=R.string.c020_app_name_luneitingche_fankuichuli;
		}
		else if("w009080".equals(callformtype)){
			resid=R.string.c020_app_name_query_shujucaiji;
		}
		else if("w009280".equals(callformtype)){
			resid=R.string.c020_app_name_query_zhanyongwajue;
		}
		else if("w009281".equals(callformtype)){
			resid=R.string.c020_app_name_query_feidaolubiaozhi;
		}
		else if("w009037".equals(callformtype)){
			resid=R.string.c020_app_name_anjianhecha;
		}
		else if("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)){
			resid=R.string.c020_app_name_query_shujucaiji_jiapei;
		}
		else if("w009087".equals(callformtype)){
			resid=R.string.c020_app_name_query_yinhuanzhenggai;
		}
        switch (m_what) {
        	case 0:
        		PublicTools.displayToast((String) message.obj);
        		// On a generic error the pressed button is re-enabled. The lookup may find
        		// nothing, so null is checked.
        		Button b = (Button) findViewById(m_vid);
        		if (b != null) {
					b.setEnabled(true);
				}
        		PublicTools.setActivityTitle(this, resid);
    			break;
        	
        	case 1:
				if (m_xh == 0) {
					if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						// QueryData[2] must hold at least two fields split by "!@!", and the
						// second one goes into the title; w009081 uses only the business short
						// name, so it ignores that field.
						String sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) + "-"+ bussforshort + "-" + QueryData[2].split("!@!")[1];
						if ("w009081".equals(callformtype)) {
							sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) + "-"+ bussforshort;
						}
						PublicTools.setActivityTitle(this, sTitle);
					}
					else {
						PublicTools.setActivityTitle(this, resid);	
					}
					
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						// The address type picks how the road name is filled. "0" takes it from
						// this reply, "1" opens the map picker, and "3" makes a further remote
						// call.
						if ("0".equals(m_getaddresstype)) {
							iniAddress(message.obj);
						}
						else if ("1".equals(m_getaddresstype)){
			                Intent intent = new Intent("bpower.mobile.baidumap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
			                if (intent != null) {
		        				intent.putExtra("GetAddr", true);
		        				intent.putExtra("Location", true);
		        				try {
		        					// The request code doubles as the string resource id, so the
		        					// result handler must check for the same value.
		        					startActivityForResult(intent, R.string.c001_app_name);
		        				}
		        				catch(Exception e)
		        				{
		        					// 地图无法打开时改用其他方式获取地址
		        					startGetAddress();
		        				}     				
							}  
						} 
						else if ("3".equals(m_getaddresstype)){
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
	        				// Id 8 matches the case 8 branch below, which puts the returned
	        				// address into the road-name field.
	        				cExecutor.setID(8);
	        				cExecutor.setCallId(8);
	        				cExecutor.start();  
						}
					}
					else if ("w009047".equals(callformtype) || "w009057".equals(callformtype) || "w009067".equals(callformtype) || "w009077".equals(callformtype) || "w009037".equals(callformtype) || "w009087".equals(callformtype)) {
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
        				cExecutor.setID(4);
        				cExecutor.setCallId(4);
        				cExecutor.start(); 	
					}
					else if ("w009080".equals(callformtype)) {
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(6);
        				cExecutor.setCallId(6);
        				cExecutor.start(); 
					}
					else if ("w009280".equals(callformtype)) {
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(6);
        				cExecutor.setCallId(6);
        				cExecutor.start(); 
					}
					else if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(10);
        				cExecutor.setCallId(10);
        				cExecutor.start(); 
					}
					
				} else if (m_xh == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	case 3:
				if (m_xh == 0) {
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						PublicTools.setActivityTitle(this, this.getString(resid));
	       				iniAddress(message.obj);
					}
				}
				break;
        	case 2:
        	case 5:
        	case 7:
				if (m_xh == 0) {
					AlertDialog dialog = new AlertDialog.Builder(C020_EventActivity.this) .setTitle("信息") 
							.setIcon(R.drawable.information).setMessage((String) message.obj) 
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								// After a successful save, this clears the cached images and both
								// XML stores before returning result 20 to the caller, so the next
								// report starts empty.
								public void onClick(DialogInterface dialog, int whichButton){
									// 删除文件
									PublicTools.delFile(ImagesPath);
									PublicTools.delFile(ImagesPath_tmp);
									xml2data.delXml();
									data2Xml.delXml();
									// The result code 20 must be set before backpress so the
									// caller receives it.
									setResult(20);
									backpress(); 
								}
							}).create();
					dialog.show();
				}
				else if (m_xh == 1) {
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				else if (m_xh == -1) {
					((Button) findViewById(m_vid)).setEnabled(true);
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "保存出错");
				}
				break;
        	case 4:
				if (m_xh == 0) {
					PublicTools.setActivityTitle(this, resid);
					if(message.obj!=null){
						iniAttaList_event((Cursor) message.obj);
					}
					
					PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
			        // Ends the pull-to-refresh animation on success only. On error it keeps
			        // spinning until the next refresh.
			        listView.onRefreshComplete();					

			        // Resetting this flag lets later calls show their progress dialog again.
			        m_bHideProgressDialog = false;
				} else if (m_xh == -1) {
	        		PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        		
        	case 6:
				if (m_xh == 0) {
					PublicTools.setActivityTitle(this, resid);
					if(message.obj!=null){
						// The reply text is shown only when arg2 reports a non-zero count.
						if (message.arg2 > 0) {
							PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "提示");
						}
					}
					m_bHideProgressDialog = false;
				} else if (m_xh == -1) {
	        		PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	case 10:
				if (m_xh == 0) {
					if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						String sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) +"-"+ bussforshort + "-" + QueryData[2].split("!@!")[1];
						if ("w009081".equals(callformtype)) {
							sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) +"-"+ bussforshort;
						}
						PublicTools.setActivityTitle(this, sTitle);
	        		}
					else {
						PublicTools.setActivityTitle(this, resid);	
					}					
					
					if(message.obj!=null){
						iniAttaList_event((Cursor) message.obj);
						// A positive arg2 means this record already has collected data, so the
						// user is warned that a new collection replaces it.
						if (message.arg2 > 0) {
							PublicTools.showMessage(C020_EventActivity.this, "该驾培数据已经采集，重新采集会覆盖原先采集的数据！", "提示");
						}
					}
					PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
			        listView.onRefreshComplete();					

			        m_bHideProgressDialog = false;
				}
				else if (m_xh == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	case 8:
				if (m_xh == 0) {
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						PublicTools.setActivityTitle(this, this.getString(resid));
	       				if(message.obj!=null){	
	       					String sAddr = (String)message.obj;
	       					((EditText) findViewById(R.id.c020_etdaolumingcheng)).setText(sAddr);
	       					// The returned address is written even when empty. An empty or missing
	       					// address then falls back to startGetAddress.
	       					if ("".equals(sAddr)) {
	       						startGetAddress();
							}
						}
						else{
							startGetAddress();
						}
					}
				}
				break;
        	case 9:
				if (m_xh == 0) {        				
					PublicTools.setActivityTitle(this, this.getString(resid));
					if (message.obj != null) {
						Bitmap bmp = (Bitmap)message.obj; 
						if(bmp!=null) {      
							Intent intentViewImage = new Intent("bpower.mobile.w006200_report.C001_ViewImages");
			    			// The image is passed as bytes in the intent extra rather than as a
			    			// Bitmap object.
			    			intentViewImage.putExtra("bmp", PublicTools.bitmap2Bytes(bmp));
			    			if (intentViewImage != null) {
			    				startActivity(intentViewImage);
			    			}
						}
					}		
				} else if (m_xh == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        }
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - 10);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Because the year wheel's index 10 is the current year, index 12 means two years ahead. A
        // February in a non-leap year gives maxDays 28.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted entry is today's day of month minus one, which is zero-based like the
        // wheel.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the kept day to the new month's length. Day index 30 (the 31st) moving to a
        // 28-day month becomes 28, which is index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }
    
    /**
     * This is the day wheel adapter. It paints the entry at currentValue blue with a sans-serif
     * face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentItem is set in getItem just before this runs, so the comparison is about the
            // row being built.
            if (currentItem == currentValue) {
            	view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index before the base class builds the view, so configureTextView can
            // tell whether this row is the highlighted one.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    private void logBS(String params)
    {
        // The display format comes from the system parameters. The time logged is server time, not
        // device time.
        SimpleDateFormat sDF=new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());

        ClientConst.logBS("submit params: "+params);
        ClientConst.logBS("submit ReportTime: "+sDF.format(PublicTools.getServerTime_Date()));
    }

	private String m_servertime = "";
	private int m_quality = 60;
	private int m_width;
	private int m_height;
	private int[] colors = { 0x30ff0000, 0x300000ff};

	// 提交数据
	private String genParams(){
		// Builds the submit payload as XML-like text wrapped in <数据项>. Free-text fields are
		// HTML-escaped before they are added.
		StringBuffer sParams = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		WheelView wheel_year = (WheelView) findViewById(R.id.c020_weifariqi_year);
		// Wheel indexes are zero-based. Below, year is offset by 10 from the current year, and
		// month and day get +1.
		int year1 = wheel_year.getCurrentItem();
		WheelView wheel_month = (WheelView) findViewById(R.id.c020_weifariqi_month);
		int month1= wheel_month.getCurrentItem();
		WheelView wheel_day = (WheelView) findViewById(R.id.c020_weifariqi_day);
		int day1 = wheel_day.getCurrentItem();
		
		WheelView wheel_year2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_year);
		int year2 = wheel_year2.getCurrentItem();
		WheelView wheel_month2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_month);
		int month2= wheel_month2.getCurrentItem();
		WheelView wheel_day2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_day);
		int day2 = wheel_day2.getCurrentItem();
		// 年份滚轮的第 10 项为当前年
		String dateweifariqi = String.format("%s-%s-%s 00:00:00", year1 - 10 + calendar.get(Calendar.YEAR), month1 + 1, day1 + 1);
		// The dates have no zero padding. With year index 8, month index 0 and day index 4, the
		// result is "<current year - 2>-1-5 00:00:00".
		String dateyujiwanchengshijian = String.format("%s-%s-%s 00:00:00", year2 - 10 + calendar.get(Calendar.YEAR), month2 + 1, day2 + 1);
		sParams.append("<数据项>");
		sParams.append(genParam("一级区域", getSpText(R.id.c020_spyijiquyu)));
		sParams.append(genParam("二级区域", getSpText(R.id.c020_sperjiquyu)));

		sParams.append(genParam(getString(R.string.c020_weifaxingwei), getSpText(R.id.c020_spweifaxingwei)));
		sParams.append(genParam(getString(R.string.c020_daolumingcheng), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdaolumingcheng)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_dangshiren), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdangshiren)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_chuliyijian), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etchuliyijian)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_dangshirentel), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdangshirentel)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaoren), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaoren)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaoshijian), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaoshijian)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaobumen), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaobumen)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_weifariqi), Delphi.HtmlEscape(dateweifariqi, false)));
		sParams.append(genParam(getString(R.string.c020_yujiwanchengshijian), Delphi.HtmlEscape(dateyujiwanchengshijian, false)));
		// The plan number is appended as is and may be an empty string.
		sParams.append(genParam("计划编号", m_PlanID));
	
		sParams.append("</数据项>");
		
		return sParams.toString();
	}
}
