/*
 * Declares a single register method that takes another IHomePage.
 */
package net.quarora.crm.ui.abstractpage;

public interface IHomePage {

	/**
	 * 注册homepage对象。
	 */
	public void register(IHomePage homepage);
	
}
