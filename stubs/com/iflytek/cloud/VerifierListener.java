/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): told
 * on the main thread how a SpeakerVerifier session goes. Called members only.
 */
package com.iflytek.cloud;

public interface VerifierListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(VerifierResult result);

	void onError(SpeechError error);
}
