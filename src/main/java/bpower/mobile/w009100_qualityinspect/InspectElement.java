/*
 * Holds one inspectable element and carries it through a Parcel: its names, control and category
 * fields, a numeric min and max range, and its value, selection and content strings.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 元素
 */
public class InspectElement implements Parcelable {
	public String elementname;
	public String control;
	public String type = "";
	public String ran = "";
	public String controlname;
	public String showcond;
	public String category;
	public double min;
	public double max;
	public String value;
	/**
	 * Defaults to a semicolon, while every other string field starts null or empty.
	 */
	public String num = ";";
	public String temp;
	public String selected;
	public String content = "";
	public int describeContents() {
		return 0;
	}

	/**
	 * Fourteen values go out in a fixed order, with the two doubles between category and value.
	 * The Parcel constructor reads them in the same order, so any change must be made on both
	 * sides.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(elementname);
		dest.writeString(control);
		dest.writeString(type);
		dest.writeString(ran);
		dest.writeString(controlname);
		dest.writeString(showcond);		
		dest.writeString(category);
		dest.writeDouble(min);
		dest.writeDouble(max);
		dest.writeString(value);
		dest.writeString(num);
		dest.writeString(temp);
		dest.writeString(selected);
		dest.writeString(content);
	}

	public static Parcelable.Creator<InspectElement> CREATOR = new Creator<InspectElement>() {
		public InspectElement createFromParcel(Parcel source) {
			return new InspectElement(source);
		}

		public InspectElement[] newArray(int size) {
			return new InspectElement[size];
		}
	};

	public InspectElement() {
	}

	/**
	 * A null string written by writeString comes back as null, so unset fields stay null after a
	 * round trip.
	 */
	public InspectElement(Parcel source) {
		elementname = source.readString();
		control = source.readString();
		type = source.readString();
		ran = source.readString();
		controlname = source.readString();
		showcond = source.readString();
		category = source.readString();
		min = source.readDouble();
		max = source.readDouble();
		value = source.readString();
		num = source.readString();
		temp = source.readString();
		selected = source.readString();
		content = source.readString();
	}
}
