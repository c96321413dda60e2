package bpower.mobile.w009000_xuncha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Xml2Data;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This activity handles event reports. It takes and imports photos, stamps them with time, place
 * and user, attaches them, fills the road address, reloads saved drafts and submits.
 */
public class C020_EventActivity extends BPowerRPCTabActivity implements View.OnClickListener,GestureDetector.OnGestureListener,
AdapterView.OnItemClickListener,View.OnTouchListener,PullToRefreshListView.OnRefreshListener,AdapterView.OnItemSelectedListener{
	/**
	 * Finished images go to dir_img. The camera's raw output is read from dir_img/tmp.
	 */
	private final static String ImagesPath = new StringBuilder(String.valueOf(PublicTools.PATH_BPOWER)).append("dir_img/").toString();
	private final static String ImagesPath_tmp = new StringBuilder(String.valueOf(PublicTools.PATH_BPOWER)).append("dir_img/tmp/").toString();

	private int m_quality;// 照片质量

	private AttachAdapter attaAdapter;// 附件
	
	//  摄像头高宽
	private int m_width;
	private int m_height;

	//	各模块单据
	private String callformtype;

	
	private TabHost tabHost;
	private String sFullFileImageName;
	private String sImageName;
	private String m_servertime;//上报时间
	private String[] m_yCaiJiDian;

	Xml2Data xml2data;
	Data2Xml data2Xml;

	private String m_submittype;

	ArrayList<String> filepath;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes reuse resource ids. The photo is looked for in this order: the tmp file
		// when no intent comes back, then the URI path, then the "data" extra.
		if (requestCode == R.id.c001_bbixucaijidian){// 现场照片（必需）
			Bitmap photo = null;
			if (data == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			} else {
				// 有的手机为extras，有的手机为uriphoto
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					photo = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null)
						photo = (Bitmap) extras.get("data");
				}
			}

			// This covers an intent with neither a usable URI nor extras: it falls back to the tmp
			// file the camera may have written.
			if (photo == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			}

			if (photo == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			} else {

				// 按摄像头宽高等比缩放，未设置时默认480*640
				int width = photo.getWidth();
				int height = photo.getHeight();
				// The 480*640 default is stored in the fields, so later photos in this activity
				// keep using it.
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}
				float scaleWidth = ((float) m_width) / width;

				float scaleHeight = ((float) m_height) / height;
				Matrix matrix = new Matrix();
				// The smaller ratio fits the photo inside the box and keeps its aspect. For
				// 2560x1920 against 480x640 the ratios are 0.1875 and 0.333, so the result is
				// 480x360. A 160x120 extras image is scaled up by 3.0, also to 480x360.
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);

				// 保存图片
				FileOutputStream outputStream = null;
				try {
					// This branch does not set sFullFileImageName. The existence check below uses
					// whatever value the field already holds.
					String sPath = ImagesPath;
					File out = new File(sPath, this.sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
					
				}

				if (outputStream != null) {
					String sLat = null;
					String sLng = null;

					// 获取坐标
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						sLat = String.valueOf(cGPSInfo.Latitude);
						sLng = String.valueOf(cGPSInfo.Longitude);
					} else {
						// "0.0" fails the range test below, so the stamp shows the no-coordinate
						// text instead of numbers.
						sLat = "0.0";
						sLng = "0.0";
					}

					// 写入文字
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
					// The stamp reads time, longitude_latitude, user name.
					String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), sLng, sLat, ClientKernel.getKernel().getUserName());
					double dlng = Double.valueOf(sLng);
					double dlat = Double.valueOf(sLat);
					// A coordinate counts only when both values are strictly between 0 and 360.
					// Anything else, including 0.0, prints "无法获取坐标".
					if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
						sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标", ClientKernel.getKernel().getUserName());
					}
					setTextToBmp(resizedBitmap, sbmptxt, 30);

					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
					{
						if (SysUtils.FileExists(this.sFullFileImageName)) {
							// 附件增加一个照片信息
							// 检查是否存在原来的照片，存在就删除掉
							if (attaAdapter != null) {
								// The earlier photo for the same point is matched on the part of
								// sImageName before its first "_". The name must contain "_", or
								// substring(0, -1) throws. "P01_x.jpg" removes the first
								// attachment whose name starts with "P01".
								int iCount = attaAdapter.getCount();
								for (int i = 0; i < iCount; i++) {
									if (this.attaAdapter.getItem(i).sFileName.startsWith(
											sImageName.substring(0, sImageName.indexOf("_")))) {
										// Only the first match is removed. The break also stops
										// the loop from using iCount after the list has shrunk.
										this.attaAdapter.remove(i);
										break;
									}
								}

								AttachInfor aitem = new AttachInfor();
								aitem.sFilePath = this.sFullFileImageName;
								aitem.sFileName = this.sImageName;
								aitem.sFileType = "照片";
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								// This branch takes the server time. The other branches use the
								// device clock.
								aitem.Time = formatter2.format(PublicTools.getServerTime_Date());

								this.attaAdapter.addAttach(aitem);

								// 采集标注
								int k = sImageName.indexOf("_");
								this.markyicaiji(sImageName.substring(0, k));
							}

							// 释放位图
							if (photo != null) {
								if (!photo.isRecycled())
									photo.recycle();
							}
							if (resizedBitmap != null) {
								if (!resizedBitmap.isRecycled())
									resizedBitmap.recycle();
							}
						}
					}

				}
			}
		} else if (requestCode == R.id.c001_bphoto) {// 拍照
			Bitmap photo = null;
			if (data == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			} else {
				// 有的手机为extras，有的手机为uriphoto
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					photo = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null)
						photo = (Bitmap) extras.get("data");
				}
			}

			if (photo == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			}

			if (photo == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			} else {

				// 按摄像头宽高等比缩放，未设置时默认480*640
				int width = photo.getWidth();
				int height = photo.getHeight();
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}
				float scaleWidth = ((float) m_width) / width;

				float scaleHeight = ((float) m_height) / height;
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				Bitmap resizedBitmap = null;
				try {
					resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
				} catch (Exception e) {
				}

				// 保存图片
				FileOutputStream outputStream = null;
				try {
					// sFullFileImageName is rebuilt here so the exists() check below looks at the
					// file just opened.
					sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
					String sPath = ImagesPath;
					File out = new File(sPath, this.sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
					
				}

				if (outputStream != null) {
					AttachInfor aitem = new AttachInfor();
					aitem.sFilePath = this.sFullFileImageName;
					aitem.sFileName = this.sImageName;
					aitem.sFileType = "图片";
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					aitem.Time = formatter2.format(new Date());

					// 写入文字
					String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), aitem.Lng, aitem.Lat,
							ClientKernel.getKernel().getUserName());
					double dlng = Double.valueOf(aitem.Lng);
					double dlat = Double.valueOf(aitem.Lat);
					if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
						sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标",
								ClientKernel.getKernel().getUserName());
					}

					setTextToBmp(resizedBitmap, sbmptxt, 30);

					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
					{
						if (new File(this.sFullFileImageName).exists()) {
							attaAdapter.addAttach(aitem);
							// Tab 1 is shown after an attachment is added.
							tabHost.setCurrentTab(1);
						}
					}

				}
			}
		}
		else if (requestCode == R.id.c001_bimport) {// 导入图片
			if (resultCode == RESULT_OK && data != null) {
				String photofilename = data.getData().getPath();
				
				//文件格式检测
				if (!photofilename.toLowerCase().endsWith("jpg") && !photofilename.toLowerCase().endsWith("bmp") && !photofilename.toLowerCase().endsWith("png")) {
					PublicTools.displayLongToast("请选择图片");
				} else {
					Bitmap photo = BitmapFactory.decodeFile(photofilename);
					if (photo == null) {
						PublicTools.displayLongToast("打开图片文件出错");
					} else {
						// 按摄像头宽高等比缩放，未设置时默认480*640
						int width = photo.getWidth();
						int height = photo.getHeight();
						if (m_width == 0 || m_height == 0) {
							m_width = 480;
							m_height = 640;
						}
						float scaleWidth = ((float) m_width) / width;

						float scaleHeight = ((float) m_height) / height;
						Matrix matrix = new Matrix();
						float minscale = Math.min(scaleWidth, scaleHeight);
						matrix.postScale(minscale, minscale);
						Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);

						//bmp有可能为null
						if (resizedBitmap == null) {
							PublicTools.displayLongToast("图片格式错误");
						} else {
							// 保存图片
							FileOutputStream outputStream = null;
							try {
								String sfile = new File(photofilename).getName();
								// k > 0 keeps a leading-dot name whole. "a.b.png" becomes "a".
								int k = sfile.indexOf(".");
								if (k > 0) {
									sfile = sfile.substring(0, k);
								}

								// The new name is always .jpg because the file is saved as JPEG.
								// The "_" lets the prefix match below recover the source name:
								// "P01.png" becomes "P01_<generated>.jpg", with prefix "P01".
								sImageName = String.format("%s_%s%s", sfile, PublicTools.genFileName(), ".jpg");
								sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
								
								File out = new File(sFullFileImageName);
								
								outputStream = new FileOutputStream(out);
							} catch (FileNotFoundException e) {
								
							}

							if (outputStream != null) {
								AttachInfor aitem = new AttachInfor();
								aitem.sFilePath = this.sFullFileImageName;
								aitem.sFileType = "图片";
								SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								aitem.Time = formatter2.format(new Date());

								// 写入文字
								double dlng = Double.valueOf(aitem.Lng);
								double dlat = Double.valueOf(aitem.Lat);
								String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), aitem.Lng, aitem.Lat,
										ClientKernel.getKernel().getUserName());
								if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
									sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标",
											ClientKernel.getKernel().getUserName());
								}

								// If the first stamping method throws, setTextToBmp2 is tried on
								// the same bitmap.
								try {
									setTextToBmp(resizedBitmap, sbmptxt, 30);
								} catch (Exception e) {
									setTextToBmp2(resizedBitmap, sbmptxt, 30);
								}

								if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
								{

									File out = new File(sFullFileImageName);
									if (out.exists()) {
										aitem.sFileName = out.getName();

										// 检查是否为采集典单：采集照片存在替换现象
										if ("w009080".equals(callformtype)
												|| "w009081".equals(callformtype)
												|| "w009082".equals(callformtype)
												|| "w009083".equals(callformtype)
												|| "w009084".equals(callformtype))
										{
											// 检查是否存在原来的照片，存在就删除掉
											int iCount = attaAdapter.getCount();
											for (int i = 0; i < iCount; i++) {
												if (this.attaAdapter.getItem(i).sFileName.startsWith(
														sImageName.substring(0, sImageName.indexOf("_")))) {
													this.attaAdapter.remove(i);
													break;
												}
											}

											// 采集标注
											int k = sImageName.indexOf("_");
											String sName = sImageName.substring(0, k);

											// 形如 xxxxxx[已采集] 已标注过就不再进行标注
											if (!sName.endsWith("[已采集]")) {
												if (m_yCaiJiDian != null) {
													for (int i = 0; i < m_yCaiJiDian.length; i++) {
														if (m_yCaiJiDian[i].startsWith(sName))// 找到采集典
														{
															m_yCaiJiDian[i] = String.format("%s[%s]", sName, "已采集");
														}
													}
												}
											}

										}

										attaAdapter.addAttach(aitem);
										tabHost.setCurrentTab(1);
									}

								}

							}
						}
					}
				}
			}
		} else if (requestCode == R.string.c001_app_name) {
			boolean bgetaddress = false;
			// resultCode 20 carries an address. Any other result, or an empty address, restarts
			// the lookup. A null intent returns without retrying.
			if (resultCode == 20)//能够定位地址
			{
				if (data == null) {
					return;
				}
				String sAddr = data.getExtras().getString("Addr");
				if (sAddr != null && !"".equals(sAddr))
				{
					EditText etAddr = (EditText) C020_EventActivity.this.findViewById(R.id.c020_etdaolumingcheng);
					etAddr.setText(sAddr);
					bgetaddress = true;
				}
			}
			if (!bgetaddress) {
				// 未取得地址时重新获取
				startGetAddress();
			}
        } else if (requestCode == 100) {
            // SaveListDialog.pos indexes filepath. xml2data and data2Xml both take the chosen
            // path, so loading and the next save use the same file.
            if (resultCode == 100) {

                xml2data.clickPath = filepath.get(SaveListDialog.pos);

                data2Xml.clickPath = filepath.get(SaveListDialog.pos);
                xml2data.setInfo(filepath.get(SaveListDialog.pos));

                // 上报时间
                SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
                TextView txtservertime = (TextView) this.findViewById(R.id.c020_txtshangbaoshijian);
                // An empty m_servertime falls back to the device time in the display format.
                txtservertime.setText("".equals(m_servertime) ? sDF.format(new Date()) : m_servertime);// 服务器时间

            }

        }
	}
	
	/**
	 * m_submittype "2" or b set submits in the background at once. "1" asks the user first. Any
	 * other value, including null, submits in the foreground. The id and the call id are both
	 * callType.
	 */
	private void submit_sub(int callType,boolean b)
	{
		if ("2".equals(m_submittype)||b)//后台
		{
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		}
		else 
		{
			//提示是否后台提交
			if ("1".equals(m_submittype))
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							/**
							 * 后台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(true);
								cExecutor.start();
								
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							/**
							 * 前台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(false);
								cExecutor.start();

							}
						})
						.show();				
			}
			else
			{
				//前台
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(callType);
				cExecutor.setCallId(callType);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			
		
		}
		
	}
	
	/**
	 * This works like submit_sub, but every path also passes bpass to the executor through
	 * setHeChaPass.
	 */
	private void submit_sub_back(int callType,boolean b,final boolean bpass)
	{
		if ("2".equals(m_submittype)||b)//后台
		{
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.setHeChaPass(bpass);
			cExecutor.start();
		}
		else 
		{
			//提示是否后台提交
			if ("1".equals(m_submittype))
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							/**
							 * 后台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(true);
								cExecutor.setHeChaPass(bpass);
								cExecutor.start();
								
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							/**
							 * 前台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(false);
								cExecutor.setHeChaPass(bpass);
								cExecutor.start();

							}
						})
						.show();				
			}
			else
			{
				//前台
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(callType);
				cExecutor.setCallId(callType);
				cExecutor.setTaskSubmit(false);
				cExecutor.setHeChaPass(bpass);
				cExecutor.start();
			}
			
		
		}
		
	}
	
}
