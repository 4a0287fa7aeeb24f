/*
 * Binds and clears the child views of RecentlyListAdapter.ViewHolder through ButterKnife. bind
 * looks up each required view by id in source, casts it to the field's type and stores it on the
 * target. unbind sets the same eight fields back to null.
 */
package net.quarora.crm.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.UnreadView;
import net.quarora.crm.widget.imageview.GroupIconView;
import net.quarora.crm.widget.imageview.IconImageView;

public class RecentlyListAdapter$ViewHolder$$ViewBinder<T extends RecentlyListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the id is absent from source; the quoted field name is the
   * description ButterKnife uses in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.item_recently_title, "field 'tv_name'");
    target.tv_name = (TextView) finder.castView(view, R.id.item_recently_title, "field 'tv_name'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_date, "field 'tv_date'");
    target.tv_date = (TextView) finder.castView(view, R.id.item_recently_date, "field 'tv_date'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_content, "field 'tv_content'");
    target.tv_content = (TextView) finder.castView(view, R.id.item_recently_content, "field 'tv_content'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_ignore, "field 'iv_ignore'");
    target.iv_ignore = (ImageView) finder.castView(view, R.id.item_recently_ignore, "field 'iv_ignore'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_notice, "field 'iv_notice'");
    target.iv_notice = (UnreadView) finder.castView(view, R.id.item_recently_notice, "field 'iv_notice'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_groupicon, "field 'iv_group'");
    target.iv_group = (GroupIconView) finder.castView(view, R.id.item_recently_groupicon, "field 'iv_group'");
    view = (View) finder.findRequiredView(source, R.id.item_recently_privateicon, "field 'iv_privateicon'");
    target.iv_privateicon = (IconImageView) finder.castView(view, R.id.item_recently_privateicon, "field 'iv_privateicon'");
    // The divider is stored as a plain View, so it needs no cast.
    view = (View) finder.findRequiredView(source, R.id.item_recently_line, "field 'line'");
    target.line = view;
  }

  /**
   * Releases each view reference that bind set, so the holder no longer holds on to the layout.
   */
  @Override public void unbind(T target) {
    target.tv_name = null;
    target.tv_date = null;
    target.tv_content = null;
    target.iv_ignore = null;
    target.iv_notice = null;
    target.iv_group = null;
    target.iv_privateicon = null;
    target.line = null;
  }
}
