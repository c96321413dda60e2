/*
 * Holds one packet of a background task, either in memory or as a file path that is loaded on
 * demand. The stored checksum and size come from task.ini when a task is reloaded. The real
 * checksum and size are computed from the packet whenever one is set or loaded, and those real
 * values are what save writes back.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.packet.BPowerPacket;

public class BPowerBGTaskPacketItem extends BPowerObject
{
    private String m_sFileName;
    private long   m_nChkSum, m_nRealChkSum;
    private int    m_nSize, m_nRealSize;
    private boolean m_bLoaded;
    private BPowerBGTask    m_cOwnerTask;
    private BPowerPacket    m_cPacket;
    
    public BPowerBGTaskPacketItem(BPowerBGTask cTask, BPowerPacket cPkt)
    {
        m_cOwnerTask = cTask;
        setPacket(cPkt);
    }
    
    /**
     * The real checksum is the packet's CRC32 and the real size its output size; nothing changes
     * while no packet is held.
     */
    private void loaded()
    {
        if (m_cPacket != null)
        {
            m_nRealChkSum = m_cPacket.calcCRC32();
            m_nRealSize   = m_cPacket.getOutputSize(false, false);
            m_bLoaded     = true;
        }
    }
    
    /**
     * Loads lazily from m_sFileName on first use, so an item created without a packet needs its
     * file name set first.
     */
    public BPowerPacket getPacket()
    {
        if (m_cPacket == null)
            loadPacketFromFile();
        
        return m_cPacket;
    }
    
    public void setPacket(BPowerPacket cPkt)
    {
        m_cPacket = cPkt;
        
        if (m_cPacket != null)
            loaded();
        else
            m_bLoaded = false;
    }
    
    public final String getFileName()
    {
        return m_sFileName;
    }
    
    public final void setFileName(String sFileName)
    {
        m_sFileName = sFileName;
    }
    
    public final long getCheckSum()
    {
        return m_nChkSum;
    }
    
    public final void setCheckSum(long nChkSum)
    {
        m_nChkSum = nChkSum;
    }
    
    public final int getSize()
    {
        return m_nSize;
    }
    
    public final void setSize(int nSize)
    {
        m_nSize = nSize;
    }
    
    public final boolean getIsLoaded()
    {
        return m_bLoaded;
    }
    
    public final long getRealCheckSum()
    {
        return m_nRealChkSum;
    }
    
    public final int getRealSize()
    {
        return m_nRealSize;
    }
    
    /**
     * On failure, the owning task is given an error carrying the exception message, and false is
     * returned.
     */
    public boolean loadPacketFromFile()
    {
        boolean Result = false;
        
        try
        {
            m_cPacket = new BPowerPacket();
            m_cPacket.loadFromFile(m_sFileName);
            loaded();
            Result = true;
        }
        catch (Exception e)
        {
            m_bLoaded = false;
            m_cOwnerTask.setIsError(57346, e.getLocalizedMessage());
        }
        
        return Result;
    }
}
