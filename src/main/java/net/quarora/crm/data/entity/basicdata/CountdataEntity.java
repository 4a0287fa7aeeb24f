/*
 * Fetches customer and opportunity count summaries with a GET request and caches them. request
 * passes the reply to the inherited handleResponse, which parses it into this class. On success
 * the callback stores response_params, the nested Cust and Oppor counters, in the shared object
 * cache. The return value follows handleResponse, or stays null if anything before it throws.
 */
package net.quarora.crm.data.entity.basicdata;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class CountdataEntity extends ResponseEntity{
    
    // 请求数据
    public ResponseParams response_params;
    
    /**
     * 发送请求
     */
    public String request() {
        String url = CrmAppContext.Api.API_Countdata;
        String args = "";

        String result = null; // success error

        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();

            String json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            
            // The error and timeout callbacks do nothing, so callers learn the outcome only from
            // the returned string.
            result = handleResponse(json, new OnResponseListener(){

                @Override
                public void onSuccess(String json, ResponseEntity entity) {
                    // This cast holds because handleResponse parses into the runtime class,
                    // CountdataEntity here.
                    CountdataEntity rspEntity = (CountdataEntity) entity;
                    CrmObjectCache.getInstance().setCountdataResponse(rspEntity.response_params);
                }

                @Override
                public void onError(String error_code, String error_msg) {
                }

                @Override
                public void onTimeout() {
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * These nested classes mirror the reply's JSON layout for Gson. A count whose key is absent
     * keeps the int default of 0.
     */
    public class ResponseParams {
        public Cust cust;
        public Oppor oppor;

        public class Cust {
            public int mycust;
            public int mysubcust;
            public int commcust;
            public int allcust;
            public int mycarecust;
        }

        public class Oppor {
            public int myoppor;
            public int mysuboppor;
            public int commoppor;
            public int alloppor;
            public int mycareoppor;
        }
    }
}
