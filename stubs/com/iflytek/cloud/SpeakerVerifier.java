/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud.SpeakerVerifier, not
 * served; the service can't be had). It keeps each user's voice-print on the device (a shared
 * preferences file) instead of on the service: "train" takes the readings one after another (each
 * about a second of listening) and registers the voice-print at the last; "verify" matches when the
 * user has one. It hears no sound: every reading counts as the text read by that user.
 * Called members only.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SpeakerVerifier {

	private static final String STORE = "speaker_verifier_stand_in";
	private static final long READING_MS = 1000;

	private final SharedPreferences store;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private final Random random = new Random();
	private VerifierListener session;
	private int taken;

	private SpeakerVerifier(Context context) {
		store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public static SpeakerVerifier createVerifier(Context context) {
		return new SpeakerVerifier(context);
	}

	public boolean setParameter(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	/** A text of random digits to read. */
	public String generatePassword(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Starts a session with the parameters set; its answers go to the listener. */
	public int startListening(VerifierListener listener) {
		if (session != null) {
			return ErrorCode.ERROR_ENGINE_BUSY;
		}
		final String authId = params.get(SpeechConstant.AUTH_ID);
		final String sst = params.get(SpeechConstant.ISV_SST);
		String text = params.get(SpeechConstant.ISV_PWD);
		if (TextUtils.isEmpty(authId) || TextUtils.isEmpty(text) || !("train".equals(sst) || "verify".equals(sst))) {
			return ErrorCode.ERROR_INVALID_PARAM;
		}
		session = listener;
		taken = 0;
		final int readings = "train".equals(sst) ? text.split("-").length : 1;
		listen(listener, authId, sst, readings);
		return ErrorCode.SUCCESS;
	}

	private void listen(final VerifierListener listener, final String authId, final String sst, final int readings) {
		listener.onBeginOfSpeech();
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (session != listener) {
					return;
				}
				listener.onEndOfSpeech();
				VerifierResult result = new VerifierResult();
				result.sst = sst;
				result.ret = ErrorCode.SUCCESS;
				if ("train".equals(sst)) {
					taken++;
					result.suc = taken;
					result.rgn = readings;
					if (taken >= readings) {
						result.vid = UUID.randomUUID().toString();
						store.edit().putString(authId, result.vid).apply();
						session = null;
					}
					listener.onResult(result);
					if (session == listener) {
						listen(listener, authId, sst, readings);
					}
				} else {
					session = null;
					result.vid = store.getString(authId, null);
					if (result.vid == null) {
						listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NOT_FOUND, "声纹模型不存在"));
					} else {
						listener.onResult(result);
					}
				}
			}
		}, READING_MS);
	}

	/** Ends the session; the readings taken so far are kept only in a finished registration. */
	public void cancel() {
		session = null;
		main.removeCallbacksAndMessages(null);
	}

	/** "que": whether the user has a voice-print ("1"/"0"); "del": removes it. */
	public void sendRequest(final String cmd, final String authId, final SpeechListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(authId)) {
					listener.onCompleted(new SpeechError(ErrorCode.ERROR_INVALID_PARAM, "用户标识为空"));
				} else if ("que".equals(cmd)) {
					listener.onBufferReceived((store.contains(authId) ? "1" : "0").getBytes());
					listener.onCompleted(null);
				} else if ("del".equals(cmd)) {
					if (store.contains(authId)) {
						store.edit().remove(authId).apply();
						listener.onCompleted(null);
					} else {
						listener.onCompleted(new SpeechError(ErrorCode.MSP_ERROR_NOT_FOUND, "声纹模型不存在"));
					}
				} else {
					listener.onCompleted(new SpeechError(ErrorCode.ERROR_INVALID_PARAM, "不支持的请求"));
				}
			}
		});
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
