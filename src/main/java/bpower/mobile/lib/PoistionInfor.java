/*
 * Holds one point's time, title, message, latitude, longitude and an int state, and lets it travel
 * between Android components as a Parcelable. writeToParcel and CREATOR must handle the fields in
 * the same order.
 */
package bpower.mobile.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class PoistionInfor implements Parcelable{
	/**
	 * Strings start empty and numbers start at zero, so an unset point shows empty text and 0.0
	 * coordinates.
	 */
	private String sTime="";
	private String sTitle="";
	private String sMsg="";
	private double dLat=0;
	private double dLng=0;
	private int istate=0;
	public String getTime() {
		return sTime;
	}
	/**
	 * Stores its argument as the time, whatever the parameter is called.
	 */
	public void setTime(String sTitle) {
		this.sTime = sTitle;
	}
	public String getTitle() {
		return sTitle;
	}
	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}
	public String getMsg() {
		return sMsg;
	}
	public void setMsg(String sMsg) {
		this.sMsg = sMsg;
	}
	public double getLat() {
		return dLat;
	}
	public void setLat(double d) {
		this.dLat = d;
	}
	public double getLng() {
		return dLng;
	}
	public void setState(int d) {
		this.istate = d;
	}
	
	public int getState() {
		return istate;
	}
	public void setLng(double d) {
		this.dLng = d;
	}

	@Override
	public int describeContents() {
		// Zero marks the parcel as holding no special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Field order here is time, title, message, lat, lng, state; a new field must be written
		// and read at the same spot.
		parcel.writeString(sTime);
		parcel.writeString(sTitle);
		parcel.writeString(sMsg);
		parcel.writeDouble(dLat);
		parcel.writeDouble(dLng);
		parcel.writeInt(istate);
	}
	 public static final Parcelable.Creator<PoistionInfor> CREATOR =new Parcelable.Creator<PoistionInfor>() {
	 @Override
	 public PoistionInfor createFromParcel(Parcel source) {         
		  // Starts from the no-arg constructor, then sets private fields directly, which is
		  // allowed inside the class.
		  PoistionInfor mPinfor = new PoistionInfor();
		 mPinfor.sTime=source.readString();
		  mPinfor.sTitle = source.readString();
		  mPinfor.sMsg = source.readString();
		  mPinfor.dLat = source.readDouble();
		  mPinfor.dLng = source.readDouble();
		  mPinfor.istate = source.readInt();
		  return mPinfor;
		 }
		 @Override
		 public PoistionInfor[] newArray(int size) {
		  return new PoistionInfor[size];
		 }
	     };
}
