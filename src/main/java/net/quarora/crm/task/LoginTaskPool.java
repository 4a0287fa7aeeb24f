/*
 * Stores an array of IRunInLoginTask items and a CountDownLatch whose count equals the array
 * length.
 */
package net.quarora.crm.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class LoginTaskPool {
	CountDownLatch latch;
	IRunInLoginTask[] tasks;
	private ExecutorService pool = null;
	public LoginTaskPool(IRunInLoginTask[] tasks){
		this.tasks = tasks;
		latch = new CountDownLatch(tasks.length);
	}
	
}
