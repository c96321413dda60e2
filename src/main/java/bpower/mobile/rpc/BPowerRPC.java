/*
 * Runs a client RPC connection on a sender thread (run), a reader thread per connection and a
 * notifier thread. The sender connects on demand and sends queued requests, background-task blocks
 * and heartbeats. The reader decodes frames and dispatches them. A request goes from call into the
 * pipeline's request queue, and sendRequest moves it to the wait queue and m_cSent before writing;
 * dispatch removes it when the reply comes. closeConnection bumps m_nConnGen and requeues
 * unanswered requests, and start must run before anything is sent.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.packet.BPowerPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * RPC 连接: 拥有传输信道、拨号器、请求/等待队列、通知线程和后台任务发送器.
 *</p>
 * 发送线程 (run) 负责连接、按队列发送请求帧、发送后台任务数据块和心跳; 接收线程逐帧读取,
 * 结果交给等待项, 无人等待的包 (服务器推送) 交给通知线程. 帧 = 28 字节 BPCommHeader + 一个
 * 完整的 BPowerPacket (saveToStream), 包不分帧.
 */
public class BPowerRPC extends BPowerObject implements Runnable {

    /** 帧命令: 调用与应答 */
    static final int CMD_CALL = 0;
    /** 帧命令: 服务器推送 */
    static final int CMD_PUSH = BPowerPacket.CMD_SERVER_PUSH;
    /** 单帧数据的上限 */
    static final int MAX_FRAME_SIZE = 64 << 20;
    /** 进度回报和读写的块大小 */
    static final int IO_BLOCK_SIZE = 8192;
    /** 后台任务每块的字节数 */
    static final int BG_BUF_SIZE = 4096;
    /**
     * Passed to the transfer's connect. A failed attempt schedules the next one RECONNECT_MS
     * later.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Delay before retrying a failed connect. It is also the back-off for background-task blocks
     * after a failed result or send.
     */
    static final int RECONNECT_MS = 5000;
    /**
     * After this many milliseconds without a frame sent or received, the sender thread asks the
     * transfer for a heartbeat.
     */
    static final int HEARTBEAT_MS = 30000;
    /** 没有后台任务可发时, 下次检查的间隔 */
    static final int BG_IDLE_MS = 60000;

    private BPowerSystemParameters m_cParams;
    private BPowerDialer m_cDialer;
    private BPowerTransfer m_cTransfer;
    /**
     * Request and wait queues shared by callers of call, the sender thread and the reader thread.
     */
    private BPowerRPCPipeline m_cPipeline = new BPowerRPCPipeline();
    private BPowerCommNotifier m_cNotifier = new BPowerCommNotifier();
    private BPowerBGTaskCtrl m_cBGCtrl;
    /** 已发送、尚未收到应答的请求, 断线时放回请求队列 */
    private final HashMap<Integer, BPowerAsyncRPCRequest> m_cSent = new HashMap<Integer, BPowerAsyncRPCRequest>();

    /**
     * Set by start and cleared by stop, which both use it to ignore repeated calls.
     */
    private Thread m_cThrd;
    private Thread m_cNotifyThrd;
    /**
     * Streams of the current connection, set and cleared under this object's lock. sendRequest
     * copies m_cOut to a local, so a close on another thread cannot null it mid-write.
     */
    private InputStream m_cIn;
    private OutputStream m_cOut;
    /** 0 运行, 1 请求退出, 2 已退出 */
    private volatile int m_nQuit = 2;
    /**
     * Set by notifyConnect and cleared by notifyDisconnect and stop; the sender thread only dials
     * while it is true.
     */
    private volatile boolean m_bWantConnect;
    private volatile boolean m_bConnected;
    /** 连接的代数, 接收线程只处理自己那一代连接的断开 */
    private int m_nConnGen;
    /**
     * Earliest time in milliseconds for the next connect attempt; 0 means at once.
     */
    private volatile long m_nNextConnect;
    /**
     * Time of the last frame sent or received, from which run decides when a heartbeat is due.
     */
    private volatile long m_nLastAction;
    private int m_nNextRID;
    private String m_sLastError;

