package net.quarora.crm.widget.listview;

import java.io.Serializable;

/**
 * Paging of a server list: the current page (from 1), the page size, and the number of items
 * there are, which ends the paging.
 */
public class ListPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageIndex = 1;
	private final int pagePiece;
	/**
	 * -1 means the total is not known yet; until it is set, pageNext always advances.
	 */
	private int maxCount = -1;

	public ListPage(int pagePiece) {
		this.pagePiece = pagePiece;
	}

	/**
	 * Goes to the next page if there is one (always, while the count is not known).
	 */
	public boolean pageNext() {
		// With 20 per page and 45 items, pages 1 to 3 are reached. On page 3, 3*20=60 >= 45 ends
		// the paging.
		if (maxCount >= 0 && pageIndex * pagePiece >= maxCount) {
			return false;
		}
		pageIndex++;
		return true;
	}

	public void pageReset() {
		// The count is kept, so the same total still ends the paging after a reset.
		pageIndex = 1;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPagePiece() {
		return pagePiece;
	}
}
