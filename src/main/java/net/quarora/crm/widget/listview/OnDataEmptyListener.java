/*
 * Callbacks for a list's load result: rows, empty, or empty under filters.
 */
package net.quarora.crm.widget.listview;

public interface OnDataEmptyListener {

	public void onNormal();

	public void onEmpty();
	
	public void onFilterEmpty();
}
