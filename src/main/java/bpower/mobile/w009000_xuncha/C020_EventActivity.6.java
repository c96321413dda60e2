package bpower.mobile.w009000_xuncha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import bpower.common.XMLFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class C020_EventActivity extends BPowerRPCTabActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener {
	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/"; // 照片目录
	private static final String ImagesPath_tmp = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/"; // 照片临时目录
	private TabHost tabHost;
	private String callformtype; // 报表类型
	private int m_vid; // 每个按钮对应的id
	private boolean m_ReadOnly = false;
	private String sImageName; // 存储照片时照片的名称
	private String sFullFileImageName;
	private int mcaijidianindex = 0; // 存储采集点当前索引
	private AlertDialog dg;
	private String[] m_yCaiJiDian; // 采集点---》已经采集了的采集点名称
	private PointAdapter pointAdapter;
	private AttachAdapter attaAdapter;
	Data2Xml data2Xml;
	ArrayList<String> filepath; // 取出来的所有文件的路径
	ArrayList<HashMap<String, String>> al;

	public void onClick(View v) {
		m_vid = v.getId();
		// 照片
		if (m_vid == R.id.c001_bcaijiyangli) {
			tabHost.setCurrentTab(3);
		}
		// 选择采集点
		else if (m_vid == R.id.c001_bbixucaijidian) {
			try {
				if (m_yCaiJiDian != null && m_yCaiJiDian.length > 0) {
					updateCaiJiDianList();
					dg = new AlertDialog.Builder(this)
							.setIcon(R.drawable.information)
							.setTitle("请选择采集点")
							.setItems(m_yCaiJiDian,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichItem) {
											// dg is assigned from show() before any item can be
											// tapped, so it is set here.
											dg.dismiss();
											// The index is stored before getPointInfor runs.
											mcaijidianindex = whichItem;
											getPointInfor(m_yCaiJiDian[whichItem]);
										}

									})
							.setNegativeButton("关闭",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichItem) {
											dg.dismiss();
										}
									}).show();
				} else
					PublicTools.displayLongToast("没有采集点");
			} catch (Exception e) {
				PublicTools.showMessage(this, e.toString(), "出错了");
			}
		}
		// 点位
		else if (m_vid == R.id.c001_bpoint) {
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			
			// getGPSInfo fills cGPSInfo and returns false when no position is available. The tab
			// switch below happens in both cases.
			if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
				PoistionInfor aitem = new PoistionInfor();
				aitem.setLat(cGPSInfo.Latitude); // 纬度
				aitem.setLng(cGPSInfo.Longitude); // 经度
				aitem.setTitle("附加采集点");
				pointAdapter.addPoint(aitem);
			} else
				PublicTools.displayLongToast("无法获取经纬度");
			tabHost.setCurrentTab(2);
		}
		// 导入照片
		else if (m_vid == R.id.c001_bimport) {
			Intent intent = new Intent();
			intent.putExtra("explorer_title", "文件管理器");
			intent.setDataAndType(Uri.fromFile(new File("/sdcard")),
					"image/jpg");
			intent.setClass(this, ExDialog.class);
			// The button id doubles as the request code, so the result can be matched to the
			// button that started it.
			startActivityForResult(intent, R.id.c001_bimport);
		}
		// 拍照
		else if (m_vid == R.id.c001_bphoto) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String sPath = ImagesPath;
				sImageName = String.format("%s%s", PublicTools.genFileName(),
						".jpg");
				File out = new File(sPath); // 照片保存地址
				if (!out.exists())
					out.mkdirs();
				out = new File(ImagesPath_tmp); // 照片临时保存地址
				if (!out.exists())
					out.mkdirs();
				sFullFileImageName = String.format("%s%s", sPath, sImageName);

				// The camera writes into the tmp directory. sFullFileImageName points at the same
				// name under dir_img, so "x.jpg" is written as dir_img/tmp/x.jpg and recorded as
				// dir_img/x.jpg.
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("android.intent.extra.videoQuality", 1);

				startActivityForResult(intent, R.id.c001_bphoto); // 拍照
			} catch (Exception ex) {
			}
		} else if (m_vid == R.id.c001_bsubmit || m_vid == R.id.c001_bsubmit_back) {
			// Each checkValueNull that returns true aborts the submission, so the first empty
			// required field stops it.
			if ("w009040".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etdaolumingcheng,
						getString(R.string.c020_anjiandidian)))
					return;
				if (checkValueNull(R.id.c020_etchuliyijian,
						getString(R.string.c020_chuliyijian)))
					return;
				if (checkValueNull(getSpText(R.id.c020_spweifaxingwei),
						getString(R.string.c020_weifaxingwei)))
					return;
			} else if ("w009050".equals(callformtype)
					|| "w009060".equals(callformtype)
					|| "w009070".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etdaolumingcheng,
						getString(R.string.c020_anjiandidian)))
					return;
				if (checkValueNull(R.id.c020_etchuliyijian,
						getString(R.string.c020_xiangguanjianyi)))
					return;
				if (checkValueNull(R.id.c020_etyongdumiaoshu,
						getString(R.string.c020_yongdumiaoshu)))
					return;
			} else if ("w009047".equals(callformtype)
					|| "w009057".equals(callformtype)
					|| "w009067".equals(callformtype)
					|| "w009077".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etfankuiyijian,
						getString(R.string.c001_guzhangchuliyijian)))
					return;
			}
			else if( "w009080".equals(callformtype)
					|| "w009081".equals(callformtype)
					|| "w009082".equals(callformtype)
					|| "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)){
				// Any non-empty name from getNeedCaiJiDianName blocks submission for the
				// object-collection types.
				if(!"".equals(getNeedCaiJiDianName()))
				{
					PublicTools.displayLongToast("采集点未采集完整");
					return;
				}
			}
			// w009070 has already passed the w009050/060/070 checks above. It also needs plate
			// number, meter number and parking time.
			if ("w009070".equals(callformtype)) {
				if (checkValueNull(R.id.law_edtCarNum,
						getString(R.string.law_chepaihao)))
					return;
				if (checkValueNull(R.id.c020_etmimiaohao,
						getString(R.string.c020_mimiaohao)))
					return;
				if (checkValueNull(R.id.c020_ettingcheshijian,
						getString(R.string.c020_tingcheshijian)))
					return;
			}
			// && binds tighter than ||, so the photo requirement applies when attaAdapter is
			// non-null and the type is not w009080 to w009083, or whenever the type is w009084. In
			// either case, submission stops while fewer than one attachment is listed.
			if ((attaAdapter != null && !"w009080".equals(callformtype)
					&& !"w009081".equals(callformtype)
					&& !"w009082".equals(callformtype)
					&& !"w009083".equals(callformtype)
					|| "w009084".equals(callformtype)) && attaAdapter.getCount() < 1) {
				PublicTools.displayLongToast("必须有照片！");
				return;
			}
			// 提交提示
			String sTitle = "";
			// Types not listed leave sTitle empty, and the dialog still opens with an empty
			// message.
			if ("w009040".equals(callformtype)) {
				sTitle = "违法案件数据提交后不可修改，是否提交？";
			} else if ("w009050".equals(callformtype)) {
				sTitle = "拥堵报告数据提交后不可修改，是否提交？";
			} else if ("w009060".equals(callformtype)) {
				sTitle = "慢行交通数据提交后不可修改，是否提交？";
			} else if ("w009070".equals(callformtype)) {
				sTitle = "路内停车数据提交后不可修改，是否提交？";
			} else if ("w009047".equals(callformtype)) {
				sTitle = "违法案件反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009057".equals(callformtype)) {
				sTitle = "拥堵报告反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009067".equals(callformtype)) {
				sTitle = "慢行交通反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009077".equals(callformtype)) {
				sTitle = "路内停车反馈处理数据提交后不可修改，是否提交？";
			}else if ("w009087".equals(callformtype)) {
				sTitle = "隐患整改处理数据提交后不可修改，是否提交？";
			}
			else if( "w009080".equals(callformtype)
					|| "w009081".equals(callformtype)
					|| "w009082".equals(callformtype)
					|| "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)){
				sTitle = "对象采集处理数据提交后不可修改，是否提交？";
			}
			else if( "w009037".equals(callformtype))
			{
				sTitle = "案件核查处理数据提交后不可修改，是否提交？";
			}

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage(sTitle)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Types in none of the lists below are submitted with calltype
									// 0.
									int calltype = 0;
									if ("w009040".equals(callformtype)
											|| "w009050".equals(callformtype)
											|| "w009060".equals(callformtype)
											|| "w009070".equals(callformtype)) {
										calltype = 2;
									} else if ("w009047".equals(callformtype)
											|| "w009057".equals(callformtype)
											|| "w009067".equals(callformtype)
											|| "w009077".equals(callformtype)
											|| "w009037".equals(callformtype)
											|| "w009087".equals(callformtype)) {
										calltype = 7;
									} else if("w009080".equals(callformtype)
												|| "w009081".equals(callformtype)
												|| "w009082".equals(callformtype)
												|| "w009083".equals(callformtype)
												|| "w009084".equals(callformtype)){
										calltype = 5;
									}
									((Button) findViewById(m_vid))
											.setEnabled(false);
										// m_vid is read when the confirm button is tapped, not
										// when the dialog opened. The flag is true for
										// c001_bsubmit_back.
										submit_sub(calltype,
												m_vid != R.id.c001_bsubmit);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}

							}).show();
		} else if (m_vid == R.id.c001_bback || m_vid == R.id.c001_bback_back) {
			String sTitle = "";
			if ("w009037".equals(callformtype)) {
				sTitle = "案件核查处理数据提交后不可修改，是否提交？";
				// Only w009037 requires a photo before sending back, and only when an attachment
				// list exists.
				if (attaAdapter != null) {
					if (attaAdapter.getCount() < 1) {
						PublicTools.displayLongToast("案件核查环节必须有照片！");
						return;
					}
				}
			}
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage(sTitle)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Button) findViewById(m_vid))
											.setEnabled(false);
									// The back path always passes calltype 7. The second flag is
									// true for c001_bback_back.
									submit_sub_back(7,
											m_vid != R.id.c001_bback, false);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		} else if (m_vid == R.id.c001_bcancle) {
			// In read-only mode there is nothing to lose, so no confirmation is asked.
			if (!m_ReadOnly) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("取消数据将会丢失，是否确认取消？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										backpress();
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else
				backpress();
		}
		//保存
		else if (m_vid == R.id.c001_bsave) {	
			//调用暂存方法
			data2Xml.saveLocalScore();
		}
		else if (m_vid == R.id.c001_bsavelist) {
			// Saved drafts are kept per form type under reference/<callformtype>/.
			File dir = new File(PublicTools.PATH_BPOWER + "reference/" + callformtype + "/");
			File[] mFiles;// 文件集合
			mFiles = dir.listFiles();// 文件夹中所有的文件
			// Both lists are cleared so that each opening reflects only the files now in the
			// directory. Entry i of filepath and entry i of al come from the same file.
			al.clear();
			filepath.clear();
			if (mFiles != null && mFiles.length > 0) {
				for (int i = 0; i < mFiles.length; i++) {
					filepath.add(mFiles[i].toString());
					XMLFile xf = new XMLFile(mFiles[i].toString(), "UTF-8",
							this, 0, R.id.c020_etchuliyijian,
							R.id.c020_etyongdumiaoshu, R.id.c020_etdaolumingcheng);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("time", xf.strTime);
					hm.put("type", xf.strType);
					hm.put("loc", xf.strLoc);
					hm.put("descript", xf.strDescript);
					al.add(hm);
				}
			}
			if (mFiles != null && mFiles.length > 0) {
				// al holds one map per file, so it has at least one entry here.
				System.out.println("the al is " + al.get(0).toString());
				Intent j = new Intent(this, SaveListDialog.class);	
				j.putExtra("path", filepath);
				j.putExtra("arraylist", al);
				// Request code 100 identifies the draft-list result.
				startActivityForResult(j, 100);
			}
			else {
				PublicTools.displayLongToast("无暂存信息，请先暂存文件");
			}
		}
	}

	/**
	 * 传递文件地址读取里面的信息
	 * 
	 * @param path
	 */
	public void setInfo(String path) {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			FileInputStream fioxml = new FileInputStream(path);
			parser.setInput(fioxml, "UTF-8"); // 设置输入流 并指明编码方式
			int event = parser.getEventType();
			// Only start tags are acted on. Text, end tags and other events are skipped until
			// END_DOCUMENT.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					System.out.println("start tag");
					System.out.println("name is " + parser.getName());

					System.out.println("the depth is " + parser.getDepth());

					if ("head".equals(parser.getName())) {

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							// Each attribute name of a head tag is one leading character followed
							// by a decimal view id. For example, "a1234" yields id 1234. A name
							// whose rest is not a number throws NumberFormatException, which none
							// of the catches below handle.
							int resid = Integer.parseInt(parser
									.getAttributeName(i).substring(1));// 解析出ID并转换成int
							View view = (View) findViewById(resid);
							if (view instanceof Spinner) {
								System.out.println("value is "
										+ parser.getAttributeValue(i));
								PublicTools.setSpText(this, resid,
										parser.getAttributeValue(i));
							} 
							else if (view instanceof EditText) {
								PublicTools.setEditText(this, resid,
										parser.getAttributeValue(i));
							} 
							else if (view instanceof TextView) {
								PublicTools.setTextViewText(this, resid,
										parser.getAttributeValue(i));
							}
							else if (view instanceof WheelView){
								WheelView wv = (WheelView) findViewById(resid);
								// The attribute value must be an integer item index for the wheel.
								wv.setCurrentItem(Integer.parseInt(parser.getAttributeValue(i)));
							}
						}
					} 
					else if ("item".equals(parser.getName())) {
						// Every item tag adds one attachment, and nothing is removed first, so
						// reading a file adds to the attachments already listed.
						AttachInfor aItem = new AttachInfor();		
						aItem.sFileName = parser.getAttributeValue(
								"item", "m_sFileName");
						aItem.sFilePath = parser.getAttributeValue(
								"item", "m_sFullName");
						aItem.Time = parser.getAttributeValue(
								"item", "m_sTime");
						aItem.sFileType = parser.getAttributeValue(
								"item", "m_sType");
						aItem.URL = parser.getAttributeValue(
								"item", "m_sURL");
						attaAdapter.addAttach(aItem);
					}

					break;


				default:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

}
