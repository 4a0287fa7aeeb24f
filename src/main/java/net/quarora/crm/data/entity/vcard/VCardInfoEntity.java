/*
 * Fetches the details of one business card by its file id and returns the reply as raw JSON.
 * request posts the single-field body from createArgs with the last account and session; the reply
 * is not parsed here, and response_params, a VCardDALEx, holds card data only when a caller maps
 * the JSON onto this Serializable class.
 */
package net.quarora.crm.data.entity.vcard;

import java.io.Serializable;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.VCardDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片信息详细
 */
public class VCardInfoEntity extends ResponseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public VCardDALEx response_params;

    public String request(String fileid) {
        String url = CrmAppContext.Api.API_VCardInfo;
        String args = createArgs(fileid);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance()
                    .getLastAccount();
            String lastSessionid = CrmAppContext.getInstance()
                    .getLastSession();
            // Null comes back if the session string is not a valid UUID or the post throws.
            json = HttpUtil.interactPostWithServer(url, args,
                    UUID.fromString(lastSessionid), lastAccount, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private String createArgs(String fileid) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("fileid", fileid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }


}
