/*
 * Saves a form's current values and a list of attachments as a small XML file under
 * PublicTools.PATH_BPOWER, in a "reference/<form type>" folder, named by the creation timestamp. A
 * save starts at saveLocalScore. It goes through saveLocalScoreDiglog, which creates the folder
 * and records the path in clickPath, then saveLocalScoreXml, which opens the file, and ends in one
 * of two SAX writers. Without a data string, saxToLocalScore walks m_linearlayout and reads each
 * view's value; with one, dataToLocalData parses "key%%%value&&&" pairs into data2hm instead. Both
 * writers emit score/head/content/item elements, with the values and the save time (r000000) as
 * attributes of head, and delXml removes the file at clickPath.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.wheel.widget.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class Data2Xml {
	public String TAG = "DataNXml";
	String m_callformtype = "";
	boolean m_bexists = false;
	/**
	 * Target file of the next save and of delXml; the constructors set it to a timestamp name and
	 * every saveLocalScoreDiglog call overwrites it with its path.
	 */
	public String clickPath = "";
	String path = "";
	/**
	 * Root of the view tree that saxToLocalScore reads; only the four-argument constructor sets
	 * it, so saveLocalScore() without data needs that constructor.
	 */
	LinearLayout	m_linearlayout;
	AttachAdapter 	m_attaAdapter;
	/**
	 * Used by setAttr to look spinners up again by id.
	 */
	Activity 		m_activity;

	/**
	 * Filled by string2ArrayList. dataToLocalData clears it before each parse, so only the pairs
	 * from the current call are written.
	 */
	ArrayList<HashMap<String, String>> data2hm = new ArrayList<HashMap<String, String>>();
	/**
	 * Builds the default path, e.g. form type "X" gives PATH_BPOWER + "reference/X/" + a 14-digit
	 * yyyyMMddHHmmss stamp + ".xml"; two instances created in the same second get the same file
	 * name.
	 */
	public Data2Xml(Activity activity,String callformtype,AttachAdapter attaAdapter) {
		this.m_activity=activity;
		this.m_callformtype=callformtype;
		this.m_attaAdapter=attaAdapter;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDate = formatter.format(new Date());
		clickPath=PublicTools.PATH_BPOWER+"reference/"+callformtype+"/"+sDate+".xml";
	}
	public Data2Xml(Activity activity,String callformtype,AttachAdapter attaAdapter,LinearLayout linearlayout) {
		this.m_activity=activity;
		this.m_callformtype=callformtype;
		this.m_attaAdapter=attaAdapter;
		this.m_linearlayout=linearlayout;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDate = formatter.format(new Date());
		clickPath=PublicTools.PATH_BPOWER+"reference/"+callformtype+"/"+sDate+".xml";
	}
	/**
	 * Writes the adapter's current attachments together with the values read from m_linearlayout.
	 */
	public void saveLocalScore(){
		System.out.println("saveLocalScore");
		ArrayList<AttachInfor> m_attach= (ArrayList<AttachInfor>) m_attaAdapter.getList();
		saveLocalScoreDiglog(m_attach,clickPath);
	}
	
	/**
	 * data is the encoded pair string that dataToLocalData parses.
	 */
	public void saveLocalScore(String data){
		System.out.println("saveLocalScore");
		ArrayList<AttachInfor> m_attach= (ArrayList<AttachInfor>) m_attaAdapter.getList();
		saveLocalScoreDiglog(m_attach,clickPath,data);
	}
	
	/**
	 * path must contain "/", since the folder is the part before the last slash; without one,
	 * substring(0, -1) throws. The folder is created only when the file does not exist yet, and
	 * mkdirs leaves an existing folder as it is.
	 */
	public void saveLocalScoreDiglog(ArrayList<AttachInfor> attach,String path){
		System.out.println("saveLocalScoreDiglog");
		File file = new File(path);
		String dir=path.substring(0, path.lastIndexOf("/"));
		File dirfile=new File(dir);
		if(!file.exists()){
			dirfile.mkdirs();
		}
		// Stored so that delXml removes this file.
		clickPath=path;
		saveLocalScoreXml(attach,path);
	}
	
	/**
	 * Same steps as the two-argument form, then passes data on.
	 */
	public void saveLocalScoreDiglog(ArrayList<AttachInfor> attach,String path,String data){
		System.out.println("saveLocalScoreDiglog");
		File file = new File(path);
		String dir=path.substring(0, path.lastIndexOf("/"));
		File dirfile=new File(dir);
		if(!file.exists()){
			dirfile.mkdirs();
		}
		clickPath=path;
		saveLocalScoreXml(attach,path,data);
	}
	/**
	 * FileOutputStream truncates an existing file; if opening fails, fot stays null and is still
	 * passed to the writer, which closes the stream after ending the document.
	 */
	public void saveLocalScoreXml(ArrayList<AttachInfor> attach,String path){
		System.out.println("saveLocalScoreXml");
		File file = new File(path);
		FileOutputStream fot = null;
		try {
			fot = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		saxToLocalScore(path,fot,attach);
	}
	public void saveLocalScoreXml(ArrayList<AttachInfor> attach,String path,String data){
		System.out.println("saveLocalScoreXml");
		File file = new File(path);
		FileOutputStream fot = null;
		try {
			fot = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		dataToLocalData(path,fot,attach,data);
	}
	/**
	 * Splits on "&&&" into entries and each entry on "%%%" into key and value, appending one
	 * single-pair map per entry to data2hm and returning that same list; null input returns null
	 * and leaves the list alone. Because String.split drops trailing empty strings, "b%%%" yields
	 * only ["b"], so the value stays "". Repeated keys produce separate maps.
	 */
	ArrayList<HashMap<String, String>> string2ArrayList(String data){
		if (data == null)
			return null;		
			String[] array = data.split("&&&");
			for (int i = 0; i < array.length; i++) {
				String[] keyValue = array[i].split("%%%");
				String key = keyValue[0];
				String value = "";
				if (keyValue.length > 1 && keyValue[1] != null) {
					value = keyValue[1];
				}
				
				HashMap<String, String> hm=new HashMap<String, String>();
				hm.put(key, value);
				data2hm.add(hm);
			}
		return data2hm;
	}
	/**
	 * Drops the last three characters of data first, so the input is expected to end with the
	 * "&&&" separator; a string shorter than three characters makes substring throw, which the
	 * final catch logs. Example: "a%%%1&&&b%%%&&&" becomes "a%%%1&&&b%%%", giving head attributes
	 * r000000, a="1" and b="". Items here also carry m_sLat and m_sLng.
	 */
	public String dataToLocalData(String path, OutputStream output,ArrayList<AttachInfor> attach,String data) {
		System.out.println("saxToLocalScore");
		String xmlStr = null;
		try {
			// 使用Result来指定转换输出，这里用XML或XSL文件
			Result resultXml = new StreamResult(output);

			SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			// 所有事件的接收都是通过TransformHandler的实例，它是ContentHandler 接口的扩展
			TransformerHandler th = factory.newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			th.setResult(resultXml);

			// 创建XML文件，注意所有的Attributes属性必须用AttributesImpl,而不能用Attributes
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();
			th.startElement("", "score", "score", attr);
			attr.clear();

			// Cleared so that pairs from an earlier call on this instance are not written again.
			data2hm.clear();
			string2ArrayList(data.substring(0, data.length() - 3));
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The save time is added first here, so it comes before the parsed pairs in head.
			attr.addAttribute("", "r000000", "r000000", "",
					formatter.format(calendar.getTime()));
			for (int i = 0; i < data2hm.size(); i++) {
				for (@SuppressWarnings("rawtypes") Iterator iter = data2hm.get(i).entrySet().iterator(); iter
						.hasNext();) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					attr.addAttribute("", key, key, "", val);
				}
			}
			// head has no content; all values travel as its attributes.
			th.startElement("", "", "head", attr);
			th.endElement("", "", "head");
			attr.clear();
			th.startElement("", "", "content", attr);// 设置content的节点
			// One empty item element per attachment, in list order; attr is cleared each time, so
			// only that attachment's fields are written.
			for (int j = 0; j < attach.size(); j++) {
				AttachInfor score = attach.get(j);
				attr.clear();
				String m_sFullName = score.sFilePath;
				String m_sFileName = score.sFileName;
				String m_sURL = score.URL;
				String m_sType = score.sFileType;
				String m_sTime = score.Time;
				String m_sLat = score.Lat;
				String m_sLng = score.Lng;
				attr.addAttribute("", "m_sFullName", "m_sFullName", "",
						m_sFullName);
				attr.addAttribute("", "m_sFileName", "m_sFileName", "",
						m_sFileName);
				attr.addAttribute("", "m_sURL", "m_sURL", "", m_sURL);
				attr.addAttribute("", "m_sType", "m_sType", "", m_sType);
				attr.addAttribute("", "m_sTime", "m_sTime", "", m_sTime);
				attr.addAttribute("", "m_sLat", "m_sLat", "", m_sLat);
				attr.addAttribute("", "m_sLng", "m_sLng", "", m_sLng);
				th.startElement("", "", "item", attr);
				th.endElement("", "", "item");
			}
			th.endElement("", "", "content");
			th.endElement("", "score", "score");
			th.endDocument();

			output.close();
			PublicTools.displayLongToast("暂存成功！");
		} catch (TransformerConfigurationException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (SAXException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		}
		
		// The message is shown only after the write completed. Every exception above is caught and
		// only logged. Both methods always return null.

		return xmlStr;
	}
	
	/**
	 * Same document shape as dataToLocalData, but the head attributes come from the views under
	 * m_linearlayout, and items omit latitude and longitude.
	 */
	public String saxToLocalScore(String path, OutputStream output,ArrayList<AttachInfor> attach) {
		System.out.println("saxToLocalScore");
		String xmlStr = null;
		try {
			// 使用Result来指定转换输出，这里用XML或XSL文件
			Result resultXml = new StreamResult(output);

			SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			// 所有事件的接收都是通过TransformHandler的实例，它是ContentHandler 接口的扩展
			TransformerHandler th = factory.newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			th.setResult(resultXml);

			// 创建XML文件，注意所有的Attributes属性必须用AttributesImpl,而不能用Attributes
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();
			th.startElement("", "score", "score", attr);
			attr.clear();

			traversal(m_linearlayout,attr);// 遍历控件，设置相应的属性
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Added after the traversal, so the save time is the last head attribute.
			attr.addAttribute("", "r000000", "r000000", "",
					formatter.format(calendar.getTime()));
			th.startElement("", "", "head", attr);
			th.endElement("", "", "head");
			attr.clear();
			th.startElement("", "", "content", attr);// 设置content的节点
			for (int j = 0; j < attach.size(); j++) {
				AttachInfor score = attach.get(j);
				attr.clear();
				String m_sFullName = score.sFilePath;
				String m_sFileName = score.sFileName;
				String m_sURL = score.URL;
				String m_sType = score.sFileType;
				String m_sTime = score.Time;
				attr.addAttribute("", "m_sFullName", "m_sFullName", "",
						m_sFullName);
				attr.addAttribute("", "m_sFileName", "m_sFileName", "",
						m_sFileName);
				attr.addAttribute("", "m_sURL", "m_sURL", "", m_sURL);
				attr.addAttribute("", "m_sType", "m_sType", "", m_sType);
				attr.addAttribute("", "m_sTime", "m_sTime", "", m_sTime);
				th.startElement("", "", "item", attr);
				th.endElement("", "", "item");
			}
			th.endElement("", "", "content");
			th.endElement("", "score", "score");
			th.endDocument();

			output.close();
			PublicTools.displayLongToast("暂存成功！");
		} catch (TransformerConfigurationException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (SAXException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
		}

		return xmlStr;
	}

	/**
	 * Depth-first walk: nested LinearLayouts are searched recursively, so values come out in child
	 * order across levels; other container types are not descended into.
	 */
	private void traversal(LinearLayout layout,AttributesImpl attr) {
		System.out.println("traversal");
		for (int i = 0; i < layout.getChildCount(); i++) {
			System.out.println("for i");
			System.out.println("the count is "
					+ layout.getChildCount());
			View view = layout.getChildAt(i);// 获取所有的子控件
			System.out.println("view is " + view.getId());
			System.out.println("view is " + view.getClass().getName());
			if (view == null)
				continue;
			else {
				System.out.println("view is not null");
				if (view instanceof LinearLayout) {
					System.out.println("LinearLayout");
					LinearLayout childLayout = (LinearLayout) view;
					traversal(childLayout,attr);// 嵌套进行
				} else if (view instanceof EditText) {
					System.out.println("et");//EditText
					setAttr(attr, view);
				} else if (view instanceof Spinner) {
					System.out.println("sp");//Spinner
					setAttr(attr, view);
				} else if (view instanceof TextView) {
					System.out.println("tv");//textview
					setAttr(attr, view);
				} 
				else if (view instanceof WheelView) {
					System.out.println("wv");//WheelView
					setAttr(attr, view);
				}	
			}
		}
	}

	/**
	 * Views without an id (getId() == -1) are skipped. Otherwise the attribute name is "r" plus
	 * the id, e.g. id 42 gives r42, so views sharing an id give repeated names.
	 */
	private void setAttr(AttributesImpl attr, View view) {

		System.out.println("setAttr");
		int resid = view.getId();
		System.out.println("resid is " + resid);
		String value = "";
		if (resid == -1)
			return;

		if (view instanceof Spinner) {
			// The spinner is fetched again from the activity by id, so the first view in the
			// activity with that id is the one read.
			Spinner sp = (Spinner) m_activity.findViewById(resid);
			// A position of -1 means nothing is selected, and the value is then empty.
			if (sp.getSelectedItemPosition() == -1)
				value = "";
			else {
				// The value is the text of the selected row view, which is cast to TextView.
				TextView tv = (TextView) sp.getSelectedView();
				System.out.println("the sp text is "
						+ tv.getText().toString());
				value = tv.getText().toString();
			}
		} else if (view instanceof EditText) {
			EditText editText = (EditText) view;
			value = editText.getText().toString();
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			value = textView.getText().toString();
		}
		else if (view instanceof WheelView) {
			WheelView wv= (WheelView) view;
			// The value is the selected index as a decimal string, not the item text.
			value = wv.getCurrentItem()+"";
		}		
		attr.addAttribute("", "r" + resid, "r" + resid, "", value);
	}
	 /**
	  * Deletes whichever file clickPath names: the constructor default or the last saved path.
	  */
	 public void delXml(){
			PublicTools.delFile(clickPath);
		 }
}
