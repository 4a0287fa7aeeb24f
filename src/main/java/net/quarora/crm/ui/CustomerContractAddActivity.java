/*
 * Creates a contract for one customer, filling in the hooks that AbstractContractActivity calls.
 * onCreate stores the customer id from the "customerId" extra, and setCustomer and setProperty
 * read it. setProperty builds the contract from the form's fixed and expanded field values, plus a
 * contract-type customer dynamic that shares the contract's id. submitData sends both through
 * BizTaskService. handleRespone treats a "200" result as success, which broadcasts refreshes and
 * closes the screens.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.BizTaskService;
import net.quarora.crm.ui.abstractpage.AbstractContractActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class CustomerContractAddActivity extends AbstractContractActivity {

    /**
     * Set in onCreate after super.onCreate returns; setCustomer and setProperty read it.
     */
    String custid;
    /**
     * Built in setProperty and reused by submitData and by the broadcast in submitFinish.
     */
    CustomerDynamicDALEx dynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        custid =getIntent().getStringExtra("customerId");
    }

    @Override
    protected void setBusiness() {}

    @Override
    protected void setCustomer() {
        customer= CustomerDALEx.get().queryById(custid);
    }

    @Override
    protected void setProperty() {
        contract= ContractDALEx.get();
        // Each call makes a new random id, so calling setProperty twice yields two different
        // contract ids.
        contract.setXwcontractid(UUID.randomUUID().toString());
        contract.setAnnotationField(layout_container.getFixFieldValue());
        contract.setExpandfields(layout_container.getExpandFieldValue());
        contract.setXwcustid(custid);
        contract.setXwtypeid(typeId);

        String content="此客户成功签约了，诚挚感谢大家的鼎力支持！";
        dynamic= CustomerDynamicDALEx.get();
        dynamic.setXwcontent(content);
        dynamic.setXwcustid(custid);
        // The dynamic's id is the contract's id, so the two records share one key.
        dynamic.setXwcustdynamicid(contract.getXwcontractid());
        dynamic.setXwsendtime(CommonUtil.getTime());
        dynamic.setXwdynamictype(IDynamic.DynamicType.Contract.code);

        ContactDALEx me=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        // The sender name and number are set only when the current account's contact is found
        // locally. Integer.valueOf throws NumberFormatException if the user number is not numeric.
        if (me != null) {
            dynamic.setXwsendname(me.getUsername());
            dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
        }

    }

    @Override
    protected String submitData() {
        BizTaskService entity=new BizTaskService();
        // Sends the contract, its dynamic and the type id together. handleRespone reads the
        // returned string: null means failure, "200" means success, and any other text is shown as
        // the message.
        return entity.sginCustomerRecord(contract,dynamic,typeId);
    }

    @Override
    protected void submitFinish() {
        // These broadcasts refresh other open screens. The third carries the new dynamic, which
        // CustomerDynamicActivity adds to its list when the customer ids match.
        sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
        sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
        Intent i = new Intent("broadcast_refresh_customerdynamic");
        i.putExtra("dynamic", dynamic);
        sendBroadcast(i);
    }

    @Override
    protected void handleRespone(Object obj) {
        String result= (String) obj;
        if (result == null) {
            onToast("新增合同失败");
        } else if (result.equals("200")) {
            submitFinish();
            // Once the success toast is dismissed, an open ContractTypeListActivty found in the
            // activity tree is finished first, then this screen.
            onToast(new OnDismissCallbackListener("新增合同成功", 2) {
                @Override
                public void onCallback() {
                    if(CrmObjectCache.getInstance().getActivityInTree(
                            ContractTypeListActivty.class.getName())!=null){
                        CrmObjectCache.getInstance().getActivityInTree(
                                ContractTypeListActivty.class.getName()).finish();
                    }
                    finish();
                }
            });
        } else {
            onToast(result);
        }
    }


}
