/*
 * Contract for a login step: start with string params, then report success and a reason.
 */
package net.quarora.crm.task;

public interface ILoginTask {
	
	public boolean startTask(String[] params);
	public boolean isSuccess();
	public String getReason();

}
