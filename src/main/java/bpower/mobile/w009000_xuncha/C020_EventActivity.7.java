package bpower.mobile.w009000_xuncha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006200_report.C001_ViewAttachCursorAdapter;
import bpower.mobile.w006200_report.C001_ViewImages;
import bpower.mobile.w009100_qualityinspect.Constant;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class C020_EventActivity extends BPowerRPCTabActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener

{	
	public String TAG = "C020_EventActivity";
	private GestureDetector detector;
	LinearLayout c020_lyt;
	
	private AttachAdapter attaAdapter;
	
	private boolean m_ReadOnly; 
	private String callformtype;
	private boolean bMultiPoint;
	private float oldDist, oldarea;
	private boolean b_first; 
	
	private TabHost tabHost;
	C020_ReportInfo info;
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	
	private INIFile iniFile;

	

	public C020_ReportInfo getSaveLocalScoreInfo() {
		info = new C020_ReportInfo();
		
		info.shenghui = getSpText(R.id.law_spCarPre);
		info.chehao = ((EditText) this.findViewById(R.id.law_edtCarNum)).getText().toString();
		info.yiji = getSpText(R.id.c020_spyijiquyu);
		info.erji = getSpText(R.id.c020_sperjiquyu);
		info.daolumingcheng = ((EditText) this.findViewById(R.id.c020_etdaolumingcheng)).getText().toString();
		info.weifaxingwei = getSpText(R.id.c020_spweifaxingwei);
		info.yongdumiaoshu = ((EditText) this.findViewById(R.id.c020_etyongdumiaoshu)).getText().toString();
		info.dangshiren = ((EditText) this.findViewById(R.id.c020_etdangshiren)).getText().toString();
		info.dangshirentel = ((EditText) this.findViewById(R.id.c020_etdangshirentel)).getText().toString();
		info.chuliyijian = ((EditText) this.findViewById(R.id.c020_etchuliyijian)).getText().toString();
		info.mimiaohao = ((EditText) this.findViewById(R.id.c020_etmimiaohao)).getText().toString();
		info.tingcheshijian = ((EditText) this.findViewById(R.id.c020_ettingcheshijian)).getText().toString();
		info.shangbaoshijian = ((TextView) this.findViewById(R.id.c020_txtshangbaoshijian)).getText().toString();
		// Each date is built from the three wheel positions joined with '-'.
		info.wanchengshijian = new StringBuilder().append(((WheelView)findViewById(R.id.c020_weifariqi_year)).getCurrentItem())
				.append("-").append(((WheelView)findViewById(R.id.c020_weifariqi_month)).getCurrentItem()).append("-").append(((WheelView)findViewById(R.id.c020_weifariqi_day)).getCurrentItem()).toString();
		info.wanchengshijian = new StringBuilder().append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_year)).getCurrentItem())
				.append("-").append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_month)).getCurrentItem()).append("-").append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_day)).getCurrentItem()).toString();
		int imax = attaAdapter.getCount();
		StringBuffer jsonArrayString = new StringBuffer("");
		info.attach = (ArrayList<AttachInfor>) attaAdapter.getList();
		
		return info;
		
	}
	
	/**saveLocalScore
	 * 
	 */
	public void saveLocalScore() {
		System.out.println("saveLocalScore");
		ArrayList<AttachInfor> m_attach = (ArrayList<AttachInfor>)attaAdapter.getList();
		
		//获取当前时间精确到秒
		SimpleDateFormat   format   =   new   SimpleDateFormat( "yyyyMMddHHmmss"); 
		String sDate = format.format(new Date());
		//暂存目录文件位置
		String path = new StringBuilder().append(PublicTools.PATH_BPOWER).
				append("reference/").append(callformtype).
				append("/").append(sDate).append(".xml").toString();
		saveLocalScoreDiglog(m_attach, path);
	}
	
	/**
	 * @param: attach 附件对象
	 * @param: path 本地暂存路径
	 * 确定对话框提示,保存暂存文件
	 * 
	 */
	public void saveLocalScoreDiglog(final ArrayList<AttachInfor> attach, final String path) {
		System.out.println("saveLocalScoreDiglog");
		File file = new File(path);
		// An existing file is read into memory again before asking, and it is overwritten only if
		// the user confirms.
		if (file.exists()) { // 文件名已存在
			Constant.getXmlToLocalScore(path);	//强制刷新一下xml读入内存
			String title = "已有暂存信息，是否覆盖？";
			new AlertDialog.Builder(this).setTitle(title)
					.setCancelable(false).setIcon(
							android.R.drawable.ic_dialog_info).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveLocalScoreXml(attach, path);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			
			// The directory is everything before the last '/', created so that the file can be
			// opened for writing.
			String dir = path.substring(0, path.lastIndexOf("/"));
			File dirfile = new File(dir);
			if (!file.exists()) {
				dirfile.mkdirs();
			}
			saveLocalScoreXml(attach, path);
		}
	}
	/**
	 * @param: attach 附件对象
	 * @param: path 本地暂存路径
	 * 生成输出流对象
	 */
	public void saveLocalScoreXml(final ArrayList<AttachInfor> attach, final String path) {
		System.out.println("saveLocalScoreXml");
		File file = new File(path);
		FileOutputStream fot = null;
		try {
			fot = new FileOutputStream(file);
		} catch (FileNotFoundException e) {					
			e.printStackTrace();
		}
		saxToLocalScore(path, fot, attach);
	}
	
	
	
	/**
	 * @param: path 本地暂存路径
	 * @param: output 输出流
	 * @param: attach 附件对象
	 * 生成xml
	 * @return: xmlStr：生成的xml文件
	 */
	public String saxToLocalScore(String path, OutputStream output, ArrayList<AttachInfor> attach) {
		System.out.println("saxToLocalScore");
		String xmlStr = null;
		try {
			Result resultXml = new StreamResult(output);
			StringWriter writerStr = new StringWriter();
			new StreamResult(writerStr);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			TransformerHandler th = tf.newTransformerHandler();// 创建一个TransformerHandler接口
			Transformer transformer = th.getTransformer();// 获得Transformer对象
			transformer.setOutputProperty("encoding", "UTF-8");
			transformer.setOutputProperty("indent", "yes");// 设置文档输出缩进

			// The result has to be attached before startDocument, because TransformerHandler
			// accepts no SAX events until its result is set.
			th.setResult(resultXml);// 将参数resultXml与TransformerHandler接口对象关联起来，相当于从TransformerHandler接口对象获得结果后存入到result中
			// StartDocument--EndDocument 构成一个文档
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();// 建立属性对象
			// head-score体
			th.startElement("", "score", "score", attr);
			//遍历表单元素
			attr.clear();	
			// Every field in the whole layout tree goes onto the single head element, however
			// deeply it is nested.
			traversal(c020_lyt, attr);					
			th.startElement("", "","head", attr);
			th.endElement("", "", "head");
			
			attr.clear();
			th.startElement("", "","content", attr);
			for(int j=0;j<attach.size();j++){
				AttachInfor score=attach.get(j);
				// Each item starts from an empty attribute set, so earlier attachments' values do
				// not carry over.
				attr.clear();						
				String m_sFullName=score.sFilePath;
				String m_sFileName=score.sFileName;	
				String m_sURL=score.URL;
				String m_sType=score.sFileType;
				String m_sTime=score.Time;
				attr.addAttribute("", "m_sFullName", "m_sFullName", "", m_sFullName);
				attr.addAttribute("", "m_sFileName", "m_sFileName", "", m_sFileName);
				attr.addAttribute("", "m_sURL", "m_sURL", "", m_sURL);
				attr.addAttribute("", "m_sType", "m_sType", "", m_sType);
				attr.addAttribute("", "m_sTime", "m_sTime", "", m_sTime);
				
				th.startElement("", "","item", attr);
				th.endElement("", "", "item");
			}
			th.endElement("", "","content");		
			th.endElement("", "score", "score");
				
			th.endDocument();
			// The stream is closed only after endDocument, so the whole document has been written
			// before the file is released.
			output.close();
		} catch (TransformerConfigurationException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (SAXException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		}
		PublicTools.displayLongToast("暂存成功！");
		return xmlStr;
	}
	
	
	/**
	 * <li>
	 * 说明：遍历LinearLayout</li>
	 * 
	 * @param l
	 * @param attr
	 */
	private void traversal(LinearLayout l, AttributesImpl attr) {
		for (int i = 0; i < l.getChildCount(); i++) {
			System.out.println("for i");
			System.out.println("the count is " + l.getChildCount());
			View view = l.getChildAt(i);
			if (view != null) {
				System.out.println("view is not null");
				// Nested layouts are walked recursively, so fields are emitted in depth-first
				// layout order.
				if (view instanceof LinearLayout) {
					LinearLayout l1 = (LinearLayout) view;
					traversal(l1, attr);
				} else if (view instanceof EditText) {
					setAttr(attr, view);
				} else if (view instanceof Spinner) {
					setAttr(attr, view);
				} else if (view instanceof TextView) {
					setAttr(attr, view);
				}else if (view instanceof WheelView) {
					setAttr(attr, view);
				}
			}
		}
	}

	
	/**
	 * <li>
	 * 说明:适应xml中属性名称为数字</li>
	 * 
	 * @param attr
	 * @param view
	 */
	private void setAttr(AttributesImpl attr, View view) {
		int resid = view.getId();
		System.out.println("resid is " + resid);
		String value = "";
		// Views without an id (-1) are skipped, since they would have no stable attribute name.
		if (resid != -1) {
			if (view instanceof Spinner) {
				Spinner sp = (Spinner) findViewById(resid);
				// When nothing is selected the spinner's value stays the empty string.
				if (sp.getSelectedItemPosition() != -1) {
					TextView tv = (TextView) sp.getSelectedView();
					System.out.println("the sp text is " + tv.getText().toString());
					value = tv.getText().toString();
				}

			} else if (view instanceof EditText) {
				EditText tempet = (EditText) view;
				value = tempet.getText().toString();

			} else if (view instanceof TextView) {
				TextView tempet = (TextView) view;
				value = tempet.getText().toString();

			}else if (view instanceof WheelView) {
				WheelView wv = (WheelView) view;
				value = new StringBuilder().append(wv.getCurrentItem()).toString();
			}
			attr.addAttribute("", "r" + resid, "r" + resid, "", value);
		}
	}
	
	/**
	 * 此处为显示进度条对话框
	 */
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		boolean bcancle = true;
		if (!m_bHideProgressDialog) {
			
			String sTitle = "请稍候...";
			String sMsg = "正在处理数据...";
			// 根据ID的不同设置不同的提示界面
			switch (nID) {
			// IDs 1–4 pick a specific message. Any other ID keeps the generic "processing" text.
			case 1:
				sMsg = "" + "正在查询数据...";
				sTitle = "请稍候...";
				break;
			case 2:
				sMsg = "" + "正在保存数据...";
				sTitle = "请稍候...";
				break;

			case 3:
				sMsg = "" + "正在保存数据...";
				sTitle = "请稍候...";
				break;
			case 4:
				sMsg = "" + "正在查询附件...";
				sTitle = "请稍候...";
				break;
			default:
				break;
			}
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, bcancle);
			cProgDlg.show();
		}

	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// The multi-finger gesture check runs first, then the event goes to the gesture detector
		// for swipes.
		onTouchEvent(event);
		return detector.onTouchEvent(event);
	}
	
	public boolean onDown(MotionEvent e) {
		return false;
	}

	
	public void onShowPress(MotionEvent e) {

	}

	
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	
	public void onLongPress(MotionEvent e) {

	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			int index;
			// A horizontal movement of more than 120 pixels counts as a swipe in either direction.
			if (e1.getX() - e2.getX() > 120) {
				index = tabHost.getCurrentTab();
				// Swiping left from the last tab wraps to the first: index becomes -1, so the next
				// tab is 0.
				if (index == tabHost.getTabContentView().getChildCount() - 1) {
					index = -1;
				}
				tabHost.setCurrentTab(index + 1);// 切换下一个
			} else if (e1.getX() - e2.getX() < -120) {
				index = tabHost.getCurrentTab();
				if (index == 0) {
					index = tabHost.getTabContentView().getChildCount() - 1;
				}
				tabHost.setCurrentTab(index - 1);// 切换页面
			}

		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**重写onRefresh下拉刷新方法和更新附件*/
	public void onRefresh() {
		// A pull-to-refresh runs without the progress dialog. onREBegin checks this flag before
		// showing one.
		m_bHideProgressDialog = true;
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		// Call id 4 is the default, and the w009080–w009084 forms use 10. The same value serves as
		// both the parameter-table ID and the call id.
		int callid = 4;
		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
					|| "w009082".equals(callformtype) || "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)) {
			callid = 10;
		}
		cExecutor.setID(callid);// 参数表ID
		cExecutor.setCallId(callid);// 特殊标识
		cExecutor.start();
		
	}
	
	/** 多点触控：多指收拢时返回 */
	public boolean onTouchEvent(MotionEvent event) {
		int imax = event.getPointerCount();
		/******  针对event还可以获取各个点坐标的最大点只能到10点----------------------------------------- */
		if(imax > 10) imax = 10;	
		
		Float[] x = new Float[imax];
		Float[] y = new Float[imax];
		for (int i = 0; i < imax; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			// A polygon area needs at least three points, so the starting area is recorded only
			// when more than two fingers are down.
			if (imax > 2) {
				oldarea = PublicTools.area_of_polygon(imax, x, y);
			}
			bMultiPoint = true;// 多点触屏
			break;

		case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint = false;
			break;

		case MotionEvent.ACTION_MOVE:

			if (bMultiPoint && imax > 2) {
				float newDist = PublicTools.spacing(event);
				float newarea = PublicTools.area_of_polygon(imax, x, y);
				float fdistance = 800f;// 收拢面积阈值
				// Closing the fingers so the area shrinks by more than 800 square pixels acts as
				// the back key.
				if (fdistance < oldarea - newarea) {
					super.onBackPressed();// 返回
				}
			}
			break;
		}
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.c001_lvviewatta) {// 浏览附件列表

			String sfaultid;
			// Cursor column 0 holds the attachment URL and column 2 the id used for the local
			// image folder.
			int imax = viewattaAdapter.getCount();
			String[] arrayurl = new String[imax];
			String[] arrayfile = new String[imax];
			Cursor cur = viewattaAdapter.getCursor();
			cur.moveToFirst();
			String surl;
			for (int i = 0; i < imax; i++) {
				sfaultid = cur.getString(2);
				surl = cur.getString(0);
				if (surl != null) {
					String sfilename = SysUtils.ExtractFileName(surl);
					int ipos = sfilename.indexOf(".");
					// The type is the text after the first '.', so only a name like "x.jpg"
					// matches "jpg". Every other type gets an empty local path.
					String sfiletype = sfilename.substring(ipos + 1);
					String sfile = "";
					if ("jpg".equals(sfiletype)) {
						String sPath = String.format("%s%s/%s",
								PublicTools.PATH_BPOWER, "dir_img", sfaultid);
						File out = new File(sPath);
						if (!out.exists()) {
							out.mkdirs();
						}
						sfile = String.format("%s%s/%s/%s",
								PublicTools.PATH_BPOWER, "dir_img", sfaultid,
								sfilename);

					}

					arrayurl[i] = surl;
					arrayfile[i] = sfile;
				}
				cur.moveToNext();
			}

			// List positions are shifted by one, so position 1 is entry 0 of the arrays.
			if ("".equals(arrayurl[position - 1]))
				return;

			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);

			intentViewImage.putExtra("position", position - 1);
			intentViewImage.putExtra("count", imax);
			startActivity(intentViewImage);
			return;
		}

		if (parent.getId() == R.id.c001_lvatta) {// 新增附件
			int imax = attaAdapter.getCount();
			String[] arrayurl = new String[imax];
			String[] arrayfile = new String[imax];
			
			for (int i = 0; i < imax; i++) {
				arrayurl[i] = attaAdapter.getItem(i).URL;
				arrayfile[i] = attaAdapter.getItem(i).sFilePath;
			}

			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);

			intentViewImage.putExtra("position", position - 1);
			intentViewImage.putExtra("count", imax);
			startActivity(intentViewImage);
			return;
		}

	}

	
	/** 返回键 */
	private void backpress()
	{
		// For these four forms the chosen level-1 and level-2 areas are kept in "qiangxiu"
		// preferences, and genChuLiYiJian reads them back.
		if ( "w009040".equals(callformtype) ||
			 "w009060".equals(callformtype) || 
			 "w009070".equals(callformtype) ||
			 "w009050".equals(callformtype) )
			{
			//保存1，2级区域
			SharedPreferences mySharedPreferences= getSharedPreferences("qiangxiu", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit(); 
			editor.putString(getString(R.string.c001_yijiquyu), getSpText(R.id.c020_spyijiquyu));
			editor.putString(getString(R.string.c001_erjiquyu), getSpText(R.id.c020_sperjiquyu));
			editor.commit();
			}
			super.onBackPressed();
			return;	
			
		}
		
	
	
	/** 返回键，需要时先确认 */
	public void onBackPressed() {

		// Confirmation is asked only for editable forms of these four types. Every other case
		// leaves at once.
		if (!m_ReadOnly && ("w009040".equals(callformtype) 
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype) 
				|| "w009070".equals(callformtype) )) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help).setTitle("询问").setMessage(
							"取消数据将会丢失，是否确认取消？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									backpress();
								}
							}).setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}else{
			backpress();	
			
		}
	}
	
	/** 从本地配置恢复二级区域的选择 */
	private void genChuLiYiJian() {
		// The restore runs only once per activity, guarded by b_first.
		if (b_first) {
			b_first = false;
			// The 辖区 section lists level-1 areas under keys "1".."Count". With Count 0 the default
			// level-1 area is the empty string.
			int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			String[] aryyijiquyu = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区",
						String.valueOf(i + 1), "");
			}

			SharedPreferences sharedPreferences = getSharedPreferences(
					"qiangxiu", Activity.MODE_PRIVATE);
			String syiji = sharedPreferences.getString(
					getString(R.string.c001_yijiquyu), iCount > 0 ? aryyijiquyu[0] : "");

			Spinner sperjiquyu = (Spinner) findViewById(R.id.c020_sperjiquyu);
			if (iniFile == null)
				return;
			// The level-2 areas are read from the section named after the chosen level-1 area.
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			String[] aryerjiquyu = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				aryerjiquyu[i] = iniFile.getStringProperty(syiji,
						String.valueOf(i + 1), "");
			}
			String serji = sharedPreferences.getString(
					getString(R.string.c001_erjiquyu), iCount > 0 ? aryerjiquyu[0] : "");
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			// A saved level-2 area that is no longer listed falls back to the first entry.
			if (pos < 0)
				pos = 0;
			sperjiquyu.setSelection(pos);
			return;
		}

	}
}
