/*
 * Holds one attachment's fields as public strings and turns them into row text through
 * TableManager's update-data builder. The insert methods split m_sURL into a directory path and a
 * file name, stamp the current time, take a short org name from m_sUser, and pick a column set by
 * the calltype code; the three-argument overload adds a 所属类型 column. getUpdateData and isModified
 * compare status and memo with their m_sOld copies, so those copies must be filled with the stored
 * values before any edit. The insert methods also rewrite m_sURL in place.
 */
package bpower.mobile.w009103_security;

import bpower.mobile.lib.TableManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class C031_SecurityAttach {

	
	public String m_sFullName="";
	public String m_sFileName="";
	public String m_sURL="";	
	public String m_sType="";
	public String m_sTime="";
	public String m_sUser="";
	public String m_sStatus="";
	public String m_sMemo="";
	
	/**
	 * Baseline copies of status and memo; getUpdateData and isModified treat any difference from
	 * m_sStatus or m_sMemo as a change to write.
	 */
	public String m_sOldStatus="";
	public String m_sOldMemo="";
	public String m_sKey="";
	
	/**
	 * Divided by 1024 twice and printed with three decimals for the 大小 column, e.g. 1572864 gives
	 * "1.500".
	 */
	public double m_size = 0;
	
	public String m_calltype="";
	

	
	/**
	 * Returns "" when calltype is not one of the four handled codes, or for w009103 when m_sType
	 * is non-empty and neither 照片 nor 录音.
	 */
	public String getInsertData(String sObjectID,String calltype){
		
		
		System.out.println("the surl is "+m_sURL);
		
		
		// m_sURL must contain "//", or lastIndexOf gives -1 and substring throws; a second call
		// finds "//" at 0 and leaves the trimmed value unchanged.
		int index = m_sURL.lastIndexOf("//");
		
		m_sURL = m_sURL.substring(index,m_sURL.length());
		
		int idx = m_sURL.lastIndexOf("/");
		
		// With "//host/dir/a.jpg" the last slash is at 10, so name is "a.jpg" and path is
		// "//host/dir/" with its trailing slash kept.
		String name=m_sURL.substring(idx+1, m_sURL.length());
		
		String path=m_sURL.substring(0, idx+1);
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Upload time has minute precision and uses the device clock, while 新增时间 comes from
		// m_sTime as given.
		String dateNowStr = sdf.format(d);
		// Keeps the text after the last "@", or the whole user string if there is none.
		String orgname=m_sUser.substring(m_sUser.lastIndexOf("@")==-1?0:m_sUser.lastIndexOf("@")+1,m_sUser.length());
		orgname=orgname.substring(orgname.lastIndexOf(".")==-1?0:orgname.lastIndexOf(".")+1,orgname.length());

		
		// For w009103, 录音 adds a 文件类型 column, while 照片 or an empty type uses the shorter set;
		// w009108 writes its own columns without category or status, and w009111 drops 上报企业.
		return "w009103".equals(calltype)?
				(!"照片".equals(m_sType)&&!"".equals(m_sType)?
						("录音".equals(m_sType)? 
								TableManager.newUpdateData()
								.addUpdateData("所属类别", "安全生产日志")
								.addUpdateData("所属代码", sObjectID)
								.addUpdateData("位置信息", path)
								.addUpdateData("文件名称", name)
								.addUpdateData("新增时间", m_sTime)
								.addUpdateData("新增人", m_sUser)
								.addUpdateData("系统状态", m_sStatus)
								.addUpdateData("显示名", name)
								.addUpdateData("上传时间", dateNowStr)
								.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
								.addUpdateData("文件类型", m_sType)
								.addUpdateData("上报企业", orgname)
								.finalAddData()
								.toString()
								:	"")
								:	TableManager.newUpdateData()
		.addUpdateData("所属类别", "安全生产日志")
		.addUpdateData("所属代码", sObjectID)
		.addUpdateData("位置信息", path)
		.addUpdateData("文件名称", name)
		.addUpdateData("新增时间", m_sTime)
		.addUpdateData("新增人", m_sUser)
		.addUpdateData("系统状态", m_sStatus)
		.addUpdateData("显示名", name)
		.addUpdateData("上传时间", dateNowStr)
		.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
		.addUpdateData("上报企业", orgname)
		.finalAddData()
		.toString()):
			("w009104".equals(calltype)? TableManager.newUpdateData()
			.addUpdateData("所属类别", "安全生产活动")
			.addUpdateData("所属代码", sObjectID)
			.addUpdateData("位置信息", path)
			.addUpdateData("文件名称", name)
			.addUpdateData("新增时间", m_sTime)
			.addUpdateData("新增人", m_sUser)
			.addUpdateData("系统状态", m_sStatus)
			.addUpdateData("显示名", name)
			.addUpdateData("上传时间", dateNowStr)
			.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
			.addUpdateData("上报企业", orgname)
			.finalAddData()
			.toString()
				:
				"w009108".equals(calltype)?TableManager.newUpdateData()
					.addUpdateData("相关采集号", sObjectID)
					.addUpdateData("存放位置", path)
					.addUpdateData("显示名", name)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("上传时间", dateNowStr)
					.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
					.finalAddData()
					.toString()
				:
				"w009111".equals(calltype)?TableManager.newUpdateData()
				.addUpdateData("所属类别", "隐患信息")
				.addUpdateData("所属代码", sObjectID)
				.addUpdateData("位置信息", path)
				.addUpdateData("文件名称", name)
				.addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser)
				.addUpdateData("系统状态", m_sStatus)
				.addUpdateData("显示名", name)
				.addUpdateData("上传时间", dateNowStr)
				.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
				.finalAddData()
				.toString()
				:"");
	}
	
	/**
	 * Returns "" when neither status nor memo changed; otherwise only the changed columns go into
	 * one update, so both change together or either alone.
	 */
	public String getUpdateData(){
		if(m_sOldStatus.equals(m_sStatus)&&m_sOldMemo.equals(m_sMemo))
			return "";
		//合并更新语句,状态不同,备注不同,都更新
		TableManager.DataParam cData = TableManager.newUpdateData();
		if(!m_sOldStatus.equals(m_sStatus))
		{			
			//更新状态
			cData.addUpdateData("状态", m_sStatus);
		}
		if(!m_sOldMemo.equals(m_sMemo))
		{			
			//更新备注
			cData.addUpdateData("备注", m_sMemo);
		}
		return cData.finalAddData().toString();
	}
	public boolean isModified()
	{
		// Also reports true when URL or key is empty, so an item lacking either counts as modified
		// even if status and memo match.
		if(!m_sOldStatus.equals(m_sStatus)||!m_sOldMemo.equals(m_sMemo)||m_sURL.equals("")||m_sKey.equals(""))
			return true;
		return false;
	}
	/**
	 * The returned text keeps two literal %s values for 管理对象电脑编号 and 存放位置, which must be replaced
	 * before the row is used.
	 */
	public String getInsertData1(){
		//附件插入语句
		return TableManager.newUpdateData()
			.addUpdateData("管理对象电脑编号", "%s")
			.addUpdateData("类型", m_sType)
			.addUpdateData("存放位置", "%s")
			.addUpdateData("备注", m_sMemo)
			.addUpdateData("新增时间", m_sTime)
			.addUpdateData("新增人", m_sUser)
			.addUpdateData("状态", m_sStatus)
			.finalAddData()
			.toString();
	}
	
	