    /** 每次连上后首先发送的登录包 */
    private BPowerPacket m_cLoginPkt;
    private BPowerRPCResultNotify m_iLoginNotify;

    /**
     * setBGTaskUser sets this switch and setBGTaskPaused sets the pause. m_nBGNext is the earliest
     * time at which checkBGTask may queue another block.
     */
    private volatile boolean m_bBGEnabled;
    private volatile boolean m_bBGPaused;
    private volatile long m_nBGNext;
    /** 后台任务块的应答, 由发送线程处理 (回调在等待队列的锁内, 不在其中做文件操作) */
    private volatile BPowerPacket m_cBGReply;
    private final BPowerRPCResultNotify m_iBGResult = new BPowerRPCResultNotify() {
        @Override
        public int onResultArrival(int nRID, BPowerPacket cPkt, int nFlags) {
            // Only stores the reply; the sender thread takes it in checkBGTask.
            m_cBGReply = cPkt;
            return 0;
        }
    };

    public BPowerRPC(BPowerSystemParameters cParams, BPowerDialer cDialer, BPowerBGTaskOp cOp) {
        m_cParams = cParams;
        m_cDialer = cDialer;
        m_cTransfer = new BPowerSocketTransfer(cParams);
        // Without a BPowerBGTaskOp no controller exists, so checkBGTask always returns false.
        if (cOp != null)
            m_cBGCtrl = new BPowerBGTaskCtrl(cOp, BG_BUF_SIZE);
    }

    public static BPowerPacket newPacket(String sObj, String sFunc) {
        return new BPowerPacket(sObj, sFunc);
    }

    // ---------------------------------------------------------------- life cycle

    public void start() {
        if (m_cThrd != null)
            return;
        // Set before either thread starts, because both run and readLoop leave their loops as soon
        // as it is non-zero.
        m_nQuit = 0;
        m_cNotifier.beforeRun();
        m_cNotifyThrd = new Thread(m_cNotifier, "BPowerCommNotifier");
        m_cNotifyThrd.start();
        m_cThrd = new Thread(this, "BPowerRPC");
        m_cThrd.start();
    }

    public void stop() {
        if (m_cThrd == null)
            return;
        // Quit is flagged and dialling disabled before the close, so the sender thread does not
        // redial. bNotify is false, so no disconnect event is queued.
        m_nQuit = 1;
        m_bWantConnect = false;
        closeConnection(3, false);
        m_cNotifier.notifyQuit();
        try {
            // Each join waits at most 3 s, and m_nQuit becomes 2 even if a thread has not finished
            // by then.
            m_cThrd.join(3000);
            m_cNotifyThrd.join(3000);
        } catch (InterruptedException e) {
        }
        m_cThrd = null;
        m_cNotifyThrd = null;
        m_nQuit = 2;
    }

    public int getQuitFlag() {
        return m_nQuit;
    }

    public void addToWatchDog(BPowerWatchDog iDog) {
        iDog.addObject(m_cPipeline);
        iDog.addObject(m_cDialer);
        if (m_cBGCtrl != null)
            iDog.addObject(m_cBGCtrl);
    }

    // ---------------------------------------------------------------- connection

    /**
     * 请求连接 (异步). 已连接时返回 0, 否则返回 49153 (正在连接).
     */
    public int notifyConnect() {
        if (m_bConnected)
            return 0;
        m_bWantConnect = true;
        // Clearing the retry time lets the sender thread try at once instead of waiting out a
        // pending delay.
        m_nNextConnect = 0;
        return 49153;
    }

    public void notifyDisconnect(int nLevel) {
        // Dialling is disabled first, because closeConnection resets m_nNextConnect to 0 and would
        // otherwise trigger an immediate redial.
        m_bWantConnect = false;
        closeConnection(nLevel, true);
        m_cDialer.notifyDisconnect();
    }

