/*
 * Wraps a fixed 28-byte wire header kept in one byte array. Bytes 0 and 1 mark it as a request
 * ('C','W') or a reply ('A','W'). Fields are 32-bit little-endian values at offsets 4 (flags), 8
 * (command), 12 (param), 16 (size), 20 (packet id) and 24 (packet size). getBuffer returns the
 * live array, so a caller can read raw bytes into it and decode them through the getters, or fill
 * it through the setters and write it out; clear resets it to an empty request.
 */
package bpower.mobile.rpc;

import java.util.Arrays;

class BPCommHeader {

    public static final int COMM_HEAD_SIZE = 28;
    public static final int ACK_HEAD_SIZE = 4;
    public static final int REDIR_HEAD_SIZE = 12;

    private byte[] m_yHead = new byte[COMM_HEAD_SIZE];

    public BPCommHeader() {
        clear();
    }

    public void clear() {
        Arrays.fill(m_yHead, (byte)0);
        m_yHead[0] = 'C';
        m_yHead[1] = 'W';
    }

    /**
     * For a reply, bytes 2 and 3 are read as an unsigned 16-bit little-endian value, e.g. 0x34
     * then 0x12 give 0x1234 = 4660; a request or invalid header yields -1.
     */
    public int getAckCmd() {
        return (isReply() ? ((m_yHead[2] & 0xff) + ((m_yHead[3] & 0xff) << 8)) : -1);
    }

    public boolean isRequest() {
        return ('C' == m_yHead[0] && 'W' == m_yHead[1]);
    }

    public boolean isReply() {
        return ('A' == m_yHead[0] && 'W' == m_yHead[1]);
    }

    public boolean isValidHead() {
        return (('A' == m_yHead[0] || 'C' == m_yHead[0]) && 'W' == m_yHead[1]);
    }

    public byte[] getBuffer() {
        return m_yHead;
    }

    // little-endian 32-bit value at nIndex
    private int getInt(int nIndex) {
        // Each byte is widened to 0..255 before shifting, so bytes FF 00 00 00 give 255 rather
        // than -1; a high fourth byte still makes the int negative.
        int b1 = m_yHead[nIndex];
        if (b1 < 0) b1 = 256 + b1;
        int b2 = m_yHead[nIndex + 1];
        if (b2 < 0) b2 = 256 + b2;
        int b3 = m_yHead[nIndex + 2];
        if (b3 < 0) b3 = 256 + b3;
        int b4 = m_yHead[nIndex + 3];
        if (b4 < 0) b4 = 256 + b4;
        return ((b2 << 8) + b1 + (b3 << 16) + (b4 << 24));
    }

    /**
     * Writes the low byte first, matching getInt's byte order, so setInt then getInt at the same
     * offset returns the same int.
     */
    private void setInt(int nIndex, int nValue) {
        m_yHead[nIndex] = (byte) (nValue & 0xff);
        m_yHead[nIndex + 1] = (byte) ((nValue >> 8) & 0xff);
        m_yHead[nIndex + 2] = (byte) ((nValue >> 16) & 0xff);
        m_yHead[nIndex + 3] = (byte) ((nValue >> 24) & 0xff);
    }

    public void setCmdCodeSize(int nCode, int nSize) {
        setCmdCode(nCode);
        setSize(nSize);
    }

    public void setCmdCodeSizeID(int nCode, int nSize, int nID) {
        setCmdCode(nCode);
        setSize(nSize);
        setPacketID(nID);
    }

    /**
     * Reads the same four bytes at offset 8 that getCmdCode and setCmdCode use.
     */
    public int getHostLen() {
        return getInt(8);
    }

    public void setFlags(int nFlags) {
        setInt(4, nFlags);
    }

    public int getFlags() {
        return getInt(4);
    }

    public void setCmdCode(int nCode) {
        setInt(8, nCode);
    }

    public int getCmdCode() {
        return getInt(8);
    }
    public void setParam(int nParam) {
        setInt(12, nParam);
    }

    public int getParam() {
        return getInt(12);
    }
    public void setSize(int nSize) {
        setInt(16, nSize);
    }

    public int getSize() {
        return getInt(16);
    }
    public void setPacketID(int nID) {
        setInt(20, nID);
    }

    public int getPacketID() {
        return getInt(20);
    }

    public void setPacketSize(int nPktSize) {
        setInt(24, nPktSize);
    }

    public int getPacketSize() {
        return getInt(24);
    }

}
