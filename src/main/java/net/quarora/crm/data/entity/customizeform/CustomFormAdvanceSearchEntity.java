/*
 * Runs the advanced query for custom-form records and parses its paged reply. Either request
 * overload posts a JSON body, built by createArgs or by a CustomizeFormSearchBean, with the
 * current account and session. It returns the raw reply text, or null when anything throws.
 * Callers then pass that text to parseJSON, which builds a ResponseParams holding the parsed items
 * and the server's total count, or null if parsing fails.
 */
package net.quarora.crm.data.entity.customizeform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.customizeform.CustomizeFormItem;
import net.quarora.crm.data.model.customizeform.CustomizeFormSearchBean;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.ListPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义表单成员-数据高级搜索
 */
public class CustomFormAdvanceSearchEntity extends ResponseEntity {

    private ResponseParams response_params;

    public static class ResponseParams {

        /**
         * Expects a top-level "response_params" object with an "Items" array and an int
         * "TotalItems"; a missing key or wrong type throws JSONException. The items list is
         * already non-null here because field initializers run before the constructor body.
         */
        public ResponseParams(String Json) throws Exception {
            JSONObject json = new JSONObject(Json);
            JSONObject response_params = json.getJSONObject("response_params");
            JSONArray Items = response_params.getJSONArray("Items");
            for (int i = 0; i < Items.length(); i++) {
                JSONObject jb=Items.getJSONObject(i);
                items.add(new CustomizeFormItem(jb));
            }
            TotalItems=response_params.getInt("TotalItems");
        }

        private List<CustomizeFormItem> items = new ArrayList<CustomizeFormItem>();
        private int TotalItems;

        public List<CustomizeFormItem> getItems() {
            return items;
        }

        public void setItems(List<CustomizeFormItem> items) {
            this.items = items;
        }

        public int getTotalItems() {
            return TotalItems;
        }

        public void setTotalItems(int totalItems) {
            TotalItems = totalItems;
        }
    }

    public String request(String entityId, List<IFilterModel> param, IFilterModel[] order, List<String> duplicateIds, ListPage listPage) {
        String url= CrmAppContext.Api.API_CustomizeForm_Advancequery;
        // createArgs is outside the try, so a null param list or listPage throws
        // NullPointerException to the caller instead of returning null.
        String params=createArgs(entityId,param,order,duplicateIds,listPage);
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String entityId, List<IFilterModel> param, IFilterModel[] order, List<String> duplicateIds, ListPage listPage) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
            // reduceflag is the one body field this search adds over the plain list request; the
            // rest of the body has the same shape.
            job.put("reduceflag",1);
            JSONObject jb=new JSONObject();
            if(duplicateIds!=null){
                JSONArray array=new JSONArray(duplicateIds);
                jb.put("duplicateIds",array);
            }
            jb.put("pageIndex",listPage.getPageIndex());
            jb.put("pageSize",listPage.getPagePiece());
            // Filters are written after the paging keys, so a filter whose id is pageIndex,
            // pageSize or duplicateIds replaces that entry.
            for(IFilterModel filter:param){
                jb.put(filter.getFilterId(),filter.getValue());
            }
            // Each pass overwrites orderBy, so only the last element's value is sent; for order
            // [a, b] the body carries b.getValue().
            if(order!=null&&order.length>0){
                for(IFilterModel filter:order)
                jb.put("orderBy",filter.getValue());
            }
            job.put("queryData",jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    public ResponseParams getResponse_params() {
        return response_params;
    }

    public void setResponse_params(ResponseParams response_params) {
        this.response_params = response_params;
    }

    /**
     * Returns null instead of throwing when the text is null, is not JSON, or lacks the expected
     * keys, so callers must check for null.
     */
    public static ResponseParams parseJSON(String json){
        ResponseParams result=null;
        try{
            result=new ResponseParams(json);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public String request(CustomizeFormSearchBean searchBean) {
        String url= CrmAppContext.Api.API_CustomizeForm_Advancequery;
        String params= searchBean.generateArgs();
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }



}
