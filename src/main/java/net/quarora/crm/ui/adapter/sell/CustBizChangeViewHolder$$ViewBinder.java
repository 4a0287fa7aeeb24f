/*
 * Binds the two text views of a CustBizChangeViewHolder by id through ButterKnife and clears them
 * in unbind. A missing id, or a view that is not a TextView, stops bind with an error naming the
 * field.
 */
package net.quarora.crm.ui.adapter.sell;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class CustBizChangeViewHolder$$ViewBinder<T extends CustBizChangeViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.item_customerdynamic_syscontent, "field 'itemCustomerdynamicSyscontent'");
        target.itemCustomerdynamicSyscontent = (TextView) finder.castView(view, R.id.item_customerdynamic_syscontent, "field 'itemCustomerdynamicSyscontent'");
        view = (View) finder.findRequiredView(source, R.id.item_customerdynamic_systime, "field 'itemCustomerdynamicSystime'");
        target.itemCustomerdynamicSystime = (TextView) finder.castView(view, R.id.item_customerdynamic_systime, "field 'itemCustomerdynamicSystime'");
    }

    /**
     * Nulls both fields; setValue throws NullPointerException after this.
     */
    @Override public void unbind(T target) {
        target.itemCustomerdynamicSyscontent = null;
        target.itemCustomerdynamicSystime = null;
    }
}
