/*
 * Fills the hooks of the abstract contract page to create a new contract for a business.
 * setProperty builds a contract with a fresh random id, linked to the business and customer ids
 * from the intent, together with a "contract" dynamic entry that refers to that contract id.
 * submitData sends both objects through BizTaskService.sginRecord, so setProperty must run before
 * it. handleRespone parses the reply. On success it saves the dynamic locally, refreshes the
 * business from the service, broadcasts the dynamic, and closes the contract type list and this
 * page.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.biztask.SginRecordEntity;
import net.quarora.crm.data.service.BizTaskService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.ui.abstractpage.AbstractContractActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

//新增合同
public class BusinessContractAddActivity extends AbstractContractActivity {

    /**
     * Business id from the "businessId" extra; used for the lookup and written into both the
     * contract and the dynamic.
     */
    String businessid;
    String custid;
    /**
     * Built in setProperty, then sent by submitData, saved locally on success and carried in the
     * refresh broadcast.
     */
    BizDynamicDALEx dynamic;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        custid = getIntent().getStringExtra("customerId");
        businessid = getIntent().getStringExtra("businessId");
    }

    @Override
    protected void setBusiness() {
        // Loads the inherited business field from the local store; submitFinish and the error
        // callback pass it on to BusinessObserver.
        business = BusinessDALEx.get().queryById(businessid);
    }

    @Override
    protected void setCustomer() {
        customer = CustomerDALEx.get().queryById(custid);
    }

    @Override
    protected void setProperty() {
        contract = ContractDALEx.get();
        // The same id is reused below as the dynamic's activity id, which is how the dynamic
        // points at this contract.
        contract.setXwcontractid(UUID.randomUUID().toString());//新增的时候赋值Id
        contract.setAnnotationField(layout_container.getFixFieldValue());
        contract.setXwopporid(businessid);//新增合同的时候把商机赋值到 字段里
        contract.setXwcustid(custid);//新增合同的时候把客户赋值到字段里
        contract.setXwtypeid(typeId);
        contract.setExpandfields(layout_container.getExpandFieldValue());

        // Fixed announcement text posted as the business's dynamic when the contract is signed.
        String content = "此商机成功签约了，诚挚感谢大家的鼎力支持！";
        dynamic = BizDynamicDALEx.get();
        dynamic.setXwopporid(businessid);
        dynamic.setXwcontent(content);
        dynamic.setXwoppor_activityid(contract.getXwcontractid());
        dynamic.setXwsendtime(CommonUtil.getTime());
        dynamic.setXwdynamictype(IDynamic.DynamicType.Contract.code);
        // The sender is the contact whose user number matches the last logged-in account. If there
        // is no such contact the sender fields stay unset. Integer.valueOf throws
        // NumberFormatException if the user number is not numeric.
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        if (me != null) {
            dynamic.setXwsendername(me.getUsername());
            dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
        }
    }

    @Override
    protected String submitData() {
        BizTaskService entity = new BizTaskService();
        // typeId is the contract type held by the abstract page; the returned string is later
        // handed to handleRespone.
        return entity.sginRecord(contract, dynamic, typeId);
    }

    @Override
    protected void submitFinish() {
        // Tells business observers that this business changed, then broadcasts the new dynamic so
        // pages listening for "broadcast_refresh_businessdynamic" can show it.
        BusinessObserver.notifyList(this, business);
        Intent intent = new Intent("broadcast_refresh_businessdynamic");
        intent.putExtra("dynamic", dynamic);
        sendBroadcast(intent);
    }

    @Override
    protected void handleRespone(final Object object) {
        SginRecordEntity entity = new SginRecordEntity();
        entity.handleResponse((String) object, new ResponseEntity.OnResponseListener() {
            public void onError(String errorcode, String errorStr) {
                // Error code -25101 gets special handling: once its toast is dismissed, the
                // dynamic page and contract type list are finished if registered, observers get
                // notifyWin, and this page closes. Any other error only shows a toast, and the
                // user stays on the page.
                if (errorcode.equals("-25101")) {
                    onToast(new OnDismissCallbackListener(errorStr, 1) {
                        @Override
                        public void onCallback() {
                            if (CrmObjectCache.getInstance().getActivityInTree(BusinessDynamicActivity.class.getName()) != null) {
                                CrmObjectCache.getInstance().getActivityInTree(BusinessDynamicActivity.class.getName()).finish();
                            }
                            if (CrmObjectCache.getInstance().getActivityInTree(ContractTypeListActivty.class.getName()) != null) {
                                CrmObjectCache.getInstance().getActivityInTree(ContractTypeListActivty.class.getName()).finish();
                            }
                            BusinessObserver.notifyWin(BusinessContractAddActivity.this, business);
                            finish();
                        }
                    });
                } else {
                    onToast(errorStr);
                }
            }

            public void onSuccess(String json, ResponseEntity response) {
                // Success order: store the dynamic locally, ask the service to refresh this
                // business, notify and broadcast, and close the type list and this page once the
                // toast is dismissed.
                BizDynamicDALEx.get().save(dynamic);
                ServiceFactory.BusinessService.bizChanceInfo(contract.getXwopporid());
                submitFinish();
                onToast(new OnDismissCallbackListener("新增合同成功", 2) {
                    @Override
                    public void onCallback() {
                        if (CrmObjectCache.getInstance().getActivityInTree(ContractTypeListActivty.class.getName()) != null) {
                            CrmObjectCache.getInstance().getActivityInTree(ContractTypeListActivty.class.getName()).finish();
                        }
                        finish();
                    }
                });
            }

            public void onTimeout() {
                onToast("新增合同失败");
            }
        });
    }
}
