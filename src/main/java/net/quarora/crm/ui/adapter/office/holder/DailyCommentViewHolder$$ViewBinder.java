/*
 * Attaches the widgets of one daily-comment row to the matching fields of a
 * DailyCommentViewHolder, and detaches them again. ButterKnife calls bind with the holder as
 * target and its inflated row as source, finding each view by resource id. unbind clears the same
 * fields, so the holder stops referencing the row's views.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class DailyCommentViewHolder$$ViewBinder<T extends DailyCommentViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView throws if the id is absent from source, using the quoted field name in
     * its message, so a layout missing any of these twelve ids fails here rather than leaving a
     * null field. castView converts the found view to the type declared on the field.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.item_dailycomment_icon, "field 'iv_icon'");
      target.iv_icon = finder.castView(view, R.id.item_dailycomment_icon, "field 'iv_icon'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_addcommentbtn, "field 'btn_addcomment'");
      // btn_addcomment is declared as a plain View, so the found view is stored without a cast;
      // layout_remark and layout_comlayout below are handled the same way.
      target.btn_addcomment = view;
      view = finder.findRequiredView(source, R.id.item_dailycomment_sender, "field 'tv_sender'");
      target.tv_sender = finder.castView(view, R.id.item_dailycomment_sender, "field 'tv_sender'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_time, "field 'tv_time'");
      target.tv_time = finder.castView(view, R.id.item_dailycomment_time, "field 'tv_time'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_content, "field 'tv_content'");
      target.tv_content = finder.castView(view, R.id.item_dailycomment_content, "field 'tv_content'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_remarktime, "field 'tv_remarktime'");
      target.tv_remarktime = finder.castView(view, R.id.item_dailycomment_remarktime, "field 'tv_remarktime'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_remarkcontent, "field 'tv_remarkcontent'");
      target.tv_remarkcontent = finder.castView(view, R.id.item_dailycomment_remarkcontent, "field 'tv_remarkcontent'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_remark, "field 'layout_remark'");
      target.layout_remark = view;
      view = finder.findRequiredView(source, R.id.item_dailycomment_remarkname, "field 'tv_remarkname'");
      target.tv_remarkname = finder.castView(view, R.id.item_dailycomment_remarkname, "field 'tv_remarkname'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_comlayout, "field 'layout_comlayout'");
      target.layout_comlayout = view;
      view = finder.findRequiredView(source, R.id.item_dailycomment_addcommenttv, "field 'tv_addcomment'");
      target.tv_addcomment = finder.castView(view, R.id.item_dailycomment_addcommenttv, "field 'tv_addcomment'");
      view = finder.findRequiredView(source, R.id.item_dailycomment_addcommenimg, "field 'img_comment'");
      target.img_comment = finder.castView(view, R.id.item_dailycomment_addcommenimg, "field 'img_comment'");
    }

  /**
   * Nulls every field assigned in bind, one for one, so a field added to bind also needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.btn_addcomment = null;
    target.tv_sender = null;
    target.tv_time = null;
    target.tv_content = null;
    target.tv_remarktime = null;
    target.tv_remarkcontent = null;
    target.layout_remark = null;
    target.tv_remarkname = null;
    target.layout_comlayout = null;
    target.tv_addcomment = null;
    target.img_comment = null;
  }
}
