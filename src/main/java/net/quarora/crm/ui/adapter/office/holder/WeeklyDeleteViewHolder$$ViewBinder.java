/*
 * Connects the three text fields of a WeeklyDeleteViewHolder to the row's views by id and clears
 * them on unbind. findRequiredView reports a missing id using the quoted field name, and castView
 * converts each view to TextView.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class WeeklyDeleteViewHolder$$ViewBinder<T extends WeeklyDeleteViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.item_weeklydelete_date, "field 'tv_date'");
        target.tv_date = finder.castView(view, R.id.item_weeklydelete_date, "field 'tv_date'");
        view = finder.findRequiredView(source, R.id.item_weeklydelete_content, "field 'tv_content'");
        target.tv_content = finder.castView(view, R.id.item_weeklydelete_content, "field 'tv_content'");
        view = finder.findRequiredView(source, R.id.item_weeklydelete_sendtime, "field 'tv_sendtime'");
        target.tv_sendtime = finder.castView(view, R.id.item_weeklydelete_sendtime, "field 'tv_sendtime'");
    }

    /**
     * Nulls every field bound above, so the holder drops its view references.
     */
    @Override public void unbind(T target) {
        target.tv_date = null;
        target.tv_content = null;
        target.tv_sendtime = null;
    }
}
