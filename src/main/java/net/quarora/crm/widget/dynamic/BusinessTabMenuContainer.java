/*
 * Builds the action tab menu for a business opportunity, rebuilding it on each setBusiness call in
 * three groups: three fixed tabs, tabs gated by role and opportunity state, then plugin tabs
 * filtered by JSON visibility rules. The gates combine whether the current account manages the
 * opportunity, the role matched from disabled functions, per-function disable records where a
 * non-null record blocks the matching tab, and the report and delay statuses and switches. Each
 * tab carries an inner TabMenuEvent that reads the business field when selected and starts an
 * activity, so setBusiness must come before any selection.
 */
package net.quarora.crm.widget.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessPluginDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.BusinessAbandonAddActivity;
import net.quarora.crm.ui.BusinessCheckInActivity;
import net.quarora.crm.ui.BusinessDelayActivity;
import net.quarora.crm.ui.BusinessDynamicAddActivity;
import net.quarora.crm.ui.BusinessEditActivity;
import net.quarora.crm.ui.BusinessLoseAddActivity;
import net.quarora.crm.ui.BusinessReportActivity;
import net.quarora.crm.ui.BusinessTransferContactSelectActivity;
import net.quarora.crm.ui.BusinessWinActivity;
import net.quarora.crm.ui.ContractTypeListActivty;
import net.quarora.crm.ui.RepaymentAddActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;

public class BusinessTabMenuContainer extends TabMenuContainer {

    /**
     * Set by setBusiness and read by every tab event at selection time.
     */
    BusinessDALEx business;

    TabMenuModel tab_follow;
    TabMenuModel tab_visitSummary;
    TabMenuModel tab_checkin;
    TabMenuModel tab_win, tab_lose, tab_abandon;
    TabMenuModel tab_contract;
    TabMenuModel tab_registration;
    TabMenuModel tab_record;
    TabMenuModel tab_delay;
    TabMenuModel tab_edit;
    List<ITabMenuModel> fixTabs = new ArrayList<>();

