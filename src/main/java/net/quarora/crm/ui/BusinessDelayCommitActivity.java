/*
 * Approval step for a business delay request. submitToService copies the case ids from the
 * workflow detail into a WorkflowCommitParams. It adds the choice, the remark, the chosen next
 * handler, the next step name and the submit data, then calls delayaudit. handleMessage parses the
 * JSON reply with Gson. A true result refreshes the business and closes the workflow detail page
 * and this page. A false result shows the server message or a fallback. Error code -25101 shows
 * its message and then closes the same pages.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.business.BizDelayauditEntity;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * @ClassName: BusinessDelayCommitActivity
 * @Description: 商机延期审批页面
 */
public class BusinessDelayCommitActivity extends WorkflowCommitActivity {

    /**
     * Kept as a field so handleMessage can read bizid1 from the request after submission.
     */
    WorkflowCommitParams params = new WorkflowCommitParams();
    BusinessDALEx business;
    protected static final String Tag_business = "business";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    protected String submitToService() {
        WorkflowDetailData.CaseInfo info = detailData.getCaseInfo();
        params.caseid = info.caseid;
        params.appid = info.appid;
        params.flowid = info.flowid;
        params.flowname = info.flowname;
        params.choice = choice;
        params.remark = mark.getText().toString();
        params.itemid = info.itemid;
        // With no next handler selected, both handler fields are sent as empty strings rather than
        // null.
        if (selectedUser != null) {
            params.handeruserid = selectedUser.getUsernumber();
            params.handerusername = selectedUser.getUsername();
        } else {
            params.handeruserid = "";
            params.handerusername = "";
        }
        // The step name comes from the pre-commit data, not from the case info.
        params.stepname = preCommitDatas.nextstepinfo.StepName;
        params.bizid1 = info.bizid1;
        params.submitdata = createSubmitData();
        return ServiceFactory.BusinessService.delayaudit(params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String result = (String) msg.obj;
        // A null or empty reply is ignored, and no toast is shown.
        if (result != null && !result.equals("")) {
			try{
			Gson gson = new Gson();
			BizDelayauditEntity entity = gson.fromJson(result, BizDelayauditEntity.class);
			// A reply counts as handled success only when it has response params and an empty
			// error code; the result flag then decides between the success and failure paths.
			if(entity.response_params != null && TextUtils.isEmpty(entity.error_code)){
				if(entity.response_params.result){
					// Asks the service to refresh the business whose id was sent as bizid1.
					ServiceFactory.BusinessService.bizChanceInfo(params.bizid1);
					onToast(new OnDismissCallbackListener("提交成功", 2){
                        @Override
                        public void onCallback() {
                            super.onCallback();
                            WorkflowDetailActivity detailActivity = (WorkflowDetailActivity)CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
                            if(detailActivity != null){
                                detailActivity.finish();
                            }
                             finish();
                        }
                    });
				}else {
					if(!TextUtils.isEmpty(entity.response_params.message)){
						onToast(entity.response_params.message);
					}else{
						// When the server gives no message, "提交超时" (submit timed out) is shown as
						// the fallback.
						onToast("提交超时");
					}	
				}
			}else if(entity.error_code.equals("-25101")){
					onToast(new OnDismissCallbackListener(entity.error_msg, 1){
                        @Override
                        public void onCallback() {
                            Log.i("test","----test---->进入onCallBack");
                            if(CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName())!=null){
                               CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName()).finish();
                            }
                            finish();
                        }
                    });
			}
				
			}catch(Exception exp){
				// Any exception during parsing or handling is printed and swallowed, so the page
				// stays open and shows nothing.
				exp.printStackTrace();
			}
    }
		
		return false;
	}
}
