/*
 * Shows an editable list of name/content rows for one enterprise. The list starts with ten blank
 * rows and grows by ten on each "load more" click, and text watchers write every edit straight
 * back into m_item. After a yes/no confirmation, submit turns the rows that have a name into
 * scores tagged with GPS and cell data, adds plan, user and time details, and builds an XML string
 * with saxToXml. SubmitInspectExecutor then sends that string on a worker thread. When the call
 * with ID 0 finishes, onREDone deletes the local scratch score file and back returns plan data to
 * the caller.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class C030_QualityInspectTable extends BPowerRPCActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Shared backing list: getView reads rows by position, the row watchers overwrite entries in
	 * place, and submit reads it to build scores.
	 */
	ArrayList<HashMap<String, String>> m_item = new ArrayList<HashMap<String, String>>();
	MyAdapter adapter;
	ResizeListView lv;
	private Button loadMoreButton;
	/**
	 * When non-empty, this replaces qyid as the submit key and is also passed to event
	 * registration.
	 */
	String m_skey = "";
	String qyid = "";
	String qyname = "";
	String input = "";
	String planname = "";
	public InspectNode inspectnode;
	View loadMoreView; 
	/**
	 * Forms part of the scratch score file path deleted after a successful submit, and is handed
	 * back in back().
	 */
	String workParamType = "";
	/**
	 * Created on first submit if still null, then filled by PublicTools.getPlan before its fields
	 * are read.
	 */
	PlanNode planNode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			qyid = bundle.getString(Constant.BUNDLE_INUI_ID);//企业编号
			m_skey = bundle.getString("关键值");
			qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);//企业名称
			this.planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);//计划编号
			this.input = bundle.getString(Constant.BUNDLE_PLAN_INPUT_QUERY);//计划参数
			workParamType = bundle.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS);//计划评分表类型参数
			inspectnode = bundle.getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);//考核节点
		}
		PublicTools.setActivityLayout(this, R.layout.c030_qualityinspecttable, qyname);
		lv = (ResizeListView) findViewById(R.id.C030_QualityInspectTableLv);
		// Seeds ten blank rows so the list opens with ten empty entries to fill in.
		ArrayList<HashMap<String, String>> dItems = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> mItem1 = new HashMap<String, String>();
			mItem1.put("Name", "");
			mItem1.put("Content", "");
			dItems.add(mItem1);
		}
		// Assigned before the adapter is built, so the adapter and m_item share one list and rows
		// added later by loadMoreData show up after notifyDataSetChanged.
		m_item = dItems;
		//更多加载
		loadMoreView=getLayoutInflater().inflate(R.layout.loadmore,null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadMoreButton.setText("正在加载中...");
            	loadMoreData();
            	// Must follow loadMoreData; without it the ListView would not redraw the new rows.
            	adapter.notifyDataSetChanged();
            }
        });
		adapter = new MyAdapter(this, m_item,
				R.layout.listview_row,
				new String[] { "Name", "Content"}, new int[] {
						R.id.textView1, R.id.textView2 });
		// The footer is added before setAdapter, which older ListView versions require.
		lv.addFooterView(loadMoreView);
		lv.setAdapter(adapter);
		
		Button btn_submit = (Button) findViewById(R.id.querytbllv_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				C030_QualityInspectTable.this.submitBox("提交");
			}
		});

		Button btn_back = (Button) findViewById(R.id.querytbllv_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				C030_QualityInspectTable.this.backBox();
			}
		});
	}
	
	/**
	 * 更多加载的数据
	 */
	private void loadMoreData(){
        // SimpleAdapter's count is the list size, and the loop index only counts, so each call
        // adds exactly ten blank rows: with 10 rows, i runs 11..20 and the list grows to 20.
        int count = adapter.getCount();
        for (int i = count + 1; i <= count + 10; i++) {
        	HashMap<String,String> map = new HashMap<String, String>();
			map.put("Name", "");
			map.put("Content", "");
			m_item.add(map);
            loadMoreButton.setText("加载更多...");
        }
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	//提交按钮确认信息
	private void submitBox(String submit) {
		BPowerMsgBoxResult dCheckMsg = new BPowerMsgBoxResult() {
			public boolean onMsgBoxResult(int nID, int nResult) {
				if (BPowerAndroidMsgBox.IDYES == nResult) {
					C030_QualityInspectTable.this.submit();
				}
				return true;
			}
		};
		// Only a YES answer calls submit; any other answer just closes the box.
		new BPowerAndroidMsgBox(this, "是否确认'" + submit + "'?", "询问", 36, 0, dCheckMsg).show();
	}
	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		// Only the submit executor uses ID 0. If deleting the scratch file fails, an error is
		// shown but the screen still goes back.
		if (nID == 0) {
			String file_localscore=PublicTools.PATH_BPOWER+workParamType+Constant.LOCALSCORE;
			try {
				//删除暂存文件
				SysUtils.DeleteFile(file_localscore);
			} catch (Exception e) {
				PublicTools.showMessage(this, "不能删除暂存文件！", "错误");
				e.printStackTrace();
			}
			//返回选择计划界面
			back();
		}
	}
	
	//提交执行
	public void submit() {
		// Requires inspectnode to be set and to hold at least one table, because the first table's
		// method and type are read unconditionally.
		InspectSubmitInfo info = new InspectSubmitInfo();//存放评分数据信息
		if (planNode == null) {
			planNode = new PlanNode();
		}
		PublicTools.getPlan(planNode);//获取当前选择计划信息
		info.table = "评分分数表";
		info.key = qyid;
		// m_skey wins over the enterprise id whenever it is non-empty.
		if(!"".equals(m_skey)){
			info.key = m_skey;
		}
		info.usertype = planNode.userType;
		ArrayList<InspectTable> infotable = inspectnode.tables;
		InspcetSubmitTable isubtable = new InspcetSubmitTable();//评分表组
		// Rows are collected only when the list has more than one row. A row with an empty Name is
		// skipped, and the row index becomes the id, so rows 0 and 2 filled give ids "0" and "2".
		if(m_item.size()>1){
			for(int i=0;i<m_item.size();i++){
				HashMap<String,String> hm = m_item.get(i);
				if(!"".equals(hm.get("Name"))){
					InspectScore is = new InspectScore();
					is.id = String.valueOf(i);
					is.content = hm.get("Name");
					is.value = hm.get("Content");
					// GPS and cell data are read again for each scored row and stored in it;
					// whether the GPS read succeeded is not checked here.
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					ClientKernel.getMobile().getGPSInfo(cGPSInfo);//缓存GPS信息，取企业经纬度
					BPowerCellItem cCell= new BPowerCellItem();
					ClientKernel.getMobile().getCurrentCell(cCell);//缓存基站信息，取动力管网信息
					is.lat = cGPSInfo.Latitude;//纬度
					is.lng = cGPSInfo.Longitude;//经度
					is.mnc = cCell.Mnc;
					is.lac = cCell.Lac;
					is.cellid = cCell.Cid;
					isubtable.inspectscore.add(is);
				}
			}
		}
		info.inspecttable.add(isubtable);
		// The score group takes the first table's method and type; saxToXml uses the type to
		// decide whether location attributes are written.
		isubtable.tablemethod = infotable.get(0).method;//取第一张表的Method
		isubtable.tablemtype = infotable.get(0).mtype;
		// The overall method comes from the last table only when there are two or more tables;
		// with a single table it is empty.
		if(infotable.size()>1){
			info.infomethod = infotable.get(infotable.size()-1).method; //取最后一张表的Method
		}else{
			info.infomethod = "";
		}
		info.inspectResult = "";
		info.inspectType = planNode.inspectType;
		info.inspecter = ClientKernel.getKernel().getUserFullName();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = format.format(new Date());
		info.inspectTime = nowTime;
		String Lat = "";
		String Lng = "";
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		// Coordinates are filled only if the GPS read returns true, and are formatted to five
		// decimals, so 23.1234567 becomes "23.12346"; otherwise both stay empty.
		if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
			Lat = String.format("%.5f", Double.valueOf(cGPSInfo.Latitude));
			Lng = String.format("%.5f", Double.valueOf(cGPSInfo.Longitude));
		}
		info.inspectGpsLat = Lat;
		info.inspectGpsLng = Lng;
		info.kpama = planNode.kpama;
		info.usernum = ClientKernel.getKernel().getUserNum();	
		String tmp = setUpdateInfo(info);//生成评分xml
		SubmitInspectExecutor sub = new SubmitInspectExecutor(this, 0);
		// ID 0 is what onREDone checks before deleting the scratch file and going back.
		sub.setID(0);
		sub.setParam(tmp);//评分参数
		sub.start();
	}
	
	/**
	 * Binds each row to two editable fields and an event button, writing edits back into m_item.
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * A new row view is inflated on every call, and each row gets its own watchers tied to its
		 * position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getApplication());
			final View view = inflater.inflate(R.layout.listview_row, null);
			int[] colors;
			colors = new int[] { 0xFFFFFFFF, Color.rgb(0xDB, 0xEE, 0xF4) };
			// Even positions are white and odd positions light blue.
			view.setBackgroundColor(colors[position % 2]);
			HashMap<String, String> hm = m_item.get(position);
			EditText editText1 = (EditText) view.findViewById(R.id.textView1);
			EditText editText2 = (EditText) view.findViewById(R.id.textView2);
			Button btn = (Button) view.findViewById(R.id.btn);
			// The text is set before the watchers are attached, so filling the row does not
			// trigger a write-back.
			editText1.setText(hm.get("Name"));
			editText2.setText(hm.get("Content"));
			editText1.addTextChangedListener(new TextWatcher() {			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Each keystroke replaces the Name of the row at this position, keeping m_item
					// in step with the screen.
					HashMap<String,String> hm = m_item.get(position);
					hm.put("Name", s.toString());
					m_item.set(position, hm);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editText2.addTextChangedListener(new TextWatcher() {			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// The same write-back as the Name watcher, but for Content.
					HashMap<String,String> hm = m_item.get(position);
					hm.put("Content", s.toString());
					m_item.set(position, hm);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens event registration for this enterprise and passes the row index as
					// "itemid" together with the key value.
					Intent intent = new Intent("bpower.mobile.w006120_eventreg.C005_EventRegActivity", Uri.parse(String.format("calltype://%s", new Object[] { "w009113" })));
					Bundle bundle = new Bundle();
					bundle.putString(Constant.BUNDLE_INUI_ID, qyid);//企业编号
					bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);//企业名称
					bundle.putString("itemid", String.valueOf(position));//选中项的位置
					bundle.putString("关键值", m_skey);//事件关键值
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
	/**
	 * Runs the scoring call off the UI thread; the result reaches onREDone under the ID set by
	 * setID.
	 */
	class SubmitInspectExecutor extends AndroidRPCThreadExecutor {
		public String TAG_QUERY = "提交";
		private String m_param;

		public SubmitInspectExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C030_QualityInspectTable.this, iProc, nFlags);
		}

		public void setParam(String val) {
			m_param = val;
		}

		/**
		 * Sends m_param through MobileWorkManager.TestScore, keeps its error code and message in
		 * the executor's fields, and returns the code (0 means success).
		 */
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer("");
			new StringBuffer("");
			m_nErrorCode = MobileWorkManager.TestScore(this, m_param, sErrMsg);
			m_sError = sErrMsg.toString();
			return m_nErrorCode != 0 ? m_nErrorCode : 0;
		}
	}

	/**
	 * 提交数据时打包要保存的评分信息
	 * @return 评分信息的xml字符串
	 */
	public String setUpdateInfo(InspectSubmitInfo info) {
		return saxToXml(null, info);
	}

	/**
	 * 将评分信息转换为xml字符串
	 * @param os
	 * @param info
	 */
	public String saxToXml(OutputStream os, InspectSubmitInfo info) {
		String xmlStr = null;
		try{
			StreamResult streamResult = new StreamResult(os);
			StringWriter writerStr = new StringWriter();
			javax.xml.transform. Result resultStr = new StreamResult(writerStr);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			TransformerHandler th = tf.newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");//设置文档的编码为GB2312
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");//自动换行
			
			th.setResult(resultStr);

			th.startDocument();
			AttributesImpl attr = new AttributesImpl();

			th.startElement("", "机动车维修企业质量信誉考核提交表", "机动车维修企业质量信誉考核提交表", attr);// 设置根节点
			
			// A null info returns an empty string before any child elements are written.
			if (info == null) {
				return "";
			}else{// 设置子节点
				attr.clear();		
				String table = info.table;
				String key = info.key;
				String usertype = info.usertype;
				attr.addAttribute("", "table", "table", "", table);
				attr.addAttribute("", "key", "key", "", key);
				attr.addAttribute("", "usertype", "usertype", "", usertype);
				th.startElement("", "", "提交表", attr);
				th.endElement("", "", "提交表");
	
				// 第二个节点属性
				attr.clear();
				th.startElement("", "", "表组", attr);
				for(int i=0;i<info.inspecttable.size();i++){
					attr.clear();
					String tablemethod = info.inspecttable.get(i).tablemethod;
					String tablemtype = info.inspecttable.get(i).tablemtype;
					attr.addAttribute("", "method", "method", "", tablemethod);
					attr.addAttribute("", "mtype", "mtype", "", tablemtype);
					th.startElement("", "", "表", attr);//设置第二个子节点
					//第三子节点
					for(int j=0;j<info.inspecttable.get(i).inspectscore.size();j++){
						InspectScore inscore = info.inspecttable.get(i).inspectscore.get(j);
						attr.clear();
						String id = inscore.id;
						String value = inscore.value;
						String content = inscore.content;
						// A non-empty content is prefixed to the value, so content "A" with value
						// "5" gives "-A;5".
						if(!"".equals(content)){
							value = "-" + content +";"+value;
						}
						attr.addAttribute("", "id", "id", "", id);
						attr.addAttribute("", "value", "value", "", value);
						// Location and cell attributes are written only when the group's mtype
						// matches the drive-train type, ignoring case.
						if( tablemtype != null && tablemtype.equalsIgnoreCase(Constant.ASSESS_TYPE_DRIVETRAIN)){
							attr.addAttribute("", "lat", "lat", "", inscore.lat+"");//企业经纬度
							attr.addAttribute("", "lng", "lng", "", inscore.lng+"");
							attr.addAttribute("", "mnc", "mnc", "", inscore.mnc+"");//动力管网信息
							attr.addAttribute("", "lac", "lac", "", inscore.lac+"");
							attr.addAttribute("", "cellid", "cellid", "", inscore.cellid+"");
						}
						th.startElement("", "", "考核项目", attr);// 设置第三个子节点
						th.endElement("", "", "考核项目");
					}
					th.endElement("", "", "表");
				}
				th.endElement("", "", "表组");			
						
				// 第四个节点属性
				attr.clear();
				String infomethod = info.infomethod;
				String itype = info.inspectType;
				String ier = info.inspecter;
				String usernum = info.usernum;
				String itime = info.inspectTime;	
				// The total score attribute is always "100".
				String itotle = "100";
				String inspectResult = info.inspectResult;
				String igpsLat = info.inspectGpsLat;
				String igpsLng = info.inspectGpsLng;
	
				attr.addAttribute("", "Method", "Method", "", infomethod);
				attr.addAttribute("", "考核类型", "考核类型", "", itype);
				attr.addAttribute("", "考核人", "考核人", "", ier);
				attr.addAttribute("", "用户编号", "用户编号", "", usernum);
				attr.addAttribute("", "考核时间", "考核时间", "", itime);
				attr.addAttribute("", "考核总分", "考核总分", "", itotle);//总分标准为100分
				attr.addAttribute("", "考核结果", "考核结果", "", inspectResult);
				attr.addAttribute("", "经度", "经度", "", igpsLng);
				attr.addAttribute("", "纬度", "纬度", "", igpsLat);
				th.startElement("", "", "考核信息", attr);// 设置第四个子节点
				th.endElement("", "", "考核信息");
				attr.clear();
				
				// 第五个节点属性:扩展参数节点
				th.startElement("", "", "扩展参数", attr);
				// kpama becomes the element's text content, so it must be non-null.
				th.characters(info.kpama.toCharArray(), 0, info.kpama.length());
				th.endElement("", "", "扩展参数");
	
			}
			th.endElement("", "机动车维修企业质量信誉考核提交表", "机动车维修企业质量信誉考核提交表");
			th.endDocument();
			
			//转换成String
			xmlStr = writerStr.getBuffer().toString();
		}catch (TransformerConfigurationException e) {
			Log.e("TAG", "saxToXml:"+e.toString());
		} catch (SAXException e) {
			Log.e("tag", "saxToXml:"+e.toString());
		} catch (Exception e) {
			Log.e("tag", "saxToXml:"+e.toString());
		}
		// Cuts everything up to and including the first "?>", dropping the XML declaration.
		xmlStr = xmlStr.substring(xmlStr.indexOf("?>")+2, xmlStr.length());//去掉<?xml version="1.0" encoding="GB2312"?>标头
		Log.i("TEST", "生成的xml\n" + xmlStr);
		return xmlStr;
	}
	
	// 完成扫描返回选择计划界面
	private void backBox() {
		String tmp = "请确认是否返回？选择'是'，已评分信息将丢失！";
		BPowerMsgBoxResult dCheckMsg = new BPowerMsgBoxResult() {
			public boolean onMsgBoxResult(int nID,
					int nResult) {
				if (BPowerAndroidMsgBox.IDYES == nResult) {
					C030_QualityInspectTable.this.back();
				}
				return true;
			}
		};
		new BPowerAndroidMsgBox(this, tmp, "询问", 36, 0, dCheckMsg)
				.show();
	}

	@Override
	public void back() {
		Intent intent = new Intent(this, C030_QualityInspectPlanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);//计划参数
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);//计划评分表类型参数
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
		bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);//计划编号
		intent.putExtras(bundle);
		// -1 is Activity.RESULT_OK; the plan input, assessment type, inspect node and plan name
		// are returned so the plan screen can restore its state.
		setResult(-1, intent);
		finish();
	}

}
