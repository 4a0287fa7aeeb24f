/*
 * Builds a styled pop-up dialog from a fixed layout through a chained builder. The Builder only
 * records the title, message, up to three text buttons, two icon buttons, a cancel listener, the
 * outside-touch behaviour and an optional custom view; no view is touched until create() runs.
 * create() inflates the layout, inserts the custom view first, fills the icon, button and text
 * panels, and then widens the window to the display width. Each visible button or icon calls its
 * listener, if one was given, and then dismisses the dialog.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
	}
	
	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Both values are cast to int, which drops any fraction (300.9 becomes 300), while
	 * whole-number window constants such as -1 pass through unchanged.
	 */
	public void setLayout(double width, double height) {
		Window w = getWindow();
		w.setLayout((int)width, (int)height);
	}
	
	/**
	 * Setters only store values and return this for chaining; each create() call makes a new
	 * CommonDialog from the current settings.
	 */
	public static class Builder {
		
		private CharSequence mTitleText;
		private CharSequence mMessageText;
		
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private CharSequence mNeutralText;
		
		private Button mPositiveButton;
		private Button mNegativeButton;
		private Button mNeutralButton;
		
		private LinearLayout mPositiveIconLinearLayout;
		private LinearLayout mNegativeIconLinearLayout;	
		
		private Button mPositiveIcon;
		private Button mNegativeIcon;
		
		private TextView mMessageTextView;
		private TextView mTitleTextView;
		
		private LinearLayout mContentPanel;
		private LinearLayout mButtonPanel;
		
		/**
		 * A value of 0 means no icon was set, and setupIconPanel then hides the icon's surrounding
		 * layout.
		 */
		private int resIdForPositiveIcon = 0;
		private int resIdForNegativeIcon = 0;
		
		private OnClickListener mPositiveButtonListener;
		private OnClickListener mNegativeButtonListener;
		private OnClickListener mNeutralButtonListener;
		private OnClickListener mPositiveIconListener;
		private OnClickListener mNegativeIconListener;
		private OnCancelListener mCancelListener;
		
		/**
		 * Defaults to true, so a touch outside cancels the dialog unless
		 * setCanceledOnTouchOutside(false) is called.
		 */
		protected boolean mCanceledOnTouchOutside = true;
		protected Context mContext;
		
		/**
		 * Assigned in create() and read by every click handler, which passes it to the listener
		 * and then dismisses it.
		 */
		protected CommonDialog mDialog;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		/**
		 * Inflated with no parent, so root layout params in the resource are ignored. create() puts
		 * the view at the top of the dialog.
		 */
		public Builder setMainContentView(int viewId) {
			mCustomView = LayoutInflater.from(mContext).inflate(viewId, null);		
			return this;
		}
		
		private View mCustomView;
		
		public Builder setTitle(String title) {
			mTitleText = title;
			return this;
		}
		
		public Builder setMessage(String messagetext) {
			mMessageText = messagetext;
			return this;
		}
		
		public Builder setOnCancelListener(OnCancelListener listener) {
			mCancelListener = listener;
			return this;
		}
		public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside){
			mCanceledOnTouchOutside = isCanceledOnTouchOutside;
			return this;
			
		}
		
		/**
		 * The resource text is resolved here, not in create(); if the lookup fails, getText
		 * returns null and the button is later hidden. The neutral and negative int overloads
		 * behave the same way.
		 */
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			mPositiveText = getText(mContext, textId);
			mPositiveButtonListener = listener;			
			return this;
		}
		
		public Builder setPositiveButton(String text, OnClickListener listener) {
			mPositiveText = text;
			mPositiveButtonListener = listener;			
			return this;
		}
		
		public Builder setNeutralButton(int textId, OnClickListener listener) {
			mNeutralText = getText(mContext, textId);
			mNeutralButtonListener = listener;			
			return this;
		}
		
		public Builder setNeutralButton(String text, OnClickListener listener) {
			mNeutralText = text;
			mNeutralButtonListener = listener;			
			return this;
		}
		
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			mNegativeText = getText(mContext, textId);
			mNegativeButtonListener = listener;			
			return this;
		}
		
		public Builder setNegativeButton(String text, OnClickListener listener) {
			mNegativeText = text;
			mNegativeButtonListener = listener;			
			return this;
		}
		
		public Builder setPositiveIcon(int resId,OnClickListener listener){
			resIdForPositiveIcon = resId;
			mPositiveIconListener = listener;			
			return this;
		}
		
		public Builder setNegativeIcon(int resId,OnClickListener listener){
			resIdForNegativeIcon = resId;
			mNegativeIconListener = listener;			
			return this;
		}
		
		/**
		 * Creates the dialog with the PopDialog theme, fills the panels from the recorded builder
		 * state, and then applies the cancel settings and the window width.
		 */
		public CommonDialog create() {
			mDialog = new CommonDialog(mContext,R.style.PopDialog);
			
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_common, null);
			
			mDialog.setContentView(contentView);
			// The layout root is cast to ViewGroup, and index 0 places the custom view ahead of
			// the layout's own children, at the top.
			if (mCustomView != null) {
				((ViewGroup) contentView).addView(mCustomView, 0);
			}
			
			setupIconPanel(contentView);
			setupButtonPanel(contentView);
			setupContentPanel(contentView);
			
			// A listener is attached only if one was set, so otherwise the dialog's default cancel
			// handling stays in place.
			if (mCancelListener != null) {
				mDialog.setOnCancelListener(mCancelListener);
			}
		
			setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			setupWindowParams();
			return mDialog;
		}
		
		private void setupWindowParams(){
			WindowManager wManager = mDialog.getWindow().getWindowManager();
			// This is the display width in pixels. Only the width is overridden, so the height
			// keeps whatever the window attributes already hold; on a 1080-pixel-wide display,
			// lp.width becomes 1080.
			double width = wManager.getDefaultDisplay().getWidth();
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			
			lp.width = (int)width;
			mDialog.getWindow().setAttributes(lp);
		}
		
		private void setupContentPanel(View contentView){

			mMessageTextView = (TextView)contentView.findViewById(R.id.tv_message);
			mTitleTextView = (TextView)contentView.findViewById(R.id.tv_title);
			
			// A null title or message leaves the layout's own text untouched.
			if (mTitleText != null) {
				mTitleTextView.setText(mTitleText);
			}
			
			if (mMessageText != null) {
				mMessageTextView.setText(mMessageText);
			}

		}
		private void setupButtonPanel(View contentView) {
			mButtonPanel = (LinearLayout)contentView.findViewById(R.id.buttonLayout);
			mPositiveButton = (Button)contentView.findViewById(R.id.btn_positive);
			mNegativeButton = (Button)contentView.findViewById(R.id.btn_negative);
			mNeutralButton = (Button)contentView.findViewById(R.id.btn_neutral);
			
			boolean hasPositiveButton = false;
			boolean hasNegativeButton = false;
			boolean hasNeutralButton = false;
			
			// TextUtils.isEmpty treats null and "" alike, so a button with empty text is GONE even
			// when a listener was given, while a visible button needs no listener.
			if (!TextUtils.isEmpty(mPositiveText)) {
				hasPositiveButton = true;
				mPositiveButton.setVisibility(View.VISIBLE);
				mPositiveButton.setText(mPositiveText);
				mPositiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The listener runs before dismiss(), while the dialog is still showing,
						// and dismiss() follows regardless, so the listener cannot keep the dialog
						// open. The negative, neutral and icon handlers work the same way.
						if (mPositiveButtonListener != null) {
							mPositiveButtonListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
						}
						mDialog.dismiss();
					}
				});
			} else {
				mPositiveButton.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(mNegativeText)) {
				hasNegativeButton = true;
				mNegativeButton.setVisibility(View.VISIBLE);
				mNegativeButton.setText(mNegativeText);
				mNegativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (mNegativeButtonListener != null) {
							mNegativeButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
						}
						mDialog.dismiss();
					} 
				});
			} else {
				mNegativeButton.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(mNeutralText)) {
				hasNeutralButton = true;
				mNeutralButton.setVisibility(View.VISIBLE);
				mNeutralButton.setText(mNeutralText);
				mNeutralButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (mNeutralButtonListener != null) {
							mNeutralButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
						}
						mDialog.dismiss();
					} 
				});
			} else {
				mNeutralButton.setVisibility(View.GONE);
			}
			
			// When no text button is shown, the whole button bar is hidden so no empty row
			// remains.
			if(!hasNegativeButton && !hasPositiveButton && !hasNeutralButton) {
				mButtonPanel.setVisibility(View.GONE);
				return;
			}
			
		}
		private void setupIconPanel(View contentView) {
			mPositiveIconLinearLayout = (LinearLayout)contentView.findViewById(R.id.linearlayout_positive);
			mNegativeIconLinearLayout = (LinearLayout)contentView.findViewById(R.id.linearlayout_negative);
			mPositiveIcon = (Button)contentView.findViewById(R.id.icon_positive);
			mNegativeIcon = (Button)contentView.findViewById(R.id.icon_negative);
			
			boolean hasPositiveButton = false;
			boolean hasNegativeButton = false;
			
			// Each icon is handled only if the layout contains it; a missing view is skipped
			// rather than dereferenced.
			if(mPositiveIcon!=null){
				mPositiveIcon.setVisibility(View.VISIBLE);
				// When no resource was set, the wrapper layout is hidden, not just the icon, so
				// its space is freed.
				if(resIdForPositiveIcon != 0){
					hasPositiveButton = true;
					mPositiveIcon.setBackgroundResource(resIdForPositiveIcon);				
					mPositiveIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (mPositiveIconListener != null) {
								mPositiveIconListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
							}
							mDialog.dismiss();
						}
					});
				}else{
					mPositiveIconLinearLayout.setVisibility(View.GONE);
				}
			}
			
			if(mNegativeIcon!=null){
				mNegativeIcon.setVisibility(View.VISIBLE);
				if(resIdForNegativeIcon != 0){
					hasNegativeButton = true;
					mNegativeIcon.setBackgroundResource(resIdForNegativeIcon);				
					mNegativeIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (mNegativeIconListener != null) {
								mNegativeIconListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
							}
							mDialog.dismiss();
						}
					});
				}else{
					mNegativeIconLinearLayout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Always builds a fresh dialog through create() before showing it, so calling create() and
		 * then show() produces two dialogs.
		 */
		public CommonDialog show() {
			mDialog = create();
			mDialog.show();
			return mDialog;
		}
		
		/**
		 * Returns null when the context is null or the lookup throws, for example on an unknown
		 * resource id; the error is logged and not rethrown.
		 */
		private CharSequence getText(Context context, int resId) {
			CharSequence cs = null;
			try {
				if (context != null) {
					cs = context.getText(resId);
				}
			}catch (Exception e){
				Log.e("test", "getText exception: "+e.getMessage());
			}
			return cs;
		}
		
	}
}
