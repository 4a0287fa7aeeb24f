/*
 * Lists the businesses linked to the contact passed in the "contact" extra and lets the user add a
 * new one or open an existing one. The add button starts BusinessAddActivity with request code
 * 105, and onActivityResult appends the returned business to the same list the adapter shows.
 * Tapping a row opens BusinessDynamicActivity, then finishes the contact list, contact info and
 * contact business pages registered in CrmObjectCache by class name.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.ui.adapter.BusinessListAdapter;

public class BusinessContactActivity extends BasicSherlockActivity {

    /**
     * Backing list shared by the adapter and the row click handler, so a clicked position indexes
     * it directly; results from request 105 are appended here.
     */
    private List<BusinessDALEx> data_bizSearch = new ArrayList<>();
    private BusinessListAdapter searchAdapter;
    private ListView searchListView;
    /**
     * Assigned from the intent in init; the add button reads it when clicked, which happens only
     * after init has set it.
     */
    private BizCustContactDALEx contact;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_business_contact);
        init();
    }

    private void init() {
        getDefaultNavigation().setTitle("商机");
        getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add page opens only when the contact has a customer id; the customer is
                // looked up by that id and attached only if found, while the contact itself is
                // always attached.
                if (!TextUtils.isEmpty(contact.getXwcustid())) {
                    Intent i = new Intent();
                    i.setClass(BusinessContactActivity.this, net.quarora.crm.ui.BusinessAddActivity.class);
                    CustomerDALEx customer = CustomerDALEx.get().queryById(contact.getXwcustid());
                    if (customer != null) {
                        i.putExtra("customer", customer);
                    }
                    i.putExtra("contact", contact);
                    // Request code 105 is the only code onActivityResult handles.
                    startActivityForResult(i, 105);
                }

            }
        });

        Intent intent = getIntent();
        contact = (BizCustContactDALEx) intent.getSerializableExtra("contact");
        // Without a contact extra the list view gets no adapter and searchAdapter stays null.
        if (contact != null) {
            // Cleared before loading so the list holds exactly the businesses returned by
            // queryByContactid for this contact id.
            data_bizSearch.clear();
            data_bizSearch.addAll(BusinessDALEx.get().queryByContactid(contact.getXwcontactid()));

            searchAdapter = new BusinessListAdapter(this, data_bizSearch);
            searchListView = (ListView) findViewById(R.id.business_contact_listview);
            searchListView.setAdapter(searchAdapter);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusinessDALEx dalex = data_bizSearch.get(position);
                    businessInfo(dalex);
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results count; for request 105 the "business" extra is added to the end
        // of the shown list and the adapter is told to redraw.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 105:
                    BusinessDALEx business = (BusinessDALEx) data.getSerializableExtra("business");
                    data_bizSearch.add(business);
                    searchAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the dynamic page for the chosen business, then closes the pages that led here, so
     * pressing back from the dynamic page skips them.
     */
    private void businessInfo(BusinessDALEx dalex) {
        Intent i = new Intent();
        i.setClass(this, BusinessDynamicActivity.class);
        i.putExtra("business", dalex);
        startActivityForResult(i, 9502);
        CrmObjectCache cache = CrmObjectCache.getInstance();
        // Each page is found by its class name in the CrmObjectCache tree, and when found it is
        // finished and its entry removed.
        Activity bizAllContactListActivity = cache.getActivityInTree(BizAllContactListActivity.class.getName());
        Activity bizContactInfoActivity = cache.getActivityInTree(BizAllContactInfoActivity.class.getName());
        // Looks up this activity's own class name, so a registered instance of this page is
        // finished too.
        Activity businessContactActivity = cache.getActivityInTree(BusinessContactActivity.class.getName());

        if (bizAllContactListActivity != null) {
            bizAllContactListActivity.finish();
            CrmObjectCache.getInstance().removeActivityInTree(bizAllContactListActivity.getClass().getName());
        }
        if (bizContactInfoActivity != null) {
            bizContactInfoActivity.finish();
            CrmObjectCache.getInstance().removeActivityInTree(bizContactInfoActivity.getClass().getName());
        }
        if (businessContactActivity != null) {
            businessContactActivity.finish();
            CrmObjectCache.getInstance().removeActivityInTree(businessContactActivity.getClass().getName());
        }
    }


}
