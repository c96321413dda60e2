package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * WatchDog run
 *
 */
class BPWatchDog extends BPowerObject implements BPowerWatchDog, Runnable
{
	//Variable
	   private int						m_nDefMaxIdle;
	   /**
	    * Quit state: 0 means running, 1 means a stop was requested, 2 means the thread has
	    * finished.
	    */
	   private int						m_nQuit;
	   /**
	    * Counts 500 ms ticks. run resets it to 120 at the start of every cycle.
	    */
	   private int						m_nWait;
	   private BPowerKernel				m_cKernel;
	   private ArrayList<BPWatchObject>	m_cWatchList;
	   private HashMap<String, Integer>	m_cIdentList;
	   private Thread					m_cThrd;
	   /**
	    * Guards m_cWatchList and m_cIdentList, which the watch thread and callers share.
	    */
	   private final ReentrantLock		m_cLock		= new ReentrantLock();
	
	
	/**
	 * Constructor
	 *
	 * @param nDefMaxIdle
	 *            --default max idle time
	 * @param cKernel
	 *            --BPowerKernel reference param
	 */
	public BPWatchDog(int nDefMaxIdle, BPowerKernel cKernel)
	{
		m_nDefMaxIdle 	= nDefMaxIdle;
		m_cKernel 		= cKernel;
		m_cWatchList 	= new ArrayList<BPWatchObject>();
		m_cIdentList 	= new HashMap<String, Integer>();
	}// end of Constructor BPWatchDog

	public void start()
	{
		// The flag is reset first so a stopped dog can start again. A thread is created only when
		// none exists.
		m_nQuit = 0;
		if (m_cThrd == null)
		{
			m_cThrd = new Thread(this);
			m_cThrd.start();

		}// end if
	}// end method start

	public void clear()
	{
		m_cLock.lock();
		m_cWatchList.clear();
		m_cIdentList.clear();
		m_cLock.unlock();
	}// end method clear

	public void stop()
	{
		if (m_cThrd != null)
		{
			// Polls up to 29 times at 100 ms (about 2.9 s) for run to set 2, then interrupts the
			// thread regardless.
			Thread cThrd = m_cThrd;
			m_cThrd = null;
			m_nQuit = 1;
			for (int i = 1; i < 30; i++)
				try
				{
					TimeUnit.MILLISECONDS.sleep(100);
					if (m_nQuit == 2)
					{
						break;
					}// end if
				} catch (InterruptedException e)
				{
					break;
				}// end try
			cThrd.interrupt();

			// Marked as stopped even if the thread never confirmed.
			m_nQuit = 2;

		}// end if
		clear();
	}// end method stop

	public boolean isAlive()
	{
		// Also true before start, since m_nQuit begins at 0.
		return (m_nQuit != 2);
	}// end method isAlive

	/*
	 * (non-Javadoc)
	 *
	 * @see bpower.mobile.common.BPowerWatchDog#addObject(bpower.mobile.common.BPowerWatchable)
	 */
	@Override
	public int addObject(BPowerWatchable aItem)
	{
		if (aItem == null)
		{
			return -1;
		} else
		{
			BPWatchObject cWatch = new BPWatchObject();
			cWatch.WatchObject = aItem;
			cWatch.ObjectName = aItem.watchIdentifier();
			m_cLock.lock();
			// An identifier registered through addIdleIdent overrides the object's own default. It
			// is read only here, so it affects objects added afterwards.
			Integer cInt = m_cIdentList.get(cWatch.ObjectName);
			if (cInt == null)
				cWatch.MaxIdle = aItem.getDefaultMaxIdle(m_nDefMaxIdle);
			else
				cWatch.MaxIdle = cInt;
			aItem.setMaxIdle(cWatch.MaxIdle);
			m_cWatchList.add(cWatch);
			m_cLock.unlock();
			return 0;
		}// end if
	}// end method addObject

	/*
	 * (non-Javadoc)
	 *
	 * @see bpower.mobile.common.BPowerWatchDog#addIdleIdent(java.lang.String, int)
	 */
	@Override
	public int addIdleIdent(String sIdent, int nMaxIdle)
	{
		m_cLock.lock();
		m_cIdentList.put(sIdent, new Integer(nMaxIdle));
		m_cLock.unlock();
		return 0;
	}// end method addIdleIdent

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		int nRelease,nCnt,nCount;
		BPWatchObject cWatch;

		try
		{
			nCount = 0;
			while (m_nQuit == 0)
			{
				// 120 ticks of 500 ms make one minute. A setWaitSecond value lasts only for the
				// current cycle because it is reset here.
				m_nWait = 120;
				int i = 0;
				while (i < m_nWait)
				{
					TimeUnit.MILLISECONDS.sleep(500);
					// Checking every tick lets stop() see state 2 inside its polling window.
					if (m_nQuit != 0) break;
					i++;
				}//end while
				if (m_nQuit != 0) break;

				nCount++;
				// m_nDefMaxIdle also counts minute cycles between parameter refreshes. For
				// example, 10 refreshes about every ten minutes.
				if (nCount >= m_nDefMaxIdle)
				{
					nCount = 0;
					//Get System Parameters
					m_cKernel.getSysParams();

					//Auto Do GC
					if (BPowerSystemParameters.getAutoGC())
						System.gc();

				}// end if

				m_cLock.lock();
				int n = m_cWatchList.size();
				nCnt = 0;
				// Walking backwards lets remove(j) drop an entry without skipping the next one.
				for (int j = (n - 1); j >= 0; j--)
				{
					cWatch = m_cWatchList.get(j);
					try
					{
						m_cKernel.notifyMessage(84,
							String.format("Begin watch %s", cWatch.ObjectName), -1);
						nRelease = cWatch.WatchObject.watchDogMinuteCheck(cWatch.MaxIdle);
						if (nRelease > 0)
						{
							nCnt += nRelease;
							m_cKernel.notifyMessage(87, 
								String.format("Object %s released %d", cWatch.ObjectName, nRelease), -1);
						}// end if nRelease
					} catch (Exception e)
					{
						m_cKernel.notifyMessage(85, 
							String.format("Watch %s error: %s", cWatch.ObjectName, e.getMessage()), 44);
						// An object that throws during its check is removed and is never checked
						// again.
						m_cWatchList.remove(j);
					}// end try
				}// end for j
				m_cLock.unlock();
				if (nCnt > 0)
				{
					m_cKernel.notifyMessage(86, 
							String.format("WatchDog: %d released", nCnt), 0);
				}
				else
				{
					m_cKernel.notifyMessage(86, String.format("Watch done, state=%d/%d, %s, %d%%", 
							m_cKernel.isConnected(), m_cKernel.m_cRPC.getQuitFlag(), m_cKernel.m_cRPC.getConnectionName(), BPowerSystemParameters.getPowerPercent()), -1);
				}// end if nCnt > 0

			}// end while m_nQuit
		} catch (Exception e)
		{
		}// end try

		// Reached on quit or on any exception, including the interrupt from stop().
		m_nQuit = 2;
		
	}// end run

	/* (non-Javadoc)
	 * @see bpower.mobile.common.BPowerWatchDog#setWaitSecond(int)
	 */
	@Override
	public void setWaitSecond(int nSecond)
	{
		// Converts seconds to 500 ms ticks, for example 30 s becomes 60.
		m_nWait = nSecond << 1;
		return;
	}//end method setWaitSecond

}// end of BPWatchDog
