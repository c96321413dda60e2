/*
 * String item with type code 256, the same code storeName uses for names; the encoding is
 * inherited from BPowerPacketItemStringBase.
 */
package bpower.mobile.packet;

/**
 * 
 * Packet item that stores string value.
 */
public class BPowerPacketItemString extends BPowerPacketItemStringBase
{
	public BPowerPacketItemString(String sName, String sValue)
	{
		super(256, sName);

		setValue(sValue);
	}

	/**
	 * 
	 * Create packet item for late initialization
	 */
	public BPowerPacketItemString(String sName)
	{
		super(256, sName);
	}

	/**
	 * 
	 * This constructor is required for base creation of packet items by type
	 */
	public BPowerPacketItemString()
	{
		// The name stays null until set, for callers that build items from a type code first.
		super(256, null);
	}
}
