/*
 * Uploads queued background tasks to a server in chunks. getPacketDataState picks or continues a
 * task from the BPowerBGTaskOp and serializes its next packet into an in-memory stream. It then
 * builds a "bgtx" send packet with at most m_nBufSize data bytes plus position and flag
 * parameters. The caller sends getSendPacket and passes the server's reply to processResult, which
 * advances, rewinds, repositions, finishes or fails the task. Both calls read and change the
 * current task, the stream position and the error count, so their order decides what is sent next;
 * the watchdog hooks count idle minutes and poll the task store after a long pause.
 */
package bpower.mobile.rpc;

import bpower.common.InputOutputMemoryStream;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerBGTaskPacketItem;
import bpower.mobile.packet.BPowerPacket;

import java.io.IOException;

class BPowerBGTaskCtrl extends BPowerObject implements BPowerWatchable {

    // 非正常结果码
    static final int CT_RET_RESEND_PACKET = -1;
    static final int CT_RET_RESEND_TASK = -2;
    static final int CT_RET_DELETE_TASK = -3;
    static final int CT_RET_ERROR = -9;

    /**
     * Bits OR-ed into each chunk's "f" parameter: BEG_PACKET when sending starts at offset 0,
     * BEG_TASK for packet index 0, DONE_PACKET when the chunk carries the packet's remaining
     * bytes, DONE_TASK when no packet follows, DEL_TASK_AFTER when task flag bit 2 is also set.
     */
    static final int CT_FLAG_BEG_PACKET = 0x0001;
    static final int CT_FLAG_BEG_TASK = 0x0002;
    static final int CT_FLAG_DONE_PACKET = 0x0004;
    static final int CT_FLAG_DONE_TASK = 0x0008;
    static final int CT_FLAG_DEL_PACKET = 0x0010;
    static final int CT_FLAG_DEL_TASK = 0x0020;
    static final int CT_FLAG_DEL_TASK_AFTER = 0x0040;

    // 正常结果码
    static final int CT_RET_OK = 0;
    /**
     * processResult reads these from the reply's "r" item only when the result item is 1; the
     * negative codes above go through the same switch.
     */
    static final int CT_RET_MOVE_TO_OFFSET = 1;
    static final int CT_RET_MOVE_TO_PACKET = 2;
    static final int CT_RET_DONE_PACKET = 3;
    static final int CT_RET_DONE_TASK = 4;
    static final int CT_RET_DONE_ALL = 5;

    /**
     * Id of the RPC awaiting a reply; processResult zeroes it when a reply carries the same id.
     */
    private int m_nRID;
    private BPowerBGTask m_cCurTask;
    /**
     * Consecutive error replies for the current task; reset by a good reply or a new task, and the
     * fifth one fails the task.
     */
    private int m_nCurTaskError;
    /**
     * Holds the serialized current packet; its position marks how far the packet has been handed
     * out, and available() gives what is left.
     */
    private InputOutputMemoryStream m_cStream;
    private BPowerPacket m_cDataPkt;
    private BPowerBGTaskOp m_cOp;
    /**
     * Maximum payload bytes per outgoing chunk.
     */
    private int m_nBufSize;
    /**
     * Minutes without activity, counted by the watchdog and reset by every send preparation or
     * reply.
     */
    private int m_nIdle;
    private long m_nCurChecksum;

    /**
     * Whole-task size captured when a task starts, used as the denominator of getSentPercent.
     */
    int m_nTaskTotalSize;
    protected String m_sUser;

    public BPowerBGTaskCtrl(BPowerBGTaskOp cOp, int nBufSize) {
        m_nBufSize = nBufSize;
        m_cOp = cOp;
        m_cStream = new InputOutputMemoryStream(8192);
    }

    /**
     * Drops the current task and buffered data without marking the task finished, and forgets the
     * pending RPC id.
     */
    public void clear() {
        m_cOp.clear();
        m_cCurTask = null;
        m_nCurTaskError = 0;
        m_cStream.clear();
        m_nRID = 0;
    }

    public int getRID() {
        return m_nRID;
    }

    public void setRID(int nRID) {
        m_nRID = nRID;
    }

    public void setUser(String sUser) {
        m_sUser = sUser;
    }

