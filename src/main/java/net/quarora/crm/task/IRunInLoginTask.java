/*
 * Same shape as ILoginTask: startTask with string params, then isSuccess and getReason.
 */
package net.quarora.crm.task;

public interface IRunInLoginTask {
	
	public boolean startTask(String[] params);
	public boolean isSuccess();
	public String getReason();

}
