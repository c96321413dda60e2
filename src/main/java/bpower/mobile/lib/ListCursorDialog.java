/*
 * Shows one or two Cursors as a list in a full-screen dialog whose content is CommonDataList.html,
 * loaded from PATH_BPOWER/html/ into a WebView. The page reads its data through this object,
 * registered as webViewObject (getElementList, getElementSingle), and reports clicks through
 * setMessage. A click either ends the dialog with the clicked position or is passed to an
 * OnItemClickListener together with the chosen cursor. showDialog blocks the caller in a nested
 * Looper.loop until endDialog sends a message whose handler throws, which ends the loop and
 * returns m_Result.
 */
package bpower.mobile.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bpower.mobile.client.R;

import java.io.File;

/**
 * 在对话框中显示游标内容
 */
public class ListCursorDialog extends Dialog {
    private final String HTML_PATH = PublicTools.PATH_BPOWER 
            + "html/";

    private Handler m_Handler;

    /**
     * Starts at -1 in onCreate and stays -1 when back ends the dialog; otherwise it is the
     * position the dialog ended with.
     */
    private int m_Result;

    private String m_sTitle;

    private OnItemClickListener m_itemClickListener = null;

    private OnRefreshListener m_refreshListener = null;

    private Cursor m_Cursor;
    
    private Cursor m_Cursor2;

    /**
     * Turns the first cursor and its display field list into the string the page gets from
     * getElementList; m_Cursor2Obj2 does the same for getElementSingle.
     */
    private ComCursor2Obj m_Cursor2Obj;
    
    private ComCursor2Obj m_Cursor2Obj2;

    private WebView m_WebView;

    /**
     * Both cursors get converters. onCreate runs inside the constructor, so the layout is set and
     * the page starts loading before the dialog is shown.
     */
    public ListCursorDialog(Activity context, String sTitle, Cursor cursor1,
            String sDispFields1, String sCursor1Title, Cursor cursor2,
            String sDispFields2, String sCursor2Title,
            final OnItemClickListener onItemClick) {
        super(context, android.R.style.Theme);
        setOwnerActivity(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ListCursorDialog.this.m_sTitle = sTitle;
        m_itemClickListener = onItemClick;
        m_Cursor = cursor1;
        m_Cursor2Obj = new ComCursor2Obj(cursor1, sDispFields1, 0);
        // A non-null second cursor switches setMessage to the two-list message format.
        m_Cursor2 = cursor2;
        m_Cursor2Obj2 = new ComCursor2Obj(cursor2, sDispFields2, 0);
		
        onCreate();
    }

    /**
     * m_Cursor2 and m_Cursor2Obj2 stay null here, so getElementSingle returns "" and setMessage
     * reads the message as a bare position.
     */
    public ListCursorDialog(Activity context, Cursor cursor,
            String sTitle, String sDispFields,
            final OnItemClickListener onItemClick) {
        super(context, android.R.style.Theme);
        setOwnerActivity(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ListCursorDialog.this.m_sTitle = sTitle;
        m_itemClickListener = onItemClick;
        m_Cursor = cursor;
        m_Cursor2Obj = new ComCursor2Obj(cursor, sDispFields, 0);

        onCreate();
    }

    /**
     * Blocks until the dialog ends. Without a listener it returns the clicked position, or -1 on
     * back. With a listener, clicks do not close the dialog, so only back ends it and -1 is
     * returned.
     */
    public static final int selectFromCursorList(Activity context,
            Cursor cursor, String sTitle, String sDispFields,
            final OnItemClickListener onItemClick) {
        ListCursorDialog dlg = new ListCursorDialog(context, cursor, sTitle,
                sDispFields, onItemClick);
        return dlg.showDialog();
    }

    /**
     * If the file is missing, only its parent directories are created, not the file. The gbk
     * encoding applies to page text that declares no encoding of its own.
     */
    private void webViewloadSDCardData(String path) {

        String sPath = HTML_PATH + path;
        File out = new File(sPath);

        if (!out.exists()) {
            out.getParentFile().mkdirs();
        }

		m_WebView.loadUrl("file://" + sPath);
		//设置文本的编码方式
		m_WebView.getSettings().setDefaultTextEncodingName("gbk");
    }

    /**
     * Not the Dialog lifecycle hook, since it takes no Bundle; both constructors call it directly.
     */
    public void onCreate() {
        setContentView(R.layout.list_cursor);

        m_WebView = (WebView) findViewById(R.id.web_cur_list);
        initWebView();
        webViewloadSDCardData("CommonDataList.html");
        m_Result = -1;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        m_WebView.getSettings().setJavaScriptEnabled(true);
        m_WebView.getSettings().setDomStorageEnabled(true);
        // Page script reaches this dialog's public methods through the name webViewObject.
        m_WebView.addJavascriptInterface(this, "webViewObject");
        m_WebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        m_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Runs after each page load. It passes the title to the page's setTitle, then calls
            // DataReady so the page can fetch the list data.
            @Override
            public void onPageFinished(WebView view, String url) {

				m_WebView.loadUrl("javascript:setTitle('" + m_sTitle + "')");
				
                // 通知页面所需数据已全部就绪
				m_WebView.loadUrl("javascript:DataReady('true')");
            }
        });
		// 禁用长按弹出“复制，选择所有”对话框
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the WebView's own long-press handling
			// does not run.
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
    }

