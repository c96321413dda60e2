/*
 * Provides the transfer channel over two files: input is read from one path and output is written
 * to another. assumeOpen opens both lazily on connect or on the first stream request. disconnect
 * closes both so they can be reopened, and host, port, timeout and level are ignored.
 */
package bpower.mobile.rpc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BPowerTestFileTransfer extends BPowerTransfer {
    public BPowerTestFileTransfer(String sIn, String sOut) {
        m_sInFile = sIn;
        m_sOutFile = sOut;
    }
    @Override
    public void initTransfer() {
    }
    @Override
    public boolean isConnected() {
        return m_bOpen;
    }
    @Override
    public boolean isClosed() {
        return !m_bOpen;
    }
    void assumeOpen() throws IOException {
        if (!m_bOpen) {
            m_cIn = new FileInputStream(m_sInFile);
            // FileOutputStream truncates the output file each time the pair is opened.
            m_cOut = new FileOutputStream(m_sOutFile);
            m_bOpen = true;
        }
    }
    public InputStream getInputStream() throws IOException {
        assumeOpen();
        return m_cIn;
    }
    public OutputStream getOutputStream() throws IOException {
        assumeOpen();
        return m_cOut;
    }
    public void connect(String sHost, int nPort, int nTimeout)
            throws IOException {
        assumeOpen();
    }
    public void disconnect(int nLevel) throws IOException {
        if (m_bOpen) {
            // The flag is cleared first, so isClosed reports true even if a close below throws.
            m_bOpen = false;
            m_cIn.close();
            m_cIn = null;
            m_cOut.close();
            m_cOut = null;
        }
    }
    public boolean sendHeartBeat() {
        // There is no link to probe, so this always reports success.
        return true;
    }

    String m_sInFile;
    String m_sOutFile;
    InputStream m_cIn;
    OutputStream m_cOut;
    boolean m_bOpen = false;
}
