/*
 * Binds workflow approval items to list rows. Each row shows the flow name with its serial number,
 * a shortened last-activity time, a status text with a colour, and the creator's name. The list
 * passed in is held as given, so changes to it, and lists set through setApprovals, show once the
 * owner notifies the adapter. Each row view keeps a ViewHolder in its tag, which fills its text
 * views from a single item.
 */
package net.quarora.crm.widget.listview.workflow;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quarora.crm.R;
import net.quarora.crm.data.model.WorkflowMyAffairData;

public class WorkflowListAdapter extends BaseAdapter {

	/**
	 * Indexed by a step status of 0 or 1; the text is appended after the handler's name.
	 */
	private static final String[] stepstatus = new String[] { "未读", "已读", "已处理" };
	/**
	 * Indexed by the overall status when the step status is 2, so that status must lie between 0
	 * and 2.
	 */
	private static final String[] STATUS = new String[] { "审批中", "已通过", "已中止" };
	private Context context;
	private List<WorkflowMyAffairData.Item> approvals;
	/**
	 * Resolved once in the constructor rather than on every bind.
	 */
	private int red, green, gray;

	public WorkflowListAdapter(Context context, List<WorkflowMyAffairData.Item> approvals) {
		this.context = context;
		this.approvals = approvals;
		Resources res = context.getResources();
		red = res.getColor(R.color.red);
		green = res.getColor(R.color.green);
		gray = res.getColor(R.color.gray_font_3);
	}

	@Override
	public int getCount() {
		return approvals.size();
	}

	@Override
	public WorkflowMyAffairData.Item getItem(int position) {
		return approvals.get(position);
	}

	@Override
	public long getItemId(int position) {
		System.out.println("position is : " + position);
		// Row ids come from each item's own id, so they follow the item and not its position.
		return approvals.get(position).getItemid();
	}

	public void setApprovals(List<WorkflowMyAffairData.Item> approvals) {
		this.approvals = approvals;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_workflow_list, null);
			holder = new ViewHolder();
			holder.init(convertView);
		}
		holder.setApproval(getItem(position));
		// Set on recycled views too; it is the same holder they already carried.
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
		TextView approvalName, approvalDate, approvalState, approvalClaimer;

		public void init(View v) {
			approvalName = (TextView) v.findViewById(R.id.approval_name);
			approvalDate = (TextView) v.findViewById(R.id.approval_date);
			approvalState = (TextView) v.findViewById(R.id.approval_status);
			approvalClaimer = (TextView) v.findViewById(R.id.approval_claimer);
		}

		public void setApproval(WorkflowMyAffairData.Item approval) {
			// A flow name Expense with serial 12 shows as Expense【12】.
			approvalName.setText(approval.getFlowName() + "【" + approval.getSerialnumber() + "】");
			String lastTime;
			// An empty or null handle time falls back to the creation time.
			if (approval.getHandletime() == null || "".equals(approval.getHandletime())) {
				lastTime = approval.getCreatortime();
			} else {
				lastTime = approval.getHandletime();
			}

			// Parses a full year-to-second timestamp and keeps only month, day, hour and minute;
			// if parsing fails the raw string is shown unchanged.
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
				Date date = format.parse(lastTime);
				SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
				lastTime = format1.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			approvalDate.setText(lastTime);
			String status = "";
			// Step status 0 or 1 shows the handler's name with the read state in gray. Step status
			// 2 shows the overall status, green for 1 and red for 2. Any other step status leaves
			// the text empty.
			switch (approval.getStepstatus()) {
			case 0:
			case 1:
				status = approval.getHandleusername() + stepstatus[approval.getStepstatus()];
				approvalState.setTextColor(gray);
				break;
			case 2:
				status = STATUS[approval.getStatus()];
				if (approval.getStatus() == 1) {
					approvalState.setTextColor(green);
				} else if (approval.getStatus() == 2) {
					approvalState.setTextColor(red);
				}
				break;
			}

			approvalClaimer.setText(approval.getCreatorname());
			approvalState.setText(status);
		}
	}
}
