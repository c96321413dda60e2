/*
 * Holds one process-wide TextToSpeech engine in static fields. createTTS builds it only when the
 * mode is nonzero, and the engine's asynchronous init callback sets Chinese and raises m_bReady.
 * speakText creates the engine lazily and sends text only after m_bReady is true.
 * setDefaultTTSMode must run before anything can be spoken.
 */
package bpower.mobile.android;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Text to speech through Android's TextToSpeech. One engine is shared by the whole process. The
 * mode comes from bpower.xml "tts" or the user property 个人参数.使用TTS: 0 (the default) speaks
 * nothing, any other value speaks.
 */
public class BPowerAndroidTTS {
	private static int m_nDefaultTTSMode = 0;
	private static TextToSpeech m_cTTS = null;
	/**
	 * This flag is volatile because the engine's init callback writes it while speakText may read
	 * it on another thread.
	 */
	private static volatile boolean m_bReady = false;

	public static void setDefaultTTSMode(int nMode) {
		m_nDefaultTTSMode = nMode;
	}

	/**
	 * Creates the engine when speaking is on. iInit, if given, also gets the engine's init result.
	 * An existing engine is kept unless bRecreate is set.
	 */
	public static synchronized boolean createTTS(Context cCtx, final TextToSpeech.OnInitListener iInit,
			boolean bRecreate) {
		if (m_nDefaultTTSMode == 0) {
			return false;
		}
		if (m_cTTS != null) {
			if (!bRecreate) {
				return true;
			}
			m_cTTS.shutdown();
			m_cTTS = null;
		}
		// The flag is cleared before building, so no text goes to an engine whose init has not yet
		// succeeded.
		m_bReady = false;
		try {
			m_cTTS = new TextToSpeech(cCtx.getApplicationContext(), new TextToSpeech.OnInitListener() {
				public void onInit(int status) {
					// On failure m_bReady stays false and speakText stays silent, but iInit still
					// receives the status.
					if (status == TextToSpeech.SUCCESS && m_cTTS != null) {
						m_cTTS.setLanguage(Locale.CHINESE);
						m_bReady = true;
					}
					if (iInit != null) {
						iInit.onInit(status);
					}
				}
			});
		}
		catch (Exception e) {
			m_cTTS = null;
		}
		return m_cTTS != null;
	}

	/**
	 * Speaks sText with the given queue mode (TextToSpeech.QUEUE_FLUSH or QUEUE_ADD). Nothing is
	 * spoken while the mode is 0; the engine is created on first use and speaks once it is ready.
	 */
	public static void speakText(Context cCtx, String sText, int nQueueMode) {
		if (m_nDefaultTTSMode == 0 || sText == null) {
			return;
		}
		if (m_cTTS == null) {
			createTTS(cCtx, null, false);
		}
		// Text requested before init completes is dropped, not queued. The call that creates the
		// engine speaks only if init has already finished.
		if (m_cTTS != null && m_bReady) {
			m_cTTS.speak(sText, nQueueMode, null);
		}
	}
}