    /**
     * Marks the current task by nCode: 0 as sent, 2 as done, one specific negative code as a
     * processing error, and anything else as an error carrying sError. It then hands the task back
     * to the store, discards buffered bytes and detaches it; returns false when there was no task
     * to close.
     */
    public boolean doneTask(int nCode, String sError) {
        boolean hasCurrentTask = false;
        if (m_cCurTask != null) {
            switch (nCode) {
                case -2147467259:
                    m_cCurTask.setProcessError(nCode, sError);
                    break;
                case 0:
                    m_cCurTask.setIsSent();
                    break;
                case 2:
                    m_cCurTask.setIsDone();
                    break;
                default:
                    m_cCurTask.setIsError(nCode, sError);
                    break;
            }
            m_cOp.doneTask(m_cCurTask);
            m_cStream.setSize(0);
            m_cCurTask.updatePercent(100);
            m_cCurTask = null;
            m_nCurTaskError = 0;
            hasCurrentTask = true;
        }
        return hasCurrentTask;
    }

    /**
     * True while the current packet has more than nIgnoreSize unsent bytes. Otherwise it returns
     * whether the task has another packet, so passing the size of the chunk about to go asks
     * whether anything follows it.
     */
    public boolean taskHasData(int nIgnoreSize) {
        if (m_cCurTask == null) return false;
        return m_cStream.available() <= nIgnoreSize ? m_cCurTask.hasNextPacket() : true;
    }

    private void readDataToBeSent(int nFlags) {
        // Rebuilds the outgoing packet on each call with task id, packet count and index, add
        // time, the packet checksum, and the stream's size and offset ahead of the data, so the
        // server can place the chunk.
        m_cDataPkt = BPowerRPC.newPacket("<AS>", "bgtx");
        m_cDataPkt.addParam("i", m_cCurTask.getID());
        m_cDataPkt.addParam("n", m_cCurTask.getPacketCount());
        m_cDataPkt.addParam("x", m_cCurTask.getPacketIndex());
        m_cDataPkt.addDateParam("w", m_cCurTask.getAddTime());
        m_cDataPkt.addParam("c", (int) m_nCurChecksum);
        m_cDataPkt.addParam("z", m_cStream.size());
        m_cDataPkt.addParam("o", m_cStream.position());
        try {
            if (m_cStream.position() == 0)
                nFlags |= CT_FLAG_BEG_PACKET;
            if (m_cCurTask.getPacketIndex() == 0)
                nFlags |= CT_FLAG_BEG_TASK;
            int nSize = m_cStream.available();
            // Example with m_nBufSize 4096: 10000 bytes left sends 4096 with no done flag; 3000
            // left sends all 3000 with DONE_PACKET, plus DONE_TASK if taskHasData(3000) finds no
            // next packet.
            if (nSize > m_nBufSize) {
                nSize = m_nBufSize;
            } else {
                nFlags |= CT_FLAG_DONE_PACKET;
                if (!taskHasData(nSize)) {
                    nFlags |= CT_FLAG_DONE_TASK;
                    if ((m_cCurTask.getFlags() & 2) != 0)
                        nFlags |= CT_FLAG_DEL_TASK_AFTER;
                }
            }
            m_cDataPkt.addBinParam("d", m_cStream.getInputStream(), nSize);
        } catch (IOException e) {
            // On a read failure the packet is emptied and gets no "f" flag.
            m_cDataPkt.clear();
            return;
        }
        m_cDataPkt.addParam("f", nFlags);
    }

    /**
     * Adds the size getTotalSize reports for the current packet index to the bytes already
     * consumed from the current packet, as a share of m_nTaskTotalSize: 400 + (200 - 50) over 1000
     * gives 55. Zero when there is no task or no total.
     */
    private int getSentPercent() {
        return ((m_nTaskTotalSize > 0 && m_cCurTask != null) ?
                (m_cCurTask.getTotalSize(m_cCurTask.getPacketIndex(), true) + m_cStream.size() - m_cStream.available()) * 100 / m_nTaskTotalSize : 0);
    }

