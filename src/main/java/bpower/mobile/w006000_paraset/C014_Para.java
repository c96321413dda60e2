/*
 * Keeps the app's display and location settings and rewrites the bpower.xml configuration file.
 * Boolean flags and the map URL live in the "sp_table" SharedPreferences store, and each getter or
 * setter reads or commits one key. The XML values are parsed once into an 11-slot array indexed by
 * the IDENT_ constants and cached in oldBpowerXmlValues. The typed getters convert slots of that
 * array to ints. setParaType and saxToXml write a new file that copies the cached values and
 * merges up to four new values into slots 5 to 8.
 */
package bpower.mobile.w006000_paraset;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.XmlToBpowerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class C014_Para {
	static private C014_Para c014_para = null;
	public C014_Para() {
		
	}
	/**
	 * Creates the shared instance lazily on the first call and returns that same object
	 * afterwards.
	 */
	public static C014_Para geInstance() {
		if (c014_para == null) {
			c014_para = new C014_Para();
		}
		return c014_para;
	}
	
	
	//位置数据，是否列表显示
	public static final String SP_TABLE = "sp_table";
	public static final String SP_ISNOTLISTDISPLY = "sp_isnotlistdisply";
	/**
	 * Reads the value stored under SP_ISNOTLISTDISPLY and returns it unchanged, so the answer is
	 * false until setListDisplay has committed true.
	 */
	public boolean isListDisplay(Activity act) {
		SharedPreferences sharedata = act.getSharedPreferences(SP_TABLE, 0);	
		boolean isListDisply = sharedata.getBoolean(SP_ISNOTLISTDISPLY, false);
        Log.i("C014_Para", act.toString() + ":" + "isListDisplay:" + isListDisply);
		return isListDisply;
	}
	public void setListDisplay(Activity act, boolean data) {
		Editor sharedata = act.getSharedPreferences(SP_TABLE, 0).edit();
		sharedata.putBoolean(SP_ISNOTLISTDISPLY, data);
		sharedata.commit();
        Log.i("C014_Para", act.toString() + ":" + "setListDisplay:" + data);
	}
	//位置数据，是否保存
	public static final String SP_ISSAVE = "sp_issave";
	public boolean isSave(Activity act) {
		SharedPreferences sharedata = act.getSharedPreferences(SP_TABLE, 0);	
		boolean isSave = sharedata.getBoolean(SP_ISSAVE, false);
        Log.i("C014_Para", act.toString() + ":" + "isSave:" + isSave);
		return isSave;
	}
	public void setSave(Activity act, boolean data) {
		Editor sharedata = act.getSharedPreferences(SP_TABLE, 0).edit();
		sharedata.putBoolean(SP_ISSAVE, data);
		sharedata.commit();
        Log.i("C014_Para", act.toString() + ":" + "setsave:" + data);
	}
	
	//全屏显示
	public static final String SP_ISFULLSCREEN = "sp_isfullscreen";
	public boolean isFullScreen(Activity act) {
		SharedPreferences sharedata = act.getSharedPreferences(SP_TABLE, 0);	
		boolean isFullScreen = sharedata.getBoolean(SP_ISFULLSCREEN, false);
        Log.i("C014_Para", act.toString() + ":" + "isFullScreen:" + isFullScreen);
		return isFullScreen;
	}
	/**
	 * Commits the flag and then changes the current window at once, so the activity does not need
	 * to be recreated. True ORs FLAG_FULLSCREEN into the window flags, and false masks it out with
	 * its complement; the other flag bits are left as they were.
	 */
	public void setFullScreen(Activity act, boolean data) {
		Editor sharedata = act.getSharedPreferences(SP_TABLE, 0).edit();
		sharedata.putBoolean(SP_ISFULLSCREEN, data);
		sharedata.commit();
        Log.i("C014_Para", act.toString() + ":" + "setFullScreen:" + data);
        if (data)
        {
        	final WindowManager.LayoutParams attrs = act.getWindow().getAttributes();
        	attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	act.getWindow().setAttributes(attrs);
        }
        else
        {
           	final WindowManager.LayoutParams attrs = act.getWindow().getAttributes();
        	attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	act.getWindow().setAttributes(attrs);
        }
	}
	//离线地图的下载地址, 默认为原地址
	public static final String SP_MAPURL = "sp_mapurl";
	public static final String DEF_MAPURL = "http://203.0.113.10:62341/guangdong.map";
	/**
	 * Returns the stored URL if one has been saved under SP_MAPURL, otherwise DEF_MAPURL.
	 */
	public String getMapUrl(Activity act) {
		return act.getSharedPreferences(SP_TABLE, 0).getString(SP_MAPURL, DEF_MAPURL);
	}
	/**
	 * Cache of the parsed bpower.xml slots, shared by the typed getters and by saxToXml. It stays
	 * null while the file cannot be opened, so each later call tries to read the file again.
	 */
	String[] oldBpowerXmlValues;
	public String[] getOldBpowerXmlValues() {
		if (oldBpowerXmlValues == null) {
			oldBpowerXmlValues = getOldBpowerXmlStrings();
		}
		return oldBpowerXmlValues;
	}
	/**
	 * Ignores the call when nothing is cached yet or pos is outside 0 to length-1, so an update
	 * never grows or creates the cache.
	 */
	public void setOldBpowerXmlValues(int pos, String newvalue) {
		if (oldBpowerXmlValues != null && (pos >= 0 && pos < oldBpowerXmlValues.length)) {
			oldBpowerXmlValues[pos] = newvalue;
		}
	}
	private static final String BPOWER_CONFIG = PublicTools.PATH_BPOWER
	+ "bpower.xml";
	/**
	 * Returns null only when the file cannot be opened. If parsing throws, the exception is
	 * printed and the array is still filled from whatever properties the handler collected. A
	 * missing property leaves its slot null.
	 */
	public String[] getOldBpowerXmlStrings() {
		String[] old = new String[11];
		FileInputStream finputstream = null;
		try {
			finputstream = new FileInputStream(BPOWER_CONFIG);
		} catch (FileNotFoundException e0) {
			e0.printStackTrace();
		}
		if (finputstream != null)
		{
		XmlToBpowerConfig handler = new XmlToBpowerConfig();
		try {
			Xml.parse(finputstream, Xml.Encoding.UTF_8, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Properties p = handler.getBpowerConfig();
		old[0] = p.getProperty("ip");
		old[1] = p.getProperty("port");
		old[2] = p.getProperty("VerListUrl");
		// Slot 3 (IDENT_MODE) holds the "autoupdate" property, and saxToXml writes it out as the
		// "mode" attribute.
		old[3] = p.getProperty("autoupdate");
		old[4] = p.getProperty("debug");
		
		old[5] = p.getProperty("getaddresstype");
		old[6] = p.getProperty("getshowmaptype");
		old[7] = p.getProperty("getaddressmaptype");
		old[8] = p.getProperty("tuichufangshi");
		old[9] = p.getProperty("imsi");
		old[10] = p.getProperty("KernelStartMode");
		}
		else
		{
			old = null;
		}
		return old;
	}
	/**
	 * 生成xml
	 * 
	 * @param typevalues
	 */
	public void setParaType(
			String[] typevalues) {
		try {
			File f = new File(BPOWER_CONFIG);
			// The cache must be filled before the FileOutputStream is created, because opening
			// that stream truncates the file. Reading afterwards would find no values to copy into
			// the new document.
			geInstance().getOldBpowerXmlValues();
			OutputStream output = new FileOutputStream(f);
			geInstance().saxToXml(output, typevalues);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	int addresstype;
	public final static int IDENT_GETADDRESSTYPE = 5;
	/**
	 * Slot 5 gives the result: a null slot counts as "0", and a missing cache gives 0. For
	 * example, "2" returns 2. A non-numeric string makes Integer.parseInt throw
	 * NumberFormatException. The result is also kept in addresstype.
	 */
	public int getAddressType() {
		String[] ss = getOldBpowerXmlValues();
		if (ss != null)
		{
		String str = null;
		if (ss[IDENT_GETADDRESSTYPE] != null) {
			str = ss[IDENT_GETADDRESSTYPE];
		}
		if (str == null) {
			str = "0";
		}
		addresstype = Integer.parseInt(str);
		}
		else
		{
			addresstype = 0;
		}
		return addresstype;
	}
	
	int showmaptype;
	public final static int IDENT_GETSHOWMAPTYPE = 6;
	/**
	 * Works like getAddressType but reads slot 6, and stores the result in showmaptype.
	 */
	public int getShowmapType() {
		String[] ss = getOldBpowerXmlValues();
		if (ss != null)
		{
		String str = null;
		if (ss[IDENT_GETSHOWMAPTYPE] != null) {
			str = ss[IDENT_GETSHOWMAPTYPE];
		}
		if (str == null) {
			str = "0";
		}
		showmaptype = Integer.parseInt(str);
		}
		else
		{
			showmaptype = 0;
		}
		return showmaptype;
	}
	
	int tuichufangshi;
	public final static int IDENT_TUICHUFANGSHI = 8;
	/**
	 * Works like getAddressType but reads slot 8, and stores the result in tuichufangshi.
	 */
	public int gettuichufangshi() {
		String[] ss = getOldBpowerXmlValues();
		if (ss != null)
		{
		String str = null;
		if (ss[IDENT_TUICHUFANGSHI] != null) {
			str = ss[IDENT_TUICHUFANGSHI];
		}
		if (str == null) {
			str = "0";
		}
		tuichufangshi = Integer.parseInt(str);
		}
		else
		{
			tuichufangshi = 0;
		}
		return tuichufangshi;
	}
	
	int addrmaptype;
	public final static int IDENT_GETADDRESSMAPTYPE = 7;
	/**
	 * Works like getAddressType but reads slot 7, and stores the result in addrmaptype.
	 */
	public int getAddrmapType() {
		String[] ss = getOldBpowerXmlValues();
		if (ss != null)
		{
		String str = null;
		if (ss[IDENT_GETADDRESSMAPTYPE] != null) {
			str = ss[IDENT_GETADDRESSMAPTYPE];
		}
		if (str == null) {
			str = "0";
		}
		addrmaptype = Integer.parseInt(str);
		}
		else
		{
			addrmaptype = 0;
		}
		return addrmaptype;
	}
	
	public final static int IDENT_HOST = 0;
	public final static int IDENT_PORT = 1;
	public final static int IDENT_VERLIST_URL = 2;
	public final static int IDENT_MODE = 3;
	public final static int IDENT_DEBUG = 4;
	public final static int IDENT_IMSI = 9;
	public final static int IDENT_KERNELSTARTMODE = 10;
	/**
	 * Equals the array length created in getOldBpowerXmlStrings.
	 */
	public final static int IDENT_END = 11;//上面IDENT的个数
	
	/**
	 * Chooses the text to write for one slot. If the new value differs from the cached one,
	 * ignoring case, it returns the new value and writes it into the cache. Otherwise it returns
	 * the cached value. A null new value, a null array or pos past the end gives "". Example:
	 * cached "0", new "1" gives "1" and slot becomes "1"; cached "abc", new "ABC" keeps "abc".
	 */
	private String getSettingTypeValue(
			String[] oldvalus,
			int pos,
			String newvalue
	) {
		String ret;
		if (newvalue != null && oldvalus != null && (oldvalus.length > pos)) {
			if (!newvalue.equalsIgnoreCase(oldvalus[pos])) {
				ret = newvalue;
				//解析bpower的XML的内容变化后，要同步更新,下次再读取直接用oldBpowerXmlValues做处理了.
				setOldBpowerXmlValues(pos, ret);
			} else {
				ret = oldvalus[pos];
			}
		}
		else
		{
			ret = "";
		}
		return ret;
	}
	/**
	 * 生成xml
	 * 
	 * @param resultStream
	 * @param newtypevalues
	 */
	public String saxToXml(
			OutputStream resultStream,
			String[] newtypevalues) {
		String xmlStr = null;
		try {
			// The document is streamed to resultStream as each SAX event is sent to the handler.
			StreamResult xmlResult = new StreamResult(resultStream);
			StringWriter stringWriter = new StringWriter();
			StreamResult strResult = new StreamResult(stringWriter);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			TransformerHandler th = tf.newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			th.setResult(xmlResult);
			th.startDocument();
			// One AttributesImpl is reused for every element, so it is cleared before each
			// element; otherwise ip and port would also appear on later elements.
			AttributesImpl atts = new AttributesImpl();
			th.startElement("", "bpower", "bpower", atts);
			// Normally the same array as the cache, so updates made by getSettingTypeValue also
			// change this local view.
			String[] oldvalus = getOldBpowerXmlValues();
			atts.clear();
			// Slots 0 to 4 are copied unchanged, with null written as an empty string.
			String _ip = oldvalus[IDENT_HOST];//ip 
			String _port = oldvalus[IDENT_PORT];//port
			if (_ip == null) {
				_ip = "";
			}
			if (_port == null) {
				_port = "";
			}
			atts.addAttribute("", "ip", "ip", "", _ip);
			atts.addAttribute("", "port", "port", "", _port);
			// server and autoupdate carry their data only in attributes and have no text; debug
			// and the later elements carry it as text content.
			th.startElement("", "", "server", atts);
			th.endElement("", "", "server");
			atts.clear();
			String VerListUrl = oldvalus[IDENT_VERLIST_URL];
			String mode = oldvalus[IDENT_MODE];
			if (VerListUrl == null) {
				VerListUrl = "";
			}
			if (mode == null) {
				mode = "";
			}
			atts.addAttribute("", "VerListUrl", "VerListUrl", "", VerListUrl);
			atts.addAttribute("", "mode", "mode", "", mode);
			th.startElement("", "", "autoupdate", atts);
			th.endElement("", "", "autoupdate");
			atts.clear();
			String debug = oldvalus[IDENT_DEBUG];
			if (debug == null) {
				debug = "";
			}
			th.startElement("", "", "debug", atts);
			th.characters(debug.toCharArray(), 0, debug.length());
			th.endElement("", "", "debug");
			//getaddresstype
			atts.clear();
			int pos;
			String new_addrtype;
				// newtypevalues position 0 maps to slot 5; likewise 1 to 6, 2 to 7 and 3 to 8. An
				// array shorter than four entries throws here, and the catch blocks below only log
				// it.
				pos = 0;
				new_addrtype = getSettingTypeValue(
								oldvalus, IDENT_GETADDRESSTYPE, newtypevalues[pos]);
				Log.i("C014_Para", "saxToXml new_addrtype:" + new_addrtype);
			th.startElement("", "", "getaddresstype", atts);
			th.characters(new_addrtype.toCharArray(), 0,
					new_addrtype.length());
			th.endElement("", "", "getaddresstype");
			//getshowmaptype
			atts.clear();
			String new_showmaptype;
				pos = 1;
				new_showmaptype = getSettingTypeValue(
								oldvalus, IDENT_GETSHOWMAPTYPE, newtypevalues[pos]);
				Log.i("C014_Para", "saxToXml new_showmaptype:" + new_showmaptype);
			th.startElement("", "", "getshowmaptype", atts);
			th.characters(new_showmaptype.toCharArray(), 0,
					new_showmaptype.length());
			th.endElement("", "", "getshowmaptype");
			//getaddressmaptype			
			atts.clear();
				pos = 2;
				String new_addrmaptype;
				new_addrmaptype = getSettingTypeValue(
								oldvalus, IDENT_GETADDRESSMAPTYPE, newtypevalues[pos]);
			Log.i("C014_Para", "saxToXml new_addrmaptype:" + new_addrmaptype);
			th.startElement("", "", "getaddressmaptype", atts);
			th.characters(new_addrmaptype.toCharArray(), 0,
					new_addrmaptype.length());
			th.endElement("", "", "getaddressmaptype");
			//tuichufangshi
			atts.clear();
			pos = 3;
			String new_tuichufangshi = 
				getSettingTypeValue(
						oldvalus, IDENT_TUICHUFANGSHI, newtypevalues[pos]);
			Log.i("C014_Para", "saxToXml new_tuichufangshi:" + new_tuichufangshi);
			th.startElement("", "", "tuichufangshi", atts);
			th.characters(new_tuichufangshi.toCharArray(), 0, new_tuichufangshi.length());
			th.endElement("", "", "tuichufangshi");
			atts.clear();
			// imsi and KernelStartMode are always copied from the cache, so this method never
			// changes them.
			String IMSI = oldvalus[IDENT_IMSI];
			if (IMSI == null) {
				IMSI = "";
			}
			th.startElement("", "", "imsi", atts);
			th.characters(IMSI.toCharArray(), 0, IMSI.length());
			th.endElement("", "", "imsi");
			atts.clear();
			String kernelstartmode = oldvalus[IDENT_KERNELSTARTMODE];
			if (kernelstartmode == null) {
				kernelstartmode = "";
			}
			th.startElement("", "", "KernelStartMode", atts);
			th.characters(kernelstartmode.toCharArray(), 0, kernelstartmode.length());
			th.endElement("", "", "KernelStartMode");					
			// Closing the root and ending the document finishes the output. Exceptions are logged
			// rather than thrown, so the stream may be left with an incomplete document.
			th.endElement("", "bpower", "bpower");
			th.endDocument();
			xmlStr = stringWriter.getBuffer().toString();
		} catch (TransformerConfigurationException e) {
			Log.e("TEST", "" + e.toString());
		} catch (SAXException e) {
			Log.e("TEST", "" + e.toString());
		} catch (Exception e) {
			Log.e("TEST", "" + e.toString());
		}
		Log.e("TEST", "生成的" + xmlStr);
		return xmlStr;
	}
}
