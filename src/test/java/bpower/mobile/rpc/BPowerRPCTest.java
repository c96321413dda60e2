/*
 * Exercises BPowerRPC's wire framing and its call lifecycle. The framing test writes one packet
 * with writeFrame and checks fixed header fields. It then reads the packet back through readHeader
 * and readPacket from a one-byte-per-read stream, a truncated stream, an overlong frame and a bad
 * marker. The socket test plays the server on a loopback ServerSocket, reading framed requests and
 * answering with reply. Sink collects what BPowerRPC hands to callers and listeners from its own
 * threads, so the test polls Sink's queues with timeouts.
 */
package bpower.mobile.rpc;

import static org.junit.Assert.*;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Framing (BPowerRPC.readHeader/readPacket) and the request/wait/cancel/resend paths of BPowerRPC over a socket.
 */
public class BPowerRPCTest {

    private static int intAt(byte[] b, int i) {
        // Reads a 32-bit little-endian integer: bytes 02 00 00 00 at i give 2.
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    @Test
    public void frameHeaderAndTornFrame() throws IOException {
        BPowerPacket cPkt = BPowerRPC.newPacket("<AS>", "query");
        cPkt.addParam("SQL", "select 姓名 from 移动设备用户列表");
        cPkt.setRPCID(7);
        cPkt.setSendFlags(2);
        ByteArrayOutputStream cOut = new ByteArrayOutputStream();
        BPowerRPC.writeFrame(cOut, cPkt, false, null);
        byte[] b = cOut.toByteArray();

        assertEquals('C', b[0]);
        assertEquals('W', b[1]);
        assertEquals(2, intAt(b, 4));
        assertEquals(BPowerRPC.CMD_CALL, intAt(b, 8));
        // The header is 28 bytes. The length at 16, and again at 24 for this frame, counts only
        // the bytes after it.
        assertEquals(b.length - 28, intAt(b, 16));
        assertEquals(7, intAt(b, 20));
        assertEquals(b.length - 28, intAt(b, 24));

        // one byte per read, as a slow socket may deliver it
        InputStream cTorn = new FilterInputStream(new ByteArrayInputStream(b)) {
            @Override
            public int read(byte[] y, int nOfs, int nLen) throws IOException {
                // Never returns more than one byte per call, so readPacket must loop until it has
                // the whole frame.
                return super.read(y, nOfs, Math.min(1, nLen));
            }
        };
        BPowerPacket cRead = BPowerRPC.readPacket(cTorn, BPowerRPC.readHeader(cTorn), null);
        assertEquals("query", cRead.getFuncName());
        assertEquals("select 姓名 from 移动设备用户列表", cRead.getItemAsString("SQL"));
        assertEquals(7, cRead.getRPCID());

        // cut short: the stream ends inside the payload
        ByteArrayInputStream cShort = new ByteArrayInputStream(b, 0, b.length - 3);
        try {
            BPowerRPC.readPacket(cShort, BPowerRPC.readHeader(cShort), null);
            fail("torn frame accepted");
        } catch (EOFException e) {
        }
        // a frame longer than its packet
        byte[] yLong = new byte[b.length + 2];
        System.arraycopy(b, 0, yLong, 0, b.length);
        // Adds 2 to the lowest byte of the little-endian length at 16, so the header claims the
        // two zero bytes appended after the packet.
        yLong[16] += 2;
        ByteArrayInputStream cLong = new ByteArrayInputStream(yLong);
        try {
            BPowerRPC.readPacket(cLong, BPowerRPC.readHeader(cLong), null);
            fail("frame size not checked");
        } catch (IOException e) {
        }
        b[0] = 'X';
        try {
            BPowerRPC.readHeader(new ByteArrayInputStream(b));
            fail("bad marker accepted");
        } catch (IOException e) {
        }
    }

    /** Collects results and packets from the RPC's threads. */
    static class Sink implements BPowerRPCResultNotify, BPowerCommNotify {
        /**
         * Bounded queues: add throws IllegalStateException once ten items wait unread.
         */
        final BlockingQueue<BPowerPacket> Results = new ArrayBlockingQueue<BPowerPacket>(10);
        final BlockingQueue<BPowerPacket> Pushed = new ArrayBlockingQueue<BPowerPacket>(10);

        public int onResultArrival(int nRID, BPowerPacket cPkt, int nFlags) {
            Results.add(cPkt);
            return 0;
        }

        public int getNotifyBits() {
            // Both bits are set so that onPacketArrival receives the pushed packet the test
            // checks.
            return NOTIFY_PACKET | NOTIFY_ALL_PACKET;
        }

        public int onPacketArrival(BPowerPacket cPkt, int nFlags) {
            Pushed.add(cPkt);
            return 2;
        }

        public void onMessage(int nCode, String sMsg, int nLevel) {
        }

        public void onConnectChanged(int nLevel) {
        }
    }

    private static BPowerPacket readRequest(Socket s) throws IOException {
        InputStream cIn = s.getInputStream();
        return BPowerRPC.readPacket(cIn, BPowerRPC.readHeader(cIn), null);
    }

    private static void reply(Socket s, BPowerPacket cReq, int nResult) throws IOException {
        BPowerPacket cPkt = new BPowerPacket();
        // The reply carries the request's RPC id, which is how the client matches it to the
        // waiting call. The echo item shows which request was answered.
        cPkt.setRPCID(cReq.getRPCID());
        cPkt.setResultItem(nResult);
        cPkt.addParam("echo", cReq.getFuncName());
        BPowerRPC.writeFrame(s.getOutputStream(), cPkt, true, null);
    }

    @Test
    public void replyPushCancelAndResendAfterReconnect() throws Exception {
        // Port 0 takes a free port on loopback. The 10-second accept timeout keeps a missing
        // connection from hanging the test.
        ServerSocket cListen = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        cListen.setSoTimeout(10000);
        BPowerSystemParameters cParams = new BPowerSystemParameters();
        // Host and port are given as one comma-separated string.
        cParams.setConnectHost("127.0.0.1," + cListen.getLocalPort());
        BPowerRPC cRPC = new BPowerRPC(cParams, new BPowerDialer(cParams), null);
        Sink cSink = new Sink();
        cRPC.regNotify(cSink);
        cRPC.start();
        try {
            // queued before the connection exists, sent once it is up
            cRPC.call(BPowerRPC.newPacket("obj", "a"), cSink, null, false);
            assertEquals(49153, cRPC.notifyConnect());
            Socket s = cListen.accept();
            s.setSoTimeout(10000);
            BPowerPacket cReq = readRequest(s);
            assertEquals("a", cReq.getFuncName());
            reply(s, cReq, 0);
            BPowerPacket cRes = cSink.Results.poll(5, TimeUnit.SECONDS);
            assertEquals("a", cRes.getItemAsString("echo"));

            // a push (packet id 0) goes to the listeners, not to a waiting call
            BPowerPacket cPush = BPowerRPC.newPacket("<AS>", "MessageBox");
            cPush.setCommand(BPowerPacket.CMD_SERVER_PUSH);
            cPush.addParam("text", "hi");
            BPowerRPC.writeFrame(s.getOutputStream(), cPush, false, null);
            BPowerPacket cGot = cSink.Pushed.poll(5, TimeUnit.SECONDS);
            assertEquals(524288, cGot.getCommand());
            assertEquals("hi", cGot.getItemAsString("text"));

            // a canceled call's late reply reaches neither the caller nor the listeners
            int nRID = cRPC.call(BPowerRPC.newPacket("obj", "b"), cSink, null, false);
            cReq = readRequest(s);
            // Canceled after the server read the request but before it replies. The final isEmpty
            // checks show the late reply was dropped.
            assertTrue(cRPC.cancelRequest(nRID));
            reply(s, cReq, 0);

            // the connection drops with a call unanswered: it is sent again, same id, after reconnecting
            nRID = cRPC.call(BPowerRPC.newPacket("obj", "c"), cSink, null, false);
            cReq = readRequest(s);
            assertEquals(nRID, cReq.getRPCID());
            // Closing the socket with call c unanswered makes the client connect again, so the
            // next accept receives the resent request.
            s.close();
            s = cListen.accept();
            s.setSoTimeout(10000);
            cReq = readRequest(s);
            assertEquals("c", cReq.getFuncName());
            assertEquals(nRID, cReq.getRPCID());
            reply(s, cReq, 5);
            cRes = cSink.Results.poll(5, TimeUnit.SECONDS);
            assertEquals("c", cRes.getItemAsString("echo"));
            assertEquals(5, cRes.getResultItem());
            // Nothing else arrived: the canceled reply reached neither queue, and the resent call
            // was answered only once.
            assertTrue(cSink.Results.isEmpty());
            assertTrue(cSink.Pushed.isEmpty());
            s.close();
        } finally {
            // Runs even when an assertion failed, ending the RPC's threads and freeing the
            // listening port.
            cRPC.stop();
            cListen.close();
        }
    }
}
