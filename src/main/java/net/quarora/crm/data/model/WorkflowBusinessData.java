/*
 * Turns a workflow's app data into the labelled fields of its linked business record. parseAppData
 * reads xwopporid from the app data JSON and asks the business service for that record. It then
 * reads BusinessDALEx locally by the same id and renders the result through formFields, the static
 * helper that WorkflowBusinessWinData also uses.
 */
package net.quarora.crm.data.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

import org.json.JSONObject;

public class WorkflowBusinessData implements IAppDataParser {

    String appData;

    public WorkflowBusinessData(String appData) {
        this.appData = appData;
    }

    @Override
    public LinkedHashMap<String, String> parseAppData() {
        LinkedHashMap<String, String> appDataMap = new LinkedHashMap<String, String>();
        try {
            // A missing xwopporid key or app data that is not JSON throws here, and the catch
            // returns an empty map.
            String businessid = new JSONObject(appData).getString("xwopporid");

            // The service call comes before the local query, which reads whatever BusinessDALEx
            // holds for the id once the call returns.
            loadBizInfor(businessid);
            BusinessDALEx businessDALEx = BusinessDALEx.get().queryById(businessid);

            appDataMap.putAll(formFields("商机", businessDALEx.getAnnotationFieldValue(), businessDALEx.getExpandfields()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appDataMap;
    }

    /**
     * The fields of the entity's own form (商机, 赢单) by their labels, in the form's order, with the
     * values its info screen shows (the customer's name for its id, the stage's name for its id);
     * what the form does not define is left out.
     */
    static LinkedHashMap<String, String> formFields(String entity, Map<String, String> values, Map<String, String> expandFields) {
        FieldLabelContainer form = new FieldLabelContainer(CrmAppContext.getContext());
        form.setMode(FieldLabelContainer.Mode.INFO);
        // Field labels are picked by the entity register key that ExpandinfoDALEx gives for the
        // entity name.
        form.addLabel(FieldDescriptDALEx.get().queryByEntityregid(ExpandinfoDALEx.get().queryByName(entity).getKey()), false);
        form.setFieldValue(values);
        form.setFieldValue(expandFields);
        IContent customer = form.getLabel("xwcustid");
        if (customer != null) {
            ((ContentCustomerSelect) customer).setFieldValue(values.get("xwcustid"), values.get("xwcustname"));
        }
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        // Every label must be a LabelEditText or the cast throws. Two labels with the same text
        // collapse into one entry at the first one's position, holding the later value.
        for (IContent field : form.getAllLabel()) {
            fields.put(((LabelEditText) field).getLabel(), ((LabelEditText) field).getContentValue());
        }
        return fields;
    }

    private void loadBizInfor(String businessid) {
        ServiceFactory.BusinessService.bizChanceInfo(businessid);
    }
}
