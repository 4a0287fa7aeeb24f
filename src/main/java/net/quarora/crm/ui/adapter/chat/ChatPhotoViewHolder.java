/*
 * Binds an image message. The image address comes from the record's parsed content under the URL
 * key; an own message prefers the local file of its file record, falls back to the failure image
 * when the address is empty, and otherwise loads the address through the THUM scheme, while
 * another party's message uses only the last two choices. Each bind builds an intent for
 * ImagePreviewActivity carrying the chosen address and whether it is local, and a tap on the
 * picture starts it. Loaded bitmaps are resized and rounded by PhotoDisplayer, and a shared
 * listener fades each address in the first time it loads.
 */
package net.quarora.crm.ui.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.util.PhotoUtils;

/**
 * 会话：图片消息
 */
public class ChatPhotoViewHolder extends ChatBaseViewHolder {
    ImageView iv_friendcontent_pic;
    ImageView iv_mycontent_pic;
    DisplayImageOptions options_friend;
    DisplayImageOptions options_my;
    AnimateFirstDisplayListener animateFirstDisplayListener;

    public ChatPhotoViewHolder(Context c, String chattype, BaseAdapter ba, List<ChatMessageDALEx> da) {
        super(c, chattype, ba, da);
        this.setResource(R.layout.item_chatroom_photo);

        // Left-side images serve other parties and right-side images serve own messages; both
        // option sets cache in memory and on disk and draw through PhotoDisplayer.
        options_friend = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_upload_default_left) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_upload_fail_left) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_upload_fail_left) // 设置图片加载/解码过程中错误时候显示的图片
                .displayer(new PhotoDisplayer())
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        options_my = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_upload_default_right) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_upload_fail_right) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_upload_fail_right) // 设置图片加载/解码过程中错误时候显示的图片
                .displayer(new PhotoDisplayer())
                .cacheOnDisc(true)
                .cacheInMemory(true).build(); // 创建配置过得DisplayImageOption对象

        animateFirstDisplayListener = new AnimateFirstDisplayListener();
    }

    @Override
    public void setValue(int position, final View convertView, final ChatMessageDALEx record) {
        super.setValue(position, convertView, record);
        String url = (String) ChatMessageDALEx.get().paresContent(record).get("URL");
        boolean isMy = String.valueOf(record.getXwsender()).equals(lastAccount) ? true : false;
        // Null and the empty string both count as no address.
        final boolean isEmpty = url == null || url.equals("") ? true : false;
        try {
            // A new intent is built on each bind and captured by the click listener below, so a
            // tap opens what this bind chose; uris is always a one-element array.
            final Intent i = new Intent();
            i.setClass(context, ImagePreviewActivity.class);

            if (isMy) {
                // The placeholder is set first so that a picture from an earlier bind of this view
                // is not left showing while the new one loads.
                iv_mycontent_pic.setImageResource(R.drawable.img_upload_default_right);
                // When a file record exists but the file is gone, the remote URL or the empty
                // placeholder is used instead.
                FileDALEx dalex = record.getFileDALEx();
                // A local file is used before any address and is sent to the preview with isLocal
                // set to true.
                if (dalex != null && dalex.isFileExists(dalex)) {
                    imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(dalex.getPath()), iv_mycontent_pic, options_my, animateFirstDisplayListener);
                    i.putExtra("uris", new String[]{dalex.getPath()});
                    i.putExtra("isLocal", true);
                } else if (isEmpty) {// 空的
                    iv_mycontent_pic.setImageResource(R.drawable.img_upload_fail_right);
                    i.putExtra("uris", new String[]{""});
                    i.putExtra("isLocal", false);
                } else {// 远程URL
                    // This load passes no listener, so the first-display fade is not applied to
                    // remote own images.
                    imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), iv_mycontent_pic, options_my);
                    i.putExtra("uris", new String[]{url});
                    i.putExtra("isLocal", false);
                }

                iv_mycontent_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(i);
                    }
                });
            } else {
                iv_friendcontent_pic.setImageResource(R.drawable.img_upload_default_left);
                // Another party's picture never comes from a local file, only from the address.
                if (isEmpty) {
                    iv_friendcontent_pic.setImageResource(R.drawable.img_upload_fail_left);
                    i.putExtra("uris", new String[]{""});
                    i.putExtra("isLocal", false);
                } else {
                    imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), iv_friendcontent_pic, options_friend, animateFirstDisplayListener);
                    i.putExtra("uris", new String[]{url});
                    i.putExtra("isLocal", false);
                }

                iv_friendcontent_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(i);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
        iv_friendcontent_pic = (ImageView) view.findViewById(R.id.item_chatroom_friendcontent_pic);
        iv_mycontent_pic = (ImageView) view.findViewById(R.id.item_chatroom_mycontent_pic);
    }

    /**
     * Fades a picture in over 500 ms the first time its address finishes loading. The static
     * synchronized list is shared by every holder for the life of the process, so later loads of
     * the same address appear without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    class PhotoDisplayer implements BitmapDisplayer {

        @Override
        public void display(Bitmap bm, ImageAware imageAware, LoadedFrom arg2) {
            Bitmap photo;
            int h = bm.getHeight();
            int w = bm.getWidth();
            float dm = 250;
            float dm1 = 300;
            // The longer side decides the size. With the longer side at 250 or less it is scaled
            // up to 250, and from 250 to 300 it is kept. Above 300 a portrait or square image
            // shrinks to height 250 and a landscape image to width 300. Examples: height 100 gives
            // scale 2.5, height 600 gives about 0.417 and so 250, and width 600 gives 0.5 and so
            // 300.
            if (h >= w) {
                if (h <= dm) {
                    float scale = dm / h;
                    photo = PhotoUtils.bigNoRecycle(bm, scale);
                } else if (h <= dm1) {
                    photo = bm;
                } else {
                    float scale = dm / h;
                    photo = PhotoUtils.bigNoRecycle(bm, scale);
                }
            } else {
                if (w <= dm) {
                    float scale = dm / w;
                    photo = PhotoUtils.bigNoRecycle(bm, scale);
                } else if (w <= dm1) {
                    photo = bm;
                } else {
                    float scale = dm1 / w;
                    photo = PhotoUtils.bigNoRecycle(bm, scale);
                }
            }
            // Corners are rounded after scaling and the bitmap is set directly, so this displayer
            // adds no animation of its own.
            photo = PhotoUtils.getRoundedCornerBitmap(photo);
            imageAware.setImageBitmap(photo);
        }
    }
}
