/*
 * Shows the text of whatsnew.txt, found in a bpower folder under the device storage root, in a
 * scrolling, title-less dialog. getSDPath picks the root, readFileFromSdcard loads the whole file
 * as UTF-8, and isExistFile lets callers check for the file before showing the dialog. Closing the
 * dialog from the login screen moves on to the main activity.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class FeaturesTipsDialog extends Dialog {

	public static final String TAG = "FeaturesTipsDialog";
	
	public static final String F_TIPS_DLG = "FeaturesTipsDialog";
	
	Activity activity;
	
	/**
	 * Relative to the root from getSDPath; readFileFromSdcard and isExistFile join the two with
	 * '/'.
	 */
	private String filePath = "bpower/";
	private String fileName = "whatsnew.txt";
	
	public FeaturesTipsDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_features_tip_dialog);
		String context ="";
		try {
			// A missing file gives null and a read error is only logged; in both cases the text
			// view keeps its layout text.
			context = readFileFromSdcard(filePath+fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView tv = (TextView)findViewById(R.id.client_features_tip_dialog_context);
		if(tv!=null){
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			if(context!=null){
			tv.setText(context);
			}
		}
		Button b_back = (Button)findViewById(R.id.client_features_tip_dialog_btn_back);
		if(b_back!=null){
			b_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeaturesTipsDialog.this.dismiss();
					// Only when the dialog was opened over the login screen does closing it start
					// the main activity and finish the login one; anywhere else it just closes.
					if(activity instanceof ClientLoginActivity){
					Intent intent = new Intent();
					intent.setClass(activity, ClientMainActivity.class);
					activity.startActivity(intent);
					activity.finish();
					}
				}
			});
		}
	}
	
	public boolean isExistFile() throws IOException{
		String file = getSDPath()+"/"+filePath+fileName;
		return isExist(file);
	}
	
	/**
	 * The parameter shadows the field and holds the relative path; the whole file is read in one
	 * call into a buffer sized by File.length.
	 */
	private String readFileFromSdcard(String filePath) throws IOException{
		String  ret = null;
		String file=getSDPath()+"/"+filePath;
		if( !isExist(file)){
			return ret;
		}else{
			File f = new File(file);
			int len = -1;
			if(f!=null){
				len = (int)f.length();
			}
			byte [] by = new byte[len];
			FileInputStream is = new FileInputStream(f);
			if(is!=null){
				is.read(by, 0, len);
				is.close();
			}
			ret = new String(by,"UTF-8");
		}
		return ret;
	}
	private  boolean isExist(String filepath) throws IOException {
		File file =new File(filepath);
		if (!file.isFile()) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Starts from external storage when it is mounted. Then, if the hidden
	 * persist.sys.emmcsdcard.enabled property reads 0 (also its default), it switches to the
	 * internal storage directory from a hidden Environment method. Both are reached by reflection,
	 * so where they are absent the exception is logged and the external root is kept. After a
	 * toast it returns null when no root was found.
	 */
	public static String getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        
        if(sdCardExist){                               
            sdDir = Environment.getExternalStorageDirectory();//获取根目录 
            
        }   
        
        try{
        	Class<?> clazz = Class.forName("android.os.SystemProperties");
        	Class<?> clazz1 = Class.forName("android.os.Environment");
            Method methodState = clazz.getMethod("getInt", new Class[] {String.class,Integer.TYPE});

            Method methodSD = clazz1.getDeclaredMethod("getInternalStorageDirectory");
            int result = (Integer) methodState.invoke(null,new Object[]{"persist.sys.emmcsdcard.enabled",0});
            
            if(result==0){
            	System.out.println("result is 0");
            	Environment.getExternalStorageDirectory().toString();
            	String EmmcPath = methodSD.invoke(null).toString();
            	sdDir = new File(EmmcPath);           
            }
        	
        }catch(Exception e){
        	System.out.println("e is "+e.toString());
        	e.printStackTrace();
        }  
        
        if(sdDir==null){
        	PublicTools.displayLongToast("无法获得存储路径");
        	return null;
        }
        return sdDir.toString();    
   }
	
	 @Override
	 public void onStop() {
	 }
}
