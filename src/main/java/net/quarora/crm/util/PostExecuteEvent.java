/*
 * Single-method callback that receives an int code and an untyped data object.
 */
package net.quarora.crm.util;

public interface PostExecuteEvent {
	void postExecute(int what, Object data);
}