/**
 * Same path, name, time, org and size steps as the two-argument version, and it also rewrites
 * m_sURL.
 */
public String getInsertData(String sObjectID,String calltype,String mapSpell){
		
		
		System.out.println("the surl is "+m_sURL);
		
		
		int index = m_sURL.lastIndexOf("//");
		
		m_sURL = m_sURL.substring(index,m_sURL.length());
		
		int idx = m_sURL.lastIndexOf("/");
		
		String name=m_sURL.substring(idx+1, m_sURL.length());
		
		String path=m_sURL.substring(0, idx+1);
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateNowStr = sdf.format(d);
		String orgname=m_sUser.substring(m_sUser.lastIndexOf("@")==-1?0:m_sUser.lastIndexOf("@")+1,m_sUser.length());
		orgname=orgname.substring(orgname.lastIndexOf(".")==-1?0:orgname.lastIndexOf(".")+1,orgname.length());

		
		// mapSpell fills 所属类型 in both w009103 row forms, w009104 always writes the fixed code
		// "PXQKJC", and w009108 and w009111 ignore mapSpell.
		return "w009103".equals(calltype)?
				(!"照片".equals(m_sType)&&!"".equals(m_sType)?
						("录音".equals(m_sType)? 
								TableManager.newUpdateData()
								.addUpdateData("所属类别", "安全生产日志")
								.addUpdateData("所属代码", sObjectID)
								.addUpdateData("位置信息", path)
								.addUpdateData("文件名称", name)
								.addUpdateData("新增时间", m_sTime)
								.addUpdateData("新增人", m_sUser)
								.addUpdateData("系统状态", m_sStatus)
								.addUpdateData("显示名", name)
								.addUpdateData("上传时间", dateNowStr)
								.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
								.addUpdateData("文件类型", m_sType)
								.addUpdateData("上报企业", orgname)
								.addUpdateData("所属类型", mapSpell)
								.finalAddData()
								.toString()
								:	"")
								:	TableManager.newUpdateData()
		.addUpdateData("所属类别", "安全生产日志")
		.addUpdateData("所属代码", sObjectID)
		.addUpdateData("位置信息", path)
		.addUpdateData("文件名称", name)
		.addUpdateData("新增时间", m_sTime)
		.addUpdateData("新增人", m_sUser)
		.addUpdateData("系统状态", m_sStatus)
		.addUpdateData("显示名", name)
		.addUpdateData("上传时间", dateNowStr)
		.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
		.addUpdateData("上报企业", orgname)
		.addUpdateData("所属类型", mapSpell)
		.finalAddData()
		.toString()):
			("w009104".equals(calltype)? TableManager.newUpdateData()
			.addUpdateData("所属类别", "安全生产活动")
			.addUpdateData("所属代码", sObjectID)
			.addUpdateData("位置信息", path)
			.addUpdateData("文件名称", name)
			.addUpdateData("新增时间", m_sTime)
			.addUpdateData("新增人", m_sUser)
			.addUpdateData("系统状态", m_sStatus)
			.addUpdateData("显示名", name)
			.addUpdateData("上传时间", dateNowStr)
			.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
			.addUpdateData("上报企业", orgname)
			.addUpdateData("所属类型", "PXQKJC")
			.finalAddData()
			.toString()
				:
				"w009108".equals(calltype)?TableManager.newUpdateData()
					.addUpdateData("相关采集号", sObjectID)
					.addUpdateData("存放位置", path)
					.addUpdateData("显示名", name)
					.addUpdateData("新增时间", m_sTime)
					.addUpdateData("新增人", m_sUser)
					.addUpdateData("上传时间", dateNowStr)
					.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
					.finalAddData()
					.toString()
				:
				"w009111".equals(calltype)?TableManager.newUpdateData()
				.addUpdateData("所属类别", "隐患信息")
				.addUpdateData("所属代码", sObjectID)
				.addUpdateData("位置信息", path)
				.addUpdateData("文件名称", name)
				.addUpdateData("新增时间", m_sTime)
				.addUpdateData("新增人", m_sUser)
				.addUpdateData("系统状态", m_sStatus)
				.addUpdateData("显示名", name)
				.addUpdateData("上传时间", dateNowStr)
				.addUpdateData("大小", String.format("%.3f", m_size / 1024 / 1024))
				.finalAddData()
				.toString()
				:"");
	}
}
