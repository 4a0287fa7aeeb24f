/*
 * Parses a paged list response into typed form items plus a total count. The constructor reads
 * response_params.Items, creates each item of the given class, fills its value map through
 * CustomizeFormItem.parseAppdata, and then reads response_params.TotalItems. createFromJson wraps
 * the constructor and returns null instead of throwing when any step fails.
 */
package net.quarora.crm.data.model.customizeform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizeFormResponse<T extends CustomizeFormItem> {
    private List<T> items = new ArrayList<T>();
    private int TotalItems;

    public CustomizeFormResponse(String Json,Class<T> clazz) throws Exception{
        JSONObject jsonObject = new JSONObject(Json);
        JSONObject jb = jsonObject.getJSONObject("response_params");
        JSONArray items = jb.getJSONArray("Items");
        for (int i=0; i<items.length(); i++) {
            JSONObject j1 = items.getJSONObject(i);
            // clazz needs an accessible no-argument constructor; otherwise newInstance throws and
            // createFromJson yields null.
            T newItem = clazz.newInstance();
            newItem.value = CustomizeFormItem.parseAppdata(j1);
            this.items.add(newItem);
        }
        TotalItems = jb.getInt("TotalItems");
    }

    public static <T extends CustomizeFormItem> CustomizeFormResponse<T> createFromJson(String json,Class<T> clazz){
        CustomizeFormResponse <T> response = null;
        try{
            response = new CustomizeFormResponse<T>(json,clazz);
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        TotalItems = totalItems;
    }
}
