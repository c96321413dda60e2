/*
 * Holds a group's name, display name and control string together with its items, and carries them
 * through a Parcel.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * 组
 */
public class InspectGrop implements Parcelable {
	public String name = "";
	public String showname = "";
	public String control = "";	
	public ArrayList<InspectItem> items = new ArrayList<InspectItem>();	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(showname);
		dest.writeString(control);
		// Items go out as a list of parcelable values after the three strings.
		dest.writeList(items);
	}
	public static Parcelable.Creator<InspectGrop> CREATOR = new Creator<InspectGrop>() {
		public InspectGrop createFromParcel(Parcel source) {
			InspectGrop grop = new InspectGrop();
			grop.name = source.readString();
			grop.showname = source.readString();
			grop.control = source.readString();			
			// readList appends into the items list that field initialisation already created
			// empty, and it resolves each item's class through InspectGrop's class loader.
			source.readList(grop.items, InspectGrop.class.getClassLoader());
			return grop;
		}
		public InspectGrop[] newArray(int size) {
			return new InspectGrop[size];
		}
	};
}
