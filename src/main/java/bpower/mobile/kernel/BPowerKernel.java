package bpower.mobile.kernel;

import bpower.common.delphi.Delphi;
import bpower.mobile.BPowerMobile;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBase;
import bpower.mobile.rpc.BPowerCommNotify;
import bpower.mobile.rpc.BPowerRPC;
import bpower.mobile.rpc.BPowerRPCProgress;
import bpower.mobile.rpc.BPowerRPCResultNotify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端内核: 拥有系统参数、手机对象、RPC 连接、后台任务和看门狗; 登录后保存用户信息、
 * 用户参数 (全局参数.* / 个人参数.* / 服务器参数.*) 和授权清单 (菜单).
 */
public class BPowerKernel extends BPowerObject
{
    /** 看门狗的缺省最大空闲 (分钟) */
    static final int DEF_MAX_IDLE = 10;

    private BPowerMobile            m_cMobile;
    private BPowerSystemParameters  m_cParams;
    private BPowerBGTaskOp          m_cTaskOp;
    private BPWatchDog              m_cWatchDog;
    /** RPC 连接; 看门狗读它的状态 */
    BPowerRPC                       m_cRPC;

    private volatile boolean        m_bLogined;
    private volatile int            m_nLastResult;
    private volatile String         m_sLastError;
    private String                  m_sUserName = "";
    private String                  m_sUserFullName = "";
    private String                  m_sUserOrg = "";
    private String                  m_sUserType = "";
    private String                  m_sUserNum = "";
    private String                  m_sPhoneNum = "";
    private final Map<String, String> m_cProps = Collections.synchronizedMap(new HashMap<String, String>());
    private BPowerAuthList          m_cAuthList = new BPowerAuthList();
    private Thread                  m_cLogoutThrd;

    /**
     * 断线重连后自动重新登录的应答 (在等待队列的锁内调用, 只更新用户数据)
     */
    private final BPowerRPCResultNotify m_iReLogin = new BPowerRPCResultNotify() {
        @Override
        public int onResultArrival(int nRID, BPowerPacket cPkt, int nFlags)
        {
            if (applyLogin(cPkt) != 0)
            {
                m_bLogined = false;
                m_cRPC.setBGTaskUser(m_sUserName, false);
            }
            return 0;
        }
    };

    public BPowerKernel(BPowerMobile cMobile)
    {
        m_cMobile = cMobile;
        m_cParams = new BPowerSystemParameters();
        m_cTaskOp = new BPowerBGTaskOp();
        m_cMobile.init(m_cParams, this);
        m_cRPC = new BPowerRPC(m_cParams, m_cMobile.getNetworkDialer(m_cParams), m_cTaskOp);
    }

    public void start()
    {
        m_cRPC.start();
        if (m_cWatchDog == null)
        {
            m_cWatchDog = new BPWatchDog(DEF_MAX_IDLE, this);
            m_cRPC.addToWatchDog(m_cWatchDog);
        }
        m_cWatchDog.start();
        m_cMobile.start();
    }

    public void stop()
    {
        Thread cThrd = m_cLogoutThrd;
        if (cThrd != null)
        {
            try
            {
                cThrd.join(3000);
            }
            catch (InterruptedException e) {}
        }
        if (m_cWatchDog != null)
        {
            m_cWatchDog.stop();
            m_cWatchDog = null;
        }
        m_cRPC.stop();
        m_cMobile.stop();
    }

    public BPowerSystemParameters getSysParams()
    {
        return m_cParams;
    }

    public BPowerMobile getMobile()
    {
        return m_cMobile;
    }

    public String getProperty(String sName)
    {
        return m_cMobile.getProperty(sName);
    }

    // ------------------------------------------------------------------ connection

    /**
     * 异步连接 getSysParams().getConnectHost() 指定的服务器; 返回 49153 表示正在连接, 0 表示已连接.
     */
    public int notifyConnect()
    {
        return m_cRPC.notifyConnect();
    }

    public void notifyDisconnect(int nLevel)
    {
        m_bLogined = false;
        m_cRPC.setBGTaskUser(m_sUserName, false);
        m_cRPC.setLoginPacket(null, null, false);
        m_cRPC.notifyDisconnect(nLevel);
    }

    /**
     * 1 已连接, 0 未连接
     */
    public int isConnected()
    {
        return m_cRPC.isConnected();
    }

    public boolean isLogined()
    {
        return m_bLogined;
    }

    public void regNotify(BPowerCommNotify iNotify)
    {
        m_cRPC.regNotify(iNotify);
    }

