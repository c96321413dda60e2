/*
 * Polls a fixed HTTP endpoint for an XML list of link congestion values, parses it into the shared
 * result array, and notifies the given Handler, which can pass result on to Bounds.update. start
 * schedules the poll on a Timer thread, so parseServers and result are used off the UI thread.
 * stop must follow start.
 */
package com.oblerio.android.maps;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerConfig{
	/**
	 * One link entry, indexed by its seq; congestion becomes the feature style in
	 * Bounds.setServers.
	 */
	public static class ServerEntry{
		public int seq = 0;
		public int itsId = -1;
		public int status = 0;
		public int congestion = 0;
	}
	static String SERVER_PATH = "http://203.0.113.10:62341/weblink.do?cityid=1";
	private Handler handler = null;
	public ServerEntry[] result;
	HttpParams httpParameters;
	HttpClient httpclient;
	HttpGet http_get; 
	TimerTask task;
	Timer timer = null;
	/**
	 * Both the connect and read timeouts are 20 seconds; every poll builds a fresh client from
	 * these parameters.
	 */
	public ServerConfig(Handler hnd)
	{
		handler = hnd;
		httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		http_get = new HttpGet(); 
	}
	/**
	 * Tracks the open tag path as a ';'-joined string, compared case-insensitively. An ITSSET
	 * under ITSList grows result to ITSLinkCount, never shrinking it, and resets the entries it
	 * keeps. Each ITSLink then fills the entry at seq with ItsID and Congestion, skipping any seq
	 * outside the array. For example, ITSLinkCount 3 with seq 1, ItsID 7 and Congestion 0 sets
	 * result[1] to itsId 7 and congestion 0. Non-numeric attributes throw NumberFormatException to
	 * the caller.
	 */
	public boolean parseServers(InputStream xmlin)
	{
		XmlPullParser xpp = Xml.newPullParser();
		String indent="";
		int et;
		try{
			xpp.setInput(xmlin, "UTF-8");
			et = xpp.getEventType();
			if (et != XmlPullParser.START_DOCUMENT)
				return false;
		}catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		}
		while(et != XmlPullParser.END_DOCUMENT){
			switch(et){
			case XmlPullParser.START_TAG:
				indent=indent+";";
				indent=indent+xpp.getName();
				if (indent.compareToIgnoreCase(";ITSList;ITSSET")==0){
					
					String countAttr = xpp.getAttributeValue(null, "ITSLinkCount");
					int count = Integer.parseInt(countAttr);
					if (count < 0)
						return false;
					if (result==null || count > result.length)
						result = new ServerEntry[count];
					for (int i=0; i<result.length; i++){
						if (result[i] != null){
							result[i].congestion = 0;
							result[i].itsId = -1;
							result[i].status = 0;
						}
					}
				}
				else 
					if (indent.compareToIgnoreCase(";ITSList;ITSSET;ITSLink")==0)
					{
					
					String seqattr = xpp.getAttributeValue(null, "seq");
					int t = Integer.parseInt(seqattr);
					
					if (result == null || t < 0 || t >= result.length)
						break;
					if (result[t]==null){
						result[t] = new ServerEntry();
					}
						
					String itsId = xpp.getAttributeValue(null, "ItsID");
					result[t].itsId = Integer.parseInt(itsId);
					String cpg = xpp.getAttributeValue(null, "Congestion");
					result[t].congestion = Integer.parseInt(cpg);
						
					}
				break;
			case XmlPullParser.END_TAG:
				// Pops the last path segment so that sibling tags match the expected path again.
				indent = indent.substring(0,indent.lastIndexOf(';'));
				break;
			default:
				break;
			}
			try {
				et = xpp.next();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	public boolean start(){
		// Runs immediately, then every 300000 ms (five minutes). Only a 2xx reply that parses
		// fully sends a message, and the connection manager is shut down after every attempt.
		task = new TimerTask(){
			@Override 
			public void run(){
				http_get.setURI(URI.create(SERVER_PATH));
				httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response;
				try {
					response = httpclient.execute(http_get);
					
					InputStream xmlin =	response.getEntity().getContent();
					
					if (response.getStatusLine().getStatusCode()<=299 && response.getStatusLine().getStatusCode()>=200){
						if (parseServers(xmlin)){
							Message msg = handler.obtainMessage();
							msg.arg1 = 30;
							handler.sendMessage(msg);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 0, 1000*10*30);
		return true;
	}
	public void stop()
	{
		task.cancel();
		timer.cancel();
		timer = null;
		task = null;
	}
}
