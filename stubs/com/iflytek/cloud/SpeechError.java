/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): an
 * error with its code and text. Called members only.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	/** The text, with the code when asked. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "(错误码:" + code + ")" : getMessage();
	}
}
