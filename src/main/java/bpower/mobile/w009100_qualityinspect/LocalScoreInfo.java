/*
 * Holds the locally saved scores of one scoring table and carries them through a Parcel: plan and
 * table names, key, total score, company, inspector, overall evaluation, file name and the list of
 * ScoreInfo entries.
 */
package bpower.mobile.w009100_qualityinspect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * 本地保存各个评分表的分数结构体
 */
public class LocalScoreInfo implements Parcelable {
	public String planname;// 键名
	public String mtype;// 表名

	/**
	 * key, score and totaleva start empty while the other strings start null; writeString and
	 * readString carry null through unchanged, so both kinds survive a round trip.
	 */
	public String key = "";
	public String score = "";
	public String companyId;
	public String companyName;
	public String inspectEr;
	public String totaleva = "";
	public String fileName;
	public ArrayList<ScoreInfo> scoreInfos = new ArrayList<ScoreInfo>();

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is planname, mtype, key, companyId, companyName, inspectEr, score, totaleva,
	 * fileName, then scoreInfos. createFromParcel must read them in this same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(planname);
		dest.writeString(mtype);
		dest.writeString(key);
		dest.writeString(companyId);
		dest.writeString(companyName);
		dest.writeString(inspectEr);
		dest.writeString(score);
		dest.writeString(totaleva);
		dest.writeString(fileName);
		dest.writeList(scoreInfos);
	}

	public static Parcelable.Creator<LocalScoreInfo> CREATOR = new Creator<LocalScoreInfo>() {
		public LocalScoreInfo createFromParcel(Parcel source) {
			// score is read after inspectEr even though the field is declared earlier, matching
			// the write side; reordering either method alone misplaces every later value.
			LocalScoreInfo info = new LocalScoreInfo();
			info.planname = source.readString();
			info.mtype = source.readString();
			info.key = source.readString();
			info.companyId = source.readString();
			info.companyName = source.readString();
			info.inspectEr = source.readString();
			info.score = source.readString();
			info.totaleva = source.readString();
			info.fileName = source.readString();
			// A new list replaces the default because readList appends; each entry's class is
			// found through ScoreInfo's class loader.
			info.scoreInfos = new ArrayList<ScoreInfo>();
			source.readList(info.scoreInfos, ScoreInfo.class.getClassLoader());
			return info;
		}

		public LocalScoreInfo[] newArray(int size) {
			return new LocalScoreInfo[size];
		}
	};
}
