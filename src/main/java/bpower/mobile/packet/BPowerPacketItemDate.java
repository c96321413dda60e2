/*
 * Stores a date/time as a double-valued item with type code 7, holding m_dblValue in the format of
 * the Delphi helper. Java millisecond times are converted on the way in by setJavaTime and back
 * out by getJavaTime. asString formats the local-time value with the configured display pattern.
 */
package bpower.mobile.packet;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerSystemParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BPowerPacketItemDate extends BPowerPacketItemDoubleBase
{
	public BPowerPacketItemDate(String sName, double fValue)
	{
		super(7, sName);

		setValue(fValue);
	}

	/**
	 * 
	 * Create date value from Java time
	 */
	public BPowerPacketItemDate(String sName, long nDate)
	{
		super(7, sName);

		setValue(nDate); // this will store to date code
	}

	/**
	 * 
	 * Create empty item for date value
	 */
	public BPowerPacketItemDate(String sName)
	{
		super(7, sName);
	}

	/**
	 * 
	 * Set value by converting from Java time
	 */
	public void setValue(long nDate)
	{
		// Assumes local time. Overload resolution prefers long over double, so an int or long
		// argument to setValue lands here and is treated as Java time, while a double goes to
		// setValue(double) and is stored unchanged.
		setJavaTime(nDate, true);
	}

	@Override
	public String asString()
	{
		SimpleDateFormat s = new SimpleDateFormat(
				BPowerSystemParameters.DisplayDateTimeFormat);
		// Converts in local time, the same zone setValue(long) assumes.
		Date cDate = new Date(getJavaTime(true));
		return s.format(cDate);
	}

	/**
	 * 
	 * Return current date/time value in Java format; difference of time zones
	 * (GMT/local) might happen.
	 * @param bLocalTime if <code>true</code> then time is calculated in local time
	 *          zone; otherwise - in Universal time zone
	 */
	public long getJavaTime(boolean bLocalTime)
	{
		return Delphi.delphiTimeToJavaTime(m_dblValue, bLocalTime);
	}

	/**
	 * 
	 * Set current date/time based on Java type
	 */
	public void setJavaTime(long nValue, boolean bLocalTime)
	{
		m_dblValue = Delphi.javaTimeToDelphiTime(nValue, bLocalTime);
	}
}
