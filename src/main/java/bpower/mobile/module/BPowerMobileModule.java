package bpower.mobile.module;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.packet.BPowerPacket;

/**
 * 
 * Interface that describe dynamically loadable module
 *
 */
public interface BPowerMobileModule
{
	/**
	 * 
	 * Returns module information block; differs depending on module type
	 */
	public BPowerMobileModInfo getModuleInfo();

	/**
	 * 
	 * 
	 * @param cKernel Kernel that started current module
	 * @param sCmd Command current module should execute
	 * @param sParam Parameters for current command passed as string
	 * @param cInPacket Input data for module execution; depends on module type
	 * @param cOutPacket Output data block (i.e. result of execution)
	 * @param nFlags Execution flags
	 * @return Module state
	 * 
	 */
	public int execute(BPowerKernel cKernel, String sCmd, String sParam, BPowerPacket cInPacket, BPowerPacket cOutPacket, int nFlags);

	/**
	 * 
	 * Inits internal state of a module
	 */
	public int init();
	/**
	 * 
	 * Done actual module execution
	 */
	public void done();

	/**
	 * 
	 * Sends message to a module itself or to other module
	 * @param cSender Source of message
	 * @param nMsg Message number
	 * @param cParams Message parameters
	 */
	public int sendMsg(BPowerMobileModule cSender, int nMsg, BPowerPacket cParams);
	/**
	 * 
	 * @return Run state of a module
	 */
	public int getRunState();
}
