package bpower.mobile;

/**
 * Contact record returned by getContactInfo and passed to saveContactInfo.
 */
public interface BPowerMobileContact
{
    // Get some common fields.
    public String getName();
    public byte[] getPhoto(String sSize);
    public String getPhoneNumber(String sPhoneType);

    // Get system-specified fields.
    public String getField(String sFieldName);
}
