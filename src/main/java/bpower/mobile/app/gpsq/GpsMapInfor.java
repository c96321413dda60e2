/*
 * Runs map and vehicle or person lookups through MobileDataProvider and keeps the outcome of the
 * last call in fields: the map image stream, two hint lines, the vehicle list text, the result
 * content rows and a visibility flag. Callers invoke one query method, check its return code, then
 * read the getters. A failed query leaves most fields holding earlier values, although getVehList
 * resets both hints on every call. Whether sType denotes people, checked against a string
 * resource, switches the status words and list labels.
 */
package bpower.mobile.app.gpsq;

import android.content.Context;

import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.MobileDataProvider;

import java.io.InputStream;

public class GpsMapInfor
{
	private Context m_context;
	private MobileDataProvider m_dbresult;	
	private String sHint1, sHint2, sVehList;
	private InputStream spStream;
	private String[] arrayContent;
	private boolean bContentVisible;
	
	public String getHint1()
	{
		return sHint1;
	}
	
	public String getHint2()
	{
		return sHint2;
	}
	
	public String getVehList()
	{
		return sVehList;
	}
	
	public InputStream getStream()
	{
		return spStream;
	}
	
	public String[] getResultContent()
	{
		return arrayContent;
	}
	
	public boolean getContentVisible()
	{
		return bContentVisible;
	}
	
	private boolean isValidCurPos(double dLng, double dLat, long nMnc, long nLac, long nCellid)
	{
		// Any one test passing counts as a known current position: a longitude or latitude
		// strictly between 0 and 360, or any positive cell value. For example, X 0 and Y 0 with
		// nCellid 5 still return true.
		return (dLng > 0 && dLng < 360) || (dLat > 0 && dLat < 360) || 
				nMnc > 0 || nLac > 0 || nCellid > 0;
	}
	
	private boolean isPerson(String sType)
	{					
		// Matches when sType occurs anywhere in the resource string, so an empty sType matches and
		// a null one throws.
		return( m_context.getResources().getString(R.string.gps_renyuanqingdan).indexOf(sType) >= 0 );
	}
	
	private String getHint2(String sType, boolean bIsPersonType, long nTotal, 
			long nFree, long nBusy, String sFreeStatus, String sBusyStatus)
	{		

		String sHint = null;
		if( bIsPersonType ) 
		{
			sHint = m_context.getResources().getString(R.string.gps_format_map_ren_hint2, 
					nTotal, sFreeStatus, nFree, sBusyStatus, nBusy);
		}
		else 		
		{
			// Zero busy or zero total yields 0 percent without dividing; otherwise the busy share
			// is truncated, so nBusy 3 and nTotal 8 give 300/8 = 37.
			if( nBusy != 0 && nTotal != 0 )
			{
				
				sHint = m_context.getResources().getString(R.string.gps_format_map_che_hint2, 
						nTotal, nFree, nBusy, (int)(100*nBusy)/nTotal);
			}
			else
			{
				sHint = m_context.getResources().getString(R.string.gps_format_map_che_hint2, 
						nTotal, nFree, nBusy, 0);
			}

		}
		
		return sHint;
	}
	
	public int getPosMapImageToStream(BPowerRPCThreadExecutor cExecutor,
			double X, double Y, long nWidth,  long  nHeight, long  nScale, 
			long nMnc, long nLac, long nCellid, String sType, String sName, 
			StringBuffer sErrMsg)
	{
		boolean bPerson = isPerson(sType);	
		// A name other than the literal 当前位置 heads the hint with the name in brackets; that
		// literal uses the resource format instead.
		if( !"当前位置".equalsIgnoreCase(sName) )
		{
			sHint1 = String.format("【%s】%d%s内的%s", sName, nHeight, "米", sType);
		}
		else
		{
			sHint1 = m_context.getResources().getString(R.string.gps_format_map_hint1, nWidth, 
					  "米", sType); 						
		}		
		
		int ret = m_dbresult.getPosVehImageToIStream(cExecutor, X, Y, nWidth, nHeight, nScale, 
				nMnc, nLac, nCellid, sType, sErrMsg);
		// Only a positive return counts as success here; on success the visible flag is true just
		// when the total is above zero.
		if( ret > 0 )
		{
			sHint2 = getHint2(sType, bPerson, m_dbresult.getTotal(), m_dbresult.getFree(), 
					m_dbresult.getBusy(), "空", "忙");
			spStream = m_dbresult.getMapStream();
			bContentVisible = (m_dbresult.getTotal() <= 0 ? false : true );
		}

		return ret;
	}
	
