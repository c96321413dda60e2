package bpower.mobile.w009000_xuncha;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.WheelView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Event screen for patrol records. It builds the XML request fragments sent to the server from the
 * form fields, checks required fields, and sets up the tabs for the collection and non-road
 * variants.
 */
public class C020_EventActivity extends BPowerRPCTabActivity implements
View.OnClickListener, GestureDetector.OnGestureListener,
AdapterView.OnItemClickListener, View.OnTouchListener,
PullToRefreshListView.OnRefreshListener,
AdapterView.OnItemSelectedListener {
	
	private TabHost tabHost;
	private String[] QueryData;
	private String callformtype,m_PlanID;
	private PointAdapter pointAdapter;

	
	/**
	 * The object number is the part after the first "!@!" in QueryData[0]. If that separator is
	 * missing, indexing [1] throws. If callformtype matches none of the listed values, <对象类型> is
	 * sent empty.
	 */
	private String genParams_caijidian() {
		StringBuffer sParams = new StringBuffer();
		sParams.append(
				"<外系统对象编号>"
						+ QueryData[0].split("!@!")[1].toString()
						+ "</外系统对象编号>").append("<对象类型>");
		if ("w009081".equals(this.callformtype)) {
			sParams.append("驾培_总部");
		} 
		if ("w009082".equals(this.callformtype)) {
			sParams.append("驾培_报名点");
		} else if ("w009083".equals(this.callformtype)) {
			sParams.append("驾培_训练场");
		} else if ("w009084".equals(this.callformtype)) {
			sParams.append("驾培_理论教室");
		} else if ("w009080".equals(this.callformtype)) {
			sParams.append("维修厂");
		}
		sParams.append("</对象类型>");
		// The <采集数据> block is written only when a point adapter exists. If the adapter's list is
		// null, the block is written but has no <数据项> entries.
		if (pointAdapter != null) {
			// 采集点数据
			int icount = 0;
			List<PoistionInfor> pointList = new ArrayList<PoistionInfor>();
			pointList = pointAdapter.getList();
			if (pointList != null)
				icount = pointList.size();
			sParams.append("<采集数据>");
			for (int i = 0; i < icount; i++) {
				PoistionInfor aitem = pointList.get(i);
				sParams.append("<数据项>").append("<采集点名称>")
								.append(aitem.getTitle()).append("</采集点名称>")
								.append("<纬度>").append(aitem.getLat())
								.append("</纬度>").append("<经度>")
								.append(aitem.getLng()).append("</经度>")
								.append("<时间>").append(aitem.getTime())
								.append("</时间>").append("</数据项>");
			}
			sParams.append("</采集数据>");
		}
		return sParams.toString();
	}
	
	@SuppressWarnings("unused")
	private void iniAddress(Object obj) {
		if ( obj != null) {
			String sAddr = (String)obj;
			if(!"".equals(sAddr))
			{
				String strRoad = "";
				int i = sAddr.indexOf("在");				
				if (i > -1) {
					strRoad = sAddr.substring(sAddr.indexOf("在") + 1);
				}
				i = strRoad.indexOf("附近");
				if (i > -1) {
					strRoad = strRoad.substring(0, strRoad.indexOf("附近"));
				}
				if (strRoad != null && strRoad.length() > 0) {
					strRoad = strRoad.replace('\\', '、');
				}

				if (strRoad != null && strRoad.length() > 0) {
					int k = strRoad.lastIndexOf("、");
					if (k == strRoad.length() - 1) {
						strRoad = strRoad.substring(0, k);
					}
					if(strRoad != null){
						EditText txtluming  = (EditText)findViewById(R.id.c020_etdaolumingcheng);
						txtluming.setText(strRoad);
					}
				}
			}
					
			
		}
	}
	
	/**
	 * For w009087 this returns plain text with a prefix, not a <数据项> element. For 事件台帐, bpass sets
	 * both 是否通过 and 状态, and the feedback text fills both 上一环意见 and 核查结果. Any other table sends
	 * only the table name and 处理意见.
	 */
	private String genParams_fankui(String stbale,boolean bpass) {
		StringBuffer sParams = new StringBuffer();
		if("w009087".equals(this.callformtype)){
			sParams.append("客运场站整改:"+((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString());

		}else{
		sParams.append("<数据项>");
		if("事件台帐".equals(stbale)){
			sParams.append(genParam("是否通过", (bpass ? "是":"否"))).append(genParam("核查时间", PublicTools.getServerTime()))
					.append(genParam("核查人员", ClientKernel.getKernel().getUserName())).append(genParam("核查人员编号", ClientKernel.getKernel().getUserNum()))
					.append(genParam("核查单位名称", ClientKernel.getKernel().getUserOrg())).append(genParam("核查单位编号", "0"))
					.append(genParam("状态", (bpass ? "已核查":"处理中"))).append(genParam("进入环节时间", PublicTools.getServerTime()))
					.append(genParam("当前单位名称", "")).append(genParam("当前单位编号", ""))
					.append(genParam("当前用户名称", ClientKernel.getKernel().getUserName())).append(genParam("当前用户编号", ClientKernel.getKernel().getUserNum()))
					.append(genParam("上一环节", "已处理")).append(genParam("上一环意见", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()))
					.append(genParam("核查结果", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()));
		}else{
		sParams.append(genParam("台帐", stbale)).append(
				genParam("处理意见", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()));
		}
		sParams.append("</数据项>");
		}
		System.out.println("sParams is " + sParams.toString());
		return sParams.toString();
	}
	
	private String genParams_yongdu() {

		StringBuffer sParams = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		int _year = calendar.get(Calendar.YEAR);
		WheelView year = (WheelView) findViewById(R.id.c020_weifariqi_year);
		WheelView month = (WheelView) findViewById(R.id.c020_weifariqi_month);
		WheelView day = (WheelView) findViewById(R.id.c020_weifariqi_day);
		// The year wheel is offset by ten. Index 10 gives the current year and index 9 the year
		// before. Month and day indices start at 0. Parts are not zero-padded: month index 2 and
		// day index 4 give "...-3-5 00:00:00".
		String dateweifariqi = String.format("%s-%s-%s 00:00:00",
				_year + year.getCurrentItem() - 10, month.getCurrentItem() + 1,
				day.getCurrentItem() + 1);

		sParams.append("<数据项>").append(genParam("一级区域", getSpText(R.id.c020_spyijiquyu)))
				.append(genParam("二级区域", getSpText(R.id.c020_sperjiquyu)))
				.append(genParam(getString(R.string.c020_yongdumiaoshu), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etyongdumiaoshu))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_daolumingcheng), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdaolumingcheng))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_dangshiren), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdangshiren))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_xiangguanjianyi), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etchuliyijian))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_dangshirentel), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdangshirentel))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaoren), Delphi
								.HtmlEscape(((TextView) findViewById(R.id.c020_txtshangbaoren))
										.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaoshijian),
								Delphi.HtmlEscape(
										((TextView) findViewById(R.id.c020_txtshangbaoshijian))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaobumen), Delphi
								.HtmlEscape(
										((TextView) findViewById(R.id.c020_txtshangbaobumen))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_yongduriqi),
								Delphi.HtmlEscape(dateweifariqi, false)));

		// Only w009070 sends the plate number, which is the prefix spinner text followed by the
		// typed number, plus two extra fields.
		if ("w009070".equals(this.callformtype)) {
			sParams.append(genParam(getString(R.string.law_chepaihao),
					Delphi.HtmlEscape(String.format("%s%s",
									getSpText(R.id.law_spCarPre),
									((EditText) findViewById(R.id.law_edtCarNum))
											.getText().toString()), false)))
					.append(genParam(getString(R.string.c020_mimiaohao), Delphi
									.HtmlEscape(
											((EditText) findViewById(R.id.c020_etmimiaohao))
													.getText().toString(), false)))
					.append(genParam(getString(R.string.c020_tingcheshijian),
									Delphi.HtmlEscape(
											((EditText) findViewById(R.id.c020_ettingcheshijian))
													.getText().toString(), false)));
		}
		// genParam formats with %s, so a null m_PlanID is written as the text "null".
		sParams.append(genParam("计划编号", m_PlanID)).append("</数据项>");

		return sParams.toString();
	}
	
	private String genParam(String sfield, String svalue) {
		// %1$s is used twice so the open and close tags always match. genParam("台帐", "X") gives
		// "<台帐>X</台帐>". The value is inserted as given, so callers escape it first when needed.
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}
	
	// 获取Spinner显示的字符串
	private String getSpText(int spresid) {
		String stext = "";
		Spinner sp = (Spinner) findViewById(spresid);
		TextView view = (TextView) sp.getSelectedView();
		if (view != null) {
			stext = view.getText().toString();
			stext = Delphi.HtmlEscape(stext, false);
		}
		return stext;
	}
	
	/**
	 * 判断控件非空
	 * 
	 * @param resid
	 *            控件的ID
	 * @param sfield
	 *            控件字段的中文描述
	 */
	private boolean checkValueNull(int resid, String sfield) {
		// Returns true when the field is empty, after showing a "不能为空" toast. A false result means
		// the value is present.
		String stxt = ((EditText) findViewById(resid)).getText().toString();
		if (stxt.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as the overload above, applied to text already read. stxt must not be null.
	 */
	private boolean checkValueNull(String stxt, String sfield) {
		if (stxt.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}
	
	// 隐藏所有流程按钮
		private void enableButton(boolean readonly) {
			Button mbt;
			mbt = (Button) findViewById(R.id.c001_bphoto);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bimport);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bsubmit);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bbanjie);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bback);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bvidio);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bpoint);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bbixucaijidian);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bsubmit_back);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bbanjie_back);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bback_back);
			mbt.setVisibility(View.GONE);
		}
		
		/**
		 * Draws red, bold, size-20 text directly into bmp. The bitmap must be mutable, because a
		 * Canvas cannot wrap an immutable one. A null bitmap or null text leaves it unchanged.
		 */
		private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
			if (null == bmp)
				return;

			if (txt == null)
				return;
			Canvas canvasTmp = new Canvas(bmp);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);
			canvasTmp.drawBitmap(bmp, 0, 0, p);
			// Landscape or square images get the text on a horizontal baseline at x=20, y=ntop.
			// Portrait images draw it along a vertical path from the origin, shifted 20 along the
			// path and by ntop minus the width across it.
			if (bmp.getWidth() >= bmp.getHeight()) {
				canvasTmp.drawText(txt, 20, ntop, p);
			} else {
				Path path = new Path();
				path.lineTo(0, 500);
				canvasTmp.drawTextOnPath(txt, path, 20, ntop - bmp.getWidth(),
						p);
			}
			canvasTmp.save(Canvas.ALL_SAVE_FLAG);

			canvasTmp.restore();
		}
		
		private void setTextToBmp2(Bitmap bmp, String txt, int ntop) {
			if (null == bmp)
				return;
			if (txt == null)
				return;
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp.getWidth(),
					bmp.getHeight(), bmp.getConfig());
			// Gives the user a toast and returns when the bitmap cannot be created.
			if (null == resizedBitmap) {
				PublicTools.displayLongToast("图片格式错误");
				return;
			}
			Canvas canvasTmp = new Canvas(resizedBitmap);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);
			canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);
			if (resizedBitmap.getWidth() >= resizedBitmap.getHeight()) {
				canvasTmp.drawText(txt, 20, ntop, p);
			} else {
				Path path = new Path();
				path.lineTo(0, 500);
				canvasTmp.drawTextOnPath(txt, path, 20,
						ntop - resizedBitmap.getWidth(), p);
			}
			canvasTmp.save(Canvas.ALL_SAVE_FLAG);

			canvasTmp.restore();

		}
	
	/**
	 * Tabs are added in this order: base info, photos, GPS points, samples. With flag 1, a tab for
	 * already-collected points is appended. QueryData must be non-null before this runs.
	 */
	private void iniTabHost_caiji(int flag) {
		tabHost = getTabHost();
		
		String sBase = getString(R.string.c001_baseinfor);
		String sAtta = getString(R.string.c001_zhaopiancaiji);
		String sPoint = getString(R.string.c001_gpscaiji);
		String syangli = getString(R.string.c001_caijiyangli);

		View baseinfor_event = (View) findViewById(R.id.c020_tab_baseinfor_caiji);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		View viewatta = findViewById(R.id.c001_atta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);

		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c020_tab_baseinfor_caiji));
		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta));
		tabHost.addTab(tabHost.newTabSpec(sPoint).setIndicator(sPoint)
				.setContent(R.id.c020_point));
		tabHost.addTab(tabHost.newTabSpec(sPoint).setIndicator(syangli)
				.setContent(R.id.c020_yangli));
		
		if(flag == 1){
			String sAttaguzang = getString(R.string.c020_yicaijidian);
			View viewattaguzang = findViewById(R.id.c001_viewatta);
			viewattaguzang.setVisibility(View.VISIBLE);
			viewattaguzang.setOnTouchListener(this);
			viewattaguzang.setLongClickable(true);
			tabHost.addTab(tabHost
					.newTabSpec(sAttaguzang)
					.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
					.setContent(R.id.c001_viewatta));
		}
		
		// 每条查询数据一行，左右两列文本
		ViewGroup vg = (ViewGroup)findViewById(R.id.c020_llshujucaiji);
		int icount = QueryData.length;
		for (int i = 0; i < icount; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(this);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			ll.addView(text, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
			
			TextView text2 = new TextView(this);
			text2.setSingleLine(false);
			text2.setGravity(Gravity.LEFT);
			text2.setTextSize(20);
			ll.addView(text2, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
			
			vg.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));	
		}	
		vg.setVisibility(View.VISIBLE);
		PublicTools.setTabTextSize(C020_EventActivity.this, 20);
	}
	
