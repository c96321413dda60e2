/*
 * Parcelable record for one score entry and its attachments. writeToParcel and CREATOR must handle
 * the fields in the same order, type, id, itemid, score, num and then attach, or values land in
 * the wrong fields.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import bpower.mobile.w006140_objreg.ObjectAttach;

import java.util.ArrayList;

public class ScoreInfo implements Parcelable{
	public String type;
	public String id;
	public String itemid;
	public String score;
	public String num; //动态表格->num
	public ArrayList<ObjectAttach> attach = new ArrayList<ObjectAttach>();
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(id);
		dest.writeString(itemid);
		dest.writeString(score);
		dest.writeString(num);
		// Parcel.writeList can only write each element if its type is one Parcel supports; the
		// reader fills the list the new instance already holds, using ObjectAttach's class loader.
		dest.writeList(attach);
	}
	public static Parcelable.Creator<ScoreInfo> CREATOR = new Creator<ScoreInfo>() {

		@Override
		public ScoreInfo createFromParcel(Parcel source) {
			ScoreInfo scoreinfo = new ScoreInfo();
			scoreinfo.type = source.readString();
			scoreinfo.id = source.readString();
			scoreinfo.itemid = source.readString();
			scoreinfo.score = source.readString();
			scoreinfo.num = source.readString();
			source.readList(scoreinfo.attach,ObjectAttach.class.getClassLoader());
			return scoreinfo;
		}

		@Override
		public ScoreInfo[] newArray(int size) {
			return new ScoreInfo[size];
		}

		};

}