    /**
     * 1 已连接, 0 未连接
     */
    public int isConnected() {
        return m_bConnected ? 1 : 0;
    }

    public String getConnectionName() {
        return m_cDialer.getConnectionName();
    }

    public String getLastError() {
        return m_sLastError;
    }

    /**
     * 设置 (或以 null 清除) 登录包: 每次连上后它排在请求队列之首, 应答交给 iNotify.
     * 已连接时立即排入.
     */
    public synchronized void setLoginPacket(BPowerPacket cPkt, BPowerRPCResultNotify iNotify, boolean bSendNow) {
        // This method shares this object's lock with the connected step in doConnect, so a new
        // packet is either seen by doConnect when it queues the login, or finds m_bConnected
        // already set here.
        m_cLoginPkt = cPkt;
        m_iLoginNotify = iNotify;
        if (bSendNow && m_bConnected && cPkt != null)
            queueLogin();
    }

    /**
     * Callers hold this object's lock and have checked that m_cLoginPkt is non-null. The packet
     * gets a fresh RPC ID each time and is queued at the head, so it goes out before any waiting
     * request.
     */
    private void queueLogin() {
        BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
        cReq.Packet = m_cLoginPkt;
        cReq.NotifyWhat = m_iLoginNotify;
        cReq.RpcID = nextRID();
        m_cLoginPkt.setRPCID(cReq.RpcID);
        m_cPipeline.addToRequestQueue(cReq, true);
    }

    /**
     * Runs on the sender thread and blocks in connect for up to CONNECT_TIMEOUT_MS.
     */
    private void doConnect() {
        String sHost = m_cParams.getConnectedHost();
        int nPort = m_cParams.getConnectedPort();
        try {
            // Missing address data and a dialer refusal are thrown as IOException so they take the
            // same failure path: error text, retry after RECONNECT_MS and a notifier message.
            if (sHost == null || sHost.length() == 0 || nPort <= 0)
                throw new IOException("没有配置服务器地址");
            if (!m_cDialer.beforeConnection(sHost, nPort))
                throw new IOException("网络不可用");
            m_cTransfer.initTransfer();
            m_cTransfer.connect(sHost, nPort, CONNECT_TIMEOUT_MS);
            final InputStream cIn = m_cTransfer.getInputStream();
            final int nGen;
            // stop may have run while connect was blocking. Checking m_nQuit under the lock that
            // closeConnection also takes means the new socket is either dropped here or seen as
            // connected by stop.
            synchronized (this) {
                if (m_nQuit != 0) {
                    try {
                        m_cTransfer.disconnect(3);
                    } catch (IOException e) {
                    }
                    return;
                }
                m_cIn = cIn;
                m_cOut = m_cTransfer.getOutputStream();
                m_bConnected = true;
                // The new generation is captured for the reader thread, so it can later tell
                // whether its connection is still the current one.
                nGen = ++m_nConnGen;
                if (m_cLoginPkt != null)
                    queueLogin();
            }
            m_nLastAction = System.currentTimeMillis();
            m_cParams.setConnectionName(m_cDialer.getConnectionName());
            // One reader per connection, which ends when its stream fails, including when that
            // connection is closed.
            Thread cReader = new Thread("BPowerRPCReader") {
                @Override
                public void run() {
                    readLoop(cIn, nGen);
                }
            };
            cReader.start();
            log(String.format("connected %s:%d", sHost, nPort), 0);
            notifyConnectChanged(1);
        } catch (Exception e) {
            m_sLastError = String.format("连接服务器 %s:%d 失败: %s", sHost, nPort, e.getLocalizedMessage());
            log(m_sLastError, -1);
            m_nNextConnect = System.currentTimeMillis() + RECONNECT_MS;
            notifyMessage(1, m_sLastError, 1);
        }
    }

