/*
 * Holds a named, typed button group with a URL and its buttons, and carries the whole group
 * through a Parcel.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*按钮组
 */
public class InspectButtonGrop implements Parcelable {
	public String name = "";
	public String type = "";
	public String url = "";
	public ArrayList<InspectButton> btns = new ArrayList<InspectButton>();
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(url);
		// writeList stores each button as a parcelable value, so the reader must supply a class
		// loader that can find InspectButton.
		dest.writeList(btns);
	}
	public static Parcelable.Creator<InspectButtonGrop> CREATOR = new Creator<InspectButtonGrop>() {
		public InspectButtonGrop createFromParcel(Parcel source) {
			InspectButtonGrop inode = new InspectButtonGrop();
			inode.name = source.readString();
			inode.type = source.readString();
			inode.url = source.readString();
			// readList appends into the list it is given, so a fresh empty list is set first.
			inode.btns= new ArrayList<InspectButton>();
			source.readList(inode.btns, InspectButton.class.getClassLoader());
			return inode;
		}

		public InspectButtonGrop[] newArray(int size) {
			return new InspectButtonGrop[size];
		}
	};
}
