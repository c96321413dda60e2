/*
 * Represents one background task: its identity, flags, lifecycle state, error details, timestamps
 * and an ordered list of packet items, plus a cursor for walking those items. Packets can be added
 * only while the task is not ready; loading finishes with loaded(), which moves INIT to LOADED.
 * The state setters record the finish time, change the state, notify the listener unless
 * suppressed, and persist through the BPowerBGTaskOp given at construction. Callers iterate by
 * positioning with gotoFirstPacket or gotoPacket, then looping on hasNextPacket and getNextPacket.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

public class BPowerBGTask extends BPowerObject {

	public static final int TASK_FLAG_INVISIBLE  = 0x0001;
	public static final int TASK_FLAG_AUTO_DELETE  = 0x0002;
	public static final int TASK_FLAG_NO_NOTIFY  = 0x0004;
	/**
	 * Equals the three flags above combined (0x1 | 0x2 | 0x4 = 0x7).
	 */
	public static final int TASK_FLAG_HIDDEN  = 0x0007;

	public static final int TASK_STATE_ERROR = -1;
	public static final int TASK_STATE_ERROR2 = -2;
	public static final int TASK_STATE_DELETING = -3;
	public static final int TASK_STATE_INIT = 0;
	public static final int TASK_STATE_LOADED = 1;
	public static final int TASK_STATE_SENDING = 2;
	public static final int TASK_STATE_CANCEL = 3;
	public static final int TASK_STATE_SENT = 4;
	public static final int TASK_STATE_DONE = 5;
	
	public static final int TASK_STATE_ALL = 255;
	
	private boolean m_bAttDirty;
	private String m_sID;
	private String m_sCustID;
	private int m_nFlags;
	private String m_sTitle;
	private String m_sOpenWith;
	private int m_nState;
	private String m_sError;
	private long m_nAddTime;
	private long m_nDoneTime;
	private int m_nErrorCode;
	private BPowerBGTaskNotify m_iNotify;
	
	/**
	 * m_nDataIdx is the index the next getNextPacket call reads, while m_nCurIdx and m_cCurItem
	 * describe the item it last returned.
	 */
	private LinkedList<BPowerBGTaskPacketItem> m_cDatas;
	private BPowerBGTaskPacketItem m_cCurItem;
	private int m_nDataIdx;
	private int m_nCurIdx;
	
	protected BPowerBGTaskOp m_cOp;
	
	private boolean m_bExists;
	private boolean m_bReady;
	private int m_nPercent;
	
	public BPowerBGTask(BPowerBGTaskOp cOp) {
		m_cOp = cOp;
		m_cDatas = new LinkedList<BPowerBGTaskPacketItem>();
	}
	
	/**
	 * The listener is dropped before setState, so this reset fires no notification; flags, ready,
	 * exists and the cursor are left as they were.
	 */
	public void clear() {
		m_cDatas = new LinkedList<BPowerBGTaskPacketItem>();
		m_sID = null;
		m_sCustID = null;
		m_sTitle = null;
		m_sOpenWith = null;
		m_sError = null;
		m_nAddTime = 0;
		m_nDoneTime = 0;
		m_nErrorCode = 0;
		m_bAttDirty = false;
		m_iNotify = null;
		setState(BPowerBGTask.TASK_STATE_INIT);
	}
	
	public boolean fileExists() {
		return m_bExists;
	}

	public void setExists(boolean bValue) {
		m_bExists = bValue;
	}

	public boolean isReady() {
		return m_bReady;
	}
	
	/**
	 * Pending packet changes are saved before the flag flips. Only INIT and LOADED swap here; a
	 * task in any other state keeps it.
	 */
	public void setReady(boolean bValue) {
		if(bValue != m_bReady) {
			if(m_bAttDirty) {
				saveSafe(true);
			}
			m_bReady = bValue;
			if(m_bReady) {
				if(m_nState == BPowerBGTask.TASK_STATE_INIT) {
					setState(BPowerBGTask.TASK_STATE_LOADED);
				}
			} else {
				if(m_nState == BPowerBGTask.TASK_STATE_LOADED) {
					setState(BPowerBGTask.TASK_STATE_INIT);
				}
			}
		}
	}

	/**
	 * Clearing the dirty flag first stops setReady from saving packets that were just read from
	 * storage.
	 */
	public void loaded() {
		m_bAttDirty = false;
		setReady(true);
	}
	
	public static String generateUniqueID() {
        // Two digits each for year, month, day, hour, minute and second, then an underscore and
        // the hexadecimal hash of a random UUID; a negative hash prints as its eight-digit
        // two's-complement form.
        return String.format("%1$ty%1$tm%1$td%1$tH%1$tM%1$tS_%2$x", new Date(), UUID.randomUUID().hashCode());
	}
	
	/**
	 * Returns display labels; any unlisted value, TASK_STATE_ALL included, gets the unknown-state
	 * label.
	 */
	public static String getStateString(int nState) {
		String Result;
		switch(nState) {
		case TASK_STATE_INIT:
			Result = "初始化";
			break;
		case TASK_STATE_DELETING:
			Result = "删除中";
			break;			
		case TASK_STATE_LOADED:
			Result = "已装载";
			break;
		case TASK_STATE_SENDING:
			Result = "发送中";
			break;
		case TASK_STATE_CANCEL:
			Result = "取消";
			break;
		case TASK_STATE_SENT:
			Result = "已发送";
			break;
		case TASK_STATE_DONE:
			Result = "已完成";
			break;
		case TASK_STATE_ERROR:
			Result = "发送错误";
			break;
		case TASK_STATE_ERROR2:
			Result = "处理错误";
			break;
		default:
			Result = "未知状态";
			break;
		}
		return Result;
	}
	
	public BPowerPacket getDataPacket(int nIdx) {
		BPowerBGTaskPacketItem cItem = m_cDatas.get(nIdx);
		return cItem.getPacket();
	}
	
	/**
	 * When bForceLoad is set, getPacket is called only so the item's packet is loaded before the
	 * item is returned.
	 */
	public BPowerBGTaskPacketItem getDataItem(int nIdx, boolean bForceLoad) {
		BPowerBGTaskPacketItem cItem = m_cDatas.get(nIdx);
		if(bForceLoad) {
			cItem.getPacket();
		}
		return cItem;
	}
	
	public int getPacketCount() {
		return m_cDatas.size();
	}
	
	/**
	 * A negative or out-of-range nToIdx sums all items. For items with stored sizes 10, 0 and 5
	 * and bRealSize false, item 1 is loaded and its real size is used. With bRealSize true, every
	 * packet is loaded.
	 */
	public int getTotalSize(int nToIdx, boolean bRealSize) {
		int Result = 0;
		int I, nSize;
		BPowerBGTaskPacketItem cItem;
		
		if(nToIdx < 0 || nToIdx >= m_cDatas.size()) {
			nToIdx = m_cDatas.size();
		}
		
		for(I = 0; I < nToIdx; I++) {
			cItem = m_cDatas.get(I);
			nSize = bRealSize? 0 : cItem.getSize();
			if(nSize <= 0) {
				cItem.getPacket();
				nSize = cItem.getRealSize();
			}
			Result += nSize;
		}
		
		return Result;
	}
	
	/**
	 * Returns null once the task is ready. The cursor is reset because inserting at the head
	 * shifts every index. The dirty flag makes the next setReady save the new packets.
	 */
	public BPowerBGTaskPacketItem addDataPacket(BPowerPacket cPkt, boolean bFirst) {
		BPowerBGTaskPacketItem Result = null;
		BPowerBGTaskPacketItem cItem;
		if(!m_bReady) {
			m_bAttDirty = true;
			m_nDataIdx = 0;
			m_nCurIdx = 0;
			m_cCurItem = null;

			cItem = new BPowerBGTaskPacketItem(this, cPkt);
			if(bFirst) {
				m_cDatas.addFirst(cItem);
			} else {
				m_cDatas.add(cItem);
			}
			Result = cItem;
		}
		return Result;
	}

	public String getID() {
		return m_sID;
	}

	public void setID(String sID) {
		m_sID = sID;
	}

	public String getCustomID() {
		return m_sCustID;
	}

	public void setCustomID(String sID) {
		m_sCustID = sID;
	}

	public int getFlags() {
		return m_nFlags;
	}
	public void setFlags(int nFlags) {
		m_nFlags = nFlags;
	}

	public String getTitle() {
		return m_sTitle;
	}
	public void setTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public long getAddTime() {
		return m_nAddTime;
	}
	public void setAddTime(long nAddTime) {
		m_nAddTime = nAddTime;
	}
	
	public long getDoneTime() {
		return m_nDoneTime;
	}
	public void setDoneTime(long nDoneTime) {
		m_nDoneTime = nDoneTime;
	}
	
	public int getState() {
		return m_nState;
	}
	
	/**
	 * Listener exceptions are logged, so a failing callback cannot abort a state change or a save.
	 */
	private void doNotify(int nOldState) {
		if(m_iNotify != null && (m_nFlags & TASK_FLAG_NO_NOTIFY) == 0) {
			try {
				m_iNotify.onTaskStateChanged(this, nOldState);
			} catch(Exception e) {
				logException(e);
			}
		}
	}
	
	public void setState(int nState) {
		if(m_nState != nState) {
			int nOldState = m_nState;
			m_nState = nState;
			doNotify(nOldState);
		}
	}
	
	public int getErrorCode() {
		return m_nErrorCode;
	}
	public void setErrorCode(int nErrorCode) {
		m_nErrorCode = nErrorCode;
	}
	
	public String getError() {
		return m_sError;
	}
	public void setError(String sError) {
		m_sError = sError;
	}
	
	public String getOpenWith() {
		return m_sOpenWith;
	}
	public void setOpenWith(String sExec) {
		m_sOpenWith = sExec;
	}
	
	public void setNotify(BPowerBGTaskNotify iNotify) {
		m_iNotify = iNotify;
	}

	/**
	 * Each finishing setter stamps the time, then changes state (notifying), then saves without
	 * packets; save failures are only logged.
	 */
	public void setIsCanceled() {
		m_nDoneTime = System.currentTimeMillis();
		setState(TASK_STATE_CANCEL);
		saveSafe(false);
	}

	public void setIsSending() {
		setState(TASK_STATE_SENDING);
		saveSafe(false);
	}

	public void setIsSent() {
		m_nDoneTime = System.currentTimeMillis();
		setState(TASK_STATE_SENT);
		saveSafe(false);
	}

	public void setIsDone() {
		m_nDoneTime = System.currentTimeMillis();
		setState(TASK_STATE_DONE);
		saveSafe(false);
	}
	
	public void setIsError(int nErrorCode, String sError) {
		m_nErrorCode = nErrorCode;
		m_sError = sError;
		m_nDoneTime = System.currentTimeMillis();
		setState(TASK_STATE_ERROR);
		saveSafe(false);
	}
	
	/**
	 * Same as setIsError but ends in TASK_STATE_ERROR2, the processing-error state.
	 */
	public void setProcessError(int nErrorCode, String sError) {
		m_nErrorCode = nErrorCode;
		m_sError = sError;
		m_nDoneTime = System.currentTimeMillis();
		setState(TASK_STATE_ERROR2);
		saveSafe(false);
	}
	
	public int getPercent() {
		return m_nPercent;
	}
	
	/**
	 * Passes the current state as the old state, so a listener sees old equal to new for a
	 * progress-only update.
	 */
	public void updatePercent(int nPercent) {
		m_nPercent = nPercent;
		doNotify(m_nState);
	}
	
	/**
	 * The dirty flag clears only when packets were saved and the save did not throw.
	 */
	public void save(boolean bSaveAtt) throws IOException {
		m_cOp.save(this, bSaveAtt);
		if(bSaveAtt) {
			m_bAttDirty = false;
		}
	}
	
	public void saveSafe(boolean bSaveAtt) {
		try {
			save(bSaveAtt);
		} catch(Exception e) {
			logException(e);
		}
	}
	
	public void gotoFirstPacket() {
		m_nDataIdx = 0;
		m_nCurIdx = 0;
		m_cCurItem = null;
	}
	
	/**
	 * Rejects out-of-range indexes without moving the cursor; m_cCurItem stays null until the next
	 * getNextPacket.
	 */
	public boolean gotoPacket(int nIdx) {
		boolean Result;
		if(nIdx >= 0 && nIdx < m_cDatas.size()) {
			m_nDataIdx = nIdx;
			m_nCurIdx = nIdx;
			Result = true;
			m_cCurItem = null;
		} else {
			Result = false;
		}
		return Result;
	}
	
	public int getPacketIndex() {
		return m_nCurIdx;
	}
	
	public BPowerBGTaskPacketItem getCurrentItem() {
		return m_cCurItem;
	}
	
	public boolean hasNextPacket() {
		return m_nDataIdx >= 0 && m_nDataIdx < m_cDatas.size();
	}
	
	/**
	 * With two items after gotoFirstPacket, the first call returns item 0 (current 0, next 1), the
	 * second returns item 1, and the third returns null and clears the current item.
	 */
	public BPowerPacket getNextPacket() {
		BPowerPacket Result;
		if(m_nDataIdx >= 0 && m_nDataIdx < m_cDatas.size()) {
			m_cCurItem = m_cDatas.get(m_nDataIdx);
			Result = m_cCurItem.getPacket();
			m_nCurIdx = m_nDataIdx;
			m_nDataIdx++;
		} else {
			Result = null;
			m_cCurItem = null;
		}
		return Result;
	}
}
