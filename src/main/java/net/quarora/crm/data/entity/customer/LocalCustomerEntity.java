/*
 * Downloads the customer list of request type 0 and reconciles the local customer table with it.
 * request records the sync start time, posts the updatetime, and hands the reply to handleResponse
 * with this object as listener. onSuccess saves every returned customer and, on a full sync,
 * deletes local ones the server no longer lists. The updatetime and requesttime fields carry state
 * from request into onSuccess.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

/**
 * 本地客户
 */
public class LocalCustomerEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public CustomerDALEx[] response_params;
    /**
     * A null or empty value selects the full-sync deletion branch in onSuccess.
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
            // Type 0 is what separates this list from the type 1 and type 2 requests that share
            // the same URL.
            jb.put("type", 0);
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
        // The cast assumes handleResponse passes an instance of this class with response_params
        // filled.
        LocalCustomerEntity response = (LocalCustomerEntity) response_entity;
        //记录所有服务器的客户id
        HashMap<String, CustomerDALEx> serviceMap = new HashMap<String, CustomerDALEx>();
        for (CustomerDALEx customer : response.response_params) {
            serviceMap.put(customer.getXwcustid(), customer);
        }
        CustomerDALEx.get().save(response.response_params);//保存客户列表到本地
        // Example: local ids A, B and C with a reply of A and B delete C. An empty reply on a full
        // sync deletes every local customer and skips the marker update below.
        if (TextUtils.isEmpty(updatetime)) {//全量更新则删除本地多余的客户
            List<CustomerDALEx> locals = CustomerDALEx.get().queryLocalCustomers();
            for (CustomerDALEx dalex : locals) {
                if (serviceMap.get(dalex.getXwcustid()) == null) {
                    CustomerDALEx.get().deleteById(dalex.getXwcustid());
                }
            }
        }

        //更新增量更新与刷新更新的时间
        if(response.response_params.length != 0) {//服务器返回列表不为空时更新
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
