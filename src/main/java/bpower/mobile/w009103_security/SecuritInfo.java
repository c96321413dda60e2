/*
 * Holds one security record as text fields plus an attachment list and carries it between Android
 * components through a Parcel. writeToParcel and createFromParcel must handle the fields in the
 * same order. Any field added to one must be added to the other in the same place.
 */
package bpower.mobile.w009103_security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SecuritInfo implements Parcelable {
	public String title = "";
	public String addr = "";
	public String time = "";
	/**
	 * The only text field with no default, so it can be null; writeString and readString carry
	 * null through.
	 */
	public String content;
	public String timesize = "";
	public String host = "";
	public String prepeople = "";
	public String people = "";
	public String manager = "";
	public String datein = "";
	public String notdatein = "";
	public String dagang = "";
    public ArrayList<C031_SecurityAttach> attach = new ArrayList<C031_SecurityAttach>();

	/**
	 * Android looks up this field by the name CREATOR when rebuilding the object from a Parcel.
	 */
	public static Parcelable.Creator<SecuritInfo> CREATOR = new Parcelable.Creator<SecuritInfo>() {

		@Override
		public SecuritInfo createFromParcel(Parcel source) {
			SecuritInfo info = new SecuritInfo();
			info.title = source.readString();
			info.addr = source.readString();
			info.time = source.readString();
			info.content = source.readString();
			info.timesize = source.readString();
			info.host = source.readString();
			info.prepeople = source.readString();
			info.people = source.readString();
			info.manager = source.readString();
			info.datein = source.readString();
			info.notdatein = source.readString();
			info.dagang = source.readString();
			 info.attach = new ArrayList<C031_SecurityAttach>();
			 // The attachment class's loader is passed so the list elements can be rebuilt from
			 // the Parcel.
			 source.readList(info.attach, C031_SecurityAttach.class.getClassLoader());
			return info;
		}

		@Override
		public SecuritInfo[] newArray(int size) {
			return new SecuritInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the record holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(addr);
		dest.writeString(time);
		dest.writeString(content);
		dest.writeString(timesize);
		dest.writeString(host);
		dest.writeString(prepeople);
		dest.writeString(people);
		dest.writeString(manager);
		dest.writeString(datein);
		dest.writeString(notdatein);
		dest.writeString(dagang);
		dest.writeList(attach);
	}
}
