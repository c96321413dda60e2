/*
 * Holds one attachment's paths, type, status, memo and size, and turns them into column/value data
 * for TableManager inserts or updates. The int field type picks which table layout getInsertData
 * emits, and the itemNum overload adds an item column for some types. The m_sOld fields keep the
 * loaded status and memo so that isModified and getUpdateData can compare them with the edited
 * values. Instances travel between components as a Parcelable and are read back in the same field
 * order they are written.
 */
package bpower.mobile.w006140_objreg;

import android.os.Parcel;
import android.os.Parcelable;

import bpower.mobile.lib.TableManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjectAttach implements Parcelable {

	public ObjectAttach() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing only one of the two
	 * orders mixes up the values.
	 */
	public ObjectAttach(Parcel source) {
		this.m_sFullName = source.readString();
		this.m_sFileName = source.readString();
		this.m_sURL      = source.readString();
		this.m_sType     = source.readString();
		this.m_sTime     = source.readString();
		this.m_sUser     = source.readString();
		this.m_sStatus   = source.readString();
		this.m_sMemo     = source.readString();
		this.m_sOldStatus = source.readString();
		this.m_sOldMemo = source.readString();
		this.m_sKey     = source.readString();
		this.type       = source.readInt();
		this.m_size     = source.readDouble();
	}
	
	/**
	 * Builds insert data by type. Types 1 and 4, and any other value, give the record, station or
	 * managed-object layouts with the full trimmed URL. Type 2 splits the URL into path and file
	 * name and adds upload time and size.
	 */
	public String getInsertData(String sObjectID) {
		System.out.println("the surl is "+m_sURL);
		int index = m_sURL.lastIndexOf("//");
		m_sURL = m_sURL.substring(index, m_sURL.length());
		int idx = m_sURL.lastIndexOf("/");
		String sUrlName = m_sURL.substring(idx+1,m_sURL.length());
		String sUrlPath = m_sURL.substring(0, idx+1);
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateNowStr = sdf.format(d);
		// Types are tested in the order 1, 2, 4. For type 2 the size is m_size divided by 1024
		// twice with three decimals, so 1572864 gives "1.500".
		return type == 1 ? TableManager.newUpdateData().addUpdateData("双考核记录表电脑编号", sObjectID)
				.addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
				.addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
				.finalAddData().toString() : type ==2 ?
						TableManager.newUpdateData().addUpdateData("所属类别", "自查自报")
						.addUpdateData("所属代码", sObjectID)
						.addUpdateData("位置信息", sUrlPath)
						.addUpdateData("文件名称", sUrlName)
						.addUpdateData("新增时间", m_sTime)
						.addUpdateData("新增人", m_sUser)
						.addUpdateData("系统状态", m_sStatus)
						.addUpdateData("显示名", sUrlName)
						.addUpdateData("上传时间", dateNowStr)
						.addUpdateData("大小", String.format("%.3f", m_size/1024/1024))
						.finalAddData().toString() :  type ==4 ? TableManager.newUpdateData().addUpdateData("场站考核附件台帐", sObjectID)
								.addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
								.addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
								.addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
								.finalAddData().toString() :
		TableManager.newUpdateData().addUpdateData("管理对象电脑编号", sObjectID)
        .addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
        .addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
        .addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
        .finalAddData().toString();
  }
  
  /**
   * Gives the same layouts as the one-argument form, plus an item column for types 1, 3 and 4.
   * Type 3 has its own record layout with no type column. The fallback branch keeps m_sURL
   * untrimmed and omits itemNum.
   */
  public String getInsertData(String sObjectID, int itemNum) {
  	String strUpdate;
  	// Types 1 and 4 emit identical column sets here.
  	if(type ==1){
	    int index = m_sURL.lastIndexOf("//");
		m_sURL = m_sURL.substring(index, m_sURL.length());
		strUpdate =  TableManager.newUpdateData().addUpdateData("双考核记录表电脑编号", sObjectID)
						.addUpdateData("对应项", itemNum + "")
						.addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
						.addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
						.addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
						.finalAddData().toString();
  	} else if(type ==2){
		System.out.println("the surl is "+m_sURL);
		int index = m_sURL.lastIndexOf("//");
		m_sURL = m_sURL.substring(index, m_sURL.length());
		int idx = m_sURL.lastIndexOf("/");
		String sUrlName = m_sURL.substring(idx+1,m_sURL.length());
		String sUrlPath = m_sURL.substring(0, idx+1);
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateNowStr = sdf.format(d);
		strUpdate = TableManager.newUpdateData().addUpdateData("所属类别", "自查自报")
				.addUpdateData("所属代码", sObjectID)
				.addUpdateData("位置信息", sUrlPath)
				.addUpdateData("文件名称", sUrlName)
				.addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser)
				.addUpdateData("系统状态", m_sStatus)
				.addUpdateData("显示名", sUrlName)
				.addUpdateData("上传时间", dateNowStr)
				.addUpdateData("大小", String.format("%.3f", m_size/1024/1024))
				.finalAddData().toString();
  	} else if(type == 3){
		System.out.println("the surl is "+m_sURL);
		int index = m_sURL.lastIndexOf("//");
		m_sURL = m_sURL.substring(index, m_sURL.length());
		int idx = m_sURL.lastIndexOf("/");
		String sUrlName = m_sURL.substring(idx+1,m_sURL.length());
		String sUrlPath = m_sURL.substring(0, idx+1);
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateNowStr = sdf.format(d);
		strUpdate = TableManager.newUpdateData()
				.addUpdateData("记录表ID", sObjectID)
				.addUpdateData("对应项", itemNum + "")
				.addUpdateData("存放位置", m_sURL)
				.addUpdateData("备注", m_sMemo)
				.addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser)
				.addUpdateData("状态", m_sStatus)
				.finalAddData().toString();
  	} else if(type == 4) {
		int index = m_sURL.lastIndexOf("//");
		m_sURL = m_sURL.substring(index, m_sURL.length());
		strUpdate = TableManager.newUpdateData().addUpdateData("双考核记录表电脑编号", sObjectID)
		.addUpdateData("对应项", itemNum + "")
		.addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
		.addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
		.addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
		.finalAddData().toString();
  	} else {
  		strUpdate = TableManager.newUpdateData()
					.addUpdateData("管理对象电脑编号", sObjectID)
	                .addUpdateData("类型", m_sType).addUpdateData("存放位置", m_sURL)
	                .addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
	                .addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
	                .finalAddData().toString();
  	}
    
    return strUpdate;
  }

  /**
   * True when status or memo differ from their loaded values, or when m_sURL or m_sKey is empty.
   * So an item with an empty m_sURL counts as modified even when status and memo are unchanged.
   */
  public boolean isModified() {
	return  !m_sOldStatus.equals(m_sStatus) || !m_sOldMemo.equals(m_sMemo) 
		|| m_sURL.equals("") || m_sKey.equals("");
  }
  
  /**
   * Writes a literal "%s" into the object ID and location columns instead of values, so the
   * returned string carries two %s markers in those columns.
   */
  public String getInsertData1() {
    return TableManager.newUpdateData().addUpdateData("管理对象电脑编号", "%s")
                .addUpdateData("类型", m_sType).addUpdateData("存放位置", "%s")
                .addUpdateData("备注", m_sMemo).addUpdateData("新增时间", m_sTime)
                .addUpdateData("新增人", m_sUser).addUpdateData("状态", m_sStatus)
                .finalAddData().toString();
  }

  /**
   * Returns "" when neither status nor memo changed; otherwise it returns only the changed
   * columns, e.g. a memo-only edit yields data with just 备注.
   */
  public String getUpdateData() {
  	if(m_sOldStatus.equals(m_sStatus) && m_sOldMemo.equals(m_sMemo))
  		return "";
  	
  	TableManager.DataParam cData = TableManager.newUpdateData();
  	if(!m_sOldStatus.equals(m_sStatus))
  		cData.addUpdateData("状态", m_sStatus);
  	if(!m_sOldMemo.equals(m_sMemo))
  		cData.addUpdateData("备注", m_sMemo);
  	
  	return cData.finalAddData().toString();
  }

	public String m_sFullName    = "";	//完整路径
	public String m_sFileName    = "";	//文件名
	public String m_sURL         = "";	//网上路径
	public String m_sType        = "";	//类型
	public String m_sTime        = "";	//新增时间
	public String m_sUser        = "";	//新增人
	public String m_sStatus      = "";	//状态
	public String m_sMemo        = "";	//附件备注
	public String m_sOldStatus   = "";	//旧状态
	public String m_sOldMemo     = "";	//旧备注
	public String m_sKey         = "";	//关键字
	/**
	 * Values 1, 2 and 4 select layouts in both getInsertData forms and 3 only in the itemNum form;
	 * any other value falls through to the managed-object layout.
	 */
	public int    type           = 0;	//附件类型，决定生成的插入数据格式
	/**
	 * Scaled by 1024*1024 for the type 2 size column.
	 */
	public double m_size		 = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_sFullName );
		dest.writeString(this.m_sFileName );
		dest.writeString(this.m_sURL		  );
		dest.writeString(this.m_sType       );
		dest.writeString(this.m_sTime       );
		dest.writeString(this.m_sUser       );
		dest.writeString(this.m_sStatus     );
		dest.writeString(this.m_sMemo       );
		dest.writeString(this.m_sOldStatus  );
		dest.writeString(this.m_sOldMemo    );
		dest.writeString(this.m_sKey        );
		dest.writeInt(this.type       );
		dest.writeDouble(this.m_size);
		
	}
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static Parcelable.Creator<ObjectAttach> CREATOR = new Parcelable.Creator<ObjectAttach>() {

		@Override
		public ObjectAttach createFromParcel(Parcel source) {
			
			return new ObjectAttach(source);
		}

		@Override
		public ObjectAttach[] newArray(int size) {
			return new ObjectAttach[size];
		}
	};
}
