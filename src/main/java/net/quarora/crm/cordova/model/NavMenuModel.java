package net.quarora.crm.cordova.model;

/**
 * One item of a page's navigation menu, as the page sends it (parsed by Gson): its title and the
 * JavaScript function a tap calls.
 */
public class NavMenuModel {
	/**
	 * Gson fills these by name, with no setters, so renaming a field breaks parsing.
	 */
	private String title;
	private String jsfun;

	public String getTitle() {
		return title;
	}

	public String getJsfun() {
		return jsfun;
	}
}
