/*
 * Binds the activity's required root scroll view: bind finds business_dynamic_root through the
 * finder, casts it and assigns it to businessDynamicRoot, failing when it is missing, and unbind
 * sets the field back to null.
 */
package net.quarora.crm.ui;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class BusinessDynamicDetailActivity$$ViewBinder<T extends net.quarora.crm.ui.BusinessDynamicDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.business_dynamic_root, "field 'businessDynamicRoot'");
    target.businessDynamicRoot = finder.castView(view, R.id.business_dynamic_root, "field 'businessDynamicRoot'");
  }

  @Override public void unbind(T target) {
    target.businessDynamicRoot = null;
  }
}
