/*
 * Binds one non-system business-opportunity dynamic (a feed entry) to a reusable list row that it
 * inherits from DynamicCommonViewHolder, and wires up the row's clicks. setValue is the entry
 * point. It loads the related BusinessDALEx into mBusiness for showEntity to use. It then fills
 * the text, location, images, applause and comments. It also installs click handlers that open a
 * detail screen or a plugin page, depending on the dynamic's type code. Applause and new comments
 * are written to the dalex's in-memory lists and to local storage or a service. The row is then
 * redrawn from those lists and MessageObserver is notified. Because a holder is rebound with new
 * data, several helpers reset the views they own before filling them.
 */
package net.quarora.crm.ui.adapter.dynamic.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.BusinessWinInfoActivity;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.ui.RepaymentInfoActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicCommonViewHolder;
import net.quarora.crm.ui.map.MapDisplayActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.ImageUri;

public class BusinessDynamicCommonViewHolder extends DynamicCommonViewHolder {

    /**
     * Opportunity record looked up by the dynamic's opportunity id in setValue. showEntity passes
     * it as the "business" extra, so it is null until setValue has run.
     */
    private BusinessDALEx mBusiness;

    public BusinessDynamicCommonViewHolder(Context context, ViewGroup parentView, BaseAdapter adapter, Handler handler) {
        super(context, parentView, adapter, handler);
    }

