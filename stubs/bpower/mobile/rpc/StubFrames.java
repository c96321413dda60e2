package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the stand-in server (stubs/bpower/stub/server), which replaces the app's own server.
 * It lets the server frame packets with the app's own frame code (BPowerRPC and BPCommHeader
 * are package-private), so both sides frame alike.
 */
public final class StubFrames {

    private StubFrames() {
    }

    /** Reads one frame; the packet's command and RPC id come from its header. */
    public static BPowerPacket read(InputStream cIn) throws IOException {
        return BPowerRPC.readPacket(cIn, BPowerRPC.readHeader(cIn), null);
    }

    /** Writes one frame: a reply (AW) or a push (CW). */
    public static void write(OutputStream cOut, BPowerPacket cPkt, boolean bReply) throws IOException {
        BPowerRPC.writeFrame(cOut, cPkt, bReply, null);
    }
}