    public void unregNotify(BPowerCommNotify iNotify)
    {
        m_cRPC.unregNotify(iNotify);
    }

    public void notifyMessage(int nCode, String sMsg, int nLevel)
    {
        m_cRPC.notifyMessage(nCode, sMsg, nLevel);
    }

    /**
     * 把请求排入发送队列. cParam.Urgent 为真时排在队首, 结果交给 cParam.onResult; 成功时
     * cParam.RpcID 为请求的 ID.
     * 
     * @return 0 成功, 否则为错误码 (cParam.ErrorCode/ErrorMessage 同时设置)
     */
    public int call(BPowerPacket cPkt, BPowerKernelCallParam cParam, BPowerRPCProgress iProg)
    {
        int n = m_cRPC.call(cPkt, cParam.onResult, iProg, cParam.Urgent);
        if (n > 0)
        {
            cParam.RpcID = n;
            return 0;
        }
        cParam.ErrorCode    = -n;
        cParam.ErrorMessage = "请求不能排入发送队列";
        return -n;
    }

    public boolean cancelRequest(int nRID)
    {
        return m_cRPC.cancelRequest(nRID);
    }

    public int getLastResultValue()
    {
        return m_nLastResult;
    }

    public String getLastError()
    {
        return m_sLastError;
    }

    void setLastError(String sError)
    {
        m_sLastError = sError;
    }

    // ------------------------------------------------------------------ login

    /**
     * 异步登录 (等连接建立后首先发送). 结果经执行器回报: 成功为 onREDone(nID, 应答包),
     * 失败为 onREError(nID, 结果码, 说明); 结果码也由 getLastResultValue 给出
     * (36868 表示客户端版本需要更新).
     */
    public int login(final int nID, int nFlags, String sUser, String sPwd, String sExt,
                     final int nWaitSec, BPowerRPCExecutor cExec)
    {
        final BPowerRemoteExecutor cRE = (cExec != null) ? cExec : new BPowerRemoteExecutor(this, null);
        final BPowerPacket cPkt = BPowerRPC.newPacket("<AS>", "login");
        cPkt.addParam("User", Delphi.NoNullString(sUser));
        cPkt.addParam("Password", Delphi.NoNullString(sPwd));
        cPkt.addParam("Ext", Delphi.NoNullString(sExt));
        cPkt.addParam("Flags", nFlags);
        new Thread("BPowerKernel.login") {
            @Override
            public void run()
            {
                BPowerPacket cResult = runAsync(cRE, nID, cPkt, nWaitSec);
                int n = cRE.m_nErrorCode;
                if (cResult != null)
                {
                    n = applyLogin(cResult);
                    if (n == 0)
                    {
                        m_bLogined = true;
                        BPowerSystemParameters.setLoginUser(m_sUserName);
                        m_cTaskOp.setBasePath(m_sUserName, getTaskPath(m_sUserName));
                        m_cRPC.setBGTaskUser(m_sUserName, true);
                        m_cRPC.setLoginPacket(cPkt, m_iReLogin, false);
                    }
                    else
                    {
                        cRE.m_nErrorCode = n;
                        cRE.m_sError     = m_sLastError;
                    }
                }
                else
                {
                    m_nLastResult = n;
                    m_sLastError  = cRE.getErrorMessage();
                }
                if (n == 0)
                    cRE.onREDone(nID, cResult);
                else
                    cRE.onREError(nID, n, cRE.getErrorMessage());
            }
        }.start();
        return 0;
    }

    /**
     * 异步注销; 没有连接时只在本地注销.
     */
    public int logout(final int nID, final int nWaitSec, BPowerRPCExecutor cExec)
    {
        final BPowerRemoteExecutor cRE = (cExec != null) ? cExec : new BPowerRemoteExecutor(this, null);
        final boolean bSend = m_bLogined && isConnected() != 0;
        m_bLogined = false;
        m_cRPC.setBGTaskUser(m_sUserName, false);
        m_cRPC.setLoginPacket(null, null, false);
        BPowerSystemParameters.setLoginUser("");
        m_cLogoutThrd = new Thread("BPowerKernel.logout") {
            @Override
            public void run()
            {
                BPowerPacket cResult = null;
                if (bSend)
                    cResult = runAsync(cRE, nID, BPowerRPC.newPacket("<AS>", "logout"), nWaitSec);
                if (!bSend || cResult != null)
                    cRE.onREDone(nID, cResult);
                else
                    cRE.onREError(nID, cRE.m_nErrorCode, cRE.getErrorMessage());
                m_cLogoutThrd = null;
            }
        };
        m_cLogoutThrd.start();
        return 0;
    }

