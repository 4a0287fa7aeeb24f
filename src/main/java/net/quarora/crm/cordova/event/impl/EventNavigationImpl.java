package net.quarora.crm.cordova.event.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.util.SerializableMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventNavigationImpl implements IEventNavigation {

  private CrmCordovaInterface cordova;
  /** The plugin folder set at the application's start, not a copy taken when this class loads. */
  private static String baseUrl() {
    return "file://" + CrmAppContext.PLUGINPATH + "/";
  }
  /**
   * Page parameters and shared parameters, both filled only from an Intent.
   */
  private Map<String, ? extends Object> params;
  private Map<String, ? extends Object> sharedParams;
  private PluginDALEx plugin;
  private String toPageId, fromPageId;

  public static final String PAGE_FROM = "page_from";
  public static final String PAGE_TO = "page_to";
  public static final String PARAMS = "params";
  public static final String PARAMS_SHARED = "params_shared";

  public EventNavigationImpl(CrmCordovaInterface cordova, PluginDALEx plugin) {
    this.cordova = cordova;
    this.plugin = plugin;
  }

  @Override
  public void loadPage(String pageurl) {
    if (!TextUtils.isEmpty(pageurl) && cordova.getWebView() != null) {
      String pluginid = plugin.getPluginpkg();
      cordova.loadUrl(baseUrl()+pluginid+"/"+pageurl);
    }
  }

  @Override
  public void getParams(Intent data) {
    try {
      if (data != null) {
        fromPageId = data.getStringExtra(PAGE_FROM);
        toPageId = data.getStringExtra(PAGE_TO);
        // If a map extra is absent, the exception is caught, and the page ids already read stay in
        // place.
        params = ((SerializableMap) data.getSerializableExtra(PARAMS)).getMap();
        sharedParams = ((SerializableMap) data.getSerializableExtra(PARAMS_SHARED)).getMap();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public JSONObject getParams(JSONArray keysarray, boolean nojson) {
    JSONObject jsonObj = new JSONObject();
    try {
      if (keysarray != null) {
        Gson gson = new Gson();
        // The keys array is parsed into strings with Gson; org.json removes a key when it is put
        // with a null value, so keys without a value are left out of the result.
        List<String> keys = gson.fromJson(keysarray.toString(), new TypeToken<List<String>>(){}.getType());
        for (String key : keys) {
          Object value = nojson ? sharedParams.get(key) : params.get(key);
          if (nojson) {
            // 如果没有传，检查缓存里面等否有该参数
            if (value == null) {
              // Only the shared lookup falls back to the process-wide Cordova cache.
              value = CrmObjectCache.getInstance().getCordovaCache().getSharedParams(key);
            }
          }
          jsonObj.put(key, value);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonObj;
  }


  @Override
  public void loadPage(Intent data) {
    getParams(data);
    // When data is null, the id left by an earlier call is used; when the id is empty, a toast is
    // shown and nothing loads.
    if (TextUtils.isEmpty(toPageId)) {
      cordova.getActivity().onToast("页面id为空");
    } else {
      String pluginid = plugin.getPluginpkg();
      if (cordova.getWebView() != null) {
        cordova.loadUrl(baseUrl()+pluginid+"/"+toPageId);
      }
    }
  }

  @Override
  public String getEventId() {
    return EventId;
  }
}
