/*
 * Shows the home screen as a local HTML page in a WebView with JavaScript and DOM storage enabled,
 * and holds helpers that work on a grid of work items taken from the kernel's auth list.
 * runTheWork turns a chosen item into one of three things, chosen by its file name and type: a
 * service start, the in-app web browser, or an intent addressed by action name. findDrawableResID
 * resolves an icon name to a drawable id, falling back to a name mapping kept in shared
 * preferences. runTheWork acts only after showWorkList has filled m_WorkList.
 */
package bpower.mobile.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DBService_bak;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006000_paraset.C014_Para;

public class FragmentMain extends Fragment  {
	private BPowerAuthList m_WorkList;
	private GridView m_GridView;
	public WebView webView;
	public Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("HomeFragment");
		return inflater.inflate(R.layout.main_home, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		webView = (WebView) getActivity().findViewById(R.id.homeWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A chrome client must be set for JavaScript alert dialogs to be handled; this one keeps
		// the default behaviour.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Returning true consumes long presses, so the WebView's default long-press handling such
		// as text selection does not start.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		//加载本地资源
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/index.html");
		// Sets gbk as the default encoding for pages that declare none.
		webView.getSettings().setDefaultTextEncodingName("gbk");
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    private void setGridViewAttribute(){
    	// List mode uses one column as wide as the screen with no spacing, and a -5 top padding to
    	// pull the content up. Grid mode uses 90-pixel columns, fitted as many per row as the
    	// width allows.
    	if (C014_Para.geInstance().isListDisplay(getActivity())){    		
    		Display display = getActivity().getWindowManager().getDefaultDisplay();
    		int pw = display.getWidth();
    		
    		m_GridView.setColumnWidth(pw);
    		m_GridView.setNumColumns(1);
    		m_GridView.setVerticalSpacing(0);
    		m_GridView.setHorizontalSpacing(0);
    		m_GridView.setPadding(0, -5, 0, 0);
    	}else{
    		m_GridView.setColumnWidth(90); // 每列的宽度
    		m_GridView.setNumColumns(GridView.AUTO_FIT); // 每行显示的列数
    		m_GridView.setVerticalSpacing(5);
    		m_GridView.setHorizontalSpacing(5);
    		m_GridView.setPadding(0, 0, 0, 0);
    	}
    }
    
	private AdapterView.OnItemClickListener onWorkItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			runTheWork(position);
		}
	};
	
	private void runTheWork(int index) {
		String sItemFileName;
		String sWorkName;
		String sWorkType;
		String sWorkParam;
		String sWorkID;
		System.out.println("runthework");
		try {
			// An index outside the work list is ignored without any message.
			if (index >= 0 && index < m_WorkList.size()) {
				BPowerAuthItem item = m_WorkList.get(index);
				sWorkType=item.getType();
				sItemFileName = item.getFileName();
				sWorkName=item.getItemName();
				sWorkID=item.getItemNum();
				
				if(!"".equals(sItemFileName))
				{
					// File names ending in "Service" are treated as service actions limited to
					// this app's package, with the item's params passed as "cmd".
					if(sItemFileName.endsWith("Service"))
					{
						Intent intent = new Intent(sItemFileName).setPackage(getActivity().getPackageName());
						System.out.println("the params is "+item.getParams());
						intent.putExtra("cmd", item.getParams());
						getActivity().startService(intent);
					}else{
						if("网页".equals(sWorkType))
						{
							Intent intent=new Intent().setClass(getActivity(), CWWebBrowser.class).putExtra("URL", sItemFileName).putExtra("WorkID",sWorkID).putExtra("WorkName",sWorkName);
							startActivity(intent);
						}
						else
						{
							Intent intent;
							
							sWorkParam=item.getParams();
							if (sWorkParam.contains("://")) {
								intent = new Intent(	
										sItemFileName, Uri.parse(sWorkParam));
							} else {
								intent = new Intent(sItemFileName);
							}

							
							intent.putExtra("WorkParam", sWorkParam);
							 System.out.println("workparam"+sWorkParam);
							
							intent.putExtra("WorkID", sWorkID);
							intent.putExtra("WorkName", sWorkName);
							System.out.println("sWorkName"+sWorkName);
							intent.putExtra("WorkType", sWorkType);
							System.out.println("sWorktype"+sWorkType);
							intent.putExtra("WorkIcon", item.getIcon());
							
							intent.putExtra("Folder", item.getFolder());
							
							startActivity(intent);
						}
					}
				}else{
					// An empty file name means the item has no target, so an "under construction"
					// notice is shown instead.
					PublicTools.showMessage(getActivity(), "对不起，此功能还在建设中！", ClientConst
							.getAppTitle());
				}
			}
		} catch (Exception e) {
			// Any failure is shown in a dialog with the exception text, including the case where
			// no component answers the action.
			PublicTools.showMessage(getActivity(), e.toString(), "出错了");
		}
	}
	
	private void showMainForm() {
		showWorkList();
		
		String yUser = ClientKernel.getKernel().getUserFullName();
		String[] yUser1 = yUser.split("@");
		if (yUser1.length > 0) {
			String yRealName = yUser1[0];
		}
		String sServerName = ClientKernel.getKernel().getUserPropertyStr("服务器参数.服务器名称");
		
		// Replaces the shared static database helper that other code reads through PublicTools.
		PublicTools.dbPower = new DBService_bak(getActivity());
	}
	
	public void showWorkList() {
		m_WorkList = ClientKernel.getKernel().getAuthList();
		
		ClientAdapter adapter=new ClientAdapter(this);
		
		// 添加并且显示
		m_GridView.setAdapter(adapter);
	}
	
	/**
	 * A name that parses as a non-negative integer goes straight to the preference mapping; for
	 * example, "12" looks up "icon.12". Other names, including negative numbers, are tried as
	 * drawable names first. getIdentifier returns 0 when nothing matches, and that 0 triggers the
	 * mapping lookup.
	 */
	public int findDrawableResID(String sResName) {
		int nID;

		try {
			nID = Integer.parseInt(sResName);
			if (nID >= 0)
				return findMapIcon(sResName);
		} catch (Exception e) {
		}

		nID = getResources()
		.getIdentifier(sResName, "drawable", getActivity().getPackageName());
		if (nID <= 0)
			nID = findMapIcon(sResName);

		return nID;
	}
	
    private int findMapIcon(String sResName)
	{
    	// Reads the key "icon.<name>" and falls back to "deficon" when the key is absent; an
    	// unknown drawable name still resolves to 0.
    	SharedPreferences settings = getActivity().getSharedPreferences("bpower.mobile.client", 0);
		String sRealName = settings.getString("icon." + sResName, "deficon");
		return getResources().getIdentifier(sRealName, "drawable", getActivity().getPackageName());
	}
}