    /**
     * 关闭当前连接. 已发出未应答的请求放回请求队列, 重新连上后再发送 (已取消的除外).
     */
    private void closeConnection(int nLevel, boolean bNotify) {
        // The lock lets only the first of several concurrent closes (read error, send error,
        // failed heartbeat, stop) go further.
        synchronized (this) {
            if (!m_bConnected)
                return;
            m_bConnected = false;
            // Bumping the generation makes the reader of this connection, which fails once the
            // socket closes, skip its own close call.
            ++m_nConnGen;
            m_cIn = null;
            m_cOut = null;
        }
        try {
            m_cTransfer.disconnect(nLevel);
        } catch (IOException e) {
        }
        ArrayList<BPowerAsyncRPCRequest> cList;
        // m_cSent is copied and emptied under its own lock, and the requeueing happens outside it.
        synchronized (m_cSent) {
            cList = new ArrayList<BPowerAsyncRPCRequest>(m_cSent.values());
            m_cSent.clear();
        }
        for (BPowerAsyncRPCRequest cReq : cList) {
            // A request whose wait entry is gone or canceled is dropped, since nothing would take
            // its reply.
            RPCWait cWait = m_cPipeline.findWait(cReq.RpcID);
            // 登录包在重新连上时重新排入
            if (cWait != null && !cWait.Canceled && cReq.Packet != m_cLoginPkt)
                m_cPipeline.putBackToRequestQueue(cReq);
        }
        m_cDialer.afterDisconnect(nLevel);
        // 断线后立即重连一次, 连不上再每 RECONNECT_MS 重试
        m_nNextConnect = 0;
        if (bNotify)
            notifyConnectChanged(0);
    }

    // ---------------------------------------------------------------- calls

    private synchronized int nextRID() {
        // IDs wrap to 1 on overflow, so they are always positive; readLoop and dispatch treat 0 or
        // negative IDs as pushes. For example, after 2147483647 the next ID is 1.
        if (++m_nNextRID <= 0)
            m_nNextRID = 1;
        return m_nNextRID;
    }

    /**
     * 把请求排入队列 (连接后发送).
     * 
     * @return 大于 0 的 RPC ID; 负数为错误码取反
     */
    public int call(BPowerPacket cPkt, BPowerRPCResultNotify iNotify, BPowerRPCProgress iProg, boolean bHead) {
        if (cPkt == null)
            return -59393;
        BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
        cReq.Packet = cPkt;
        cReq.NotifyWhat = iNotify;
        cReq.OnProgress = iProg;
        cReq.RpcID = nextRID();
        // The ID is written into the packet, so writeFrame puts it in the frame header and the
        // reply can be matched to this request.
        cPkt.setRPCID(cReq.RpcID);
        int n = m_cPipeline.addToRequestQueue(cReq, bHead);
        // A queue result of 5 gives -5; a zero result gives the new positive ID.
        return (n == 0) ? cReq.RpcID : -n;
    }

    public boolean cancelRequest(int nRID) {
        // Removing the request from m_cSent first keeps a later disconnect from putting the
        // canceled request back in the queue.
        synchronized (m_cSent) {
            m_cSent.remove(nRID);
        }
        return m_cPipeline.cancelRequest(nRID);
    }

    private void sendRequest(BPowerAsyncRPCRequest cReq) {
        OutputStream cOut = m_cOut;
        // When not connected, the request goes back to the head of the queue and waits for the
        // next connection.
        if (cOut == null || !m_bConnected) {
            m_cPipeline.addToRequestQueue(cReq, true);
            return;
        }
        // The wait entry and the m_cSent record are made before the write, because the reader
        // thread may receive the reply before writeFrame returns.
        int n = m_cPipeline.addToWaitQueue(cReq);
        if (n != 0) {
            // A non-zero result drops the request, and a notifier message carries that code.
            notifyMessage(2, String.format("请求被丢弃: %d", n), 1);
            return;
        }
        synchronized (m_cSent) {
            m_cSent.put(cReq.RpcID, cReq);
        }
        try {
            writeFrame(cOut, cReq.Packet, false, cReq.OnProgress);
            m_nLastAction = System.currentTimeMillis();
        } catch (IOException e) {
            m_sLastError = e.getLocalizedMessage();
            // A failed write closes the connection, which puts this request back in the queue
            // because it is already in m_cSent.
            closeConnection(2, true);
        }
    }

