/*
 * Shows the page named by the launching intent's "URL" extra in a WebView, with the "WorkName"
 * extra as the screen title. onCreate sets the layout, builds the script bridge object and finds
 * the WebView, then calls initView. initView turns on scripting and DOM storage, installs alert
 * and load callbacks, and only then starts the load. Back presses walk the WebView history until
 * the start page is reached, then close the activity.
 */
package bpower.mobile.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bpower.mobile.lib.PublicTools;

/**
 * 用于打开web页面
 */
public class CWWebBrowser extends Activity {
	private Intent m_Intent;
	private MyObject m_WebViewObject;
	private WebView m_WebView;
	private String m_URL;
	private Handler handler = new Handler();
	private boolean flag;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取参数
		m_Intent = getIntent();
		final String sTitle = m_Intent.getStringExtra("WorkName");
		m_URL = m_Intent.getStringExtra("URL");
		PublicTools.setActivityLayout(this, R.layout.client_webbrowser, sTitle);
		m_WebViewObject = new MyObject(this, handler, R.id.webView1);
		m_WebView = (WebView) this.findViewById(R.id.webView1);

		initView();
	}

	@Override
	protected void onPause() {
		// WebView.pauseTimers applies to the whole process, so while this screen is paused, script
		// timers in every WebView stop; onResume restarts them.
		m_WebView.pauseTimers();
		super.onPause();
	}

	@Override
	protected void onResume() {
		m_WebView.resumeTimers();
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setDomStorageEnabled(true);
		// Pages reach the bridge as window.webViewObject. It is registered before loadUrl so that
		// the first page can already use it.
		m_WebView.addJavascriptInterface(m_WebViewObject, "webViewObject");
		m_WebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
				// The alert text appears as a long toast and is still passed on to the default
				// alert handling.
				PublicTools.displayLongToast(message);
				return super.onJsAlert(view, url, message, result);
			}

		});
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				// Returning true consumes the long press, so the WebView's own selection or
				// context menu does not open.
				return true;
			}
		});
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				PublicTools.displayLongToast(description + "code:" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				flag = false; // 这里可以当左一环旋转的进度条或者沙漏的起始
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				flag = true; // 这里可以停止刚刚启动的进度条或者沙漏哟
				super.onPageFinished(view, url);
			}
		});
		m_WebView.loadUrl(m_URL);
		m_WebView.getSettings().setDefaultTextEncodingName("gbk");// 设置编码
	}

	@Override
	public void onBackPressed() {
		System.out.println(m_WebView.canGoBack() + "===" + m_WebView.getUrl() + "===" + m_WebView.getUrl());
		// History is unwound only while the current page differs from the start URL. For example,
		// start→A→B goes back to A, then to start, and the next press finishes. A null current URL
		// also finishes.
		if (m_WebView.canGoBack() && m_WebView.getUrl() != null && !m_WebView.getUrl().equals(m_URL)) {
			m_WebView.goBack();// 返回上一个页面
		} else {
			this.finish();
		}
	}
}
