/*
 * Abstract platform facade that names device capabilities, commands, identity keys and
 * message-display flags, and leaves the platform work to subclasses. init stores the parameters
 * and kernel, and isSupported answers capability queries from a fixed set. Listeners are kept in
 * m_cNotifyList, guarded by m_cLock: regNotification and unRegNotification change the list under
 * the lock, and doNotify holds the same lock while it calls each listener in registration order.
 * The lifecycle hooks are empty defaults for subclasses to override.
 */
package bpower.mobile;

import android.location.Location;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.rpc.BPowerDialer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BPowerMobile extends BPowerObject
{
    /**
     * Some values repeat across families, such as "sms" for both CAP_SMS and CMD_SMS and
     * "videocall" for both CAP_VCALL and CMD_VCALL, so the string alone does not say which family
     * it belongs to.
     */
    public final static String CAP_DEVICE = "device";
    public final static String CAP_SUB_AGPS = "agps";
    public final static String CAP_SUB_LIGHT = "light";
    public final static String CAP_SUB_PROXIMITY = "proximity";
    public final static String CAP_SUB_MTP = "multitouch";
    public final static String CAP_SUB_GYRO = "gyro";
    public final static String CAP_SUB_PRESSURE = "pressure";
    public final static String CAP_SUB_MAGNETIC = "magneticfield";
    public final static String CAP_SUB_TEMPERATURE = "temperature";
    public final static String CAP_SUB_ACC = "accelerator";
    public final static String CAP_SUB_ORIENT = "orientation";
    public final static String CAP_SENSOR = "sensor";
    public final static String CAP_TP = "touchpanel";
    public final static String CAP_FULLKB = "fullkeyboard";
    public final static String CAP_PHONE = "phone";
    public final static String CAP_VCALL = "videocall";
    public final static String CAP_SMS = "sms";
    public final static String CAP_MMS = "mms";
    public final static String CAP_EMAIL = "email";
    public final static String CAP_RFID = "rfid";
    public final static String CAP_BT = "bluetooth";
    public final static String CAP_WIFI = "wifi";
    public final static String CAP_GPS = "gps";
    public final static String CAP_CAM = "camera";
    public final static String CAP_3G = "3g";
    public final static String CAP_PRN = "printer";
    public final static String CAP_WALLET = "wallet";
    public final static String CAP_PTT = "ptt";
    public final static String CAP_SCARD = "storagecard";

    public final static String CMD_SMS = "sms";
    public final static String CMD_MMS = "mms";
    public final static String CMD_MAILTO = "mailto";
    public final static String CMD_CALL = "call";
    public final static String CMD_VCALL = "videocall";
    public final static String CMD_BEEP = "beep";
    public final static String CMD_VIBRATE = "vibrate";
    public final static String CMD_VIBRATE_STOP = "vibratestop";

    /**
     * Plain string results, compared as strings rather than as codes.
     */
    public final static String CMD_RET_ERROR = "error";
    public final static String CMD_RET_OK = "ok";

    public final static String IDENT_PHONENUM = "phonenum";
    public final static String IDENT_IMEI = "imei";
    public final static String IDENT_SDPATH = "sdpath";        // SD card path.
    public final static String IDENT_SDSPACE = "sdspace";     // SD card space.
    public final static String IDENT_FREESPACE = "freespace";
    public final static String IDENT_POWERSTATE = "powerstate"; // Get power state.
    public final static String IDENT_OWNER = "owner";         // Get the phone owner.
    public final static String IDENT_IMSI = "imsi";
    public final static String IDENT_IP = "ip";               // Get the IP address.
    public final static String IDENT_TEMPDIR = "tempdir";
    public final static String IDENT_PHONEMODEL = "phonemodel";         // Get the phone model.
    public final static String IDENT_OS = "os";         // Get the phone OS.
    public final static String IDENT_OSVER = "osver";         // Get the phone OS version.
    public final static String IDENT_PHONEVER = "phoneversion";         // Get the phone version.
    public final static String IDENT_RESOLUTION = "resolution";         // Resolution.
    public final static String IDENT_DEBUG = "debug";
    public final static String IDENT_CELLINFO = "cellinfo"; // Get cell info.
    public final static String IDENT_CELLINFO1 = "cellinfo1"; // Get detail cell info.
    public final static String IDENT_GPSINFO = "gpsinfo"; // Get GPS info.
    public final static String IDENT_GPSINFO1 = "gpsinfo1"; // Get big GPS info.

    protected BPowerKernel m_cKernel;
    protected BPowerSystemParameters m_cParams;
    /**
     * Guards m_cNotifyList; protected so subclasses can take it through lock() around their own
     * list access.
     */
    protected final ReentrantLock m_cLock = new ReentrantLock();
    protected ArrayList<BPowerMobileNotify> m_cNotifyList = new ArrayList<BPowerMobileNotify>();

    /**
     * Until this runs, m_cParams and m_cKernel are null.
     */
    public void init(BPowerSystemParameters cParams,
                     BPowerKernel cKernel)
    {
        m_cParams = cParams;
        m_cKernel = cKernel;
    }

    /**
     * Matches sItemName case-insensitively against seven capabilities and ignores sSubItem
     * entirely, so ("GPS", "agps") gives true and ("bluetooth", null) gives false; a null
     * sItemName makes every equalsIgnoreCase false, so the result is false.
     */
    public boolean isSupported(String sItemName, String sSubItem)
    {
        if (CAP_PHONE.equalsIgnoreCase(sItemName) ||
            CAP_SMS.equalsIgnoreCase(sItemName) ||
            CAP_GPS.equalsIgnoreCase(sItemName) ||
            CAP_3G.equalsIgnoreCase(sItemName) ||
            CAP_WIFI.equalsIgnoreCase(sItemName) ||
            CAP_CAM.equalsIgnoreCase(sItemName) ||
            CAP_MMS.equalsIgnoreCase(sItemName))
        {
            return true;
        }

        return false;
    }

    public BPowerMobileContact getContactInfo(String sPB, String sName)
    {
        return null;
    }

    public boolean saveContactInfo(String sPB, BPowerMobileContact cContact)
    {
        return false;
    }

    /**
     * Builds a new dialer on every call, using the cParams argument rather than m_cParams.
     */
    public BPowerDialer getNetworkDialer(BPowerSystemParameters cParams)
    {
        return new BPowerDialer(cParams);
    }

    /**
     * doNotify holds this lock while calling listeners; because it is reentrant, a listener can
     * call lock on the same thread, but changing m_cNotifyList from inside onMessage breaks the
     * loop's ArrayList iterator with ConcurrentModificationException.
     */
    public final void lock()
    {
        m_cLock.lock();
    }

    public final void unlock()
    {
        m_cLock.unlock();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Phone events.

    public void onSysPause()
    {
    }

    public void onSysResume()
    {
    }

    public void onSysStart()
    {
    }

    public void onSysStop()
    {
    }

    public void onSysRestart()
    {
    }

    public void onSysDestroy()
    {
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    /**
     * ArrayList.add always returns true and does not reject duplicates, so a listener registered
     * twice receives every message twice.
     */
    public final boolean regNotification(BPowerMobileNotify iNotify)
    {
        lock();
        boolean Result = m_cNotifyList.add(iNotify);
        unlock();
        return Result;
    }

    /**
     * Removes only the first equal entry and returns false when the listener was never registered.
     */
    public final boolean unRegNotification(BPowerMobileNotify iNotify)
    {
        lock();
        boolean Result = m_cNotifyList.remove(iNotify);
        unlock();
        return Result;
    }

    /**
     * Returns how many listeners were called: 0 for an empty list, 3 for three registrations. If a
     * listener throws, the finally block still releases the lock, but the exception propagates,
     * the remaining listeners are skipped, and no count is returned.
     */
    protected final int doNotify(int nMsg)
    {
        int Result = 0;
        lock();
        try
        {
            for (BPowerMobileNotify iNotify : m_cNotifyList)
            {
                iNotify.onMessage(nMsg, this);
                Result++;
            }
        }
        finally
        {
            unlock();
        }
        return Result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Mobile APIs.
    public abstract String doCommand(String sCommand, String sParam);
    public abstract boolean getCurrentCell(BPowerCellItem cCell);

    public abstract boolean getGPSInfo(BPowerGPSInfo cInfo);

    public abstract Location getLocation();

    public abstract boolean setProperty(String sName, String sValue);

    public abstract String getProperty(String sName);

    public abstract boolean handleException(Throwable cException);

    public abstract void showMessage(String sTitle, String sMessage, int nType);

    /**
     * The values are distinct powers of two, so they can be OR-ed: SHOWMSG_ERROR | SHOWMSG_BEEP
     * gives 3.
     */
    public final static int SHOWMSG_ERROR = 1;
    public final static int SHOWMSG_BEEP = 2;
    public final static int SHOWMSG_VIBRA = 4;
    public final static int SHOWMSG_TTS = 8;
    public final static int SHOWMSG_DIALOG = 16;
    public final static int SHOWMSG_HINT = 32;
    public final static int SHOWMSG_STATUS = 64;

    public abstract void halt(int nCode);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Message types.
    public final static int MSG_TYPE_DEFAULT = 0;
    public final static int MSG_TYPE_SMS = 1;
    public final static int MSG_TYPE_MMS = 2;
    public final static int MSG_TYPE_EMAIL = 3;
    public final static int MSG_TYPE_IM = 4;
    public final static int MSG_TYPE_SOCIAL = 5;
}