    /**
     * 写一帧: 头部 (CW 或 AW, 命令 = 包的命令, packetID = 包的 RPC ID) 和整个包.
     */
    static void writeFrame(OutputStream cOut, BPowerPacket cPkt, boolean bReply, BPowerRPCProgress iProg)
            throws IOException {
        // The packet is serialised to memory first so the header can carry its exact length;
        // getOutputSize only sets the buffer's initial capacity.
        ByteArrayOutputStream cBuf = new ByteArrayOutputStream(cPkt.getOutputSize(true, false));
        cPkt.saveToStream(cBuf, false);
        byte[] yData = cBuf.toByteArray();
        BPCommHeader cHead = new BPCommHeader();
        if (bReply)
            cHead.getBuffer()[0] = 'A';
        cHead.setFlags(cPkt.getSendFlags());
        cHead.setCmdCodeSizeID(cPkt.getCommand(), yData.length, cPkt.getRPCID());
        cHead.setPacketSize(yData.length);
        // Locking on the stream keeps the header and body of one frame together if writeFrame is
        // called from several threads.
        synchronized (cOut) {
            cOut.write(cHead.getBuffer());
            // Written in IO_BLOCK_SIZE blocks with a progress call after each. For example, 20000
            // bytes go out as 8192, 8192 and 3616.
            for (int nOfs = 0; nOfs < yData.length; nOfs += IO_BLOCK_SIZE) {
                int n = Math.min(IO_BLOCK_SIZE, yData.length - nOfs);
                cOut.write(yData, nOfs, n);
                if (iProg != null)
                    iProg.onRPCProgress(4, yData.length, nOfs + n, 0);
            }
            cOut.flush();
        }
    }

    /**
     * 读一帧的头部. 流结束时抛出 EOFException, 标志或长度不对时抛出 IOException.
     */
    static BPCommHeader readHeader(InputStream cIn) throws IOException {
        BPCommHeader cHead = new BPCommHeader();
        readFully(cIn, cHead.getBuffer(), BPCommHeader.COMM_HEAD_SIZE);
        if (!cHead.isValidHead())
            throw new IOException("帧标志错误");
        int nSize = cHead.getSize();
        // A size outside 0 to 67108864 is rejected before any buffer is allocated, so a corrupt
        // header cannot request a huge array.
        if (nSize < 0 || nSize > MAX_FRAME_SIZE)
            throw new IOException("帧长度错误: " + nSize);
        return cHead;
    }

    /**
     * 读一帧的数据并解析成包; 包的命令和 RPC ID 取自帧头.
     */
    static BPowerPacket readPacket(InputStream cIn, BPCommHeader cHead, BPowerRPCProgress iProg)
            throws IOException {
        int nSize = cHead.getSize();
        // A frame of size 0 skips the loop and is parsed from an empty buffer.
        byte[] yData = new byte[nSize];
        if (iProg != null)
            iProg.onRPCProgress(0, nSize, 0, 0);
        for (int nOfs = 0; nOfs < nSize; ) {
            int n = readFully(cIn, yData, nOfs, Math.min(IO_BLOCK_SIZE, nSize - nOfs));
            nOfs += n;
            if (iProg != null)
                iProg.onRPCProgress(1, nSize, nOfs, 0);
        }
        BPowerPacket cPkt = new BPowerPacket();
        ByteArrayInputStream cStm = new ByteArrayInputStream(yData);
        cPkt.loadFromStream(cStm);
        // Bytes left after the packet are a framing error, and through readLoop the exception
        // closes the connection.
        if (cStm.available() != 0)
            throw new IOException("帧长度与包长度不符");
        // The header's command and ID override the packet's own, so dispatch matches replies by
        // the frame's packetID.
        cPkt.setCommand(cHead.getCmdCode());
        cPkt.setRPCID(cHead.getPacketID());
        return cPkt;
    }

