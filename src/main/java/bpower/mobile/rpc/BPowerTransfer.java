/*
 * Declares the transfer channel contract that subclasses fill in: setup, connect and disconnect,
 * the input and output streams, connection state and a heartbeat. The socket implementation needs
 * initTransfer before any other call.
 */
package bpower.mobile.rpc;

import bpower.mobile.common.BPowerObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * bpower 传输信道
 *</p>
 */
public abstract class BPowerTransfer extends BPowerObject {
    /**
     * 创建 connect 前的数据交换信道，有初始化的工作
     */
    public abstract void initTransfer();
    public abstract boolean isConnected();
    public abstract boolean isClosed();
    public abstract InputStream getInputStream() throws IOException;
    public abstract OutputStream getOutputStream() throws IOException;
    /**
     * The socket implementation takes nTimeout in milliseconds; the file implementation ignores
     * all three arguments.
     */
    public abstract void connect(String sHost, int nPort, int nTimeout)
            throws IOException;
    /**
     * 断开当前连接
     */
    public abstract void disconnect(int nLevel) throws IOException;

    /**
     * 发送心跳信号
     * 
     * @return 如果发送成功, 返回 true
     */
    public abstract boolean sendHeartBeat();
}
