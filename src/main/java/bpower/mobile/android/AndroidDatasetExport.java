/*
 * Exports a SQLite dataset on Android: the base class supplies the field definitions and the table
 * name. This class routes SQL, insert bracketing and queries through a helper that a shared static
 * factory builds from the connection string. Blank or null SQL is skipped: execSQL returns 0 and
 * customQuery returns null.
 */
package bpower.mobile.android;

import android.content.Context;
import android.database.Cursor;

import bpower.common.delphi.Delphi;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.SQLiteDBFieldDefine;
import bpower.mobile.packet.SQLiteDatasetExport;

/*
 * 数据集导出成数据表
 *----------------------------------------------------------------------*/
public class AndroidDatasetExport extends SQLiteDatasetExport
{
  private BPowerAndroidDBHelper m_cHelper;
  private static BPowerAndroidDBFactory m_cFactory = new BPowerAndroidDBFactory();

  public AndroidDatasetExport(Context ctx, String sConnStr, String sTblName, BPowerPacket cPkt)
  {
    super(sConnStr, sTblName, cPkt);
    m_cHelper = m_cFactory.createHelper(ctx, sConnStr);
  }

  protected boolean insertRowWithBLOB()
  {
    return true;
  }

  public int execSQL(String sSQL)
  {
    return ((sSQL != null) && (sSQL.trim().length() > 0)) ? m_cHelper.execSQL(sSQL) : 0;
  }
  
  public int execSQL(String sSQL, Object[] args)
  {
    return ((sSQL != null) && (sSQL.trim().length() > 0)) ? m_cHelper.execSQL(sSQL, args) : 0;
  }
  
  public void beforeInsert(boolean bBatch)
  {
    m_cHelper.beforeInsert(bBatch);
  }

  public void afterInsert(boolean bBatch, boolean bSucc)
  {
    m_cHelper.afterInsert(bBatch, bSucc);
  }

  /**
   * Selects the defined fields in order and skips empty names; yColAsNames[i] aliases field i when
   * it is present and non-empty. Fields a and b with names {"x"} give SELECT a AS x,b FROM tbl;.
   */
  public Cursor query(String[] yColAsNames)
  {
    StringBuffer sSQL = new StringBuffer(2048);

    sSQL.append("SELECT ");
    
    int nFldNames;
    if (yColAsNames != null)
      nFldNames = yColAsNames.length;
    else
      nFldNames = -1;
    int nMax = m_cDefList.size() - 1;
      SQLiteDBFieldDefine cDef;
    String sFld, sAs;
    for (int i = 0; i <= nMax; i++){
      cDef = (SQLiteDBFieldDefine) m_cDefList.get(i);
      sFld = cDef.getFldName();
      if (sFld.length() > 0){
        //取别名
        if (i < nFldNames)
        {
          sSQL.append(sFld);
          sAs = yColAsNames[i];
          if (Delphi.Length(sAs) > 0)
          {
            sSQL.append(" AS ");
            sSQL.append(sAs);
          }
        }else
          sSQL.append(sFld);
        if (i != nMax)
          sSQL.append(",");
      }
    }

    // An empty last field name leaves a trailing comma, which is removed here.
    if (sSQL.charAt(sSQL.length() - 1) == ',')
      sSQL.setLength(sSQL.length() - 1);
    sSQL.append(String.format(" FROM %s;", m_sTblName));
      
    return m_cHelper.query(sSQL.toString(), null);
  }  
  
  public Cursor customQuery(String sSQL)
  {
    return ((sSQL != null) && (sSQL.trim().length() > 0))?
      m_cHelper.query(sSQL, null) : null;
  }  
}
