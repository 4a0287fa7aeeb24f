/*
 * Loads one page of custom-form records and parses the paged reply. request builds a queryData
 * body from the filters, sort models, optional duplicate ids and page position, then posts it with
 * the current account and session. It returns the raw text, or null on any exception. parseJSON
 * turns that text into a ResponseParams with the items and the server's total count.
 */
package net.quarora.crm.data.entity.customizeform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.customizeform.CustomizeFormItem;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.ListPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义表单成员-列表
 */
public class CustomFormListEntity extends ResponseEntity {

    private ResponseParams response_params;


    public static class ResponseParams {

        /**
         * Needs a top-level response_params object with an Items array and an int TotalItems. Each
         * Items entry becomes a CustomizeFormItem. A missing key throws, and parseJSON turns that
         * into null.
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

        /**
         * items starts as an empty list, so getItems is non-null unless setItems is given null.
         */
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
        String url= CrmAppContext.Api.API_CustomizeForm_Allocatelist;
        // A null param list or listPage throws NullPointerException out of request, since
        // createArgs is called before the try.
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
            JSONObject jb=new JSONObject();
            // With null duplicateIds the key is omitted; an empty list still sends an empty array.
            if(duplicateIds!=null){
                JSONArray array=new JSONArray(duplicateIds);
                jb.put("duplicateIds",array);
            }
            // pageSize is read from getPagePiece; both paging values go into the body unchanged.
            jb.put("pageIndex",listPage.getPageIndex());
            jb.put("pageSize",listPage.getPagePiece());
            for(IFilterModel filter:param){
                jb.put(filter.getFilterId(),filter.getValue());
            }
            // Only the last order model's value survives as orderBy. Because it is written last,
            // it also replaces any filter whose id is orderBy.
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

    public static ResponseParams parseJSON(String json){
        ResponseParams result=null;
        try{
            result=new ResponseParams(json);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


}
