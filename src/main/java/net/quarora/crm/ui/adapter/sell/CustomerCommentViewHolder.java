/*
 * Fills the same row layout as the applaud holder, but from a CommentDALEx. The sender name,
 * comment text and formatted time come straight from the comment, and the avatar is passed to
 * IconImageView.setIcon after a contact lookup. The dynamic part (author and summary, photo, and
 * two click targets opening CustomerDynamicDetailActivity) follows the same rules as the applaud
 * row, and a missing dynamic is logged with the comment's dynamic id. The constructor inflates and
 * binds, setValue fills, and getView returns the root.
 */
package net.quarora.crm.ui.adapter.sell;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.CustomerDynamicDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.imageview.IconImageView;

public class CustomerCommentViewHolder {
    private Context mContext;
    private View mRootView;
    /**
     * Parent used only for layout params during inflation.
     */
    private ViewGroup mList;

    @Bind(R.id.item_sell_icon)
    IconImageView itemSellIcon;

    @Bind(R.id.item_sell_sender)
    TextView itemSellSender;

    @Bind(R.id.item_sell_sendtime)
    TextView itemSellSendTime;

    @Bind(R.id.item_sell_content)
    TextView itemSellContent;

    @Bind(R.id.item_sell_photo)
    ImageView itemSellPhoto;

    @Bind(R.id.item_sell_author)
    TextView itemSellAuthor;

    @Bind(R.id.item_sell_summary)
    TextView itemSellSummary;

    @Bind(R.id.item_sell_imglayout)
    LinearLayout itemSellImgLayout;

    @Bind(R.id.item_sell_commentbtn)
    LinearLayout itemSellCommentbtn;


    /**
     * Inflation must come before binding, because the views are looked up inside mRootView.
     */
    public CustomerCommentViewHolder(Context context, ViewGroup parentView, String summaryid) {
        this.mContext = context;
        this.mList = parentView;

        mRootView = inflaterRootView();
        ButterKnife.bind(this, mRootView);

    }

    View inflaterRootView() {
        // attachToRoot is false, so the caller adds the row via getView.
        return LayoutInflater.from(mContext).inflate(R.layout.item_sell_message, mList, false);
    }

    public void setValue(CommentDALEx comment, CustomerDynamicDALEx dynamic) {
        // The icon is reset to the default image on every fill; setIcon below replaces it only
        // when a contact is found.
        itemSellIcon.setReadOnly(true);
        itemSellIcon.setImageResource(R.drawable.img_contact_default);
        // Unlike the applaud row, the sender name comes from the comment itself, not from a
        // contact lookup.
        itemSellSender.setText(comment.getXwsendername());
        itemSellContent.setText(comment.getXwcontent());
        // The time is formatted with no empty check, unlike the applaud row, which skips an empty
        // time.
        itemSellSendTime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", comment.getXwsendtime()));

        // The listener captures dynamic; when it is null, a click does nothing.
        itemSellImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamic != null) {
                    Intent intent = new Intent(mContext, CustomerDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    mContext.startActivity(intent);
                }
            }
        });

        if (dynamic != null) {
            // With content, the author gets an escaped suffix and the summary shows the content.
            // Without it, the summary is an escaped prefix plus the matched type's name.
            if (!TextUtils.isEmpty(dynamic.getXwcontent())) {
                itemSellAuthor.setText(dynamic.getXwsendname() + "\uff1a");
                itemSellSummary.setText(dynamic.getXwcontent());
            } else {
                itemSellAuthor.setText(dynamic.getXwsendname());
                itemSellSummary.setText("\u7684" + IDynamic.DynamicType.match(dynamic.getXwdynamictype()).getName());
            }
        } else {
            itemSellAuthor.setText("");
            itemSellSummary.setText("");
            // The tag is the runtime simple class name, and the message carries the comment's
            // dynamic id, showing which dynamic could not be supplied.
            Log.d(CustomerCommentViewHolder.this.getClass().getSimpleName(), "dynamicid " + comment.getXwdynamicid());
        }


        // The sender value is made a string by concatenation, e.g. 1024 becomes "1024". When no
        // contact matches, the default icon stays.
        ContactDALEx contactEx = ContactDALEx.get().queryByUsernumber(comment.getXwsender() + "");
        if (contactEx != null) {
            itemSellIcon.setIcon(contactEx.getLogourl());
        }

        if (dynamic != null) {
            // The upload URL is preferred and wrapped with THUM. Otherwise the local uri is
            // wrapped as a file URI. If both are empty, the placeholder drawable is used.
            ImageUri imageUri1 = new ImageUri("", dynamic.getXwimage1(), dynamic.getXwimageFilePath1());
            if (TextUtils.isEmpty(imageUri1.uploadUrl) && TextUtils.isEmpty(imageUri1.uri))
                itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);
            else {
                String uploadUrl;
                if (TextUtils.isEmpty(imageUri1.uploadUrl))
                    uploadUrl = ImageDownloader.Scheme.FILE.wrap(imageUri1.uri);
                else
                    uploadUrl = ImageDownloader.Scheme.THUM.wrap(imageUri1.uploadUrl);
                // No display options are passed, so the loader's default options apply.
                ImageLoader.getInstance().displayImage(uploadUrl, itemSellPhoto);
            }
        } else
            itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);

        // This is the same as the image-layout click plus showInput=true.
        itemSellCommentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamic != null) {
                    Intent intent = new Intent(mContext, CustomerDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    intent.putExtra("showInput", true);
                    mContext.startActivity(intent);
                }
            }
        });
    }


    /**
     * Returns the row inflated in the constructor.
     */
    public View getView() {
        return mRootView;
    }
}
