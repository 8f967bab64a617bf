/*
 * Wraps a TextToSpeech engine for one language. The constructor maps the language code and starts
 * the engine, whose outcome arrives later in onInit. onInit sets the speech rate and language; on
 * any failure it drops the engine and shows a dialog offering to disable speech through the
 * DisableCallback hook, to dismiss, or to install voice data. Speak queues text only while the
 * engine is kept.
 */
package org.melrolin.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Init retrieves language status from tts service, Speak then
 * hopefully can perform speech.
 * 
 * If initialization fails, a dialog offers to request installation of
 * tts data via INSTALL_TTS_DATA.
 *
 */
public class TtsHelper implements TextToSpeech.OnInitListener {
	private static Logger logger = Logger.getLogger("base");

	private final Context mContext;
	private TextToSpeech mTts;
	private final String mLanguage;
	private final String mButtonOk;
	private final String mButtonInstall;
	private final String mButtonDisable;
	private final String mErrorInit;
	
	/**
	 * Maps six two-letter codes to three-letter ones; any other code gives null, and onInit then
	 * leaves the engine's language as it is.
	 */
	private static String LanguageToVoice(String ln) {
		if (ln.equals("en"))
			return "eng";
		else if (ln.equals("es"))
			return "spa";
		else if (ln.equals("fr"))
			return "fra";
		else if (ln.equals("de"))
			return "deu";
		else if (ln.equals("it"))
			return "ita";
		else if (ln.equals("pt"))
			return "por";
		logger.warning("unknown language: "+ln);
		return null;
	}
	
	public TtsHelper(Context context, String language,
			String buttonDisable, String buttonOk, String buttonInstall,
			String errorInit) {
		mContext = context;
		mLanguage = LanguageToVoice(language);
		mButtonOk = buttonOk;
		mButtonInstall = buttonInstall;
		mButtonDisable = buttonDisable;
		mErrorInit = errorInit;
		mTts = new TextToSpeech(mContext, this);
	}
	public void Shutdown() {
		if (mTts!=null)
			mTts.shutdown();
	}
	
	/**
	 * Empty hook run by the dialog's disable button; subclasses override it.
	 */
	public void DisableCallback() {}
	
	private void SpeechInstallDialog(String msg) {
		DialogInterface.OnClickListener disable = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TtsHelper.this.DisableCallback();
			}
		};
		DialogInterface.OnClickListener proceed = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				mContext.startActivity(intent);
			}
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		// The neutral button has no listener and only closes the dialog.
		alert.setMessage(msg)
			.setNegativeButton(mButtonDisable, disable)
			.setNeutralButton(mButtonOk, null)
			.setPositiveButton(mButtonInstall, proceed)
			.show();
	}

	public void onInit(int status) {
		logger.info("tts oninit status "+status);
		if (status != TextToSpeech.SUCCESS) {
			// Clearing mTts turns Speak and Shutdown into no-ops.
			mTts = null;
			SpeechInstallDialog(mErrorInit);
			return;
		}
		// 0.8 is slower than the normal rate of 1.0.
		mTts.setSpeechRate(0.8f);
		if (mLanguage != null) {
			Locale lc = new Locale(mLanguage);
			logger.info("tts requesting locale "+ lc);
			status = mTts.setLanguage(lc);
			logger.info("tts languages status "+ status);
			// Any of the three available codes is accepted; missing data or an unsupported
			// language shuts the engine down before it is dropped.
			if (status != TextToSpeech.LANG_AVAILABLE
			 && status != TextToSpeech.LANG_COUNTRY_AVAILABLE
			 && status != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
				Shutdown();
				mTts = null;
				SpeechInstallDialog(mErrorInit);
				return;
			} else
				logger.info("tts current " + mTts.getLanguage());
		}
	}
	

	public void Speak(String text) {
		// QUEUE_ADD appends to what is already being spoken instead of interrupting it.
		if (mTts != null)
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
	}
}