    /**
     * 在调用线程上执行一个异步请求: 开始回报后发送并等待.
     */
    private BPowerPacket runAsync(BPowerRemoteExecutor cRE, int nID, BPowerPacket cPkt, int nWaitSec)
    {
        cRE.m_bCancel    = false;
        cRE.m_nErrorCode = 0;
        cRE.m_sError     = null;
        cRE.m_nID        = nID;
        if (!cRE.onREBegin(nID))
        {
            cRE.m_nErrorCode = BPowerRemoteExecutor.ERR_CANCELED;
            return null;
        }
        return cRE.execute(cPkt, true, nWaitSec);
    }

    /**
     * 从登录应答取结果码、参数 (名字以 # 开头的项), 成功时还取用户信息和授权清单.
     */
    int applyLogin(BPowerPacket cPkt)
    {
        int n = cPkt.getResultItem();
        m_nLastResult = n;
        for (int i = 0, nCount = cPkt.getItemCount(); i < nCount; i++)
        {
            BPowerPacketItemBase cItem = cPkt.getItem(i);
            String sName = cItem.getName();
            if (sName != null && sName.startsWith("#"))
                m_cProps.put(sName.substring(1), cItem.asString());
        }
        if (n != 0)
        {
            m_sLastError = BPowerRPCThreadExecutor.getResultError(cPkt);
            return n;
        }
        m_sUserName     = cPkt.getItemAsStringDefault("UserName", "");
        m_sUserFullName = cPkt.getItemAsStringDefault("UserFullName", "");
        m_sUserOrg      = cPkt.getItemAsStringDefault("UserOrg", "");
        m_sUserType     = cPkt.getItemAsStringDefault("UserType", "");
        m_sUserNum      = cPkt.getItemAsStringDefault("UserNum", "");
        m_sPhoneNum     = cPkt.getItemAsStringDefault("PhoneNum", "");
        BPowerAuthList cList = new BPowerAuthList();
        for (int i = 0, nCount = cPkt.getItemAsIntDefault("auth.count", 0); i < nCount; i++)
        {
            String sPre = "auth." + i + ".";
            BPowerAuthItem cItem = new BPowerAuthItem();
            cItem.setItemNum(cPkt.getItemAsString(sPre + "ItemNum"));
            cItem.setItemName(cPkt.getItemAsString(sPre + "ItemName"));
            cItem.setType(cPkt.getItemAsString(sPre + "Type"));
            cItem.setOwner(cPkt.getItemAsString(sPre + "Owner"));
            cItem.setFileName(cPkt.getItemAsString(sPre + "FileName"));
            cItem.setParams(cPkt.getItemAsString(sPre + "Params"));
            cItem.setFolder(cPkt.getItemAsString(sPre + "Folder"));
            cItem.setExecTime(cPkt.getItemAsString(sPre + "ExecTime"));
            cItem.setIcon(cPkt.getItemAsString(sPre + "Icon"));
            cItem.setIconFlag(cPkt.getItemAsString(sPre + "IconFlag"));
            cItem.setStatus(cPkt.getItemAsString(sPre + "Status"));
            cItem.setFlags(cPkt.getItemAsIntDefault(sPre + "Flags", 0));
            cItem.setLevel(cPkt.getItemAsInt(sPre + "Level"));
            cList.add(cItem);
        }
        m_cAuthList = cList;
        return 0;
    }

    private String getTaskPath(String sUser)
    {
        return Delphi.NoNullString(m_cMobile.getProperty(BPowerMobile.IDENT_SDPATH))
                + "bpower/bgtask/" + sUser + "/";
    }

    // ------------------------------------------------------------------ user data

    public String getUserName()
    {
        return m_sUserName;
    }

    public String getUserFullName()
    {
        return m_sUserFullName;
    }

    public String getUserOrg()
    {
        return m_sUserOrg;
    }

    public String getUserType()
    {
        return m_sUserType;
    }

    public String getUserNum()
    {
        return m_sUserNum;
    }

    public String getPhoneNum()
    {
        return m_sPhoneNum;
    }

    /**
     * 用户参数, 键如 "全局参数.登录时间差"; 没有时为 null.
     */
    public String getUserPropertyStr(String sKey)
    {
        return m_cProps.get(sKey);
    }

    public void setUserPropertyStr(String sKey, String sValue)
    {
        m_cProps.put(sKey, sValue);
    }

