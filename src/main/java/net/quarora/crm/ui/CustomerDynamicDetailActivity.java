/*
 * Shows one customer dynamic passed as the serialized "dynamic" extra: init builds a
 * CustomerDynamicCommonViewHolder, fills it, labels it with the customer's name, wires the mark
 * layout and adds its view to the scroll root. onStart then refills the holder from the stored
 * record with the same id, so the screen shows the saved copy each time it becomes visible.
 * Nothing is built when the extra is missing.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerDynamicCommonViewHolder;

/**
 * 客户动态记录详情
 *
 */
public class CustomerDynamicDetailActivity extends BasicSherlockActivity {
    @Bind(R.id.customer_dynamic_root)
    ScrollView customerDynamicRoot;

    CustomerDynamicDALEx dynamic;
    CustomerDynamicCommonViewHolder holder;
    String recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_customer_dynamic_detail);
        ButterKnife.bind(this);
        dynamic = (CustomerDynamicDALEx) getIntent().getSerializableExtra("dynamic");
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // holder exists only when dynamic was non-null in init, which this same check mirrors.
        if(dynamic != null) {
            holder.setValue(CustomerDynamicDALEx.get().queryById(dynamic.getPrimaryId()));
        }
    }

    private void init() {
        getDefaultNavigation().setTitle("记录详情");
        dynamic = (CustomerDynamicDALEx) getIntent().getSerializableExtra("dynamic");
        if(dynamic != null) {
            holder = new CustomerDynamicCommonViewHolder(CustomerDynamicDetailActivity.this, customerDynamicRoot, null, null);
            holder.setValue(dynamic);
            // The customer for xwcustid may be missing locally; when present, its name labels the
            // mark layout, which opens that customer's dynamic list.
            CustomerDALEx customer = CustomerDALEx.get().queryById(dynamic.getXwcustid());
            if (customer != null) {
                holder.showMarkLayut(customer.getXwcustname());
            }
            holder.getMarkLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomerDynamicDetailActivity.this, CustomerDynamicActivity.class);
                    // The customer is looked up again on each click rather than reusing the one
                    // found in init.
                    intent.putExtra("customer", CustomerDALEx.get().queryById(dynamic.getXwcustid()));
                    CustomerDynamicDetailActivity.this.startActivity(intent);
                }
            });

            // Callers can pass showInput to open the holder's input area right away.
            if (getIntent().getBooleanExtra("showInput", false)) {
                holder.showInput();
            }

            // A message stored under the dynamic's id supplies recordId; without one, recordId
            // stays null.
            MessageDALEx any = (MessageDALEx) MessageDALEx.get().findById(dynamic.getXwcustdynamicid());
            if(any != null) {
                recordId = any.getRecordid();
            }

            holder.hideHeadView();
            customerDynamicRoot.addView(holder.getView());
        }
    }
}
