package net.quarora.crm.cordova.widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.cordova.datacollect.CollectBusiness;
import net.quarora.crm.cordova.datacollect.CollectCustomer;
import net.quarora.crm.cordova.datacollect.IDataCollectHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a plugin's data collect template from the record the plugin is opened for. The template is
 * a JSON object whose values name what to collect ("customer" or "business"); each becomes the
 * handler's {"id", "value"} for the record (a customer, a business, or null). Other values stay as
 * they are.
 */
public class CordovaDataCollect {

    private static final Map<String, IDataCollectHandler> handlers = new HashMap<String, IDataCollectHandler>();
    static {
        handlers.put("customer", new CollectCustomer());
        handlers.put("business", new CollectBusiness());
    }

    /**
     * The filled template as JSON text; a template that is not a JSON object throws.
     */
    public static String getCollectValue(String config, Object bizModel) throws JSONException {
        JSONObject template = new JSONObject(config);
        JSONObject value = new JSONObject();
        Iterator<String> keys = template.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object item = template.get(key);
            IDataCollectHandler handler = item instanceof String ? handlers.get(((String) item).toLowerCase()) : null;
            if (handler != null) {
                value.put(key, new JSONObject((Map<?, ?>) handler.getValue(bizModel)));
            } else {
                value.put(key, item);
            }
        }
        return value.toString();
    }
}
