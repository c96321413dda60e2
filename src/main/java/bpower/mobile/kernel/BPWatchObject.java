/*
 * Record holding one watched object, its name and its idle limit.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerWatchable;

class BPWatchObject
{
	//Variable
	public BPowerWatchable	WatchObject;
	public String	ObjectName;
	public int		MaxIdle;

}// end of BPWatchObject
