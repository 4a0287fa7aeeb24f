package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat room's message list: pulled down at its top it loads earlier messages, with its own
 * text in the header while loading.
 */
public class ConversationListView extends CustomListView {

	public ConversationListView(Context context) {
		super(context);
	}

	public ConversationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the "正在刷新..." text of CustomListView's header. The new text shows the next time a
	 * refresh starts.
	 */
	public void setRefreshTipsText(String tips) {
		setRefreshingTips(tips);
	}
}
