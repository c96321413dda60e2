/*
 * Shows the results of remote record queries as tabs of lists and images, and lets the user run
 * follow-up queries from them. onCreate picks one of three starts: GPS data passed in the intent,
 * one record passed in the extras that it copies into the local table tmptable and lists, or a
 * remote query run on a QuerydbExecutor thread. An executor run reads iParamQueryId and
 * sParamQueryText, leaves its result in m_dbresult and posts a message whose code minus 100 is its
 * call type; onREUser passes that to handleGui, which builds the tab, list or image. Related-query
 * buttons are set up from INI text in the result's client parameter, and each follow-up tab is
 * tagged with its button's view id, which onClick, onTabChanged and onItemSelected match against
 * arrayBtnRelation. Row clicks open a new instance of this screen, and a -1 result from that child
 * closes this one too.
 */
package bpower.mobile.app.zfcx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.SimpleAdapterEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class LawDbListMain extends BPowerRPCTabActivity	implements TabHost.OnTabChangeListener,  View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener ,GestureDetector.OnGestureListener,View.OnTouchListener
{
	/**
	 * Base for the ids of list views made by createResultListView: the relation index is added to
	 * it, so relation 2 gets LISTVIEWID+2.
	 */
	private static final int LISTVIEWID = R.color.mediumvioletred;
	/**
	 * Upper bound on how many touch points onTouchEvent copies into its coordinate arrays.
	 */
	private static final int MAX_TOUCHPOINTS = 10;
	/**
	 * True from ACTION_POINTER_DOWN until ACTION_POINTER_UP, so only moves made during a
	 * multi-touch gesture are checked for the pinch.
	 */
	private boolean bMultiPoint=false;
	private float oldDist;
	/**
	 * Polygon area of the touch points when the latest extra pointer went down; a later drop of
	 * more than 800 from it triggers a back press.
	 */
	private float oldarea;
	private TabHost tabHost;
	/**
	 * Query id and text that QuerydbExecutor reads on its thread; onCreate, onClick and onsubClick
	 * set them before each executor start, and handleGui uses the text in its messages.
	 */
	private int iParamQueryId;
	private String sParamQueryText;
	/**
	 * Id of the view clicked last; handleGui re-enables that button and resets this to 0 once a
	 * follow-up result is shown.
	 */
	private int iParamButtonId;
	/**
	 * Chosen in onClick from the first arrayContent entry; iniTabHost then captions a GPS detail
	 * tab by it.
	 */
	private boolean bPerson=false;
	/**
	 * Raw GPS list text, one record per line; kept so that choosing "全部" can rebuild the full
	 * list.
	 */
	private String sVehList;
	private String[] arrayContent;
	private boolean bgpscall=false;
	/**
	 * Holds the last query's cursor, image stream, title and client parameter; the executor writes
	 * it and handleGui reads it.
	 */
	private MobileDataProvider m_dbresult	= new MobileDataProvider(this);
	private ListView m_ListView;
	private QuerydbExecutor cExecutor;
	private ButtonRelation[] arrayBtnRelation;
	/**
	 * Cursor of the main list, set only when the first result is not a detail view; the category
	 * filter rebuilds the main list from it.
	 */
	private Cursor m_ListView_cursor;
	/**
	 * Set when a filter spinner is first made visible, so that the next onItemSelected call is
	 * skipped once and the flag cleared.
	 */
	private boolean m_bpass=false;
	private GestureDetector detector;
	/**
	 * Adapter holding the unfiltered GPS list, captured on the first filter so each later filter
	 * starts from all items rather than the last filtered set.
	 */
	private ListAdapter m_gpsAllAdapter;
	
	/**
	 * Text view ids that a filtered main-list row binds to, matched in order with "序号" followed by
	 * the cursor's column names.
	 */
	private static final int [] to = {R.id.law_textview1, R.id.law_textview2, R.id.law_textview3, R.id.law_textview4, R.id.law_textview5, R.id.law_textview6, R.id.law_textview7, R.id.law_textview8, R.id.law_textview9, R.id.law_textview10,  R.id.law_textview11, R.id.law_textview12, R.id.law_textview13, R.id.law_textview14, R.id.law_textview15, R.id.law_textview16, R.id.law_textview17, R.id.law_textview18, R.id.law_textview19, R.id.law_textview20, R.id.law_textview21, R.id.law_textview22, R.id.law_textview23, R.id.law_textview24, R.id.law_textview25, R.id.law_textview26, R.id.law_textview27, R.id.law_textview28, R.id.law_textview29, R.id.law_textview30, R.id.law_textview31, R.id.law_textview32, R.id.law_textview33, R.id.law_textview34, R.id.law_textview35, R.id.law_textview36, R.id.law_textview37, R.id.law_textview38, R.id.law_textview39, R.id.law_textview40, R.id.law_textview41, R.id.law_textview42, R.id.law_textview43, R.id.law_textview44, R.id.law_textview45, R.id.law_textview46, R.id.law_textview47, R.id.law_textview48, R.id.law_textview49, R.id.law_textview50, R.id.law_textview51, R.id.law_textview52, R.id.law_textview53, R.id.law_textview54, R.id.law_textview55, R.id.law_textview56, R.id.law_textview57, R.id.law_textview58, R.id.law_textview59, R.id.law_textview60, R.id.law_textview61, R.id.law_textview62, R.id.law_textview63, R.id.law_textview64, R.id.law_textview65, R.id.law_textview66, R.id.law_textview67, R.id.law_textview68, R.id.law_textview69, R.id.law_textview70, R.id.law_textview71, R.id.law_textview72, R.id.law_textview73, R.id.law_textview74, R.id.law_textview75, R.id.law_textview76, R.id.law_textview77, R.id.law_textview78, R.id.law_textview79, R.id.law_textview80, R.id.law_textview81, R.id.law_textview82, R.id.law_textview83, R.id.law_textview84, R.id.law_textview85, R.id.law_textview86, R.id.law_textview87, R.id.law_textview88, R.id.law_textview89, R.id.law_textview90, R.id.law_textview91, R.id.law_textview92, R.id.law_textview93, R.id.law_textview94, R.id.law_textview95, R.id.law_textview96, R.id.law_textview97, R.id.law_textview98, R.id.law_textview99, R.id.law_textview100
	};
	
    /**
     * One related-query entry read from an INI section "关联查询N": its label, tag, parameter, type
     * and the view id of its button, plus the client parameter and category adapter of its tab
     * once a result has arrived.
     */
    private final class ButtonRelation
    {
    	String btnName="";
    	int iTag=0;
    	String sParm="";
    	String sType="";
    	int btnId=0;
    	/**
    	 * handleGui stores the client parameter here when the button's query returns exactly one
    	 * row; onItemClick passes it on to the detail screen.
    	 */
    	String sRetClientParam="";
    	/**
    	 * Category filter list of this button's tab, which onTabChanged puts back on the spinner
    	 * when the tab is shown again.
    	 */
    	ArrayAdapter<String> adapter=null;
    }
	
	/**
	 * Reads the extras and chooses the start mode. A data uri with host "gpscall" shows the passed
	 * GPS data with no remote call. A non-null sRetClientParam together with QueryResult lists
	 * that one record locally and returns early. Otherwise it starts executor call type 1, whose
	 * result arrives later in handleGui.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		System.out.println("oncreate");
		PublicTools.setActivityLayout(this,R.layout.law_dblistmain,getString(R.string.law_frm_result));
		detector = new GestureDetector(this);
		
		Bundle bundle = this.getIntent().getExtras(); 	
		int iQueryId = bundle.getInt("QueryId"); 
		String sQueryText = bundle.getString("QueryText"); 
		String sRetClientParam=bundle.getString("sRetClientParam");
		String[] sQueryResult = bundle.getStringArray("QueryResult");
		String sQueryType = bundle.getString("QueryType");
		tabHost=this.getTabHost();
		tabHost.setOnTabChangedListener(this);
		String calltype = "";
		Uri uri = getIntent().getData();
		if (uri!=null)
		{
			calltype = uri.getHost();	
		}		
		if ("gpscall".equals(calltype))
		{
			bgpscall=true;
			sVehList=bundle.getString("sVehList");
			arrayContent = bundle.getStringArray("arrayContent");	
			String stabid;
			int id;
			// sVehList takes precedence when both are passed; arrayContent is used only when
			// sVehList is null.
			if (sVehList!=null)
			{
				stabid="sVehList";
				ListView ls=(ListView)findViewById(R.id.law_lvGpsResult);
				ls.setOnItemClickListener(this);
				Button btngpsdetail = (Button)findViewById(R.id.law_btngpsdetail);
				btngpsdetail.setVisibility(View.GONE);			
				int cn=loadListViewList(ls,sVehList);		
				// A type "X" with 5 records gives the tab caption "X(5条)".
				sQueryType=String.format("%s(%d条)", sQueryType, cn);
				id=R.id.law_tab_gpsresult;
			}
			else
			{
				stabid="arrayContent";
				ListView ls=(ListView)findViewById(R.id.law_lvGpsResult);
				Button btngpsdetail = (Button)findViewById(R.id.law_btngpsdetail);
				btngpsdetail.setVisibility(View.VISIBLE);			
				// Precondition: arrayContent has at least one entry and the first holds a ':'. The
				// text before it sets the detail button label, and any other key leaves the label
				// as the layout has it.
				String s=arrayContent[0];
				int k=s.indexOf(":");
				if ("姓名".equalsIgnoreCase(s.substring(0, k)))
				{
					btngpsdetail.setText("人员信息");						
				}
				else if ("车牌号".equalsIgnoreCase(s.substring(0, k)))
				{
					btngpsdetail.setText("车辆信息");	
				}
				btngpsdetail.setOnClickListener(this);				
				loadListViewArray(ls, arrayContent);
				id=R.id.law_tab_gpsresult;
			}
		    loadTab(tabHost,sQueryType,id,stabid,true);
	   	    tabHost.setCurrentTabByTag(stabid);
		}
		else
		{
			if ((sRetClientParam!=null)&&(sQueryResult!=null))
			{
				iniButton(sRetClientParam);						
				m_ListView=(ListView)findViewById(R.id.law_lvResult);
		    	// Dropped first so that a tmptable left with other columns does not clash with the
		    	// CREATE TABLE below.
		    	String sql="drop table if exists [tmptable]";
		    	PublicTools.dbPower.execSQL(sql);
				StringBuffer sFildes=new StringBuffer();
				StringBuffer sFildeNames=new StringBuffer();
				StringBuffer sFildeValues=new StringBuffer();
				// Each "name:value" entry becomes one VARCHAR(200) column and one value in the
				// same order, split at the first ':', so a value may hold more colons; entries
				// without ':' are skipped. Example: {"A:x","B:it's"} gives CREATE TABLE [tmptable]
				// ("A" VARCHAR(200),"B" VARCHAR(200)) and values('x','it''s').
				for(int i=0; i<sQueryResult.length; i++)
				{
					int k=sQueryResult[i].indexOf(":");
					if (k>=0)
					{	
						String sColumn=quoteIdentifier(sQueryResult[i].substring(0, k));
						if (sFildes.length()>0)
						{
							sFildes.append(",");
							sFildeNames.append(",");
							sFildeValues.append(",");
						}
						sFildes.append(sColumn).append(" ").append("VARCHAR(200)");
						sFildeNames.append(sColumn);
						// quotes in values are doubled so they stay inside the SQL literal
						sFildeValues.append("'").append(sQueryResult[i].substring(k+1).replace("'", "''")).append("'");
					}
				}
				sql=String.format("CREATE TABLE [tmptable] (%s)", sFildes.toString());
		    	PublicTools.dbPower.execSQL(sql);
		    	sql=String.format("insert into tmptable(%s) values(%s)",sFildeNames.toString(),sFildeValues.toString());
		    	PublicTools.dbPower.execSQL(sql);
				loadListViewData(m_ListView, PublicTools.dbPower.query("select * from tmptable",null), sRetClientParam);						
			    // The parent's TypeId becomes the tab tag, so it is not read as a related-query
			    // button id in onTabChanged.
			    String sTypeId=bundle.getString("TypeId");
			    loadTab(tabHost,sQueryType,R.id.law_tab_result,sTypeId,true);
		   	    tabHost.setCurrentTabByTag(sTypeId);			
				return;
			}
			iParamQueryId=iQueryId;
			sParamQueryText=sQueryText;
			// Call type 1 sends the result to handleGui case 1, the first result shown on this
			// screen.
			int callThreadType=1;
			cExecutor=new QuerydbExecutor(this,0);
			cExecutor.setID(callThreadType);
			cExecutor.setCallId(callThreadType);
			cExecutor.start();		
		}
	}
	
/**
 * The executor posts its call type plus 100, so subtracting 100 restores it and the cancel code
 * 100 becomes case 0. nArg1 carries the query's return value, which handleGui reads as the row
 * count.
 */
@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat,Object cObj, int nArg1, int nArg2)
	{
		String sErrMsg = (String)cObj;
		handleGui(nWhat-100,nArg1, sErrMsg);
	}
	
	
	/**
	 * Shows an executor result by call type: 0 cancel, 1 first query, 2 GPS detail query, 3
	 * related-query list, 4 related-query image. A count of 0 or less, or a missing cursor or
	 * stream, gives an error tab or toast instead.
	 */
	private void handleGui(int calltype,int iDsCount,String sHint)
	{
		boolean bDetail=false;
		switch(calltype)
		{
		case(0):
			// A non-zero iParamButtonId means a follow-up was cancelled, so its button is
			// re-enabled; otherwise the first query was cancelled and only an error tab is shown.
			if (iParamButtonId>0)
			{
				((Button)findViewById(iParamButtonId)).setEnabled(true);
				displayToast("查询已被取消");
			}
			else
			{
				loadTab(tabHost,"查询取消",R.id.law_tab_error,"查询取消",false);
				TextView txtview=(TextView)findViewById(R.id.law_error);
				txtview.setText("查询已被您取消");
			}
			break;
		case(1):
			if ((0 < iDsCount)&&m_dbresult.getCursor()!=null)
			{
				iniFenleiguolv(m_dbresult.getCursor());
				bDetail=iniButton(m_dbresult.getClientParam());
				// The first query's title serves as both the tab tag and the tab caption.
				iniTabHost(m_dbresult.getTitle(),m_dbresult.getTitle(),bDetail);
				iniListView(m_dbresult.getTitle(),bDetail,m_dbresult.getCursor(),m_dbresult.getClientParam());
			}
			else
			{
				loadTab(tabHost,"无资料",R.id.law_tab_error,"无资料",false);
				TextView txtview=(TextView)findViewById(R.id.law_error);
				if (!"".equals(sHint))
				{
					txtview.setText(String.format("没有查到%s资料,原因：%s", sParamQueryText,sHint));
				}
				else
				{
					txtview.setText(String.format("没有查到%s资料", sParamQueryText));
				}
			}
			break;
		case(2):
			if ((0 < iDsCount)&&m_dbresult.getCursor()!=null)
			{
				iniFenleiguolv(m_dbresult.getCursor());
				bDetail=iniButton(m_dbresult.getClientParam());
				// Here the tab tag is the query text, which is what setCurrentTabByTag then
				// selects.
				iniTabHost(sParamQueryText,m_dbresult.getTitle(),bDetail);
				iniListView(sParamQueryText,bDetail,m_dbresult.getCursor(),m_dbresult.getClientParam());
				tabHost.setCurrentTabByTag(sParamQueryText);	
				iParamButtonId=0;
			}
			else
			{
				if (!"".equals(sHint))
				{
					displayToast(String.format("没有查到%s资料,原因：%s",sParamQueryText,sHint));
				}
				else
				{
					displayToast(String.format("没有查到%s资料",sParamQueryText));
				}
				((Button)findViewById(iParamButtonId)).setEnabled(true);
			}
			break;
		case(3):
			((Button)findViewById(iParamButtonId)).setEnabled(true);
			// Finds the relation of the clicked button; when none matches, the only effect is the
			// button being re-enabled.
			for(int i=0;i<arrayBtnRelation.length; i++)
			{
				if (iParamButtonId==arrayBtnRelation[i].btnId)
				{
					if ((0 < iDsCount)&&m_dbresult.getCursor()!=null)
					{
						ArrayAdapter<String> adp=iniFenleiguolv(m_dbresult.getCursor());
						if (adp!=null)
						{
							arrayBtnRelation[i].adapter=adp;
						}
						// Exactly one row marks the tab as a detail view and keeps its client
						// parameter for onItemClick.
						if (iDsCount==1)
						{
							bDetail=true;
							arrayBtnRelation[i].sRetClientParam=m_dbresult.getClientParam();
						}
						// A re-query from the button's own tab reloads that list in place instead
						// of adding a second tab with the same tag.
						if(String.valueOf(iParamButtonId).equals(tabHost.getCurrentTabTag()))
						{
							ViewGroup tab = (ViewGroup)tabHost.getCurrentView();
							if (tab.getClass().getName().endsWith("ListView"))
							{
								loadListViewData((ListView)tab,m_dbresult.getCursor(),m_dbresult.getClientParam());
							}
						}
						else
						{
							String stabid=String.valueOf(iParamButtonId);
				    		// The new list view gets id LISTVIEWID plus the relation index, and
				    		// that id becomes the tab content.
				    		ListView ls=createResultListView(i,bDetail);
				    		int id=ls.getId();
				    		loadTab(tabHost,arrayBtnRelation[i].btnName,id,stabid,bDetail);
				    		loadListViewData(ls,m_dbresult.getCursor(),m_dbresult.getClientParam());		
				    		tabHost.setCurrentTabByTag(stabid);									
						}
						iParamButtonId=0;
					}
					else
					{
						if (!"".equals(sHint))
						{
							displayToast(String.format("没有%s数据,原因：%s",arrayBtnRelation[i].btnName,sHint));
						}
						else
						{
							displayToast(String.format("没有%s数据",arrayBtnRelation[i].btnName));
						}
					}
					break;
				}
			}
			break;	
		case(4):
			((Button)findViewById(iParamButtonId)).setEnabled(true);
			for(int i=0;i<arrayBtnRelation.length; i++)
			{
				if (iParamButtonId==arrayBtnRelation[i].btnId)
				{
					if ((0 < iDsCount)&&m_dbresult.getImgeStream()!=null)
					{	
						// As in case 3, a re-query from the image's own tab replaces the bitmap in
						// place.
						if(String.valueOf(iParamButtonId).equals(tabHost.getCurrentTabTag()))
						{
							ImageView img_cheliang = (ImageView)findViewById(R.id.law_img_cheliang);
							// createFromStream decodes the stream from m_dbresult; "imge.bmp" is
							// only the source name passed to it.
							Bitmap bitmap = ((BitmapDrawable)BitmapDrawable.createFromStream(m_dbresult.getImgeStream(), "imge.bmp")).getBitmap();
							img_cheliang.setImageBitmap(bitmap);	
						}
						else
						{
							String stabid=String.valueOf(iParamButtonId);
				    		loadTab(tabHost,arrayBtnRelation[i].btnName,R.id.law_tab_img,stabid,true);
							ImageView img_cheliang=(ImageView)findViewById(R.id.law_img_cheliang);
							img_cheliang.setOnTouchListener(this);
							img_cheliang.setLongClickable(true);		
							Bitmap bitmap = ((BitmapDrawable)BitmapDrawable.createFromStream(m_dbresult.getImgeStream(), "imge.bmp")).getBitmap();
							img_cheliang.setImageBitmap(bitmap);	
							tabHost.setCurrentTabByTag(stabid);									
						}
						iParamButtonId=0;
					}
					else
					{
						if (!"".equals(sHint))
						{
							displayToast(String.format("没有找到%s,原因：%s",arrayBtnRelation[i].btnName,sHint));
						}
						else
						{
							displayToast(String.format("没有找到%s",arrayBtnRelation[i].btnName));
						}
					}
					break;
				}
			}
			break;	
		default:
			break;
		}
	}
	
 
	private void displayToast(String str)
	{
		Toast.makeText( this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps a column name in double quotes for SQL and doubles any inner quote, so a"b becomes
	 * "a""b".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Parses sRet as INI text encoded as GBK bytes and returns true when 基本设置/结果类型 is "明细". Empty
	 * text returns false and leaves arrayBtnRelation and the buttons as they were. Otherwise it
	 * shows the back button, sets this as click listener on the six related buttons and rebuilds
	 * arrayBtnRelation from 关联查询/数量.
	 */
	private boolean iniButton(String sRet)
	{
		if ("".equals(sRet))
		{
			return false;
		}
		else
		{
			((Button)findViewById(R.id.law_btnback)).setOnClickListener(this);
			((Button)findViewById(R.id.law_btnback)).setVisibility(View.VISIBLE);
			Button btn1 = (Button)findViewById(R.id.law_btn1);
			Button btn2 = (Button)findViewById(R.id.law_btn2);
			Button btn3 = (Button)findViewById(R.id.law_btn3);
			Button btn4 = (Button)findViewById(R.id.law_btn4);
			Button btn5 = (Button)findViewById(R.id.law_btn5);
			Button btn6 = (Button)findViewById(R.id.law_btn6);
			btn1.setOnClickListener(this);	
			btn2.setOnClickListener(this);	
			btn5.setOnClickListener(this);	
			btn3.setOnClickListener(this);	
			btn4.setOnClickListener(this);	
			btn6.setOnClickListener(this);	
			byte[] bret = null;
			try {
				bret= sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);                                  
			INIFile iniFile=new INIFile("ret.ini",stream, "GBK");
			String sRetType= iniFile.getStringProperty("基本设置", "结果类型");
			boolean bDetail="明细".equalsIgnoreCase(sRetType);
			int iCount=iniFile.readInteger("关联查询", "数量");
			arrayBtnRelation=new ButtonRelation[iCount];
			for(int i=0; i<iCount; i++)
			{
				// Sections are numbered from 1, so entry 0 reads section "关联查询1".
				String sSec=String.format("关联查询%s", String.valueOf(i+1));
				arrayBtnRelation[i]=new ButtonRelation();
				arrayBtnRelation[i].btnName=iniFile.getStringProperty(sSec, "名称", "");
				arrayBtnRelation[i].iTag=iniFile.getIntegerProperty(sSec, "标识", 0);
				arrayBtnRelation[i].sParm=iniFile.getStringProperty(sSec, "参数", "");
				arrayBtnRelation[i].sType=iniFile.getStringProperty(sSec, "类别", "");
				// Only the first six entries are bound to a button; any later entry keeps btnId 0
				// and is shown by no button.
				if (i==0)
				{
					arrayBtnRelation[i].btnId=btn1.getId();
					btn1.setText(arrayBtnRelation[i].btnName);
					btn1.setVisibility(View.VISIBLE);
				}
				else if (i==1)
				{
					arrayBtnRelation[i].btnId=btn2.getId();
					btn2.setText(arrayBtnRelation[i].btnName);
					btn2.setVisibility(View.VISIBLE);
				}
				else if (i==2)
				{
					arrayBtnRelation[i].btnId=btn3.getId();
					btn3.setText(arrayBtnRelation[i].btnName);
					btn3.setVisibility(View.VISIBLE);
				}
				else if (i==3)
				{
					arrayBtnRelation[i].btnId=btn4.getId();
					btn4.setText(arrayBtnRelation[i].btnName);
					btn4.setVisibility(View.VISIBLE);
				}
				else if (i==4)
				{
					arrayBtnRelation[i].btnId=btn5.getId();
					btn5.setText(arrayBtnRelation[i].btnName);
					btn5.setVisibility(View.VISIBLE);
				}	
				else if (i==5)
				{
					arrayBtnRelation[i].btnId=btn6.getId();
					btn6.setText(arrayBtnRelation[i].btnName);
					btn6.setVisibility(View.VISIBLE);
				}	
			}
			return bDetail;
		}
	}
	
	/**
	 * Sets the screen title to sTitle and adds the result tab tagged sType. For a GPS-started
	 * detail view the caption becomes the person or vehicle label picked by bPerson.
	 */
	private void iniTabHost(String sType,String sTitle, boolean detail)
	{			
		PublicTools.setActivityTitle(this,sTitle);
		if ((bgpscall)&&(detail))
		{
			if (bPerson)
			{
				sTitle="人员信息";
			}
			else
			{
				sTitle="车辆信息";
			}
		}
		loadTab(tabHost,sTitle,R.id.law_tab_result,sType,detail);
	}
	/**
	 * Makes the view tabresid visible, adds it as a tab with the given tag and caption, and sets
	 * text size 20 on child 1 of the current tab's indicator.
	 */
	private void loadTab(TabHost th,String tabtitle, int tabresid, String tabtag,boolean bdetail)

	{
		View view=findViewById(tabresid);
		view.setVisibility(View.VISIBLE);
    	TabHost.TabSpec tab = th.newTabSpec(tabtag).setIndicator(tabtitle).setContent(tabresid);
		th.addTab(tab);
    	((TextView)((ViewGroup)th.getCurrentTabView()).getChildAt(1)).setTextSize(20);
	}

	/**
	 * Builds a list view for a related-query tab, adds it to the tab content container and wires
	 * item clicks and swipe touches to this activity.
	 */
	private ListView createResultListView(int i,boolean detail)
	{
		ListView lv=new ListView(this);
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, (float)0.7));
		lv.setId(LISTVIEWID+i);
		lv.setDivider(getResources().getDrawable(R.drawable.law_white));
		lv.setDividerHeight(1);
		tabHost.getTabContentView().addView(lv);
		lv.setOnItemClickListener(this);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
		return lv;
	}
	/**
	 * Finds the line starting "交运通分类:" in one item and appends its value as ";value" unless that
	 * text is already present. A line that does not split into exactly two parts at ':' is
	 * skipped, such as one with an empty value or a value holding another ':'.
	 */
	private void getFenlei(StringBuffer fenlei,String item)
	{
			String[] aryitems=item.split("\r\n");
			int index=PublicTools.findArrayStartString(aryitems, "交运通分类:");
			if (index>-1)	
			{
				String[] values=aryitems[index].split(":");
				if (values.length==2)
				{
					if (fenlei.indexOf(";"+values[1])<0)
					{
						fenlei.append(";").append(values[1]);
					}
				}
		    }
	}
    /**
     * True when the first record holds "交运通分类:", which decides whether the GPS list offers a
     * category filter.
     */
    private boolean isFenlei(String[] list)
    {
    	return ((list.length!=0) &&(list[0].indexOf("交运通分类:")>=0));
    }

	private int loadListViewList(ListView lv, String list)
	{	
		String[] arrayList=list.split("\r\n");
		boolean bfenlei=isFenlei(arrayList);
		StringBuffer fenleilist=new  StringBuffer(); 
		fenleilist.append("全部");
		int icount=arrayList.length;
		for(int i=0; i<icount; i++)
		{	
			String sList=arrayList[i];
     		if (sList.lastIndexOf(";")==sList.length()-1)
			{
				arrayList[i]=sList.substring(0, sList.length()-1).replaceAll(";", "\r\n").replaceAll("=", ":");
			}
			else
			{		
				arrayList[i]=sList.replaceAll(";", "\r\n").replaceAll("=", ":");
			}
     		arrayList[i]=String.format("%d/%d%s%s", i+1,icount,"\r\n",arrayList[i]);
     		if (bfenlei)
     		{
     			getFenlei(fenleilist,arrayList[i]);
     		}
		}
		if (bfenlei)
		{
			// The text starts with "全部", so more than two parts means at least two categories:
			// "全部;A;B" gives three parts and shows the filter, while "全部;A" does not.
			String[] aryfenlei=fenleilist.toString().split(";");
			if (aryfenlei.length>2)
			{
				Spinner spguolv = (Spinner)findViewById(R.id.law_spguolv_gps);
	    		ArrayAdapter<String> aaAdapterguolv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryfenlei);
	    		aaAdapterguolv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		spguolv.setAdapter(aaAdapterguolv);
				spguolv.setOnItemSelectedListener(this);
				((Button)findViewById(R.id.law_btnguolv_gps)).setOnClickListener(this);	
				((Button)findViewById(R.id.law_btnguolv_gps)).setVisibility(View.VISIBLE);
			}
		}
     	loadListViewArray(lv, arrayList);
     	lv.setOnTouchListener(this);
		lv.setLongClickable(true);
        return icount;
	}
		

	
	private void loadListViewArray(ListView lv, String[] list)
	{
		ArrayAdapter<String> aaData = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,list);
		lv.setAdapter(aaData);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}

	/**
	 * Binds the cursor through LawDbListAdapter. With client INI text the 基本设置/隐藏字段 value is
	 * passed as well; a null or empty sRet gives the plain adapter.
	 */
	private void loadListViewData(ListView lv, Cursor cursor, String sRet)
	{

		LawDbListAdapter dap;
		if ((sRet==null) || ("".equals(sRet)))
		{
			dap = new LawDbListAdapter(this, cursor,false);		
		}
		else
		{
			byte[] bret = null;
			try {
				bret= sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);              		
			String sgonefields=new INIFile("ret.ini",stream, "GBK").getStringProperty("基本设置", "隐藏字段");
			dap = new LawDbListAdapter(this, cursor,false,  sgonefields);						
		}
		lv.setAdapter(dap);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}	

	/**
	 * Like the three-argument form, but with no client text a non-empty gonevalue passes the
	 * column "交运通分类" and that value to the adapter; with client text gonevalue is not passed.
	 */
	private void loadListViewData(ListView lv, Cursor cursor, String sRet,String gonevalue)
	{

		LawDbListAdapter dap;
		if ((sRet==null) || ("".equals(sRet)))
		{	
			if ((gonevalue==null) || ("".equals(gonevalue)))
			{
				dap = new LawDbListAdapter(this, cursor,false);			
			}
			else
			{
				dap = new LawDbListAdapter(this, cursor,false, "交运通分类",gonevalue);
			}
		}
		else
		{
			byte[] bret = null;
			try {
				bret= sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);              		
			String sgonefields=new INIFile("ret.ini",stream, "GBK").getStringProperty("基本设置", "隐藏字段");
			dap = new LawDbListAdapter(this, cursor,false,  sgonefields);						
		}
		lv.setAdapter(dap);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);
	}
	
	/**
	 * Collects the distinct values of column 交运通分类 by moving the cursor forward from its current
	 * position. With two or more values it fills the main filter spinner, shows its button and
	 * returns the adapter, which handleGui case 3 keeps for the tab. Returns null when the column
	 * is missing or has fewer than two values.
	 */
	private ArrayAdapter<String> iniFenleiguolv(Cursor cur)
	{
		int pos=cur.getColumnIndex("交运通分类");
		if (pos>-1)
		{
			StringBuffer fenleilist=new  StringBuffer(); 
			fenleilist.append("全部");
			while (cur.moveToNext())
			{
				String s=cur.getString(pos);
				if (fenleilist.indexOf(";"+s)<0)
				{
					fenleilist.append(";").append(s);
				}
			}
			String[] aryfenlei=fenleilist.toString().split(";");
			if (aryfenlei.length>2)
			{
				Spinner spguolv = (Spinner)findViewById(R.id.law_spguolv);
				ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,aryfenlei);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spguolv.setAdapter(adapter);
				spguolv.setOnItemSelectedListener(this);
				((Button)findViewById(R.id.law_btnguolv)).setOnClickListener(this);
				((Button)findViewById(R.id.law_btnguolv)).setVisibility(View.VISIBLE);
				return adapter;
			}

		}
		return null;
	}

	/**
	 * A list result gets row clicks and keeps its cursor for filtering; a detail result gets no
	 * item click listener.
	 */
	private  void iniListView(String sType,boolean detail,Cursor cursor,String sRet)
	{	    	 
		m_ListView=(ListView)findViewById(R.id.law_lvResult);
		if (!detail)
		{
			m_ListView.setOnItemClickListener(this);
			m_ListView_cursor=cursor;		
		}
		m_ListView.setOnTouchListener(this);
		m_ListView.setLongClickable(true);
		
		loadListViewData(m_ListView,cursor,sRet);
	}
	
	
	/**
	 * Every click first records the view id and disables the view. The filter buttons open their
	 * spinner and re-enable at once, back returns -1 and finishes, the GPS detail button queries
	 * by the first arrayContent entry, and any other id is treated as a related-query button,
	 * re-enabled here or by handleGui after its query.
	 */
	@Override
	public void onClick(View v)
	{
		iParamButtonId=v.getId();
		v.setEnabled(false);
		if (v.getId()==R.id.law_btnguolv)
		{
			Spinner sp=(Spinner)findViewById(R.id.law_spguolv);
			if (sp.getVisibility()==View.GONE)
			{
				m_bpass=true;
				sp.setVisibility(View.VISIBLE);
			}
			sp.performClick();
			v.setEnabled(true);
		}
		else if (v.getId()==R.id.law_btnguolv_gps)
		{
			Spinner sp=(Spinner)findViewById(R.id.law_spguolv_gps);
			if (sp.getVisibility()==View.GONE)
			{
				m_bpass=true;
				sp.setVisibility(View.VISIBLE);
			}
			((Spinner)findViewById(R.id.law_spguolv_gps)).performClick();
			v.setEnabled(true);
		}
		else if (v.getId()==R.id.law_btnback)
		{
			this.setResult(-1);
			this.finish();
		}
		else if (bgpscall&&(v.getId()==R.id.law_btngpsdetail))
		{
			// The key before ':' picks query id 201 or 101 and sets bPerson, and the text after it
			// is the query value; call type 2 puts the result in a tab tagged by that text.
			if (arrayContent!=null)
			{
				v.setVisibility(View.GONE);					
				String s=arrayContent[0];
				int QryID = 0;
				int k=s.indexOf(":");
				if ("姓名".equalsIgnoreCase(s.substring(0, k)))
				{
					bPerson=true;
					QryID=201;	
				}
				else if ("车牌号".equalsIgnoreCase(s.substring(0, k)))
				{
					bPerson=false;	
					QryID=101;	
				}
				String sParam=s.substring(k+1);
				iParamQueryId=QryID;
				sParamQueryText=sParam;
				int callThreadType=2;
				cExecutor=new QuerydbExecutor(this,0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();	
			}
		}

		else
		{
			// Related-query tabs are tagged with button ids. If such a tab exists,
			// setCurrentTabByTag moves to it; if not, the current tag stays different and the
			// query runs.
			if (!String.valueOf(iParamButtonId).equals(tabHost.getCurrentTabTag()))
			{
				tabHost.setCurrentTabByTag(String.valueOf(iParamButtonId));	
				if (String.valueOf(iParamButtonId).equals(tabHost.getCurrentTabTag()))
				{
					v.setEnabled(true);
				}
				else
				{
					onsubClick();
				}
			}		
			else
			{
				// Already on this button's tab, so the user is asked before re-querying; "否" just
				// re-enables the button.
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_help)
				.setTitle("是否重新查询")
				.setPositiveButton("是", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onsubClick();
							
						}																
					}
				)
				.setNegativeButton("否", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {							
								Button v=(Button)findViewById(iParamButtonId);
								v.setEnabled(true);								
						}																
					}
				)
				.show();
			}
		}
	}

	/**
	 * Runs the related query of the button in iParamButtonId. Parameter values come from the first
	 * visible row of m_ListView, whose TextViews hold "name:value" text, using the field named by
	 * the relation's parameter. A map type opens a map at the row's 纬度 and 经度, 图片 starts call type
	 * 4, and other types start call type 3.
	 */
	private void onsubClick()
	{
		for(int i=0;i<arrayBtnRelation.length; i++)
		{
			if (iParamButtonId==arrayBtnRelation[i].btnId)
			{
				String sParm="";
				int iTag=arrayBtnRelation[i].iTag;
				String sType=arrayBtnRelation[i].sType;
				// For tag 3 images the parameter is a comma list of exactly five items whose third
				// names the field; with any other count the field name stays empty.
				if ((iTag==3)&&("图片".equalsIgnoreCase(sType)))
				{
					
					String[] aryparams=arrayBtnRelation[i].sParm.split(",");
					if (aryparams.length==5)
					{
						sParm=aryparams[2];
					}
				}
				else
				{
					sParm=arrayBtnRelation[i].sParm;
				}
				
				// These three field names are looked up as "_id" in the row text.
				if(("ID".equals(sParm))||
						("准许证号".equals(sParm))||
						("驾校编号".equals(sParm)))
				{
					sParm="_id";
					
				}
				
				String sParamValue="";
				if ("地图".equalsIgnoreCase(sType))
				{
					// These defaults stay when the row has no 纬度: or 经度: line; an empty value
					// after ':' stops with a toast below.
					String latitude="22.531347";
					String longitude="114.060574";
					String saddr="位置";
					ViewGroup viewgroup=(ViewGroup)m_ListView.getChildAt(0);   
					int txtCount=viewgroup.getChildCount();   
					for (int k = 0; k < txtCount; k++)   
					{
					  TextView view = (TextView)viewgroup.getChildAt(k);   
					  String stxt=view.getText().toString();
					  if (stxt.startsWith("纬度:"))
					  {
						  int pos=stxt.indexOf(":");
						  latitude=stxt.substring(pos+1);
					  }
					  if (stxt.startsWith("经度:"))
					  {
						  int pos=stxt.indexOf(":");
						  longitude=stxt.substring(pos+1);
					  }
					  if (stxt.startsWith(sParm+":"))
					  {
						  int pos=stxt.indexOf(":");
						  saddr=stxt.substring(pos+1);
					  }
					}
					if ("".equals(latitude))
					{
						PublicTools.displayLongToast("无法取得坐标：纬度");
						Button v=(Button)findViewById(iParamButtonId);
						v.setEnabled(true);
						return;
					}	
					if ("".equals(longitude))
					{
						PublicTools.displayLongToast("无法取得坐标：经度");
						Button v=(Button)findViewById(iParamButtonId);
						v.setEnabled(true);
						return;
					}	
					if ("".equals(saddr))
					{
						saddr="位置";
					}	
					Intent intent=new Intent(Intent.ACTION_VIEW);
					// Latitude 1.5, longitude 2.5 and place P give
					// "geo:0,0?q=1.5,2.5(P)&hl=zh&z=19".
					Uri uri=Uri.parse(String.format("geo:0,0?q=%1$s,%2$s(%3$s)&hl=zh&z=19",latitude, longitude, saddr));
					intent.setData(uri);
					intent.addFlags(0);
					// The intent names one maps activity by its package and class explicitly.
					intent.setClassName( 
							"com.google.android.apps.maps", 
							"com.google.android.maps.MapsActivity" ); 
					Button v=(Button)findViewById(iParamButtonId);
					v.setEnabled(true);
					startActivity(intent);
					return;
				}
				else if ("图片".equalsIgnoreCase(sType))
				{
					ViewGroup viewgroup=(ViewGroup)m_ListView.getChildAt(0);   
					int txtCount=viewgroup.getChildCount();   
					for (int k = 0; k < txtCount; k++)   
					{
					  TextView view = (TextView)viewgroup.getChildAt(k);   
					  String stxt=view.getText().toString();
					  if (stxt.startsWith(sParm+":"))
					  {
						  int pos=stxt.indexOf(":");
						  // Tag 3 sends the whole parameter list followed by the value, for
						  // example "a,b,c,d,e,42"; other tags send only the value.
						  if (iTag==3)
						  {
							  sParamValue=String.format("%s,%s",arrayBtnRelation[i].sParm, stxt.substring(pos+1));
						  }
						  else
						  {
							  sParamValue=stxt.substring(pos+1);
						  }
						  break;
					  }
					} 
					iParamQueryId=iTag;
					sParamQueryText=sParamValue;
					if ("".equals(sParamValue))
					{
				    	PublicTools.displayLongToast( String.format("参数%s值为空",sParm));
				    	Button v=(Button)findViewById(iParamButtonId);
						v.setEnabled(true);
				    	return;
					}
					int callThreadType=4;
					cExecutor=new QuerydbExecutor(this,0);
					cExecutor.setID(callThreadType);
					cExecutor.setCallId(callThreadType);
					cExecutor.start();	
					return;
				}
				// Other types follow the same lookup and send only the value with call type 3.
				ViewGroup viewgroup=(ViewGroup)m_ListView.getChildAt(0);   
				int txtCount=viewgroup.getChildCount();   
				for (int k = 0; k < txtCount; k++)   
				{
				  String stxt=((TextView)viewgroup.getChildAt(k)).getText().toString();
				  System.out.println("the stxt is "+stxt);
				  if (stxt.startsWith(sParm+":"))
				  {
					  int pos=stxt.indexOf(":");
					  sParamValue=stxt.substring(pos+1);
					  break;
				  }
				} 
				iParamQueryId=iTag;
				sParamQueryText=sParamValue;
				if ("".equals(sParamValue))
				{
			    	PublicTools.displayLongToast( String.format("参数%s值为空",sParm));
			    	Button v=(Button)findViewById(iParamButtonId);
					v.setEnabled(true);
			    	return;
				}
				int callThreadType=3;
				cExecutor=new QuerydbExecutor(this,0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();	
				break;
			}
		}
	}
	/**
	 * Children are started with request code R.id.law_btnback; when a child finishes with -1, this
	 * screen also returns -1 and finishes, so back closes the whole chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case(R.id.law_btnback):
				if (resultCode==-1)
				{
					this.setResult(-1);
					this.finish();
				}
				break;
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * Adds only the extras that are non-null, and QueryId only when non-zero; the child's getInt
	 * reads a missing QueryId as 0.
	 */
	private void startLawDbListMain(String sQueryType,int QryId,String sTypeId,String QueryText,String[] sQueryResult,String sRet)
	{
		Intent intentListMain = new Intent(this, LawDbListMain.class);
		if (sQueryType!=null)
		{
			intentListMain.putExtra("QueryType", sQueryType);
		}
		if (QryId!=0)
		{
			intentListMain.putExtra("QueryId", QryId);
		}
		if (sTypeId!=null)
		{
			intentListMain.putExtra("TypeId", sTypeId);
		}
		if (QueryText!=null)
		{
			intentListMain.putExtra("QueryText", QueryText);
		}
		if (sQueryResult!=null)
		{
			intentListMain.putExtra("QueryResult", sQueryResult);
		}
		if (sRet!=null)
		{
			intentListMain.putExtra("sRetClientParam", sRet);
		}
		if (intentListMain!=null)
		{
			startActivityForResult(intentListMain,R.id.law_btnback);
		}
			
	}
	/**
	 * Opens a new result screen for the clicked row. GPS items query by their second field,
	 * multi-row lists by the row's _id and QryID, and a single-row list by all of its texts as a
	 * detail record.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		if (arg0.getClass().getName().endsWith("ListView"))
		{
			if (bgpscall&&arg1.getClass().getName().endsWith("TextView"))
			{
				int QryId=0;
				TextView itemview=(TextView)arg1;
				String stxt=itemview.getText().toString();
				String sQryParam=stxt.split("\r\n")[2];
				String[] arrayparam=sQryParam.split(":", 2);
				if ("姓名".equalsIgnoreCase(arrayparam[0]))
				{
					QryId=201;	
				}
				else if ("车牌号".equalsIgnoreCase(arrayparam[0]))
				{
					QryId=101;	
				}
				String QueryText=arrayparam[1];
				String sQueryType="";
				// The caption is taken from the last TextView in the current tab's indicator, and
				// text from the first '-' on is cut, so "A-B" becomes "A".
				ViewGroup viewgroup=(ViewGroup)tabHost.getCurrentTabView();   
				int count=viewgroup.getChildCount();   

				for (int i = count-1; i >= 0; i--)   
				{
				  View view = viewgroup.getChildAt(i);   
				  if (view.getClass().getName().endsWith("TextView"))   
				  {
					  sQueryType=((TextView)view).getText().toString();
						break;     
	       	
				  }
				}			
				String sTypeId=tabHost.getCurrentTabTag();
				int k=sQueryType.indexOf("-");
				if (k>-1)
				{
					sQueryType=sQueryType.substring(0, k);
				}
				startLawDbListMain(sQueryType,QryId,sTypeId,QueryText,null,null);
				return;
			}
			else
			{
				// In a multi-row list the clicked row's _id and QryID fields open a new result
				// screen. An empty QryID gives 0.
				if (arg0.getCount()!=1)
				{
					String sParm1="_id";
					String sValue1="";
					String sParm2="QryID";
					String sValue2="";
					ViewGroup viewgroup=(ViewGroup)arg1;
					int txtCount=viewgroup.getChildCount();   
					for (int i = 0; i < txtCount; i++)   
					{
						TextView view = (TextView)viewgroup.getChildAt(i);   
						String stxt=view.getText().toString();
						if (stxt.startsWith(sParm1+":"))
						{
							int k=stxt.indexOf(":");
							sValue1=stxt.substring(k+1);
						}
						if (stxt.startsWith(sParm2+":"))
						{
							int k=stxt.indexOf(":");
							sValue2=stxt.substring(k+1);
						}			
					}   
					
					String sQueryType="";
					viewgroup=(ViewGroup)tabHost.getCurrentTabView();   
					int count=viewgroup.getChildCount();   
	
					for (int i = count-1; i >= 0; i--)   
					{
					  View view = viewgroup.getChildAt(i);   
					  if (view.getClass().getName().endsWith("TextView"))   
					  {
						  sQueryType=((TextView)view).getText().toString();
							break;     
		       	
					  }
					}			
					String sTypeId=tabHost.getCurrentTabTag();
					int k=sQueryType.indexOf("-");
					if (k>-1)
					{
						sQueryType=sQueryType.substring(0, k);
					}
					// A QryID of 0 is left out of the child's extras, and Integer.valueOf throws
					// on a value that is not a number.
					startLawDbListMain(sQueryType,"".equals(sValue2)?0:Integer.valueOf(sValue2),sTypeId,sValue1,null,null);
					return;
				}			
				
				{
					// The row's texts go as QueryResult along with the client parameter of the
					// relation whose tab is current, so the child lists them from tmptable. The
					// new tag is the button name followed by this tab's tag. When no relation
					// matches, nothing is opened.
					String stag=tabHost.getCurrentTabTag();
					
					String sRet = null;
					String sQueryType="";
					if (arrayBtnRelation!=null)
					{
						for(int i=0;i<arrayBtnRelation.length; i++)
						{
							if (stag.equalsIgnoreCase(String.valueOf(arrayBtnRelation[i].btnId)))
							{
								sRet=arrayBtnRelation[i].sRetClientParam;
								sQueryType=arrayBtnRelation[i].btnName;
								break;
							}
						}
						ViewGroup viewgroup=(ViewGroup)arg1;
						int txtCount=viewgroup.getChildCount();   
						String[] sQueryResult = new String[txtCount];
						for (int i = 0; i < txtCount; i++)   
						{
							TextView view = (TextView)viewgroup.getChildAt(i);   
							sQueryResult[i]=view.getText().toString();
						}  
						if (sRet!=null)
						{
							startLawDbListMain(sQueryType,0,String.format("%s%s", sQueryType,stag),null,sQueryResult,sRet);
						}
					}
					return;
				}
			}
		}
	}
	 

	/**
	 * Filters the current tab's list by the chosen category; "全部" becomes an empty value, which
	 * clears the filter.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) 
	{
		if (m_bpass)
		{
			m_bpass=false;
		}
		else
		{
			String sfilervalue=((TextView)arg1).getText().toString();
			if ((sfilervalue!=null)&&!"".equals(sfilervalue))
			{
				if ("全部".equals(sfilervalue))
				{
					sfilervalue="";
				}
				if (arg0.getId()==R.id.law_spguolv)
				{			
					int id=0;
					// Tags that are not numbers, such as the first result's tab, throw here and
					// leave id 0, which selects the main-list branch.
					try
					{
						id=Integer.valueOf(tabHost.getCurrentTabTag());
					}
					catch(Exception e)
					{
					}
					if (id>0)
					{
						for(int i=0;i<arrayBtnRelation.length; i++)
						{
							if (id==arrayBtnRelation[i].btnId)
							{
								ViewGroup tab = (ViewGroup)tabHost.getCurrentView();
								if (tab.getClass().getName().endsWith("ListView"))
								{
									LawDbListAdapter dap;
									dap=(LawDbListAdapter)((ListView)tab).getAdapter();
									// Reloads from the adapter's own cursor; dividers are hidden
									// while a filter is on and restored for "全部".
									loadListViewData((ListView)tab,dap.getCursor(),arrayBtnRelation[i].sRetClientParam,sfilervalue);
									if ("".equals(sfilervalue))
									{
										((ListView)tab).setDividerHeight(1);
									}
									else
									{
										((ListView)tab).setDividerHeight(0);
									}
								}
								break;
							}
						}
					}
					else
					{
						if (!"".equals(sfilervalue))
						{
							// The column list is "序号" plus the cursor's names, bound in order to
							// the ids in to, with the category column and value passed to
							// PublicTools.getMapList.
							String[] from = m_ListView_cursor.getColumnNames();
							String[] mFrom=new String[from.length+1];
							for (int i=0; i<mFrom.length;i++)
							{
								if (i==0)
								{
									mFrom[i]="序号";
								}
								else
								{
									mFrom[i]=from[i-1];
								}
							}
							ArrayList<HashMap<String, Object>>  maplist= PublicTools.getMapList(m_ListView_cursor,"交运通分类",sfilervalue,true);
							SimpleAdapterEx adp=new SimpleAdapterEx(this,maplist, R.layout.law_listview_item_map,mFrom, to);
							m_ListView.setAdapter(adp);
							m_ListView.setOnTouchListener(this);
							m_ListView.setLongClickable(true);
						}
						else
						{
							loadListViewData(m_ListView,m_ListView_cursor,m_dbresult.getClientParam(),sfilervalue);		
						}
					}
				}
				else if (arg0.getId()==R.id.law_spguolv_gps)
				{
					// When sVehList is null there is no text to rebuild the full list from, so
					// even "全部" goes through the adapter filter below.
					ListView lv=(ListView)findViewById(R.id.law_lvGpsResult);
					// Filters the full list as first shown, keeping items that have a "交运通分类:value"
					// line. Items are joined with ';' and split again, which is safe because their
					// own ';' were already turned into line breaks.
					if (!"".equals(sfilervalue)||sVehList==null)
					{
						if (m_gpsAllAdapter==null)
						{
							m_gpsAllAdapter=lv.getAdapter();
						}
						ListAdapter adp=m_gpsAllAdapter;
						int cn=adp.getCount();
						
						StringBuffer sbresult=new StringBuffer();
						for (int i=0; i<cn;i++)
						{
							String sitem=adp.getItem(i).toString();
				     		String[] aryitems=sitem.split("\r\n");
				     		if (PublicTools.findArrayString(aryitems, String.format("%s:%s", "交运通分类",sfilervalue))>-1)
				     		{
				     			sbresult.append(sitem).append(";");
				     		}
						}
							String sresult=sbresult.toString();
							if (sresult!=null)
							{
								// A trailing ';' is removed so split gives no empty last item;
								// with no match the list shows one empty item.
								if ((sresult.length()>0)&&(sresult.lastIndexOf(";")==sresult.length()-1))
								{
									sresult= sresult.substring(0, sresult.length()-1);
								}
								String[] aryfenlei=sresult.split(";");
								if (aryfenlei!=null)
								{
									loadListViewArray(lv, aryfenlei);
								}
								lv.setDividerHeight(0);
							}
					}
					else
					{
						// Rebuilds the full list and its filter spinner from sVehList.
						loadListViewList(lv, sVehList);
						lv.setDividerHeight(1);
					}
				}
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
 	
	/**
	 * Enlarges the new tab's caption and, for a related-query tab, puts that tab's stored category
	 * adapter back on the filter spinner.
	 */
	@Override
	public void onTabChanged(String tabId) 
	{
    	((TextView)((ViewGroup)tabHost.getCurrentTabView()).getChildAt(1)).setTextSize(20);
		int id=0;
		try
		{
			id=Integer.valueOf(tabHost.getCurrentTabTag());
		}
		catch(Exception e)
		{
		}
		if (id>0)
		{
				
			for(int i=0;i<arrayBtnRelation.length; i++)
			{
				if (id==arrayBtnRelation[i].btnId)
				{
					ArrayAdapter<String> adp=arrayBtnRelation[i].adapter;
					if (adp!=null)
					{
						Spinner spguolv = (Spinner)findViewById(R.id.law_spguolv);
						spguolv.setAdapter(adp);
						spguolv.setOnItemSelectedListener(this);
						((Button)findViewById(R.id.law_btnguolv)).setOnClickListener(this);
						((Button)findViewById(R.id.law_btnguolv)).setVisibility(View.VISIBLE);
					}
					break;
				}
			}

		}
		
	}
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Returns true only when either event is null.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		boolean bsweep=false;
		if ((e1!=null)&&(e2!=null))
		{
			float height1,height2;
			height1 = e1.getY();
			height2 = e2.getY();
		}
		else
		{
			bsweep=true;
		}
		return bsweep;
	}

	public void onLongPress(MotionEvent e) 
	{
		
	}

	/**
	 * A horizontal swipe of more than 120 pixels changes tab and wraps around, taking the number
	 * of tab content children as the tab count. With 3 children on tab 2, a leftward swipe sets
	 * index -1 and then tab 0.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		PublicTools.logDebug("Fling", "Fling Happened!");
		if ((e1!=null)&&(e2!=null))
		{
		   if (e1.getX() - e2.getX() >120 ) 
		   {
			   int index = tabHost.getCurrentTab();
			   if ( index == tabHost.getTabContentView().getChildCount() -1 )
			   {
				   index = -1;
			   }
			   tabHost.setCurrentTab(index+1);
		   } 
		   else if (e1.getX() - e2.getX() < -120) 
		   {  
			   int index = tabHost.getCurrentTab();
			   if ( index ==  0 )
			   {
				   index = tabHost.getTabContentView().getChildCount();
			   }
			   tabHost.setCurrentTab(index-1);
		   }
		}
		return true;
	}
	/**
	 * Lets onTouchEvent check for the pinch first, then returns the gesture detector's result so
	 * swipes reach onFling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		onTouchEvent(event);
		return detector.onTouchEvent(event);
	}
	/**
	 * Copies up to MAX_TOUCHPOINTS pointer positions, records spacing and polygon area when an
	 * extra pointer goes down, and on moves with more than two points compares the area.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 取得触屏点数。
		int pointerCount = event.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS)
		{
			pointerCount = MAX_TOUCHPOINTS;
		}
		// 创建保存所有触点x坐标的数组
		Float[] x = new Float[pointerCount <= MAX_TOUCHPOINTS ? pointerCount
			: MAX_TOUCHPOINTS];
		// 创建保存所有触点y坐标的数组
		Float[] y = new Float[pointerCount <= MAX_TOUCHPOINTS ? pointerCount
			: MAX_TOUCHPOINTS];
	
		// 把所有的触点坐标都转换为大小不变的x/y数组。
		for (int i = 0; i < pointerCount && i < MAX_TOUCHPOINTS; i++)
		{
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}
		// 通过event的getAction()取得事件类型。
		// 由于==动作可能是多点触控事件，因此需要进行特殊处理。
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{	
			case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			if (pointerCount > 2)
			{
				oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
			}
			bMultiPoint=true;
			break;
			case MotionEvent.ACTION_MOVE:
			if (bMultiPoint) 
			{
				if (pointerCount > 2)
				{
					float oldDist =PublicTools.spacing(event);
					float newarea= PublicTools.area_of_polygon(pointerCount, x, y);
					// A fall from, say, 5000 to 4100 is over 800 and triggers the back press.
					if (800<oldarea-newarea)
					{						
						super.onBackPressed();
					}	
				}
			}
			break;
			case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint=false;
			break;
		}
		return true;
	}
	
	
	/**
	 * Runs the remote query for one call type on the executor thread; setCallId picks the type,
	 * and setID from the base class is the id onREBegin receives.
	 */
	class QuerydbExecutor extends AndroidRPCThreadExecutor
	{

		private int callThreadType=0;
		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), LawDbListMain.this, iProc, nFlags);
		}
		public void setCallId(int value)
		{
			callThreadType=value;
		}
		
		@Override
		protected int internalRun()
		{
			// Stays -1 when the run is cancelled or throws.
			int iResult=-1;
			String sHint="";
			try
			{
				StringBuffer sErrMsg = new StringBuffer();
				switch(callThreadType)
				{
				case(1):	
				case(2):
				case(3):
					// A cancel before the call posts code 100, which onREUser turns into handleGui
					// case 0.
					if(m_bCancel)
					{
						sendUserMessage(100, sHint, -1, iResult);
						return iResult;
					}

					iResult=m_dbresult.queryDb(this, 
							    	  LawDbListMain.this.getString(R.string.law_rpc_sever_querymanager), 
							    	  LawDbListMain.this.getString(R.string.law_rpc_getdata),
							    	  sParamQueryText, 
							    	  iParamQueryId, 
							    	  sErrMsg);
					break;
				case(4):
					if(m_bCancel)
					{
						sendUserMessage(100, sHint, -1, iResult);
						return iResult;
					}

					// Call type 4 loads an image stream into m_dbresult instead of a cursor.
					iResult=m_dbresult.getDataToIStream(this, 
							    	  LawDbListMain.this.getString(R.string.law_rpc_sever_querymanager), 
							    	  LawDbListMain.this.getString(R.string.law_rpc_getkeyimage),
							    	  sParamQueryText,
							    	  "",
							    	  480,
							    	  480,
							    	  iParamQueryId, 
							    	  true, 
							    	  sErrMsg);
					break;
				default:
					break;
				}
	
				// A cancel during the call also posts 100 and returns -1 instead of the result.
				if(m_bCancel)
				{
					sendUserMessage(100, sHint, -1, iResult);
					iResult=-1;
				}
				else
				{
					if ( sErrMsg.length() > 0)
					{
						sHint=sErrMsg.toString();
					}
					// Posts callThreadType+100, which onREUser undoes; iResult goes in both
					// arguments and handleGui reads it as the row count.
					sendUserMessage(callThreadType+100,sHint,iResult,iResult);
				}
			}
	         catch (Exception e)	
	         {
	             e.printStackTrace();
	         }
			 return iResult;
		}
		
	}

	/**
	 * Shows a progress dialog bound to the executor unless m_bHideProgressDialog is set.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID)
	{
		if ( !m_bHideProgressDialog )
		{
			String sTitle = "请稍候...";
			String sMsg = "正在处理数据...";
			switch ( nID )
			{
			case 1:
				sMsg = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			case(2):
				sMsg  = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			case(3):
				sMsg  = "正在处理数据...";
				sTitle = "请稍候...";
				break;
			// Call type 4 swaps the title and message compared with the other types.
			case(4):
				sTitle  = "正在处理数据...";
				sMsg = "请稍候...";
				break;
			}
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, true);			  	
			cProgDlg.show();
		}
	}
}
