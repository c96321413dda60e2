/*
 * Holds a double as an eight-byte item and is the shared encoder for BPowerPacketItemDouble and
 * BPowerPacketItemDate, which differ only in type code and in how they read m_dblValue.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPowerPacketItemDoubleBase extends BPowerPacketItemBase
{
	protected double m_dblValue;

	public BPowerPacketItemDoubleBase(int nType, String sName)
	{
		super(nType, sName, Double.SIZE / Byte.SIZE);
	}

	@Override
	public String asString()
	{
		return Double.toString(m_dblValue);
	}

	@Override
	public void clear()
	{
		super.clear();
		m_nSize = Double.SIZE / Byte.SIZE;
		m_dblValue = 0f;
	}

	public double getValue()
	{
		return m_dblValue;
	}

	public void setValue(double fValue)
	{
		m_dblValue = fValue;
	}

	@Override
	public boolean loadFromStream(InputStream cInStm, int nSize) throws IOException
	{
		boolean bRet = false;
		byte[] baBuf = new byte[nSize];

		// A single read must return exactly nSize bytes; otherwise false is returned and the old
		// value kept.
		if (cInStm.read(baBuf) == nSize)
		{
			// Byte 0 is least significant. Only byte 7 is left unmasked, because its sign-extended
			// bits are shifted out. Example: 00 00 00 00 00 00 F0 3F gives 0x3FF0000000000000,
			// which is 1.0.
			long nLong = (long) baBuf[7] << 56 // most significant byte comes last
					| ((long) (baBuf[6] & 0xff)) << 48 | ((long) (baBuf[5] & 0xff)) << 40
					| ((long) (baBuf[4] & 0xff)) << 32 | ((long) (baBuf[3] & 0xff)) << 24
					| ((long) (baBuf[2] & 0xff)) << 16 | ((long) (baBuf[1] & 0xff)) << 8
					| ((long) (baBuf[0] & 0xff)) << 0;
			m_dblValue = Double.longBitsToDouble(nLong);

			bRet = true;
		}
		return bRet;
	}

	@Override
	public int saveToStream(OutputStream cOutStm, boolean bNoType) throws IOException
	{
		int nTypeLen = super.saveToStream(cOutStm, bNoType);

		// doubleToLongBits collapses every NaN to one canonical bit pattern, so NaN payloads are
		// not kept.
		byte[] baBuf = ByteOrder.getBytes(Double.doubleToLongBits(m_dblValue), false);
		cOutStm.write(baBuf);

		return m_nSize + nTypeLen;
	}
}