    public BPowerAuthList getAuthList()
    {
        return m_cAuthList;
    }

    // ------------------------------------------------------------------ background tasks

    public BPowerBGTaskOp getTaskOp()
    {
        return m_cTaskOp;
    }

    public BPowerBGTask addTask(String sID, String sCustomID, String sTitle, String sOpenWith,
                                int nPriority, ArrayList<BPowerPacket> cPktList, boolean bReady)
    {
        return addTaskWithFlags(sID, sCustomID, sTitle, sOpenWith, nPriority, cPktList, bReady, 0);
    }

    public BPowerBGTask addTaskWithFlags(String sID, String sCustomID, String sTitle, String sOpenWith,
                                         int nPriority, ArrayList<BPowerPacket> cPktList, boolean bReady,
                                         int nFlags)
    {
        BPowerBGTask cTask = m_cTaskOp.addTask(sID, sCustomID, sTitle, sOpenWith, nPriority,
                cPktList, bReady, nFlags);
        if (cTask != null && bReady)
            m_cRPC.setBGTaskCountdown(0);
        return cTask;
    }

    /**
     * 按自定义 ID 和状态 (255 为任意状态) 找任务.
     */
    public BPowerBGTask findTask(String sCustomID, int nState)
    {
        BPowerBGTask Result = null;
        m_cTaskOp.lock();
        try
        {
            for (int i = 0, nSize = m_cTaskOp.getTaskCount(); i < nSize; i++)
            {
                BPowerBGTask cTask = m_cTaskOp.getTask(i);
                if (sCustomID.equals(cTask.getCustomID())
                        && (nState == BPowerBGTask.TASK_STATE_ALL || cTask.getState() == nState))
                {
                    Result = cTask;
                    break;
                }
            }
        }
        finally
        {
            m_cTaskOp.unlock();
        }
        return Result;
    }

    /**
     * 后台任务在 nSecond 秒后发送 (0 为立即).
     */
    public void setBGTaskCountdown(int nSecond)
    {
        m_cRPC.setBGTaskCountdown(nSecond);
    }

    public boolean getBackgroundTaskPaused()
    {
        return m_cRPC.getBGTaskPaused();
    }

    public void setBackgroundTaskPaused(boolean bPaused)
    {
        m_cRPC.setBGTaskPaused(bPaused);
    }

    /**
     * 取手机的 GPS 位置和基站, 以 移动设备管理器.保存位置 报告: bSubmitDirect 为真时直接发送,
     * 否则作为隐藏的后台任务排队.
     */
    public void saveUserPosition(boolean bSubmitDirect)
    {
        if (!m_bLogined)
            return;
        BPowerGPSInfo cGPS = new BPowerGPSInfo();
        BPowerCellItem cCell = new BPowerCellItem();
        boolean bGPS = false;
        try
        {
            bGPS = m_cMobile.getGPSInfo(cGPS);
            m_cMobile.getCurrentCell(cCell);
        }
        catch (Exception e)
        {
            logException(e);
        }
        BPowerPacket cPkt = BPowerRPC.newPacket("移动设备管理器", "保存位置");
        cPkt.addParam("Lat", cGPS.Latitude);
        cPkt.addParam("Lng", cGPS.Longitude);
        cPkt.addParam("MNC", cCell.Mnc);
        cPkt.addParam("LAC", cCell.Lac);
        cPkt.addParam("CellID", cCell.Cid);
        cPkt.addParam("UserStatus", 0);
        cPkt.addParam("GPSStatus", bGPS ? 1 : 0);
        if (bSubmitDirect)
            m_cRPC.call(cPkt, null, null, false);
        else
        {
            ArrayList<BPowerPacket> cList = new ArrayList<BPowerPacket>();
            cList.add(cPkt);
            addTaskWithFlags(BPowerBGTask.generateUniqueID(), "保存位置", "保存位置", "", 0, cList,
                    true, BPowerBGTask.TASK_FLAG_HIDDEN);
        }
    }

    // ------------------------------------------------------------------ activity events

    public void onSysStart()
    {
        m_cMobile.onSysStart();
    }

    public void onSysRestart()
    {
        m_cMobile.onSysRestart();
    }

    public void onSysResume()
    {
        m_cMobile.onSysResume();
    }

    public void onSysPause()
    {
        m_cMobile.onSysPause();
    }

    public void onSysStop()
    {
        m_cMobile.onSysStop();
    }

    public void onSysDestroy()
    {
        m_cMobile.onSysDestroy();
    }
}