    private static int readFully(InputStream cIn, byte[] yBuf, int nLen) throws IOException {
        return readFully(cIn, yBuf, 0, nLen);
    }

    private static int readFully(InputStream cIn, byte[] yBuf, int nOfs, int nLen) throws IOException {
        int nDone = 0;
        while (nDone < nLen) {
            // read may return fewer bytes than asked for, so it loops. A result of -1 becomes
            // EOFException, so readLoop treats a closed socket like any other read error.
            int n = cIn.read(yBuf, nOfs + nDone, nLen - nDone);
            if (n < 0)
                throw new java.io.EOFException("连接已断开");
            nDone += n;
        }
        return nDone;
    }

    private void readLoop(InputStream cIn, int nGen) {
        try {
            while (m_nQuit == 0) {
                BPCommHeader cHead = readHeader(cIn);
                int nRID = cHead.getPacketID();
                // The wait entry is looked up before the body is read so that a large reply can
                // report its download progress to the caller's BPowerRPCProgress.
                RPCWait cWait = (nRID > 0) ? m_cPipeline.findWait(nRID) : null;
                BPowerPacket cPkt = readPacket(cIn, cHead, (cWait != null) ? cWait.OnProg : null);
                m_nLastAction = System.currentTimeMillis();
                dispatch(cPkt);
            }
        } catch (Exception e) {
            // Only the reader of the current generation closes the connection; a reader left from
            // an already closed connection exits quietly.
            if (nGen == m_nConnGen) {
                m_sLastError = e.getLocalizedMessage();
                log("read: " + m_sLastError, -1);
                closeConnection(2, true);
            }
        }
    }

    /**
     * 应答交给等待它的请求; 没有等待项的包交给通知线程 (推送为标志 0, 迟到的应答为标志 1).
     */
    void dispatch(BPowerPacket cPkt) {
        int nRID = cPkt.getRPCID();
        synchronized (m_cSent) {
            // The answered request leaves m_cSent first, so a later disconnect does not resend it.
            m_cSent.remove(nRID);
        }
        // A wait that was canceled swallows the reply, and no notifier event is sent for it.
        RPCWait cWait = (nRID > 0) ? m_cPipeline.waitCanceled(nRID) : null;
        if (cWait == null) {
            BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
            cEvent.Packet = cPkt;
            cEvent.PacketFlags = (nRID > 0) ? 1 : 0;
            m_cNotifier.addEvent(cEvent);
        } else if (!cWait.Canceled)
            m_cPipeline.resultArrival(cPkt);
    }

    // ---------------------------------------------------------------- notify

    public boolean regNotify(BPowerCommNotify iNotify) {
        return m_cNotifier.addNotify(iNotify);
    }

    public boolean unregNotify(BPowerCommNotify iNotify) {
        return m_cNotifier.removeNotify(iNotify);
    }

    public void notifyMessage(int nCode, String sMsg, int nLevel) {
        BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
        cEvent.MsgCode = nCode;
        cEvent.Msg = sMsg;
        cEvent.MsgLevel = nLevel;
        m_cNotifier.addEvent(cEvent);
    }

    private void notifyConnectChanged(int nLevel) {
        BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
        cEvent.ConnectLevel = nLevel;
        m_cNotifier.addEvent(cEvent);
    }

    // ---------------------------------------------------------------- background tasks

    public void setBGTaskUser(String sUser, boolean bEnabled) {
        if (m_cBGCtrl != null)
            m_cBGCtrl.setUser(sUser);
        m_bBGEnabled = bEnabled;
        m_nBGNext = 0;
    }

