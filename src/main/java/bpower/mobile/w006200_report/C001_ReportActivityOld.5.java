package bpower.mobile.w006200_report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Fault report form for one workflow step. callformtype chooses the step, and from that the
 * checks, prompts, folders and pending-task key.
 */
public class C001_ReportActivityOld extends BPowerRPCTabActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		View.OnTouchListener, PullToRefreshListView.OnRefreshListener
{

	/**
	 * When true, repair and response steps must have a photo before submitting.
	 */
	private boolean bResponse;

	private String []QueryData;
	private String m_getshowmaptype;
	private static final  String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private INIFile  iniFile;
	/**
	 * Replaced each time the return or completion dialog is built.
	 */
	private View textEntryView; // 退回/办结原因对话框

	private String sImageName, sVidioName; // 图片名称，视频名称

	private String sFullFileImageName, sFullFileVideoName;

	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/"; // 图片缓存路径

	private String ImagesPath_tmp = ImagesPath + "tmp/"; // 图片临时缓存路径

	private AttachAdapter attaAdapter;

	private int m_vid;

	private String callformtype;

	private boolean m_ReadOnly; // 是否为只读

	private String m_guid ;

	@Override
	public void onClick(View v)
	{
		// Kept in a field because the confirm-dialog callbacks compare m_vid when the user
		// answers. By then it holds the id of the last clicked view, not a captured copy.
		m_vid = v.getId();
		if (m_vid == R.id.c001_bimport)
		{
			// The name is generated before picking a file; the picker starts at /sdcard and
			// filters for image/jpg.
			sImageName = String.format( "%s%s" ,PublicTools.genFileName(), ".jpg");
			Intent intent = new Intent();
			intent.putExtra("explorer_title", "文件管理器");
			intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "image/jpg");
			intent.setClass(C001_ReportActivityOld.this, ExDialog.class);
			startActivityForResult(intent, R.id.c001_bimport);
		}
		else if ((m_vid == R.id.c001_bshezhibiaozhundaolu) // 设置标准道路
		|| (m_vid == R.id.c001_bshezhishenbaodaolu)) // 设置申报道路
		{
			Intent intent = new Intent("bpower.mobile.w006220_query",Uri.parse( String.format("calltype://%s","w006300")));
			//按标段过虑查询条件
			StringBuffer scon = new StringBuffer();
			
			String biaoduan = "";
			if ("w006200".equals(callformtype) && 
                    "道路设施".equals(getSpText(R.id.c001_spsheshileibie 
                    ))) 
            {
			biaoduan = getSpText(R.id.c001_spbiaoduan);
			// Keeps only the part before the first ".", e.g. "3.东区" becomes "3". A dot at index 0
			// or no dot keeps the whole text.
			int k = biaoduan.indexOf(".");
			if (k > 0) 
			{
			biaoduan = biaoduan.substring(0, k);
			}
            }
			
            // The 养护片区 filter applies only when reporting a 道路设施 fault. Otherwise QueryCondition
            // is an empty string.
            if ("w006200".equals(callformtype) && 
                "道路设施".equals(getSpText(R.id.c001_spsheshileibie))) 
            {
                scon.append(" where ")
                    .append(" (养护片区='")
                    .append(biaoduan)
                    .append("') ");
            }
            intent.putExtra("QueryCondition", scon.toString());
		// The request code is the pressed button's id, so the result can tell standard road from
		// declared road.
		startActivityForResult(intent, m_vid );
		}
		else if ((m_vid == R.id.c001_txtduixiangbianhao) // 对象编号
				|| (m_vid == R.id.c001_etduixiangbianhao)
				|| (m_vid == R.id.c001_bshezhifujinzhandian)
				|| (m_vid == R.id.c001_bshezhisuoyouzhandian))
		{

			Intent intent = new Intent("bpower.mobile.w006201_report",
					Uri.parse(String.format("calltype://%s", "w006290")));
			// isAll is true only for the all-stations button. The other three views ask for a
			// filtered list.
			if (m_vid == R.id.c001_bshezhisuoyouzhandian)
				intent.putExtra("isAll", true);
			else
				intent.putExtra("isAll", false);
			intent.putExtra("YiJiQuYu", getSpText(R.id.c001_spyijiquyu));
            // All four views share one request code, so the result is handled the same way
            // whichever was pressed.
            startActivityForResult(intent, R.id.c001_txtduixiangbianhao);
        }
        else if (m_vid == R.id.c001_bphoto)
        {
            try
            {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                sImageName = String.format("%s%s",
                        PublicTools.genFileName(), ".jpg");
                // Names the step folder. Any callformtype not listed falls back to 故障.
                String sFuncName = "故障";
                if ("w006200".equals(callformtype))
                    sFuncName = "故障报修";
                else if ("w006201".equals(callformtype))
                    sFuncName = "故障分派";
                else if ("w006202".equals(callformtype))
                    sFuncName = "接障处理";
                else if ("w006203".equals(callformtype))
                    sFuncName = "故障响应";
                else if ("w006204".equals(callformtype))
                    sFuncName = "故障修复";
                else if ("w006205".equals(callformtype))
                    sFuncName = "故障验收";
                else if ("w006211".equals(callformtype))
                    sFuncName = "道路故障分派";
                else if ("w006212".equals(callformtype))
                    sFuncName = "道路接障处理";
                else if ("w006213".equals(callformtype))
                    sFuncName = "道路故障响应";
                else if ("w006214".equals(callformtype))
                    sFuncName = "道路故障修复";
                else if ("w006215".equals(callformtype))
                    sFuncName = "道路故障验收";
                else if ("w006221".equals(callformtype))
                    sFuncName = "公交设施故障分派";
                else if ("w006222".equals(callformtype))
                    sFuncName = "公交设施接障处理";
                else if ("w006223".equals(callformtype))
                    sFuncName = "公交设施故障响应";
                else if ("w006224".equals(callformtype))
                    sFuncName = "公交设施故障修复";
                else if ("w006225".equals(callformtype))
                    sFuncName = "公交设施故障验收";
                else if ("w006207".equals(callformtype))
                    sFuncName = "反馈处理";
                else if ("w006217".equals(callformtype))
                    sFuncName = "道路反馈处理";
                else if ("w006227".equals(callformtype))
                    sFuncName = "公交设施反馈处理";
                else if ("w006310".equals(callformtype))
                    sFuncName = "核查处理";
                // The base, temp and step folders are created before the camera starts so the
                // output path exists.
                String sPath = ImagesPath;
                File out = new File(sPath);
                if (!out.exists())
                {
                    out.mkdirs();
                }
                // ImagesPath is overwritten with a per-step folder built from its current value,
                // e.g. "dir_img/" becomes "dir_img/w006200_故障报修/". ImagesPath_tmp was fixed when
                // the field was set, so this does not change it.
                ImagesPath = String.format("%s%s_%s/", sPath,
                        callformtype, sFuncName);
                File out1 = new File(ImagesPath_tmp);
                if (!out1.exists())
                {
                    out1.mkdirs();
                }
                File out2 = new File(ImagesPath);
                if (!out2.exists())
                {
                    out2.mkdirs();
                }

                sFullFileImageName = String.format("%s%s", ImagesPath,
                        sImageName);
                // The camera writes into the temp folder. sFullFileImageName holds the step-folder
                // path with the same file name, e.g. tmp/abc.jpg and w006200_故障报修/abc.jpg.
                Uri uri = Uri.fromFile(new File(ImagesPath_tmp + sImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, R.id.c001_bphoto);
            }
            catch (Exception e)
            {
            }
		}
		else if (m_vid == R.id.c001_bvidio)
		{
			
			try
			{
				//创建拍摄录像存储目录
				String sPath=PublicTools.PATH_BPOWER + "dir_video/";
				File out = new File(sPath);
				if (!out.exists()) 
				{
					out.mkdirs();
				}
	
				sVidioName =String.format( "%s%s" ,PublicTools.genFileName(), ".mp4");
				String sFuncName = "故障";
				if ("w006200".equals(callformtype))
					sFuncName ="故障报修";
				else if ("w006201".equals(callformtype))
                    sFuncName = "故障分派";
                else if ("w006202".equals(callformtype))
                    sFuncName = "接障处理";
	            else if ("w006203".equals(callformtype))
	                sFuncName = "故障响应";
	            else if ("w006204".equals(callformtype))
	                sFuncName = "故障修复";
	            else if ("w006205".equals(callformtype))
	                sFuncName = "故障验收";
	            else if ("w006211".equals(callformtype))
	                sFuncName = "道路故障分派";
	            else if ("w006212".equals(callformtype))
	                sFuncName = "道路接障处理";
	            else if ("w006213".equals(callformtype))
	                sFuncName = "道路故障响应";
	            else if ("w006214".equals(callformtype))
	                sFuncName = "道路故障修复";
	            else if ("w006215".equals(callformtype))
	                sFuncName = "道路故障验收";
	            else if ("w006221".equals(callformtype))
	                sFuncName = "公交设施故障分派";
	            else if ("w006222".equals(callformtype))
	                sFuncName = "公交设施接障处理";
	            else if ("w006223".equals(callformtype))
	                sFuncName = "公交设施故障响应";
	            else if ("w006224".equals(callformtype))
	                sFuncName = "公交设施故障修复";
	            else if ("w006225".equals(callformtype))
	                sFuncName = "公交设施故障验收";
	            else if ("w006207".equals(callformtype))
	                sFuncName = "反馈处理";
	            else if ("w006217".equals(callformtype))
	                sFuncName = "道路反馈处理";
	            else if ("w006227".equals(callformtype))
	                sFuncName = "公交设施反馈处理"; 
				else if ("w006310".equals(callformtype))
	                sFuncName = "核查处理";
	            
	            // Example: dir_video/w006200_故障报修/abc.mp4. Only dir_video/ itself is created
	            // above.
	            sFullFileVideoName = String.format( "%s%s_%s/%s" ,sPath ,callformtype ,
							sFuncName , sVidioName);
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// Quality 0 requests low quality. The size limit is in bytes (1024*1024 = 1 MB)
				// and the duration limit is in seconds.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
	
				// 限制时长
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
				startActivityForResult(intent, R.id.c001_bvidio);
			}
			catch (Exception e) 
			{
			}
		}
		else if ((m_vid == R.id.c001_bsubmit) || (m_vid == R.id.c001_bsubmit_back))
		{
			String sTitle = "";
            // Required-field check. w006200 checks description, place and second-level area. It
            // then checks five object fields for 公交设施, or road name for any other category. Every
            // other step checks only the dispatch note. || short-circuits, so checking stops at
            // the first check that returns true, and then nothing else happens.
            if ("w006200"
                    .equals(callformtype)? 
                    checkValueNull(R.id.c001_etguzhangmiaoshu,  
                            ((TextView) findViewById(R.id.c001_lblguzhangmiaoshu))
                                    .getText()
                                    .toString())
                                    || checkValueNull(R.id.c001_etguzhangfashengdi,
                                            ((TextView) findViewById(R.id.c001_lblguzhangfashengdi))
                                            .getText()
                                            .toString())
                                            || checkValueNull(getSpText(R.id.c001_sperjiquyu),
                                                    getString(R.string.c001_erjiquyu))
                                                    || ("公交设施".equals(getSpText(R.id.c001_spsheshileibie) 
                                                            )? 
                                                            checkValueNull(R.id.c001_txtsunhuaichengdu3, 
                                                                    getString(R.string.c001_sunhuaichengdu)) 
                                                                    || checkValueNull(R.id.c001_txtsheshileixing2,
                                                                            getString(R.string.c001_sheshileixing)) 
                                                                            || checkValueNull(R.id.c001_etduixiangmingcheng,
                                                                                    getString(R.string.c001_duixiangmingcheng)) 
                                                                                    || checkValueNull(R.id.c001_etduixiangsuoshuquyu,
                                                                                            getString(R.string.c001_duixiangsuoshuquyu)) 
                                                                                            || checkValueNull(R.id.c001_etduixiangfangwei,
                                                                                                    getString(R.string.c001_duixiangfangwei))
                                                                                                    : 
                                                                                                        checkValueNull(
                                                                                                                R.id.c001_etguzhangluming,
                                                                                                                ((TextView)
                                                                                                                        findViewById(R.id.c001_lblguzhangluming)).getText().toString()))
															: 
															checkValueNull(
					R.id.c001_etpaidanshuoming,
					((TextView) findViewById(R.id.c001_txtpaidanshuoming))
					              .getText()
					              .toString()))
			{
			}
			else if (("w006200".equals(callformtype))
					&& (attaAdapter != null)
					&& (attaAdapter.getCount() < 1))
			{
				// Reporting needs at least one attachment. When attaAdapter is null this check is
				// skipped.
				PublicTools.displayLongToast("故障报修环节必须有照片！");
			}
			
			else if(bResponse&& ("w006204".equals(callformtype)
                    || "w006214".equals(callformtype) || "w006224".equals(callformtype))
                    && attaAdapter != null && attaAdapter.getCount()<1)
            {
                  // Repair steps need a photo only when bResponse is set.
                  PublicTools.displayLongToast("故障修复环节必须有照片！");
            }
			else if(bResponse&& ("w006203".equals(callformtype)
                    || "w006213".equals(callformtype) || "w006223".equals(callformtype))
                    && attaAdapter != null && attaAdapter.getCount()<1)
            {
                // Response steps need a photo only when bResponse is set.
                PublicTools.displayLongToast("故障响应环节必须有照片！");
            }
			
			else
			{
				BPowerBGTask bgtask;
				// calltype is 2 only for the initial report and 3 for every listed follow-up step.
				// An unlisted callformtype leaves 0 and an empty prompt.
				int calltype = 0;
                //取得报告的提示信息
                if ("w006200".equals(callformtype))
                { //故障报修
                    sTitle = "报障数据提交后不可修改，是否提交？";
                    calltype = 2;
                }
                else if ("w006201".equals(callformtype))
                { //故障分派
                    sTitle = "故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006202".equals(callformtype))
                { //接障处理
                    sTitle = "故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006203".equals(callformtype))
                { //故障响应
                    sTitle = "故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006204".equals(callformtype))
                { //故障修复
                    sTitle = "故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006205".equals(callformtype))
                { //故障验收
                    sTitle = "故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006211".equals(callformtype))
                { //道路故障分派
                    sTitle = "道路故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006212".equals(callformtype))
                { //道路接障处理
                    sTitle = "道路故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006213".equals(callformtype))
                { //道路故障响应
                    sTitle = "道路故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006214".equals(callformtype))
                { //道路故障修复
                    sTitle = "道路故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006215".equals(callformtype))
                { //道路故障验收
                    sTitle = "道路故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006221".equals(callformtype))
                { //公交设施故障分派
                    sTitle = "公交设施故障派单数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006222".equals(callformtype))
                { //公交设施接障处理
                    sTitle = "公交设施故障处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006223".equals(callformtype))
                { //公交设施故障响应
                    sTitle = "公交设施故障响应数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006224".equals(callformtype))
                { //公交设施故障修复
                    sTitle = "公交设施故障修复数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006225".equals(callformtype))
                { //公交设施故障验收
                    sTitle = "公交设施故障验收数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006207".equals(callformtype))
                { //反馈处理
                    sTitle = "反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006217".equals(callformtype))
                { //道路反馈处理
                    sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
                else if ("w006227".equals(callformtype))
                { //公交设施反馈处理
                    sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
                    calltype = 3;
                }
				else if ("w006310".equals(callformtype))
				{
					sTitle = "核查数据提交后不可修改，是否提交？";
                    calltype = 3;
				}
                final int icalltype = calltype;
                final String sMsg = sTitle;
                // Pending-task key is "callformtype_id", e.g. "w006201_<guid>". A new report has
                // no QueryData, so m_guid is used instead of QueryData[2].
                bgtask = ClientKernel.getKernel().findTask(
                        String.format("%s_%s", callformtype ,QueryData == null?
                        		m_guid : QueryData[2]), 1);
                if (bgtask != null)
                {
                    final BPowerBGTask bgtask1 = bgtask;
                	new AlertDialog.Builder(this)
                    .setIcon(R.drawable.information)
                    .setTitle("询问")
                    .setMessage("此单已经在后台提交中，是否再次提交？")
                    .setPositiveButton(
                            "是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                	// The pending background copy is deleted before resubmitting,
                                	// so at most one task per key stays queued. Answering 否 leaves
                                	// that task in place and does nothing.
                                	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                	// The third argument is true only for c001_bsubmit_back.
                                	askdlg_submit(icalltype, sMsg,m_vid != R.id.c001_bsubmit); 
                                }
                            })
                            .setNegativeButton(
                                    "否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            
                                        }
                                    }).show();
                    // The dialog does not block, so this return stops the direct askdlg_submit
                    // below from also running.
                    return;
                }
                askdlg_submit(icalltype, sMsg,m_vid != R.id.c001_bsubmit); 
			}
		}
		else if (m_vid == R.id.c001_bcancle)
		{
			// Read-only forms leave without confirmation, since there is no input to lose.
			if (!m_ReadOnly)
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("取消数据将会丢失，是否确认取消？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										backpress();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
									}
								}).show();
			}
			else
			{
				backpress();
			}
		}
		else if ((m_vid == R.id.c001_bback) || (m_vid == R.id.c001_bback_back))
		{
		    // Returning a response step needs a photo whether or not bResponse is set.
		    if(("w006203".equals(callformtype) || "w006213".equals(callformtype) 
		                || "w006223".equals(callformtype)) && 
		       attaAdapter != null && attaAdapter.getCount() < 1)
		    {
		        PublicTools.displayLongToast("故障响应环节必须有照片！");
		    }
		    else
		    {
                // BPFaultParam.ini is read once as GBK and cached in iniFile. If the file is
                // missing, a toast is shown and nothing else happens; iniFile stays null, so the
                // next press tries again.
                if (iniFile == null) 
                {
                 FileInputStream cFileIn;
                 try 
                 {
                 cFileIn = new FileInputStream(FaultParam);
                 }
                  catch (FileNotFoundException e) 
                 {
                  PublicTools.displayLongToast(
                String.format("打开文件%s失败", FaultParam));
                return;
                    }
                        iniFile = new INIFile(
                        "BPFaultParam.ini",
                        cFileIn,
                        "GBK");
                }
                // Reasons are stored under keys "1" to "Count". For example, Count=3 reads "1",
                // "2" and "3". A missing key gives "", and Count 0 (or no section) gives an empty
                // spinner.
                int iCount = iniFile.getIntegerProperty( 
                        "故障退回原因", 
                        "Count",
                        0);
                String []aryyuanyin = new String[iCount];
                for (int i =0;i<iCount; i++)
                {
                    aryyuanyin[i] = iniFile.getStringProperty(
                            "故障退回原因",
                            String.valueOf(i+1), 
                            ""); 
                }
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated fresh on every press and stored in textEntryView, replacing the
                // previous view.
                textEntryView = factory.inflate(R.layout.c001_backdlg,
                        null);
                Spinner spyuanyin = (Spinner) textEntryView.findViewById(R.id.c001_spxuanzetuihui);
                ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item,
                        aryyuanyin);
                aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spyuanyin.setAdapter(aaAdapterYuanYin);
                spyuanyin.setOnItemSelectedListener(this);   
                BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
                        String.format("%s_%s", callformtype ,QueryData[2]), 1);
                if (bgtask != null)
                {
                    final BPowerBGTask bgtask1 = bgtask;
                    new AlertDialog.Builder(this)
                    .setIcon(R.drawable.information)
                    .setTitle("询问")
                    .setMessage("此单已经在后台提交中，是否再次提交？")
                    .setPositiveButton(
                            "是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                	 // The second argument is true only for c001_bback_back.
                                	 askdlg_back("故障退回原因", m_vid != R.id.c001_bback); 
                                }
                            })
                            .setNegativeButton(
                                    "否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            
                                        }
                                    }).show();
                    return;
                }
                askdlg_back("故障退回原因", m_vid != R.id.c001_bback); 
		    }
		}
		else if ((m_vid == R.id.c001_bbanjie)
				|| (m_vid == R.id.c001_bbanjie_back))
		{
		    // Same lazy load as the return branch; whichever branch runs first fills iniFile for
		    // both.
		    if (iniFile == null) 
            {
             FileInputStream cFileIn;
             try 
             {
             cFileIn = new FileInputStream(FaultParam);
             }
              catch (FileNotFoundException e) 
             {
              PublicTools.displayLongToast(
            String.format("打开文件%s失败", FaultParam));
            return;
                }
                    iniFile = new INIFile(
                    "BPFaultParam.ini",
                    cFileIn,
                    "GBK");
            }
		    // Same numbered-key layout as the return reasons, but read from the 办结原因 section.
		    int iCount = iniFile.getIntegerProperty( 
		            "办结原因", 
		            "Count",
                    0);
		    String []aryyuanyin = new String[iCount];
		    for (int i =0;i<iCount; i++)
		    {
		        aryyuanyin[i] = iniFile.getStringProperty(
		                "办结原因",
		                String.valueOf(i+1), 
		                ""); 
		    }
            LayoutInflater factory = LayoutInflater.from(this);
            textEntryView = factory.inflate(R.layout.c001_backdlg,
                    null);
            Spinner spyuanyin = (Spinner) textEntryView.findViewById(R.id.c001_spxuanzetuihui);
            ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    aryyuanyin);
            aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spyuanyin.setAdapter(aaAdapterYuanYin);
            spyuanyin.setOnItemSelectedListener(this);           
            ((TextView) textEntryView
                    .findViewById(R.id.c001_txtxuanzetuihui))
                    .setText(R.string.c001_xuanzebanjie);
            ((TextView) textEntryView
                    .findViewById(R.id.c001_txttuihuishuoming))
                    .setText(R.string.c001_banjieyuanyin);

                        BPowerBGTask bgtask = ClientKernel.getKernel().findTask(
                                String.format("%s_%s", callformtype ,QueryData[2]), 1);
                        if (bgtask != null)
                        {
                            final BPowerBGTask bgtask1 = bgtask;
                            new AlertDialog.Builder(this)
                            .setIcon(R.drawable.information)
                            .setTitle("询问")
                            .setMessage("此单已经在后台提交中，是否再次提交？")
                            .setPositiveButton(
                                    "是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        	ClientKernel.getKernel().getTaskOp().deleteTask(bgtask1.getID());
                                        	// The second argument is true only for
                                        	// c001_bbanjie_back.
                                        	askdlg_banjie("办结原因", m_vid != R.id.c001_bbanjie);
                                        }
                                    })
                                    .setNegativeButton(
                                            "否",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    
                                                }
                                            }).show();
                            return;
                        }
                        askdlg_banjie("办结原因", m_vid != R.id.c001_bbanjie);
		}
		else if (m_vid == R.id.c001_bxianshibaidu)
		{
		    // Map type "0" marks the point on the built-in map. Any other value fetches an address
		    // image from the coordinates in QueryData[16] and [17].
		    if ("0".equals(m_getshowmaptype))
            {
		        markToMap(2);
            }
            else
            {
                // A null or empty coordinate stops here with a toast, before any request is made.
                if(QueryData[16] == null || QueryData[17] == null 
                    || "".equals(QueryData[16]) || "".equals(QueryData[17]))
                {
                    PublicTools.displayLongToast("坐标信息不正确!");
                    return;
                }
                startGetAddressImage(QueryData[16],QueryData[17],"A"); 
            }
 		}
		else if ((m_vid == R.id.c001_txtsunhuaichengdu3)
				|| (m_vid == R.id.c001_txtsheshileixing2)
				|| (m_vid == R.id.c001_bshezhisheshileixing))
		{
			String s = getString(R.string.c001_dianjicichushezhi);
			final String shezhileixing ;
			final String sunhuaileixing;
			String temp1 = ((TextView) findViewById(R.id.c001_txtsheshileixing2))
			                  .getText()
			                  .toString();
            String temp2 = ((TextView) findViewById(R.id.c001_txtsunhuaichengdu3))
                                .getText()
                                .toString();
			// The placeholder text means no value was chosen, so it is sent to the popup as "".
			if (s.equals(temp1))
			{
			    shezhileixing = "";
			}
			else
			{
			    shezhileixing = temp1;
			}
			if (s.equals(temp2))
             {
                 sunhuaileixing = "";
             }
             else
             {
                 sunhuaileixing = temp2;
             }
			System.out.println("temp1 is " + shezhileixing);
			System.out.println("temp2 is " + sunhuaileixing);
			popupMenu(shezhileixing, sunhuaileixing, v);
		}
		else if (m_vid == R.id.c001_txtsunhuaichengdu4)
		{
			Intent intent = new Intent("bpower.mobile.lib.MultiListView");
			intent.putExtra("sheshileixing", ((TextView) findViewById(R.id.c001_txtsheshileixing))
					.getText().toString());
			intent.putExtra("sunhuaileixing", ((TextView) findViewById(R.id.c001_txtsunhuaichengdu4))
					.getText().toString());
			// Opens the multi-select list with the facility type locked. The request code is this
			// view's id.
			intent.putExtra("sheshireadonly", true);
			startActivityForResult(intent, v.getId());
		}
		else if (m_vid == R.id.c001_bdelay)
		{
		    // The second argument is always false from this button.
		    askdlg_delay("故障延时", false);
		}
	}
}
