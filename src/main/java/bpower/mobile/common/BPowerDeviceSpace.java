package bpower.mobile.common;

/**
 * 存储设备的空间.
 */
public class BPowerDeviceSpace {
    public String DeviceName;
    public String DevicePath;
    /** 1: 可读, 3: 可读写 */
    public int DeviceFlags;
    public int BlockSize;
    public int BlockCount;
    public int FreeBlockCount;

    /**
     * 清零大小和标志; bAll 时名称和路径也清空.
     */
    public void clear(boolean bAll) {
        if (bAll) {
            DeviceName = null;
            DevicePath = null;
        }
        DeviceFlags = 0;
        BlockSize = 0;
        BlockCount = 0;
        FreeBlockCount = 0;
    }

    public long getFreeSpaceKB() {
        return (long) BlockSize * FreeBlockCount / 1024;
    }
}
