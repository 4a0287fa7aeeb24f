/*
 * Sends an edited customer to the customer-update API and, when the reply is accepted, mirrors the
 * edit in the local database. request stores the customer and its dynamic record in fields, builds
 * the JSON body with createArgs, and posts it with the saved account and session. It then passes
 * the reply to handleSubmitResponse with this object as the listener. onSuccess reads those same
 * fields, so request must run before any callback, and one instance handles one update at a time.
 */
package net.quarora.crm.data.entity.customer;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.CustExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改客户
 */
public class CustomerUpdateEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    CustomerDALEx customerDALEx;
    CustomerDynamicDALEx dynamic;

    public String request(CustomerDALEx p_customerDALEx, CustomerDynamicDALEx p_dynamic) {
        this.customerDALEx = p_customerDALEx;
        this.dynamic = p_dynamic;
        String url = CrmAppContext.Api.API_Customer_Update;
        // The current user is looked up by the last account's user number, and that user's
        // username is sent as the content of the change record.
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        String content = me.getUsername();
        String msg_key = p_dynamic.getXwcustdynamicid();
        String args = this.createArgs(p_customerDALEx, msg_key, p_dynamic.getXwdynamictype(), content);
        String json = null ;
        try {
            // Any exception from here on is caught, including UUID.fromString on a malformed
            // session string. The method then returns null, or the raw reply if only
            // handleSubmitResponse failed.
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            json = handleSubmitResponse(json , this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(CustomerDALEx dalex, String msg_key, int msg_formattype, String content) {
        JSONObject jb = new JSONObject();
        try {

            JSONObject jbMain = new JSONObject();
            for (Map.Entry entry : dalex.getAFValue().entrySet()) {
                jbMain.put(entry.getKey().toString(), entry.getValue());
            }
            jb.put("main", jbMain);
            jb.put("msg_formattype", msg_formattype);
            jb.put("msg_key", msg_key);
            jb.put("content", content);

            JSONObject jbEx = new JSONObject();
            Map<String, String> expandfields = dalex.getExpandfields();
            if (expandfields != null) {
                for(Map.Entry<String, String> entry : expandfields.entrySet()){
                    // Keys ending in _name are left out of the request, so region_name is skipped
                    // while region is sent. The local save in onSuccess still gets the whole map.
                    if(!entry.getKey().endsWith("_name")){
                        jbEx.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            jb.put("expandfields", jbEx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onSuccess(String json, ResponseEntity response) {
        //客户数据保存到本地
        CustomerDALEx customerExist = CustomerDALEx.get().queryById(customerDALEx.getXwcustid());
        // Nothing is written locally, not even the dynamic record, unless a customer with this
        // xwcustid already exists here.
        if(customerExist != null) {
            // One timestamp fills both xwonlive and xwupdatetime, so the two stay equal.
            String updatetime = CommonUtil.getTime();
            customerDALEx.setXwonlive(updatetime);
            customerDALEx.setXwupdatetime(updatetime);
            CustomerDALEx.get().save(customerDALEx);
            //保存客户扩展字段值到本地
            if (customerDALEx.getExpandfields() != null)
                CustExfieldValueDALEx.get().save(customerDALEx.getXwcustid(), customerDALEx.getExpandfields());
            //保存客户动态到本地
            CustomerDynamicDALEx.get().save(dynamic);
            //更新商机中的客户名称
            BusinessDALEx.get().updateCustomerName(customerDALEx.getXwcustid() , customerDALEx.getXwcustname());
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onTimeout() {

    }


}
