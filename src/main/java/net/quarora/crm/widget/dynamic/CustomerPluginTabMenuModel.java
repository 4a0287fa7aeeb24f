/*
 * Adapts a customer plugin record to a tab menu entry, taking the id, label and logo from the
 * record's plugin and falling back to "" when it has none. Selecting the tab makes sure the plugin
 * is installed, showing a loading dialog during an install. It then checks that the page named by
 * the record's index exists and opens it. Opening builds a navigation intent for
 * PluginInfoActivity, optionally carrying a data-collect value computed from the customer, and
 * records the running plugin and the customer id in the shared Cordova cache. The constructor's
 * context must be a BasicSherlockActivity for selection to work.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaDataCollect;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerPluginDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;

public class CustomerPluginTabMenuModel implements ITabMenuModel {
    CustomerPluginDALEx dalex;
    Context context;
    CustomerDALEx customer;

    public CustomerPluginTabMenuModel(Context context, CustomerPluginDALEx dalex,CustomerDALEx customer) {
        this.dalex = dalex;
        this.context = context;
        this.customer = customer;
    }

    @Override
    public String getModelId() {
        return dalex.getPlugin() == null ? "" :
                dalex.getPlugin().getOrginpluginid();
    }

    @Override
    public Drawable getDrawable() {
        // No local drawable is supplied for plugin tabs; getLogo is the only image value this
        // model gives.
        return null;
    }

    @Override
    public String getLabel() {
        return dalex.getPlugin() == null ? "" :
                dalex.getPlugin().getPluginname();
    }

    @Override
    public TabMenuEvent getEvent() {
        // Each call builds a fresh event, and each selection creates a new controller from the
        // plugin that dalex holds at that moment.
        return new TabMenuEvent() {
            @Override
            public void onSelect() {
                final BasicSherlockActivity activity = (BasicSherlockActivity) context;
                final EventVersionControllerImpl event = new EventVersionControllerImpl(activity, dalex.getPlugin());
                // When the plugin is missing, the page check and opening move into
                // onInstallComplete, so they run only after the install completes. On failure, the
                // loading dialog is dismissed and an error is toasted instead.
                if(!event.checkPluginExsit()){
                    event.installPlugin(new IEventVersionController.OnInstallListener() {
                        @Override
                        public void onInstallStart() {
                            activity.loading("正在加载，请稍候...");
                        }

                        @Override
                        public void onInstallFailed(String reason) {
                            activity.dismissLoading();
                            activity.onToastErrorMsg("加载失败");
                        }

                        @Override
                        public void onDownloadComplete() {

                        }

                        @Override
                        public void onInstallComplete() {
                            activity.dismissLoading();
                            if(!event.checkPageExsit(dalex.getIndex())) {
                                ((BasicSherlockActivity)context).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                            } else {
                                loadPage(dalex);
                            }
                        }
                    });
                } else {
                    // If the plugin is already installed, the same page check runs at once, with
                    // no loading dialog.
                    if(!event.checkPageExsit(dalex.getIndex())) {
                        ((BasicSherlockActivity)context).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
                    } else {
                        loadPage(dalex);
                    }
                }
            }
        };
    }

    @Override
    public String getLogo() {
        return  dalex.getPlugin() == null ? "" :
                dalex.getPlugin().getMobphoto();
    }

    private void loadPage(CustomerPluginDALEx dalex) {
        // The from-page id is empty and params stays empty, so only sharedParams can carry data to
        // the page.
        String fromPageId = "";
        String toPageId = dalex.getIndex();
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> sharedParams = new HashMap<String, Object>();
        // A failure while computing the data-collect value is printed and ignored, so the page
        // still opens, just without a datacollect entry.
        try {
            if(!TextUtils.isEmpty(dalex.getDatacollect())) {
                String orginDatacollect = dalex.getDatacollect();
                String datacollectValue = CordovaDataCollect.getCollectValue(orginDatacollect,customer);
                sharedParams.put("datacollect", datacollectValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, sharedParams);
        intent.setClass(context, PluginInfoActivity.class);
        context.startActivity(intent);
        // After the activity is started, the shared cache is told which plugin is running and
        // which customer it serves, with a fixed second argument of 1.
        CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
        cache.setRunningPlugin(dalex.getPlugin());
        cache.setPluginBizID(customer.getXwcustid(), 1);
    }
}
