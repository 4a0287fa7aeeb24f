package net.quarora.crm.data.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONObject;

/**
 * Shows a linked business opportunity's fields, taken from the local store after a refresh.
 */
public class WorkflowBusinessData implements IAppDataParser {

    String appData;

    public WorkflowBusinessData(String appData) {
        this.appData = appData;
    }

    @Override
    public LinkedHashMap<String, String> parseAppData() {
        LinkedHashMap<String, String> appDataMap = new LinkedHashMap<String, String>();
        try {
            // Throws on missing xwopporid or bad JSON, and then an empty map is returned.
            String businessid = new JSONObject(appData).getString("xwopporid");

            // Runs before the local lookup so the stored record can be up to date; the order
            // matters.
            loadBizInfor(businessid);
            // Throws if the record is still absent, and the map keeps whatever was added before
            // that.
            BusinessDALEx businessDALEx = BusinessDALEx.get().queryById(businessid);

            Map<String, String> annotationFieldValue = businessDALEx.getAnnotationFieldValue();
            appDataMap.putAll(annotationFieldValue);
            if (businessDALEx.getExpandfields() != null) {
                Map<String, String> expandFields = businessDALEx.getExpandfields();
                appDataMap.putAll(expandFields);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appDataMap;
    }

    private void loadBizInfor(String businessid) {
        ServiceFactory.BusinessService.bizChanceInfo(businessid);
    }
}
