/*
 * Turns a workflow's app data into the labelled fields of its linked win record. parseAppData
 * reads xwyingdanid from the app data JSON and fetches that record through the business service.
 * BizYingdanInfoEntity's handleResponse then parses the reply, and on success the parsed record is
 * rendered through WorkflowBusinessData.formFields under the entity name 赢单.
 */
package net.quarora.crm.data.model;

import java.util.LinkedHashMap;

import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizYingdanInfoEntity;
import net.quarora.crm.data.service.ServiceFactory;

import org.json.JSONObject;

public class WorkflowBusinessWinData implements IAppDataParser {
    String appData;

    public WorkflowBusinessWinData(String appData) {
        this.appData = appData;
    }

    @Override
    public LinkedHashMap<String, String> parseAppData() {
        final LinkedHashMap<String, String> appDataMap = new LinkedHashMap<String, String>();
        try {
            String yingdanid = new JSONObject(appData).getString("xwyingdanid");
            String result = ServiceFactory.BusinessService.yingdanInfo(yingdanid);
            new BizYingdanInfoEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
                @Override
                public void onTimeout() {

                }

                @Override
                public void onSuccess(String originResult, ResponseEntity responsedata) {
                    BusinessWinDALEx businessWinDALEx = new BusinessWinDALEx();
                    businessWinDALEx = ((BizYingdanInfoEntity) responsedata).response_params;
                    appDataMap.putAll(WorkflowBusinessData.formFields("赢单", businessWinDALEx.getAnnotationFieldValue(), businessWinDALEx.getExpandfields()));
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The map is returned as soon as handleResponse returns, so it holds fields only if
        // onSuccess ran before that; otherwise, or after any exception, it is empty.
        return appDataMap;
    }

}
