/*
 * Holds one repair report as public string fields plus a list of attachments, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed sequence,
 * and CREATOR reads them back in that same sequence into a new instance, so the two lists must
 * stay in step. Every string field except guzhangluming starts as an empty string.
 */
package bpower.mobile.w006200_report;

import android.os.Parcel;
import android.os.Parcelable;

import bpower.mobile.lib.AttachInfor;

import java.util.ArrayList;

public class C001_ReportInfo implements Parcelable {
	/**
	 * 抢修报告信息
	 */
	public String	yiji = "";				//一级
	public String	erji = "";				//二级
	public String	biaozhundaolu = "";		//标准道路
	/**
	 * Unlike the other strings this one has no initializer, so it is null until set; writeString
	 * and readString carry a null through a parcel unchanged.
	 */
	public String	guzhangluming;			//故障路名
	public String	sheshileibie = "";		//设施类别
	public String	sheshileixing = "";		//设施类型
	public String	guzhangleixing = "";	//故障类型
	public String	miaoshumoban = "";		//描述模板
	public String	guzhangmiaoshu = ""; 	//故障描述
	public String	fashengdidian = "";		//发生地点
	public String	sunhuaichengdu = "";	//损坏程度
	public String	baozhangren = "";		//报障人
	public String	baozhangshijian = "";	//报障时间
	public String	baozhangdanwei = "";	//报障单位
	public String	sheshileixing2 = "";	//设施类型2
	public String	duixiangbianhao = "";	//对象编号
	public String	duixiangmingcheng = "";	//对象名称
	public String	duixiangsuoshuquyu = "";//对象所属区域
	public String	duixiangfangwei = "";	//对象方位
	public String	sunhuaichengdu3 = "";	//损坏程度3
	public String	biaoduan = "";			//标段
	public String	cailiaoleixing = "";	//材料类型
	public String	quesunqingkuang = "";	//缺损情况
	/**
	 * Never null after construction or unparcelling, since both the constructor and
	 * createFromParcel assign a fresh list.
	 */
	public ArrayList<AttachInfor> attach;	//附件集合


	/**
	 * 构造函数
	 */
	public C001_ReportInfo() {
		attach = new ArrayList<AttachInfor>();
	}

	/**
	 * Parcelable的实现
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order of these writes is the parcel format. Adding, removing or moving a field needs
		// the identical change in createFromParcel, or every later field is read into the wrong
		// member.
		dest.writeString(yiji);
		dest.writeString(erji);
		dest.writeString(biaozhundaolu);
		dest.writeString(guzhangluming);
		dest.writeString(sheshileibie);
		dest.writeString(sheshileixing);
		dest.writeString(guzhangleixing);
		dest.writeString(miaoshumoban);
		dest.writeString(guzhangmiaoshu);
		dest.writeString(fashengdidian);
		dest.writeString(sunhuaichengdu);
		dest.writeString(baozhangren);
		dest.writeString(baozhangshijian);
		dest.writeString(baozhangdanwei);
		dest.writeString(sheshileixing2);
		dest.writeString(duixiangbianhao);
		dest.writeString(duixiangmingcheng);
		dest.writeString(duixiangsuoshuquyu);
		dest.writeString(duixiangfangwei);
		dest.writeString(sunhuaichengdu3);
		dest.writeString(biaoduan);
		dest.writeString(cailiaoleixing);
		dest.writeString(quesunqingkuang);
		// writeList writes each attachment through Parcel.writeValue, so AttachInfor must be a
		// type that method accepts.
		dest.writeList(attach);
    }
	public static Parcelable.Creator<C001_ReportInfo> CREATOR = new Parcelable.Creator<C001_ReportInfo>() {
		@Override
        public C001_ReportInfo createFromParcel(Parcel in) {
			C001_ReportInfo info = new C001_ReportInfo();
			info.yiji			= in.readString();
			info.erji			= in.readString();
			info.biaozhundaolu	= in.readString();
			info.guzhangluming	= in.readString();
			info.sheshileibie	= in.readString();
			info.sheshileixing	= in.readString();
			info.guzhangleixing	= in.readString();
			info.miaoshumoban	= in.readString();
			info.guzhangmiaoshu = in.readString();
			info.fashengdidian	= in.readString();
			info.sunhuaichengdu	= in.readString();
			info.baozhangren	= in.readString();
			info.baozhangshijian= in.readString();
			info.baozhangdanwei	= in.readString();
			info.sheshileixing2	= in.readString();
			info.duixiangbianhao= in.readString();
			info.duixiangmingcheng=in.readString();
			info.duixiangsuoshuquyu=in.readString();
			info.duixiangfangwei= in.readString();
			info.sunhuaichengdu3= in.readString();
			info.biaoduan		= in.readString();
			info.cailiaoleixing	= in.readString();
			info.quesunqingkuang= in.readString();
			// readList appends into an existing list, so an empty one is set first. The
			// AttachInfor class loader lets the parcel rebuild those elements.
			info.attach = new ArrayList<AttachInfor>();
			in.readList(info.attach, AttachInfor.class.getClassLoader());
			return info;
        }

		@Override
        public C001_ReportInfo[] newArray(int size) {
			return new C001_ReportInfo[size];
        }
    };
}