    /**
     * list 1 selects the first cursor and any other value selects the second. Without a listener,
     * the dialog ends with nPos and the list number is ignored.
     */
    private void webViewListItemClick(int list, int nPos) {
        // 如果没有回调则退出
        if (m_itemClickListener == null) {
            endDialog(nPos);
        } else {
            Cursor cursor;
            if (list == 1) {
                cursor = m_Cursor;
            } else {
                cursor = m_Cursor2;
            }
            m_itemClickListener.onItemClick(cursor, nPos);
        }
    }

    /**
     * Requires showDialog to have run, because m_Handler is created there. The message's handler
     * throws to end the nested loop.
     */
    private void endDialog(int result) {
        dismiss();
        m_Result = result;
        Message m = m_Handler.obtainMessage();
        m_Handler.sendMessage(m);
    }

    @SuppressLint("HandlerLeak")
    private int showDialog() {
        m_Handler = new Handler() {
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };
        super.show();
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return m_Result;
    }

    @Override
    public void onBackPressed() {
        endDialog(-1);
    }

    public interface OnItemClickListener {
        void onItemClick(Cursor cursor, int position);
    }

    public interface OnRefreshListener {
        void onRefresh(Cursor cursor, Cursor cursor2);
    }

    public String getElementList() {
        return m_Cursor2Obj != null ? m_Cursor2Obj.getElementObjStr() : "";
    }
    public String getElementSingle() {
        return m_Cursor2Obj2 != null ? m_Cursor2Obj2.getElementObjStr() : "";
    }

    /**
     * "itemClick" sends webMessage straight back to the page's getMessage with the tag 'list'.
     * "refresh" hands both cursors to the refresh listener, if one is set.
     */
    public void callFunction(String name, String webMessage) {
        if ("itemClick".equalsIgnoreCase(name)) {
            this.m_WebView.loadUrl("javascript:getMessage('list','" + webMessage + "')");
        } else if ("refresh".equalsIgnoreCase(name)) {
            // 刷新由主界面获取不同表的数据来填充
            if (m_refreshListener != null) {
                m_refreshListener.onRefresh(m_Cursor, m_Cursor2);
            }
        }
    }

    /**
     * With one cursor the message is a plain position, for example "3" gives list 1, position 3.
     * With two cursors it is split at the first comma: from index 1 to two characters before the
     * comma is the list number, and the rest is the position. For example "[1],4" gives list 1,
     * position 4. Text that is not a number throws NumberFormatException.
     */
    public void setMessage(String col, String message) {

        int nPos, list = 1;
        if (m_Cursor2 == null ) {
        	nPos = Integer.parseInt(message);            
        }
        else {
        	int nIdx = message.indexOf(",");
        	list = Integer.parseInt(message.substring(1, nIdx-1));
        	nPos = Integer.parseInt(message.substring(nIdx + 1));
        }        
        webViewListItemClick(list, nPos);
    }

    // 供页面调用，在主线程中执行返回操作
    public void backPress() {
        // Script calls arrive on the WebView's bridge thread. Posting to m_Handler runs
        // onBackPressed on the thread that called showDialog, which must already have run.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }
}
