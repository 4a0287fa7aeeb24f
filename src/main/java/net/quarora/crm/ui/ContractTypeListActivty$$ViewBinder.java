/*
 * Binds ContractTypeListActivty.mTypeList: bind looks up the required view contract_types in
 * source and casts it into the field, and unbind sets the field back to null.
 */
package net.quarora.crm.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class ContractTypeListActivty$$ViewBinder<T extends ContractTypeListActivty> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contract_types, "field 'mTypeList'");
    target.mTypeList = finder.castView(view, R.id.contract_types, "field 'mTypeList'");
  }

  @Override
  public void unbind(T target) {
    target.mTypeList = null;
  }
}
