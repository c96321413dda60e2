/*
 * Delivers queued events to registered BPowerCommNotify listeners on its own thread. Producers
 * call addEvent, which queues the event and releases a semaphore; run waits on that semaphore.
 * doCheck then drains the queue under the same lock that guards the listener list, passing each
 * event to the listeners whose notify bits accept it. notifyQuit asks run to stop; run delivers
 * what is left and sets the quit flag to 2, readable through getQuitFlag.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class BPowerCommNotifier extends BPowerObject implements Runnable {

    /**
     * One lock guards both lists, so listeners cannot be added or removed while an event is being
     * dispatched.
     */
    private final ReentrantLock m_cLock = new ReentrantLock();
    private ArrayList<BPowerCommNotify> m_cNotifyList = new ArrayList<BPowerCommNotify>();
    private LinkedList<BPowerNotifyEvent> m_cEventList = new LinkedList<BPowerNotifyEvent>();
    /**
     * One permit per queued event; permits only wake run, since doCheck empties the whole queue.
     */
    private Semaphore m_cEventSema = new Semaphore(0);
    /**
     * 0 while running, 1 once a stop is requested, 2 after run has finished.
     */
    private int m_nQuit;

    public BPowerCommNotifier() {

    }

    /**
     * Drains leftover permits along with the queue, so run does not wake for events that were
     * dropped.
     */
    public void clear(boolean bClearNotifyList) {
        m_cLock.lock();
        if (bClearNotifyList)
            m_cNotifyList.clear();
        m_cEventList.clear();
        while(m_cEventSema.tryAcquire()) {}
        m_cLock.unlock();
    }

    /**
     * A listener already present by equals is refused with false, so each listener is called at
     * most once per event.
     */
    public boolean addNotify(BPowerCommNotify iNotify) {
        boolean Result;
        m_cLock.lock();
        if (m_cNotifyList.indexOf(iNotify) < 0)
            Result = m_cNotifyList.add(iNotify);
        else
            Result = false;
        m_cLock.unlock();
        return Result;
    }

    public boolean removeNotify(BPowerCommNotify iNotify) {
        boolean Result;
        m_cLock.lock();
        Result = m_cNotifyList.remove(iNotify);
        m_cLock.unlock();
        return Result;
    }

    public boolean addEvent(BPowerNotifyEvent cEvent) {
        boolean Result;
        m_cLock.lock();
        Result = m_cEventList.offer(cEvent);
        // The permit is released after the event is queued, so a woken run always finds it.
        m_cEventSema.release();
        m_cLock.unlock();
        return Result;
    }

    public void notifyQuit() {
        m_nQuit = 1;
    }

    public void beforeRun() {
        m_nQuit = 0;
    }

    public int getQuitFlag() {
        return m_nQuit;
    }

    private void doCheck() {
        BPowerNotifyEvent cEvent;
        int i, nBits;
        m_cLock.lock();
        try {
            while ((cEvent = m_cEventList.poll()) != null) {
                BPowerCommNotify iNotify;
                // Listeners are visited from the last registered to the first, so later
                // registrations get a packet first and can consume it.
                for (i = m_cNotifyList.size() - 1; i >= 0; i--) {
                    iNotify = m_cNotifyList.get(i);
                    nBits = iNotify.getNotifyBits();
                    if (cEvent.Packet != null) {
                        // A listener with NOTIFY_PACKET gets the packet only if it also has
                        // NOTIFY_ALL_PACKET or bit 1 of the packet flags is clear.
                        if ((BPowerCommNotify.NOTIFY_PACKET & nBits) != 0
                                && ((BPowerCommNotify.NOTIFY_ALL_PACKET & nBits) != 0 ||
                                ((cEvent.PacketFlags & 1) == 0))
                            ) {
                            // a return value of 2 consumes the packet
                            if (2 == iNotify.onPacketArrival(cEvent.Packet, cEvent.PacketFlags)) {
                                // Once consumed, the event has no packet; with the default MsgCode
                                // -1 and ConnectLevel -999, the remaining listeners then receive
                                // nothing.
                                cEvent.Packet = null;
                            }
                        }
                    } else if (cEvent.MsgCode >= 0) {
                        if ((BPowerCommNotify.NOTIFY_MSG & nBits) != 0) {
                            iNotify.onMessage(cEvent.MsgCode, cEvent.Msg, cEvent.MsgLevel);
                        }
                    } else if (-1 <= cEvent.ConnectLevel &&
                            (BPowerCommNotify.NOTIFY_CONN_STATE & nBits) != 0) {
                        iNotify.onConnectChanged(cEvent.ConnectLevel);
                    }
                }
            }
        } catch (Exception e) {
            // A listener exception ends this drain: the event being dispatched is lost, and the
            // rest of the queue waits for the next check.
            logException(e);
        }
        m_cLock.unlock();
    }

    @Override
    public void run() {
        int nNop = 0;
        boolean bCheck = false;
        while (m_nQuit == 0) {
            try {
                // Waits up to a second per turn; after five timeouts in a row, about five seconds,
                // the next turn checks without waiting for a permit.
                if (!bCheck && !m_cEventSema.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                    // 连续5次等待超时后也检查一次
                    if (++nNop >= 5) {
                        nNop = 0;
                        bCheck = true;
                    }
                    continue;
                }
                // 全部清除信号量
                bCheck = false;
                while(m_cEventSema.tryAcquire());
                doCheck();
            } catch (Exception e) {

            }
        }
        // A final drain delivers events queued before notifyQuit; the flag then becomes 2 to show
        // the thread is done.
        doCheck();
        m_nQuit = 2;
    }

}
