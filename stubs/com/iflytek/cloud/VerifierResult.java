/*
 * Stand-in for the speaker-verification cloud service's SDK (com.iflytek.cloud, not served): the
 * answer to one reading. Called members only.
 */
package com.iflytek.cloud;

public class VerifierResult {
	/** "train" or "verify". */
	public String sst;
	/** ErrorCode.SUCCESS when the reading was taken (train) or matched (verify). */
	public int ret;
	/** Train: readings taken so far. */
	public int suc;
	/** Train: readings needed. */
	public int rgn;
	/** The voice-print's id, once there is one. */
	public String vid;
}
