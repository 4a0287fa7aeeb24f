/*
 * Builder stores texts, items, listeners and the outside-touch flag through chained setters in any
 * order. create then inflates dialog_menu in the PopDialog style, fills or hides each part from
 * those values, and sizes the window. Items do not close the dialog on their own, so an items
 * listener must dismiss it itself, as ReportLabelEditText's does. Buttons close the dialog after
 * their listener runs.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * A CommonDialog that also offers a list of items: title, message, items and up to three
 * buttons, each shown only when set. An item click goes to the items' listener with its index;
 * a button runs its listener, then closes the dialog.
 */
public class MenuDialog extends CommonDialog {

	public MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private String[] mItems;
		private OnClickListener mItemsListener;
		private String mPositiveText;
		private String mNegativeText;
		private String mNeutralText;
		private OnClickListener mPositiveListener;
		private OnClickListener mNegativeListener;
		private OnClickListener mNeutralListener;
		/**
		 * Defaults to true, so a dialog closes on a touch outside unless the caller turns that
		 * off.
		 */
		private boolean mCanceledOnTouchOutside = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setItems(String[] items, OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, OnClickListener listener) {
			mNeutralText = text;
			mNeutralListener = listener;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			mCanceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * Each call builds a new dialog and view tree from the builder's current values, so one
		 * builder can create several dialogs.
		 */
		public MenuDialog create() {
			final MenuDialog dialog = new MenuDialog(mContext, R.style.PopDialog);
			View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu, null);
			dialog.setContentView(content);

			showText((TextView) content.findViewById(R.id.menu_dialog_title), mTitle);
			showText((TextView) content.findViewById(R.id.menu_dialog_message), mMessage);

			ListView list = (ListView) content.findViewById(R.id.menu_dialog_items);
			// A null or empty item array hides the list rather than showing an empty adapter.
			if (mItems != null && mItems.length > 0) {
				list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mItems));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The listener is read from the builder at click time, so with a null
						// items listener a click does nothing and the dialog stays open.
						if (mItemsListener != null) {
							mItemsListener.onClick(dialog, position);
						}
					}
				});
			} else {
				list.setVisibility(View.GONE);
			}

			// The compound |= runs every setupButton call, so each button is filled or hidden even
			// after an earlier one is shown; the bar is hidden only when all three texts are
			// empty.
			boolean hasButton = setupButton(dialog, (Button) content.findViewById(R.id.menu_dialog_negative),
					mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			hasButton |= setupButton(dialog, (Button) content.findViewById(R.id.menu_dialog_neutral),
					mNeutralText, mNeutralListener, DialogInterface.BUTTON_NEUTRAL);
			hasButton |= setupButton(dialog, (Button) content.findViewById(R.id.menu_dialog_positive),
					mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			if (!hasButton) {
				content.findViewById(R.id.menu_dialog_buttons).setVisibility(View.GONE);
			}

			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			// Most of the screen's width, as the other dialogs of the app.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// For example, a 1080-pixel-wide display gives 1080 × 0.85 = 918 pixels; the cast
			// drops any fraction.
			lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
			dialog.getWindow().setAttributes(lp);
			return dialog;
		}

		/**
		 * Null and empty text both hide the view, and its layout text is left unchanged.
		 */
		private static void showText(TextView view, String text) {
			if (TextUtils.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		/**
		 * Returns whether the button is shown; which is the DialogInterface constant handed to the
		 * listener.
		 */
		private static boolean setupButton(final MenuDialog dialog, Button button, String text,
				final OnClickListener listener, final int which) {
			if (TextUtils.isEmpty(text)) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the button still closes the dialog; otherwise the
					// listener runs first, before dismiss.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return true;
		}
	}
}
