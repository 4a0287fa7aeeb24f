package net.quarora.crm.ui.adapter.workflow;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * Binds the five row views of WorkflowCoppyViewHolder by id; the icon is cast to IconImageView.
 */
public class WorkflowCoppyViewHolder$$ViewBinder<T extends WorkflowCoppyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_workflow_icon, "field 'itemWorkflowIcon'");
    // castView fails if the view found for this id is not an IconImageView.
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
