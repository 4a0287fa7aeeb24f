/*
 * Creates a customer on the server and, on success, mirrors it locally with a matching activity
 * record. request looks up the current user, makes a random msg_key, and stores the customer and
 * user on the instance before posting. It must do this first, because onSuccess reads those fields
 * when handleResponse calls back with this object as listener. The same msg_key, the user's name
 * as content and the type 800 are sent in the request and reused for the local dynamic, so both
 * sides describe the same event.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.CustExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增客户
 */
public class CustomerAddEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    /**
     * A random id made per request, reused as the local dynamic's id.
     */
    String msg_key;
    CustomerDALEx customerDALEx;
    ContactDALEx me;
    String content = "";

    public String request(CustomerDALEx customerDALEx) {
        String url = CrmAppContext.Api.API_Customer_Add;
        msg_key = UUID.randomUUID().toString();
        // The user lookup and the name read run before the try block, so exceptions they raise
        // reach the caller.
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        content = me.getUsername();
        this.customerDALEx = customerDALEx;
        String args = createArgs(customerDALEx, msg_key, content);
        String json = null;
        try {
            String from = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
            json = handleResponse(json, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(CustomerDALEx dalex, String msg_key, String content) {
        JSONObject jb = new JSONObject();
        try {
            JSONObject jbMain = new JSONObject();
            // Every base field value is copied into main under its own key.
            for (Map.Entry entry : dalex.getAFValue().entrySet()) {
                jbMain.put(entry.getKey().toString(), entry.getValue());
            }

            // Member numbers are sent as one comma-joined string, for example [3, 7] becomes
            // "3,7"; with no member array the key is left out.
            if (dalex.getMembers() != null) {
                List<String> members = new ArrayList<>();
                for (int m : dalex.getMembers()) {
                    members.add("" + m);
                }
                jbMain.put("members", TextUtils.join(",", members));
            }
            jb.put("main", jbMain);

            jb.put("msg_formattype", 800);
            jb.put("msg_key", msg_key);
            jb.put("content", content);
            JSONObject jbEx = new JSONObject();
            Map<String, String> expandfields = dalex.getExpandfields();
            // Keys ending in _name are skipped, so of industry and industry_name only industry is
            // sent; the local save in onSuccess still gets the full map.
            for (Map.Entry<String, String> entry : expandfields.entrySet()) {
                if (!entry.getKey().endsWith("_name")) {
                    jbEx.put(entry.getKey(), entry.getValue());
                }
            }
            jb.put("expandfields", jbEx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onSuccess(String json, ResponseEntity entity) {
        // Sets the customer's onlive time to now before saving it and its extension field values.
        customerDALEx.setXwonlive(CommonUtil.getTime());
        CustomerDALEx.get().save(customerDALEx);
        CustExfieldValueDALEx.get().save(customerDALEx.getXwcustid(), customerDALEx.getExpandfields());

        CustomerDynamicDALEx dynamicAdd = CustomerDynamicDALEx.get();
        dynamicAdd.setXwcustdynamicid(msg_key);
        dynamicAdd.setXwcustid(customerDALEx.getXwcustid());
        dynamicAdd.setXwsender(Integer.valueOf(me.getUsernumber()));
        dynamicAdd.setXwsendname(me.getUsername());
        dynamicAdd.setXwsendtime(CommonUtil.getTime());
        dynamicAdd.setXwdynamictype(800);
        dynamicAdd.setXwcontent(content);
        CustomerDynamicDALEx.get().save(dynamicAdd);

        //CustomerService下载客户
        CustomerService service = new CustomerService();
        service.customerInfo(customerDALEx.getXwcustid());

    }

    @Override
    public void onError(String code, String message) {
        //接口调用失败
    }

    @Override
    public void onTimeout() {
        //接口访问超时
    }
}