    /**
     * Creates each tab model once with its label, icon and event; setBusiness only chooses which
     * ones to show.
     */
    public BusinessTabMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        tab_checkin = new TabMenuModel(context, "拜访签到", R.drawable.img_bizdynamic_checkin, new BusinessCheckInEvent());
        tab_follow = new TabMenuModel(context, "跟进记录", R.drawable.img_bizdynamic_follow, new AddDynamicEvent(IDynamic.DynamicType.FollowRecord.code));
        tab_visitSummary = new TabMenuModel(context, "拜访小结", R.drawable.img_bizdynamic_summary, new AddDynamicEvent(IDynamic.DynamicType.VisitSummary.code));
        tab_contract = new TabMenuModel(context, "合同登记", R.drawable.img_bizdynamic_contract, new ContractEvent());
        tab_registration = new TabMenuModel(context, "回款登记", R.drawable.img_bizdynamic_registration, new RepaymentEvent());
        tab_record = new TabMenuModel(context, "商机报备", R.drawable.img_bizdynamic_recordapply, new RecordEvent());
        tab_delay = new TabMenuModel(context, "延期申请", R.drawable.img_bizdynamic_delayapply, new DelayEvent());
        tab_abandon = new TabMenuModel(context, "弃单", R.drawable.img_bizdynamic_abandon, new BusinessAbandonEvent());
        tab_edit  = new TabMenuModel(context, "编辑商机", R.drawable.img_bizdynamic_edit, new EditBusinessEvent());
        tab_win = new TabMenuModel(context, "赢单", R.drawable.img_bizdynamic_win, new BusinessWinEvent());
        tab_lose = new TabMenuModel(context, "输单", R.drawable.img_bizdynamic_lose, new BusinessLoseEvent());
    }

    public void setBusiness(BusinessDALEx business) {
        this.business = business;
        // Clearing first keeps repeated setBusiness calls from stacking duplicate tabs.
        clearTabs();
        fixTabs.clear();
        fixTabs.add(tab_checkin);
        fixTabs.add(tab_follow);
        fixTabs.add(tab_visitSummary);
        addTabs(fixTabs);

        boolean isManager = CrmAppContext.getInstance().getLastAccount().equals(String.valueOf(business.getXwmanager()));
        BusinessDALEx.ReportStatus reportStatus = BusinessDALEx.ReportStatus.match(business.getXwopporreportstatus());
        BusinessDALEx.DelayStatus delayStatus = BusinessDALEx.DelayStatus.match(business.getXwoppordelaytatus());
        //禁用的功能
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        List<ITabMenuModel> managerModels = new ArrayList<>();
        DisablefuncDALEx disable_AddContract = DisablefuncDALEx.get().queryById(DisablefuncDALEx.OpporAddContract);
        DisablefuncDALEx disable_AddRepayment = DisablefuncDALEx.get().queryById(DisablefuncDALEx.OpporAddReceivedPayment);
        DisablefuncDALEx disable_YingDan = DisablefuncDALEx.get().queryById(DisablefuncDALEx.YingDan);
        DisablefuncDALEx disable_Abandon = DisablefuncDALEx.get().queryById(DisablefuncDALEx.AbandonOppor);
        DisablefuncDALEx disable_LoseOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.LoseOppor);
        DisablefuncDALEx disable_CanAbandonSuccessOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.CanAbandonSuccessOppor);
        // Contract tab: manager, function not disabled, and either reporting on with status OK or
        // reporting off; e.g. reporting on with status ToBeReported hides it.
        if (isManager && disable_AddContract == null && (BusinessDALEx.get().isReportEnable() && reportStatus == BusinessDALEx.ReportStatus.OK || !BusinessDALEx.get().isReportEnable())) {
            managerModels.add(tab_contract);
        }
        if (isManager && disable_AddRepayment == null) {
            managerModels.add(tab_registration);
        }
        // Report tab appears only while there is something to submit or resubmit: reporting on and
        // status ToBeReported or NotThrough.
        if (BusinessDALEx.get().isReportEnable() && isManager && (reportStatus == BusinessDALEx.ReportStatus.ToBeReported || reportStatus == BusinessDALEx.ReportStatus.NotThrough)) {
            managerModels.add(tab_record);
        }
        // Delay tab needs report status OK even though reporting being on is not checked, and is
        // hidden while a delay is already pending.
        if (BusinessDALEx.get().isDelayEnable() && isManager && reportStatus == BusinessDALEx.ReportStatus.OK && delayStatus != BusinessDALEx.DelayStatus.Delaying) {
            managerModels.add(tab_delay);
        }
        // Win needs either reporting switched off or the report approved (OK).
        if(disable_YingDan == null && isManager && business.getXwstatus() != BusinessDALEx.BusinessStatus.Deal.code && (reportStatus == BusinessDALEx.ReportStatus.OK || !BusinessDALEx.get().isReportEnable())){
            managerModels.add(tab_win);
        }
        // Lose tab is hidden once the opportunity is in Deal or Undeal status.
        if(disable_LoseOppor == null && isManager && business.getXwstatus() != BusinessDALEx.BusinessStatus.Deal.code && business.getXwstatus() != BusinessDALEx.BusinessStatus.Undeal.code){
            managerModels.add(tab_lose);
        }
        // For an open opportunity the BusinessManager role gets Abandon regardless of
        // disable_Abandon; a plain manager needs it not disabled. For a dealt one, either may
        // abandon only if CanAbandonSuccessOppor is not disabled.
        if(business.getXwstatus() != BusinessDALEx.BusinessStatus.Deal.code) {
            if(role == DisablefuncDALEx.Role.BusinessManager){
                managerModels.add(tab_abandon);
            }else if(disable_Abandon == null && isManager){
                managerModels.add(tab_abandon);
            }
        }else{
            if(disable_CanAbandonSuccessOppor == null && (isManager || role == DisablefuncDALEx.Role.BusinessManager)){
                managerModels.add(tab_abandon);
            }
        }
        // Edit has no disable record check; role or manager alone suffices.
        if(role == DisablefuncDALEx.Role.BusinessManager || isManager){
            managerModels.add(tab_edit);
        }
        addTabs(managerModels);
        List<ITabMenuModel> pluginModels = new ArrayList<>();
        List<BusinessPluginDALEx> plugins = BusinessPluginDALEx.get().queryAll();
        String salestageid = business.getXwsalestageid();
        // String form of the manager id, compared with the account string below.
        String businessManager = business.getXwmanager() + "";
        for(BusinessPluginDALEx plugin : plugins){
            String visualrules = plugin.getPlugin().getVisualrules();
            // A plugin with no visibility rules is shown to everyone.
            if(TextUtils.isEmpty(visualrules)){
                pluginModels.add(new BusinessPluginTabMenuModel(getContext(), plugin, business));
                continue;
            } else {
                // All three flags must end true; any exception, such as malformed JSON or a null
                // parse result, stops before managerPrivity (set last) can turn true, so the
                // plugin is hidden.
                boolean statusPrivity = false, reportStatusPrivity = false, managerPrivity = false;
                try {
                    BusinessPluginPrivity privity = new Gson().fromJson(visualrules, BusinessPluginPrivity.class);

                    // A missing list means no restriction; otherwise the current stage id must be
                    // in it, e.g. ["s1","s2"] with stage "s2" passes.
                    if(privity.status == null) {
                        statusPrivity = true;
                    } else {
                        for (int i = 0; i < privity.status.length; i++) {
                            if(privity.status[i].equals(salestageid)){
                                statusPrivity = true;
                            }
                        }
                    }
                    if(privity.reportstatus == null) {
                        reportStatusPrivity = true;
                    } else {
                        // Report status codes are ints matched against the key of the
                        // opportunity's current report status.
                        for (int i = 0; i < privity.reportstatus.length; i++) {
                            int s = privity.reportstatus[i];
                            if(s == reportStatus.key){
                                reportStatusPrivity = true;
                            }
                        }
                    }
                    // Null means any user; a non-empty array only admits the opportunity's
                    // manager, its entries not being compared; an empty array leaves the flag
                    // false and hides the plugin.
                    if(privity.manager == null) {
                        managerPrivity = true;
                    } else if (privity.manager.length != 0){
                        if(businessManager.equals(CrmAppContext.getInstance().getLastAccount())){
                            managerPrivity = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (statusPrivity && reportStatusPrivity && managerPrivity) {
                    pluginModels.add(new BusinessPluginTabMenuModel(getContext(), plugin, business));
                    continue;
                }
            }
        }

        refreshMenu(pluginModels);
    }

    /**
     * Appends after the existing tabs without clearing them.
     */
    public void refreshMenu(List<ITabMenuModel> models){

        addTabs(models);
    }

    /**
     * Gson target for the visibility rules JSON; keys map by field name and an absent key leaves
     * its field null.
     */
    class BusinessPluginPrivity{
        public String[] status;
        public int[] reportstatus;
        public String[] manager;
    }

    /**
     * Passes only the opportunity id, under "businessid".
     */
    class BusinessCheckInEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), BusinessCheckInActivity.class);
            i.putExtra("businessid", business.getXwopporid());
            getContext().startActivity(i);
        }
    }

    class TransferBusinessEvent implements TabMenuEvent {

        OnActivityResultListener transferListener;

        public TransferBusinessEvent() {
            if(!isInEditMode()){
                final BasicSherlockActivity activity = (BasicSherlockActivity)getContext();
                transferListener = new OnActivityResultListener(activity, 106) {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            activity.finish();
                        }
                    }
                };
                activity.registerOnActivityResultListener(transferListener);
            }
        }

        @Override
        public void onSelect() {
                Intent i = new Intent(getContext(), BusinessTransferContactSelectActivity.class);
                ArrayList<String> selected = new ArrayList<>();
                selected.add(CrmAppContext.getInstance().getLastAccount());
                i.putStringArrayListExtra("selectedMembers", selected);
                i.putExtra("opporids", business.getXwopporid());
                transferListener.startActivity(i);
        }
    }

    /**
     * Hands the whole business object to the edit screen under "business".
     */
    class EditBusinessEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
                Intent i = new Intent();
                i.setClass(getContext(), BusinessEditActivity.class);
                i.putExtra("business", business);
                getContext().startActivity(i);
        }

    }

    /**
     * Opens the report screen with the business object.
     */
    class RecordEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
                Intent i = new Intent();
                i.setClass(getContext(), BusinessReportActivity.class);
                i.putExtra("business", business);
                getContext().startActivity(i);
        }
    }

    /**
     * Opens the win screen with the business object.
     */
    class BusinessWinEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
                Intent i = new Intent();
                i.setClass(getContext(), BusinessWinActivity.class);
                i.putExtra("business",business);
                getContext().startActivity(i);
        }
    }

    /**
     * Reuses AddDynamicEvent's extras with the LostOppor type but targets BusinessLoseAddActivity;
     * an abandoned opportunity gets a toast instead, which needs the context to be a
     * BasicSherlockActivity.
     */
    class BusinessLoseEvent extends AddDynamicEvent{

        public BusinessLoseEvent() {
            super(IDynamic.DynamicType.LostOppor.code);
            clazz = BusinessLoseAddActivity.class;
        }

        @Override
        public void onSelect() {
            if(business.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code){
                ((BasicSherlockActivity)getContext()).onToast("商机已经弃单");
            } else {
                super.onSelect();
            }
        }
    }

    /**
     * Same pattern as the lose event with the Abandon type and BusinessAbandonAddActivity,
     * refusing with a toast once already abandoned.
     */
    class BusinessAbandonEvent extends AddDynamicEvent {

        public BusinessAbandonEvent() {
            super(IDynamic.DynamicType.Abandon.code);
            clazz = BusinessAbandonAddActivity.class;
        }

        @Override
        public void onSelect() {
            if(business.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code){
                ((BasicSherlockActivity)getContext()).onToast("商机已经弃单");
            } else {
                super.onSelect();
            }
        }

    }

    /**
     * Repayment entry uses the AddDynamicEvent extras with the Repayment type, sent to
     * RepaymentAddActivity.
     */
    class RepaymentEvent extends AddDynamicEvent {

        public RepaymentEvent() {
            super(IDynamic.DynamicType.Repayment.code);
            clazz = RepaymentAddActivity.class;
        }
    }

    /**
     * Opens the delay screen with the business object.
     */
    class DelayEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
                Intent i = new Intent();
                i.setClass(getContext(), BusinessDelayActivity.class);
                i.putExtra("business", business);
                getContext().startActivity(i);
        }
    }

    /**
     * Passes the customer and opportunity ids, not the object, to the contract type list.
     */
    class ContractEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
            Intent i = new Intent(getContext(), ContractTypeListActivty.class);
            i.putExtra("customerId", business.getXwcustid());
            i.putExtra("businessId", business.getXwopporid());
            getContext().startActivity(i);
        }
    }


    /**
     * Base event that sends the business object, its id and a dynamic type; subclasses replace
     * clazz in their constructors after this one sets the default activity.
     */
    class AddDynamicEvent implements TabMenuEvent {

        int dynamicType;
        Class<? extends Activity> clazz;

        public AddDynamicEvent(int dynamicType) {
            this.dynamicType = dynamicType;
            clazz = BusinessDynamicAddActivity.class;
        }

        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), clazz);
            i.putExtra("business", business);
            i.putExtra("businessid", business.getXwopporid());
            i.putExtra("dynamicType", dynamicType);
            getContext().startActivity(i);
        }
    }
}
