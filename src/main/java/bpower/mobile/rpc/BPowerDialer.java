/*
 * Default dialer that treats the network as always available: connection checks succeed and the
 * disconnect hooks do nothing. Its only state is the system parameters and an optional
 * state-change listener. Subclasses can override these hooks; as a watchable it reports its class
 * name and returns 0 from every watchdog callback.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;

public class BPowerDialer extends BPowerObject implements BPowerWatchable {

    protected BPowerSystemParameters m_cParams;
    protected BPowerOnDialerStateChanged m_cOnStateChanged;

    public BPowerDialer(BPowerSystemParameters cParams) {
        m_cParams = cParams;
    }

    /**
     * Returning true lets the connection to sHost and nPort proceed.
     */
    public boolean beforeConnection(String sHost, int nPort) {
        return true;
    }

    public void afterDisconnect(int nLevel) {

    }

    public boolean isConnected() {
        return true;
    }

    public boolean getActiveConnection() {
        return false;
    }

    public String getConnectionName() {
        return "";
    }

    public void notifyDisconnect() {

    }

    public void setOnDialerStateChanged(BPowerOnDialerStateChanged iOnChange) {
        m_cOnStateChanged = iOnChange;
    }

    /**
     * Forwards to the listener set by setOnDialerStateChanged, and does nothing when none is set.
     */
    public void onDialerStateChanged() {
        if (m_cOnStateChanged != null) {
            m_cOnStateChanged.onDialerStateChanged();
        }
    }

    public void totalReset() {

    }

    @Override
    public String watchIdentifier() {
        return this.getClass().getName();
    }

    @Override
    public int watchDogMinuteCheck(int nMaxIdle) {
        return 0;
    }

    @Override
    public int onWatchDogAddObject(BPowerWatchDog iDog) {
        return 0;
    }

    @Override
    public int getDefaultMaxIdle(int nDefault) {
        return 5;
    }

    @Override
    public void setMaxIdle(int nMaxIdle) {

    }
}
