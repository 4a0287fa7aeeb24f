/*
 * Runs one business-opportunity request in the background, chosen by the constructor's task type,
 * through the shared ServiceFactory.BusinessService, and returns the raw response. onPostExecute
 * then sends broadcasts. The subordinate and query types get a broadcast carrying the response and
 * request values, and the activity-list type gets a list refresh. Every type then gets a tab
 * refresh. Types without a case in doInBackground return null.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import net.quarora.crm.data.service.BusinessService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessTask extends CrmBackgroundTask {
	public static final int Task_BusinessReport = 97;// 首页日报表
	public static final int Task_MyBusinessChance = 98;// 我负责的商机
	public static final int Task_ConcernBusinessChance = 99;// 我关心的商机
	public static final int Task_PublicBusinessChance = 100;// 商机池商机
	public static final int Task_SubordinateBC = 101;// 下属商机
	public static final int Task_QueryBC = 102;// 查询商机

	public static final int Task_BusinessChanceUpdate = 103;// 商机更新
	public static final int Task_BusinessChanceInfo = 104;// 商机详情
	public static final int Task_BusinessChanceStage = 105;// 商机阶段
	public static final int Task_BusinessActivity = 106;// 商机活动
	public static final int Task_AddBusinessChance = 107;// 添加商机
	public static final int Task_EditBusinessChance = 108;// 编辑商机
	public static final int Task_AddMembers = 109;// 添加成员
	public static final int Task_DeleteMembers = 110;// 删除成员
	public static final int Task_SubmitActivity = 111;// 提交活动
	public static final int Task_SubmitActivityComment = 112;// 提交活动评论
	public static final int Task_SubmitStage = 113;// 提交阶段
	public static final int Task_Manager = 114;// 老板经理视图
	public static final int Task_RelatedChance = 115;// 关联商机
	public static final int Task_BizOpporid = 116;// 客户详情的商机跳转到活动
	public static final int Task_BizActivityList = 117;// 列出客户相关的商机活动
	public static final int Task_BizActivityInfo = 118;// 活动明细页
	public static final int Task_BizChanceConcern = 119;// 客户动态关注
	public static final int Task_BizChanceCancelConcern = 120;// 取消客户动态关注
	public static final int Task_ShareChances = 121;// 获取同事的共享商机
	public static final int Task_GetShareChanceByIds = 122;// 获取选中同事的共享商机
	public static final int Task_GetShareChanceByName = 123;// 根据名字搜索共享的商机
    public static final int Task_AdvancedSearchSub = 124;//高级搜索
    public static final int Task_AdvancedSearchPublic = 125;//放弃商机的高级搜索

	public static final int Task_SearchTransferOppor = 126;// 搜索转移的商机
	public static final int Task_CanTransferOppor = 127;// 可以转移的商机


	private int taskType;
	Context context;

	/**
	 * Exposes the type fixed at construction; nothing in the class changes it afterwards.
	 */
	public int getTaskType() {
		return taskType;
	}

	public BusinessTask(Context context, int taskType) {
		super(context);
		this.context = context;
		this.taskType = taskType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Request values that are echoed back in the subordinate and query result broadcast.
	 */
	private String opporids;
	private String search;

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		try {
			BusinessService service = ServiceFactory.BusinessService;

			switch (taskType) {
				case Task_MyBusinessChance:
					result = service.getMyBusinessChange();
					break;
				case Task_ConcernBusinessChance:
					result = service.getConcernBusinessChange();
					break;
				case Task_QueryBC:
					// Stored in the field rather than a local so that onPostExecute can put the
					// ids in the broadcast.
					opporids = (String) params[0];
					IFilterModel o = (IFilterModel) params[1];
					// Uses the same service call as Task_GetShareChanceByIds; the only difference
					// is that the ids are kept for the broadcast.
					result = service.getShareChanceByIds(opporids, o);
					break;
				case Task_BusinessChanceInfo:
					String bizid = (String) params[0];
					result = service.bizChanceInfo(bizid);
					break;
				case Task_Manager:
					result = service.manager();
					break;
				case Task_RelatedChance:
					String xwcustid = (String) params[0];
					result = service.relatedChance(xwcustid);
					break;
				case Task_BizOpporid:
					String cid = (String) params[0];
					result = service.bizOpporid(cid);
					break;
				case Task_BizActivityList:
					String opporid = (String) params[0];
					String sendtime = (String) params[1];
					result = service.bizActivityList(opporid, sendtime);
					break;
				case Task_BizActivityInfo:
					String dynamicid = (String) params[0];
					result = service.bizActivityInfo(dynamicid);
					break;
				case Task_ShareChances:
					result = service.shareChances();
					break;
				case Task_GetShareChanceByIds:
					result = service.getShareChanceByIds((String) params[0],(IFilterModel) params[1]);
					break;
				case Task_GetShareChanceByName:
					result = service.getShareChanceByName((String) params[0]);
					break;
                case Task_AdvancedSearchSub:
                case Task_AdvancedSearchPublic:{
                    // This is an unchecked cast: params[0] must be a list of filter models and
                    // params[1] a single ordering model, which is wrapped in a one-element array.
                    List<IFilterModel> filters = (List<IFilterModel>) params[0];
                    //orderRule按照排序由高到低一个个添加进去就行
                    IFilterModel order = (IFilterModel)params[1];
                    // The two advanced-search types share the parameter handling above and differ
                    // only in the service query they call.
                    if(taskType==Task_AdvancedSearchSub){
                        result = service.querySub(filters, new IFilterModel[]{order});
                    }else{
                        result = service.queryAbandon(filters, new IFilterModel[]{order});
                    }
                    break;
                }
				case Task_SearchTransferOppor:{
					String opporSerach = (String) params[1];
					// params[0] and params[1] are passed in that order to searchTransferOppor.
					result = service.searchTransferOppor((String) params[0],opporSerach);
					break;
				}
				case Task_CanTransferOppor:
					result = service.canTransferOppor();
					break;
			}
		} catch (Exception e) {
			// Any exception, including a bad cast or a missing parameter, is printed and the task
			// returns null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (taskType == Task_SubordinateBC || taskType == Task_QueryBC) {
			Intent i = new Intent();
			i.setAction("broadcast_refresh_business_sub");
			i.putExtra("taskType", taskType);
			// true whenever a response string came back, whatever its content.
			i.putExtra("result", result != null);

			i.putExtra("response", result);
			i.putExtra("search", search);
			i.putExtra("opporids", opporids);

			context.sendBroadcast(i);
		} else if (taskType == Task_BizActivityList) {
			context.sendBroadcast(new Intent(
					"broadcast_refresh_businessdynamic_list"));
		}
		// Sent for every task type, after any type-specific broadcast above.
		context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
	}

	@Override
	public void startTask(Context context, Object... params) {
		// A null params becomes an empty array so execute never receives null.
		if (params == null) {
			params = new Object[0];
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(),
					params);
		} else {
			execute(params);
		}
	}

	@Override
	public void reStart(Context context, Object[] params) {

	}

	@Override
	public void setAtomicity(boolean isAtomicity) {

	}
}