/**
 * Same layout as iniTabHost_caiji, but with only the base-info tab plus the optional
 * collected-points tab when flag is 1.
 */
private void iniTabHost_feidaolu(int flag) {
	tabHost = getTabHost();
	
	String sBase = getString(R.string.c001_baseinfor);
	

	View baseinfor_event = (View) findViewById(R.id.c020_tab_baseinfor_caiji);
	baseinfor_event.setVisibility(View.VISIBLE);
	baseinfor_event.setOnTouchListener(this);
	baseinfor_event.setLongClickable(true);

	View viewatta = findViewById(R.id.c001_atta);
	viewatta.setVisibility(View.VISIBLE);
	viewatta.setOnTouchListener(this);
	viewatta.setLongClickable(true);

	tabHost.addTab(tabHost
			.newTabSpec(sBase)
			.setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
			.setContent(R.id.c020_tab_baseinfor_caiji));
	
	if(flag == 1){
		String sAttaguzang = getString(R.string.c020_yicaijidian);
		View viewattaguzang = findViewById(R.id.c001_viewatta);
		viewattaguzang.setVisibility(View.VISIBLE);
		viewattaguzang.setOnTouchListener(this);
		viewattaguzang.setLongClickable(true);
		tabHost.addTab(tabHost
				.newTabSpec(sAttaguzang)
				.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_viewatta));
	}
	
		// One empty two-column row per QueryData entry, weighted 0.7 and 0.3. QueryData must be
		// non-null.
		ViewGroup vg = (ViewGroup)findViewById(R.id.c020_llshujucaiji);
		int icount = QueryData.length;
		for (int i = 0; i < icount; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(this);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			ll.addView(text, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
			
			TextView text2 = new TextView(this);
			text2.setSingleLine(false);
			text2.setGravity(Gravity.LEFT);
			text2.setTextSize(20);
			ll.addView(text2, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
			
			vg.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));	
		}	
		vg.setVisibility(View.VISIBLE);
		PublicTools.setTabTextSize(C020_EventActivity.this, 20);
	}
}
