/*
 * Collects the keyword, permission, duplicate, paging and ordering settings of a list query and
 * turns them into the argument string a request sends. generateArgs writes entityId and reduceflag
 * at the top level and nests the rest under queryData.
 */
package net.quarora.crm.data.model.customizeform;

import java.util.List;

import net.quarora.crm.widget.listview.ListPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFormSearchBean {
    public String keyWords;
    public String dataright;//数据权限
    public List<String> duplicateIds;
    public String entityId;
    public ListPage page;
    public String order;
    public int reduceflag = 1;
    public String  keyTag;

    /**
     * page must be set before this is called, because its index and size are read unconditionally;
     * keyTag supplies the field name that keyWords is stored under. On a JSONException the error
     * is printed and the object built so far is returned as text.
     */
    public String generateArgs(){
        JSONObject result = new JSONObject();
        try {
            result.put("entityId",entityId);
            result.put("reduceflag",reduceflag);
            JSONObject jb = new JSONObject();
            if(duplicateIds != null){
               JSONArray array = new JSONArray(duplicateIds);
               jb.put("duplicateIds", array);
            }
            jb.put("pageIndex", page.getPageIndex());
            jb.put("pageSize", page.getPagePiece());
            jb.put(keyTag,keyWords);
            jb.put("dataright",dataright);
            jb.put("orderBy",order);
            result.put("queryData",jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
