/*
 * Bottom-anchored dialog for entering a comment or other labelled text and submitting it through a
 * caller's OnSubmitAction. show(tag, label, action) stores the action and label, keeps any draft
 * only when the same tag is shown again, and opens the dialog. The send button checks for
 * non-empty text and an available network, then runs a SimpleDialogTask that calls onSubmit and
 * maps the returned string to onResult. onCreate runs on the first show(), after the label is set,
 * so the hint already includes it.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.CommonUtil;

public class CommentAddView extends Dialog implements View.OnClickListener{

	public interface OnSubmitAction {

		/**
		 * Returns a status string: "200" means success, other non-empty text is an error message,
		 * and null or empty is reported as a network failure.
		 */
		public String onSubmit(String text);

		public void onResult(boolean result,String errormsg);
	}

	private TextView btn_submit;
	private EditText et_comment;

	private String tag;
	private String label;
	private OnSubmitAction onSubmitAction;

	public CommentAddView(Context context) {
		super(context,R.style.CommentAddViewDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_add);
		// Full width, content height and bottom gravity make the dialog sit along the bottom edge
		// of the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(wlp);
		setCanceledOnTouchOutside(true);
		btn_submit = (TextView) findViewById(R.id.comment_add_send);
		btn_submit.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.comment_add_edt);
		et_comment.setHint("请输入"+label+"内容");
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the IME done action, a newline is appended to non-empty text; returning false
				// lets the editor continue its default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					String value = et_comment.getText().toString();
					if(!TextUtils.isEmpty(value)){
						et_comment.setText(value + "\n");
					}
				}
				return false;
			}
		});
		et_comment.requestFocus();
		keyboardControl(true, et_comment);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.comment_add_send:

					// validate() returns an empty string when the input is acceptable, otherwise a
					// message for the user.
					String validate = validate();

				if(!TextUtils.isEmpty(validate())){
					onSubmitAction.onResult(false,validate);
				}else if(onSubmitAction != null){
					// The task is built on the application-wide context, so that context must be a
					// BasicSherlockActivity.
					new SimpleDialogTask((BasicSherlockActivity) CrmAppContext.getContext()) {
						@Override
						public Object onAsync() {
							return onSubmitAction.onSubmit(et_comment.getText().toString());
						}

						@Override
						public void onResult(Object obj) {
							String result = (String) obj;
							// On success the draft is cleared before dismissing, so the next show
							// with the same tag starts empty.
							if ("200".equals(result)) {
								onSubmitAction.onResult(true,null);
								clearContent();
								dismiss();
							} else if(!TextUtils.isEmpty(result)){
								onSubmitAction.onResult(false,result);
							}else {
								onSubmitAction.onResult(false,"提交失败，请检查网络");
							}
						}
					}.startTask("正在提交"+label+"，请稍候...");

				}
				break;
		}
	}
	/**
	 * Emptiness is checked before the network, so blank input reports missing content even when
	 * offline; the text is trimmed only for this check.
	 */
	private String validate() {
		String content = et_comment.getText().toString().trim();
		String validate = "";
		if (TextUtils.isEmpty(content)) {
			validate =  "请输入"+label+"内容";
		} else if(!CommonUtil.isNetworkAvailable(getContext())){
			validate = getContext().getString(R.string.network_failed);
		}
		return validate;
	}

	private void clearContent(){
		if(et_comment != null) et_comment.setText("");
	}

	public void show(String tag,OnSubmitAction onSubmitAction){
		// Uses the default label for callers that only pass a tag.
		show(tag,"评论",onSubmitAction);
	}
	public void show(String tag ,String label,OnSubmitAction onSubmitAction){
		this.onSubmitAction = onSubmitAction;

		// Reusing the previous tag keeps the unsent draft, a new tag clears it; tag must be
		// non-null because checkTag calls equals on it.
		if(!checkTag(tag)){
			clearContent();
		}
		this.tag = tag;
		this.label = label;
		if(TextUtils.isEmpty(label)){
		}
		// onCreate runs only once, so the keyboard is requested again on every later show.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				if(et_comment!=null) keyboardControl(true, et_comment);
			}
		});
		show();
	}


	/**
	 * Clears focus and hides the soft keyboard before dismissing, so the keyboard does not stay
	 * open over the screen below.
	 */
	@Override
	public void hide() {
		et_comment.clearFocus();
		keyboardControl(false, et_comment);
		dismiss();
	}

	private boolean checkTag(String tag){
		return tag.equals(this.tag);
	}

	private void keyboardControl(boolean show, EditText editText) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(editText, 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
