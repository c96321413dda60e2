package bpower.mobile.w009000_xuncha;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ChinaAlphabetComparator;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006200_report.C001_ViewAttachCursorAdapter;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

public class C020_EventActivity extends BPowerRPCTabActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener {
	private final static String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";// 巡查常数配置文件

	private final static String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/"; // 图片保存路径
	LinearLayout c020_lyt;
	private TabHost tabHost;
	private String callformtype;
	private INIFile iniFile; // 巡查常数INI文件

	private String[] QueryData; // 事件信息
	private PointAdapter pointAdapter; // 巡查点适配器	
	private AttachAdapter attaAdapter; // 采集数据适配器
	private AttachAdapter yangliAdapter; // 采集样例适配器
	private C001_ViewAttachCursorAdapter viewattaAdapter; // 反馈信息适配器
	private int[] colors;
    private String m_res_law;
	/***
	 * *** 流程公用 ***
	 */
	private void iniTabHost_weifa(int mtype) {
		// ******* 初始化界面控件 *******
		tabHost = this.getTabHost();

		// ******* 绑定 事件信息 *******
		String sBase = getString(R.string.c001_baseinfor);
		String sAtta = getString(R.string.c001_attainfor);
		int resid=R.id.c020_tab_baseinfor_weifa;
		
		// Mode 1 uses the read-only base information layout and also adds the feedback tab and the
		// feedback rows.
		if(mtype==1)
			resid=R.id.c020_tab_baseinfor_weifa_view;
		
		View baseinfor_event = (View) this.findViewById(resid);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		// ******* 绑定 采集数据 *******
		View viewatta = (View) this.findViewById(R.id.c001_atta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);

		c020_lyt = (LinearLayout)findViewById(R.id.c020_lyt);
	
		// 添加 "事件信息"
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(resid));

