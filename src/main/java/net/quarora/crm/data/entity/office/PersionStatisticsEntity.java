/*
 * Requests personal statistics for one view type and returns the raw reply without parsing it.
 * Bean gives the shape of one reply entry: a viewtype string and three integer counts. The
 * viewType argument is sent unchanged under viewtype. A session string that is not a UUID, or any
 * failure during the post, yields null.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PersionStatisticsEntity extends ResponseEntity {

    public Bean[] response_params;

    public static class Bean {
        public String viewtype;
        public int opportunitynum;
        public int visitcustomernum;
        public int customernum;
    }

    public String request(String viewType) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_PersonStatistics;
        String args = createArgs(viewType);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(String viewType) {
        JSONObject jb = new JSONObject();
        try {
            // viewtype is sent here as the caller's string, whereas AttendanceSubListEntity sends
            // the integer 1 under the same key.
            jb.put("viewtype", viewType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
