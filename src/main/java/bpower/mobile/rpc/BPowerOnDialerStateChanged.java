/*
 * Callback that BPowerDialer fires when its dialing state changes.
 */
package bpower.mobile.rpc;

public interface BPowerOnDialerStateChanged {
    void onDialerStateChanged();
}
