/*
 * Abstract base for location monitors that keep the latest cell-tower and GPS readings in
 * protected fields for subclasses to fill through the abstract mobile APIs. The fields are not
 * synchronized; lock and unlock expose a private ReentrantLock that callers must bracket around
 * reads and writes. start, stop, clear and the notify hooks do nothing here, except that stop
 * calls clear, so a subclass overriding clear also resets its state on stop.
 */
package bpower.mobile;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BPowerLocationMonitor extends BPowerObject
{
    /**
     * 999.0 is outside both the ±90 latitude and ±180 longitude ranges, so it cannot collide with
     * a real coordinate.
     */
    public static final double INVALID_LOCATION_VALUE = 999.0;

    protected BPowerSystemParameters m_cParams;

    /**
     * Reason codes local to this class; they overlap numerically with BPowerMobileNotify's codes
     * (1 is POWERON here but SLEEP there), so the two sets must not be mixed.
     */
    protected final static int NOTIFY_POWERON = 1;
    protected final static int NOTIFY_POWEROFF = 2;
    protected final static int NOTIFY_NOSIGNAL = 3;
    protected final static int NOTIFY_STATUS = 4;
    protected final static int NOTIFY_LOC_CHANGED = 5;

    private final ReentrantLock m_cLock = new ReentrantLock();

    private int m_nState;

    // Cell information.
    protected int m_nCellType;
    protected int m_nCid;
    protected int m_nLac;
    protected int m_nMcc;
    protected int m_nMnc;
    protected int m_nNetType;
    protected long m_nCellUpdate;

    // GPS information.
    protected double m_fLat;
    protected double m_fLong;
    protected double m_fClat;
    protected double m_fClng;
    protected double m_fAltitude;
    protected float m_fAccuracy;
    protected float m_fSpeed;
    protected float m_fBearing;
    protected int m_nGPSOn;
    protected long m_nGPSTime;
    protected String m_sWifiMAC;
    protected String m_sWifiSSID;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Common methods.
    public BPowerLocationMonitor(BPowerSystemParameters cParams)
    {
        super();
        m_cParams = cParams;
    }

    public void clear()
    {
    }

    public void start()
    {
    }

    public void stop()
    {
        clear();
    }

    /**
     * The lock is reentrant: a thread that locks twice must unlock twice, and unlock from a thread
     * not holding it throws IllegalMonitorStateException, so pair calls in try/finally.
     */
    public void lock()
    {
        m_cLock.lock();
    }

    public void unlock()
    {
        m_cLock.unlock();
    }

    protected void notifyCellChanged(int nReason)
    {
    }

    protected void notifyGPSChanged(int nReason)
    {
    }

    public void makeSureGPSPowerOn()
    {
    }

    /**
     * Returns m_nState unchanged rather than deriving a judgement from the GPS fields.
     */
    protected int isGPSGood()
    {
        return m_nState;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Mobile APIs.
    protected abstract boolean getCurrentCell(BPowerCellItem cCell);

    /**
     * Subclasses report through the boolean whether the operation succeeded.
     */
    protected abstract boolean powerOnGPS();

    protected abstract boolean powerOffGPS();

    protected abstract boolean getGPSInfo(BPowerGPSInfo cInfo);
}
