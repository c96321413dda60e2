package bpower.mobile.module;

/**
 * Information block about a module; must be overridden for each module
 *
 */
public abstract class BPowerMobileModInfo
{
	/**
	 * Constant that defined Module Type to be GUI; must be returned as MobileModuleType property
	 */
	public static final int MT_GUI = 1;
	/**
	 * Constant that defined Module Type to be task-type; must be returned as MobileModuleType property
	 */
	public static final int MT_TASK = 2;
	/**
	 * Constant that defined Module Type to be daemon-type; must be returned as MobileModuleType property
	 */
	public static final int MT_DAEMON = 4;
	/**
	 * Module engine version
	 */
	public String Version;
	/**
	 * Module author
	 */
	public String Author;
	/**
	 * Module copyright
	 */
	public String Copyright;
	/**
	 * Release date
	 */
	public String ReleaseDate;
	/**
	 * Module flags (depends on module type)
	 */
	public int ModuleFlags;
	/**
	 * Module name (human-readable)
	 */
	public String ModuleName;
	/**
	 * Module ID (system name)
	 */
	public String ModuleID;
	/**
	 * Module parameters imported
	 */
	public String Parameters;
	/**
	 * Module type for this module
	 */
	public int ModuleType;
	/**
	 * Jar file current module is loaded from
	 */
	public String FileName;

	/**
	 *
	 *         Startup parameters for the module (comma-delimited)
	 */
	public String CreateParams;
	/**
	 * Main class for the module that is used to create instance of module itself
	 */
	public String ModuleClass;

	/**
	 * Creates module for current module ID and parameters
	 * @param cParam Object that is passed to object responsible for
	 *  module creation
	 * @return module instance
	 */
	public abstract BPowerMobileModule createModule(Object cParam);
}
