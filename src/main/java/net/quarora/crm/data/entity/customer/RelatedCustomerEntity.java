/*
 * Downloads the customers of request type 2 and reconciles both the local customer rows and the
 * customer-relation rows with the reply. request notes the start time in requesttime, posts
 * updatetime, and routes the reply through handleResponse with this object as listener. onSuccess
 * then saves all returned customers and relations. When updatetime was empty, customers from
 * queryRelatedCustomers that the reply lacks are deleted along with their relations. The sync
 * markers move only if the reply is non-empty.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerRelatedPersonDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

/**
 * 相关客户
 */
public class RelatedCustomerEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public CustomerDALEx[] response_params;
    /**
     * A null or empty value makes onSuccess run the deletion pass.
     */
    private String updatetime;
    /**
     * Taken when the request starts, so a change the server takes during the download is fetched
     * again by the next incremental sync.
     */
    private String requesttime;

    public String request(String updatetime) {
        this.updatetime = updatetime;
        this.requesttime = CommonUtil.getTime();
        String url = CrmAppContext.Api.API_Customer_Customers;
        String args = this.createArgs(updatetime);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            json = handleResponse(json, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String updatetime) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("updatetime", updatetime);
            // The body differs from the type 0 and type 1 requests to the same URL only in this
            // value.
            jb.put("type", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(String json, ResponseEntity response_entity) {
        // The cast requires handleResponse to hand over this class with response_params set;
        // otherwise it throws ClassCastException.
        RelatedCustomerEntity response = (RelatedCustomerEntity) response_entity;
        //记录所有服务器的客户id
        HashMap<String, CustomerDALEx> serviceMap = new HashMap<String, CustomerDALEx>();
        for (CustomerDALEx customer : response.response_params) {
            serviceMap.put(customer.getXwcustid(), customer);
        }
        CustomerDALEx.get().save(response.response_params);//保存客户列表到本地

        //保存涉及到我的客户关系表
        CustomerRelatedPersonDALEx.get().saveCustomerRelations(response.response_params);

        if (TextUtils.isEmpty(updatetime)) {//全量更新则删除本地多余的客户
            // Example: local P and Q with a reply of only P remove Q and its relations. An
            // incremental reply removes nothing, whatever it holds.
            List<CustomerDALEx> locals = CustomerDALEx.get().queryRelatedCustomers(null, null);
            for (CustomerDALEx dalex : locals) {
                if (serviceMap.get(dalex.getXwcustid()) == null) {
                    CustomerDALEx.get().deleteById(dalex.getXwcustid());
                    CustomerRelatedPersonDALEx.get().deleteCustomerRelations(dalex);
                }
            }
        }

        //更新增量更新与刷新更新的时间
        if(response.response_params.length != 0) {//服务器返回列表不为空时更新
            // The increment marker records the start time and the refresh marker the finish time,
            // under the names the other customer list entities also use.
            IncUpdateDALEx increment = IncUpdateDALEx.get();
            increment.setIncrementname("update_customer");
            increment.setUpdatetime(requesttime);
            IncUpdateDALEx.get().save(increment);

            RefreshUpdateDALEx refresh = new RefreshUpdateDALEx();
            refresh.setIncrementname("Refresh_mycustomer");
            refresh.setRefreshtime(CommonUtil.getTime());
            RefreshUpdateDALEx.get().save(refresh);

        }

    }

    @Override
    public void onTimeout() {

    }


}