	public int getVehList(BPowerRPCThreadExecutor cExecutor, double X, double Y, 
			long nWidth, long nHeight, long nMnc, long nLac, long nCellid, 
			String sType, double fMaxSpeed, String sWeiZhi, StringBuffer sErrMsg)
	{
							
		int ret = m_dbresult.getVehList(cExecutor, X, Y, nWidth, nHeight, nMnc, nLac, 
				nCellid, sType, fMaxSpeed, sErrMsg);
		
		// Zero means success for the list query, unlike the image queries; the hints below are
		// rewritten whatever the result.
		if( ret == 0 )
		{
			sVehList = m_dbresult.getVehList();
			if( isPerson(sType) &&  sVehList != null )
			{
				// For person types, the list text has its vehicle field labels and status values
				// swapped for person wording.
				sVehList = sVehList.replaceAll("车牌号=", "姓名=")
						 .replaceAll("公司=", "单位=")
						 .replaceAll("车类=", "类别=")
						 .replaceAll("=空车", "=空闲")
						 .replaceAll("=重车", "=忙碌");
			}
		} 
		
		if( "当前位置".equalsIgnoreCase(sWeiZhi) )
		{
			sHint1 = String.format("当前%d%s内的%s清单", nWidth, "米", sType); 
		}
		else
		{
			sHint1 = String.format("【%s】%d%s内的%s清单", sWeiZhi, nHeight, "米", sType); 
		}
		
		sHint2 = "";
		
		return ret;	
	}
		
	public int getCarPosMapImageToStream(BPowerRPCThreadExecutor cExecutor, 
			double X, double Y, long nWidth,  long nHeight, long  nScale, 
			long  nMnc, long  nLac, long  nCellid, String sType, String sText, 
			StringBuffer sErrMsg)
	{
		boolean bPerson = isPerson(sType);		
		// A known current position selects the query that also returns distance; otherwise only
		// the target's own position is fetched.
		boolean bCurPos = isValidCurPos(X, Y, nMnc, nLac, nCellid);		
		int bRet;
		
		if( bCurPos )
		{
			bRet =  m_dbresult.getVehicleDistAndPosImageToIStream(cExecutor, X, Y, nWidth, nHeight, 
					nScale, nMnc, nLac, nCellid, sType, sText, bPerson, sErrMsg);
		}
		else
		{
			bRet = m_dbresult.getVehiclePosImageToIStream(cExecutor, nWidth, nHeight, 
					nScale, sType, sText, bPerson, sErrMsg);
		}
			
		// 提示信息1，2
		if( bRet >= 0 )
		{

			spStream = m_dbresult.getMapStream();
			
			String sStatu = "";
			// Status 0 and 1 map to idle and busy words for people, or to empty and loaded words
			// for vehicles; any other status leaves the word empty.
			if( bPerson )
			{
				if( m_dbresult.getStatus() == 0 )
					sStatu = "空闲";
				else
				if( m_dbresult.getStatus() == 1 )
					sStatu = "忙碌";				
			}
			else
			{
				if( m_dbresult.getStatus() == 0 )
					sStatu = "空车";
				else
				if( m_dbresult.getStatus() == 1 )
					sStatu = "重车";
			}
			
			if( bCurPos )
			{
				// Distance and speed print with no decimals, so a speed of 37.6 shows as 38; the
				// distance text is only built when a current position was known.
				if( m_dbresult.getDiff() < 0 ) // negative distance: unknown
				{					
					sHint1 = String.format("%1$s,%2$s,未知距离,%3$.0f%4$s", sText, sStatu, 					
							m_dbresult.getSpeed(), "km/h");	
				}
				else
				{
					
					sHint1 = String.format("%s,%s,%.0f%s外,%.0f%s", sText, sStatu, 
							m_dbresult.getDiff(), "km", m_dbresult.getSpeed(), "km/h");								
				}				
				sHint2 = String.format("%s位置及距离信息", sType);	
			}
			else
			{
				sHint1 = String.format("%s,%s,%.0f%s", sText, sStatu, 
						m_dbresult.getSpeed(), "km/h");								
				sHint2 = String.format("%s位置信息", sType);
			}	

			arrayContent = m_dbresult.getResultContent();
		}
		
		return bRet;
	}
	
