/*
 * Edits one managed-object record and its attachment list through a two-tab screen. For an
 * existing record, QueryObjectExecutor loads the fields into m_cFieldValues and the attachment
 * rows off the UI thread, and onREDone then fills the controls and the attachment adapter. Photos
 * taken with the camera are scaled, stamped with the user, time and GPS position, and added to the
 * same adapter. m_cFieldValues keeps the loaded values, so isModified and getUpdateData can
 * compare them with the controls and send only changed fields. SubmitExecutor then either writes
 * the record and attachments directly or queues one packet as a background task, depending on
 * m_bTask. initControls must run before getObjectData, because attachment settings need m_cIniFile
 * and the adapter.
 */
package bpower.mobile.w006140_objreg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.TableManager;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//管理对象维护
public class C006_ObjectRegMainActivity extends BPowerRPCTabActivity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Loads the stored fields for m_sKey into m_cFieldValues, then loads that object's attachment
     * rows whose status is 正常 into m_cExport. onREDone reads m_cExport through showAttachList
     * after the run finishes.
     */
    class QueryObjectExecutor extends AndroidRPCThreadExecutor   //取管理对象数据
    {
        AndroidDatasetExport m_cExport;
        
        public QueryObjectExecutor(BPowerKernelWaitCallback iProc, int nFlags)
        {
            super(ClientKernel.getKernel(), C006_ObjectRegMainActivity.this, iProc, nFlags);
        }

        @Override
        protected int internalRun()
        {
            // Stays at this nonzero failure value unless both the record read and the attachment
            // query succeed.
            int nResult = 57345;
            StringBuffer sErrMsg = new StringBuffer("");
            m_nErrorCode = TableManager.GetData(this, "管理对象台帐"/*模板名*/,
                    m_sKey/*关键字*/, m_cFieldValues, sErrMsg);
            m_sError = sErrMsg.toString();
            
            if (m_nErrorCode == 0) //读取附件列表
            {
                m_cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "管理对象附件台帐", null);
                BPowerQueryParam cQryParam = new BPowerQueryParam(m_cExport);        
                // The column order is fixed, because showAttachList reads columns by index 0 to 6.
                // The key is quoted with doubled single quotes, so a key ab'c becomes 'ab''c'.
                cQryParam.SQL = String.format("SELECT 电脑编号,类型,存放位置,备注,新增时间,新增人,状态 FROM %s WHERE %s=%s AND %s='正常'",
                        "管理对象附件台帐", w6140_const.OBJ_ID, quoteSqlLiteral(m_sKey), w6140_const.STATUS);
                cQryParam.ReleaseType = 1;
                m_nErrorCode = remoteQuery(cQryParam, 120);
                m_sError = sErrMsg.toString();
                // remoteQuery counts any non-negative return as success.
                if (m_nErrorCode >= 0)
                    nResult = 0;
            }

            return nResult;
        }
    }
    
    /**
     * Saves the edited record and its attachments on the executor thread. It takes one of two
     * paths, chosen by m_bTask, which onClick sets from the button pressed.
     */
    class SubmitExecutor extends AndroidRPCThreadExecutor //保存管理对象数据
    {
        public SubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags)
        {
            super(ClientKernel.getKernel(), C006_ObjectRegMainActivity.this, iProc, nFlags);
        }

        @Override
        protected int internalRun()
        {
            StringBuffer sErrMsg = new StringBuffer("");
            
            // Empty when no field changed. The direct path uses that to skip the record write and
            // go straight to the attachments.
            String sData = getUpdateData();
            int iCount = m_cAttaAdapter.getCount();
            int nAttCnt;
            // The background path builds one packet and queues it with addTask. It returns 0
            // without waiting for the upload, so onREDone reports success as soon as the task is
            // queued.
            if (m_bTask) //使用后台传输方式上传
            {
                Log.i("报障", "正在保存事件数据...");
                sendUserMessage(100, "正在保存事件数据...", 1, 0);
                
                BPowerPacket cPkt = new BPowerPacket();
                cPkt.newFuncCall("移动业务管理器", "业务提交");
                cPkt.addParam("sParam", genSubmitParam(sData));
                
                StringBuffer sAttachList = new StringBuffer();
                sAttachList.append("<附件列表>");
                nAttCnt = 0;
                // nAttCnt counts only attachments not yet uploaded (empty URL), so binary
                // parameters are numbered in that order. For example, items [uploaded, new, new]
                // produce pFileStream1 and pFileStream2.
                for (int i=0; i<iCount; i++)
                {
                    ObjectAttach aItem = m_cAttaAdapter.getItem(i);
                    String sAttach = "";

                    if (aItem.m_sURL.equals(""))
                    {
                        nAttCnt ++;
                        int nFileSize;
                        try
                        {
                            FileInputStream cStream = new FileInputStream(aItem.m_sFullName);
                            nFileSize = (int)SysUtils.FileSize(aItem.m_sFullName);                        
                            cPkt.addBinParam(String.format("pFileStream%s", nAttCnt), cStream, nFileSize);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            sErrMsg.append(e.toString());
                            m_sError = sErrMsg.toString();
                            // Failing to open or size any new file aborts the whole submission
                            // with this code, and no task is queued.
                            return -2147467259;
                        }
                        sAttach = String.format("<FileName>%s</FileName><FileSize>%d</FileSize>", aItem.m_sFileName, nFileSize);
                    }

                    // sData is reused here; the record's own changes were already placed in the
                    // packet by genSubmitParam. New rows use getInsertData1, which takes no object
                    // key, and existing rows use getUpdateData.
                    if (aItem.m_sKey.equals(""))
                        sData = aItem.getInsertData1();
                    else                            
                        sData = aItem.getUpdateData();
                    // An entry is written only for an attachment that has a file to send or
                    // changed data, so unchanged uploaded attachments are left out of the list.
                    if (!sData.equals("") || !sAttach.equals("")) //有附件需要处理
                    {
                        sAttachList.append("<附件>").append(sAttach) //新附件时sAttach有效，否则为""
                            .append(String.format("<UpdateParam>%s</UpdateParam>", sData))
                            .append(String.format("<Key>%s</Key>", aItem.m_sKey)) //已有的附件Key
                            .append("</附件>");                        
                    }
                }
                sAttachList.append("</附件列表>");
                cPkt.addParam("sAttachList", sAttachList.toString());
                
                ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
                cPktList.add(cPkt);
                
                // Month, day, hour and minute, two digits each. onREDone rebuilds a custom ID in
                // this same WorkID_key_time format to look up a queued task for this object.
                String sDate = String.format("%1$tm%1$td%1$tH%1$tM", new Date());
                // The task title combines the fixed 对象登记 label with the current type and name
                // text, read from the controls at queue time.
                ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
                    String.format("%s_%s_%s", w6140_const.WorkID, m_sKey, sDate),
                    String.format("%s_%s_%s", "对象登记",
                            PublicTools.getSpText(C006_ObjectRegMainActivity.this, R.id.c006_object_type),
                            PublicTools.getEditText(C006_ObjectRegMainActivity.this, R.id.c006_object_name)),
                    w6140_const.WorkID, 0, cPktList, true);

                return 0;
            }
            else //自行上传
            {
                if (sData.equals(""))
                    m_nErrorCode = 0;
                else
                {
                    // A new object's key returned by Insert is stored in m_sKey. The attachment
                    // loop below needs it for file names and for linking the attachment rows.
                    if (isNewObject())
                    {
                        StringBuffer sKey = new StringBuffer("");
                        m_nErrorCode = TableManager.Insert(this, "管理对象台帐"/*模板名*/,
                            sData, sKey, sErrMsg);
                        if (m_nErrorCode == 0)
                            m_sKey = sKey.toString();
                    }
                    else
                        m_nErrorCode =
                            TableManager.Update(this,
                        "管理对象台帐"/*模板名*/,
                            m_sKey/*关键字*/,
                            sData,
                            sErrMsg);
                    m_sError = sErrMsg.toString();
                }

                // Attachments are processed in adapter order only after the record write
                // succeeded. Each new file is uploaded first, and then its row is inserted or
                // updated.
                if (m_nErrorCode == 0) //更新附件
                {
                    StringBuffer sURL = new StringBuffer("");
                    for (int i=0; i<iCount; i++)
                    {
                        ObjectAttach aItem = m_cAttaAdapter.getItem(i);

                        if (aItem.m_sURL.equals("")) //未上传的附件
                        {
                            // Drops the first character and the last four (".jpg"), then appends
                            // _key.jpg. For example, /a/b/p.jpg with key K1 becomes a/b/p_K1.jpg.
                            String sFileName = aItem.m_sFullName.substring(1, aItem.m_sFullName.length()-4);
                            sFileName += "_" + m_sKey + ".jpg";
                            File file = new File(aItem.m_sFullName);
                            if(file.exists()){//如果文件存在
                                File file2 = new File(sFileName);
                                // The rename happens only when the original file exists.
                                // SaveAttach is given the new name either way.
                                file.renameTo(file2);//文件重名名
                            }
                            
                            m_nErrorCode = MobileWorkManager.SaveAttach(this,
                                sFileName,//附件文件名
                                sURL, sErrMsg);
                            if (m_nErrorCode != 0)
                            {
                                m_sError = sErrMsg.toString();
                                return m_nErrorCode;
                            }
                            // Recording the URL marks the file as uploaded, so a later submit of
                            // the same item skips the upload.
                            aItem.m_sURL = sURL.toString();
                        }

                        if (aItem.m_sKey.equals(""))
                        {
                            // New attachment rows are linked to the object through m_sKey, and the
                            // returned key is stored on the item, so a repeat submit updates the
                            // row instead of inserting it again.
                            sData = aItem.getInsertData(m_sKey);
                            StringBuffer sKey = new StringBuffer("");
                            m_nErrorCode = TableManager.Insert(this, "管理对象附件台帐"/*模板名*/,
                                sData, sKey, sErrMsg);
                            if (m_nErrorCode == 0)
                                aItem.m_sKey = sKey.toString();
                        }
                        else                            
                        {
                            sData = aItem.getUpdateData();
                            // An existing row is written only when something on it changed.
                            if (!"".equals(sData))
                                m_nErrorCode = TableManager.Update(this, "管理对象附件台帐"/*模板名*/,
                                    aItem.m_sKey, sData, sErrMsg);
                        }
                        m_sError = sErrMsg.toString();
                        // Stops at the first failed attachment; the remaining items are not
                        // processed.
                        if (m_nErrorCode != 0)
                            break;
                    }
                    // The outcome is the first failed attachment's m_nErrorCode, or 0 when all
                    // went through. 57345 is the same failure value QueryObjectExecutor starts from.
                    return m_nErrorCode == 0 ? 0 : 57345;
                }
                else
                    return m_nErrorCode;
            }
        }
        
        /**
         * Wraps the record's change XML in the envelope for the 业务提交 call, carrying the login
         * IMSI, this screen's GUID, the function name and the object key. With an empty key and no
         * changes, the Key element and the body are both empty.
         */
        private String genSubmitParam(String sTableParam)
        {
            StringBuffer result = new StringBuffer();
            
            result.append("<参数>")
                .append("<IMSI>").append(ClientConst.getLoginIMSI()).append("</IMSI>")
                .append("<GUID>").append(m_sGuid).append("</GUID>")
                .append("<功能>").append("对象登记").append("</功能>")
                .append("<").append("对象登记").append(">")
                .append("<Key>").append(m_sKey).append("</Key>")
                .append(sTableParam)
                .append("</").append("对象登记").append(">")
                .append("</参数>");
            
            return result.toString();
        }
    }
    
    /**
     * Request IDs for the two executors, matched in onREDone and onREError to tell the results
     * apart.
     */
    private static final int ID_GETDATA = 601; //获取管理对象的数据
    private static final int ID_SUBMIT = 602;  //提交管理对象的数据
    
    private String m_sKey; //主键
    private String m_sGuid; //全局唯一ID
    
    /**
     * Values as loaded, keyed by field name. onCreate seeds every compared field with "" so that
     * isFieldModified and getUpdateField never read null for them. GetData overwrites them for
     * existing objects.
     */
    private HashMap<String, String> m_cFieldValues; //原字段值    
    private Intent m_Intent;
    private INIFile m_cIniFile;
    /**
     * One entry per configured attachment type for the current object type. The text before the
     * first comma is the photo type that findNeedPhoto checks for.
     */
    private String[] m_yAttachs; //附件列表

    /**
     * Set by getPhoto just before the camera starts, and read by onActivityResult to name and
     * locate the saved JPEG.
     */
    private String m_sImageName; //拍照完的文件名
    private String m_sFullFileImageName; //全文件名（绝对路径）
    /**
     * Both are filled by getPhotoLimit in onCreate. onActivityResult scales every photo to exactly
     * this width and height.
     */
    private int m_nWidthLimit; //分辨率-水平方向上限制
    private int m_nHeightLimit; //分辨率-垂直方向上限制
    
    /**
     * Old values come from the loaded record in showObjectData, and the new ones start equal to
     * them. Only refreshPos changes the new values, which is what makes a position change count as
     * an edit.
     */
    private Double m_fOldLng,m_fOldLat,m_fNewLat,m_fNewLng; //老的位置、新的位置
    private ObjectAttachAdapter m_cAttaAdapter;
    /**
     * Chosen in onClick before the confirmation dialog: true for the background-submit button,
     * false for the direct one.
     */
    private boolean m_bTask; //是否使用后台传输方式提交数据

    /**
     * Created on the UI thread and passed to the attachment adapter in initAttaList. Message 24
     * carries a button and its new label, then redraws the list.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {   //处理信息
            switch (msg.what)
            {
                case 24:
                    {
                        ObjectAttachAdapter.UpdateTextObj cUpdate = (ObjectAttachAdapter.UpdateTextObj)msg.obj;
                        if (cUpdate != null)
                            cUpdate.btn.setText(cUpdate.sText);                        
                    }
                    m_cAttaAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    
    /**
     * Tries the per-user cached width and height first. If either is missing, not numeric or 0, it
     * parses the global WIDTHxHEIGHT parameter. If that also fails, it falls back to 480 by 800.
     */
    private void getPhotoLimit() //获取图片的分辨率的上限
    {
        try
        {
            m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photox)));
            m_nHeightLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photoy)));
        }
        catch (Exception e)
        {
            m_nWidthLimit = 0;
            m_nHeightLimit = 0;
        }
        
        if (m_nWidthLimit == 0 || m_nHeightLimit == 0)
        {
            String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
            if (sParam != null && sParam.length() > 1)
            {
                // Expects WIDTHxHEIGHT; "640x480" gives 640 wide and 480 high, which is then
                // cached in the user properties for the first lookup next time. With no 'x' after
                // the first character, the default below is used.
                int separatorIndex = sParam.indexOf('x'); //寻找x的位置
                if (separatorIndex > 0)
                {
                    m_nWidthLimit = Integer.valueOf(sParam.substring(0, separatorIndex));
                    m_nHeightLimit = Integer.valueOf(sParam.substring(separatorIndex+1));
                    //保存到本地配置参数中
                    ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photox), String.valueOf(m_nWidthLimit));
                    ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photoy), String.valueOf(m_nHeightLimit));
                }
                else
                {
                    m_nWidthLimit = 480;
                    m_nHeightLimit = 800;
                }
            }
            else
            {
                // Used when the global parameter is absent or at most one character long.
                m_nWidthLimit = 480;
                m_nHeightLimit = 800;                
            }
        }   
    }
    
    /**
     * Seeds the loaded values, builds the controls, starts loading the record (or attachment
     * settings for a new object), and reads the photo limits. The delayed message then re-selects
     * the object type once the spinner is populated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this, R.layout.c006_objectreg_main, w6140_const.APP_NAME);
        
        m_Intent = getIntent();
        m_sGuid = PublicTools.generateUniqueID(); //生成全球唯一ID
        
        m_sKey = m_Intent.getStringExtra("key");        
        // 申请内存，初始化界面显示用的字段
        m_cFieldValues = new HashMap<String, String>();
        m_cFieldValues.put(w6140_const.OBJ_NAME, "");
        // A new object takes its type from the ObjectType extra. An existing one gets its type
        // from the loaded record.
        if (isNewObject()) //新增
        {
            String sObjType = m_Intent.getStringExtra("ObjectType");
            m_cFieldValues.put(w6140_const.OBJ_TYPE, sObjType);
        }
        else  //修改
            m_cFieldValues.put(w6140_const.OBJ_TYPE, "");
        
        m_cFieldValues.put(w6140_const.LAT, ""); //纬度
        m_cFieldValues.put(w6140_const.LNG, ""); //经度
        m_cFieldValues.put(w6140_const.ADDR, "");
        m_cFieldValues.put(w6140_const.PHONE, "");
        m_cFieldValues.put(w6140_const.LINKER, "");
        m_cFieldValues.put(w6140_const.SIZE, "");
        m_cFieldValues.put(w6140_const.STATUS, "");
        
        initControls();
        getObjectData();
        
        getPhotoLimit();
        
        // The 200 ms delay lets the type spinner finish initialising before m_eAfterCreate selects
        // the preset type in it.
        Message msg = m_eAfterCreate.obtainMessage();
        msg.what = EVENT_AFTER_CREATE;
        msg.obj = this;
        m_eAfterCreate.sendMessageDelayed(msg, 200);
    }

    @Override
    public void onBackPressed()
    {
        // Closes at once when nothing changed; otherwise the screen closes only after the user
        // confirms in the dialog.
        if (isModified() == false)
            finish();
        else
        {
            AlertDialog.Builder cADB = new AlertDialog.Builder(this);
            cADB.setTitle("询问").setMessage("放弃所做的修改吗？")
                .setIcon(android.R.drawable.ic_menu_help)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        C006_ObjectRegMainActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
            cADB.show();
        }
    }
    
    /**
     * nType 2 reads the spinner's text, and any other value reads an edit box. Compares that text
     * with the loaded value and reports true when they differ.
     */
    public boolean isFieldModified(String sFieldName, int resid, int nType)
    {
        String sOldValue = m_cFieldValues.get(sFieldName);
        String sNewValue;
        if (nType == 2)
            sNewValue = PublicTools.getSpText(this, resid);
        else
            sNewValue = PublicTools.getEditText(this, resid);
        return !sOldValue.equals(sNewValue);
    }
    
    /**
     * Reports false only when the position, the seven compared controls and every attachment are
     * all unchanged. The attachments are checked only after all fields match.
     */
    private boolean isModified()
    {
        boolean result = true;
        if (m_fOldLng == m_fNewLng && m_fOldLat == m_fNewLat //经纬度未修改
            && !isFieldModified(w6140_const.OBJ_TYPE, R.id.c006_object_type, 2) //Spinner
            && !isFieldModified(w6140_const.OBJ_NAME, R.id.c006_object_name, 1)
            && !isFieldModified(w6140_const.ADDR, R.id.c006_address, 1)
            && !isFieldModified(w6140_const.PHONE, R.id.c006_phone, 1)
            && !isFieldModified(w6140_const.LINKER, R.id.c006_linker, 1)
            && !isFieldModified(w6140_const.SIZE, R.id.c006_size, 1)
            && !isFieldModified(w6140_const.STATUS, R.id.c006_status, 2) //Spinner
            )
            result = false;
        if (!result)
        {
            for (int i=0; i<m_cAttaAdapter.getCount(); i++)
            {
                ObjectAttach aItem = m_cAttaAdapter.getItem(i);
                result = aItem.isModified();
                if (result)
                    break;
            }
        }
        
        return result;
    }
    
    /**
     * Draws red, bold, size-20 text onto the given bitmap in place, starting at x 20 with its
     * baseline at ntop. It does nothing for a null bitmap or null text.
     */
    private void setTextToBmp(Bitmap bmp, String txt, int ntop)
    {
        if (bmp == null)
            return;
        
        if (txt == null)
            return;
        
        Canvas canvasTmp = new Canvas(bmp);
        canvasTmp.drawColor(Color.TRANSPARENT);

        Paint p = new Paint();
        Typeface font=Typeface.create("宋体",Typeface.BOLD );

        p.setColor(Color.RED);
        p.setTypeface(font);
        p.setTextSize(20);

        canvasTmp.drawBitmap(bmp, 0, 0, p);
        canvasTmp.drawText(txt, 20, ntop, p);
        
        canvasTmp.save( Canvas.ALL_SAVE_FLAG );
        canvasTmp.restore();        
    }
    /**
     * Handles the camera result started by getPhoto under the photo button's ID. The image comes
     * from the returned URI path or, failing that, from the data extra. It is scaled, stamped,
     * saved as JPEG quality 80, and added as a 照片 attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == R.id.c001_bphoto && data != null)     //保存照片
        {
            Uri uriphoto = data.getData();
            Bitmap bmp = null;
            if(uriphoto != null)
            {
                bmp =BitmapFactory.decodeFile(uriphoto.getPath());//读取这个路径
            }
            else
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                    bmp = (Bitmap) extras.get("data");
            }
            
            if (bmp == null)
            {
                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                return;
            }
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            
            // The two factors are independent, so the aspect ratio is not kept. For example,
            // 1600x1200 with limits 480x800 gives 0.3 and about 0.667, producing exactly 480x800.
            float scaleWidth = ((float) m_nWidthLimit) / width;
            float scaleHeight = ((float) m_nHeightLimit) / height;
            
            //取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            
            //得到新的图片
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
            
            FileOutputStream outputStream = null;
            try
            {
                //路径
                String sPath = PublicTools.PATH_BPOWER + "dir_img/";
                File out = new File(sPath, m_sImageName);
                outputStream = new FileOutputStream(out);
            }
            catch (FileNotFoundException e)
            {
                outputStream = null;
            }
            if (outputStream != null)
            {
                SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = formatter.format(new Date());
                String sbmptxt0 = String.format("拍摄人:"+"%s",
                        ClientKernel.getKernel().getUserFullName()); //照片加水印----拍摄人名字
                // The three stamp lines are drawn at baselines 40, 80 and 120 on the scaled bitmap
                // before it is compressed.
                setTextToBmp(resizedBitmap,sbmptxt0,40);
                String sbmptxt = String.format("拍摄时间:"+"%s",
                        sTime); //照片加水印----拍摄时间
                setTextToBmp(resizedBitmap,sbmptxt,80);
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                String sLat = "";
                String sLng = "";
                // Without a GPS fix, both coordinate strings stay empty in the stamp.
                if (ClientKernel.getMobile().getGPSInfo(cGPSInfo))
                {
                    sLat = String.valueOf(cGPSInfo.Latitude);
                    sLng = String.valueOf(cGPSInfo.Longitude);//水印上加经纬度
                }
                
                String sbmptxt2 = String.format("经度:" + "%s" + "  纬度:" + "%s",sLng,sLat);
                setTextToBmp(resizedBitmap,sbmptxt2,120);//照片加水印----经度，纬度
                
                // The attachment is added only if compression succeeded and a file now exists at
                // the full name built in getPhoto.
                if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                        && SysUtils.FileExists(m_sFullFileImageName))
                {
                    ObjectAttach aItem = new ObjectAttach();
                    aItem.m_sFullName = m_sFullFileImageName;
                    aItem.m_sFileName = m_sImageName;
                    aItem.m_sType = "照片";
                    aItem.m_sTime = sTime;
                    aItem.m_sUser = ClientKernel.getKernel().getUserFullName();
                    aItem.m_sStatus = "正常";
                    m_cAttaAdapter.addAttach(aItem);
                    
                    // Checking again after each added photo chains the prompts until every
                    // required type has a photo.
                    String sPhoto = findNeedPhoto();
                    if (sPhoto.equals("") == false) //有必拍照片未拍
                    {
                        new AlertDialog.Builder(this)
                        .setIcon(R.drawable.information)
                        .setTitle("请拍摄必需的照片："+sPhoto)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int whichButton) 
                            {
                                getPhoto(sPhoto);
                            }
                        }
                        )
                        .setNegativeButton("取消", null)
                        .show();
                    }
                }
            }
        }
    }

    private void initAttaList()
    {
        ListView lvatta = (ListView)findViewById(R.id.c001_lvatta);    //附件列表
        
        // The adapter gets mHandler for its label-update messages and the object key, which is
        // empty or null for a new object.
        m_cAttaAdapter = new ObjectAttachAdapter(this, mHandler, m_sKey);
        lvatta.setAdapter(m_cAttaAdapter);
    }
    
    /**
     * Buttons, tabs and the attachment list always come first. The spinners and m_cIniFile are set
     * up only when the parameter INI file exists, and it is read as GBK.
     */
    private void initControls()
    {
        initButtons();
        initTabHost();
        
        initAttaList();
        
        if (PublicTools.fileExist(ClientConst.CEPARAM_INI))
        {
            m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
            //"管理对象类型"
            Spinner spObjectType = PublicTools.initSpinner(this, m_cIniFile, "管理对象类型", R.id.c006_object_type);
            // The type of an existing object cannot be changed, which is why getUpdateData sends
            // the type only for new objects.
            if (!isNewObject())
                spObjectType.setEnabled(false);
            
            //状态
            PublicTools.initSpinner(this, m_cIniFile, "状态", R.id.c006_status);
        }
    }
    
    /**
     * The video button is hidden, and both submit buttons share onClick, which tells them apart by
     * ID.
     */
    private void initButtons()
    {
        Button button = (Button) this.findViewById(R.id.c001_bphoto);
        button.setOnClickListener(this);

        button = (Button) this.findViewById(R.id.c001_bvidio);
        button.setVisibility(View.GONE);
        
        button = (Button) this.findViewById(R.id.c001_bsubmit);
        button.setOnClickListener(this);
        button = (Button) this.findViewById(R.id.c001_bsubmit_back);
        button.setOnClickListener(this);
        button = (Button) this.findViewById(R.id.c001_bcancle);
        button.setOnClickListener(this);
        button = (Button) this.findViewById(R.id.c006_refreshpos);
        button.setOnClickListener(this);
        button = (Button) this.findViewById(R.id.c006_showmap);
        button.setOnClickListener(this);
    }
    
    /**
     * The base-info tab is added first, then the attachment-list tab; each tab's label comes from
     * string resources.
     */
    private void initTabHost()
    {
        TabHost tabHost = this.getTabHost();
        
        String sBase = getString(R.string.c006_baseinfo);
        String sAtta = getString(R.string.c006_attainfo);
        tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, 
            getResources().getDrawable(R.drawable.baseinfo)).setContent(R.id.c006_baseinfo));
        //附件列表
        tabHost.addTab(tabHost.newTabSpec(sAtta).setIndicator(sAtta,
            getResources().getDrawable(R.drawable.attachlist)).setContent(R.id.c001_atta));

        // 设置tab的字体大小                
        PublicTools.setTabTextSize(this, 20.0F);
    }
    
    /**
     * Appends the field through TableManager.addUpdateData only when the control's text differs
     * from the loaded value.
     */
    public void getUpdateField(StringBuffer sData, String sFieldName, int resid, int nType)
    {
        String sOldValue = m_cFieldValues.get(sFieldName);
        String sNewValue;
        if (nType == 2)
            sNewValue = PublicTools.getSpText(this, resid);
        else
            sNewValue = PublicTools.getEditText(this, resid);
        if (!sOldValue.equals(sNewValue))
            TableManager.addUpdateData(sData, sFieldName, sNewValue);
    }
    
    /**
     * Builds the changed-field XML for the record. Coordinates use seven decimals, so 113.2644 is
     * written as 113.2644000. Returns "" rather than an empty 数据项 element when nothing changed.
     */
    public String getUpdateData()
    {
        StringBuffer sData = new StringBuffer("");
        
        //经度
        if (m_fOldLng != m_fNewLng)
            sData.append(String.format("<%s>%.7f</%s>", w6140_const.LNG, m_fNewLng, w6140_const.LNG));
        //纬度
        if (m_fOldLat != m_fNewLat)
            sData.append(String.format("<%s>%.7f</%s>", w6140_const.LAT, m_fNewLat, w6140_const.LAT));

        //管理对象类型
        if (isNewObject())
        TableManager.addUpdateData(sData, w6140_const.OBJ_TYPE, //字段"管理对象类型"
            PublicTools.getSpText(this, R.id.c006_object_type)); 
        
        getUpdateField(sData, w6140_const.OBJ_NAME, R.id.c006_object_name, 1);
        getUpdateField(sData, w6140_const.ADDR, R.id.c006_address, 1);
        getUpdateField(sData, w6140_const.PHONE, R.id.c006_phone, 1);
        getUpdateField(sData, w6140_const.LINKER, R.id.c006_linker, 1);
        getUpdateField(sData, w6140_const.SIZE, R.id.c006_size, 1);
        getUpdateField(sData, w6140_const.STATUS, R.id.c006_status, 2);
        return sData.length() == 0 ? "" : String.format("<数据项>%s</数据项>", 
            sData.toString());
    }

    /**
     * A new object reads its attachment settings immediately from the type extra. An existing one
     * loads asynchronously, and onREDone reads the settings once the stored type is known.
     */
    private void getObjectData()
    {
        if (isNewObject())
            getAttachSetting(m_cFieldValues.get(w6140_const.OBJ_TYPE));
        else
        {
            QueryObjectExecutor cExecutor = new QueryObjectExecutor(this, 0);
            cExecutor.setIDTitle(ID_GETDATA, null, "正在查询管理对象数据...");
            cExecutor.start();
        }
    }
    
    /**
     * A null or empty key means the screen is creating a new record.
     */
    private boolean isNewObject()
    {
        return m_sKey == null || m_sKey.equals("");
    }

    /**
     * Doubles every single quote and wraps the value in quotes; null becomes ''.
     */
    private static String quoteSqlLiteral(String sValue)
    {
        return "'" + (sValue == null ? "" : sValue.replace("'", "''")) + "'";
    }
    
    /**
     * Copies the loaded values into the controls and sets both old and new coordinates from the
     * record, with unparseable text read as 0.0. The old position is shown only when both
     * coordinates are positive.
     */
    private void showObjectData()
    {
        PublicTools.setSpText(this, R.id.c006_object_type, m_cFieldValues.get(w6140_const.OBJ_TYPE));
        PublicTools.setTextViewText(this, R.id.c006_object_name, m_cFieldValues.get(w6140_const.OBJ_NAME));
        PublicTools.setTextViewText(this, R.id.c006_phone, m_cFieldValues.get(w6140_const.PHONE));
        PublicTools.setTextViewText(this, R.id.c006_linker, m_cFieldValues.get(w6140_const.LINKER));
        PublicTools.setTextViewText(this, R.id.c006_address, m_cFieldValues.get(w6140_const.ADDR));
        PublicTools.setTextViewText(this, R.id.c006_size, m_cFieldValues.get(w6140_const.SIZE));
        PublicTools.setSpText(this, R.id.c006_status, m_cFieldValues.get(w6140_const.STATUS));
        
        m_fOldLng = SysUtils.StrToDoubleDef(m_cFieldValues.get(w6140_const.LNG), 0.0);
        m_fOldLat = SysUtils.StrToDoubleDef(m_cFieldValues.get(w6140_const.LAT), 0.0);
        m_fNewLng = m_fOldLng;
        m_fNewLat = m_fOldLat;
        if (m_fOldLat > 0 && m_fOldLng > 0)
        {
            String sPos = String.format("(%.7f,%.7f)", m_fOldLat, m_fOldLng);
            PublicTools.setTextViewText(this, R.id.c006_old_position, sPos);
        }
    }

    /**
     * After the load, a queued task with the same WorkID_key_time ID triggers the duplicate
     * warning; then the record, attachments and photo settings are shown. After a submit, either
     * mode shows a toast and closes the screen.
     */
    @Override
    public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
    {
        super.onREDone(cExec, nID, cResult);
        switch (nID)
        {
            case ID_GETDATA: //取管理对象数据
            {
                String sDate = String.format("%1$tm%1$td%1$tH%1$tM", new Date());
                String sCustomID = String.format("%s_%s_%s", w6140_const.WorkID, m_sKey, sDate);
                BPowerBGTask cTask = ClientKernel.getKernel().findTask(sCustomID, 1);
                if (cTask != null)
                    PublicTools.displayToast("您在今天已提交过一次该对象的登记资料\r请核对，避免重复工作");
                showObjectData();
                showAttachList(((QueryObjectExecutor)cExec).m_cExport);
                getAttachSetting(m_cFieldValues.get(w6140_const.OBJ_TYPE));
                break;
            }
            case ID_SUBMIT: //提交管理对象数据                
                if (m_bTask)
                    PublicTools.displayToast("已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
                else
                    PublicTools.displayToast("提交成功");
                finish();
                break;
        }
    }

    /**
     * Column indices follow the SELECT order in QueryObjectExecutor. Loaded rows get an empty file
     * name, so findAttach's prefix match only finds photos taken on this screen. Old memo and
     * status are kept for change detection.
     */
    private void showAttachList(AndroidDatasetExport m_cExport)
    {
        Cursor cursor = m_cExport.query(null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                ObjectAttach aItem = new ObjectAttach();
                aItem.m_sKey = cursor.getString(0);
                aItem.m_sType = cursor.getString(1);
                aItem.m_sURL = cursor.getString(2);
                aItem.m_sFileName = "";
                aItem.m_sMemo = cursor.getString(3);
                aItem.m_sTime = cursor.getString(4);
                aItem.m_sUser = cursor.getString(5);
                aItem.m_sStatus = cursor.getString(6);
                if (aItem.m_sMemo == null)
                    aItem.m_sMemo = "";
                if (aItem.m_sStatus == null)
                    aItem.m_sStatus = "";
                aItem.m_sOldMemo = aItem.m_sMemo;
                aItem.m_sOldStatus = aItem.m_sStatus;
                m_cAttaAdapter.addAttach(aItem);

                cursor.moveToNext();
            }
            m_cAttaAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
    {
        // The base class runs first. A cancel code gives a short toast; other errors name the
        // failed operation by request ID.
        super.onREError(cExec, nID, nCode, sError);
        
        if (BPowerRemoteExecutor.ERR_CANCELED == nCode) //被用户取消
            PublicTools.displayToast("已取消");
        else
        {
            String sMethod;
            switch (nID)
            {
                case ID_GETDATA: sMethod = "取对象数据"; break;
                case ID_SUBMIT: sMethod = "更新对象数据"; break;
                default: sMethod = "未知操作"; break;
            }
            
            if (cExec.isCanceled())
                PublicTools.displayLongToast("已取消'" + sMethod + "'操作!");
            else
                PublicTools.displayLongToast(String.format("'%s'失败: %s", sMethod, cExec.getErrorMessage()));
        }
    }
    //拍照
    private void getPhoto(String sAttachType)
    {
        // Names the photo as the current object type, plus _attachType when one is given, plus
        // _yyyyMMddHHmmss.jpg, and saves it under dir_img/. findAttach relies on this same prefix.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //如果只是打开拍照不用设置存放路径和名字
        //装将文件存入文件夹
        String sPath = PublicTools.PATH_BPOWER + "dir_img/";

        //存入照片的名字
        String sPrefix = PublicTools.getSpText(this, R.id.c006_object_type);
        if (!sAttachType.equals("")) //有"类型"
            sPrefix += "_" + sAttachType;
        
        SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyyMMddHHmmss");
        String sDate = formatter.format(new Date());
        m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");

        //将文件存放的路径创建
        File out = new File(sPath);
        // Creates the image folder on first use, because onActivityResult writes into it directly.
        if (!out.exists()) 
        {
            out.mkdirs();
        }
        //创建文件全路径名
        m_sFullFileImageName = String.format("%s%s", sPath, m_sImageName);

        // No output location is passed, so the camera hands the image back in the result intent,
        // which onActivityResult reads.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1); // 1 表示高质量
        startActivityForResult(intent, R.id.c001_bphoto);
    }
    /**
     * For the photo button, an unphotographed required type is offered first; otherwise the user
     * picks one from the configured entries. With no entries, a photo is taken without a type.
     * Submit closes at once when nothing changed, validates, records the mode in m_bTask, and
     * submits after confirmation.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.c001_bphoto) //拍照
        {
            try
            {
                if (m_yAttachs.length > 0)
                {
                    final String sPhoto = findNeedPhoto(); //找第一个未拍的必拍类型
                    if (!sPhoto.equals("")) //有必拍照片未拍
                    {
                        new AlertDialog.Builder(this)
                        .setIcon(R.drawable.information)
                        .setTitle("请拍摄必需的照片："+sPhoto)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int whichButton) 
                            {
                                getPhoto(sPhoto);
                            }
                        }
                        )
                        .setNegativeButton("取消", null)
                        .show();
                    }
                    else
                    {
                        new AlertDialog.Builder(this)
                        .setIcon(R.drawable.information)
                        .setTitle("请选择要拍摄的照片")
                        .setSingleChoiceItems(
                            m_yAttachs, 0, 
                            new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int whichItem) 
                            {
                                dialog.dismiss();
                                // The full configured entry, including any text after the comma,
                                // becomes the photo type here. The required-photo prompt passes
                                // only the part before the comma.
                                getPhoto(m_yAttachs[whichItem]);
                            }
                        }
                        )
                        .setNegativeButton("取消", null)
                        .show();
                    }
                }
                else
                    getPhoto("");
            }
            catch (Exception e)
            {
                PublicTools.showMessage(this, e.toString(), "出错了");
            }
        }
        else if (v.getId() == R.id.c001_bsubmit || 
            v.getId() == R.id.c001_bsubmit_back) //提交
        {
            // Nothing to save, so the screen just closes.
            if (!isModified())
            {
                PublicTools.displayToast("没有修改无需保存！");
                finish();
            }
            else
            {
                if (doValidate())
                {
                    String sMsg = "确定提交数据?";
                    m_bTask = v.getId() == R.id.c001_bsubmit_back;
                
                    new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setTitle("询问")
                    .setMessage(sMsg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,int whichButton)
                        {
                            if (m_bTask)
                                PublicTools.displayToast("已使用后台传输方式提交数据！");
                            doSubmit();
                        }
                    })
                    .setNegativeButton("取消", null).show();
                }
            }
        }
        else if (v.getId() == R.id.c001_bcancle)
        {
            onBackPressed();
        }
        else if (v.getId() == R.id.c006_refreshpos)
        {
            PublicTools.displayToast("正在刷新位置...");
            refreshPos();
        }
        else if (v.getId() == R.id.c006_showmap)
        {
            showMap();
        }
    }

    /**
     * Returns the first configured type (the text before the first comma) that has no matching
     * photo yet, or "" when all are present. An entry with no comma makes substring throw.
     */
    private String findNeedPhoto()
    {
        String sType;
        for (int i=0; i<m_yAttachs.length; i++)
        {
            String sAttachItem = m_yAttachs[i];
            sType = sAttachItem.substring(0, sAttachItem.indexOf(","));
            if (findAttach(sType) < 0)
                return sType;
        }
        sType = "";
        return sType;
    }
    
    /**
     * Returns the adapter index of the first attachment whose file name starts with the type
     * prefix getPhoto uses, or -1. For example, type A with required B matches file names starting
     * with A_B.
     */
    private int findAttach(String sAttachType)
    {
        String sPrefix = PublicTools.getSpText(this, R.id.c006_object_type);
        if (!sAttachType.equals("")) //有"类型"
            sPrefix += "_" + sAttachType;
        
        int result = -1;
        int iCount = m_cAttaAdapter.getCount();
        for (int i=0; i<iCount; i++)
        {
            ObjectAttach aItem = m_cAttaAdapter.getItem(i);
            if (aItem.m_sFileName.startsWith(sPrefix))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }
    
    private void showMap()
    {
        PublicTools.displayToast("此功能尚未实现...");
    }

    private void doSubmit()
    {
        SubmitExecutor cExecutor = new SubmitExecutor(this, 0);
        cExecutor.setIDTitle(ID_SUBMIT, null, "正在保存管理对象数据...");
        cExecutor.start();
    }

    /**
     * Null or empty text fails and shows a toast naming the field. nType 2 reads a spinner, and
     * any other value reads an edit box.
     */
    public boolean checkInput(String sFieldName, int resid, int nType)
    {
        boolean result;
        String sValue;
        if (nType == 2)
            sValue = PublicTools.getSpText(this, resid);
        else
            sValue = PublicTools.getEditText(this, resid);
        if (sValue == null || sValue.equals(""))
        {
            PublicTools.displayLongToast(String.format("请录入'%s'!", sFieldName));
            result = false;
        }
        else
            result = true;
        
        return result;
    }
    
    private boolean doValidate()
    {
        // The && stops at the first missing field, so only one toast appears at a time.
        return checkInput(w6140_const.OBJ_TYPE, R.id.c006_object_type, 2) &&
            checkInput(w6140_const.OBJ_NAME, R.id.c006_object_name, 1);
    }

    /**
     * Reads the current GPS fix and the current cell. Only a fix with positive latitude and
     * longitude replaces the new position and shows it.
     */
    private void refreshPos()
    {
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        ClientKernel.getMobile().getGPSInfo(cGPSInfo); //能返回0, 说明无法定位！
        BPowerCellItem cCell = new BPowerCellItem(); //信元
        ClientKernel.getMobile().getCurrentCell(cCell);

        // Without a fix (zero coordinates) the position stays as it was.
        if (cGPSInfo.Latitude > 0 && cGPSInfo.Longitude > 0)
        {
            m_fNewLat = cGPSInfo.Latitude;
            m_fNewLng = cGPSInfo.Longitude;
            String sPos = String.format("(%.7f,%.7f)", m_fNewLat, m_fNewLng);
            PublicTools.setTextViewText(this, R.id.c006_new_position, sPos);
        }
    }

    /**
     * In the INI section 管理对象附件, the key equal to the type gives the entry count, and keys type_1
     * to type_n give the entries. For example, X=2 reads X_1 and X_2, and a count of 0 leaves an
     * empty array.
     */
    private void getAttachSetting(String sObjType)
    {
        //"管理对象附件"
        String sSec = "管理对象附件";
        int iCount = m_cIniFile.readInteger(sSec, sObjType);
        m_yAttachs = new String[iCount];
        for (int i=0; i<iCount; i++)
            m_yAttachs[i] = m_cIniFile.readString(sSec, String.format("%s_%d", sObjType, i+1));
    }
    protected static final int EVENT_AFTER_CREATE = 8000;
    /**
     * Runs on the UI thread after the delay set in onCreate, and only for new objects, setting the
     * type spinner to the type passed in the extra.
     */
    Handler m_eAfterCreate = new Handler()
    {
        public void handleMessage(Message msg)
        {   //处理信息
            switch (msg.what)
            {
                case EVENT_AFTER_CREATE:
                    if (isNewObject())
                    PublicTools.setSpText(C006_ObjectRegMainActivity.this,
                        R.id.c006_object_type, m_cFieldValues.get(w6140_const.OBJ_TYPE));
                    break;
            }
        }
    };
    /**
     * When the type spinner changes, the required-photo list is reloaded for the type now shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        if (parent.getId() == R.id.c006_object_type)
        {
            String sObjType = ((TextView)view).getText().toString();
            getAttachSetting(sObjType);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) 
    {
    }
}
