/*
 * Static holder for the client's constants, configuration file paths, two file loggers and
 * settings read from bpower.xml. init parses that file through XmlToBpowerConfig into Properties.
 * It copies the values into static fields and into BPowerSystemParameters, BPowerObject and
 * BPowerAndroidTTS. getConnectHost, getKernelStartMode and getAutoUpdateMode return null until
 * init has run with the file present. getAddressType, getShowMapType and gettuichufangshi either
 * return cached values or re-parse the file on request, and device identity comes from
 * ClientKernel.getMobile().
 */
package bpower.mobile.lib;

import android.os.Environment;
import android.util.Xml;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerAndroidLogger;
import bpower.mobile.android.BPowerAndroidTTS;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ClientConst {
	public final static int ID_LOGOUT = 0x02;

	public final static String PREFS_NAME = "bpower.mobile.client";
	
	/**
	 * Evaluated once, when the class loads, from the external storage directory.
	 */
	public static final String CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpower/";

	/**
	 * Non-final and based on PublicTools.PATH_BPOWER; every config read here opens BPOWER_CONFIG
	 * as it stands at that moment.
	 */
	public static String AUTOUPDATE_INI = PublicTools.PATH_BPOWER + "autoupdate.ini";
	public static String BPOWER_CONFIG = PublicTools.PATH_BPOWER + "bpower.xml";

	public static final String ERR_TITLE = "出错了";
	
	public static final String AUTOUPD_INI = "autoupdate.ini";

	public static final String AUTOUPD_NODE = "autoupdate";

	public static final String UPD_MODE = "mode";

	public static final String UPD_MODE_ASK = "ask";

	public static final String UPD_MODE_AUTO = "always";

	public static final String UPD_MODE_SKIP = "never";

	public final static int ID_LOGIN = 0x01;

	public final static int ID_GETPARAM = 0x03;

	public static final String EXIT_SYSTEM = "Exit";

	public static final String TAG_CLIENT = "外壳";
	
	public static final String TAG_REPORT = "报障";

	public static final String TAG_QUERY = "故障查询";

	public static final String TAG_XUNCHA = "巡查";
	
	public static final String TAG_DISPATCH = "派单";
	
	public static final String TAG_ACCEPT = "处理";
	
	public static final String TAG_REPORT_UPDATE = "报障更新";
	
	public static final String CEPARAM_INI = PublicTools.PATH_BPOWER + "BPCEParam.ini";
	
	public static final String ClientParam_INI = PublicTools.PATH_BPOWER + "BPFaultParam.ini";

	public static final String SHOW_ABOUT = "About";
	
	/** 日志客户端 */
	private static BPowerAndroidLogger m_cClientLogger = new BPowerAndroidLogger("/bpcdeb.log", 0x800000);

	/** 业务操作客户端 */
	private static BPowerAndroidLogger m_cBusinessLogger = new BPowerAndroidLogger("/" + new SimpleDateFormat("EEEE").format(new Date()) + ".log", 0x800000);
	
	/**
	 * Set to true only by init when the debug entry is "1"; nothing here resets it.
	 */
	private static boolean mIsDebug = false;
	
	/**
	 * 记录系统日志信息
	 *
	 * @param sMsg
	 *            待记录的日志信息
	 */
	public static void logMsg(String sMsg) {
		m_cClientLogger.logMsg(sMsg);
	}
	
	/**
	 * 记录业务操作日志信息
	 *
	 * @param sMsg
	 *            待记录的日志信息
	 */
	public static void logBS(String sMsg) {
		m_cBusinessLogger.logMsg(sMsg);
	}

	/**
	 * 获取日志引擎
	 * 
	 * @return 日志引擎对象
	 */
	public static BPowerAndroidLogger getLogger() {
		return m_cClientLogger;
	}

	public static String getAutoUpdateMode() {
		return m_sAutoUpdateMode;
	}
	
	public static String getAppTitle() {
		return BPowerSystemParameters.THIS_APP_NAME;
	}
	
	/**
	 * 获取软件名
	 *
	 * @return 软件名
	 */
	public static String getSoftware() {
		return BPowerSystemParameters.THIS_APP_NAME;
	}

	/**
	 * 获取网站地址
	 *
	 * @return 网站地址
	 */
	public static String getAddress(){
		return BPowerSystemParameters.THIS_APP_ADDRESS;
	}

	/**
	 * 获取版本号
	 *
	 * @return 版本号
	 */
	public static String getVersion() {
		return BPowerSystemParameters.THIS_APP_VER;
	}

	/**
	 * 获取公司标识串
	 *
	 * @return 公司标识串
	 */
	public static String getCompany() {
		return BPowerSystemParameters.THIS_APP_USER;
	}
	
	/**
	 * 获取客服热线
	 *
	 * @return 热线电话号码
	 */
	public static String getHotLine() {
		return BPowerSystemParameters.THIS_APP_HOTLINE;
	}

	/** 手机标识码 */
	private static String m_sIMSI;

	public static String getIMSI(){
		return ClientKernel.getMobile().getProperty("imsi");
	}

	/**
	 * 返回是否是调试状态
	 * @return  true  调试
	 */
	public static boolean getIsDebug() {
		return mIsDebug;
	}
	/** 手机标识码 */
	public static String getIMEI(){
		return ClientKernel.getMobile().getProperty("imei");
	}

	/**
	 * 获取登陆标识码
	 *
	 * @return 手机设备标识码
	 */
	public static String getLoginIMSI(){
		// A configured imsi wins; when it is null or empty, the device value from getIMSI is used.
		String sLoginIMSI = (m_sIMSI == null || "".equals(m_sIMSI)) ? getIMSI() : m_sIMSI;
		return sLoginIMSI;
	}

	/** 连接地址（ip,端口） */
	private static String m_ConnectHost;

	/**
	 * 获取连接地址
	 *
	 * @return 连接地址
	 */
	public static String getConnectHost() {
		return m_ConnectHost;
	}

	/** 自动更新模式 */
	private static String m_sAutoUpdateMode;

	/**
	 * 获取更新工作模式
	 *
	 * @return 更新工作模式
	 */
	public static String getWorkModeForUpdate() {
		return "";
	}

	/** 内核启动模式 */
	private static String m_sKernelStartMode;

	/**
	 * 获取内核启动模式
	 *
	 * @return 启动模式
	 */
	public static String getKernelStartMode() {
		return m_sKernelStartMode;
	}
	/**
	 * 地址取值方式
	 * */
	private static  String m_getaddresstype = "1";
	/**获取地址取值方式
	 * @param  brefresh 是否重新从xml读取
	 * @return 配置值
	 * */
	public static  String getAddressType(boolean brefresh) {
		// With brefresh false the cached value is returned: "1" before init, and afterwards
		// whatever init read, which is null if the key is absent.
		if(brefresh){
			FileInputStream fis = null;
			try {
				// A missing file only prints the stack trace and leaves fis null, so the cached
				// value is kept.
				fis = new FileInputStream(BPOWER_CONFIG);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		if (fis != null) {
			XmlToBpowerConfig handler = new XmlToBpowerConfig();
			try {
				Xml.parse(fis, Xml.Encoding.UTF_8, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is read even if parsing threw, so it takes whatever the handler collected
			// before the error, or null if the key is absent.
			m_getaddresstype = handler.getBpowerConfig().getProperty("getaddresstype");
			
		}
	}
		return m_getaddresstype;
		
		
	}
	/**
	 * 地图显示方式
	 * */
	private static  String m_getshowmaptype = "0";
			/**获取地图显示方式
			 * @param  brefresh 是否重新从xml读取
			 * @return 配置值
			 * */
	public static  String getShowMapType(boolean brefresh) {
		// Same refresh pattern as getAddressType; the default before init is "0", and a missing
		// key yields null.
		if(brefresh){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(BPOWER_CONFIG);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		if (fis != null) {
			XmlToBpowerConfig handler = new XmlToBpowerConfig();
			try {
				Xml.parse(fis, Xml.Encoding.UTF_8, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_getshowmaptype = handler.getBpowerConfig().getProperty("getshowmaptype");
			
		}
	}
		
		return  m_getshowmaptype;
		
	}
private static  String m_gettuichufangshi = "0";
	/**获取退出方式
	 * @param  brefresh 是否重新从xml读取
	 * @return 配置值，未配置时为0
	 * */
public static  String gettuichufangshi(boolean brefresh) {
	if(brefresh){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(BPOWER_CONFIG);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
	if (fis != null) {
		XmlToBpowerConfig handler = new XmlToBpowerConfig();
		try {
			Xml.parse(fis, Xml.Encoding.UTF_8, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_gettuichufangshi = handler.getBpowerConfig().getProperty("tuichufangshi");
		// Unlike the other two refresh getters, a missing key falls back to "0".
		if(m_gettuichufangshi==null){
			m_gettuichufangshi = "0";
		}
	}
}
	return m_gettuichufangshi;
}


	/**
	 * 获取登录手机号码
	 * 
	 * @return 手机号码
	 */
	public static String getTel() {
		// The number is filled lazily from the kernel's phone number when the configured tel is
		// null or empty and a kernel exists; otherwise the stored value, possibly null, is
		// returned.
		if(("".equals(m_sUsrTel)||m_sUsrTel == null)&&ClientKernel.getKernel() != null)
			m_sUsrTel = ClientKernel.getKernel().getPhoneNum();
		return m_sUsrTel;
			
	}
	public static String getMobile() {
		return ClientKernel.getMobile().getProperty("phonenum");
	}
	/** 登录手机号码 */
	private static String m_sUsrTel = null;


	/**
	 * 初始化
	 */
	public static void init() {
		// Must run before the getters that read its fields; if the file is missing, nothing
		// changes and the IMSI, tel, host, kernel start mode and update mode fields stay null.
		FileInputStream fis = null;
		System.out.println("BPOWER_CONFIG is "+BPOWER_CONFIG);
		try {
			fis = new FileInputStream(BPOWER_CONFIG);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis != null) {
			XmlToBpowerConfig handler = new XmlToBpowerConfig();
			try {
				Xml.parse(fis, Xml.Encoding.UTF_8, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Properties config = handler.getBpowerConfig();
			String s = config.getProperty("ApplicationVersion");
			// The built-in version is replaced only by a non-empty configured one.
			if (Delphi.Length(s) > 0) BPowerSystemParameters.THIS_APP_VER = s;
			s = config.getProperty("debug");
			// Only the exact string "1" switches debug on; any other value leaves the current
			// flags unchanged.
			if ("1".equals(s)) {
				BPowerObject._DEBUG = true;
				mIsDebug = true;
			}
			s = config.getProperty("show");
			if ("1".equals(s)) {
				BPowerObject._SHOW = true;
			}
			System.out.println("the show is "+BPowerObject._SHOW);
			s = config.getProperty("debug");

			s = config.getProperty("powerbits");
			// The current value is passed as the default, so a missing or non-numeric entry leaves
			// it as it is.
			BPowerSystemParameters.setPowerBits(Delphi.StrToIntDef(s, BPowerSystemParameters.getPowerBits()));
			
			s = config.getProperty("fullpowerminute");
			BPowerSystemParameters.setFullPowerMinute(Delphi.StrToIntDef(s, BPowerSystemParameters.getFullPowerMinute()));
			
			s = config.getProperty("tts");
			// The TTS mode is set only when the entry is non-empty; a non-numeric value gives mode
			// 0.
			if (Delphi.Length(s) > 0) {
				int nUseTTS = Delphi.StrToIntDef(s, 0);
				BPowerAndroidTTS.setDefaultTTSMode(nUseTTS);
			}
			m_sIMSI = config.getProperty("imsi");

			// Defaults to "1" only when the key is absent; an entry that is present but empty is
			// stored as empty.
			if (!config.containsKey("KernelStartMode")) m_sKernelStartMode = "1";
			else m_sKernelStartMode = config.getProperty("KernelStartMode");
			m_sUsrTel= config.getProperty("tel");
			// With ip "h" and port "8080" the host becomes "h,8080"; a null or empty port leaves
			// just the ip, which may itself be null.
			if(config.getProperty("port") == null||"".equals(config.getProperty("port"))){
				m_ConnectHost = config.getProperty("ip");
			}else{
				m_ConnectHost = config.getProperty("ip")+","+config.getProperty("port");
			}
			m_sAutoUpdateMode = config.getProperty(UPD_MODE);
			// A missing or empty mode falls back to UPD_MODE_AUTO, which is "always".
			if(m_sAutoUpdateMode ==null || "".equals(m_sAutoUpdateMode)){
				m_sAutoUpdateMode = UPD_MODE_AUTO;
			}
			
			// These overwrite the built-in defaults and become null when the keys are absent.
			m_getaddresstype = config.getProperty("getaddresstype");
			m_getshowmaptype = config.getProperty("getshowmaptype");
		}
	}

}