    /*
     * 0: repositioned, or nothing to do
     * 1: the current task still has data
     * 2: the current task is done
     * 3: everything is done
     * negative: error
     */
    public int processResult(BPowerPacket cPkt) {
        // Any reply counts as activity for the watchdog.
        m_nIdle = 0;
        if (cPkt.getRPCID() == m_nRID) m_nRID = 0;
        int Result = 0;
        String sError = null;
        // Result item 0 is success, 1 is an error whose "r" item says how to recover, and any
        // other value fails the task with -3.
        int n = cPkt.getResultItem();
        switch (n) {
            case 0: // ok
                m_nCurTaskError = 0;
                m_cCurTask.updatePercent(getSentPercent());
                if (taskHasData(0))
                    Result = 1;
                else {
                    doneTask(0, null);
                    Result = 2;
                }
                break;
            case 1: // error
                // The counter is checked before "r" is read, so the fifth consecutive error reply
                // fails the task with -4 whatever recovery it asks for.
                if (++m_nCurTaskError > 4) {
                    Result = -4;
                    sError = "太多错误";
                } else {
                    Integer N = cPkt.getItemAsInt("r");
                    if (N != null) {
                        // Recovery codes leave the result at 0 unless they move past the packet or
                        // task, or hit a bad parameter.
                        Result = 0;
                        switch (N) {
                            case CT_RET_MOVE_TO_PACKET:
                                N = cPkt.getItemAsInt("i");
                                if (N != null) {
                                    if (m_cCurTask != null) {
                                        // A successful jump empties the stream, so the next
                                        // getPacketDataState serializes the requested packet
                                        // afresh.
                                        if (m_cCurTask.gotoPacket(N)) {
                                            m_cStream.setSize(0);
                                            m_cCurTask.updatePercent(getSentPercent());
                                        } else {
                                            Result = -1;
                                            sError = "非法包下标";
                                        }
                                    } else {
                                        Result = -1;
                                        sError = "当前任务为空";
                                    }
                                } else {
                                    Result = -1;
                                    sError = "缺少参数i";
                                }
                                break;
                            case CT_RET_MOVE_TO_OFFSET:
                                N = cPkt.getItemAsInt("o");
                                if (N != null) {
                                    // The offset is accepted only when seek lands exactly on it;
                                    // the next chunk then resends from there.
                                    if (m_cStream.seek(N, 0) == N) {
                                        m_cCurTask.updatePercent(getSentPercent());
                                    } else {
                                        Result = -1;
                                        sError = "非法偏移值";
                                    }
                                } else {
                                    Result = -1;
                                    sError = "缺少参数o";
                                }
                                break;
                            case CT_RET_DONE_PACKET:
                                // Seeks with origin 2 so the current packet counts as consumed,
                                // then either continues with the next packet or closes the task.
                                m_cStream.seek(0, 2);
                                Result = 1;
                                if (taskHasData(0))
                                    m_cCurTask.updatePercent(getSentPercent());
                                else {
                                    doneTask(0, null);
                                    Result = 2;
                                }
                                break;
                            case CT_RET_DONE_TASK:
                                Result = 2;
                                doneTask(0, null);
                                break;
                            case CT_RET_DONE_ALL:
                                Result = 3;
                                // Closes with code 2, marking the task done rather than sent, and
                                // returns 3.
                                doneTask(2, null);
                                break;
                            case CT_RET_RESEND_TASK:
                                // Emptying the stream and rewinding to the first packet makes the
                                // whole task go again, while Result stays 0.
                                m_cStream.setSize(0);
                                if (m_cCurTask != null)
                                    m_cCurTask.gotoFirstPacket();
                                break;
                            case CT_RET_RESEND_PACKET:
                                // Rewinds the current packet to offset 0 so it is resent from its
                                // start.
                                m_cStream.seek(0, 0);
                                break;
                            case CT_RET_DELETE_TASK:
                                if (m_cCurTask != null) {
                                    // The task is removed from the store instead of being closed
                                    // through doneTask.
                                    m_cOp.deleteTask(m_cCurTask.getID());
                                    m_cCurTask = null;
                                }
                                m_cStream.setSize(0);
                                break;
                            default:
                                Result = -2;
                                sError = "错误参数r";
                                break;
                        }
                    }
                }
                break;
            default:
                Result = -3;
                break;
        }
        // Every negative result closes the task with the reply's result item as the code. The
        // reply's own error text is used unless a local message was set.
        if (Result < 0) {
            if (sError == null)
                sError = cPkt.getBPErrMsg();
            doneTask(n, sError);
        }
        return Result;
    }