		tabHost.addTab(tabHost.newTabSpec(sAtta).setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta));



		if(mtype==1){
			
			// ******* 绑定 回复 *******
			String sAttaguzang = getString(R.string.c001_guzhangattainfor);
			View viewattaguzang = (View) this.findViewById(R.id.c001_viewatta);
			viewattaguzang.setVisibility(View.VISIBLE);
			viewattaguzang.setOnTouchListener(this);
			viewattaguzang.setLongClickable(true);
			
			tabHost.addTab(
					tabHost.newTabSpec(sAttaguzang)
							.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
							.setContent(R.id.c001_viewatta));
	
			
			// *******   绑定  回复   *******
			ViewGroup vg = (ViewGroup) findViewById(R.id.c020_llfankuichuli);
			// One row is created per QueryData entry, so QueryData must be set before this runs in
			// mode 1.
			int icount=QueryData.length;
			for(int i=0;i<icount;i++){
				
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);  
				TextView text = new TextView(this);  
				text.setSingleLine(false);
				text.setGravity(Gravity.LEFT);
				text.setTextSize(20.0F);
				ll.addView(text, new LinearLayout.LayoutParams(
						                            LinearLayout.LayoutParams.FILL_PARENT, 
						                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.7F));  
				TextView text2 = new TextView(this);  
				text2.setSingleLine(false);
				text2.setGravity(Gravity.LEFT);
				text2.setTextSize(20.0F);
				ll.addView(text2, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, 
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.3F));  

				vg.addView(ll,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					                    ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			vg.setVisibility(View.VISIBLE);
		}
		
		PublicTools.setTabTextSize(this, 20.0F);
	}

	/**
	 * Event mode shows only base information and the feedback list. There is no data collection
	 * tab.
	 */
	private void iniTabHost_event() {
		// ******* 初始化界面控件 *******
		tabHost = this.getTabHost();

		// ******* 绑定 事件信息 *******
		String sBase = getString(R.string.c001_baseinfor);
		String sAtta = getString(R.string.c001_guzhangattainfor);
		View baseinfor_event = (View) this.findViewById(R.id.c020_tab_baseinfor_envent);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		// ******* 绑定 反馈 *******
		View viewatta = (View) this.findViewById(R.id.c001_viewatta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c020_tab_baseinfor_envent));

		tabHost.addTab(
				tabHost.newTabSpec(sAtta).setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
						.setContent(R.id.c001_viewatta));

		
		PublicTools.setTabTextSize(this, 20.0F);
	}

	/**
	 * 初始化事件界面输入控件"反馈信息" *
	 */
	private void iniQueryData_FanKui(int resid) {
		boolean isNotOk=false;
		// 反馈信息
		ViewGroup vg = (ViewGroup) findViewById(resid);
		int icn=QueryData.length;
		for (int i = 0; i < icn; i++) {
			// The refusal flag only turns on once its row is reached and then stays on, so the
			// relabelling and hiding below affect only rows that come after the approval result
			// row in QueryData.
			if("审批结果!@!不许可".equals(QueryData[i]))
				isNotOk=true;
			
			// Child i must be the row built for QueryData[i]: iniTabHost_weifa(1) adds one
			// two-column row per entry, so it has to run first and over the same array.
			ViewGroup vw = (ViewGroup) vg.getChildAt(i);
			// Background colours cycle through colors, which must be non-empty. With two colours,
			// rows 0, 1, 2 get colours 0, 1, 0.
			int colorPos = i % colors.length;
			if (QueryData[i].startsWith("审批结果!@!")) {
				vw.setBackgroundColor(Color.RED);
			} else {
				vw.setBackgroundColor(colors[colorPos]);
			}
			for (int j = 0; j < 2; j++) {
				TextView txtview = (TextView) vw.getChildAt(j);
				
				// Each entry is "label!@!value". Column 0 shows the label and column 1 the value,
				// or nothing when there is no separator.
				String[]tmp = QueryData[i].split("!@!") ;
				String text = QueryData[i].split("!@!")[j];
				if(j==1){
					if(tmp.length>1){
						txtview.setText(QueryData[i].split("!@!")[j]);
					}else{
						txtview.setText("");
					}
				}else{
					// After a refusal, the approval labels are shown with refusal or application
					// wording instead of the stored label.
					if(isNotOk){
						if(QueryData[i].startsWith("准予行政许可的非道路标志版面内容!@!")){
							text = "申请的非道路标志版面内容";
						}else if(QueryData[i].startsWith("准予行政许可决定书文号!@!"))
							text = "不予行政许可决定书文号";
						txtview.setText(text);
					}else{
						txtview.setText(QueryData[i].split("!@!")[j]);
					}				
				}
				
				txtview.setVisibility(View.VISIBLE);
				// The "_id" entry stays in the list so that row positions line up, but it is never
				// shown.
				if (QueryData[i].startsWith("_id!@!")) {
					txtview.setVisibility(View.GONE);
				}

				// After a refusal, the text of the quantity, location and period rows is hidden,
				// but the row keeps its background colour.
				if(isNotOk){
					if(QueryData[i].startsWith("准予行政许可块数!@!")
							||QueryData[i].startsWith("准予行政许可地点!@!")||
							QueryData[i].startsWith("准予行政许可期限!@!")){
						txtview.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 初始化事件界面输入控件 *
	 */
	private void iniQueryData() {
		
			// ******* 绑定 值 *******
			((TextView) this.findViewById(R.id.c020_txtshijianid)).setText(QueryData[0]);
			((TextView) this.findViewById(R.id.c020_txtyonghuhao)).setText(QueryData[1]);
			((TextView) this.findViewById(R.id.c020_txtyonghuming)).setText(QueryData[2]);
			((TextView) this.findViewById(R.id.c020_txtcanyurenyuan)).setText(QueryData[3]);
			((TextView) this.findViewById(R.id.c020_txtdengjishijian)).setText(QueryData[4]);
			((TextView) this.findViewById(R.id.c020_txtjingdu)).setText(QueryData[5]);
			((TextView) this.findViewById(R.id.c020_txtweidu)).setText(QueryData[6]);
			((TextView) this.findViewById(R.id.c020_txtfashengdidian)).setText(QueryData[7]);
			((TextView) this.findViewById(R.id.c020_txtyewuleixing)).setText(QueryData[8]);	
			((TextView) this.findViewById(R.id.c020_txtyewuzileixing)).setText(QueryData[9]);		
			((TextView) this.findViewById(R.id.c020_txtdanhao)).setText(QueryData[10]);

			((TextView) this.findViewById(R.id.c020_txtduixiangleixing)).setText(QueryData[11]);
			((TextView) this.findViewById(R.id.c020_txtduixiangmingcheng)).setText(QueryData[12]);
			((TextView) this.findViewById(R.id.c020_txtduixiangmiaoshu)).setText(QueryData[13]);
			((TextView) this.findViewById(R.id.c020_txtbeizhu)).setText(QueryData[14]);
			((TextView) this.findViewById(R.id.c020_txtchulijieguo)).setText(QueryData[15]);
			((TextView) this.findViewById(R.id.c020_txtzhuangtai)).setText(QueryData[16]);
			((TextView) this.findViewById(R.id.c020_txtjihuabianhao)).setText(QueryData[17]);
			((TextView) this.findViewById(R.id.c020_txtzhuanbanshijian)).setText(QueryData[18]);
	}

	/**
	 * 初始化采集数据列表，记录列表 *
	 */
	private void iniAttaList_event(Cursor cursor) {
		PullToRefreshListView lvatta = (PullToRefreshListView) this.findViewById(R.id.c001_lvviewatta);
		//***反馈调用数据适配器***
		viewattaAdapter = new C001_ViewAttachCursorAdapter(this,cursor,true,callformtype);
		
		lvatta.setAdapter(viewattaAdapter);
		lvatta.setOnRefreshListener(this);
		lvatta.setOnItemClickListener(this);
	}

	/**
	 * 初始化采集数据列表，记录列表 *
	 */
	private void iniAttaList_weifa() {
		ListView lvatta = (ListView) this.findViewById(R.id.c001_lvatta);
		attaAdapter = new AttachAdapter(this);
		lvatta.setAdapter(attaAdapter);
		lvatta.setOnTouchListener(this);
		lvatta.setLongClickable(true);

	}

	/**
	 * 初始化巡查点列表 *
	 */
	private void iniPointList() {
		ListView lvpoint = (ListView) this.findViewById(R.id.c020_lvpoint);
		pointAdapter = new PointAdapter(this);
		lvpoint.setAdapter(pointAdapter);
		lvpoint.setOnTouchListener(this);
		lvpoint.setLongClickable(true);
	}

	/**
	 * 初始化采集样例列表 *
	 */
	private void iniYangliList() {

		ListView lvyangli = (ListView) this.findViewById(R.id.c020_lvyangli);
		yangliAdapter = new AttachAdapter(this, 1);

		// Arrays from m_res_law take priority, and the built-in resources are used only when a
		// lookup returns null.
		String[] yanglipaths = PublicTools.getStringArray(m_res_law,"shujucaiji_yanglipaths");
		if(yanglipaths==null)
			yanglipaths = getResources().getStringArray(R.array.shujucaiji_yanglipaths);
		String[] yanglirem = PublicTools.getStringArray(m_res_law,"shujucaiji_yanglirem");
		if(yanglirem==null)
			yanglirem = getResources().getStringArray(R.array.shujucaiji_yanglirem);

		// Sample items are added only when both arrays have the same length. Otherwise the sample
		// list stays empty.
		if (yanglipaths != null && yanglirem != null) {
			if (yanglirem.length == yanglipaths.length) {
				AttachInfor aitem;
				int icn = yanglipaths.length;
				for (int i = 0; i < icn; i++) {
					aitem = new AttachInfor();
					// For example, yanglipaths[i] = "a.jpg" gives ImagesPath + "采集样例/a.jpg". The
					// display name is the last path segment of yanglipaths[i].
					aitem.sFilePath = String.format("%s%s%s", ImagesPath, "采集样例/", yanglipaths[i]);
					File file = new File(yanglipaths[i]);
					aitem.sFileName = file.getName();// 文件名称
					aitem.sFileType = yanglirem[i];
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The time shown is the server time when the list is loaded, not the file's
					// own time.
					aitem.Time = formatter2.format(PublicTools.getServerTime_Date());
					yangliAdapter.addAttach(aitem);
				}
			}
		}

		lvyangli.setAdapter(yangliAdapter);
		lvyangli.setOnTouchListener(this);
		lvyangli.setLongClickable(true);

	}

	/**
	 * 启动获取参数的后台任务 *
	 */
	private void startGetAddress() {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();
	}

	/**
	 * 初始化下拉框
	 */
	private void iniCombox_weifa(int mtype) {
		// If the INI file is absent, no spinner gets an adapter and no listener is set.
		if (PublicTools.fileExist(FaultParam) == true) {
			FileInputStream cFileIn;
			try {
				cFileIn = new FileInputStream(FaultParam);
				// ****获取INI文件*****
				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
				
				// Modes 1 and 2 only load the advice template spinner and return, so the region
				// and violation setup below runs only for mode 0.
				if(mtype==1||mtype==2){
					int resid=R.string.c001_guzhangchuliyijian;

					if(mtype==2){
						resid=R.string.c001_guzhangyanshoumiaoshu_old;
					}
						
					// ****获取处理建议模板INI文件*****
					int iCount = iniFile.getIntegerProperty(getString(resid), "Count",0);
					String[] arychuliyijianmoban = new String[iCount];
					for (int i = 0; i < iCount; i++) {
						arychuliyijianmoban[i] = iniFile.getStringProperty(getString(
								resid), String.valueOf(i + 1), "");
					}
					// ****加载处理建议模板INI文件*****
					Spinner spchuliyijianmoban = (Spinner) this.findViewById(R.id.c020_spchuliyijianmoban);
					ArrayAdapter<String> aaAdapterchuliyijianmoban = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, arychuliyijianmoban);
					aaAdapterchuliyijianmoban.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spchuliyijianmoban.setAdapter(aaAdapterchuliyijianmoban);
					spchuliyijianmoban.setOnItemSelectedListener(this);
					
					return;
				}
				// ****获取"辖区"INI文件*****
				if(mtype==0){
					int iCount = iniFile.getIntegerProperty("辖区", "Count",0);
					String[] aryyijiquyu = new String[iCount];
					for (int i = 0; i < iCount; i++) { // 辖区个数
						aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
					}
					// ****加载"辖区"INI文件*****
					Spinner spyijiquyu = (Spinner) this.findViewById(R.id.c020_spyijiquyu);
					ArrayAdapter<String> aaAdapterYiJi = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, aryyijiquyu);
					aaAdapterYiJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spyijiquyu.setAdapter(aaAdapterYiJi);
					spyijiquyu.setOnItemSelectedListener(this);
			        SharedPreferences sharedPreferences = this.getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			        
					// The saved region defaults to the first entry. A saved value that is no
					// longer in the list falls back to position 0.
					String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
					int pos = PublicTools.findArrayString(aryyijiquyu, syiji);
					if (pos < 0) {
						pos = 0;
					}
					spyijiquyu.setSelection(pos);

					Spinner sperjiquyu = (Spinner) this.findViewById(R.id.c020_sperjiquyu);
					sperjiquyu.setOnItemSelectedListener(this);
								
				
					// The w009040 form shows violation fields and a completion time. The
					// w009050/60/70 forms show congestion fields instead. Any other form type
					// keeps the layout's defaults.
					if ("w009040".equals(callformtype)) {
						this.findViewById(R.id.c020_llweifaxingwei).setVisibility(View.VISIBLE);
						this.findViewById(R.id.c020_llyongdumiaoshu).setVisibility(View.GONE);
					
						((TextView) this.findViewById(R.id.c020_txtchuliyijian)).setText(R.string.c020_chuliyijian);
						((TextView) this.findViewById(R.id.c020_txtweifariqi)).setText(R.string.c020_weifariqi);	
						this.findViewById(R.id.c020_llwanchengshijian).setVisibility(View.VISIBLE);
									
						// ****获取"违法行为"INI文件*****
						iCount = iniFile.getIntegerProperty("违法行为", "Count",0);
						String[] aryweifaxingwei = new String[iCount];
						for (int i = 0; i < iCount; i++) { // 违法行为个数
							aryweifaxingwei[i] = iniFile.getStringProperty("违法行为", String.valueOf(i + 1), "");
						}
						// ****加载"违法行为"INI文件*****
						Spinner spweifaxingwei = (Spinner) this.findViewById(R.id.c020_spweifaxingwei);
						spweifaxingwei.setVisibility(View.VISIBLE);
						ArrayAdapter<String> aaAdapterweifaxingwei = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item, aryweifaxingwei);
						aaAdapterweifaxingwei.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
						// Sorting reorders the adapter, so a spinner position no longer equals the
						// INI key minus one.
						aaAdapterweifaxingwei.sort(new ChinaAlphabetComparator());
						spweifaxingwei.setAdapter(aaAdapterweifaxingwei);
						spweifaxingwei.setOnItemSelectedListener(this);
						
					} else if(("w009050").equals(callformtype)||("w009060").equals(callformtype)||("w009070").equals(callformtype)){
						this.findViewById(R.id.c020_llweifaxingwei).setVisibility(View.GONE);						
						this.findViewById(R.id.c020_llyongdumiaoshu).setVisibility(View.VISIBLE);
						((TextView) this.findViewById(R.id.c020_txtchuliyijian)).setText(R.string.c020_xiangguanjianyi);
					
						((TextView) this.findViewById(R.id.c020_txtweifariqi)).setText(R.string.c020_yongduriqi);
						
						this.findViewById(R.id.c020_llwanchengshijian).setVisibility(View.GONE);
						
						// *****处理车辆信息*****
						if ("w009070".equals(callformtype)) {
							this.findViewById(R.id.c020_llchepaihao).setVisibility(View.VISIBLE);
							this.findViewById(R.id.c020_llmimiaohao).setVisibility(View.VISIBLE);
							this.findViewById(R.id.c020_lltingcheshijian).setVisibility(View.VISIBLE);
						
							Spinner spCarPre=(Spinner) this.findViewById(R.id.law_spCarPre);
							String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law,"law_chepaiqianzhui");
							if(chepaiqianzhui==null)
								chepaiqianzhui = getResources().getStringArray(R.array.law_chepaiqianzhui);
							final ArrayAdapter<String> aaAdapterCarPre = new ArrayAdapter<String>(this, 
								android.R.layout.simple_spinner_item, chepaiqianzhui);
							aaAdapterCarPre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spCarPre.setAdapter(aaAdapterCarPre);
							// Picking a prefix that starts with "粤" overwrites whatever is in the
							// car number field with "B". Other prefixes leave the field as it is.
							// A Spinner also reports its initial selection, so this can run once
							// without any user action.
							spCarPre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			          //Spinner spCarPre对应的监听事件  
			          public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {  
			              EditText edtCarNum=(EditText) findViewById(R.id.law_edtCarNum); 
			              String str=aaAdapterCarPre.getItem(position);
			              if(str.startsWith("粤")) 
			              	edtCarNum.setText("B");
			          }  
	
				        public void onNothingSelected(AdapterView<?> parent) {}  
				      });   
						}
					} 
	
				}		
			} catch (FileNotFoundException e) {
			}
		}
	}

	/**
	 * Hides the choice spinner and the dispatch note, both label and input.
	 */
	private void iniCombox_visible() {
		Spinner spyuanyin = (Spinner) this.findViewById(R.id.c001_spxuanze);
		spyuanyin.setVisibility(View.GONE);
		TextView txtxuanze = (TextView) this.findViewById(R.id.c001_txtxuanze);
		txtxuanze.setVisibility(View.GONE);

		TextView txtpaidanshuoming = (TextView) this.findViewById(R.id.c001_txtpaidanshuoming);
		txtpaidanshuoming.setVisibility(View.GONE);
		EditText etpaidanshuoming = (EditText) this.findViewById(R.id.c001_etpaidanshuoming);
		etpaidanshuoming.setVisibility(View.GONE);
	}
	

}
