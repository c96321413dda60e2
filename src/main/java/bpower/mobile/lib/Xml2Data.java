/*
 * Restores temporarily saved form data from XML files kept under PublicTools.PATH_BPOWER +
 * "reference/", in a subfolder named by the type string passed to the constructor. setData lists
 * that folder's files in a single-choice dialog. Choosing one stores its path in clickPath and
 * hands it to setInfo, which parses the XML, writes each head attribute into the activity view
 * whose id it encodes, and rebuilds the attachment adapter from item elements. setData2Obj reads
 * the same format but returns the head attributes as a JSON string instead of touching views, and
 * delXml deletes whichever file was last picked.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.wheel.widget.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Xml2Data
{
	/**
	 * Name of the subfolder under reference/ that setData scans; isExistData takes its own
	 * argument of the same name instead of reading this field.
	 */
	String m_callformtype = "";
	/**
	 * Only setData writes this flag, and only ever to true, once its folder has held at least one
	 * file.
	 */
	boolean m_bexists = false;
	Activity m_activity;
	AttachAdapter m_attaAdapter;
	/**
	 * Full path of the file last chosen in setData's dialog; it stays empty until a choice is
	 * made.
	 */
	public String clickPath = "";
	
	public Xml2Data(String tempType, Activity tempActivity, AttachAdapter tempAdapter){
		m_callformtype = tempType;
		m_activity = tempActivity;
		m_attaAdapter = tempAdapter;
	}
	/**
	 * listFiles returns null for a missing or unreadable folder, which counts as no data; when
	 * files exist, a long toast is shown before returning true.
	 */
	public boolean isExistData(String m_callformtype){
		boolean isExist = false;
		File listfile = new File(PublicTools.PATH_BPOWER + "reference/" + m_callformtype + "/");
    	File[] files = listfile.listFiles();
    	ArrayList<String> filename = new ArrayList<String>();
    	ArrayList<String> filepath = new ArrayList<String>();
    	if (files != null && files.length > 0){
    		isExist = true;
    		for (int i=0; i<files.length; i++){
    			filename.add(files[i].getName());
    			filepath.add(files[i].toString());
    		}
    	}
    	if(isExist){
    		PublicTools.displayLongToast("存在暂存信息，请点击暂存列表");
    	}
    	return isExist;
	}
	/**
	 * The dialog is shown and this method returns at once, so clickPath and the view contents
	 * change only later, inside the item click handler.
	 */
	public void setData(){
		
    	File listfile = new File(PublicTools.PATH_BPOWER + "reference/" + m_callformtype + "/");
    	File[] files = listfile.listFiles();
    	ArrayList<String> filename = new ArrayList<String>();
    	ArrayList<String> filepath = new ArrayList<String>();
    	if (files != null && files.length > 0)
    	{
    		m_bexists = true;
    		for (int i=0; i<files.length; i++)
    		{
    			filename.add(files[i].getName());
    			filepath.add(files[i].toString());
    		}
    	}
    	
    	if (m_bexists)
    	{ 
    		String title = "已有暂存信息，是否进行修改？";
    		// filepath and filename are filled in the same loop, so index whichItem in the name
    		// list shown to the user maps to the same file in list.
    		String[] temp = new String[filepath.size()];
    		String[] temp1 = filepath.toArray(temp);
    		
    		// Copied into a final local so the anonymous listener below can capture it.
    		final String[] list = temp1;
    		
    		String[] temp2 = new String[filename.size()];
    		String[] tempname = filename.toArray(temp2);
    		
    		// The first entry (index 0) is preselected, but the listener fires only when an entry
    		// is tapped, including a tap on the preselected one.
    		new AlertDialog.Builder(m_activity) 
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setTitle(title) 
    		.setSingleChoiceItems(tempname, 0, 
				new DialogInterface.OnClickListener(){ 
    				public void onClick (DialogInterface dialog, int whichItem) 
    				{
    					// clickPath is set before setInfo runs, so delXml targets the chosen file
    					// even if parsing it then fails.
    					clickPath = list[whichItem];
    					setInfo(list[whichItem]);
    					dialog.dismiss();}}) 
		  .setNegativeButton("取消", new DialogInterface.OnClickListener(){ 
   			  public void onClick(DialogInterface dialog, int which) { 
   				dialog.dismiss(); 
   			  } 
   			 }) 
   			.show();
				
    	}
    	else
    	{
    		// Reached when the folder is empty or missing and no earlier setData call on this
    		// object found files.
    		PublicTools.displayLongToast("无暂存信息，请先暂存文件");
    	}
	}
	
	
		/**
		 * Returns the head element's attributes as a JSON object string mapping attribute name to
		 * value; for example, <head a1="x"/> gives {"a1":"x"}. On a parse, I/O or JSON error it
		 * prints the trace and returns whatever was collected so far, or "{}". It also refills the
		 * attachment adapter as a side effect.
		 */
		public String setData2Obj(String path)
		{
			JSONObject jsonObject = new JSONObject();
		    
	    	System.out.println("setInfo");
	    	// Clearing first leaves the adapter holding only this file's items.
	    	m_attaAdapter.removeAll();

	    	XmlPullParser parser =Xml.newPullParser();
	    	try
	    	{
	    		FileInputStream fioxml = new FileInputStream(path);
	    		
	    		parser.setInput(fioxml,"UTF-8");

		    	int event = parser.getEventType();
		    	while(event!=XmlPullParser.END_DOCUMENT)
		    	{
		    		switch(event)
		    		{
		    			case XmlPullParser.START_TAG:
		    				System.out.println("start tag");
		    				System.out.println("name is "+parser.getName());
		    				System.out.println("the depth is "+parser.getDepth());
		    				if("head".equals(parser.getName())){
		    					System.out.println("head");
		    					for(int i=0;i<parser.getAttributeCount();i++)
		    					{
		    						String name = parser.getAttributeName(i);
		    						String value = parser.getAttributeValue(i);
		    						jsonObject.put(name,value);
		    					}
		    					
		    				}else if("item".equals(parser.getName())){
		    					System.out.println("item");
		    					AttachInfor aItem = new AttachInfor();
			    				// Item attributes are read by position, not by name, so the file
			    				// must list them in the order path, name, URL, type, time, lat,
			    				// lng.
			    				aItem.sFileName = parser.getAttributeValue(1);
			    				System.out.println("file name is "+aItem.sFileName);
			    				aItem.sFilePath = parser.getAttributeValue(0);
			    				System.out.println("full name is "+aItem.sFilePath);
			    				aItem.Time = parser.getAttributeValue(4);
			    				aItem.sFileType = parser.getAttributeValue(3);
			    				aItem.URL = parser.getAttributeValue(2);
			    				aItem.Lat = parser.getAttributeValue(5);
			    				aItem.Lng = parser.getAttributeValue(6);
			    				m_attaAdapter.addAttach(aItem);
		    				}
		    				break;
		    			default:
		    				break;
		    		}
		    		// Only START_TAG events are acted on; text and end-tag events are passed over
		    		// by this call.
		    		event = parser.next();
		    		
		    	}
	    	}
	    	catch(XmlPullParserException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	catch(FileNotFoundException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	catch(java.io.IOException e)
	    	{
	    		e.printStackTrace();
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
	    	System.out.println("the sresult is "+jsonObject.toString());
	    	return jsonObject.toString();
		}
		/**
		 * Works like setData2Obj, but pushes head attributes into the activity's views instead of
		 * building JSON, and does not read item attributes 5 and 6.
		 */
		public void setInfo(String path){
    	
    	System.out.println("setInfo");
    	m_attaAdapter.removeAll();

    	XmlPullParser parser =Xml.newPullParser();
    	try
    	{
    		FileInputStream fioxml = new FileInputStream(path);
    		
    		parser.setInput(fioxml,"UTF-8");

	    	int event = parser.getEventType();
	    	while(event!=XmlPullParser.END_DOCUMENT)
	    	{
	    		switch(event)
	    		{
	    			case XmlPullParser.START_TAG:
	    				System.out.println("start tag");
	    				System.out.println("name is "+parser.getName());
	    				System.out.println("the depth is "+parser.getDepth());
	    				if("head".equals(parser.getName())){
	    					System.out.println("head");
	    					// attribute names are a one-character prefix followed by the view id
	    					for(int i=0;i<parser.getAttributeCount();i++)
	    					{
	    						// For example, attribute x123 targets view id 123. A suffix that
	    						// is not an integer throws NumberFormatException, which none of
	    						// the catch blocks below handle, and an id with no view yields
	    						// null, which matches no branch and is skipped.
	    						int resid = Integer.parseInt(parser.getAttributeName(i).substring(1));
	    						View view = m_activity.findViewById(resid);
	    						if (view instanceof Spinner){
	    							System.out.println("value is "+parser.getAttributeValue(i));
	    							PublicTools.setSpText(m_activity, resid, parser.getAttributeValue(i));
	    						}
	    						else if (view instanceof EditText){
	    							PublicTools.setEditText(m_activity, resid, parser.getAttributeValue(i));
	    						}
	    						else if (view instanceof TextView){
		    						PublicTools.setTextViewText(m_activity, resid, parser.getAttributeValue(i));
	    						}
	    						else if (view instanceof WheelView){
	    							WheelView wv = (WheelView) m_activity.findViewById(resid);
	    							// The stored value is the wheel's item index, parsed as an
	    							// int.
	    							wv.setCurrentItem(Integer.parseInt(parser.getAttributeValue(i)));
	    						}
	    					}
	    					
	    				}else if("item".equals(parser.getName())){
	    					System.out.println("item");
	    					AttachInfor aItem = new AttachInfor();
		    				aItem.sFileName = parser.getAttributeValue(1);
		    				System.out.println("file name is "+aItem.sFileName);
		    				aItem.sFilePath = parser.getAttributeValue(0);
		    				System.out.println("full name is "+aItem.sFilePath);
		    				// Same positional attribute order as in setData2Obj.
		    				aItem.Time = parser.getAttributeValue(4);
		    				aItem.sFileType = parser.getAttributeValue(3);
		    				aItem.URL = parser.getAttributeValue(2);
		    				m_attaAdapter.addAttach(aItem);
	    				}
	    				break;
	    			default:
	    				break;
	    		}
	    		event = parser.next();
	    		
	    	}
    	}
    	catch(XmlPullParserException e)
    	{
    		e.printStackTrace();
    	}
    	catch(FileNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	catch(java.io.IOException e)
    	{
    		e.printStackTrace();
    	}
    }
	/**
	 * Deletes the file picked in setData's dialog; before any pick, clickPath is still the empty
	 * string.
	 */
	public void delXml()
	{
		PublicTools.delFile(clickPath);
	}
	
}
