/*
 * One queued notification: a packet, a message or a connection level, checked by
 * BPowerCommNotifier in that order.
 */
package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

class BPowerNotifyEvent {

    public String Msg;
    public int MsgLevel;
    /**
     * The -1 and -999 defaults mark the event as neither a message nor a connection change.
     */
    public int MsgCode = -1;
    public int ConnectLevel = -999;
    public BPowerPacket Packet;
    public int PacketFlags;

    public BPowerNotifyEvent() {

    }

}
