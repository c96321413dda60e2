/*
 * Checks BPowerPacket's binary form. A sample packet holding every item type is written, read back
 * and compared field by field. Its CRC and computed output size are checked against the real
 * bytes, and it is passed through InputOutputMemoryStream as the chunked upload does. The second
 * test truncates or corrupts the bytes and expects IOException, with the receiving packet left
 * unchanged. save() is shared by both tests and also asserts that saveToStream's return value
 * equals the bytes actually written.
 */
package bpower.mobile.packet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bpower.common.InputOutputMemoryStream;

public class BPowerPacketTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] save(BPowerPacket cPkt) throws IOException {
        ByteArrayOutputStream cOut = new ByteArrayOutputStream();
        assertEquals(cPkt.saveToStream(cOut, false), cOut.size());
        return cOut.toByteArray();
    }

    private static BPowerPacket sample() throws IOException {
        // The sample covers every header field plus items of each type: a negative int, a 40-bit
        // long, a double, a date, binary data, an empty string, and an unsigned 32-bit value above
        // Integer.MAX_VALUE.
        BPowerPacket cPkt = new BPowerPacket("移动设备管理器", "上报GPS");
        cPkt.setCommand(BPowerPacket.CMD_SERVER_PUSH);
        cPkt.setRPCID(77);
        cPkt.setResultItem(1);
        cPkt.setBPErrMsg("无此用户");
        cPkt.setSendFlags(2);
        cPkt.addParam("姓名", "张三 abc");
        cPkt.addParam("n", -5);
        cPkt.addParam("big", 1L << 40);
        cPkt.addParam("Lat", 22.549175);
        cPkt.addDateParam("w", 1700000000123L);
        cPkt.addBinParam("d", new ByteArrayInputStream(new byte[] { 0, -1, 7 }), 3);
        cPkt.addParam("empty", "");
        cPkt.addItem(new BPowerPacketItemShort("s", (short) -2));
        cPkt.addItem(new BPowerPacketItemFloat("f", 1.5f));
        cPkt.addItem(new BPowerPacketItemBool("b", true));
        cPkt.addItem(new BPowerPacketItemByte("y", (byte) 9));
        cPkt.addItem(new BPowerPacketItemDWORD("u", 0xFFFFFFF0L));
        return cPkt;
    }

    @Test
    public void packetSurvivesWriteThenRead() throws Exception {
        // the item encoding: type LE, size length, size, value LE
        ByteArrayOutputStream cOut = new ByteArrayOutputStream();
        new BPowerPacketItemInt("", 0x12345678).saveToStream(cOut, false);
        // Worked example: 3,0 is type 3 as a little-endian 16-bit value; 1 is the size-length byte
        // and 4 the size; 78 56 34 12 is 0x12345678 little-endian. The empty name adds no bytes.
        assertArrayEquals(new byte[] { 3, 0, 1, 4, 0x78, 0x56, 0x34, 0x12 }, cOut.toByteArray());

        BPowerPacket cSrc = sample();
        byte[] baData = save(cSrc);
        // getOutputSize(true, false) must predict exactly the number of bytes save() wrote.
        assertEquals(baData.length, cSrc.getOutputSize(true, false));

        // two packets back to back, as on a socket: each load takes exactly one
        byte[] baTwo = Arrays.copyOf(baData, baData.length * 2);
        // copyOf pads the array to double length with zeros, and arraycopy fills the second half
        // with the same packet. The first load must consume exactly one packet. available() == 0
        // after the second load shows neither load read too little or too much.
        System.arraycopy(baData, 0, baTwo, baData.length, baData.length);
        InputStream cIn = new ByteArrayInputStream(baTwo);
        new BPowerPacket().loadFromStream(cIn);
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.loadFromStream(cIn);
        assertEquals(0, cIn.available());

        // CMD_SERVER_PUSH is checked here by its numeric value, so a change to that constant fails
        // this test.
        assertEquals(524288, cPkt.getCommand());
        assertEquals(77, cPkt.getRPCID());
        assertEquals("移动设备管理器", cPkt.getObjName());
        assertEquals("上报GPS", cPkt.getFuncName());
        assertEquals(1, cPkt.getResultItem());
        assertEquals("无此用户", cPkt.getBPErrMsg());
        assertEquals(2, cPkt.getSendFlags());
        assertEquals(cSrc.getItemCount(), cPkt.getItemCount());
        assertEquals("张三 abc", cPkt.getStringItem("姓名").getValue());
        // Asking for "N" finds the item "n", so name lookup ignores case. A missing name gives
        // null, and the Default variants return the given default.
        assertEquals(Integer.valueOf(-5), cPkt.getItemAsInt("N"));
        assertNull(cPkt.getItemAsInt("missing"));
        assertEquals(7, cPkt.getItemAsIntDefault("missing", 7));
        assertEquals(1L << 40, cPkt.getItemAsLong(cPkt.findItemIndex("big")));
        assertEquals(22.549175, cPkt.getItemAsDouble(cPkt.findItemIndex("Lat")), 0);
        assertEquals(1700000000123L, ((BPowerPacketItemDate) cPkt.getItem("w")).getJavaTime(true));
        ByteArrayOutputStream cBin = new ByteArrayOutputStream();
        cPkt.getBinaryItem("d").getValue(cBin);
        assertArrayEquals(new byte[] { 0, -1, 7 }, cBin.toByteArray());
        assertEquals("", cPkt.getItemAsString("empty"));
        assertEquals("x", cPkt.getItemAsStringDefault("missing", "x"));
        // Typed items can be read through the generic accessors: the short -2 as an int, the float
        // as a double, the bool as "true", and the byte as an int.
        assertEquals(-2, cPkt.getItemAsIntDefault("s", 0));
        assertEquals(1.5, cPkt.getItemAsDoubleDefault("f", 0), 0);
        assertEquals("true", cPkt.getItemAsString("b"));
        assertEquals(9, cPkt.getItemAsIntDefault("y", 0));
        // Read as a long, the DWORD keeps 0xFFFFFFF0 positive.
        assertEquals(0xFFFFFFF0L, cPkt.getItemAsLong(cPkt.findItemIndex("u")));
        // Asking for a string item as binary returns null rather than converting it.
        assertNull(cPkt.getBinaryItem("姓名"));

        // CRC over the serialised form: stable, the same after a reload, and from a file
        assertEquals(cSrc.calcCRC32(), cSrc.calcCRC32());
        // An equal CRC after the reload shows that loading rebuilds the same serialised form.
        assertEquals(cSrc.calcCRC32(), cPkt.calcCRC32());
        String sFile = new File(tmp.getRoot(), "1.dat").getPath();
        cPkt.saveToFile(sFile);
        BPowerPacket cFromFile = new BPowerPacket();
        cFromFile.loadFromFile(sFile);
        // The file round trip must reproduce the original bytes exactly.
        assertArrayEquals(baData, save(cFromFile));

        // a changed value changes CRC and (recalculated) size
        long nCrc = cPkt.calcCRC32();
        cPkt.getStringItem("姓名").setValue("李四四");
        assertNotEquals(nCrc, cPkt.calcCRC32());
        // After setValue, getOutputSize must reflect the new length, so it is recalculated and not
        // cached.
        assertEquals(save(cPkt).length, cPkt.getOutputSize(true, false));

        // the chunked upload path: packet into a memory stream, read back in pieces
        InputOutputMemoryStream cStm = new InputOutputMemoryStream(16);
        // The stream starts with a capacity of 16 and is grown to the whole packet's size before
        // writing.
        cStm.assumeCapacity(cSrc.getOutputSize(true, false));
        cSrc.saveToStream(cStm.getOutputStream(), false);
        cStm.setPosition(0);
        BPowerPacket cChunk = new BPowerPacket();
        // addBinParam takes exactly 10 bytes from the shared stream and leaves the rest for the
        // next piece, which the available() check confirms.
        cChunk.addBinParam("d", cStm.getInputStream(), 10);
        assertEquals(baData.length - 10, cStm.available());
        // seek(0, 2) moves to the end and returns the size; origin 0 counts from the start.
        assertEquals(cStm.size(), cStm.seek(0, 2));
        assertEquals(cStm.size(), cStm.seek(cStm.size() + 5, 0)); // beyond the end: clamped
        cStm.setPosition(0);
        BPowerPacket cCopy = new BPowerPacket();
        cCopy.loadFromStream(cStm.getInputStream());
        assertEquals(cSrc.calcCRC32(), cCopy.calcCRC32());
    }

    @Test
    public void badOrTornPacketsAreRefused() throws Exception {
        byte[] baData = save(sample());
        BPowerPacket cPkt = new BPowerPacket("a", "b");
        // Truncations range from an empty stream to one byte short. Each must throw and leave
        // cPkt's function name "b", so a failed load never half-fills the packet.
        for (int nCut : new int[] { 0, 10, 28, 40, baData.length - 1 }) {
            try {
                cPkt.loadFromStream(new ByteArrayInputStream(Arrays.copyOf(baData, nCut)));
                fail("torn at " + nCut);
            } catch (IOException e) {
                assertEquals("b", cPkt.getFuncName()); // left unchanged
            }
        }
        byte[] baBad = baData.clone();
        // The first byte is checked on load, and a wrong value there is refused.
        baBad[0] = 'X';
        try {
            cPkt.loadFromStream(new ByteArrayInputStream(baBad));
            fail("bad marker");
        } catch (IOException e) {
        }
        // unknown item type in the first string of the body
        baBad = baData.clone();
        baBad[28] = 99;
        try {
            cPkt.loadFromStream(new ByteArrayInputStream(baBad));
            fail("bad item type");
        } catch (IOException e) {
        }
        try {
            // Three bytes are requested from a 2-byte stream. The IOException must come with no
            // item added, so the count stays 0.
            cPkt.addBinParam("d", new ByteArrayInputStream(new byte[2]), 3);
            fail("short binary");
        } catch (IOException e) {
            assertEquals(0, cPkt.getItemCount());
        }
    }
}
