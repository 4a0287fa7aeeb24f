/*
 * Binds ViewHolder.typeName: bind looks up the required view type_name in source and casts it into
 * the field, and unbind sets the field back to null.
 */
package net.quarora.crm.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class ContractTypeListActivty$ViewHolder$$ViewBinder<T extends ContractTypeListActivty.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.type_name, "field 'typeName'");
    target.typeName = finder.castView(view, R.id.type_name, "field 'typeName'");
  }

  @Override
  public void unbind(T target) {
    target.typeName = null;
  }
}
