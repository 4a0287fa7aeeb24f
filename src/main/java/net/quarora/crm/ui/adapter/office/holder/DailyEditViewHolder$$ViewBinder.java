/*
 * Attaches the widgets of an edited-report row to a DailyEditViewHolder and clears them in unbind.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class DailyEditViewHolder$$ViewBinder<T extends DailyEditViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws for any id missing from the row, and its quoted name identifies the
     * field.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.item_dailyedit_date, "field 'tv_date'");
      target.tv_date = finder.castView(view, R.id.item_dailyedit_date, "field 'tv_date'");
      view = finder.findRequiredView(source, R.id.item_dailyedit_content, "field 'tv_content'");
      target.tv_content = finder.castView(view, R.id.item_dailyedit_content, "field 'tv_content'");
      view = finder.findRequiredView(source, R.id.item_dailyedit_sendtime, "field 'tv_sendtime'");
      target.tv_sendtime = finder.castView(view, R.id.item_dailyedit_sendtime, "field 'tv_sendtime'");
      // layout_comlayout is declared as a plain View, so it is stored without castView.
      view = finder.findRequiredView(source, R.id.item_dailyedit_comlayout, "field 'layout_comlayout'");
      target.layout_comlayout = view;
    }

  /**
   * Releases all four fields set in bind, including the clickable container.
   */
  @Override public void unbind(T target) {
    target.tv_date = null;
    target.tv_content = null;
    target.tv_sendtime = null;
    target.layout_comlayout = null;
  }
}
