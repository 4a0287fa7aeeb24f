/*
 * Shows one comment row in the sales feed. The constructor inflates item_sell_message for the
 * parent without attaching it and binds the fields. setValue writes the commenter, time and
 * comment text from the comment record, a summary of the commented dynamic, the commenter's avatar
 * and the dynamic's first image. Both click targets do nothing when the dynamic is null. When no
 * contact matches the commenter, the avatar stays on the placeholder.
 */
package net.quarora.crm.ui.adapter.sell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.BusinessDynamicDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ImageUri;

public class BusinessCommentViewHolder {


    @Bind(R.id.item_sell_author)
    TextView itemSellAuthor;
    @Bind(R.id.item_sell_commentbtn)
    LinearLayout itemSellCommentbtn;
    @Bind(R.id.item_sell_content)
    TextView itemSellContent;
    @Bind(R.id.item_sell_icon)
    ImageView itemSellIcon;
    @Bind(R.id.item_sell_imglayout)
    LinearLayout itemSellImgLayout;
    @Bind(R.id.item_sell_photo)
    ImageView itemSellPhoto;
    @Bind(R.id.item_sell_sendtime)
    TextView itemSellSendTime;
    @Bind(R.id.item_sell_sender)
    TextView itemSellSender;
    @Bind(R.id.item_sell_summary)
    TextView itemSellSummary;


    private Context mContext;
    private ViewGroup mList;
    private View mRootView;


    public BusinessCommentViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mList = parentView;
        mRootView = inflaterRootView();

        ButterKnife.bind(this, mRootView);
    }

    View inflaterRootView() {
        // attachToRoot false keeps the row out of the parent while still using the parent's layout
        // params; callers add it through getView.
        return LayoutInflater.from(mContext).inflate(R.layout.item_sell_message, mList, false);
    }


    public void setValue(CommentDALEx comment, final BizDynamicDALEx dynamic) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Placeholder first, so a missing contact or logo does not leave an image from an earlier
        // call on this holder.
        itemSellIcon.setImageResource(R.drawable.img_contact_default);
        // Name and time come from the comment itself, not a contact lookup, so they show even when
        // no contact matches.
        itemSellSendTime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", comment.getXwsendtime()));
        itemSellSender.setText(comment.getXwsendername());
        itemSellContent.setText(comment.getXwcontent());

        // The listener is replaced on each call and checks the captured dynamic when clicked.
        itemSellImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dynamic) {
                    Intent intent = new Intent(mContext, BusinessDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    mContext.startActivity(intent);
                }
            }
        });

        if (dynamic != null) {
            // Example: content "Great deal" gives author "Name：" and summary "Great deal"; empty
            // content gives author "Name" and summary 的 plus the matched type name.
            if (!TextUtils.isEmpty(dynamic.getXwcontent())) {
                itemSellAuthor.setText(dynamic.getXwsendername() + "：");
                itemSellSummary.setText(dynamic.getXwcontent());
            } else {
                itemSellAuthor.setText(dynamic.getXwsendername());
                itemSellSummary.setText("的" + IDynamic.DynamicType.match(dynamic.getXwactivityTypeid()).getName());
            }
        } else {
            itemSellAuthor.setText("");
            itemSellSummary.setText("");
            // The comment's dynamic id is logged at debug level when its dynamic was not supplied.
            Log.d(getClass().getSimpleName(), "dynamicid " + comment.getXwdynamicid());
        }

        // Appending "" converts the sender number to a string; a null contact or null logo URL
        // skips the avatar load.
        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(comment.getXwsender() + "");
        if (contact != null && contact.getLogourl() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(5)).build();
            // A "headimg" prefix goes to the loader as is; other URLs are wrapped with the THUM
            // scheme.
            if (contact.getLogourl().startsWith("headimg")) {
                imageLoader.displayImage(contact.getLogourl(), itemSellIcon, options);
            } else {
                imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(contact.getLogourl()), itemSellIcon, options);
            }
        }
        if (dynamic != null) {
            ImageUri imageUri = new ImageUri("", dynamic.getXwimage1(), dynamic.getXwimageFilePath1());
            if (TextUtils.isEmpty(imageUri.uploadUrl) && TextUtils.isEmpty(imageUri.uri)) {
                itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);
            } else {
                imageLoader.displayImage(TextUtils.isEmpty(imageUri.uploadUrl) ? ImageDownloader.Scheme.FILE.wrap(imageUri.uri) : ImageDownloader.Scheme.THUM.wrap(imageUri.uploadUrl), itemSellPhoto);
            }
        } else {
            itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);
        }

        itemSellCommentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the image area, this also passes showInput true to the detail screen.
                if (null != dynamic) {
                    Intent intent = new Intent(mContext, BusinessDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    intent.putExtra("showInput", true);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public View getView() {
        return mRootView;
    }
}
