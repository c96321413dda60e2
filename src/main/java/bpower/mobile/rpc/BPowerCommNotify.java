/*
 * Listener contract for BPowerCommNotifier; getNotifyBits chooses which packets, messages and
 * connection changes arrive.
 */
package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

public interface BPowerCommNotify {

    int NOTIFY_MSG = 0x0001;
    int NOTIFY_CONN_STATE = 0x0002;
    int NOTIFY_PACKET = 0x0004;
    int NOTIFY_ALL_PACKET = 0x0008;
    int NOTIFY_ALL = NOTIFY_MSG | NOTIFY_CONN_STATE |
            NOTIFY_PACKET | NOTIFY_ALL_PACKET;

    int getNotifyBits();

    /**
     * Returning 2 consumes the packet, so listeners visited later do not see it.
     */
    int onPacketArrival(BPowerPacket cPkt, int nFlags);

    void onMessage(int nCode, String sMsg, int nLevel);

    void onConnectChanged(int nLevel);

}
