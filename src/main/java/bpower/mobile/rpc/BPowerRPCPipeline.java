/*
 * Keeps two queues behind one reentrant lock: a request queue of BPowerAsyncRPCRequest objects and
 * a wait queue of RPCWait entries matched by RPC id. A semaphore gains one permit per successful
 * addToRequestQueue, so getNextRequest can block briefly while the queue is empty. addToWaitQueue
 * records a request by the id in its packet, and resultArrival, cancelRequest, waitCanceled and
 * putBackToRequestQueue then resolve, mark or move those entries. The watchdog check ages both
 * queues and drops stale items. A cancel counter, with the time of its first increment, is reset
 * by clear, by resultArrival and by removing a canceled wait entry.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;
import bpower.mobile.packet.BPowerPacket;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 本信道作为 RPC 请求列表以及等待列表．
 *</p>
 */
class BPowerRPCPipeline extends BPowerObject implements BPowerWatchable {
    public BPowerRPCPipeline() {
    }
    /**
     * <p>
     * 清空队列：nFlags 位 1 清空请求队列，位 2 清空等待队列
     *</p>
     */
    public void clear(int nFlags) {
        // Bit 1 also drains every semaphore permit, so later waits in getNextRequest block instead
        // of returning at once. The cancel counter is reset whatever flags are passed; clear(0)
        // does only that.
        lock();
        if ((nFlags & 0x00001) != 0) {
            m_cRequestList.clear();
            while (m_cReqSema.tryAcquire())
                ;
        }
        if ((nFlags & 0x00002) != 0)
            m_cWaitList.clear();
        m_nTempCancelCount = 0;
        unlock();
    }
    /**
     * <p>
     * 获取当前请求队列元素个数．
     *</p>
     */
    public int getRequestCount() {
        // Reads the size without taking the lock.
        return m_cRequestList.size();
    }
    /**
     * <p>
     * 获取当前等待队列元素个数．如果 Canceled 为 true 也算
     *</p>
     */
    public int getWaitCount() {
        // Canceled entries stay in the list until waitCanceled, resultArrival, clear or the
        // watchdog removes them, which is why they are counted.
        return m_cWaitList.size();
    }
    /**
     * <p>
     * 添入请求队列
     *</p>
     * 
     * @param cReq
     *            要加入的请求对象
     * @param bHead
     *            是否添加到头部
     */
    public int addToRequestQueue(BPowerAsyncRPCRequest cReq, boolean bHead) {
        lock();
        // A request that is already queued (matched by equals) is removed first, so adding it
        // again moves it instead of duplicating it.
        int Result = m_cRequestList.indexOf(cReq);
        if (Result >= 0)
            m_cRequestList.remove(Result);
        boolean bSucc;
        if (bHead) {
            bSucc = false;
            // addFirst reports failure only by throwing, so bSucc stays false in that case; offer
            // at the tail returns a boolean instead.
            try {
                m_cRequestList.addFirst(cReq);
                bSucc = true;
            } catch (Exception e) {
            }
        } else {
            bSucc = m_cRequestList.offer(cReq);
        }
        // Each successful add releases exactly one permit for getNextRequest. On failure 57345 is
        // returned and no permit is released.
        if (bSucc) {
            Result = 0;
            m_cReqSema.release();
        } else
            Result = 57345;
        unlock();
        return Result;
    }
    /**
     * <p>
     * 添入等待队列
     *</p>
     * 
     * @param cReq
     *            要加入的请求对象
     */
    public int addToWaitQueue(BPowerAsyncRPCRequest cReq) {
        // Returns 59393 when there is no packet and 59394 when the packet's id is negative; both
        // checks run before the lock is taken.
        if (cReq.Packet == null)
            return 59393;
        int nRID = cReq.Packet.getRPCID();
        if (nRID < 0)
            return 59394;
        lock();
        // Only the id, the time, the result callback and the progress callback are copied; the
        // request itself is not kept. Duplicate ids are not checked.
        RPCWait cWait = new RPCWait();
        cWait.RpcID = nRID;
        cWait.When = System.currentTimeMillis();
        cWait.NotifyWhat = cReq.NotifyWhat;
        cWait.OnProg = cReq.OnProgress;
        int Result = m_cWaitList.offer(cWait) ? 0
                : 57345;
        unlock();
        return Result;
    }
    /**
     * <p>
     * 将链路断开时进入等待队列的请求放回请求队列以待下次连上链路再发送
     *</p>
     */
    public int putBackToRequestQueue(BPowerAsyncRPCRequest cReq) {
        int nRID = cReq.Packet.getRPCID();
        // addToRequestQueue locks again inside this hold, which the reentrant lock allows, so
        // removing every wait entry with this id and re-adding at the head happen as one step.
        lock();
        for (int i = m_cWaitList.size() - 1; i >= 0; --i) {
            RPCWait cWait = m_cWaitList.get(i);
            if (nRID == cWait.RpcID) // 由于链路关闭而不发送了
                m_cWaitList.remove(i);
        }
        int Result = addToRequestQueue(cReq, true);
        unlock();
        return Result;
    }
    /**
     * <p>
     * 取消 RPC 请求：等待队列中的项标记为已取消，请求队列中的项直接移除
     *</p>
     * 
     * @param nRID
     *            RPC ID
     * @return false 如果没有发现或 nRID 不大于 0，true 如果在请求队列或者等待队列中找到
     */
    public boolean cancelRequest(int nRID) {
        // Ids of zero or below return false at once. Matching wait entries are only marked
        // Canceled, so resultArrival later drops them without calling back. Matching queued
        // requests are removed, and they are matched on cReq.RpcID rather than on the packet id.
        if (nRID > 0) {
            boolean Result = false;
            lock();
            int i;
            for (i = m_cWaitList.size() - 1; i >= 0; --i) {
                RPCWait cWait = m_cWaitList.get(i);
                if (nRID == cWait.RpcID) {
                    Result = true;
                    cWait.Canceled = true;
                }
            }
            for (i = m_cRequestList.size() - 1; i >= 0; --i) {
                BPowerAsyncRPCRequest cReq = m_cRequestList.get(i);
                if (nRID == cReq.RpcID) {
                    m_cRequestList.remove(i);
                    Result = true;
                }
            }
            if (Result) {
                // The first successful cancel since the last reset records its time. For example,
                // three cancels give a count of 3, with the time taken at the first.
                if (m_nTempCancelCount == 0)
                    m_dtFirstCancel = System.currentTimeMillis();
                ++m_nTempCancelCount;
            }
            unlock();
            return Result;
        }
        return false;
    }
    /**
     * 寻找等待队列，找 nRID
     */
    public RPCWait findWait(int nRID) {
        // Searches from the front, so it returns the oldest entry with this id, canceled or not,
        // or null if there is none.
        RPCWait Result = null;
        lock();
        int n = m_cWaitList.size();
        for (int i = 0; i < n; ++i) {
            RPCWait cWait = m_cWaitList.get(i);
            if (nRID == cWait.RpcID) {
                Result = cWait;
                break;
            }
        }
        unlock();
        return Result;
    }
    /**
     * <p>
     * 从后往前查找等待队列中的 nRID，已取消的项被移除
     *</p>
     * 
     * @param nRID
     *            RPC ID
     * @return 找到的等待项，当没有找到的时候，Result == null
     */
    public RPCWait waitCanceled(int nRID) {
        RPCWait Result = null;
        lock();
        // Scans from the newest entry back. Each canceled match is removed and resets the counter,
        // and the scan stops at the first match that is not canceled. Example: with entries [B
        // live, A canceled], A is removed, then B is returned.
        for (int i = m_cWaitList.size() - 1; i >= 0; --i) {
            RPCWait cWait = m_cWaitList.get(i);
            if (nRID == cWait.RpcID) {
                Result = cWait;
                if (cWait.Canceled) {
                    m_cWaitList.remove(i);
                    m_nTempCancelCount = 0;
                } else
                    break;
            }
        }
        unlock();
        return Result;
    }
    public int cancelCount() {
        return m_nTempCancelCount;
    }
    public long firstCancelTime() {
        return m_dtFirstCancel;
    }
    /**
     * <p>
     * 返回值：true 表示未取消的等待项的回调返回了 2
     *</p>
     */
    public boolean resultArrival(BPowerPacket cPkt) {
        boolean Result = false;
        lock();
        int nRID = cPkt.getRPCID();
        // Every entry with the packet's id is removed, canceled or not. The callback runs with
        // flags 0, under the lock, only for entries that are not canceled and have a callback. The
        // counter is reset even if nothing matched.
        for (int i = m_cWaitList.size() - 1; i >= 0; --i) {
            RPCWait cWait = m_cWaitList.get(i);
            if (nRID == cWait.RpcID) {
                if (!cWait.Canceled && cWait.NotifyWhat != null) {
                    if (cWait.NotifyWhat.onResultArrival(nRID, cPkt,
                            0) == 2)
                        Result = true;
                }
                m_cWaitList.remove(i);
            }
        }
        m_nTempCancelCount = 0;
        unlock();
        return Result;
    }
    public BPowerAsyncRPCRequest getNextRequest(int nWaitTick) {
        // Waits up to nWaitTick ms only when the queue looks empty, then polls under the lock. It
        // returns null on a timeout or an interrupt. Permits are taken only on the empty path, so
        // they can outnumber the queued items.
        try {
            if (m_cRequestList.size() <= 0)
                m_cReqSema.tryAcquire(nWaitTick, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        lock();
        BPowerAsyncRPCRequest Result = null;
        try {
            Result = m_cRequestList.poll();
        } catch (Exception e) {
        }
        unlock();
        return Result;
    }
    /**
     * Public, so other code may hold the lock across several calls; because it is reentrant, the
     * methods here still work while it is held.
     */
    public void lock() {
        m_cLock.lock();
    }
    public void unlock() {
        m_cLock.unlock();
    }
    @Override
    public String watchIdentifier() {
        return getClass().getName();
    }
    @Override
    public int watchDogMinuteCheck(int nMaxIdle) {
        // Each call adds one to Idle on every wait entry and queued request, removes those that
        // reach nMaxIdle, and returns how many it removed. For example, with a limit of 10, an
        // item is dropped on the tenth call.
        int Result = 0;
        lock();
        int i;
        for (i = m_cWaitList.size() - 1; i >= 0; --i) {
            RPCWait cWait = m_cWaitList.get(i);
            if (++cWait.Idle >= nMaxIdle) {
                m_cWaitList.remove(i);
                ++Result;
            }
        }
        for (i = m_cRequestList.size() - 1; i >= 0; --i) {
            BPowerAsyncRPCRequest cReq = m_cRequestList.get(i);
            if (++cReq.Idle >= nMaxIdle) {
                m_cRequestList.remove(i);
                ++Result;
            }
        }
        unlock();
        return Result;
    }
    @Override
    public int onWatchDogAddObject(BPowerWatchDog iDog) {
        return 0;
    }
    @Override
    public int getDefaultMaxIdle(int nDefault) {
        // Ignores nDefault and always returns 10.
        return 10;
    }
    /**
     * Has no effect; the limit arrives with each watchDogMinuteCheck call instead.
     */
    @Override
    public void setMaxIdle(int nMaxIdle) {
    }
    private final ReentrantLock m_cLock = new ReentrantLock();
    private LinkedList<BPowerAsyncRPCRequest> m_cRequestList = new LinkedList<BPowerAsyncRPCRequest>();
    private LinkedList<RPCWait> m_cWaitList = new LinkedList<RPCWait>();
    /**
     * Starts with zero permits.
     */
    private Semaphore m_cReqSema = new Semaphore(0);

    /**
     * Only the counter is ever reset; the time keeps its last value.
     */
    private long m_dtFirstCancel;
    private int m_nTempCancelCount;
}