    /**
     * The orange marker drawable and the matching color below mark opportunity rows; the system
     * holder returns the same pair.
     */
    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_orange);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.orange_crm);
    }

    /**
     * Opens BusinessDynamicActivity for the row's opportunity, so setValue must have stored
     * mBusiness first.
     */
    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, BusinessDynamicActivity.class);
        intent.putExtra("business", mBusiness);
        mContext.startActivity(intent);
    }

    /**
     * The incoming name is shown after a full-width colon, next to the fixed label text.
     */
    @Override
    protected void setLabel(String name) {
        tv_label.setText("商机");
        tv_name.setText("：" + name);
    }

    /**
     * Rebuilds the comment list from scratch. removeAllViews runs first so that a reused row does
     * not keep an earlier item's comments, and the container is hidden when there are no comments.
     */
    private void setCommentLayout(final  BizDynamicDALEx dalex){
        layout_comment.removeAllViews();
        if (dalex.getCommentarray().size() == 0) {
            layout_comment.setVisibility(View.GONE);
        } else {
            layout_comment.setVisibility(View.VISIBLE);
            for (CommentDALEx comment : dalex.getCommentarray()) {
                TextView tv_comment = new TextView(mContext);
                tv_comment.setTextSize(13);
                tv_comment.setPadding(0, 5, 0, 0);
                String sendername = comment.getXwsendername();
                String content = comment.getXwcontent();
                // The sender name is blue and the content black. For example, sender "Li" gives
                // "Li: hi": blue covers 0–2 and black covers 3–6, so the colon at index 2 keeps
                // the view's default color.
                String commentText = sendername + ": " + content;
                SpannableStringBuilder builder = new SpannableStringBuilder(commentText);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue));
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
                builder.setSpan(blueSpan, 0, sendername.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blackSpan, sendername.length() + 1, commentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment.setText(builder);
                layout_comment.addView(tv_comment);
            }
        }
    }

    @Override
    public void initHeadView(String datePro,String dateNow){
        if(timeView!=null&&marginView!=null){
            if(!datePro.equals(dateNow)){
                timeView.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.GONE);
            }else{
                timeView.setVisibility(View.GONE);
                marginView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Binding entry point. The opportunity and the date are set for every dynamic, but system
     * dynamics stop there; every other view is filled only for non-system ones.
     */
    public void setValue(final BizDynamicDALEx dalex) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        mBusiness = BusinessDALEx.get().queryById(dalex.getXwopporid());
        tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
        if (!dalex.isSystemDynamic(dalex)) {
            //显示自定义头像
            iv_icon.setImageResource(R.drawable.img_contact_default);
            //显示发送时间
            tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
            //显示动态类型
            String type ;
            //是否属于插件动态
            if(dalex.getXwactivityTypeid() ==IDynamic.DynamicType.BusinessPlugin.code ||
                    dalex.getXwactivityTypeid() ==IDynamic.DynamicType.BusinessSystemPlugin.code){
                // Plugin dynamics are labeled with their plugin name. If that name is empty, the
                // check below falls back to the generic name of the type code, which the other
                // types use directly.
                type= dalex.getXwpluginname();
            }else{
                type=IDynamic.DynamicType.match(dalex.getXwactivityTypeid()).name;
            }
            //插件名称为空时使用动态类型名称
            if(TextUtils.isEmpty(type)){
                type =IDynamic.DynamicType.match(dalex.getXwactivityTypeid()).name;
            }
            tv_type.setText(type);
            //显示发送者姓名
            tv_sendname.setText(dalex.getXwsendername());
            //显示内容
            tv_content.setText(dalex.getXwcontent());
            // Hides the content view for null or empty text so that it takes no space.
            if (TextUtils.isEmpty(dalex.getXwcontent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
            }
            //点击事件
            setCommonLayoutClick(dalex);
            // The sender's avatar replaces the default icon only when the sender number, turned
            // into a string for queryByUsernumber, matches a locally stored contact.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber("" + dalex.getXwsender());
            if (contact != null) {
                iv_icon.setIcon(contact.getLogourl());
            }
            setLocation(dalex);
            // The divider between applause and comments appears only when both lists are
            // non-empty.
            if (dalex.getSupports().size() != 0 && dalex.getCommentarray().size() != 0) {
                line_superb.setVisibility(View.VISIBLE);
            } else {
                line_superb.setVisibility(View.GONE);
            }

            tv_superbnames.setApplaud(dalex.getSupports());
            setSuperbButton(dalex);
            setImage(dalex, imageLoader);
            setCommentLayout(dalex);
            // The listener captures this dalex, so a comment goes to the dynamic that was bound
            // when the listener was set. A later setValue replaces the listener.
            btn_addcomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CommentAddView(mContext).show(dalex.getXwoppor_activityid(), "评论", new CommentAddView.OnSubmitAction() {

                        CommentDALEx comment;

                        @Override
                        public String onSubmit(String content) {
                            // Sender details come from the locally stored contact of the last
                            // logged-in account. This expects that contact to exist and its user
                            // number to be numeric for Integer.valueOf.
                            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

                            comment = new CommentDALEx();
                            comment.setXwcommentid(UUID.randomUUID().toString());
                            comment.setCommenttype(6);
                            comment.setXwdynamicid(dalex.getXwoppor_activityid());
                            comment.setXwsender(Integer.valueOf(contact.getUsernumber()));
                            comment.setXwsendername(contact.getUsername());
                            comment.setXwsendtime(CommonUtil.getTime());
                            comment.setXwcontent(content);
                            // onResult below reads the comment field assigned here, so onSubmit
                            // must run before it. The string returned is whatever
                            // bizActivityComment reports.
                            return ServiceFactory.BusinessService.bizActivityComment(comment);
                        }

                        @Override
                        public void onResult(boolean result, String reason) {
                            // On success the comment is appended to the in-memory list and the
                            // list is redrawn locally, without reloading the dynamic. Failures
                            // show the reason through the hosting activity, which must be a
                            // BasicSherlockActivity.
                            if (result) {
                                dalex.getCommentarray().add(comment);
                                setCommentLayout(dalex);
                                MessageObserver.notifyMessageInfo(mContext, dalex.getXwoppor_activityid());
                            } else {
                                ((BasicSherlockActivity) mContext).onToastErrorMsg(reason);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The address is a semicolon-separated string, and only a three-part value shows its third
     * part. For example, "a;b;Main St" shows "Main St", while other shapes leave tv_location's
     * text unchanged. The map screen always receives the whole raw string.
     */
    private void setLocation(final BizDynamicDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getXwaddress())) {
            layout_location.setVisibility(View.GONE);
        } else {
            layout_location.setVisibility(View.VISIBLE);
            try {
                String[] locationMessage = dalex.getXwaddress().split(";");
                if (locationMessage.length == 3) {
                    String address = locationMessage[2];
                    tv_location.setText(address);
                }
                tv_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, MapDisplayActivity.class);
                        intent.putExtra("LocationInfo", dalex.getXwaddress());
                        mContext.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the applauders' names to decide whether the current user (me) has already
     * applauded; if so, the button shows the pressed image and is disabled. An applause with an
     * empty user name adds its content to the list as well as the empty name.
     */
    private void setSuperbButton(final BizDynamicDALEx dalex) {
        final List<String> sNames = new ArrayList<>();
        for (int i = 0; i < dalex.getSupports().size(); i++) {
            if (TextUtils.isEmpty(dalex.getSupports().get(i).getXwusername())) {
                sNames.add(dalex.getSupports().get(i).getContent());
            }
            sNames.add(dalex.getSupports().get(i).getXwusername());
        }

        // The names row follows tv_superbnames' visibility, which setApplaud set just before this
        // call in setValue.
        layout_sbnames.setVisibility(tv_superbnames.getVisibility());
        if (me != null && sNames.contains(me.getUsername())) {
            iv_superb.setImageResource(R.drawable.img_superb_p);
            btn_superb.setEnabled(false);
        } else {
            iv_superb.setImageResource(R.drawable.img_superb);
            btn_superb.setEnabled(true);
        }

        btn_superb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is decided by local storage, not by sNames. An applause stored for
                // this dynamic and the last account means remove; otherwise the click adds one.
                ApplaudDALEx applaud = ApplaudDALEx.get().queryByUserAndDynamic(dalex.getXwoppor_activityid(), CrmAppContext.getInstance().getLastAccount());
                if (applaud != null) {
                    ApplaudDALEx.get().deleteByUserAndDynamic(dalex.getXwoppor_activityid(), CrmAppContext.getInstance().getLastAccount());
                    // Removes only the first in-memory support whose support id matches the stored
                    // one, so the redrawn names drop exactly that entry.
                    Iterator<ApplaudDALEx> it = dalex.getSupports().iterator();
                    while (it.hasNext()) {
                        ApplaudDALEx support = it.next();
                        if (support.getXwsupportid().equals(applaud.getXwsupportid())) {
                            it.remove();
                            break;
                        }
                    }
                    sNames.remove(applaud.getContent());
                    iv_superb.setImageResource(R.drawable.img_superb);
                    // The change is queued through TaskManager, under code 101 here and under code
                    // 100 on the add path.
                    TaskManager.getInstance().runQueueTask(mContext, 101, applaud);
                } else {
                    // Without the current user's contact there is no name to record, so nothing is
                    // added.
                    if (me == null) {
                        return;
                    }
                    applaud = new ApplaudDALEx();
                    applaud.setXwusername(me.getUsername());
                    applaud.setXwbusinessid(dalex.getXwoppor_activityid());
                    applaud.setXwmainobjectid(dalex.getXwopporid());
                    applaud.setXwbusinesstype(0);
                    applaud.setXwsupportid(UUID.randomUUID().toString());
                    applaud.setMsg_key(UUID.randomUUID().toString());
                    applaud.setXwusernumber(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
                    ApplaudDALEx.get().save(applaud);
                    // New applause goes to the front of the list, so it is displayed first. The
                    // button is then made unclickable; the setOnClickListener call on the next
                    // bind makes it clickable again.
                    dalex.getSupports().add(0, applaud);
                    sNames.add(applaud.getContent());
                    iv_superb.setImageResource(R.drawable.img_superb_p);
                    TaskManager.getInstance().runQueueTask(mContext, 100, applaud);
                    btn_superb.setClickable(false);
                }
                // Both paths end the same way: names are redrawn from the updated list, observers
                // are notified with the dynamic's primary id, and the names row's visibility is
                // synced again.
                tv_superbnames.setApplaud(dalex.getSupports());
                MessageObserver.notifyMessageInfo(mContext, dalex.getPrimaryId());
                layout_sbnames.setVisibility(tv_superbnames.getVisibility());
            }
        });
    }

    /**
     * Chooses the whole-row click action by type code. Every branch sets a listener, the last one
     * an empty one, so a reused row does not keep the action of a previously bound dynamic.
     */
    private void setCommonLayoutClick(final BizDynamicDALEx dalex) {
        if (dalex.getXwactivityTypeid() == IDynamic.DynamicType.BusinessPlugin.code) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when the dynamic has no plugin id or when no local plugin
                    // record matches it.
                    if (!TextUtils.isEmpty(dalex.getXwpluginid())) {
                        final PluginDALEx plugin = PluginDALEx.get().queryFirstByOrignPluginid(dalex.getXwpluginid());
                        if (plugin != null) {
                            final BasicSherlockActivity activity = (BasicSherlockActivity) mContext;
                            final EventVersionControllerImpl event = new EventVersionControllerImpl(activity, plugin);
                            // A plugin that is not yet installed is installed first, behind a
                            // loading dialog, and detail.html is checked only after that
                            // completes. Both paths therefore reach loadPluginPage only when the
                            // page exists.
                            if (!event.checkPluginExsit()) {
                                event.installPlugin(new IEventVersionController.OnInstallListener() {
                                    @Override
                                    public void onInstallStart() {
                                        activity.loading("正在加载，请稍候...");
                                    }

                                    @Override
                                    public void onInstallFailed(String reason) {
                                        // An install failure shows a fixed message instead of the
                                        // reported reason.
                                        activity.dismissLoading();
                                        activity.onToastErrorMsg("此数据已删除");
                                    }

                                    @Override
                                    public void onInstallComplete() {
                                        activity.dismissLoading();
                                        if (!event.checkPageExsit("detail.html")) {
                                            ((BasicSherlockActivity) mContext).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                                        } else {
                                            loadPluginPage(dalex, plugin);
                                        }
                                    }

                                    @Override
                                    public void onDownloadComplete() {

                                    }
                                });
                            } else if (!event.checkPageExsit("detail.html")) {
                                ((BasicSherlockActivity) mContext).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                            } else {
                                loadPluginPage(dalex, plugin);
                            }
                        }
                    }
                }
            });
        } else if (dalex.getXwactivityTypeid() == IDynamic.DynamicType.Repayment.code || //回款
                dalex.getXwactivityTypeid() == IDynamic.DynamicType.CashRegister.code) {   //签款
                mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repayment and cash-register dynamics open their detail screen by the
                        // dynamic's own activity id.
                        Intent i = new Intent();
                        i.setClass(mContext, RepaymentInfoActivity.class);
                        i.putExtra("repaymentid",dalex.getXwoppor_activityid()); //动态id
                        mContext.startActivity(i);
                    }
                });
        }else if(dalex.getXwactivityTypeid() == IDynamic.DynamicType.BusinessWin.code || //赢单
                dalex.getXwactivityTypeid() == IDynamic.DynamicType.Yingdan.code
                ){
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Win dynamics open by the plugin business id instead of the activity id.
                    Intent i = new Intent();
                    i.setClass(mContext,BusinessWinInfoActivity.class);
                    i.putExtra("xwyingdanid",dalex.getXwpluginbizid());
                    mContext.startActivity(i);
                }
            });
        } else {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Navigates from no page (an empty id) to the plugin's detail.html, with the plugin business
     * id shared as "id". It then records the running plugin, and the opportunity id with code 2,
     * in the shared Cordova cache. startActivity returns before the new activity is created, so
     * the cache is already filled when that activity starts.
     */
    private void loadPluginPage(BizDynamicDALEx dalex, PluginDALEx plugin) {
        String fromPageId = "";
        String toPageId = "detail.html";
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> sharedParams = new HashMap<>();
        sharedParams.put("id", dalex.getXwpluginbizid());
        Intent intent = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, sharedParams);
        intent.setClass(mContext, PluginInfoActivity.class);
        mContext.startActivity(intent);
        CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
        cache.setRunningPlugin(plugin);
        cache.setPluginBizID(dalex.getXwopporid(), 2);
    }

    /**
     * Shows up to three photos. Placeholders are set first so that an earlier item's images are
     * not left showing while new ones load. A photo counts as empty only when both its upload URL
     * and its local path are empty.
     */
    private void setImage(BizDynamicDALEx dalex, ImageLoader imageLoader) {
        iv_photo1.setImageResource(R.drawable.bg_chatgroup_icon);
        iv_photo2.setImageResource(R.drawable.bg_chatgroup_icon);
        iv_photo3.setImageResource(R.drawable.bg_chatgroup_icon);
        ImageUri uri1 = new ImageUri("", dalex.getXwimage1(), dalex.getXwimageFilePath1());
        ImageUri uri2 = new ImageUri("", dalex.getXwimage2(), dalex.getXwimageFilePath2());
        ImageUri uri3 = new ImageUri("", dalex.getXwimage3(), dalex.getXwimageFilePath3());
        boolean empty_p1 = (TextUtils.isEmpty(uri1.uploadUrl) && TextUtils.isEmpty(uri1.uri));
        boolean empty_p2 = (TextUtils.isEmpty(uri2.uploadUrl) && TextUtils.isEmpty(uri2.uri));
        boolean empty_p3 = (TextUtils.isEmpty(uri3.uploadUrl) && TextUtils.isEmpty(uri3.uri));
        // All three containers are hidden only when every photo is empty; otherwise all three stay
        // visible and only the empty image views are hidden.
        if (empty_p1 && empty_p2 && empty_p3) {
            layout_pcontainer1.setVisibility(View.GONE);
            layout_pcontainer2.setVisibility(View.GONE);
            layout_pcontainer3.setVisibility(View.GONE);
        } else {
            layout_pcontainer1.setVisibility(View.VISIBLE);
            layout_pcontainer2.setVisibility(View.VISIBLE);
            layout_pcontainer3.setVisibility(View.VISIBLE);
            iv_photo1.setVisibility(empty_p1 ? View.GONE : View.VISIBLE);
            iv_photo2.setVisibility(empty_p2 ? View.GONE : View.VISIBLE);
            iv_photo3.setVisibility(empty_p3 ? View.GONE : View.VISIBLE);
            // The shared photo listener is cleared and refilled with only the non-empty photos,
            // keyed by view id, so that clicks match this row's photos.
            onPhotoClickListener.clear();
            if (!empty_p1) {
                onPhotoClickListener.addPhoto(uri1, R.id.item_customerdynamic_photo1);
            }
            if (!empty_p2) {
                onPhotoClickListener.addPhoto(uri2, R.id.item_customerdynamic_photo2);
            }
            if (!empty_p3) {
                onPhotoClickListener.addPhoto(uri3, R.id.item_customerdynamic_photo3);
            }
            iv_photo1.setOnClickListener(onPhotoClickListener);
            iv_photo2.setOnClickListener(onPhotoClickListener);
            iv_photo3.setOnClickListener(onPhotoClickListener);
            String displayPath1 = TextUtils.isEmpty(uri1.uploadUrl) ? ImageDownloader.Scheme.FILE.wrap(uri1.uri) : ImageDownloader.Scheme.THUM.wrap(uri1.uploadUrl);
            String displayPath2 = TextUtils.isEmpty(uri2.uploadUrl) ? ImageDownloader.Scheme.FILE.wrap(uri2.uri) : ImageDownloader.Scheme.THUM.wrap(uri2.uploadUrl);
            String displayPath3 = TextUtils.isEmpty(uri3.uploadUrl) ? ImageDownloader.Scheme.FILE.wrap(uri3.uri) : ImageDownloader.Scheme.THUM.wrap(uri3.uploadUrl);
            imageLoader.displayImage(displayPath1, iv_photo1);
            imageLoader.displayImage(displayPath2, iv_photo2);
            imageLoader.displayImage(displayPath3, iv_photo3);
        }
    }


}
