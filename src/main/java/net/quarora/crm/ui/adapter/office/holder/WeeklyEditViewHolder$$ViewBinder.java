/*
 * Wires the four annotated fields of WeeklyEditViewHolder to views found by id in the given
 * source, and nulls them again in unbind. findRequiredView fails with the quoted field description
 * when a view is missing. castView converts each view to its field's type.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class WeeklyEditViewHolder$$ViewBinder<T extends net.quarora.crm.ui.adapter.office.holder.WeeklyEditViewHolder> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_weeklyedit_date, "field 'tv_date'");
    target.tv_date = finder.castView(view, R.id.item_weeklyedit_date, "field 'tv_date'");
    view = finder.findRequiredView(source, R.id.item_weeklyedit_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.item_weeklyedit_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.item_weeklyedit_sendtime, "field 'tv_sendtime'");
    target.tv_sendtime = finder.castView(view, R.id.item_weeklyedit_sendtime, "field 'tv_sendtime'");
    view = finder.findRequiredView(source, R.id.item_weeklyedit_comlayout, "field 'layout_comlayout'");
    // No cast is needed here because layout_comlayout is declared as a plain View.
    target.layout_comlayout = view;
  }

  @Override public void unbind(T target) {
    target.tv_date = null;
    target.tv_content = null;
    target.tv_sendtime = null;
    target.layout_comlayout = null;
  }
}
