/*
 * Provides the transfer channel over a TCP socket set up from system parameters. initTransfer must
 * run first, because it creates the socket that every other method uses. connect then opens it,
 * the streams come from the socket, and disconnect closes it whatever level is given.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

class BPowerSocketTransfer extends BPowerTransfer {
    public BPowerSocketTransfer(BPowerSystemParameters cParams) {
        m_cParams = cParams;
    }
    @Override
    public void initTransfer() {
        m_cSock = new Socket();
        // A SocketException from any option skips the options after it, which then keep their
        // defaults.
        try {
            m_cSock.setSendBufferSize(m_cParams.getSendBufferSize());
            m_cSock.setReceiveBufferSize(m_cParams.getReceiveBufferSize());
            m_cSock.setSoTimeout(m_cParams.getSoTimeout());
            // Linger is off, so close returns at once; the value 1 is ignored when linger is
            // disabled.
            m_cSock.setSoLinger(false, 1);
            m_cSock.setReuseAddress(true);
            m_cSock.setKeepAlive(m_cParams.getKeepAlive());
            // Relative weights: low latency ranks highest, then bandwidth, then short connection
            // time.
            m_cSock.setPerformancePreferences(10, 30, 20);
            m_cSock.setTrafficClass(0x1c);
        } catch (SocketException e) {
        }
    }
    @Override
    public boolean isConnected() {
        return m_cSock.isConnected();
    }
    @Override
    public boolean isClosed() {
        return m_cSock.isClosed();
    }
    public InputStream getInputStream() throws IOException {
        return m_cSock.getInputStream();
    }
    public OutputStream getOutputStream() throws IOException {
        return m_cSock.getOutputStream();
    }
    public void connect(String sHost, int nPort, int nTimeout)
            throws IOException {
        try {
            m_cSock.connect(new InetSocketAddress(sHost, nPort), nTimeout);
        } catch (IOException ioe) {
            // A closed Socket cannot connect again, so initTransfer must create a new one before a
            // retry.
            m_cSock.close();
            throw ioe;
        }
    }
    public void disconnect(int nLevel) throws IOException {
        m_cSock.close();
    }
    public boolean sendHeartBeat() {
        boolean Result = false;
        try {
            // Sends one urgent byte of value 0 as a probe; any exception means false.
            m_cSock.sendUrgentData(0);
            Result = true;
        } catch (Exception e) {
        }
        return Result;
    }

    protected Socket m_cSock;
    protected BPowerSystemParameters m_cParams;
}
