/*
 * Keeps an ordered queue of background send tasks, guarded by one lock, and mirrors it on disk. A
 * list file under the base path records task IDs in queue order, and each task has its own folder
 * holding a task.ini and numbered packet files. setBasePath must run first, since it sets the
 * paths and reloads the queue; while the base path is null, saving, adding and list writes all
 * return early. Tasks are added at the head or tail, picked head-first by getNextSendTask,
 * reordered, given new states and deleted along with their folders. Each change to the list is
 * written back through saveListCfg, and the single reentrant lock is also exposed through lock()
 * and unlock().
 */
package bpower.mobile.kernel;

import bpower.common.INIFile;
import bpower.common.delphi.Delphi;
import bpower.common.delphi.SysUtils;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class BPowerBGTaskOp extends BPowerObject
{
    /**
     * Queue order is send order: getNextSendTask takes the first task whose state is 1 or 2, and
     * saveListCfg writes the IDs in this order.
     */
    private LinkedList<BPowerBGTask>  m_cTasks = new LinkedList<BPowerBGTask>();
    /**
     * Reentrant, so a method holding it can call others that lock again, as deleteTask(String)
     * does through deleteTask(int) and then saveListCfg.
     */
    private final ReentrantLock       m_cLock  = new ReentrantLock();
    /**
     * Task last picked by getNextSendTask; clear and loadTasks reset it to null.
     */
    private BPowerBGTask              m_cCurTask;
    
    /**
     * Handed to every queued task, and to each task added or loaded later.
     */
    private BPowerBGTaskNotify        m_iNotify;
    /**
     * Joined directly to file names and task IDs, so it needs a trailing separator; while it is
     * null, save, saveListCfg and addTask return early.
     */
    private String                    m_sBasePath;
    /**
     * Written as the user key of each task.ini; loadTasks does not read it back.
     */
    private String                    m_sUser;
    
    /**
     * Layout: basePath/tasklist.ini holds Count and task_1..task_N IDs under Settings;
     * basePath/<id>/task.ini holds the task fields under Settings plus one file_N section per
     * packet, naming N.dat with its size and checksum.
     */
    static final String CFG_TASK_LIST  = "tasklist.ini";
    static final String KEY_TASK_FMT   = "task_%d";
    static final String CFG_TASK       = "task.ini";
    static final String KEY_ID         = "id";
    static final String KEY_CUSTID     = "customid";
    static final String KEY_TITLE      = "title";
    static final String KEY_USER       = "user";
    static final String KEY_STATE      = "state";
    static final String KEY_ADD_TIME   = "addtime";
    static final String KEY_DONE_TIME  = "donetime";
    static final String KEY_ERROR_CODE = "code";
    static final String KEY_ERROR_MSG  = "msg";
    static final String KEY_OPEN       = "open";
    static final String KEY_COUNT      = "Count";
    static final String KEY_FILE_COUNT = "filecount";
    static final String FILE_NAME_FMT  = "%d.dat";
    static final String SEC_FILE_FMT   = "file_%d";
    static final String KEY_FILE_NAME  = "name";
    static final String KEY_FILE_SIZE  = "size";
    static final String KEY_FILE_CHECKSUM = "checksum";
    static final String SEC_SETTINGS   = "Settings";
    
    /**
     * Detaches the notify object from each task, then empties the queue and the base path. Files
     * on disk are left as they are, and save and addTask return early until setBasePath runs
     * again.
     */
    public void clear()
    {
        m_cLock.lock();
        
        try
        {
            m_sBasePath = null;
            m_cCurTask  = null;
            
            for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
            {
                BPowerBGTask cTask = m_cTasks.get(i);
                
                cTask.setNotify(null);
            }
            
            m_cTasks.clear();
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
    }
    
    /**
     * Replaces the in-memory queue with whatever tasklist.ini under sBasePath lists; loadTasks
     * takes the lock again, which the reentrant lock allows.
     */
    public void setBasePath(String sUser, String sBasePath)
    {
        m_cLock.lock();
        
        try
        {
            m_sUser     = sUser;
            m_sBasePath = sBasePath;
            
            loadTasks();
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
    }
    
    /**
     * Pushes the new notify object to every queued task and returns the previous one, so a caller
     * can restore it later.
     */
    public BPowerBGTaskNotify setNotifyObject(BPowerBGTaskNotify iNotify)
    {
        BPowerBGTaskNotify iResult = null;
        
        m_cLock.lock();
        
        try
        {
            iResult   = m_iNotify;
            m_iNotify = iNotify;
            
            for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
            {
                BPowerBGTask cTask = m_cTasks.get(i);
                
                cTask.setNotify(m_iNotify);
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        return iResult;
    }
    
    public BPowerBGTaskNotify getNotifyObject()
    {
        return m_iNotify;
    }
    
    /**
     * Writes task.ini and, when bSaveAtt is true, the packet files, then rewrites the list file.
     * It takes no lock itself. If the task folder cannot be created, it returns without marking
     * the task as existing.
     */
    public void save(BPowerBGTask cTask, boolean bSaveAtt)
    throws IOException
    {
        if (m_sBasePath == null) return;
        
        String sPath = m_sBasePath + cTask.getID() + "/";
        File   cFile = new File(sPath); 
        cFile.mkdirs();
        
        if (!cFile.exists())
            return;
        
        INIFile cCfg = new INIFile(sPath + CFG_TASK, BPowerSystemParameters.IniCharset, true);
        cCfg.writeString(SEC_SETTINGS, KEY_ID, cTask.getID());
        cCfg.writeString(SEC_SETTINGS, KEY_CUSTID, cTask.getCustomID());
        cCfg.writeString(SEC_SETTINGS, KEY_TITLE, cTask.getTitle());
        cCfg.writeString(SEC_SETTINGS, KEY_USER, m_sUser);
        cCfg.writeInteger(SEC_SETTINGS, KEY_STATE, cTask.getState());
        cCfg.writeDateTime(SEC_SETTINGS, KEY_ADD_TIME, cTask.getAddTime());
        cCfg.writeDateTime(SEC_SETTINGS, KEY_DONE_TIME, cTask.getDoneTime());
        cCfg.writeInteger(SEC_SETTINGS, KEY_ERROR_CODE, cTask.getErrorCode());
        cCfg.writeString(SEC_SETTINGS, KEY_ERROR_MSG, cTask.getError());
        cCfg.writeString(SEC_SETTINGS, KEY_OPEN, cTask.getOpenWith());
        cCfg.writeInteger(SEC_SETTINGS, KEY_FILE_COUNT, cTask.getPacketCount());
        
        // Sections are numbered from 1 but packets from 0: with 2 packets, file_1 names 1.dat for
        // packet 0 and file_2 names 2.dat for packet 1. Size and checksum are the item's real
        // values.
        int nSize = cTask.getPacketCount();
        
        for (int i = 1; i <= nSize; i++)
        {
            BPowerBGTaskPacketItem cItem  = cTask.getDataItem(i - 1, true);
            String                 sSec   = String.format(SEC_FILE_FMT, i);
            
            cCfg.writeString(sSec, KEY_FILE_NAME, String.format(FILE_NAME_FMT, i));
            cCfg.writeInteger(sSec, KEY_FILE_SIZE, cItem.getRealSize());
            cCfg.setLongProperty(sSec, KEY_FILE_CHECKSUM, cItem.getRealCheckSum(), null);
        }
        
        // task.ini is saved and the task marked as existing before any attachment is written, so
        // an exception from saveToFile comes after the ini is already on disk.
        cCfg.save();
        cTask.setExists(true);
        
        if (bSaveAtt)
        {
            for (int i = 1; i <= nSize; i++)
            {
                String      sFile = sPath + String.format(FILE_NAME_FMT, i);
                BPowerPacket cPkt  = cTask.getDataPacket(i - 1);
                
                cPkt.saveToFile(sFile);
            }
        }
        
        // Runs on every save, so the list file keeps matching the queue order.
        saveListCfg();
    }
    
    /**
     * Writes Count and task_1..task_N in queue order; for example, a queue [A, B] gives Count=2,
     * task_1=A and task_2=B. Count is read before the lock is taken.
     */
    public void saveListCfg()
    {
        if (m_sBasePath == null) return;
        
        String sPath = m_sBasePath + CFG_TASK_LIST;
        File   cFile = new File(m_sBasePath); 
        cFile.mkdirs();
        
        INIFile cListCfg = new INIFile(sPath, BPowerSystemParameters.IniCharset, true);
        cListCfg.writeInteger(SEC_SETTINGS, KEY_COUNT, m_cTasks.size());
        
        m_cLock.lock();
        
        try
        {
            for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
            {
                String sKey = String.format(KEY_TASK_FMT, i + 1);
                cListCfg.writeString(SEC_SETTINGS, sKey, m_cTasks.get(i).getID());
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        cListCfg.save();
    }
    
    /**
     * Builds a task and queues it. An nPriority of 1 or more puts it at the head so it is sent
     * first; anything lower appends it. Returns null when no base path is set.
     */
    public BPowerBGTask addTask(String sID, String sCustomID, String sTitle, String sOpenWith
                              , int nPriority, ArrayList<BPowerPacket> cPktList, boolean bReady
                              , int nFlags)
    {
        if (m_sBasePath == null) return null;
        
        BPowerBGTask cTask = new BPowerBGTask(this);
        cTask.setID(sID);
        cTask.setCustomID(sCustomID);
        cTask.setTitle(sTitle);
        cTask.setOpenWith(sOpenWith);
        cTask.setAddTime(System.currentTimeMillis());
        cTask.setFlags(nFlags);
        
        boolean bAdded = false;
        
        m_cLock.lock();
        
        try
        {
            if (nPriority >= 1)
            {
                m_cTasks.addFirst(cTask);
                bAdded = true;
            }
            else
                bAdded = m_cTasks.add(cTask);
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        if (!bAdded) return null;
        
        // Without a packet list the task cannot be made ready, so bReady is forced false and the
        // task is not saved here.
        if (cPktList != null)
        {
            for (int i = 0, nSize = cPktList.size(); i < nSize; i++)
                cTask.addDataPacket(cPktList.get(i), false);
        }
        else bReady = false;
        
        cTask.setNotify(m_iNotify);
        
        // The packets go to disk through saveSafe(true) before the task is flagged ready, and both
        // steps happen while the queue lock is held.
        if (bReady)
        {
            m_cLock.lock();
            
            cTask.saveSafe(true);
            cTask.setReady(true);
            
            m_cLock.unlock();
        }
        
        return cTask;
    }
    
    /**
     * Linear search by ID that returns the queue index or -1. It takes no lock; the callers in
     * this class call it while already holding m_cLock.
     */
    public int findByID(String sID)
    { 
        for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
        {
            BPowerBGTask cTask = m_cTasks.get(i);
            
            if (cTask.getID().equals(sID))
                return i;
        }
        
        return -1;
    }
    
    /**
     * Same search by custom ID, but it locks itself, so the returned index reflects the queue only
     * at the moment of the search.
     */
    public int findByCustomID(String sCustomID)
    {
        m_cLock.lock();
        
        for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
        {
            BPowerBGTask cTask = m_cTasks.get(i);
            
            if (cTask.getCustomID().equals(sCustomID))
            {
                m_cLock.unlock();
                return i;
            }
        }
        
        m_cLock.unlock();
        return -1;
    }
    
    /**
     * lock and unlock expose the queue lock, so outside code can hold it across getTaskCount and
     * getTask, which do not lock.
     */
    public void lock()
    {
        m_cLock.lock();
    }
    
    public void unlock()
    {
        m_cLock.unlock();
    }
    
    /**
     * Deletes a finished task only when its state is -2, -1, 4 or 5 and bit 2 of its flags is set.
     * For example, flags 3 gives 3 & 2 = 2 and the task is deleted, while flags 1 keeps it.
     * Otherwise returns false.
     */
    public boolean doneTask(BPowerBGTask cTask)
    {
        switch (cTask.getState())
        {
            case -2:
            case -1:
            case 4:
            case 5:
                
                if ((cTask.getFlags() & 2) != 0)
                    return deleteTask(cTask.getID());
        }
        
        return false;
    }
    
    /**
     * Finds the index and deletes the task under the same lock; the inner deleteTask(int) locks
     * again and also rewrites the list file.
     */
    public boolean deleteTask(String sID)
    {
        m_cLock.lock();
        
        int n = findByID(sID);
        
        if (n >= 0)
        {
            boolean Result = deleteTask(n);
            m_cLock.unlock();
            return Result;
        }
        else
        {
            m_cLock.unlock();
            return false;
        }
    }
    
    /**
     * Deletes tasks in state nState (a negative value means 5, and 255 means any state) whose done
     * time is above 100 and before nWhen. Returns how many were removed.
     */
    public int deleteStateSince(long nWhen, int nState)
    {
        if (nState < 0) nState = 5;
        
        int Result = 0;
        
        m_cLock.lock();
        
        try
        {
            // Walks backwards so that removing index i does not shift the tasks still to visit.
            for (int i = m_cTasks.size() - 1; i >= 0; i--)
            {
                BPowerBGTask cTask = m_cTasks.get(i);
                
                // A done time of 100 or less never qualifies, whatever nState is.
                if ((255 == nState || cTask.getState() == nState)
                     && (cTask.getDoneTime() > 100 && cTask.getDoneTime() < nWhen)
                     && deleteTask(i)) Result++;
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        return Result;
    }
    
    /**
     * With nDir of 0 or more, the task moves to the head and every other task in state 2 goes back
     * to 1. With a negative nDir, it moves to the tail and only its own state 2 goes back to 1.
     * Returns false for an unknown ID; the list file is rewritten in either case.
     */
    public boolean moveToTop(String sID, int nDir)
    {
        boolean Result = false;
        
        m_cLock.lock();
        
        try
        {
            int n = findByID(sID);
            
            if (n >= 0)
            {
                BPowerBGTask cTask = m_cTasks.get(n);
                m_cTasks.remove(n);
                
                if (nDir >= 0)
                {
                    for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
                    {
                        BPowerBGTask cTask2 = m_cTasks.get(i);
                    
                        if (cTask2.getState() == 2)
                            cTask2.setState(1);
                    }
                
                    m_cTasks.addFirst(cTask);
                    Result = true;
                }
                else
                {
                    if (cTask.getState() == 2)
                        cTask.setState(1);
                    
                    Result = m_cTasks.add(cTask);
                }
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        saveListCfg();
        
        return Result;
    }
    
    /**
     * Sets the state, optionally marks the task ready, then saves task.ini and the list file
     * without attachments. Returns false for an unknown ID or if saving throws.
     */
    public boolean changeTaskState(String sID, int nState, boolean bSetReady)
    {
        boolean Result = false;
        
        m_cLock.lock();
        
        try
        {
            int n = findByID(sID);
            
            if (n >= 0)
            {
                BPowerBGTask cTask = m_cTasks.get(n);
                
                cTask.setState(nState);
                
                if (bSetReady)
                    cTask.setReady(true);
                
                cTask.save(false);
                
                Result = true;
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        return Result;
    }
    
    /**
     * Requeues a task by putting it back in state 1 and marking it ready.
     */
    public boolean resend(String sID)
    {
        return changeTaskState(sID, 1, true);
    }
    
    /**
     * Takes no lock; hold lock() while looping over getTaskCount so indexes stay valid.
     */
    public BPowerBGTask getTask(int nIdx)
    {
        return m_cTasks.get(nIdx);
    }
    
    public int getTaskCount()
    {
        return m_cTasks.size();
    }
    
    /**
     * Picks the first task in queue order whose state is 1 or 2, records it as the current send
     * task and returns it, or null if no task qualifies.
     */
    public BPowerBGTask getNextSendTask()
    {
        m_cLock.lock();
        
        m_cCurTask = null;
        
        for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
        {
            BPowerBGTask cTask = m_cTasks.get(i);
            
            if (cTask.getState() == 1
                || cTask.getState() == 2)
            {
                m_cCurTask = cTask;
                
                // 定位到任务的第一个数据包
                m_cCurTask.gotoFirstPacket();
                
                break;
            }
        }
        
        m_cLock.unlock();
        
        return m_cCurTask;
    }
    
    /**
     * Counts the same states that getNextSendTask accepts, 1 and 2.
     */
    public int getReadyTaskCount()
    {
        int Result = 0;
        
        m_cLock.lock();
        
        for (int i = 0, nSize = m_cTasks.size(); i < nSize; i++)
        {
            BPowerBGTask cTask = m_cTasks.get(i);
            
            if (cTask.getState() == 1
                    || cTask.getState() == 2)
                Result++;
        }
        
        m_cLock.unlock();
        
        return Result;
    }
    
    public BPowerBGTask getCurrentSendTask()
    {
        return m_cCurTask;
    }
    
    /**
     * Rebuilds the queue from tasklist.ini. A listed task is kept only if its task.ini has a
     * filecount above 0 and a non-empty id, and every file it lists exists; any other task is
     * skipped. Returns the number of tasks kept.
     */
    private int loadTasks()
    {
        m_cTasks.clear();
        if (m_sBasePath == null) return 0;
        
        String sPath = m_sBasePath + CFG_TASK_LIST;
        INIFile cListCfg = new INIFile(sPath, BPowerSystemParameters.IniCharset);
        
        int   nCount  = cListCfg.readInteger(SEC_SETTINGS, KEY_COUNT), Result = 0;
        BPowerBGTask cTask = null;
        
        m_cLock.lock();
        
        try
        {
            for (int i = 1; i <= nCount; i++)
            {
                String sKey   = String.format(KEY_TASK_FMT, i);
                String sID    = cListCfg.readString(SEC_SETTINGS, sKey);
                String sTask  = m_sBasePath + sID + "/";
                INIFile cCfg  = new INIFile(sTask + CFG_TASK, BPowerSystemParameters.IniCharset);
                int    nFile  = cCfg.readInteger(SEC_SETTINGS, KEY_FILE_COUNT);
                // sFile first holds the stored id, and is later reused for attachment paths.
                String sFile  = cCfg.readString(SEC_SETTINGS, KEY_ID);
                
                cTask = null;
                
                if (nFile > 0 && Delphi.Length(sFile) > 0)
                {
                    cTask = new BPowerBGTask(this);
                    cTask.setID(sFile);
                    cTask.setCustomID(cCfg.readString(SEC_SETTINGS, KEY_CUSTID));
                    cTask.setTitle(cCfg.readString(SEC_SETTINGS, KEY_TITLE));
                    cTask.setState(cCfg.readInteger(SEC_SETTINGS, KEY_STATE));
                    
                    // A task saved in state 2 is reset to 0, so getNextSendTask skips it until its
                    // state is changed again.
                    if (cTask.getState() == 2)
                        cTask.setState(0);
                    
                    Timestamp cDate = cCfg.getTimestampProperty(SEC_SETTINGS, KEY_ADD_TIME);
                    if (cDate != null)
                        cTask.setAddTime(cDate.getTime());
                    
                    cDate = cCfg.getTimestampProperty(SEC_SETTINGS, KEY_DONE_TIME);
                    if (cDate != null)
                        cTask.setDoneTime(cDate.getTime());
                    
                    cTask.setErrorCode(cCfg.readInteger(SEC_SETTINGS, KEY_ERROR_CODE));
                    cTask.setError(cCfg.readString(SEC_SETTINGS, KEY_ERROR_MSG));
                    cTask.setOpenWith(cCfg.readString(SEC_SETTINGS, KEY_OPEN));
                    
                    // 附件缺失或读取出错时放弃该任务
                    try
                    {
                        for (int n = 1; n <= nFile; n++)
                        {
                            sKey  = String.format(SEC_FILE_FMT, n);
                            sFile = sTask + cCfg.readString(sKey, KEY_FILE_NAME);
                            
                            if (SysUtils.FileExists(sFile))
                            {
                                // Each item starts without a packet and points at its file.
                                // Checksum and size both fall back to -1 when their keys are
                                // missing.
                                BPowerBGTaskPacketItem cItem = cTask.addDataPacket(null, false);
                                cItem.setFileName(sFile);
                                
                                Long nCheckSum = cCfg.getLongProperty(sKey, KEY_FILE_CHECKSUM);
                                if (nCheckSum == null) cItem.setCheckSum(-1);
                                else cItem.setCheckSum(nCheckSum);
                                
                                cItem.setSize(cCfg.readInteger(sKey, KEY_FILE_SIZE, -1));
                            }
                            else
                            {
                                cTask = null;
                                break;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        cTask = null;
                    }
                    
                    if (cTask != null)
                    {
                        try
                        {
                            // loaded() runs only once all items are attached; an exception here
                            // drops the task too.
                            cTask.setExists(true);
                            cTask.setNotify(m_iNotify);
                            cTask.loaded();
                        }
                        catch (Exception ex)
                        {
                            cTask = null;
                        }
                    }
                    
                    if (cTask != null && m_cTasks.add(cTask))
                        Result++;
                    else if (cTask != null)
                        cTask.clear();
                }
            }
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        
        // Any current send task from before the reload is forgotten.
        m_cCurTask = null;
        
        return Result;
    }
    
    /**
     * Removes the task at index n, sets its state to -3 and rewrites the list file. It then
     * deletes the files Delphi.searchFiles collects under the task folder, and finally the folder
     * itself. Returns whether the folder was deleted, which File.delete does only once it is
     * empty. An out-of-range n returns false but still rewrites the list.
     */
    private boolean deleteTask(int n)
    {
        boolean     Result = false;
        BPowerBGTask cTask  = null;
        
        m_cLock.lock();
        
        try
        {
            cTask = m_cTasks.get(n);
            m_cTasks.remove(n);
            cTask.setState(-3);
        }
        catch (Exception e) {}
        
        m_cLock.unlock();
        saveListCfg();
        
        if (cTask != null)
        {
            String sPath   = m_sBasePath + cTask.getID() + "/";
            ArrayList<File> cFiles = new ArrayList<File>();
            if (Delphi.searchFiles(sPath, null, cFiles, true) > 0)
            {
                for (int i = cFiles.size() - 1; i >= 0; i--)
                {
                    File cFile = cFiles.get(i);
                    
                    try
                    {
                        cFile.delete();
                    }
                    catch (Exception ex) {}
                }
            }
            
            File cFile = new File(sPath);
            
            try
            {
                Result = cFile.delete();
            }
            catch (Exception e) {}
        }
        
        return Result;
    }
}
