/*
 * Read-only message record: the fields are protected with getters only, so they can be set only by
 * subclasses or by code in this package.
 */
package bpower.mobile;

public class BPowerMobileMessage
{
    protected int m_nMsgType;
    protected String m_sSendTo;
    protected String m_sSendFrom;
    protected long m_nSendTime;
    protected int m_nSendState;
    protected String m_sMsgBody;

    public int getMsgType() { return m_nMsgType; }
    public String getSendTo() { return m_sSendTo; }
    public String getSendFrom() { return m_sSendFrom; }
    public long getSendTime() { return m_nSendTime; }
    public int getSendState() { return m_nSendState; }
    public String getMsgBody() { return m_sMsgBody; }
}
