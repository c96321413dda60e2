/*
 * Snapshot of update progress: a state value, counters for files to update, download and install,
 * the current file with its size, bytes received and retry count, retry and notify countdowns, and
 * the last error text. Fields are public and read or written directly. Only m_nState is volatile,
 * and only the two countdowns have synchronized setters and decrementers, so the other fields
 * carry no cross-thread guarantee. The copy constructor and clone produce a field-by-field copy.
 */
package bpower.mobile.bpupdate;

import java.io.File;

class BPUpdateStatus
{
	public volatile int m_nState;
	public int m_nTotalFileCount;
	public int m_nNeedUpdateCount; 
	public int m_nNeedDownloadCount;
	public int m_nDownloadedCount;
	public int m_nInstalledCount;
	public int m_nCopyInstalledCount;
	public int m_nDownloadErrorCount;
	public int m_nDownloadFailCount;
	public int m_nInstallFailCount;
	public int m_nProcessedFileCount;
	public String m_sCurrentFileName;
	public long m_nCurrentFileSize;
	public long m_nCurrentFileDownloadedSize;
	public int m_nCurrentFileRetry;
	public boolean m_bWaitRetry;
	public int m_nWaitRetrySeconds;
	public int m_nWaitNotifySeconds;
	public boolean m_bIsReset;
	public String m_sLastErrorText;

	/**
	 * Starts with every count at zero and both strings empty, so getShortFileName and
	 * getLastErrorText work before any file is set.
	 */
	public BPUpdateStatus()
	{
		m_nState=0;
		m_nTotalFileCount=0;
		m_nNeedUpdateCount=0;
		m_nNeedDownloadCount=0;
		m_nDownloadedCount=0;
		m_nInstalledCount=0;
		m_nCopyInstalledCount=0;
		m_nDownloadErrorCount=0;
		m_nDownloadFailCount=0;
		m_nInstallFailCount=0;
		m_nProcessedFileCount=0;
		m_sCurrentFileName="";
		m_nCurrentFileSize=0;
		m_nCurrentFileDownloadedSize=0;
		m_nCurrentFileRetry=0;
		m_bWaitRetry=false;
		m_nWaitRetrySeconds=0;
		m_nWaitNotifySeconds=0;
		m_bIsReset=false;
		m_sLastErrorText="";
	}

	public BPUpdateStatus(BPUpdateStatus srcStatus)
	{
		clone(srcStatus);
	}

	/**
	 * Copies each field one at a time without locking the source. A copy taken while another
	 * thread updates the source can mix values from before and after that update.
	 */
	public void clone(BPUpdateStatus srcStatus)
	{
		m_nState=srcStatus.m_nState;
		m_nTotalFileCount=srcStatus.m_nTotalFileCount;
		m_nNeedUpdateCount=srcStatus.m_nNeedUpdateCount;
		m_nNeedDownloadCount=srcStatus.m_nNeedDownloadCount;
		m_nDownloadedCount=srcStatus.m_nDownloadedCount;
		m_nInstalledCount=srcStatus.m_nInstalledCount;
		m_nCopyInstalledCount=srcStatus.m_nCopyInstalledCount;
		m_nDownloadErrorCount=srcStatus.m_nDownloadErrorCount;
		m_nDownloadFailCount=srcStatus.m_nDownloadFailCount;
		m_nInstallFailCount=srcStatus.m_nInstallFailCount;
		m_nProcessedFileCount=srcStatus.m_nProcessedFileCount;
		m_sCurrentFileName=srcStatus.m_sCurrentFileName;
		m_nCurrentFileSize=srcStatus.m_nCurrentFileSize;
		m_nCurrentFileDownloadedSize=srcStatus.m_nCurrentFileDownloadedSize;
		m_nCurrentFileRetry=srcStatus.m_nCurrentFileRetry;
		m_bWaitRetry=srcStatus.m_bWaitRetry;
		m_nWaitRetrySeconds=srcStatus.m_nWaitRetrySeconds;
		m_nWaitNotifySeconds=srcStatus.m_nWaitNotifySeconds;
		m_bIsReset=srcStatus.m_bIsReset;
		m_sLastErrorText=srcStatus.m_sLastErrorText;
	}
	
	/**
	 * Strips the directory part using the platform separator. With "/" as separator,
	 * "/sdcard/app.apk" gives index 7+1=8 and returns "app.apk"; a name without a separator gives
	 * -1+1=0 and is returned whole.
	 */
	public String getShortFileName()
	{
		String ret;
		int nPos;
		nPos=m_sCurrentFileName.lastIndexOf(File.separatorChar)+1;
		ret=m_sCurrentFileName.substring(nPos);
		return ret;
	}

	/**
	 * Returns a copy of the error text and, when bClear is set, empties the field. The read and
	 * the clear are not synchronized with each other.
	 */
	public String getLastErrorText(boolean bClear)
	{
		String ret;
		ret=new String(m_sLastErrorText);
		if(bClear)
			m_sLastErrorText="";
		return ret;
	}
	
	public void clearLastErrorText()
	{
		m_sLastErrorText="";
	}

	/**
	 * Synchronized on this object, so a decrement from one thread and a reset from another do not
	 * lose updates. Direct writes to the public field bypass this lock.
	 */
	public synchronized void setWaitRetrySeconds(int nVal)
	{
		m_nWaitRetrySeconds=nVal;
	}

	/**
	 * No lower bound: repeated calls take the count below zero.
	 */
	public synchronized void decrementWaitRetrySeconds()
	{
		m_nWaitRetrySeconds--;
	}

	public synchronized void setWaitNotifySeconds(int nVal)
	{
		m_nWaitNotifySeconds=nVal;
	}

	/**
	 * Same locking and lack of a lower bound as decrementWaitRetrySeconds.
	 */
	public synchronized void decrementWaitNotifySeconds()
	{
		m_nWaitNotifySeconds--;
	}
	
}
