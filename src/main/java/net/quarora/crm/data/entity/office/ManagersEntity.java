/*
 * Fetches the managers list with a GET request that takes no arguments, and returns the raw reply
 * text. ResponseParams gives the shape of one reply entry: a logo URL, a name and an integer user
 * number. request itself does not parse the reply. Null comes back if the session string is
 * invalid or the call throws.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class ManagersEntity extends ResponseEntity {

    public ResponseParams[] response_params;

    public class ResponseParams {
        public String logourl;
        public String username;
        public int usernumber;
    }

    public String request() {
        String result = null;
        String url = CrmAppContext.Api.API_Office_Managers;
        String args = "";
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // Unlike the other requests in this package, this one uses GET with an empty argument
            // string.
            result = HttpUtil.interactGetWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
