package net.quarora.crm.ui.adapter.workflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.util.CommonUtil;

/**
 * Holds one workflow message row built from item_workflow_message, showing the message as a
 * pending item with a green status label.
 */
public class WorkflowAffairesViewHolder {

    private Context mContext;

    private View mRootView;

    @Bind(R.id.item_workflow_icon)
    ImageView itemWorkflowIcon;
    @Bind(R.id.item_workflow_sender)
    TextView itemWorkflowSender;
    @Bind(R.id.item_workflow_sendtime)
    TextView itemWorkflowSendTime;
    @Bind(R.id.item_workflow_content)
    TextView itemWorkflowContent;
    @Bind(R.id.item_workflow_status)
    TextView itemWorkflowStatus;

    public WorkflowAffairesViewHolder(Context mContext) {
        this.mContext = mContext;
        this.mRootView = inflaterRootView();
        // Binding must follow inflation because the bound views are looked up inside mRootView;
        // the fields stay null until this runs.
        ButterKnife.bind(this, mRootView);
    }

    View inflaterRootView() {
        // Inflated with no parent, so the row is not attached here and the caller decides where it
        // goes.
        return LayoutInflater.from(mContext).inflate(R.layout.item_workflow_message, null, false);
    }

    public void setValue(MessageDALEx message) {
        ImageLoader imgLoader = ImageLoader.getInstance();
        // Reset to the default icon first, so a reused row never keeps the previous sender's image
        // when no contact is found or the load is still pending.
        itemWorkflowIcon.setImageResource(R.drawable.img_contact_default);
        itemWorkflowSendTime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", message.getSendtime()));
        itemWorkflowContent.setText(message.getContent());
        itemWorkflowStatus.setText("待办");
        itemWorkflowStatus.setTextColor(mContext.getResources().getColor(R.color.green));
        // The sender number is turned into a string for the lookup; when no contact matches, the
        // sender text stays empty and the icon stays the default.
        itemWorkflowSender.setText("");
        ContactDALEx contactDALEx = ContactDALEx.get().queryByUsernumber(message.getSender() + "");
        if (contactDALEx != null) {
            itemWorkflowSender.setText(contactDALEx.getUsername());
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .build();

            // Logo paths starting with "headimg" go to the loader as they are; any other path is
            // wrapped in the THUM scheme first.
            if (contactDALEx.getLogourl().startsWith("headimg")) {
                imgLoader.displayImage(contactDALEx.getLogourl(), itemWorkflowIcon, defaultOptions);
            } else {
                imgLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(contactDALEx.getLogourl()), itemWorkflowIcon, defaultOptions);
            }
        }
    }

    public View getView() {
        return mRootView;
    }


}
