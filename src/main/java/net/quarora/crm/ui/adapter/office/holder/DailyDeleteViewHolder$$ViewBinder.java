/*
 * Attaches the three text fields of a deleted-report row to a DailyDeleteViewHolder and clears
 * them again in unbind.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class DailyDeleteViewHolder$$ViewBinder<T extends DailyDeleteViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * A missing id throws from findRequiredView, naming the quoted field, and castView gives each
     * view the field's declared type.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.item_dailydelete_date, "field 'tv_date'");
      target.tv_date = finder.castView(view, R.id.item_dailydelete_date, "field 'tv_date'");
      view = finder.findRequiredView(source, R.id.item_dailydelete_content, "field 'tv_content'");
      target.tv_content = finder.castView(view, R.id.item_dailydelete_content, "field 'tv_content'");
      view = finder.findRequiredView(source, R.id.item_dailydelete_sendtime, "field 'tv_sendtime'");
      target.tv_sendtime = finder.castView(view, R.id.item_dailydelete_sendtime, "field 'tv_sendtime'");
    }

  /**
   * Nulls the same three fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.tv_date = null;
    target.tv_content = null;
    target.tv_sendtime = null;
  }
}
