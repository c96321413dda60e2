/*
 * Writes timestamped log lines to a file under PublicTools.PATH_BPOWER and also sends log and
 * logErr calls to the Android log. getStream opens the file in append mode on first use, and if it
 * has reached the backup size it first renames it to a ".bak" copy. Once m_bLogError is set, file
 * writing stops until open() clears it. doLog encodes each line with countUTFBytes and
 * writeUTFBytesToBuffer into a buffer capped at MAX_UTF_LOG_SIZE bytes and writes it while holding
 * m_cLock. logException writes a message line and then the stack trace, and a critical exception
 * closes the file.
 */
package bpower.mobile.android;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import bpower.mobile.common.BPowerLogger;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BPowerAndroidLogger extends BPowerObject implements BPowerLogger {
	/**
	 * Upper bound in bytes for one written line; a longer line is cut at the last whole character
	 * that fits.
	 */
	private static final int MAX_UTF_LOG_SIZE = 8192;
	private static final String LOG_TIME_FMT = "yyyyMMddkkmmss";
	
    private final ReentrantLock m_cLock = new ReentrantLock();
    private FileOutputStream m_cLogFile;
    /**
     * Set when the file can't be opened, when a write fails, or by close(); while it is set,
     * getStream returns null and every file write is skipped.
     */
    private boolean          m_bLogError;
    private String 			 m_sFullFileName;
    private String 			 m_sFileName;
    /**
     * Rotation threshold in bytes; zero or a negative value turns rotation off. It is checked only
     * when the stream is opened, not while writing.
     */
    private int				 m_nBakSize;
	
    public BPowerAndroidLogger(String sFileName, int nBakSize) {
    	super();
    	m_nBakSize = nBakSize;
    	m_sFileName = sFileName;
    }
    
    public String getFileName() {
    	return m_sFileName;
    }
    
    public String getFullFileName() {
    	return m_sFullFileName;
    }
    
    public boolean logFileError() {
    	return m_bLogError;
    }
    
    /**
     * Waits up to nWaitMS and returns false on timeout; an interruption is swallowed and also
     * yields false.
     */
    public final boolean lock(long nWaitMS) {
        boolean bLocked = false;
        
        try {
            bLocked = m_cLock.tryLock(nWaitMS, TimeUnit.MILLISECONDS);		//    并发+阻塞
        } catch (Exception e) {}
        
        return bLocked;
    }
    
    public final void lock() {
        m_cLock.lock();
    }
    
    public final void unlock() {
        m_cLock.unlock();
    }

    public final FileOutputStream getStream() {
    	FileOutputStream stream = null;
    	
    	if (!m_bLogError) {
        	if (m_cLogFile == null) {
	    		boolean bSDCardExist = (Environment.getExternalStorageState()).equals(
						Environment.MEDIA_MOUNTED);     		//判断sd卡是否存在
	    		boolean bMMCCardExist = PublicTools.fileExist(PublicTools.PATH_BPOWER + "html/" + "login.html");
	    		boolean zipExist = PublicTools.fileExist(PublicTools.PATH_BPOWER + "html.zip");
	    		// File logging is given up only when storage isn't mounted and neither the login
	    		// page nor html.zip exists; any one of the three is enough to try opening the
	    		// file.
	    		if (!bSDCardExist && !bMMCCardExist && !zipExist) {
	        		m_bLogError = true;
							
	        		return stream;
	        	}
	    		
	    		try {
	    		    m_sFullFileName = PublicTools.PATH_BPOWER + m_sFileName;
	    		    System.out.println("m_sFullFileName is " + m_sFullFileName);
		    		File cFile = new File(m_sFullFileName);
		    		
		    		if (cFile.exists()) {
		    			long nSize = cFile.length();
	    	    		
	    	    		// Example: with m_nBakSize 1048576 and an existing file of exactly 1048576
	    	    		// bytes, any old .bak is deleted, the file becomes name.bak, and a fresh
	    	    		// file is created at the original path.
	    	    		if (m_nBakSize > 0 && nSize >= m_nBakSize) {
    		    			File   cFileBak  =  new File(m_sFullFileName+".bak");
    	    	    		
    		    			try {    		    				
    	    		    		if (cFileBak.exists()){ 
    	    		        		cFileBak.delete(); 
    	    		        	}
    	    		    		
    	    		    		cFile.renameTo(cFileBak);
    	    	    			cFile = new File(m_sFullFileName);		//    continue append to new file
    		    			} catch (Exception e) {};
	    	    		}
		    		}
		    		
		    		// Append mode keeps earlier lines when the logger reopens the same file.
		    		m_cLogFile = new FileOutputStream(cFile, true); 
	    		}  catch (Exception e) {
	    			m_bLogError = true;
	    			m_cLogFile = null;
	    		}
        	}
        	
    		stream = m_cLogFile;
        }
    	
    	return stream;
    }

    /**
     * The error flag is cleared only when no stream is held, so after close() a retry happens;
     * after a failed write the stream is still held and open() returns false without retrying.
     */
    public final boolean open() {
    	boolean bResult = false;
    	
	    if (m_cLogFile == null)	{
	    	m_bLogError = false;
	    	getStream();
	    }

    	bResult = !m_bLogError;
    	return bResult;
    }

    public final void close() {
    	// Setting the flag keeps later log calls from reopening the file on their own; only open()
    	// resumes file logging.
    	m_bLogError = true;
    	
    	if (m_cLogFile != null) {
        	try {
        		m_cLogFile.close();
        	} catch (Exception e) {}
    		
        	m_cLogFile = null;
    	}
    }
    
    /**
     * Counts bytes as the encoder below writes them: 1 for values 1–127, 2 for 0 and for values up
     * to 2047, and 3 otherwise. Example: "a中" gives 1 + 3 = 4.
     */
    public static long countUTFBytes(String sText) {
    	int utfCount = 0;
    	int length = sText.length();
    	
    	for (int i = 0; i < length; i++) {
    		int charValue = (int) sText.charAt(i);			//    每个字符到整形（数字）的转换（通过unicode码）
    		
            if ((charValue > 0) && (charValue <= 127)) {
                utfCount++;
            } else if (charValue <= 2047) {
                utfCount += 2;
            } else {
                utfCount += 3;
            }
        }
    	
    	return utfCount;
    }
    
    /**
     * Encodes from nOff and returns the offset just past the last byte written. The character
     * count is first capped at the remaining space, and the loop then stops at the first character
     * whose bytes don't fit, so no character is split.
     */
    public static int writeUTFBytesToBuffer(String sText, byte[] buffer, int nOff) throws IOException {
    	int length = sText.length();
    	
    	if (length > (buffer.length - nOff)) {
    		length = buffer.length - nOff;
    	}
    	
    	for (int i = 0; i < length; i++) {
    		int charValue = (int) sText.charAt(i);			//    每个字符到整形（数字）的转换（通过unicode码）
    		int nNeed = ((charValue > 0) && (charValue <= 127)) ? 1 : ((charValue <= 2047) ? 2 : 3);
    		
    		if (nOff + nNeed > buffer.length) {
    			break;			//    truncate to what the buffer can hold
    		}
            
    		if ((charValue > 0) && (charValue <= 127)) {
    			buffer[nOff++] = (byte) charValue;
    		} else if (charValue <= 2047) {
    			// Two-byte form: the top 5 of 11 bits go into 110xxxxx and the low 6 into
    			// 10xxxxxx; for example, 0xE9 becomes 0xC3 0xA9.
    			buffer[nOff++] = (byte) (0xc0 | (0x1f & (charValue >> 6)));
    			buffer[nOff++] = (byte) (0x80 | (0x3f & charValue));		//    0011 1111
            } else {
    			// Three-byte form; for example, 0x4E2D gives 0xE0|4 = 0xE4, then 0x80|0x38 = 0xB8,
    			// then 0x80|0x2D = 0xAD.
    			buffer[nOff++] = (byte) (0xe0 | (0x0f & (charValue >> 12)));
    			buffer[nOff++] = (byte) (0x80 | (0x3f & (charValue >> 6)));
    			buffer[nOff++] = (byte) (0x80 | (0x3f & charValue));
            }
        }

        return nOff;
    }

    /**
     * Opens the stream lazily and returns quietly if that fails; the line is prefixed with the
     * formatted current time and the tag.
     */
    public final void logToFile(String tag, String msg) {
        if (!m_bLogError) {
    	    if (m_cLogFile == null) {
    	    	getStream();
    	    	if (m_bLogError) {
    	    		return;
    	    	}
    	    }

        	String sLine = String.format("%s %s: %s\n", 
            		DateFormat.format(LOG_TIME_FMT, System.currentTimeMillis()).toString(), 
            		tag, msg);
	
    	    doLog(sLine);
        }
    }

    public final void logMsg(String sMsg) {
        if (!m_bLogError) {
    	    if (m_cLogFile == null) {
    	    	getStream();
    	    	if (m_bLogError) {
    	    		return;
    	    	}
    	    }

        	String sLine = String.format("%s %s\n", 
            		DateFormat.format(LOG_TIME_FMT, System.currentTimeMillis()).toString(), 
            		sMsg);
	
    	    doLog(sLine);
        }
    }
    
    /**
     * The buffer is sized to the exact encoded length, capped at 8192, so a line of 10000 encoded
     * bytes is written as its first 8192 bytes. The lock serialises writes from different threads,
     * and any failure switches file logging off.
     */
    private void doLog(String sMsg) {
    	long utfBytes = countUTFBytes(sMsg);
    	int  nBufSize = MAX_UTF_LOG_SIZE;
    	
    	if (utfBytes <= MAX_UTF_LOG_SIZE) {
    		nBufSize = (int) utfBytes;
    	} 
    	
    	byte[] arrBytes = new byte[nBufSize];
    	
    	lock();
    	
    	try {
	    	int nBytes = writeUTFBytesToBuffer(sMsg, arrBytes, 0);
	    	m_cLogFile.write(arrBytes, 0, nBytes);
	    	m_cLogFile.flush();
	    } catch (Exception e1) {
	    	m_bLogError = true;
	    	e1.printStackTrace();
	    }
    	
    	unlock();
    }
    
	@Override
	public final int log(String tag, String msg) {
		logToFile(tag, msg);
		
		// The file write happens first; the return value is whatever Log.d returns.
		return Log.d("BPOWER", tag + ": " + msg);
	}
	
	@Override
	public final int logErr(String tag, String msg) {
		logToFile(tag, msg);
		
		return Log.e("BPOWER", tag + ": " + msg);
	}
	
	@Override
	public final void logException(String tag, Throwable ex, boolean bCritical) {
		// When file logging is off, nothing is reported here, not even to the Android log.
		if (getStream() != null) {
			try {
				logMsg(String.format("%s exception: %s", 
						tag, 
						ex.getLocalizedMessage()));
				
				PrintStream cPrn;
				
				try {
					// The PrintStream wraps the shared stream with autoflush and is not closed,
					// because closing it would also close m_cLogFile. The trace is written without
					// taking m_cLock.
					cPrn = new PrintStream(m_cLogFile, true, "utf-8");
				} catch (UnsupportedEncodingException e) {
					cPrn = new PrintStream(m_cLogFile, true);
				}
				
				ex.printStackTrace(cPrn);
			} catch (Exception e) {}
			
			// A critical exception stops file logging until open() is called again.
			if (bCritical) {
				close();
			}
			
			Log.e(tag, ex.getLocalizedMessage(), ex);
		}
		
	}

}