    public void setBGTaskCountdown(int nSecond) {
        // The 1000L keeps the product in long; as int, nSecond * 1000 would overflow above 2147483
        // s.
        m_nBGNext = System.currentTimeMillis() + nSecond * 1000L;
    }

    public boolean getBGTaskPaused() {
        return m_bBGPaused;
    }

    public void setBGTaskPaused(boolean bPaused) {
        m_bBGPaused = bPaused;
    }

    /**
     * 发送线程调用: 先处理上一块的应答, 没有正在发送的块时取下一块排入请求队列.
     * 返回 true 表示排入了.
     */
    private boolean checkBGTask() {
        if (m_cBGCtrl == null)
            return false;
        // The reply is read from the volatile field and cleared before processing, so each reply
        // is processed once. A non-negative result allows the next block at once, while a negative
        // one waits RECONNECT_MS.
        BPowerPacket cReply = m_cBGReply;
        if (cReply != null) {
            m_cBGReply = null;
            int n = m_cBGCtrl.processResult(cReply);
            m_nBGNext = (n >= 0) ? 0 : System.currentTimeMillis() + RECONNECT_MS;
        }
        int nRID = m_cBGCtrl.getRID();
        // A non-zero RID means a block is in flight, and nothing new is queued until its reply
        // arrives or its loss is detected. A pending request count also blocks the reset, because
        // the block may still sit in the request queue.
        if (nRID != 0) {
            // 等待项已被看门狗丢弃且没有排队: 该块不会再有应答
            if (m_cPipeline.findWait(nRID) == null && m_cPipeline.getRequestCount() == 0
                    && m_cBGReply == null)
                m_cBGCtrl.setRID(0);
            else
                return false;
        }
        if (!m_bBGEnabled || m_bBGPaused || System.currentTimeMillis() < m_nBGNext)
            return false;
        int n = m_cBGCtrl.getPacketDataState();
        // When n is -1 the next check waits BG_IDLE_MS (60 s). Any other non-positive state, or a
        // rejected call, waits RECONNECT_MS (5 s).
        if (n > 0) {
            nRID = call(m_cBGCtrl.getSendPacket(), m_iBGResult, null, false);
            if (nRID > 0) {
                m_cBGCtrl.setRID(nRID);
                return true;
            }
        }
        m_nBGNext = System.currentTimeMillis() + ((n == -1) ? BG_IDLE_MS : RECONNECT_MS);
        return false;
    }

    // ---------------------------------------------------------------- sender thread

    @Override
    public void run() {
        while (m_nQuit == 0) {
            try {
                // While disconnected, the thread dials when wanted and the retry time has passed,
                // and otherwise polls every 100 ms.
                if (!m_bConnected) {
                    if (m_bWantConnect && System.currentTimeMillis() >= m_nNextConnect)
                        doConnect();
                    else
                        Thread.sleep(100);
                    continue;
                }
                // 后台任务块在途时短轮询, 应答一到即发下一块
                boolean bBGWait = m_cBGCtrl != null && m_cBGCtrl.getRID() != 0;
                BPowerAsyncRPCRequest cReq = m_cPipeline.getNextRequest(bBGWait ? 10 : 200);
                // Queued requests go before background blocks and heartbeats, so a busy queue
                // holds back both.
                if (cReq != null) {
                    sendRequest(cReq);
                    continue;
                }
                if (checkBGTask())
                    continue;
                // m_nLastAction is updated before the heartbeat, so a slow heartbeat is not
                // started again on the next pass.
                if (System.currentTimeMillis() - m_nLastAction > HEARTBEAT_MS) {
                    m_nLastAction = System.currentTimeMillis();
                    // After a failed heartbeat closes the connection, the thread redials at once,
                    // because m_bWantConnect stays set and closeConnection reset m_nNextConnect to
                    // 0.
                    if (!m_cTransfer.sendHeartBeat())
                        closeConnection(2, true);
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                // Other exceptions are logged and the loop carries on, so one failure does not end
                // the sender thread.
                logException(e);
            }
        }
    }
}
