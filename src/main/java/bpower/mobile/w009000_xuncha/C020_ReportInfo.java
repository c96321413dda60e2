/*
 * Carries one report's fifteen string fields and its attachment list between Android components by
 * flattening them into a Parcel. writeToParcel writes the strings in a fixed order and then the
 * list, and CREATOR.createFromParcel reads them back in that same order, so the two sequences must
 * always be changed together.
 */
package bpower.mobile.w009000_xuncha;

import android.os.Parcel;
import android.os.Parcelable;

import bpower.mobile.lib.AttachInfor;

import java.util.ArrayList;

public class C020_ReportInfo implements Parcelable{

	/**
	 * Every string starts empty rather than null, so an instance created with new already has text
	 * values before any field is filled in or parcelled.
	 */
	public String shenghui = "";
	public String chehao = "";
	public String yiji = "";
	public String erji = "";
	public String daolumingcheng = "";
	public String weifaxingwei = "";
	public String yongdumiaoshu = "";
	public String dangshiren = "";
	public String dangshirentel = "";
	public String chuliyijian = "";
	public String mimiaohao = "";
	public String tingcheshijian = "";
	public String weifariqi = "";
	public String wanchengshijian = "";
	public String shangbaoshijian = "";
	public ArrayList<AttachInfor> attach = new ArrayList<AttachInfor>();
	
	 /**
	  * Android calls this creator to rebuild an instance from a Parcel. Each read takes the next
	  * value by position, so a read that is added, dropped or moved shifts every field after it.
	  */
	 public static Parcelable.Creator<C020_ReportInfo> CREATOR = new Parcelable.Creator<C020_ReportInfo>() {  
		  
         @Override
         public C020_ReportInfo createFromParcel(Parcel in) { 
        		C020_ReportInfo info = new C020_ReportInfo();
                
                info.shenghui = in.readString();
                info.chehao = in.readString();
                info.yiji = in.readString();
                info.erji = in.readString();
                info.daolumingcheng = in.readString();
                info.weifaxingwei = in.readString();
                info.yongdumiaoshu = in.readString();
                info.dangshiren = in.readString();
                info.dangshirentel = in.readString();
                info.chuliyijian = in.readString();
                info.mimiaohao = in.readString();
                info.tingcheshijian = in.readString();
                info.weifariqi = in.readString();
                info.wanchengshijian = in.readString();
                info.shangbaoshijian = in.readString();
                // A fresh list is created before readList because readList adds to the list it is
                // given. Passing the AttachInfor class loader lets the list elements be rebuilt as
                // that type.
                info.attach = new ArrayList<AttachInfor> ();
                in.readList(info.attach, AttachInfor.class.getClassLoader());
                return info;
         }  
        
         @Override 
         public C020_ReportInfo[] newArray(int size) { 
                 return new C020_ReportInfo[size]; 
         } 

 };
 
 @Override
 public int describeContents() {
         // Zero means the parcel holds no file descriptors or other special objects.
         return 0;
 }
 
 @Override
 public void writeToParcel(Parcel dest,int flags) {
	 
	 	dest.writeString(shenghui);
	 	dest.writeString(chehao);
	 	dest.writeString(yiji);
	 	dest.writeString(erji);
	 	dest.writeString(daolumingcheng);
	 	dest.writeString(weifaxingwei);
	 	dest.writeString(yongdumiaoshu);
	 	dest.writeString(dangshiren);
	 	dest.writeString(dangshirentel);
	 	dest.writeString(chuliyijian);
	 	dest.writeString(mimiaohao);
	 	dest.writeString(tingcheshijian);
	 	dest.writeString(weifariqi);
	 	dest.writeString(wanchengshijian);
	 	dest.writeString(shangbaoshijian);
	 	// The list is written after the last string, which matches where createFromParcel calls
	 	// readList.
	 	dest.writeList(attach);
         
}
}
