package bpower.mobile.common;

/**
 * 当前基站.
 */
public class BPowerCellItem {
    public int Cid;
    public int Lac;
    public int Mnc;
}
