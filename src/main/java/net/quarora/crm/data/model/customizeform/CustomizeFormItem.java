/*
 * Holds one form record as a flat map of string values built from a JSON object, and writes it
 * back out as JSON. parseAppdata does the conversion that both constructors and
 * CustomizeFormResponse rely on. The app id, flow id, audit status and flow-flag getters all read
 * that one shared map. Parse errors are printed, not thrown: the String constructor then keeps an
 * empty map, and parseAppdata returns the entries it read so far.
 */
package net.quarora.crm.data.model.customizeform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFormItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String APPID = "appid";
    public static final String FLOWID = "flowid";
    public static final String NEEDFLOW = "needflow";
    public static final String AUDITSTATUS = "auditstatus";
    private String original;


    /**
     * Protected, so CustomizeFormResponse in the same package can fill it directly after it
     * creates an item by reflection.
     */
    protected Map<String,String> value = new HashMap<String, String>();

    public CustomizeFormItem() {
    }

    public CustomizeFormItem(String json){
        original = json;
        try {
            JSONObject jo = new JSONObject(json);
            value = parseAppdata(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CustomizeFormItem(JSONObject json) {
        if(original != null){
            original = json.toString();
        }
        value = parseAppdata(json);
    }

    public static Map<String,String> parseAppdata(JSONObject jb) {
        Map<String,String> result = new HashMap<String, String>();
        try {
            Iterator keys = jb.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object target = jb.get(key);
                // Example: 3.5 prints as "3.5000" and trims to "3.5"; 2.0 goes to "2.0000", then
                // "2.", then "2"; 1.23456 rounds to "1.2346".
                if(target instanceof Double){
                    // Locale.US keeps '.' as the decimal mark, which the checks below trim.
                    String temp = String.format(Locale.US,"%.4f",target);
                    StringBuilder buffer = new StringBuilder(temp);
                    while(buffer.charAt(buffer.length() -1) != '.' && buffer.charAt(buffer.length() -1) == '0'){
                        buffer.deleteCharAt(buffer.length()-1);
                    }
                    if(buffer.charAt(buffer.length() -1) == '.'){
                        buffer.deleteCharAt(buffer.length()-1);
                    }
                    result.put(key,buffer.toString());
                } else if(target != null && !target.toString().equals("null")){
                    result.put(key, target.toString());
                } else {
                    result.put(key, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Map<String,String> getValue() {
        return value;
    }

    public void setValue(Map<String,String> value) {
        this.value = value;
    }

    public String getAppid() {
        return value.get(APPID);
    }

    public String getAuditstatus() {
        return value.get(AUDITSTATUS);
    }

    public String getFlowid() {
        return value.get(FLOWID);
    }

    /**
     * Only the exact string "1" counts, and a Double 1.0 was already stored as "1" by
     * parseAppdata, so it counts too.
     */
    public boolean needFlow(){
        return "1".equals(value.get(NEEDFLOW));
    }

    /**
     * Every value is written as a JSON string, so a number read earlier comes back in quotes.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : value.keySet()) {
                jsonObject.put(key,value.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
