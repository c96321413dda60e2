/*
 * Listener contract for device events, with codes grouped by range: 1–7 system and screen, 16–18
 * power, 32–35 location, 48 rotation. BPowerMobile.doNotify delivers each code to every registered
 * listener.
 */
package bpower.mobile;

public interface BPowerMobileNotify
{
    public final static int NOTIFY_SLEEP = 1;
    public final static int NOTIFY_WAKEUP = 2;
    public final static int NOTIFY_PAUSE = 3;
    public final static int NOTIFY_SCREENON = 4;
    public final static int NOTIFY_SCREENOFF = 5;
    public final static int NOTIFY_ALARM = 6;
    public final static int NOTIFY_CALENDAR = 7;
    
    public final static int NOTIFY_DONECHARGE = 16;
    public final static int NOTIFY_POWERLOW = 17;
    public final static int NOTIFY_POWERDOWN = 18;

    public final static int NOTIFY_GPSONLINE = 32;
    public final static int NOTIFY_GPSOFFLINE = 33;
    public final static int NOTIFY_CELLCHANGED = 35;
    
    public final static int NOTIFY_ROTATE = 48;


    /**
     * Runs while the sender holds its notify lock, so it must not register or unregister listeners
     * on that mobile.
     */
    public void onMessage(int nMsg, BPowerMobile cMobile);
}
