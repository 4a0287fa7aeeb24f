/*
 * Binds R.id.customer_dynamic_root into the activity's customerDynamicRoot field through
 * ButterKnife's finder, which requires the view and casts it, and sets the field back to null on
 * unbind.
 */
package net.quarora.crm.ui;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class CustomerDynamicDetailActivity$$ViewBinder<T extends net.quarora.crm.ui.CustomerDynamicDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.customer_dynamic_root, "field 'customerDynamicRoot'");
    target.customerDynamicRoot = finder.castView(view, R.id.customer_dynamic_root, "field 'customerDynamicRoot'");
  }

  @Override public void unbind(T target) {
    target.customerDynamicRoot = null;
  }
}
