package net.quarora.crm.cordova.widget;

import android.app.Activity;
import android.content.Intent;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.ui.PluginMemberMultiSelectActivity;
import net.quarora.crm.ui.PluginMemberSingleSelectActivity;
import net.quarora.crm.util.SerializableJSONArray;
import net.quarora.crm.util.SerializableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intents between the plugin pages and the native screens.
 */
public class CordovaIntentUtil {

    /**
     * Opens page toPageId (from page fromPageId) with its parameters and the shared ones, in
     * PluginInfoActivity unless the caller sets another class. The shared parameters are also
     * kept in the Cordova cache for the later pages of the run; an empty fromPageId (opened from a
     * native screen) starts a new run.
     */
    public static Intent makeNavigationIntent(String fromPageId, String toPageId, Map<String, Object> params, Map<String, Object> sharedParams) {
        Intent intent = new Intent();
        intent.setClassName(R.class.getPackage().getName(), PluginInfoActivity.class.getName());
        intent.putExtra(EventNavigationImpl.PAGE_FROM, fromPageId);
        intent.putExtra(EventNavigationImpl.PAGE_TO, toPageId);
        intent.putExtra(EventNavigationImpl.PARAMS, new SerializableMap(new HashMap<String, Object>(params)));
        intent.putExtra(EventNavigationImpl.PARAMS_SHARED, new SerializableMap(new HashMap<String, Object>(sharedParams)));
        CrmObjectCache.getInstance().getCordovaCache().putSharedParams(sharedParams, fromPageId == null || fromPageId.length() == 0);
        return intent;
    }

    /**
     * The same, with the parameters as the page sends them.
     */
    public static Intent makeNavigationIntent(String fromPageId, String toPageId, JSONObject params, JSONObject sharedParams) throws JSONException {
        return makeNavigationIntent(fromPageId, toPageId, toMap(params), toMap(sharedParams));
    }

    /**
     * Opens the colleague picker, multiple or single choice, with the members already chosen and
     * the only members that may be chosen (empty: all). Members are user numbers, or objects
     * with the user number as "id".
     */
    public static Intent makeMemberSelectorIntent(Activity activity, boolean isMulti, JSONArray selected, JSONArray limit) throws JSONException {
        Intent intent = new Intent(activity, isMulti ? PluginMemberMultiSelectActivity.class : PluginMemberSingleSelectActivity.class);
        intent.putStringArrayListExtra(isMulti ? ContactMutipleChoiceActivity.Tag_selectedMembers : ContactSingleChoiceActivity.Tag_selectedMembers, toIds(selected));
        intent.putStringArrayListExtra(isMulti ? ContactMutipleChoiceActivity.Tag_limitSelected : ContactSingleChoiceActivity.Tag_limitSelected, toIds(limit));
        return intent;
    }

    private static ArrayList<String> toIds(JSONArray members) throws JSONException {
        ArrayList<String> ids = new ArrayList<String>();
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                Object member = members.get(i);
                ids.add(member instanceof JSONObject ? ((JSONObject) member).getString("id") : String.valueOf(member));
            }
        }
        return ids;
    }

    /**
     * The members of a JSON object as a map whose values cross an Intent: nested objects and
     * arrays stay JSON (written as their text), JSON null is left out.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = new SerializableJSONObject(value.toString());
            } else if (value instanceof JSONArray) {
                value = new SerializableJSONArray(value.toString());
            } else if (value == JSONObject.NULL) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * A JSONObject that can be put in an Intent, like SerializableJSONArray.
     */
    static class SerializableJSONObject extends JSONObject implements Serializable {
        private static final long serialVersionUID = 1L;

        SerializableJSONObject(String source) throws JSONException {
            super(source);
        }

        private Object writeReplace() {
            return new Text(toString());
        }

        private static class Text implements Serializable {
            private static final long serialVersionUID = 1L;
            private final String json;

            Text(String json) {
                this.json = json;
            }

            private Object readResolve() throws ObjectStreamException {
                try {
                    return new SerializableJSONObject(json);
                } catch (JSONException e) {
                    throw new InvalidObjectException(e.getMessage());
                }
            }
        }
    }
}
