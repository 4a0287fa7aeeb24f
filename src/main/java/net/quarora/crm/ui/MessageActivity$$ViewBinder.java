/*
 * Binds the message screen's four views to MessageActivity by their ids and clears those fields
 * again on unbind.
 */
package net.quarora.crm.ui;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.basic.BasicListView;

public class MessageActivity$$ViewBinder<T extends net.quarora.crm.ui.MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the layout has no view with
    // this id, so every one of the four ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.message_listview, "field 'messageListview'");
    target.messageListview = finder.castView(view, R.id.message_listview, "field 'messageListview'");
    view = finder.findRequiredView(source, R.id.message_container, "field 'messageContainer'");
    // No castView is needed here because the target field is a plain View.
    target.messageContainer = view;
    view = finder.findRequiredView(source, R.id.message_loading, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.message_empty, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.message_empty, "field 'emptyLayout'");
  }

  @Override public void unbind(T target) {
    target.messageListview = null;
    target.messageContainer = null;
    target.loadingView = null;
    target.emptyLayout = null;
  }
}
