/*
 * Builds the action tab menu for one customer. setCustomer rebuilds it from scratch: it clears the
 * old tabs and adds the fixed check-in, follow record, visit summary and decision tree tabs. It
 * adds contract and repayment tabs when the current account is the customer's principal and that
 * function is not disabled, then appends plugin tabs whose visual rules allow the customer's
 * status. Each built-in tab's event starts an activity with the customer id, reading the customer
 * field when selected, so setCustomer must run before any tab is chosen.
 */
package net.quarora.crm.widget.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerPluginDALEx;
import net.quarora.crm.data.dalex.FormTypeDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.ui.ContractTypeListActivty;
import net.quarora.crm.ui.CustomerCheckInActivity;
import net.quarora.crm.ui.CustomerContractAddActivity;
import net.quarora.crm.ui.CustomerDynamicAddActivity;
import net.quarora.crm.ui.CustomerRepaymentAddActivity;
import net.quarora.crm.ui.DecisionTreeActivity;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerTabMenuContainer extends TabMenuContainer {


    CustomerDALEx customer;
    List<ITabMenuModel> fixTabs = new ArrayList<ITabMenuModel>();

    /**
     * The six built-in models are created once in the constructor and reused on every setCustomer;
     * only the set of models listed changes.
     */
    TabMenuModel tab_checkin, tab_follow, tab_visitSummary, tab_contract, tab_repayment, tab_tree;

    public CustomerTabMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        tab_checkin = new TabMenuModel(context, IDynamic.DynamicType.CheckIN.name, R.drawable.img_bizdynamic_checkin,
                new CheckInEvent());

        tab_follow = new TabMenuModel(context, IDynamic.DynamicType.FollowRecord.name, R.drawable.img_bizdynamic_follow,
                new AddDynamicEvent(IDynamic.DynamicType.FollowRecord.code));

        tab_visitSummary = new TabMenuModel(context, IDynamic.DynamicType.VisitSummary.name, R.drawable.img_bizdynamic_summary,
                new AddDynamicEvent(IDynamic.DynamicType.VisitSummary.code));

        tab_contract = new TabMenuModel(context, IDynamic.DynamicType.Contract.name, R.drawable.img_bizdynamic_contract,
                new ContractEvent());

        tab_repayment = new TabMenuModel(context, IDynamic.DynamicType.Repayment.name, R.drawable.img_bizdynamic_registration,
                new RepaymentEvent());

        tab_tree = new TabMenuModel(context, IDynamic.DynamicType.Tree.name, R.drawable.img_bizdynamic_tree,
                new TreeEvent());
    }

    public void setCustomer(CustomerDALEx customer) {
        this.customer = customer;
        this.clearTabs();
        fixTabs.clear();
        fixTabs.add(tab_checkin);
        fixTabs.add(tab_follow);
        fixTabs.add(tab_visitSummary);
        fixTabs.add(tab_tree);
        // A record found by queryById means the function is disabled; a null result is what lets
        // the matching tab through.
        DisablefuncDALEx disable_AddContract = DisablefuncDALEx.get().queryById(DisablefuncDALEx.CustAddContract);
        DisablefuncDALEx disable_AddRepayment = DisablefuncDALEx.get().queryById(DisablefuncDALEx.CustAddReceivedPayment);
        //只有该客户负责人可以创建合同
        boolean isManager = CrmAppContext.getInstance().getLastAccount().equals(String.valueOf(customer.getXwprincipal()));
        // Example: if the last account is "42" and getXwprincipal yields 42, String.valueOf gives
        // "42" and both tabs may be added; any other account sees neither of them.
        if(isManager) {
            if (disable_AddContract == null) {
                fixTabs.add(tab_contract);
            }
            if (disable_AddRepayment == null) {
                fixTabs.add(tab_repayment);
            }
        }
        // Fixed tabs come first, in the order they were added, and plugin tabs follow in the order
        // queryAll returns them.
        List<ITabMenuModel> pluginModels = new ArrayList<ITabMenuModel>();
        pluginModels.addAll(fixTabs);
        int custStatus = customer.getXwcuststatus();
        List<CustomerPluginDALEx> plugins = CustomerPluginDALEx.get().queryAll();
        for (CustomerPluginDALEx plugin : plugins) {
            String visualrules = plugin.getPlugin().getVisualrules();
            // A plugin with no visual rules is shown for every customer status.
            if(TextUtils.isEmpty(visualrules)) {
                pluginModels.add(new CustomerPluginTabMenuModel(getContext(),plugin,customer));
                continue;
            }
            boolean hasPrivity = false;
            try {
                // Rules are read as a JSON object with a "status" array, and the tab is shown if
                // any entry equals the status as text. Example: {"status":["1","3"]} with status 3
                // matches "3" and shows the tab, while status 2 does not. Rules that fail to parse
                // are printed and leave the plugin hidden.
                JSONObject jsonObject = new JSONObject(visualrules);
                JSONArray status = jsonObject.getJSONArray("status");
                for(int i = 0; i < status.length(); i++) {
                    String statusStr = status.getString(i);
                    if(String.valueOf(custStatus).equals(statusStr)) {
                        hasPrivity = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(hasPrivity) {
                pluginModels.add(new CustomerPluginTabMenuModel(getContext(),plugin,customer));
            }
        }
        // refreshMenu only forwards to addTabs; the old tabs were already cleared at the start of
        // this method.
        refreshMenu(pluginModels);
    }

    public void refreshMenu(List<ITabMenuModel> models) {
        addTabs(models);
    }

    /**
     * Opens the decision tree screen for this customer, with a fixed type code of 10101.
     */
    class TreeEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), DecisionTreeActivity.class);
            i.putExtra("entityId", customer.getXwcustid());
            i.putExtra("type", 10101);
            getContext().startActivity(i);
        }
    }

    /**
     * The key here is lowercase "customerid", as in check-in, unlike the contract screens, which
     * use "customerId".
     */
    class RepaymentEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), CustomerRepaymentAddActivity.class);
            i.putExtra("customerid", customer.getXwcustid());
            getContext().startActivity(i);
        }
    }

    class ContractEvent implements TabMenuEvent {

        @Override
        public void onSelect() {
            // Form types are looked up by a fixed entity id. With exactly one type, the picker is
            // skipped and the add screen gets that type's id and name; with none or several, the
            // user chooses in ContractTypeListActivty.
            List<FormTypeDALEx> contractList = FormTypeDALEx.get().getFormTypesByEntityId("ca509466-40a3-e9d7-e6b1-47743123cedf");
            if (contractList.size() == 1) {
                FormTypeDALEx type = contractList.get(0);
                Intent intent = new Intent();
                intent.putExtra("customerId", customer.getXwcustid());
                intent.putExtra("ID_TYPE", type.getXwtypeid());
                intent.putExtra("NAME_TYPE", type.getXwformname());
                intent.setClass(getContext(), CustomerContractAddActivity.class);
                getContext().startActivity(intent);
            } else {
                Intent i = new Intent();
                i.setClass(getContext(), ContractTypeListActivty.class);
                i.putExtra("customerId", customer.getXwcustid());
                getContext().startActivity(i);
            }
        }
    }

    class CheckInEvent implements TabMenuEvent {


        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), CustomerCheckInActivity.class);
            i.putExtra("customerid", customer.getXwcustid());
            getContext().startActivity(i);
        }
    }

    /**
     * Follow record and visit summary share this event and differ only in the dynamic type code
     * sent to CustomerDynamicAddActivity, which the constructor stores in clazz.
     */
    class AddDynamicEvent implements TabMenuEvent {

        int dynamicType;
        Class<? extends Activity> clazz;

        public AddDynamicEvent(int dynamicType) {
            this.dynamicType = dynamicType;
            clazz = CustomerDynamicAddActivity.class;
        }

        @Override
        public void onSelect() {
            Intent i = new Intent();
            i.setClass(getContext(), clazz);
            i.putExtra("customerid", customer.getXwcustid());
            i.putExtra("dynamicType", dynamicType);
            getContext().startActivity(i);
        }
    }
}
