/*
 * Bundles the inspection tables with one button group and carries both through a Parcel.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InspectNode implements Parcelable {
	public ArrayList<InspectTable> tables = new ArrayList<InspectTable>();
	public InspectButtonGrop btngrops = new InspectButtonGrop();

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The tables go out as a list and the button group as a single value, which writeValue
		// also accepts when it is null.
		dest.writeList(tables);
		dest.writeValue(btngrops);
	}

	public static Parcelable.Creator<InspectNode> CREATOR = new Creator<InspectNode>() {
		public InspectNode createFromParcel(Parcel source) {
			InspectNode inode = new InspectNode();
			inode.tables = new ArrayList<InspectTable>();
			source.readList(inode.tables,InspectTable.class.getClassLoader());
			// readValue returns the group written above, or null if null was written, so btngrops
			// can be null after a round trip even though it starts non-null.
			inode.btngrops = (InspectButtonGrop) source.readValue(InspectButtonGrop.class.getClassLoader());
			return inode;
		}
		public InspectNode[] newArray(int size) {
			return new InspectNode[size];
		}
	};
}
