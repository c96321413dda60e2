/*
 * Public-field snapshot of a connection's hosts, ports, activity counters, byte totals and current
 * RPC id, with no behaviour of its own.
 */
package bpower.mobile.rpc;

public class BPowerCommStatus {

    public String ConnectedHost;
    public int ConnectedPort;
    public int BusyFlags;
    public String ConnecteHost;
    public int ConnectePort;
    public String ConnectionName;
    public int IdleCount;
    public int Connected;
    public int RequestCount;
    public int WaitCount;
    public long LastAction;
    public int QuitFlag;
    public long ByteSent;
    public long ByteReceived;
    public int CurrentRID;

}
