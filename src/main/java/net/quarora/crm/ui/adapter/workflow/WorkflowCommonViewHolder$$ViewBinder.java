package net.quarora.crm.ui.adapter.workflow;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * Binds the five row views of WorkflowCommonViewHolder by id and clears them again on unbind.
 */
public class WorkflowCommonViewHolder$$ViewBinder<T extends WorkflowCommonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, so every id here must exist in
    // the inflated row.
    view = finder.findRequiredView(source, R.id.item_workflow_icon, "field 'itemWorkflowIcon'");
    target.itemWorkflowIcon = finder.castView(view, R.id.item_workflow_icon, "field 'itemWorkflowIcon'");
    view = finder.findRequiredView(source, R.id.item_workflow_sender, "field 'itemWorkflowSender'");
    target.itemWorkflowSender = finder.castView(view, R.id.item_workflow_sender, "field 'itemWorkflowSender'");
    view = finder.findRequiredView(source, R.id.item_workflow_sendtime, "field 'itemWorkflowSendTime'");
    target.itemWorkflowSendTime = finder.castView(view, R.id.item_workflow_sendtime, "field 'itemWorkflowSendTime'");
    view = finder.findRequiredView(source, R.id.item_workflow_content, "field 'itemWorkflowContent'");
    target.itemWorkflowContent = finder.castView(view, R.id.item_workflow_content, "field 'itemWorkflowContent'");
    view = finder.findRequiredView(source, R.id.item_workflow_status, "field 'itemWorkflowStatus'");
    target.itemWorkflowStatus = finder.castView(view, R.id.item_workflow_status, "field 'itemWorkflowStatus'");
  }

  /**
   * Setting the fields to null drops the view references; setValue must not be called after this.
   */
  @Override public void unbind(T target) {
    target.itemWorkflowIcon = null;
    target.itemWorkflowSender = null;
    target.itemWorkflowSendTime = null;
    target.itemWorkflowContent = null;
    target.itemWorkflowStatus = null;
  }
}
