/*
 * Holds one inspection table, a method and type string with its groups, and carries it through a
 * Parcel.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * 检查表
 */
public class InspectTable implements Parcelable {
	public String method = "";
	public String mtype = "";
	public ArrayList<InspectGrop> grops = new ArrayList<InspectGrop>();
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(method);
		dest.writeString(mtype);
		// Groups are written after the two strings. createFromParcel reads them last into a fresh
		// list, since readList appends rather than replaces.
		dest.writeList(grops);
	}

	public static Parcelable.Creator<InspectTable> CREATOR = new Creator<InspectTable>() {
		public InspectTable createFromParcel(Parcel source) {
			InspectTable table = new InspectTable();
			table.method = source.readString();
			table.mtype = source.readString();
			table.grops= new ArrayList<InspectGrop>();
			source.readList(table.grops, InspectGrop.class.getClassLoader());
			return table;
		}

		public InspectTable[] newArray(int size) {
			return new InspectTable[size];
		}
	};
}
