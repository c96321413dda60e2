/*
 * Shared constants and static helpers for the quality-inspection screens. The parse helpers turn
 * XML strings or files into plan, inspect-item and local-score objects through SAX content
 * handlers. The font-size helpers read the stored text size from shared preferences and repair it
 * when it is out of range. The layout helpers build LinearLayout rows that pair a label with an
 * EditText, radio group, checkbox row, list or spinner. The counted input rows write every
 * accepted edit back into the passed InspectElement and into a caller-owned String[][] buffer,
 * which must be sized for every row and column index passed in.
 */
package bpower.mobile.w009100_qualityinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static final int NO_SCORE=-1;
	public static String LOCALSCORE="_localscore.xml";
	//质量信誉考核
	public static  String QUALITY_CREDIT_ASSESS="质量信誉考核";
	public static  String ASSESS_TYPE_MEND="维修";
	public static  String ASSESS_TYPE_DRIVETRAIN="驾培";
	public static final String BPOWER_INSPEC_GRADEORGAN = "评分机构";
	public static String BUNDLE_QUALITY_CREDIT_ASSESS="bundle_quality_credit_assess";
	public static String BUNDLE_PLAN_NAME     = "bundle_plan_name";
	public static String BUNDLE_TEMP_FILE     = "bundle_temp_file";
	public static String BUNDLE_PLAN_VERSION  = "bundle_plan_version";
	public static String BUNDLE_SAVE_FILE     = "bundle_save_file";
	public static String BUNDLE_PLAN_INPUT_QUERY = "bundle_plan_input_query";
	public static String BUNDLE_PLAN_QUERYSQL = "bundle_plan_querysql";
	public static String BUNDLE_LOCALSCORE_INFO = "bundle_localscore_info";
	public static String BUNDLE_SCORER_INFO = "bundle_score_info";
	
	
	public static String BUNDLE_INUI_ID="bundle_inui_id";
	public static String BUNDLE_INUI_NAME="bundle_inui_name";
	public static String BUNDLE_INUI_INSPECTNODE="bundle_inui_inspectnode";
	public static String BUNDLE_INUI_ATTACHTABLE="bundle_inui_attachtable";
	public static String BUNDLE_INUI_POSITION="bundle_inui_position";
	public static String BUNDLE_INUI_INPUT_NAME="bundle_inui_input_name";
	
	public static String TXT_CASE="情况";
	public static String TXT_GRADE="评级";
	public static String TXT_SIGN="签字";
	public static String TXT_VEHICLEINFO="车辆信息";
	public static String TXT_SCORE="得分:";
	public static String TXT_EVALUATION="评定:";
	public static String TXT_RESULT="结果:";
	public static String TXT_TATOLSCOER="总分";
	
	public static String TIEM_TYPE_TOTLE="总分计算";
	public static String TIEM_TYPE_GROUP_TOTLE="分组计算";

	public static final int FONT_SIZE_BIG = 24;
	public static final int FONT_SIZE_MID = 22;
	public static final int FONT_SIZE_SMALL = 20;
	/**
	 * Allowed text sizes, ordered big to small; getFontSize rejects any stored value that is not
	 * in this array.
	 */
	public static final int[] FONT_SIZE_INT = {FONT_SIZE_BIG,FONT_SIZE_MID,FONT_SIZE_SMALL};
	
	/**
	 * Preference file name and key under which getFontSize stores the chosen text size.
	 */
	public static final String SYSTEM_SET_SP = "system_set_sp";
	public static final String FONT_SIZE = "font_size";
	
	/**
	 * The file name is appended directly to PublicTools.PATH_BPOWER; no separator is inserted
	 * here.
	 */
	public final static String QUALITYINSPECT_SUBMIT_XMLPATH = PublicTools.PATH_BPOWER + "qualityinspect.xml";
	
	/**
	 * Splits source at each match of split, keeping empty pieces between adjacent separators but
	 * dropping a trailing empty piece; a null or empty source gives an empty list. Example:
	 * "a;;b;" yields "a", "" and "b", and the final empty remainder is not added.
	 */
	static public  ArrayList<String> getSplitAList(String source, String split) {
		ArrayList<String> al = new ArrayList<String>();
		if (source != null && !source.equalsIgnoreCase("")) {
			String tmp = source;
			int endIndex;
			String value;
			while (tmp.indexOf(split) != -1 && tmp.length() > 0) {
				endIndex = tmp.indexOf(split);
				value = tmp.substring(0, endIndex);
				al.add(value);
				// The cursor moves only one character past each match, so with a multi-character
				// split the rest of the separator begins the next piece.
				tmp = tmp.substring(endIndex + 1, tmp.length());
			}
			if (tmp.length() > 0)
				al.add(tmp);
		}
		return al;
	}

	/**
	 * Any parse exception is printed and turned into a null result; unlike getXmlToInspctItem, no
	 * message is kept for getErrMsg.
	 */
	static public  PlanNode getXmlToPlan(String xml){
        XmlToPlan handler = new XmlToPlan();
        try {
            Xml.parse(xml, handler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return handler.getPlanNode();
	}

	/**
	 * The read defaults to 0, which is not in FONT_SIZE_INT, so the first call stores and returns
	 * FONT_SIZE_MID. Any other unknown value is handled the same way: a stored 18 is overwritten
	 * with 22 and 22 is returned.
	 */
	public static int getFontSize(Context context){
		SharedPreferences sharedata = context.getSharedPreferences(SYSTEM_SET_SP, 0);
		int font_size = sharedata.getInt(FONT_SIZE, 0);
		if(fontsizeToIndex(FONT_SIZE_INT, font_size) == -1){
			SharedPreferences.Editor editor = sharedata.edit();
			editor.putInt(FONT_SIZE, Constant.FONT_SIZE_MID);
			// commit writes synchronously, so the repaired size is already saved when this method
			// returns.
			editor.commit();
			font_size = Constant.FONT_SIZE_MID;
		}
		
		return font_size;
	}
	
	/**
	 * Linear search returning the first index whose size equals size, or -1. Example: {24,22,20}
	 * with 20 gives 2.
	 */
	public static int fontsizeToIndex(int[] sizes,int size){
		int tmp = -1;
		for(int i = 0;i < sizes.length;i++){
			if(sizes[i] == size){
				tmp = i;
				break;
			}	
		}
		return tmp;
	}
	
	/**
	 * On failure the exception text is kept in m_sErrMsg and null is returned. A later successful
	 * parse does not clear it, so getErrMsg may report an earlier failure.
	 */
	static public  InspectNode getXmlToInspctItem(String xml){
		XmlToInspecItem handler = new XmlToInspecItem();
		try{
			Xml.parse(xml, handler);
		}
		catch(Exception e){
			m_sErrMsg = e.toString();
			e.printStackTrace();
			return null;
		}
		return handler.getInspectNode();
	}
	
	/**
	 * Reads the file at xmlpath as UTF-8. A missing file or any parse error gives null. On success
	 * the path is stored in fileName so the result remembers where it was loaded from.
	 */
	static  public LocalScoreInfo getXmlToLocalScore(String xmlpath){
		XmlToLocalScore handler = new XmlToLocalScore();
		try {
			FileInputStream fioxml = new FileInputStream(xmlpath) ;
			Xml.parse(fioxml, Xml.Encoding.UTF_8, handler);
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
		LocalScoreInfo localScoreInfo=handler.getLocalScoreInfo();
		localScoreInfo.fileName=xmlpath;
		return localScoreInfo;
	}

	
	/**
	 * Builds a row with a label of weight 2 and an EditText of weight 1 for one column (index) of
	 * a multi-value element. The field is pre-filled from the element's ";"-separated num. Each
	 * accepted edit updates temp[elementsnum][index] and rebuilds element.temp from columns 0 to
	 * totalnum-1 of that row, joined by ";". The type value "digit", "string", "double" or any
	 * other selects both the key filter and the way the watcher stores the text.
	 */
	public static LinearLayout getCountInput(final Activity activity,final InspectItem items,int pos,String gradeorgan,String Hint,final int index,final int elementsnum,final String[][] temp,final int totalnum,final String type,String viewType){
		LinearLayout elyt =new LinearLayout(activity);
		elyt.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams elytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		elyt.setLayoutParams(elytparam);

		TextView tv =  new TextView(activity);
		tv.setTextSize(20);
		tv.setText(gradeorgan);
		tv.setTextColor(Color.WHITE);
		tv.setWidth(200);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams tvparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		tvparam.gravity=Gravity.CENTER_VERTICAL;
		tvparam.weight=2;
		elyt.addView(tv, tvparam);

		EditText et = new EditText(activity);
		et.setOnClickListener(new View.OnClickListener() { 
	
				@Override
				public void onClick(View v) { 
				} 
		}); 
		 
		String score="";
		final InspectElement element = items.inspectelements.get(pos);
		// Only a num containing ";" is used for pre-filling. Without one, score stays "" and the
		// hint is shown instead.
		if(element.num!=null&&element.num.indexOf(";")!=-1){
			System.out.println("the num is "+element.num);
			String tempsplit[]=element.num.split(";");
			
			// A column past the pieces of num leaves its buffer cell as it was, so a value already
			// entered for it is still shown.
			if(index<tempsplit.length){
				temp[elementsnum][index]=tempsplit[index];
			}
			if(temp[elementsnum][index]==null||"".equals(temp[elementsnum][index])){
				
			}else{
				score=temp[elementsnum][index];
			}
		}
		// element.temp holds all values of this element joined by ";"
		String elementnum="";
		
		// Null cells and the literal text "null" become empty pieces. For example, cells "3", null
		// with totalnum 2 join to "3;;".
		for(int l=0;l<totalnum;l++){
			String tempnum=temp[elementsnum][l];
			if("null".equals(tempnum)||tempnum==null){
				tempnum="";
			}
			elementnum+=tempnum+";";
		}
		// element.temp is seeded only when empty, so a value it already holds is not replaced by
		// this rebuild.
		if(element.temp==null||"".equals(element.temp)){
			element.temp=elementnum;
		}
		
		
		if(score==null||"null".equals(score)){
			score="0";
		}
		 
		et.setText(score);
		et.setHint(Hint);
		System.out.println("the Hint is "+Hint);
		et.setHintTextColor(0xf2f2f2);
		et.setTextSize(20);
		et.setTextColor(Color.BLACK);
		et.setGravity(Gravity.CENTER_VERTICAL);
		// In "view" mode the field cannot take focus, so the user cannot edit it; the text watcher
		// is still attached.
		if("view".equals(viewType)){
			et.setFocusable(false);
			et.setFocusableInTouchMode(false);
		}
		LinearLayout.LayoutParams etparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		etparam.gravity=Gravity.CENTER_VERTICAL;
		etparam.weight=1;
		elyt.addView(et, etparam);

		// Only the keys 0-9 are accepted, and the phone input class asks for a numeric keypad.
		if(type.equalsIgnoreCase("digit")){
			et.setKeyListener(new NumberKeyListener() {

				protected char[] getAcceptedChars() {
					return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
		}
		
		if(type.equalsIgnoreCase("double")){
			et.setKeyListener(new DigitsKeyListener(false, true));
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		et.addTextChangedListener(new TextWatcher() {
			
			// Text before the current edit, captured in beforeTextChanged; a rejected edit is
			// undone by setting it back, which runs this watcher again on the restored text.
			String bcstr;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				bcstr = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				// The text is parsed as a double for validation, and the bounds come from the
				// element at index 2 of the item, not from the element at pos. The items list
				// therefore needs at least three elements.
				if(type.equalsIgnoreCase("digit")){
					
			    	String score = s.toString();
			    	if(score==null)score="";
			    	double iscore=0;
			    	boolean isSet=true;
					if(score!=null&&!score.equalsIgnoreCase("")){
			    		try{
			    			iscore=Double.valueOf(score);
			    		}catch(NumberFormatException e){
			    			PublicTools.displayLongToast("输入的数字格式错误！请重输");
			    			isSet=false;
			    			et.setText(bcstr);
			    			e.printStackTrace();
			    			
			    		}
			    		// The range check is skipped only when max is 0. Example: with min 0 and
			    		// max 10, typing 12 shows the range toast and restores the previous text;
			    		// with max 0, any value is accepted.
			    		if(iscore<items.inspectelements.get(2).min||iscore>items.inspectelements.get(2).max){
			    			if(!"".equals(items.inspectelements.get(2).min)&&0.0!=items.inspectelements.get(2).max){
			    			double min=items.inspectelements.get(2).min;
		    				double max=items.inspectelements.get(2).max;
		    				int min1=(int)min;
		    				int max1=(int)max;
		    				PublicTools.displayLongToast("超出范围,应在"+min1+"到"+max1+"之间,请重新输入！");
		    				isSet=false;
		    				et.setText(bcstr);
			    			}
			    		}
			    	}
			    	
			    	// An accepted text is stored as an integer string, and empty text is stored as
			    	// "0" because In_score starts at 0. The whole row is then re-joined into
			    	// element.temp so it holds every column, not just this one.
			    	if(isSet){
			    		int In_score=0;
			    		if(score!=null){
			    			try{
			    				if(!score.equalsIgnoreCase("")){
			    				In_score = Integer.parseInt(score);
			    				}
			    			}catch(NumberFormatException e){
			    				et.setText(bcstr);
			    				e.printStackTrace();
			    			}
			    		}
						element.temp=String.valueOf(In_score);
						temp[elementsnum][index]=String.valueOf(In_score);
						String elementnum="";
						for(int l=0;l<totalnum;l++){
							elementnum+=temp[elementsnum][l]+";";
						}
						element.temp=elementnum;
						Log.i("input", String.valueOf(In_score));
						return ; 
					}		    	
				}
				else if(type.equalsIgnoreCase("string")){
					String value = s.toString();
					element.value = value;
					et.setHintTextColor(0xf2f2f2);
					Log.i("input", value);	    			    	
				}
                else if(type.equalsIgnoreCase("double")){
				    	// The validation is the same as for "digit", but the toast shows the
				    	// bounds as decimals and no integer conversion follows.
				    	String score = s.toString();
				    	if(score==null)score="";
				    	double iscore=0;
				    	boolean isSet=true;
						if(score!=null&&!score.equalsIgnoreCase("")){
				    		try{
				    			iscore=Double.valueOf(score);
				    		}catch(NumberFormatException e){
				    			PublicTools.displayLongToast("输入的数字格式错误！请重输");
				    			isSet=false;
				    			et.setText(bcstr);
				    			e.printStackTrace();
				    		}
				    		if(iscore<items.inspectelements.get(2).min||iscore>items.inspectelements.get(2).max){
				    			if(!"".equals(items.inspectelements.get(2).min)&&0.0!=items.inspectelements.get(2).max){
				    				double min=items.inspectelements.get(2).min;
				    				double max=items.inspectelements.get(2).max;
				    				PublicTools.displayLongToast("超出范围,应在"+min+"到"+max+"之间,请重新输入！");
				    				isSet=false;
				    				et.setText(bcstr);
				    			}
				    		}
				    	}
				    	// An accepted value is stored in Double.valueOf's normalized form, e.g.
				    	// "5" becomes "5.0" and "3." becomes "3.0". Empty text is stored as ""
				    	// rather than "0".
				    	if(isSet){
							try{
								if(score!=null&&!score.equalsIgnoreCase("")){
				    			double scoreTemp=Double.valueOf(score);
								element.temp = String.valueOf(scoreTemp);
								temp[elementsnum][index]=String.valueOf(scoreTemp);
								}else{
									element.temp = String.valueOf(score);
									temp[elementsnum][index]=String.valueOf(score);
								}
							}catch(NumberFormatException e){
								element.temp = String.valueOf(score);
								temp[elementsnum][index]=String.valueOf(score);
								e.printStackTrace();
							}
							
							String elementnum="";
							for(int l=0;l<totalnum;l++){
								elementnum+=temp[elementsnum][l]+";";
							}
							element.temp=elementnum;
							Log.i("input", String.valueOf(score));
							return ; 
							}
				}        									
				else{
					// Any other type stores the raw text unvalidated in the buffer cell, and the
					// whole row is then re-joined into element.temp.
					String score = s.toString();
					if(score==null)score="";
					element.temp = score;
					temp[elementsnum][index]=score;
					String elementnum="";
					for(int l=0;l<totalnum;l++){
						elementnum+=temp[elementsnum][l]+";";
					}
					element.temp=elementnum;
					et.setHintTextColor(0xf2f2f2);
				}
			}
		});

	return elyt;
	}
	
	
    /**
     * Single-value row bound to element.value, with the label and the field at equal weight. A
     * stored "0" is shown as an empty field. Only the "digit" and "string" types write edits back
     * to the element.
     */
    public static LinearLayout getCrlInput(final Activity activity,final InspectItem items,int pos,String gradeorgan){
		LinearLayout elyt =new LinearLayout(activity);
		elyt.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams elytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		elyt.setLayoutParams(elytparam);

		TextView tv =  new TextView(activity);
		tv.setTextSize(20);
		tv.setText(gradeorgan);
		tv.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams tvparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		tvparam.weight=1;
		elyt.addView(tv, tvparam);

		EditText et = new EditText(activity);
		et.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) { 
			} 
	}); 
		
		final InspectElement element = items.inspectelements.get(pos);

		String score = element.value+"";
		String txt = "";
		if(!score.equalsIgnoreCase("0"))
			txt = score;
		et.setText(txt);
		et.setTextSize(20);
		et.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams etparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		etparam.weight=1;
		elyt.addView(et, etparam);

		if(element.type.equalsIgnoreCase("digit")){
			et.setKeyListener(new NumberKeyListener() {

				protected char[] getAcceptedChars() {
					return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
		}

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(element.type.equalsIgnoreCase("digit")){
			    	String score = s.toString();
			    	boolean isSet=true;
					if(score!=null&&!score.equalsIgnoreCase("")){
			    		int iscore;
			    		try{
			    			iscore=Integer.valueOf(score);
			    		}catch(NumberFormatException e){
			    			PublicTools.displayLongToast("输入的数字格式错误！请重输");
			    			s.clear();
			    			return;
			    		}
			    		// Unlike getCountInput, there is no exemption for max 0 here, so with min
			    		// 0 and max 0 every nonzero value is rejected.
			    		if(iscore<items.inspectelements.get(2).min||iscore>items.inspectelements.get(2).max){
			    			double min=items.inspectelements.get(2).min;
		    				double max=items.inspectelements.get(2).max;
		    				int min1=(int)min;
		    				int max1=(int)max;
			    			PublicTools.displayLongToast("超出范围,应在"+min1+"到"+max1+"之间,请重新输入！");
			    			isSet=false;
			    			// Clearing the text runs this watcher again with empty text, which
			    			// passes and stores "" in element.value. A rejected entry therefore
			    			// leaves the element empty, not at its old value.
			    			s.clear();
			    		}
			    	}
			    	if(isSet){
						element.value = score;
						Log.i("input", score);			    	
			    	}
				}
				else if(element.type.equalsIgnoreCase("string")){
					String value = s.toString();
					element.value = value;
					Log.i("input", value);
				}
			}
		});

	return elyt;
	}
    
    /**
     * A label and an empty field with no listener attached; whatever is typed is not written
     * anywhere by this method, so the caller must read it from the returned layout.
     */
    public static LinearLayout getCrlInput(final Activity activity,String gradeorgan){
		LinearLayout elyt =new LinearLayout(activity);
		elyt.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams elytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		elyt.setLayoutParams(elytparam);

		TextView tv =  new TextView(activity);
		tv.setTextSize(20);
		tv.setText(gradeorgan);
		tv.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams tvparam =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		elyt.addView(tv, tvparam);

		EditText et = new EditText(activity);
		et.setTextSize(20);
		et.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams etparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		elyt.addView(et, etparam);
		return elyt;
    }
    //单选的Radio
    public static LinearLayout newLytTextRadio(final Activity activity,int txtsize,String txt,String[] sptxts,int index){
    	// The label takes one third of the width and the radio group two thirds; no button starts
    	// checked.
    	LinearLayout lyt =new LinearLayout(activity);
    	LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	lyt.setLayoutParams(lytparam);

    	TextView txtview = new TextView(activity);
    	txtview.setTextSize(txtsize);
    	txtview.setText(txt);
    	txtview.setTextColor(Color.WHITE);
    	LinearLayout.LayoutParams txtparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	txtparam.weight=1;
    	txtparam.gravity=Gravity.CENTER_VERTICAL;

    	RadioGroup rg = new RadioGroup(activity);
    	LinearLayout.LayoutParams spparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	spparam.weight=2;
    	spparam.gravity=Gravity.CENTER_VERTICAL;
    	initRadioGroup(activity,rg,sptxts,index);

    	lyt.addView(txtview, txtparam);
    	lyt.addView(rg,spparam);
    	return lyt;
    }
    //Multi-Select CheckBox
  	public static LinearLayout newLytTextCheckBox(final Activity activity,int txtsize,String txt,String[] sptxts,int index){
  		// The checkboxes sit in a nested horizontal layout that takes two thirds of the row, and
  		// none starts checked.
  		LinearLayout lyt =new LinearLayout(activity);
  		LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
  		lyt.setLayoutParams(lytparam);

  		TextView txtview = new TextView(activity);
  		txtview.setTextSize(txtsize);
  		txtview.setText(txt);
  		txtview.setTextColor(Color.WHITE);
  		LinearLayout.LayoutParams txtparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
  		txtparam.weight=1;
  		txtparam.gravity=Gravity.CENTER_VERTICAL;

  		LinearLayout.LayoutParams spparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
  		spparam.weight=2;
  		spparam.gravity=Gravity.CENTER_VERTICAL;
  		LinearLayout temp_lyt=new LinearLayout(lyt.getContext());
  		temp_lyt.setLayoutParams(lytparam);
  		initCheckBox(activity,temp_lyt,sptxts,index);

  		lyt.addView(txtview, txtparam);
  		lyt.addView(temp_lyt,spparam);
  		return lyt;
  	}
  	//ListView列表
  	public static LinearLayout newLytTextListView(final Activity activity,int txtsize,String txt,String[] sptxts,int index){
  		// The list sits in a nested vertical layout that takes two thirds of the row; no item is
  		// selected.
  		LinearLayout lyt =new LinearLayout(activity);
  		LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
  		lyt.setLayoutParams(lytparam);

  		TextView txtview = new TextView(activity);
  		txtview.setTextSize(txtsize);
  		txtview.setText(txt);
  		txtview.setTextColor(Color.WHITE);
  		LinearLayout.LayoutParams txtparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
  		txtparam.weight=1;
  		txtparam.gravity=Gravity.CENTER_VERTICAL;

  		LinearLayout.LayoutParams spparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
  		spparam.weight=2;
  		spparam.gravity=Gravity.CENTER_VERTICAL;
  		LinearLayout temp_lyt=new LinearLayout(lyt.getContext());
  		temp_lyt.setLayoutParams(lytparam);
  		initListView(activity,temp_lyt,sptxts,index);

  		lyt.addView(txtview, txtparam);
  		lyt.addView(temp_lyt,spparam);
  		return lyt;
  	}
  	/**
  	 * Shows values as plain text rows through an ArrayAdapter, using one built-in list item layout
  	 * per row.
  	 */
  	public static void initListView(Context context,LinearLayout lyt,String[] values,int index){
  		List<String> data = new ArrayList<String>();
  		for(int i=0;i<values.length;i++)
  			data.add(values[i]);
  		lyt.setOrientation(LinearLayout.VERTICAL);
  		ListView listView=new ListView(context);
  		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, data));
  		lyt.addView(listView);
  	}
    /**
     * Adds one unchecked CheckBox per value, left to right, in array order.
     */
    public static void initCheckBox(Context context,LinearLayout lyt,String[] values,int index){
		lyt.setOrientation(LinearLayout.HORIZONTAL);
		for(int i=0;i<values.length;i++){
			CheckBox checkbox=new CheckBox(context);
			checkbox.setText(values[i]);
			lyt.addView(checkbox);
		}
	}
    
    
    /**
     * Adds one RadioButton per value, in array order. Because they are in one RadioGroup, checking
     * one unchecks the others.
     */
    public static void initRadioGroup(Context context,RadioGroup rg,String[] values,int index){
    	rg.setOrientation(RadioGroup.HORIZONTAL);
    	for(int i=0;i<values.length;i++){
    		RadioButton rb=new RadioButton(context);
    		rb.setText(values[i]);
    		rg.addView(rb);
    	}
    }
    //单项选择
	public static LinearLayout newLytTextSpinner(final Activity activity,int txtsize,String txt,String[] sptxts,int index){
		// Here the label takes two thirds of the width and the spinner one third, the reverse of
		// the radio, checkbox and list rows.
		LinearLayout lyt =new LinearLayout(activity);
		LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lyt.setLayoutParams(lytparam);

		TextView txtview = new TextView(activity);
		txtview.setTextSize(txtsize);
		txtview.setText(txt);
		txtview.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams txtparam =new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		txtparam.weight=2;
		txtparam.gravity=Gravity.CENTER_VERTICAL;

		Spinner sp = new Spinner(activity);
		LinearLayout.LayoutParams spparam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		spparam.weight=1;
		spparam.gravity=Gravity.CENTER_VERTICAL;
		initSpinner(activity,sp,sptxts,index);

		lyt.addView(txtview, txtparam);
		lyt.addView(sp, spparam);

		return lyt;
	}

	/**
	 * An out-of-range index falls back to the first entry. Example: three values with index 5
	 * select entry 0.
	 */
	public static void initSpinner(Context context,Spinner sp,String[] values,int index){
		ArrayAdapter<String> security_adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, values);
		security_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(security_adapter);
		if(values!=null)
			sp.setSelection(index<0 || index>=values.length?0:index, true);
	}
	
	public static TextView getCrlShow(Activity activity,InspectElement element){
		TextView tv =  new TextView(activity);
		tv.setTextSize(20);
    	// The replacement is written back into element.value, so the element keeps newlines in
    	// place of "|" after it has been displayed.
    	element.value=element.value.replace("|", "\n");
		tv.setText(element.elementname + ":" + element.value);
		tv.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvparam);
		tv.setBackgroundResource(R.drawable.text_view_border);
		// Elements named "评分标准" are drawn in light gray instead of white.
		if(element.elementname.equals("评分标准")){
			LinearLayout elyt =new LinearLayout(activity); 		
	    	tv.setTextColor(Color.LTGRAY);
		}
		return tv;
	}
	
	public static TextView getTitleShow(Activity activity,InspectItem inItem){
		TextView tv =  new TextView(activity);
		tv.setTextSize(20);
		// Everything up to and including the first "." is dropped, e.g. "3.制动" shows "制动". With no
		// dot, indexOf gives -1 and the whole name is kept.
		int indexTemp=inItem.showname.indexOf(".");
		tv.setText("评分项目:"+inItem.showname.substring(indexTemp+1));
		tv.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvparam);
		return tv;
	}
	
	/**
	 * An item name counts when it starts with "项"; a null name would throw.
	 */
	public static boolean isItemName(InspectItem inItem){
		boolean is  = false;
		if(inItem.name.startsWith("项")){
			is = true;
		}
		return is;
	}
	
	public static boolean isExitFile(String fileName){
		File file=new File(fileName);
		return file.exists();
	}
	
	/**
	 * This is a substring test, so it also matches partial names. Example: item "项1" matches key
	 * "项12".
	 */
	public static boolean isKeyItem(InspectItem inItem,String key){
		boolean is  = false;
		if(key.contains(inItem.name)){
			is = true;
		}
		return is;
	}
	
	public static boolean isItemName(String  name){
		boolean is  = false;
		if(name.startsWith("项")){
			is = true;
		}
		return is;
	}
	
	public static boolean isGrade(String  name){
		boolean is  = false;
		if(name.startsWith(Constant.TXT_GRADE)){
			is = true;
		}
		return is;
	}
	
	public static boolean isCase(String  name){
		boolean is  = false;
		if(name.startsWith(Constant.TXT_CASE)){
			is = true;
		}
		return is;
	}
		
	/**
	 * True for names that start with "项", TXT_GRADE or TXT_CASE.
	 */
	public static boolean isClicked(String itemname){
		boolean is = false;
		if(isItemName(itemname)||isGrade(itemname)||isCase(itemname)){
			 is =true;
		}
		return is;
	}
	
	/**
	 * Drops the first character and parses the rest, e.g. "项12" gives 12. A one-character or empty
	 * name gives 0, and a non-numeric rest throws NumberFormatException to the caller.
	 */
	public static int getItemNum(InspectItem inItem){
		int inum=0;
		String iname=inItem.name;
		if(iname!=null&&!iname.equalsIgnoreCase("")){
			String tname=iname.substring(1,iname.length());
			if(tname!=null&&!tname.equalsIgnoreCase("")){
				inum=Integer.valueOf(tname);
			}
		}
		return inum;
	}
	
	public static void dialogView(Activity activity,String title ,EditText et,DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancle) {
		// The dialog cannot be dismissed by Back or an outside tap. With no cancel listener, only
		// the OK button is offered. The EditText becomes the dialog's content, so it must not
		// already have a parent view.
		if(cancle==null)
			new AlertDialog.Builder(activity)  
			.setTitle(title)
			.setCancelable(false)  
			.setIcon(android.R.drawable.ic_dialog_info)  
			.setView(et)  
			.setPositiveButton("确定",ok)  
			.show();  
		else
			new AlertDialog.Builder(activity)  
			.setTitle(title)                     
			.setCancelable(false)  
			.setIcon(android.R.drawable.ic_dialog_info)  
			.setView(et)  
			.setPositiveButton("确定",ok)  
			.setNegativeButton("取消", cancle)  
			.show();  
	}
	/**
	 * Message of the last failed getXmlToInspctItem parse; null until a failure occurs.
	 */
	private static String m_sErrMsg;
	public static String getErrMsg(){
		return m_sErrMsg;
	}
}
