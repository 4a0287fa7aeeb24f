/*
 * Binds one customer dynamic record to the row views inherited from DynamicCommonViewHolder and
 * wires the row's click actions. setValue drives the binding. For records the dynamic reports as
 * system ones, it sets only the date and the customer. For all others it fills the send time,
 * type, sender, avatar, location, applauds, up to three photos and the comment list, and it
 * attaches the click handlers. The customer looked up in setValue is kept in mCustomer for
 * showEntity. The applaud and comment handlers change the record's in-memory lists, redraw the
 * affected views and then notify MessageObserver and mListener.
 */
package net.quarora.crm.ui.adapter.dynamic.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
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
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.ui.RepaymentInfoActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicCommonViewHolder;
import net.quarora.crm.ui.map.MapDisplayActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.ImageUri;

public class CustomerDynamicCommonViewHolder extends DynamicCommonViewHolder {

    /**
     * Customer looked up by the dynamic's customer id on every setValue call; showEntity sends
     * whichever customer the most recent setValue stored.
     */
    private CustomerDALEx mCustomer;

    public CustomerDynamicCommonViewHolder(Context context, ViewGroup parentView, BaseAdapter adapter, Handler handler) {
        super(context, parentView, adapter, handler);
    }

    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_green);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.green_crm);
    }

    /**
     * Opens the customer dynamic screen for the customer stored by the last setValue, passed as
     * the "customer" extra.
     */
    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, CustomerDynamicActivity.class);
        intent.putExtra("customer", mCustomer);
        mContext.startActivity(intent);
    }

    /**
     * The label is fixed to the customer label, and the name is prefixed with a full-width colon
     * so the two read as "label：name".
     */
    @Override
    protected void setLabel(String name) {
        tv_label.setText("客户");
        tv_name.setText("：" + name);
    }

    /**
     * Rebuilds the comment area from the record's comment list, one TextView per comment; setValue
     * calls it on bind and the add-comment result handler calls it again after a successful
     * submit.
     */
    private void setCommentLayout(CustomerDynamicDALEx dalex) {
        // Old comment views are cleared first, because the holder is reused for other rows and
        // redrawn after a new comment; without this, comments would pile up.
        layout_comment.removeAllViews();
        // With no comments the whole area is hidden rather than left empty.
        if (dalex.getCommentarray().size() == 0) {
            layout_comment.setVisibility(View.GONE);
        } else {
            // 评论布局设置
            layout_comment.setVisibility(View.VISIBLE);
            for (CommentDALEx comment : dalex.getCommentarray()) {
                TextView tv_comment = new TextView(mContext);
                tv_comment.setTextSize(13);
                tv_comment.setPadding(0, 5, 0, 0);

                String sendername = comment.getXwsendername();
                String content = comment.getXwcontent();
                String commentText = sendername + ": " + content;
                SpannableStringBuilder builder = new SpannableStringBuilder(commentText);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                        mContext.getResources().getColor(R.color.font_blue));
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
                // Colours the sender name blue. For sender "Li" and content "hi" the text is "Li:
                // hi": blue covers indexes 0–2 ("Li"), and black starts at 3 and covers " hi", so
                // the colon at index 2 keeps the default colour.
                builder.setSpan(blueSpan, 0, sendername.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blackSpan, sendername.length() + 1, commentText.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment.setText(builder);
                layout_comment.addView(tv_comment);
            }
            layout_comment.requestLayout();
        }
    }

    /**
     * Binds the record to the row; the date and customer are always set, and the rest only for
     * non-system dynamics.
     */
    public void setValue(final CustomerDynamicDALEx dalex) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        // 时间（年-月-日）
        tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
        // Stored for showEntity, which runs later on click.
        mCustomer = CustomerDALEx.get().queryById(dalex.getXwcustid());

        // System dynamics skip everything below, so only the date and the customer are updated for
        // them.
        if (!dalex.isSystemDynamic(dalex)) {
            // 发送时间
            tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
            // 动态类型
            String type;
            // Both plugin dynamic types show the plugin's own name; every other type takes the
            // display name from the DynamicType entry matched by its code.
            if (dalex.getXwdynamictype() == IDynamic.DynamicType.CustomerPlugin.code || dalex.getXwdynamictype() == IDynamic.DynamicType.CustomerSystemPlugin.code) {
                type = dalex.getXwpluginname();
            } else {
                type = IDynamic.DynamicType.match(dalex.getXwdynamictype()).name;
            }

            tv_type.setText(type);

            // 发送人
            tv_sendname.setText(dalex.getXwsendname());
            // 发送内容
            tv_content.setText(dalex.getXwcontent());
            // Empty or null content hides the content view instead of leaving a blank line.
            if (TextUtils.isEmpty(dalex.getXwcontent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
            }

            //设置头像
            iv_icon.setImageResource(R.drawable.img_contact_default);
            // The numeric sender id is turned into a string by concatenation, because the contact
            // lookup takes a user number string.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber("" + dalex.getXwsender());
            if (contact != null) {
                iv_icon.setIcon(contact.getLogourl());
            }

            // 设置位置
            setLocation(dalex);
            // 设置点赞
            if (dalex.getSupports().size() == 0 || dalex.getCommentarray().size() == 0) {
                line_superb.setVisibility(View.GONE);
            } else {
                line_superb.setVisibility(View.VISIBLE);
            }
            tv_superbnames.setApplaud(dalex.getSupports());
            // Must run after setApplaud above, because setSuperbButton copies tv_superbnames'
            // visibility onto the names container.
            setSuperbButton(dalex);

            // 设置图片
            setImage(dalex, imageLoader);

            // 设置评论
            setCommentLayout(dalex);

            // 单元格点击事件
            setCommonLayoutClick(dalex);

            // 添加评论点击事件
            btn_addcomment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new CommentAddView(mContext).show(dalex.getXwcustdynamicid(), "评论",
                            new CommentAddView.OnSubmitAction() {

                                // Filled by onSubmit and read by onResult, so onSubmit must run
                                // before onResult for the appended comment to be the one just
                                // sent.
                                private CommentDALEx comment;

                                @Override
                                public String onSubmit(final String content) {
                                    ContactDALEx contact =
                                                           ContactDALEx.get().queryByUsernumber(
                                                                   CrmAppContext.getInstance().getLastAccount());
                                    comment = new CommentDALEx();
                                    comment.setCommenttype(2);
                                    comment.setXwcommentid(UUID.randomUUID().toString());
                                    comment.setXwdynamicid(dalex.getXwcustdynamicid());
                                    comment.setXwsender(Integer.valueOf(contact.getUsernumber()));
                                    comment.setXwsendername(contact.getUsername());
                                    comment.setXwsendtime(CommonUtil.getTime());
                                    comment.setXwcontent(content);
                                    return new CustomerService().AddComment(comment);
                                }

                                @Override
                                public void onResult(boolean result, String reason) {
                                    // On success the new comment is appended to the in-memory
                                    // list, the comment area is redrawn, observers are notified
                                    // with the dynamic id and the listener is told. On failure the
                                    // reason is shown as a toast, which needs mContext to be a
                                    // BasicSherlockActivity.
                                    if (result) {
                                        dalex.getCommentarray().add(comment);
                                        setCommentLayout(dalex);
                                        MessageObserver.notifyMessageInfo(mContext, dalex.getXwcustdynamicid());
                                        if (mListener != null)
                                            mListener.onComment();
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
     * Shows the location row only when the record has an address. The raw address string is both
     * the text source and the map screen's input.
     */
    private void setLocation(final CustomerDynamicDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getXwaddress())) {
            layout_location.setVisibility(View.GONE);
        } else {
            layout_location.setVisibility(View.VISIBLE);
            try {
                // Only an address with exactly three semicolon-separated parts sets the text, and
                // it uses the third part: "a;b;c" shows "c".
                String[] locationMessage = dalex.getXwaddress().split(";");
                if (locationMessage.length == 3) {
                    String address = locationMessage[2];
                    tv_location.setText(address);
                }
                // The map screen gets the whole unsplit address string under "LocationInfo", not
                // only the part shown.
                tv_location.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
     * Collects the names of everyone who applauded and sets the applaud button: the pressed icon
     * and disabled when the current user's name is among them, the normal icon and enabled
     * otherwise. It also installs the click handler that toggles the current user's applaud.
     */
    private void setSuperbButton(final CustomerDynamicDALEx dalex) {
        final List<String> sNames = new ArrayList<String>();
        for (int i = 0; i < dalex.getSupports().size(); i++) {
            // An applaud with an empty username adds its content to the list as well as its empty
            // username.
            if (TextUtils.isEmpty(dalex.getSupports().get(i).getXwusername())) {
                sNames.add(dalex.getSupports().get(i).getContent());
            }
            sNames.add(dalex.getSupports().get(i).getXwusername());
        }

        if (me != null && sNames.contains(me.getUsername())) {
            iv_superb.setImageResource(R.drawable.img_superb_p);
            btn_superb.setEnabled(false);
        } else {
            iv_superb.setImageResource(R.drawable.img_superb);
            btn_superb.setEnabled(true);
        }

        // Keeps the names container in step with tv_superbnames, whose visibility the preceding
        // setApplaud call decides.
        layout_sbnames.setVisibility(tv_superbnames.getVisibility());
        btn_superb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click looks up the stored applaud for this dynamic and the last logged-in
                // account to decide whether to remove it or add one.
                ApplaudDALEx applaud =
                                        ApplaudDALEx.get().queryByUserAndDynamic(dalex.getXwcustdynamicid(),
                                                CrmAppContext.getInstance().getLastAccount());
                // Removing an applaud deletes it from the local store and drops only the first
                // in-memory entry with the same support id. It then restores the normal icon and
                // queues task code 101 with the removed applaud.
                if (applaud != null) {
                    ApplaudDALEx.get().deleteByUserAndDynamic(dalex.getXwcustdynamicid(),
                            CrmAppContext.getInstance().getLastAccount());
                    for (Iterator<ApplaudDALEx> it = dalex.getSupports().iterator(); it.hasNext();) {
                        ApplaudDALEx support = it.next();
                        if (support.getXwsupportid().equals(applaud.getXwsupportid())) {
                            it.remove();
                            break;
                        }
                    }
                    sNames.remove(applaud.getContent());
                    iv_superb.setImageResource(R.drawable.img_superb);
                    TaskManager.getInstance().runQueueTask(mContext, 101, new Object[] { applaud });
                    btn_superb.setEnabled(true);
                } else {
                    // With no existing applaud and no current user, the click does nothing, and
                    // the listener and observers are not notified.
                    if (me == null) {
                        return;
                    }
                    // A new applaud gets business type 1, fresh UUIDs for its support id and
                    // message key, and the account number parsed from the last account string. It
                    // is saved locally and inserted at index 0 so it leads the list, then queued
                    // with task code 100 while the button is disabled.
                    applaud = new ApplaudDALEx();
                    applaud.setXwusername(me.getUsername());
                    applaud.setXwbusinessid(dalex.getXwcustdynamicid());
                    applaud.setXwmainobjectid(dalex.getXwcustid());
                    applaud.setXwbusinesstype(1);
                    applaud.setXwsupportid(UUID.randomUUID().toString());
                    applaud.setMsg_key(UUID.randomUUID().toString());
                    applaud.setXwusernumber(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
                    ApplaudDALEx.get().save(applaud);
                    dalex.getSupports().add(0, applaud);
                    sNames.add(applaud.getContent());
                    iv_superb.setImageResource(R.drawable.img_superb_p);
                    TaskManager.getInstance().runQueueTask(mContext, 100, new Object[] { applaud });
                    btn_superb.setEnabled(false);
                }
                // After either branch, the names are redrawn from the updated list, observers are
                // notified with the record's primary id, the listener is told and the container
                // visibility is synced again.
                tv_superbnames.setApplaud(dalex.getSupports());
                MessageObserver.notifyMessageInfo(mContext, dalex.getPrimaryId());
                if (mListener != null)
                    mListener.onApplaud();

                layout_sbnames.setVisibility(tv_superbnames.getVisibility());
            }
        });
    }

    /**
     * Chooses the whole row's click action by dynamic type. Plugin dynamics open the plugin detail
     * page, repayment and cash-register dynamics open the repayment screen, and every other type
     * gets an empty listener that replaces any action left from an earlier bind of this reused
     * row.
     */
    private void setCommonLayoutClick(final CustomerDynamicDALEx dalex) {

        // Only CustomerPlugin is matched here; CustomerSystemPlugin, which shares the plugin-name
        // label in setValue, falls to the empty listener.
        if (dalex.getXwdynamictype() == IDynamic.DynamicType.CustomerPlugin.code) {
            mRootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BasicSherlockActivity activity = (BasicSherlockActivity) mContext;
                    // A missing plugin id or no local plugin record for it ends the click
                    // silently.
                    if (TextUtils.isEmpty(dalex.getXwpluginid())) {
                        return;
                    }
                    final PluginDALEx plugin = PluginDALEx.get().queryFirstByOrignPluginid(dalex.getXwpluginid());
                    if (plugin == null) {
                        return;
                    }
                    final EventVersionControllerImpl event = new EventVersionControllerImpl(activity, plugin);
                    // If the plugin isn't installed yet, it is installed first with a loading
                    // dialog. A failed install dismisses the dialog and shows an error toast. Both
                    // the install-complete path and the already-installed path check that
                    // detail.html exists before opening it.
                    if (!event.checkPluginExsit()) {
                        event.installPlugin(new IEventVersionController.OnInstallListener() {
                            @Override
                            public void onInstallStart() {
                                activity.loading("正在加载，请稍候...");
                            }

                            @Override
                            public void onDownloadComplete() {

                            }

                            @Override
                            public void onInstallFailed(String errormsg) {
                                activity.dismissLoading();
                                activity.onToastErrorMsg("此数据已删除");
                            }

                            @Override
                            public void onInstallComplete() {
                                activity.dismissLoading();
                                final boolean success = event.checkPageExsit("detail.html");
                                if (!success) {
                                    ((BasicSherlockActivity) mContext).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                                    return;
                                }
                                loadPluginPage(dalex, plugin);
                            }
                        });
                    } else {
                        final boolean success = event.checkPageExsit("detail.html");
                        if (!success) {
                            ((BasicSherlockActivity) mContext).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                            return;
                        }
                        loadPluginPage(dalex, plugin);
                    }
                }
            });
        } else if (dalex.getXwdynamictype() == IDynamic.DynamicType.Repayment.code || dalex.getXwdynamictype() == IDynamic.DynamicType.CashRegister.code) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(mContext, RepaymentInfoActivity.class);
                    // The repayment screen gets the dynamic's own id as "repaymentid".
                    i.putExtra("repaymentid", dalex.getXwcustdynamicid());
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
     * Opens the plugin's detail.html in PluginInfoActivity with an empty source page and the
     * plugin business id as the shared "id" parameter. It then records the running plugin and the
     * customer id in the shared Cordova cache.
     */
    private void loadPluginPage(CustomerDynamicDALEx dalex, PluginDALEx plugin) {
        String fromPageId = "";
        String toPageId = "detail.html";
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> sharedParams = new HashMap<String, Object>();
        sharedParams.put("id", dalex.getXwpluginbizid());
        Intent intent = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, sharedParams);
        intent.setClass(mContext, PluginInfoActivity.class);
        mContext.startActivity(intent);

        CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
        cache.setRunningPlugin(plugin);
        cache.setPluginBizID(dalex.getXwcustid(), 1);
    }

    /**
     * Shows up to three photos. Each photo is taken from its upload URL, or from its local file
     * path if the URL is empty.
     */
    public void setImage(CustomerDynamicDALEx dalex, ImageLoader imageLoader) {

        // The placeholder image is set first so a reused row doesn't show the previous record's
        // photos while the new ones load.
        iv_photo1.setImageResource(R.drawable.bg_chatgroup_icon);
        iv_photo2.setImageResource(R.drawable.bg_chatgroup_icon);
        iv_photo3.setImageResource(R.drawable.bg_chatgroup_icon);

        ImageUri uri1 = new ImageUri("", dalex.getXwimage1(), dalex.getXwimageFilePath1());
        ImageUri uri2 = new ImageUri("", dalex.getXwimage2(), dalex.getXwimageFilePath2());
        ImageUri uri3 = new ImageUri("", dalex.getXwimage3(), dalex.getXwimageFilePath3());
        // A photo counts as empty only when both its upload URL and its local path are empty.
        final boolean empty_p1 = TextUtils.isEmpty(uri1.uploadUrl) && TextUtils.isEmpty(uri1.uri);
        final boolean empty_p2 = TextUtils.isEmpty(uri2.uploadUrl) && TextUtils.isEmpty(uri2.uri);
        final boolean empty_p3 = TextUtils.isEmpty(uri3.uploadUrl) && TextUtils.isEmpty(uri3.uri);
        // The three containers are shown or hidden together; within them, each image view is
        // hidden on its own when its photo is empty.
        if (empty_p1 && empty_p2 && empty_p3) {
            layout_pcontainer1.setVisibility(View.GONE);
            layout_pcontainer2.setVisibility(View.GONE);
            layout_pcontainer3.setVisibility(View.GONE);
        } else {
            layout_pcontainer1.setVisibility(View.VISIBLE);
            layout_pcontainer2.setVisibility(View.VISIBLE);
            layout_pcontainer3.setVisibility(View.VISIBLE);
            String display1 = null, display2 = null, display3 = null;
            iv_photo1.setVisibility(empty_p1 ? View.GONE : View.VISIBLE);
            iv_photo2.setVisibility(empty_p2 ? View.GONE : View.VISIBLE);
            iv_photo3.setVisibility(empty_p3 ? View.GONE : View.VISIBLE);

            // The shared photo click listener is cleared and refilled so it only knows this
            // record's non-empty photos, each keyed by its image view id.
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

            // The upload URL is preferred and wrapped with the THUM scheme; otherwise the local
            // path is wrapped with the FILE scheme. For example, an empty URL with local path
            // "/sdcard/a.jpg" loads through the FILE scheme.
            if (TextUtils.isEmpty(uri1.uploadUrl))
                display1 = ImageDownloader.Scheme.FILE.wrap(uri1.uri);
            else
                display1 = ImageDownloader.Scheme.THUM.wrap(uri1.uploadUrl);
            if (TextUtils.isEmpty(uri2.uploadUrl))
                display2 = ImageDownloader.Scheme.FILE.wrap(uri2.uri);
            else
                display2 = ImageDownloader.Scheme.THUM.wrap(uri2.uploadUrl);
            if (TextUtils.isEmpty(uri3.uploadUrl))
                display3 = ImageDownloader.Scheme.FILE.wrap(uri3.uri);
            else
                display3 = ImageDownloader.Scheme.THUM.wrap(uri3.uploadUrl);
            imageLoader.displayImage(display1, iv_photo1);
            imageLoader.displayImage(display2, iv_photo2);
            imageLoader.displayImage(display3, iv_photo3);
        }
    }

}
