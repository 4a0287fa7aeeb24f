/*
 * Fills one "liked" message row in the sales feed. The constructor inflates item_sell_message for
 * the parent without attaching it and binds the fields. setValue writes the sender, the time and a
 * fixed like text, a summary of the liked dynamic, the sender's avatar and the dynamic's first
 * image. Clicking the image area opens the dynamic's detail screen, and the comment button opens
 * it with input shown. The dynamic may be null, but the sender must resolve to a contact.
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
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.BusinessDynamicDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ImageUri;

public class BusinessApplaudViewHolder {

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
    private ViewGroup mParentView;

    private View mRootView;

    public BusinessApplaudViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        mRootView = inflaterRootView();
        ButterKnife.bind(this, mRootView);
    }

    View inflaterRootView() {
        // The parent with attachToRoot false gives the root the parent's layout params and leaves
        // adding the view, via getView, to the caller.
        return LayoutInflater.from(mContext).inflate(R.layout.item_sell_message, mParentView, false);
    }


    public void setValue(MessageDALEx message, final BizDynamicDALEx dynamic) {
        // The sender number is turned into a string for the query; the result is used below
        // without a null check, so a contact must exist.
        ContactDALEx sender = ContactDALEx.get().queryByUsernumber(String.valueOf(message.getSender()));

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Reset to the placeholder first, so a contact with no logo URL does not keep an image
        // from an earlier setValue on this holder.
        itemSellIcon.setImageResource(R.drawable.img_contact_default);
        itemSellSendTime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", message.getSendtime()));
        itemSellSender.setText(sender.getUsername());
        itemSellContent.setText("点了赞！");
        if (dynamic != null) {
            // With text, the row reads "Name：text" with a full-width colon; without text, the
            // author is the bare name and the summary is 的 plus the type name matched from the
            // activity type id.
            if (!TextUtils.isEmpty(dynamic.getXwcontent())) {
                itemSellAuthor.setText(dynamic.getXwsendername() + "：");
                itemSellSummary.setText(dynamic.getXwcontent());
            } else {
                itemSellAuthor.setText(dynamic.getXwsendername());
                itemSellSummary.setText("的" + IDynamic.DynamicType.match(dynamic.getXwactivityTypeid()).getName());
            }
        } else {
            // Cleared so that text from an earlier call does not remain; the missing dynamic's
            // entity id is logged at debug level.
            itemSellAuthor.setText("");
            itemSellSummary.setText("");
            Log.d(getClass().getSimpleName(), "dynamicid " + message.getEntityid());
        }

        itemSellImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dynamic is captured as final, so the click uses the object passed to this call.
                if (null != dynamic) {
                    Intent intent = new Intent(mContext, BusinessDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    mContext.startActivity(intent);
                }
            }
        });

        if (sender.getLogourl() != null) {
            // Caches in memory and on disk and decodes as RGB_565, which uses 2 bytes per pixel
            // instead of 4. Corners are rounded with radius 5.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(5)).build();
            // URLs starting with "headimg" go to the loader unchanged; any other URL is wrapped
            // with the THUM scheme first.
            if (sender.getLogourl().startsWith("headimg")) {
                imageLoader.displayImage(sender.getLogourl(), itemSellIcon, options);
            } else {
                imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(sender.getLogourl()), itemSellIcon, options);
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
                Intent intent = new Intent(mContext, BusinessDynamicDetailActivity.class);
                // Same detail screen as the image area, with showInput set to true.
                intent.putExtra("dynamic", dynamic);
                intent.putExtra("showInput", true);
                mContext.startActivity(intent);
            }
        });
    }

    public View getView() {
        return mRootView;
    }
}
