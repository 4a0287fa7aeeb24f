/*
 * Shows one business record read-only: the intent's record, replaced by the local copy with the
 * same id when present. Field labels are loaded in the background; once they are added,
 * checkCompletely fetches the full record from the service when it has no members, and then
 * refreshView fills values and members and sets whether the edit button is shown. A receiver for
 * "broadcast_refresh_business_info", registered only when a record was passed, rereads the record
 * locally and refreshes the view. The edit button opens BusinessEditActivity with the current
 * record.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.BusinessMembersAddAdapter;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

/**
 * 由于可能存在只同步了部分数据，比如members信息为空，所以需要从接口取全内容
 */
public class BusinessInfoActivity extends BasicSherlockActivity {

    private NavigationContainer navigation;

    private FieldLabelContainer layout_container;

    private NoScrollGridView gridview;

    private BusinessMembersAddAdapter adapter;

    /**
     * Shared with the adapter; refreshView clears and refills this same list so the adapter sees
     * the change.
     */
    private List<ContactDALEx> data_members = new ArrayList<ContactDALEx>();

    private List<FieldDescriptDALEx> fieldDescripts;

    private BusinessDALEx business;

    //receiver
    private IntentFilter filter;
    /**
     * Rereads the record by its current id and redraws; any exception thrown while rereading or
     * refreshing is printed and otherwise ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getAction().equals("broadcast_refresh_business_info")) {
                    business = BusinessDALEx.get().queryById(business.getXwopporid());
                    refreshView(business);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrmAppContext.setContext(this);

        setContentView(R.layout.activity_business_info);

        navigation = new NavigationText(this)
                .setTitle("商机详情")
                .setRightButton("编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(BusinessInfoActivity.this, BusinessEditActivity.class);
                        // Sends the current record, which a broadcast or the service fetch may
                        // have replaced since onCreate.
                        i.putExtra("business", business);
                        startActivity(i);
                    }
                })
                .build();
        setNavigation(navigation);

        layout_container = (FieldLabelContainer) findViewById(R.id.business_info_container);
        layout_container.setMode(FieldLabelContainer.Mode.INFO);

        gridview = (NoScrollGridView) findViewById(R.id.business_info_gridview);

        this.business = (BusinessDALEx) getIntent().getSerializableExtra("business");

        // Without a record, no adapter is set, no labels are loaded and the receiver is never
        // registered.
        if (business != null) {

            // 如果本地有就获取本地的
            BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
            if (localBusiness != null) {
                business = localBusiness;
            }

            adapter = new BusinessMembersAddAdapter(this, data_members, false, false);
            gridview.setAdapter(adapter);

            refreshFieldLayout();
            // 注册广播
            filter = new IntentFilter();
            filter.addAction("broadcast_refresh_business_info");
            // filter is assigned only on this path, which is what onDestroy checks before
            // unregistering.
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 检测business是否信息完整
     */
    private void checkCompletely() {
        // A record with no members is treated as only partly synced. It is fetched from the
        // service, then reread from local storage. If the reread finds nothing, the current record
        // is kept; it does not check the fetch's result.
        if (business.getMembers() == null || business.getMembers().length == 0) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    return ServiceFactory.BusinessService.bizChanceInfo(business.getXwopporid());
                }

                @Override
                public void onResult(Object obj) {
                    BusinessDALEx fetched = BusinessDALEx.get().queryById(business.getXwopporid());
                    if (fetched != null) {
                        business = fetched;
                    }
                    // Observers are notified with whichever record was kept, fetched or not.
                    BusinessObserver.notifyInfo(BusinessInfoActivity.this, business);
                    refreshView(business);
                }
            }.startTask("正在获取数据，请稍候...");
        } else {
            refreshView(business);
        }
    }

    private void refreshFieldLayout() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("商机");
                if (info != null) {
                    fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Labels are added before checkCompletely so that refreshView's getLabel lookups
                // find them.
                if (fieldDescripts != null) {
                    layout_container.addLabel(fieldDescripts);
                    checkCompletely();
                }
            }
        }.execute();
    }

    /**
     * 根据商机刷新相关信息
     */
    private void refreshView(BusinessDALEx business) {
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        // Compares as strings; for example, account "1001" and manager 1001 give ""+1001 = "1001",
        // which matches.
        boolean isBossNumber = CrmAppContext.getInstance().getLastAccount().equals(""+business.getXwmanager());
        boolean isBusinessManager = role == DisablefuncDALEx.Role.BusinessManager;
        // The edit button is shown to business managers and to the record's own manager, and
        // hidden for everyone else.
        if(isBusinessManager || isBossNumber) {
            navigation.getRightButton().show();
        } else {
            navigation.getRightButton().hide();
        }
        layout_container.setFieldValue(business.getAnnotationFieldValue());
        layout_container.setFieldValue(business.getExpandfields());
        // The manager name label is always hidden in this view.
        ContentText manager = (ContentText) layout_container.getLabel("xwmanagername");
        if (manager != null) {
            manager.setVisibility(View.GONE);
        }
        ContentCustomerSelect customerContent = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
        if (customerContent != null && !customerContent.validate()) {
            CustomerDALEx customer = new CustomerDALEx();
            customer.setXwcustid(business.getXwcustid());
            customer.setXwcustname(business.getXwcustname());
            customerContent.setFieldValue(customer);
        }
        int[] members = business.getMembers();
        // A record without members leaves the previously shown members in place rather than
        // clearing the list.
        if (members != null && members.length != 0) {
            data_members.clear();
            data_members.addAll(ContactDALEx.get().queryByUsernumbers(members));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 仅在注册过广播时注销
        if (receiver != null && filter != null) {
            // receiver is set when the field is declared, so the filter test is what decides
            // whether to unregister.
            unregisterReceiver(receiver);
        }
    }
}
