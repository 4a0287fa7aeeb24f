/*
 * Synchronizes plugin menu items incrementally: request reads the last sync time stored under
 * update_pluginmenu, posts it and passes the reply to handleResponse. On a successful result the
 * listener saves the customer, opportunity, application and workflow function items, the plugins
 * and their entities, and the abandoned ids, then applies any menu order. Finally it stores a new
 * sync date when anything came back. The nested ResponseParams classes give the reply's JSON
 * shape.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AppPluginDALEx;
import net.quarora.crm.data.dalex.BusinessPluginDALEx;
import net.quarora.crm.data.dalex.CustomerPluginDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.PluginEntityDALEx;
import net.quarora.crm.data.dalex.WorkflowPluginDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginMenuitemsEntity extends ResponseEntity {
    /**
     * This is the IncUpdateDALEx row name that holds the last sync time; both the read in request
     * and the write after saving use it.
     */
    private static final String update_pluginmenu="update_pluginmenu";
    public ResponseParams response_params;

    public String request() {
        // With no stored row, an empty updatetime is sent; otherwise the saved date string is
        // sent.
        IncUpdateDALEx increment_plugin = IncUpdateDALEx.get().queryByName(update_pluginmenu);
        String updatetime="";
        if (increment_plugin==null){
            updatetime="";
        }else {
            updatetime = increment_plugin.getUpdatetime();
        }
        String url = CrmAppContext.Api.API_App_Menuitems;
        String params = createArgs(updatetime);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
            // If the post throws, null is returned. If handleResponse throws, the unprocessed
            // reply is returned.
            json = handleResponse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    private String createArgs(String updatetime) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("updatetime", updatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
    /**
     * PluginInfoEntity also calls this. onError and onTimeout do nothing, so a failed reply leaves
     * local data unchanged.
     */
    public String handleResponse(String json){
        return handleResponse(json, new OnResponseListener() {
            @Override
            public void onError(String errorcode, String msg) {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onSuccess(String json, ResponseEntity entity) {
                // The cast relies on onSuccess receiving a PluginMenuitemsEntity with
                // response_params filled in. data and funcitems are read directly, so a successful
                // reply is expected to include both.
                PluginMenuitemsEntity response = (PluginMenuitemsEntity)entity;
                if (response.response_params.result){
                    ResponseParams.Data.Funcitems mFuncitems = response.response_params.data.funcitems;
                    PluginDALEx[] plugins = response.response_params.data.plugins;
                    String[] abandonplugins = response.response_params.data.abandonplugins;

                    CustomerPluginDALEx.get().save(mFuncitems.Customer);
                    BusinessPluginDALEx.get().save(mFuncitems.Opportunity);
                    AppPluginDALEx.get().save(mFuncitems.Application);
                    WorkflowPluginDALEx.get().save(mFuncitems.workflow);
                    PluginDALEx.get().save(plugins);
                    // Each plugin's entity, when present, is saved separately to PluginEntityDALEx
                    // after the plugin list itself.
                    if (plugins != null) {
                        // 插件实体及其本地表格
                        for (PluginDALEx plugin : plugins) {
                            if (plugin.getEntity() != null) {
                                PluginEntityDALEx.get().save(plugin.getEntity());
                            }
                        }
                    }
                    PluginDALEx.get().updatePluginStatusDisable(abandonplugins);
                    ResponseParams.Data.Menuitemorderinfo mOrderinfo = response.response_params.data.menuitemorderinfo;
                    // Menu order is optional in the reply; when present, each of the four lists is
                    // reordered.
                    if (mOrderinfo!=null){
                        AppPluginDALEx.get().updateOrder(mOrderinfo.Application);
                        CustomerPluginDALEx.get().updateOrder(mOrderinfo.Customer);
                        BusinessPluginDALEx.get().updateOrder(mOrderinfo.Opportunity);
                        WorkflowPluginDALEx.get().updateOrder(mOrderinfo.WorkFlow);
                    }
                    // The sync date advances only if some list is non-empty. For example, a reply
                    // with four empty funcitems arrays, no plugins and no abandoned ids keeps the
                    // old date, so the next request sends it again.
                    if ((mFuncitems.Customer!=null && mFuncitems.Customer.length != 0)
                            || (mFuncitems.Opportunity!=null &&mFuncitems.Opportunity.length != 0)
                            || (mFuncitems.Application!=null && mFuncitems.Application.length != 0)
                            || (mFuncitems.workflow!=null && mFuncitems.workflow.length != 0)
                            || (plugins!=null && plugins.length != 0)
                            || (abandonplugins!=null && abandonplugins.length != 0)){
                        IncUpdateDALEx incrementdata = IncUpdateDALEx.get();
                        incrementdata.setIncrementname(update_pluginmenu);
                        // The stored time has day precision in yyyy-MM-dd form, so the next
                        // request sends only that day.
                        incrementdata.setUpdatetime(CommonUtil.getTime("yyyy-MM-dd"));
                        IncUpdateDALEx.get().save(incrementdata);
                    }
                }
            }
        });

    }





    /**
     * Note the different casing: Funcitems has workflow while Menuitemorderinfo has WorkFlow.
     */
    public class ResponseParams{
        public boolean result;
        public Data data;
        public class Data{
            public PluginDALEx[] plugins;
            public String[] abandonplugins;
            public Funcitems funcitems;

            public Menuitemorderinfo menuitemorderinfo;
            public class Menuitemorderinfo{
                public AppPluginDALEx[] Application;
                public BusinessPluginDALEx[] Opportunity;
                public CustomerPluginDALEx[] Customer;
                public WorkflowPluginDALEx[] WorkFlow;
            }

            public class Funcitems{
                public AppPluginDALEx[] Application;
                public BusinessPluginDALEx[] Opportunity;
                public CustomerPluginDALEx[] Customer;
                public WorkflowPluginDALEx[] workflow;
            }
        }

    }
}
