/*
 * Fetches the full basic-data set changed since the caller's update time and stores it locally.
 * request posts the arguments with the current session and account, parses the reply into this
 * class, and passes response_params to dealResponse. dealResponse saves the data and, when it
 * carries expand info, records the current time under the update_businessdata name.
 */
package net.quarora.crm.data.entity.basicdata;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BasicDataDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:获取全量数据
 * @ClassName: BasicdatainfoEntity
 */
public class BasicdatainfoEntity {

    // 基础数据
    BasicDataDALEx response_params;

    /**
     * 发送请求
     */
    public String request(String updatetime) {
        String url = CrmAppContext.Api.API_Basicdatainfo;
        String args = createArgs(updatetime);
        String json = null;

        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();

            // UUID.fromString throws if the stored session is not a UUID string. The catch then
            // returns null, because json is still unset at that point.
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if (json != null && !json.equals("")) {
                Gson gson=new Gson();
                BasicdatainfoEntity rspEntity = gson.fromJson(json, BasicdatainfoEntity.class);
                // The outcome is "200" only when the reply carries response_params; otherwise
                // nothing is saved and null is returned.
                dealResponse(rspEntity.response_params);
                
                json = rspEntity.response_params != null ? "200" : null;
            }
        } catch (Exception e) {
            // An exception after the reply arrives, for example while parsing or saving, leaves
            // json holding the raw reply text. That text is returned instead of "200" or null.
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String updatetime) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("infotype", "511"); // 检查类型
            jb.put("updatetime", updatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    public void dealResponse(BasicDataDALEx response_params) {
        // 基础数据
        if (response_params != null) {
            BasicDataDALEx.get().save(response_params);
            // The update_businessdata time is written only when expand info is present and
            // non-empty. A null or empty array leaves the earlier time in place.
            if (response_params.getExpandinfo() != null && response_params.getExpandinfo().length != 0) {// 扩展信息
                IncUpdateDALEx incrementdata = IncUpdateDALEx.get();
                incrementdata.setIncrementname("update_businessdata");
                incrementdata.setUpdatetime(CommonUtil.getTime());
                IncUpdateDALEx.get().save(incrementdata);
            }
        }
    }
}
