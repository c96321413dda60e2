/*
 * Holds one inspection item and carries it through a Parcel: its identifiers, display name,
 * formula, control and type strings, a title number, a min and max range, and its elements.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InspectItem implements Parcelable {
	public String itemname;
	public String name = "";
	public String id = "";
	public String showname = "";
	public String formula = "";
	public String control = "";
	public String type = "";
	public String ran = "";
	public int titlenum;
	public double min;
	public double max;
	public ArrayList<InspectElement> inspectelements = new ArrayList<InspectElement>();	
	public int describeContents() {
		return 0;
	}
	/**
	 * titlenum is written between formula and control rather than beside the other numbers.
	 * createFromParcel reads it at the same point, and both sides must keep this order or every
	 * later value shifts.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemname);
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(showname);
		dest.writeString(formula);
		dest.writeInt(titlenum);
		dest.writeString(control);
		dest.writeString(type);
		dest.writeString(ran);
		dest.writeDouble(min);
		dest.writeDouble(max);
		dest.writeList(inspectelements);
	}

	public static Parcelable.Creator<InspectItem> CREATOR = new Creator<InspectItem>() {
		public InspectItem createFromParcel(Parcel source) {
			InspectItem insItem = new InspectItem();
			insItem.itemname = source.readString();
			insItem.name = source.readString();
			insItem.id = source.readString();
			insItem.showname = source.readString();
			insItem.formula = source.readString();
			insItem.titlenum = source.readInt();
			insItem.control = source.readString();
			insItem.type = source.readString();
			insItem.ran = source.readString();
			insItem.min = source.readDouble();
			insItem.max = source.readDouble();
			// A new list is set because readList appends to whatever list it is handed; each
			// element's class is resolved through InspectElement's class loader.
			insItem.inspectelements = new ArrayList<InspectElement>();
			source.readList(insItem.inspectelements,InspectElement.class.getClassLoader());
			return insItem;
		}
		public InspectItem[] newArray(int size) {
			return new InspectItem[size];
		}
	};
}
