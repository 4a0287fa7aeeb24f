/*
 * Submits a new sales opportunity to the server and, when the reply is judged a success, mirrors
 * it into local storage. request builds a JSON body through createArgs, posts it with the last
 * account and session, then hands the reply to the inherited handleSubmitResponse with a listener;
 * only its onSuccess callback does local work. One msg_key and the sender's name are made once and
 * used both in the request and in the locally saved dynamic record, so the two stay matched.
 */
package net.quarora.crm.data.entity.business;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceAddEntity extends ResponseEntity {
    /**
     * Declared for reply mapping; request itself never reads it.
     */
    public String response_params;

    public String request(final BusinessDALEx dalex, final BizCustContactDALEx contact, final CustomerDALEx customer){
        String url = CrmAppContext.Api.API_Business_Add;
        // Generated once per call and sent as msg_key; onSuccess reuses it as the dynamic's
        // activity id, which ties the local record to the server message.
        final String msg_key = UUID.randomUUID().toString();
        // This lookup and the next line run outside the try, so a failed lookup or a null result
        // reaches the caller as an exception rather than as a null return.
        final ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        final String content = me.getUsername();
        String args = createArgs(dalex,contact,msg_key,content);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            // UUID.fromString throws on a session string that is not a UUID; the catch below takes
            // it and the method returns null because json is still unassigned.
            json = HttpUtil.interactPostWithServer(url,args, UUID.fromString(lastSessionid),lastAccount,"");
            // The returned string is whatever handleSubmitResponse gives back; if that call
            // throws, json keeps the raw server reply.
            json = handleSubmitResponse(json, new OnResponseListener() {
                @Override
                public void onTimeout() {
                }

                @Override
                public void onSuccess(String json, ResponseEntity entity) {
                    // Adds one to the customer's opportunity count and stamps xwonlive with the
                    // current time before saving.
                    customer.setOpporcount(customer.getOpporcount() + 1);
                    customer.setXwonlive(CommonUtil.getTime());
                    CustomerDALEx.get().save(customer);
                    // Builds a system-add dynamic whose sender is the current user and whose
                    // content is that user's name, the same content sent to the server.
                    BizDynamicDALEx dynamic = BizDynamicDALEx.get();
                    dynamic.setXwoppor_activityid(msg_key);
                    dynamic.setXwcontent(content);
                    // Integer.valueOf throws NumberFormatException on a non-numeric user number;
                    // unless handleSubmitResponse handles it, the outer catch takes it.
                    dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
                    dynamic.setXwsendername(me.getUsername());
                    dynamic.setXwopporid(dalex.getXwopporid());
                    dynamic.setXwdynamictype(IDynamic.DynamicType.System_Add.code);
                    dynamic.setXwsendtime(CommonUtil.getTime());
                    BizDynamicDALEx.get().save(dynamic);
                    // The contact link is written only when a contact was chosen, with a fresh
                    // random relation id each time.
                    if(contact != null) {
                        BizContactRelationDALEx relation = new BizContactRelationDALEx();
                        relation.setRelationid(UUID.randomUUID().toString());
                        relation.setXwcontactid(contact.getXwcontactid());
                        relation.setXwopporid(dalex.getXwopporid());
                        relation.saveOrUpdate();
                    }

                    // Called last, after the customer, dynamic and relation have been saved
                    // locally.
                    ServiceFactory.BusinessService.bizChanceInfo(dalex.getXwopporid());
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }



    /**
     * Builds an object with main, expandfields, content, msg_key and msg_formattype; main carries
     * the opportunity's fields, with xwcontactid as an empty string when contact is null, and
     * msg_formattype is fixed at 900.
     */
    private String createArgs(BusinessDALEx dalex,BizCustContactDALEx contact,String msg_key,String content) {
        JSONObject jb = new JSONObject();
        try {
            JSONObject jbMain = new JSONObject();
            JSONObject jbExfields = new JSONObject();
            jbMain.put("xwopporid",dalex.getXwopporid());
            jbMain.put("xwcustid",dalex.getXwcustid());
            jbMain.put("xwcontactid",contact!=null ? contact.getXwcontactid():"");
            jbMain.put("xwcustname",dalex.getXwcustname());
            jbMain.put("xwopporname",dalex.getXwopporname());
            jbMain.put("xwproductid",dalex.getXwproductid());
            jbMain.put("xwplanmoney",dalex.getXwplanmoney());
            jbMain.put("xwplandate",dalex.getXwplandate());
            jbMain.put("xwsalestageid",dalex.getXwsalestageid());
            jbMain.put("xwmanagername",dalex.getXwmanagername());
            jbMain.put("xwmanager",dalex.getXwmanager());
            jbMain.put("xwopporsource",dalex.getXwopporsource());
            jbMain.put("xwopporpurchasemode",dalex.getXwopporpurchasemode());
            jbMain.put("xwremark",dalex.getXwremark());
            jbMain.put("members",dalex.getMembersStr());

            jb.put("main",jbMain);
            // getExpandfields must return a map: a null here throws outside the JSONException
            // handler, and since createArgs runs before request's try, it reaches request's
            // caller.
            Map<String,String>  expandfields = dalex.getExpandfields();
            for(Map.Entry<String,String> entry:expandfields.entrySet()){
                jbExfields.put(entry.getKey(),entry.getValue());
            }
            jb.put("expandfields",jbExfields);
            jb.put("content",content);
            jb.put("msg_key", msg_key);
            jb.put("msg_formattype",900);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
