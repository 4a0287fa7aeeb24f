/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): the
 * error codes that the stand-in SpeakerVerifier gives. Called members only.
 */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** A parameter is missing or wrong. */
	public static final int ERROR_INVALID_PARAM = 20012;
	/** The user has no voice-print. */
	public static final int MSP_ERROR_NOT_FOUND = 10116;
	/** Already listening. */
	public static final int ERROR_ENGINE_BUSY = 20019;
}
