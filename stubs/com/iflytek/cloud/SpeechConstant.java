/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): the
 * parameter names that SpeakerVerifier takes. Called members only.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	/** The user the voice-print belongs to. */
	public static final String AUTH_ID = "auth_id";
	/** "train" (register) or "verify". */
	public static final String ISV_SST = "sst";
	/** The text the user reads; for train, the texts of all the readings joined with "-". */
	public static final String ISV_PWD = "ptxt";
}
