package net.quarora.crm.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import net.quarora.crm.R;

/**
 * Shows a comment as "sender: content" with the sender in font_blue and the rest in gray_font_2.
 * Copying puts only the content on the clipboard, or the displayed text when no content was set.
 */
public class CommentCopyTextView extends CopyTextView {
    private String content;

    public CommentCopyTextView(Context context) {
        super(context);
    }

    public CommentCopyTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }


    public void setComment(String sendername,String content){

        // Kept apart from the displayed text so a copy leaves out the sender prefix.
        this.content = content;
        this.setTextSize(13);
        this.setPadding(0,5,0,0);
        String commentText = sendername + ": "+content;
        SpannableStringBuilder builder = new SpannableStringBuilder(commentText);
//发送者名字蓝色，内容灰色
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_blue));
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.gray_font_2));
        builder.setSpan(blueSpan, 0, sendername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For sender "Ann" and content "hi" the text is "Ann: hi"; blue covers 0–3 ("Ann"), gray
        // covers 4–7 (" hi"), and the colon at index 3 gets neither span.
        builder.setSpan(blackSpan,sendername.length()+1,commentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(builder);
    }

    @SuppressLint("NewApi")
    @Override
    protected void copyText() {
        try {
            ClipboardManager clipManager = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // From Honeycomb on, the text is copied as ClipData and empty content falls back to
            // the shown text; older versions copy content directly with setText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                if (TextUtils.isEmpty(content)){
                    content = this.getText().toString();
                }
                ClipData clip = ClipData.newPlainText("text", content);
                clipManager.setPrimaryClip(clip);
            } else {
                clipManager.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