    public final BPowerPacket getSendPacket() {
        return m_cDataPkt;
    }

    /**
     * Prepares the next chunk and returns its state: 3 to continue a partly sent packet, or the
     * begin flags (1, or 3 for a task's first packet) when a new packet starts. It returns 0 if a
     * serialized packet is empty, -1 when no task is waiting, -2 when the task has no current
     * item, and -3 when the task is not in state 2 or serialization fails.
     */
    public int getPacketDataState() {
        boolean newTask = false;
        int nFlags;
        int n;
        m_nIdle = 0;
        n = m_cStream.available();
        if (n > 0) {
            // Leftover bytes are sent only while the task is still in state 2; otherwise they are
            // discarded.
            if (m_cCurTask != null && 2 != m_cCurTask.getState()) {
                m_cStream.setSize(0);
                return -3;
            }
            readDataToBeSent(0);
            return 3;
        } else {
            // A new task is fetched when none is active or the active one has left state 2. It is
            // marked sending and rewound, and its total size is taken for progress.
            if (m_cCurTask == null || 2 != m_cCurTask.getState()) {
                m_cCurTask = m_cOp.getNextSendTask();
                if (m_cCurTask == null) return -1;
                m_nCurTaskError = 0;
                m_nTaskTotalSize = m_cCurTask.getTotalSize(-1, true);
                m_cCurTask.updatePercent(0);
                m_cCurTask.setIsSending();
                m_cCurTask.gotoFirstPacket();
                newTask = true;
            }
            if (m_cCurTask != null && 2 != m_cCurTask.getState()) {
                m_cStream.setSize(0);
                return -3;
            }
            BPowerPacket cPkt = m_cCurTask.getNextPacket();
            // If the current task has no packet left, the next task is started the same way; an
            // empty new task ends the call with -1.
            if (null == cPkt) {
                m_cCurTask = m_cOp.getNextSendTask();
                if (m_cCurTask == null) return -1;
                m_nCurTaskError = 0;
                m_nTaskTotalSize = m_cCurTask.getTotalSize(-1, true);
                m_cCurTask.updatePercent(0);
                m_cCurTask.setIsSending();
                cPkt = m_cCurTask.getNextPacket();
                if (null == cPkt) {
                    m_cCurTask = null;
                    return -1;
                }
                newTask = true;
            }
            BPowerBGTaskPacketItem cItem = m_cCurTask.getCurrentItem();
            if (null == cItem) {
                return -2;
            }
            // The item's checksum is kept for the "c" parameter of every chunk of this packet.
            m_nCurChecksum = cItem.getRealCheckSum();
            // The buffer is sized for the full serialized packet before writing and rewound to 0
            // afterwards, so reading starts at its first byte.
            m_cStream.assumeCapacity(cPkt.getOutputSize(true, false));
            m_cStream.setSize(0);
            try {
                cPkt.saveToStream(m_cStream.getOutputStream(), false);
                m_cStream.setPosition(0);
            } catch (Exception e) {
                m_cStream.setSize(0);
                // A serialization failure marks the task as failed with a fixed code and the
                // exception text, then detaches it.
                m_cCurTask.setIsError(57346, e.getLocalizedMessage());
                m_cCurTask = null;
                return -3;
            }
            if (m_cStream.available() > 0) {
                if (newTask)
                    nFlags = CT_FLAG_BEG_PACKET | CT_FLAG_BEG_TASK;
                else
                    nFlags = CT_FLAG_BEG_PACKET;
                readDataToBeSent(nFlags);
                return nFlags;
            }
        }
        return 0;
    }

    @Override
    public String watchIdentifier() {
        return getTag();
    }

    @Override
    public int watchDogMinuteCheck(int nMaxIdle) {
        // Called each minute; after nMaxIdle idle minutes the counter restarts and the store's
        // ready-task count is queried.
        if (++m_nIdle >= nMaxIdle) {
            m_nIdle = 0;
            m_cOp.getReadyTaskCount();
        }
        return 0;
    }

    @Override
    public int onWatchDogAddObject(BPowerWatchDog iDog) {
        return 0;
    }

    @Override
    public int getDefaultMaxIdle(int nDefault) {
        // Ignores nDefault and always asks for five idle minutes.
        return 5;
    }

    @Override
    public void setMaxIdle(int nMaxIdle) {

    }
}
