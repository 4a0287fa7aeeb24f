/*
 * Both constructors pass straight to CommonDialog, so the dialog itself adds no behaviour. Each
 * Builder override calls the matching CommonDialog.Builder setter with the same arguments, ignores
 * what it returns and returns this. Behaviour therefore stays the parent's, and only the static
 * return type narrows to PopDialog.Builder.
 */
package net.quarora.crm.widget;

import android.content.Context;

/**
 * The dialog drawn in the PopDialog style: CommonDialog under the name the screens use. Its
 * Builder is CommonDialog's, with the chained setters answering this Builder.
 */
public class PopDialog extends CommonDialog {

	public PopDialog(Context context) {
		super(context);
	}

	public PopDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CommonDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * A CommonDialog.Builder setter with no override here returns the parent type, so any
		 * chain through it continues as CommonDialog.Builder. A setter added to the parent needs a
		 * matching override here to keep chains typed as this Builder.
		 */
		@Override
		public Builder setMainContentView(int viewId) {
			super.setMainContentView(viewId);
			return this;
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public Builder setMessage(String messagetext) {
			super.setMessage(messagetext);
			return this;
		}

		@Override
		public Builder setOnCancelListener(OnCancelListener listener) {
			super.setOnCancelListener(listener);
			return this;
		}

		@Override
		public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
			super.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			return this;
		}

		/**
		 * The int-resource and String overloads are separate methods, so each one is overridden;
		 * leaving one out would make just that overload return the parent Builder.
		 */
		@Override
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			super.setPositiveButton(textId, listener);
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public Builder setNeutralButton(int textId, OnClickListener listener) {
			super.setNeutralButton(textId, listener);
			return this;
		}

		@Override
		public Builder setNeutralButton(String text, OnClickListener listener) {
			super.setNeutralButton(text, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			super.setNegativeButton(textId, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(String text, OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public Builder setPositiveIcon(int resId, OnClickListener listener) {
			super.setPositiveIcon(resId, listener);
			return this;
		}

		@Override
		public Builder setNegativeIcon(int resId, OnClickListener listener) {
			super.setNegativeIcon(resId, listener);
			return this;
		}
	}
}
