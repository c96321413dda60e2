package bpower.mobile.w006200_report;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.lib.Xml2Data;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity
    implements AdapterView.OnItemSelectedListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener {

		private String sFullFileImageName;
	    private String sImageName;
	    /**
	     * m_quality is the JPEG quality passed to compress, 0 to 100.
	     */
	    private int m_width, m_height,m_quality;
	    
	    private AttachAdapter attaAdapter;
	    private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";// 拍照时临时路径
	    public List<AttachInfor> attaList;
	    
	    public WebViewObject webViewObject;
	    public WebView webView;
	    private String callformtype;
		/**
		 * 0 in either field means no coordinate fix yet.
		 */
		double mdbLng, mdbLat; 
	    
	    Xml2Data xml2data;
	    Data2Xml data2Xml;
	    
	    private String sFullFileVideoName;
	    private String sVidioName;
	    
	    ArrayList<String> filepath;
	    
	    /**
	     * Returns a quoted JSON string literal, so every value passed to the page arrives as one
	     * JavaScript string argument rather than as spliced code. A null value becomes the text
	     * "null", so the page sees the string null, not JavaScript null.
	     */
	    private static String jsString(String value) {
	        return JSONObject.quote(String.valueOf(value));
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Tries four sources in order: the temp file when no Intent comes back, then the
	        // returned Uri path, then the "data" extra bitmap, then the temp file again if
	        // decoding failed. sImageName must be set before the camera is launched.
	        if (requestCode == R.id.c001_bphoto) {// 拍照
	            
	            Bitmap bmp = null;
	            if (data == null) {
	                bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);// 获取临时路径下的图片
	            } else {
	            	Uri uriphoto = data.getData();
	            	if (uriphoto != null) 
	            	{
	                	bmp = BitmapFactory.decodeFile(uriphoto.getPath());
	                } else {
	                    Bundle extras = data.getExtras();
	                    if (extras != null) {
	                        bmp = (Bitmap) extras.get("data");
	                    }
	                }
	            }
            
	            if (bmp == null) {
	            	bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);// 获取临时路径下的图片
	            }
	            
	            if (bmp != null) {
	                int width = bmp.getWidth();
	                int height = bmp.getHeight();
	                 // 设置想要的大小
		            if ( m_width == 0 || m_height == 0)
		            {
		            	m_width = 480;
		            	m_height = 640;
		            }
		            // 计算压缩的比率
		            float scaleWidth = (float)m_width / width;
		            float scaleHeight = (float)m_height / height;
	                // 新建立矩阵
	                Matrix matrix = new Matrix();
	                // 设置图片做缩放
	                float minscale = Math.min(scaleWidth, scaleHeight);
	                matrix.postScale(minscale, minscale);

	                // 产生 resize 后的 Bitmap 对象
	                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	                FileOutputStream outputStream = null;
	                try {
	                	outputStream = new FileOutputStream(new File(ImagesPath,sImageName));
	                	
	                } catch (FileNotFoundException e) {
	                }
	                if (outputStream != null) {
	                    AttachInfor aitem = new AttachInfor();
	                    aitem.sFilePath = sFullFileImageName;
	                    aitem.sFileName = sImageName;
	                    aitem.sFileType = "图片";
	                    
						SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						aitem.Time =formatter2.format(PublicTools.getServerTime_Date());

						if (mdbLat != 0 && mdbLng != 0) {
							aitem.Lng = mdbLng + "";
							aitem.Lat = mdbLat + "";
						}
						// Double.valueOf throws NumberFormatException on non-numeric text and
						// NullPointerException on null, so Lng and Lat must already hold parseable
						// numbers here.
						double dlng = Double.valueOf(aitem.Lng);
						double dlat = Double.valueOf(aitem.Lat);
						// The parsed values are written back so the next capture reuses the last
						// coordinates even without a fresh fix.
						mdbLat=dlat;
						mdbLng=dlng;
						// The stamp is time (yy.MM.dd_HH:mm), then lng_lat at five decimals, then
						// the user name. For example, 113.123456 prints as 113.12346.
						String sbmptxt = String.format("%s,%s_%s,%s",
								formatter.format(PublicTools.getServerTime_Date()),
								String.format("%.5f", dlng), 
								String.format("%.5f", dlat),
								ClientKernel.getKernel().getUserName());

						// Any coordinate at or below 0, or at or above 360, counts as "no fix" and
						// the stamp drops the numbers. A negative longitude or latitude is treated
						// the same way, and so is 0.0.
						if (dlng <= 0.0 || dlng >= 360.0 || dlat <= 0.0 || dlat >= 360.0) {
							sbmptxt = String.format("%s,%s,%s",
									formatter.format(PublicTools.getServerTime_Date()),
									"无法获取坐标", ClientKernel.getKernel().getUserName());
						}
						
						setTextToBmp(resizedBitmap, sbmptxt, 30); 
						
	                    if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)) 
	                    {
	                    	// The attachment is added only if compression succeeded and
	                    	// sFullFileImageName exists. Otherwise the method returns without
	                    	// updating the page.
	                    	File out = new File(sFullFileImageName);
	                    	if(!out.exists())
	                    		return;
	                        attaList.add(aitem);
	                    }
	                }

				   	// The whole attachment list is rebuilt and sent to setPicList each time, so
				   	// the page replaces its list rather than appending. This runs even when
				   	// writing the new photo failed.
				   	JSONArray jsonArray = new JSONArray();	                
	                attaAdapter.setList(attaList);
	                System.out.println("the attlist size is "+attaList.size());
	                for(int i=0;i<attaList.size();i++)
	                {
	                	JSONObject object = new JSONObject();
	                	AttachInfor aItem=attaList.get(i);
	                	try
	                	{
		            	  object.put("fileName", aItem.sFileName);
		            	  object.put("filePath",aItem.sFilePath);
		            	  object.put("fileType",aItem.sFileType);
		            	  jsonArray.put(object);

	                	} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	                
					
					// These four form types talk to webView directly. All other types go through
					// webViewObject.
					if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype) || "w009141".equals(callformtype))
	                 webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                else
	                {
	                	webViewObject.webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                } 
	                	 

	            } else {
	                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
	            }
	        }else if (requestCode == R.id.c001_bvidio) {
	        	if(data != null)
	        	{
            		Uri uriVideo = data.getData();
            		if(uriVideo != null)
            		{
            			// The "_data" column gives the on-disk path that is copied into
            			// sFullFileVideoName.
            			Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);
            			if (cursor != null) {
            				if (cursor.moveToNext()) {
                                String PicturePath = cursor.getString(
                                		cursor.getColumnIndex("_data"));
                                PublicTools.Copy(PicturePath, sFullFileVideoName);
                            }
            			File out = new File(sFullFileVideoName);
                    	if(!out.exists())
                    		return;
                    	
                    	AttachInfor aitem = new AttachInfor();
	                    aitem.sFilePath = sFullFileVideoName;
	                    aitem.sFileName = sVidioName;
	                    aitem.sFileType = "录像";
	                    
						// hh is the 12-hour field, unlike the HH used for photos.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						aitem.Time =formatter.format(new Date());
						
  	                    // A video is added to the adapter only. The page list is not pushed here.
  	                    attaAdapter.addAttach(aitem);
            			}
            		}
	        	}
	    	} else if (requestCode ==  R.string.c001_app_name) {
				// 获取地址
				boolean bgetaddress = false;
				// Sub-screens here signal success with resultCode 20, not RESULT_OK.
				if (resultCode == 20) {
					if (data == null)
						return;
					Bundle b = data.getExtras();
					String sAddr = b.getString("Addr");	
					if (sAddr != null && !"".equals(sAddr))
						bgetaddress = true;
				}
				
				// Relaunches the address lookup until it returns a non-empty "Addr". Cancelling
				// therefore starts it again.
				if (!bgetaddress) 
					startGetAddress();
			} 
	        else if (requestCode == 558) {
	        	
				if (resultCode == 20 && data!=null ) {
					Bundle b = data.getExtras();
					String sobjid= b.getString("zhandianbianhao");
					String sobjname = b.getString("zhandianmingcheng");
					String sobjzone=b.getString("zhandiansuoshuquyu");
					String sobjfanwei=b.getString("zhandianfangwei");
					String sobjluming=b.getString("zhandianluming");
					
					JSONObject jsonObject = new JSONObject();
		            System.out.println("name is "+sobjname);
		            System.out.println("sobjid is "+sobjid);
		            System.out.println("sobjzone is "+sobjzone);
		            System.out.println("sobjfanwei is "+sobjfanwei);
		            System.out.println("luming is "+sobjluming);
					try {
						// The page reads these Chinese keys, so they must match the names the
						// script expects.
						jsonObject.put("站点编号", sobjid);
						jsonObject.put("站点名称", sobjname);
						jsonObject.put("站点所属区域", sobjzone);
						jsonObject.put("站点方位", sobjfanwei);
						jsonObject.put("路名", sobjluming);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 webView.loadUrl("javascript:setValueToClient("+jsString(jsonObject.toString())+")");
				}
	        	
	    	}
			else if (requestCode == R.id.c001_txtsheshileixing2 || requestCode == R.id.c001_txtsunhuaichengdu3
					|| requestCode == R.id.c001_bshezhisheshileixing) {
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssheshileixing = b.getString("sheshileixing");
					((TextView) findViewById(R.id.c001_txtsheshileixing2)).setText(ssheshileixing);
					
					String ssunhuaileixing = b.getString("sunhuaileixing");
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu3)).setText(ssunhuaileixing);
					// Rebuilt only after both type fields are updated.
					genGuZhangMiaoShu();
				}
			}
			else if (requestCode == R.id.c001_txtsunhuaichengdu4) {
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssunhuaileixing = b.getString("sunhuaileixing");
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setText(ssunhuaileixing);
				}
			}
			else if (requestCode == R.id.c001_bshezhibiaozhundaolu || requestCode == R.id.c001_bshezhishenbaodaolu) {
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String sretvalue = b.getString("biaozhundaolu");
					// The standard road also fills the fault road-name field.
					if (requestCode == R.id.c001_bshezhibiaozhundaolu) {
						((EditText) findViewById(R.id.c001_etbiaozhundaolu)).setText(sretvalue);
						((EditText) findViewById(R.id.c001_etguzhangluming)).setText(sretvalue);
					} else
						((EditText) findViewById(R.id.c001_etshenbaodaolu)).setText(sretvalue);
				}
			}
			else if(requestCode==R.id.c001_bimport)
	    	{
				if (resultCode == RESULT_OK && data != null) {
					String photofilename=null;
					Uri originalUri = data.getData();  
					photofilename = originalUri.getPath();   //获得图片的路径
					
					if(photofilename == null )
					{	// 路径为空时从附加数据 path 中获取
						photofilename = data.getStringExtra("path");
					}
					
					// The extension check is case-insensitive. A null path passes this check and
					// is caught by the next one.
					if(photofilename != null && 
							(!photofilename.toLowerCase().endsWith("jpeg") &&
									!photofilename.toLowerCase().endsWith("jpg") &&
									!photofilename.toLowerCase().endsWith("bmp") &&
									!photofilename.toLowerCase().endsWith("png")))
					{
						PublicTools.displayLongToast("请选择图片");
						return;
					}
					
					if (photofilename == null) {
							PublicTools.displayLongToast("照片导入有误，请重新导入！");
							return;
					}
					PublicTools.logDebug("报障", String.format("导入图片：%s", "BitmapFactory.decodeFile"));
					Bitmap bmp = null;
					try
					{
						bmp = BitmapFactory.decodeFile(photofilename);
					}catch (Exception ex) {
						PublicTools.displayLongToast("照片导入有误，请重新导入！");
						return;
					}
					
					if (bmp == null) {
						PublicTools.displayLongToast("装载图片文件出错，请检查图片格式是否正确！");
					} else {
						float newWidth,newHeight;
						int width,height;
						try
						{
							width = bmp.getWidth();
			                height = bmp.getHeight();
			                 // 设置想要的大小
				            if ( m_width == 0 || m_height == 0)
				            {
				            	m_width = 480;
				            	m_height = 640;
				            }
				            // 计算压缩的比率
				            newWidth = (float)m_width / width;
				            newHeight = (float)m_height / height;
						}catch (Exception ex) {
							PublicTools.displayLongToast("装载图片文件出错，请检查图片文件是否正确，再重新导入");
							PublicTools.freebmp(bmp);
							return;
						}
							
							// create a matrix for the manipulation 
							PublicTools.logDebug("报障", String.format("导入图片：%s", "new Matrix()"));
							Matrix matrix = new Matrix();
							// resize the bit map 
							float minscale = Math.min(newWidth, newHeight);
							matrix.postScale(minscale, minscale); 
							// recreate the new Bitmap 
							PublicTools.logDebug("报障", String.format("导入图片：%s", "Bitmap.createBitmap"));
							Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		                    if (resizedBitmap == null) {
		                        PublicTools.displayLongToast("图片格式错误");
		                        PublicTools.freebmp(bmp);
		                    } else {
		                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "new FileOutputStream(out)"));
		                    	
		                    	FileOutputStream outputStream = null;
				                try {
				                	sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
				                	
				                	//新建文件
				                	File out = new File(sFullFileImageName);
				                    outputStream = new FileOutputStream(out);
				                } 
				                catch (FileNotFoundException e) {
									PublicTools.freebmp(bmp);
								}
				                
				                if (outputStream != null) {
				                	PublicTools.logDebug("报障", String.format("导入图片：%s", "new AttachInfor()"));
				                    AttachInfor aitem = new AttachInfor();
				                    aitem.sFilePath = sFullFileImageName;
				                    aitem.sFileType = "图片";
				                    
									SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_hh:mm");
									SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
									// An imported picture is stamped with its file's last-modified
									// time, not server time. hh is the 12-hour field and has no
									// AM/PM marker.
									Date dt =new Date(new File(photofilename).lastModified()); 
									aitem.Time =formatter2.format(dt);
									// Imports use the AttachInfor coordinate values as they are,
									// not mdbLng and mdbLat, and the stamp prints them unrounded.
									double dlng = Double.valueOf(aitem.Lng);
									double dlat = Double.valueOf(aitem.Lat);
									String sbmptxt = String.format("%s,%s_%s,%s",
											formatter.format(dt),
											aitem.Lng,
											aitem.Lat,
											ClientKernel.getKernel().getUserName());

									if (dlng <= 0.0 || dlng >= 360.0 || dlat <= 0.0 || dlat >= 360.0) {
										sbmptxt = String.format("%s,%s,%s",
												formatter.format(dt),
												"无法获取坐标", ClientKernel.getKernel().getUserName());
									}
									
									PublicTools.logDebug("报障", String.format("导入图片：%s", "setTextToBmp"));
									// If drawing the stamp throws, setTextToBmp2 is tried instead.
									try
									{
										setTextToBmp(resizedBitmap, sbmptxt, 30);
									}
									catch(Exception ex)
									{
										 setTextToBmp2(resizedBitmap, sbmptxt, 30);
									}
									
									PublicTools.logDebug("报障", String.format("导入图片：%s", "resizedBitmap.compress"));

				                    if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)) 
				                    {
				                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "new File(sFullFileImageName)"));
				                    	File out = new File(sFullFileImageName);
				                    	if(!out.exists())
				                    	{
				                    		PublicTools.freebmp(bmp);
				                    		return;
				                    	}
				                    	// The file name is taken from the file actually written.
				                    	aitem.sFileName = out.getName();

				                    	attaAdapter.addAttach(aitem);
				                    	PublicTools.logDebug("报障", String.format("导入图片：%s", "完成"));
				                    }
				                }
				                PublicTools.freebmp(bmp);
		                    }
					}
	    		}
	    	}else if (requestCode ==503) {
				// Success from this screen closes the form.
				if(resultCode==20)
				{
					backpress();
				}
	    	}
	    	 else if (requestCode == 555) {
	    		 // Replaces the whole list with the one returned by the attachment screen.
	    		 attaList=(List<AttachInfor>)data.getSerializableExtra("attList");

	                attaAdapter.setList(attaList);
				   	JSONArray jsonArray = new JSONArray();


	                System.out.println("the attlist size is "+attaList.size());
	                for(int i=0;i<attaList.size();i++)
	                {
	                	JSONObject object = new JSONObject();
	                	AttachInfor aItem=attaList.get(i);
	                	   // When a fix exists, every returned item gets the current coordinates.
	                	   if (mdbLat != 0 && mdbLng != 0) {
	                		   aItem.Lng = mdbLng + "";
	                		   aItem.Lat = mdbLat + "";
	                	   }
	                	   double dlng = Double.valueOf(aItem.Lng);
	                	   double dlat = Double.valueOf(aItem.Lat);
	                	   	System.out.println("dlng is "+dlng +" dlat is "+dlat);

	                	   	mdbLat=dlat;
	                	   	mdbLng=dlng;

	                		 attaList.set(i, aItem);

	                	try {
							object.put("fileName", aItem.sFileName);
							object.put("filePath",aItem.sFilePath);
							object.put("fileType",aItem.sFileType);
							jsonArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }

					if("w006200".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype) || "w009141".equals(callformtype))
	                 webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	                else
	                 webViewObject.webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	        	}
	    	 else if (requestCode == 557) {
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					String ssheshileixing = b.getString("sheshileixing");
					String ssunhuaileixing = b.getString("sunhuaileixing");
					// Entries are paired by index, so the damage list needs at least as many ";"
					// parts as the facility list. For example, "A;B" with "x;y" gives "Ax;By;".
					String[] arsheshileixing = ssheshileixing.split(";");
					String[] arsunhuaileixing = ssunhuaileixing.split(";");
					String smiaoshu = "";
					for (int i = 0; i < arsheshileixing.length; i++) {
						smiaoshu += arsheshileixing[i] + arsunhuaileixing[i] + ";";
					}

					webView.loadUrl("javascript:setGongJiao("+jsString(ssheshileixing)+","+jsString(ssunhuaileixing)+","+jsString(smiaoshu)+")");
				}
			}else if (requestCode ==666) {
				System.out.println("ID_ShenBaoDaoLu");
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					
					String code = b.getString("code");
					String road = b.getString("road");
        				
					System.out.println("code,road is"+code+","+road);
					// With no webView, only setRoad is sent. setapplyRoad and setAddress are
					// skipped.
					if(webView!=null)
					{
						webView.loadUrl("javascript:setRoad("+jsString(code)+","+jsString(road)+")");
						webView.loadUrl("javascript:setapplyRoad("+jsString(road)+")");
						webView.loadUrl("javascript:setAddress("+jsString(road+"，泊位号:"+code)+")");
					}
					else
						webViewObject.webView.loadUrl("javascript:setRoad("+jsString(code)+","+jsString(road)+")");
				}
			}
			else if (requestCode == 100 && resultCode == 100) {

				System.out.println("onactivity result");
				// SaveListDialog.pos picks the saved draft. Both converters get the same path
				// before the data is loaded.
				xml2data.clickPath= filepath.get(SaveListDialog.pos);
				data2Xml.clickPath= filepath.get(SaveListDialog.pos);

				String sResult = xml2data.setData2Obj(filepath.get(SaveListDialog.pos));

				attaList=attaAdapter.getList();

				 System.out.println("the list is "+attaList.size());
				 JSONArray jsonArray = new JSONArray();
		         for(int i=0;i<attaList.size();i++)
	              {
	               	JSONObject object = new JSONObject();
	               	AttachInfor aItem=attaList.get(i);
	               	// Only the first attachment's coordinates become the current position.
	               	if(i == 0)
	               	{
	               		double dlng = Double.valueOf(aItem.Lng);
		             	   double dlat = Double.valueOf(aItem.Lat);
		             	   System.out.println("dlng is "+dlng +" dlat is "+dlat);

		             	mdbLat=dlat;
	                	mdbLng=dlng;
	               	}
	               		
	               	   try {
	               		   object.put("fileName", aItem.sFileName);
	               		   object.put("filePath",aItem.sFilePath);
	               		   object.put("fileType",aItem.sFileType);
		
	               		   jsonArray.put(object);
	               	   } catch (JSONException e) {
	               		   e.printStackTrace();
	               	   }
	           }
	           System.out.println("jsonArray is "+jsonArray.toString());
	           System.out.println("sResult is"+sResult);
	           
				JSONObject jsonObject;
				String standardRoad = "";
				try {
					jsonObject = new JSONObject(sResult);
					 // A missing "选择标准道路" key throws JSONException, which leaves standardRoad as
					 // "".
					 standardRoad = (String) jsonObject.get("选择标准道路");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				webView.loadUrl("javascript:setPicList("+jsString(jsonArray.toString())+")");
	            
	            webView.loadUrl("javascript:SetValueToUi("+jsString(sResult.toString())+")");
	            // Form w009141 takes the road through setapplyRoad. Every other form uses setRoad.
	            if ("w009141".equals(callformtype))
	            	webView.loadUrl("javascript:setapplyRoad("+jsString(standardRoad)+")");
	            else
	            	webView.loadUrl("javascript:setRoad("+jsString(standardRoad)+")");
				
			} else if (requestCode == 101 && resultCode == 20) {

				if (data != null) {
					Bundle b = data.getExtras();
					
					String sLat = b.getString("lat");
				    String sLng = b.getString("lng");
     
				    // The offsets are subtracted before storing, so mdbLat and mdbLng hold
				    // corrected values from here on.
				    mdbLat = Double.valueOf(sLat)-PublicTools.latOffset;
				    mdbLng = Double.valueOf(sLng)-PublicTools.lngOffset;
				    
				    System.out.println("mdblat is "+mdbLat +" mdblng is "+mdbLng);
				    
				    
				    if(attaList !=null)
	                {
				    	System.out.println("attalist is not null");
	                	System.out.println("attaList size is "+attaList.size());
	                	for(int i=0;i<attaList.size();i++)
	                	{
	                		System.out.println("i is "+i);
	                		JSONObject object = new JSONObject();
		                	AttachInfor aItem=attaList.get(i);
		                	   // Coordinates are stamped onto every attachment only when both are
		                	   // non-zero.
		                	   if (mdbLat != 0 && mdbLng != 0) {
		                		   aItem.Lng = mdbLng + "";
		                		   aItem.Lat = mdbLat + "";
		                	   }
	                		 attaList.set(i, aItem);
	                	}
	                }
				 System.out.println("GetParamOrSubmitExecutor");
				 // Starts executor call 9 after the coordinates are applied, so it sees the
				 // updated list.
				 GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				 cExecutor.setID(9);
				 cExecutor.setCallId(9);
				 cExecutor.start();
		     }
			}else if (requestCode == 556) {
				System.out.println("ID_ShenBaoDaoLu");
				if (resultCode == 20 && data != null) {
					Bundle b = data.getExtras();
					
					String sretvalue = b.getString("biaozhundaolu");
        				
					System.out.println("the ret is "+sretvalue);
					if(webView!=null)
					{
						if ("w009141".equals(callformtype))
									webView.loadUrl("javascript:setapplyRoad("+jsString(sretvalue)+")");
						else
							webView.loadUrl("javascript:setRoad("+jsString(sretvalue)+")");
					}
					else
					  webViewObject.webView.loadUrl("javascript:setRoad("+jsString(sretvalue)+")");
				}
	    	}
		}
}
