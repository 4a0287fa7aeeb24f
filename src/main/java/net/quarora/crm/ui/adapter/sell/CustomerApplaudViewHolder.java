/*
 * Builds one list row that shows a message about a customer dynamic. The constructor inflates
 * item_sell_message without attaching it and binds its views. setValue then fills the sender, time
 * and a fixed text from a MessageDALEx, and the author, summary, photo and two click targets from
 * an optional CustomerDynamicDALEx. getView hands the root to the caller to add to a list.
 * setValue may be called again to refill the same row: it resets the icon, texts and photo and
 * replaces both listeners, except that an empty send time leaves the old time in place.
 */
package net.quarora.crm.ui.adapter.sell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.CustomerDynamicDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ImageUri;

public class CustomerApplaudViewHolder {

    private Context mContext;
    private View mRootView;
    /**
     * Parent used only to give the inflated row its layout parameters.
     */
    private ViewGroup mList;

    @Bind(R.id.item_sell_icon)
    ImageView itemSellIcon;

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
     * Binding must follow inflation, because ButterKnife looks the fields up inside mRootView.
     */
    public CustomerApplaudViewHolder(Context context, ViewGroup parentView, String summaryid) {
        this.mContext = context;
        this.mList = parentView;

        mRootView = inflaterRootView();
        ButterKnife.bind(this, mRootView);

    }

    View inflaterRootView() {
        // attachToRoot is false, so the row takes the parent's layout params but is not added to
        // it; the caller adds it through getView.
        return LayoutInflater.from(mContext).inflate(R.layout.item_sell_message, mList, false);
    }

    public void setValue(MessageDALEx msg, CustomerDynamicDALEx dynamic) {

        // The sender value is turned into a string by concatenation, e.g. 1024 becomes "1024". If
        // no contact matches, contactEx is null, and later steps check for that.
        ContactDALEx contactEx = ContactDALEx.get().queryByUsernumber(msg.getSender()+"");
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // The default icon is set first, so a row without a contact logo never keeps an earlier
        // image. The loader below replaces it when a logo URL exists.
        itemSellIcon.setImageResource(R.drawable.img_contact_default);

        // When the send time is empty, the time view is left untouched rather than cleared.
        if (!TextUtils.isEmpty(msg.getSendtime()))
            itemSellSendTime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", msg.getSendtime()));

        itemSellSender.setText(contactEx != null ? contactEx.getUsername() : "");

        // The content is a fixed escaped string and is not taken from msg.
        itemSellContent.setText("\u70b9\u4e86\u8d5e\uff01");

        // The listener captures the dynamic parameter; when it is null, a click does nothing.
        // putExtra with an object requires the dynamic to be Serializable or Parcelable.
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
            // If the dynamic has content, the author gets an escaped suffix and the summary shows
            // the content. Otherwise the author stands alone and the summary is an escaped prefix
            // plus the name of the type matched from the dynamic's type value.
            if (!TextUtils.isEmpty(dynamic.getXwcontent())) {
                itemSellAuthor.setText(dynamic.getXwsendname()+ "\uff1a");
                itemSellSummary.setText(dynamic.getXwcontent());
            } else {
                itemSellAuthor.setText(dynamic.getXwsendname());
                itemSellSummary.setText("\u7684" + IDynamic.DynamicType.match(dynamic.getXwdynamictype()).getName());
            }
        } else {
            itemSellAuthor.setText("");
            itemSellSummary.setText("");
        }

        if (contactEx != null && contactEx.getLogourl() != null) {
            // Memory and disk caching are on. RGB_565 uses 2 bytes per pixel instead of 4, and
            // corners are rounded with a 5-pixel radius.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .build();
            // URLs starting with "headimg" are loaded as they are; any other URL is wrapped with
            // the THUM scheme first.
            if (contactEx.getLogourl().startsWith("headimg")) {
                imageLoader.displayImage(contactEx.getLogourl(), itemSellIcon, options);
            } else {
                imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(contactEx.getLogourl()), itemSellIcon, options);
            }
        }

        if (dynamic != null) {
            ImageUri imageUri1 = new ImageUri("", dynamic.getXwimage1(), dynamic.getXwimageFilePath1());
            if (TextUtils.isEmpty(imageUri1.uploadUrl) && TextUtils.isEmpty(imageUri1.uri))
                itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);
            else {
                String picurl;
                if (TextUtils.isEmpty(imageUri1.uploadUrl))
                    picurl = ImageDownloader.Scheme.FILE.wrap(imageUri1.uri);
                else
                    picurl = ImageDownloader.Scheme.THUM.wrap(imageUri1.uploadUrl);
                // No options are passed, so the loader's defaults apply here, unlike the icon
                // above.
                imageLoader.displayImage(picurl, itemSellPhoto);
            }
        } else
            itemSellPhoto.setImageResource(R.drawable.img_sell_summry_default);

        // This behaves like the image-layout click but also adds showInput=true, which is the only
        // difference between the two.
        itemSellCommentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamic != null) {
                    Intent intent = new Intent(mContext, CustomerDynamicDetailActivity.class);
                    intent.putExtra("dynamic", dynamic);
                    intent.putExtra("showInput",true);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the view inflated in the constructor, which is never null after construction.
     */
    public View getView() {
        return mRootView;
    }
}
