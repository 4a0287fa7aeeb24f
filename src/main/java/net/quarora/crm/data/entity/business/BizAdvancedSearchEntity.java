/*
 * Builds an advanced search query for business opportunities from filter and sort models, posts
 * it, and returns the server's raw JSON, or null on an exception. No reply is parsed or stored
 * here. createArgs turns the filters into a query object and the sort models into an orderby
 * array, and adds the search type as given.
 */
package net.quarora.crm.data.entity.business;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机高级搜索
 *
 */
public class BizAdvancedSearchEntity extends ResponseEntity {

    /**
     * filters and orders must both be non-null; a null one throws NullPointerException out of
     * request itself, because createArgs runs before the try block and catches only JSONException.
     */
    public String request(List<IFilterModel> filters, IFilterModel[] orders, int type) {
        String url = CrmAppContext.Api.API_Business_AdvancedSearch;
        String args = createArgs(filters, orders, type);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(List<IFilterModel> filters, IFilterModel[] orders, int type){
        JSONObject jb = new JSONObject();
        try {
            JSONObject query = new JSONObject();
            JSONArray orderby = new JSONArray();
            // Only the twenty listed filter IDs are copied, each under the same key with its value
            // unchanged; any other ID is ignored. Because put replaces an existing key, a later
            // filter with the same ID wins: two xwplanmoney filters with 100 and 500 send 500.
            for (IFilterModel filter:filters){
                if (filter.getFilterId().equals("xwopporname")){
                    query.put("xwopporname",filter.getValue());
                }
                if (filter.getFilterId().equals("xwcustname")){
                    query.put("xwcustname",filter.getValue());
                }
                if (filter.getFilterId().equals("xwplanmoney")){
                    query.put("xwplanmoney",filter.getValue());
                }
                if (filter.getFilterId().equals("xwplandate")){
                    query.put("xwplandate",filter.getValue());
                }
                if (filter.getFilterId().equals("xwsalestageid")){
                    query.put("xwsalestageid",filter.getValue());
                }
                if (filter.getFilterId().equals("xwmanagername")){
                    query.put("xwmanagername",filter.getValue());
                }
                if (filter.getFilterId().equals("xwproductid")){
                    query.put("xwproductid",filter.getValue());
                }
                if (filter.getFilterId().equals("xwstatus")){
                    query.put("xwstatus",filter.getValue());
                }
                if (filter.getFilterId().equals("xwopporsource")){
                    query.put("xwopporsource",filter.getValue());
                }
                if (filter.getFilterId().equals("xwopporpurchasemode")){
                    query.put("xwopporpurchasemode",filter.getValue());
                }
                if (filter.getFilterId().equals("xwremark")){
                    query.put("xwremark",filter.getValue());
                }
                if (filter.getFilterId().equals("xwbegintime")){
                    query.put("xwbegintime",filter.getValue());
                }
                if (filter.getFilterId().equals("xwopporvaliditperiod")){
                    query.put("xwopporvaliditperiod",filter.getValue());
                }
                if (filter.getFilterId().equals("xwopporcode")){
                    query.put("xwopporcode",filter.getValue());
                }
                if (filter.getFilterId().equals("xwopporreportstatus")){
                    query.put("xwopporreportstatus",filter.getValue());
                }
                if (filter.getFilterId().equals("xwonlive")){
                    query.put("xwonlive",filter.getValue());
                }
                if (filter.getFilterId().equals("xwcreatetime")){
                    query.put("xwcreatetime",filter.getValue());
                }
                if (filter.getFilterId().equals("xwupdatetime")){
                    query.put("xwupdatetime",filter.getValue());
                }
                if (filter.getFilterId().equals("CreatorName")){
                    query.put("CreatorName",filter.getValue());
                }
                if (filter.getFilterId().equals("ModifierName")){
                    query.put("ModifierName",filter.getValue());
                }
            }
            // Only xwonlive and xwcreatetime are honoured as sort keys, and both sort descending.
            // The array keeps the order of orders, so [xwcreatetime, xwonlive] sends
            // ["xwcreatetime desc", "xwonlive desc"]. Other sort IDs add nothing, and a repeated
            // ID is appended twice.
            for (IFilterModel filter:orders){
                if (filter.getFilterId().equals("xwonlive")){
                    orderby.put("xwonlive desc");
                }
                if (filter.getFilterId().equals("xwcreatetime")){
                    orderby.put("xwcreatetime desc");
                }
            }

            // An empty orderby array and an empty query object are still sent when nothing
            // matched, so both keys stay in the body.
            jb.put("orderby",orderby);
            jb.put("query",query);
            // type is forwarded unchecked as an integer.
            jb.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
