/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): the
 * answer to SpeakerVerifier.sendRequest. Called members only.
 */
package com.iflytek.cloud;

public interface SpeechListener {
	/** The answer's body ("que": "1" when the user has a voice-print, else "0"). */
	void onBufferReceived(byte[] buffer);

	/** Last; error is null on success. */
	void onCompleted(SpeechError error);
}
