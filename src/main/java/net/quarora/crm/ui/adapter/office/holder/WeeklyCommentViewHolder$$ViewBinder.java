/*
 * Connects a WeeklyCommentViewHolder's fields to the views of an inflated row, and releases them
 * again. bind looks up each id under source through the ButterKnife Finder; findRequiredView fails
 * with an error naming the quoted field if the id is missing, and castView converts the view to
 * the field's declared type. Fields declared as plain View are assigned without a cast. unbind
 * sets all thirteen fields back to null so the holder no longer holds the views.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class WeeklyCommentViewHolder$$ViewBinder<T extends WeeklyCommentViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Reached through ButterKnife.bind(this, rootView) in the holder's constructor. The quoted
     * field names only feed error messages, so renaming a field in the holder means changing both
     * its assignment here and its label.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.item_weeklycomment_icon, "field 'iv_icon'");
        target.iv_icon = finder.castView(view, R.id.item_weeklycomment_icon, "field 'iv_icon'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_addcommenttv, "field 'tv_addcomment'");
        target.tv_addcomment = finder.castView(view, R.id.item_weeklycomment_addcommenttv, "field 'tv_addcomment'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_addcommentbtn, "field 'btn_addcomment'");
        // btn_addcomment is declared as View in the holder, so the found view is assigned as is.
        target.btn_addcomment = view;
        view = finder.findRequiredView(source, R.id.item_weeklycomment_sender, "field 'tv_sender'");
        target.tv_sender = finder.castView(view, R.id.item_weeklycomment_sender, "field 'tv_sender'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_time, "field 'tv_time'");
        target.tv_time = finder.castView(view, R.id.item_weeklycomment_time, "field 'tv_time'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_content, "field 'tv_content'");
        target.tv_content = finder.castView(view, R.id.item_weeklycomment_content, "field 'tv_content'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_remarktime, "field 'tv_remarktime'");
        target.tv_remarktime = finder.castView(view, R.id.item_weeklycomment_remarktime, "field 'tv_remarktime'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_remarkcontent, "field 'tv_remarkcontent'");
        target.tv_remarkcontent = finder.castView(view, R.id.item_weeklycomment_remarkcontent, "field 'tv_remarkcontent'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_remark, "field 'layout_remark'");
        // layout_remark is also a plain View, so no cast is made.
        target.layout_remark = view;
        view = finder.findRequiredView(source, R.id.item_weeklycomment_remarkname, "field 'tv_remarkname'");
        target.tv_remarkname = finder.castView(view, R.id.item_weeklycomment_remarkname, "field 'tv_remarkname'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_remarklabel, "field 'tv_remarklabel'");
        target.tv_remarklabel = finder.castView(view, R.id.item_weeklycomment_remarklabel, "field 'tv_remarklabel'");
        view = finder.findRequiredView(source, R.id.item_weeklycomment_comlayout, "field 'layout_comlayout'");
        target.layout_comlayout = view;
        view = finder.findRequiredView(source, R.id.item_weeklycomment_addcommenimg, "field 'img_comment'");
        target.img_comment = finder.castView(view, R.id.item_weeklycomment_addcommenimg, "field 'img_comment'");
    }

    /**
     * After unbind, any holder method that touches these fields would throw NullPointerException.
     */
    @Override public void unbind(T target) {
        target.iv_icon = null;
        target.tv_addcomment = null;
        target.btn_addcomment = null;
        target.tv_sender = null;
        target.tv_time = null;
        target.tv_content = null;
        target.tv_remarktime = null;
        target.tv_remarkcontent = null;
        target.layout_remark = null;
        target.tv_remarkname = null;
        target.tv_remarklabel = null;
        target.layout_comlayout = null;
        target.img_comment = null;
    }
}