	public int getVehiclePos(BPowerRPCThreadExecutor cExecutor, double X, double Y, 
			long nMnc, long nLac, long nCellid, String sType, String sText, 
			StringBuffer sErrMsg)
	{

		// Same query choice and hint building as the image query, but no map stream is fetched or
		// replaced.
		boolean bCurPos = isValidCurPos(X, Y, nMnc, nLac, nCellid);		
		boolean bPerson = isPerson(sType);
		int bRet;
		
		if( bCurPos )
		{
			bRet = m_dbresult.getVehiclePosDist(cExecutor, X, Y, nMnc, nLac, nCellid, 
					sType, sText, bPerson,  sErrMsg);
		}
		else
		{
			bRet = m_dbresult.getVehiclePos(cExecutor, sType, sText, bPerson, sErrMsg);
		}			
		
		// 提示信息1，2
		String sStatu = "";
		if( bRet >= 0 )
		{
			if( bPerson )
			{
				if( m_dbresult.getStatus() == 0 )
					sStatu = "空闲";
				else
				if( m_dbresult.getStatus() == 1 )
					sStatu = "忙碌";				
			}
			else
			{
				if( m_dbresult.getStatus() == 0 )
					sStatu = "空车";
				else
				if( m_dbresult.getStatus() == 1 )
					sStatu = "重车";
			}
			
			if( bCurPos )
			{
				if( m_dbresult.getDiff() < 0 ) // negative distance: unknown
				{					
					sHint1 = String.format("%1$s,%2$s,未知距离,%3$.0f%4$s", sText, sStatu, 					
							m_dbresult.getSpeed(), "km/h");	
				}
				else
				{
					
					sHint1 = String.format("%s,%s,%.0f%s外,%.0f%s", sText, sStatu, m_dbresult.getDiff(), 
							"km", m_dbresult.getSpeed(), "km/h");								
				}				
				sHint2 = String.format("%s位置及距离信息", sType);	
			}
			else
			{
				sHint1 = String.format("%s,%s,%.0f%s", sText, sStatu, 
						m_dbresult.getSpeed(), "km/h");								
				sHint2 = String.format("%s位置信息", sType);
			}	
			
			arrayContent = m_dbresult.getResultContent();
		}

		return bRet;
	}
	
	public int getPosMapImageToStream(BPowerRPCThreadExecutor cExecutor,
			double X, double Y, long nWidth,  long  nHeight, long  nScale, long nMnc, long nLac, 
			long nCellid, String sType, String sText, String sWeiZhi, StringBuffer sErrMsg)
	{
		int bRet;
		// A non-null sText means a single named target and goes to the car query; null falls back
		// to the area query, with sWeiZhi as the place name.
		if( sText != null )
		{
			bRet = getCarPosMapImageToStream(cExecutor, X, Y, nWidth, nHeight, nScale, 
					nMnc, nLac, nCellid, sType, sText, sErrMsg);
		}
		else
		{
			bRet = getPosMapImageToStream(cExecutor, X, Y, nWidth, nHeight, 
					nScale, nMnc, nLac, nCellid, sType, sWeiZhi, sErrMsg);
		}
		
		return bRet;
	}	
	
	public GpsMapInfor(Context context)
	{
		m_context = context;
		// Each instance owns its own MobileDataProvider, whose getters are read right after each
		// query.
		m_dbresult = new MobileDataProvider(context);
	}
}
