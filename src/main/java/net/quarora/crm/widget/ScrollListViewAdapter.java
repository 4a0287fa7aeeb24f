package net.quarora.crm.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of the app's scrolling lists that loads row images only for the rows in view: while
 * the list is busy scrolling, rows skip their images (isBusy), and when it comes to rest the list
 * calls loadVisableImage with the visible adapter positions.
 */
public abstract class ScrollListViewAdapter extends BaseAdapter {

	/**
	 * False until the list first scrolls.
	 */
	private boolean busy = false;

	/**
	 * True while the list scrolls.
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Package-private, so only the lists of this package set it.
	 */
	void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Adapter positions firstVisPosition (inclusive) to lastVisPosition (exclusive) are on screen;
	 * subclasses fill the images of those rows.
	 */
	public void loadVisableImage(int firstVisPosition, int lastVisPosition) {
	}
}
