/*
 * Holds a button's name, command and URL and carries them through a Parcel.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectButton implements Parcelable {
	public String name = "";
	public String cmd = "";
	public String url = "";
	public int describeContents() {
		return 0;
	}
	/**
	 * Strings are written in the order name, cmd, url, and createFromParcel reads them back in
	 * that order; changing one side alone shifts every value.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(name); 
	dest.writeString(cmd);
	dest.writeString(url);
	}
	public static Parcelable.Creator<InspectButton> CREATOR = new Creator<InspectButton>() {
		public InspectButton createFromParcel(Parcel source) {
			InspectButton inode = new InspectButton();
			inode.name = source.readString();
			inode.cmd = source.readString();
			inode.url = source.readString();
			return inode;
		}

		public InspectButton[] newArray(int size) {
			return new InspectButton[size];
		}
	};
}
