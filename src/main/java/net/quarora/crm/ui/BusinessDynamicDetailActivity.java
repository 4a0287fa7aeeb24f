/*
 * Shows one business dynamic record passed in the "dynamic" intent extra, laid out by
 * BusinessDynamicCommonViewHolder inside the bound root scroll view. onCreate binds the views
 * before init, because init adds the holder's view to that scroll view. init also marks the record
 * with its business name, which opens that business's dynamics when tapped, and opens the input
 * area when asked. onStart reloads the record from storage by its primary id each time the screen
 * starts.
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
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.adapter.dynamic.business.BusinessDynamicCommonViewHolder;

public class BusinessDynamicDetailActivity extends BasicSherlockActivity{

    String recordId;
    BizDynamicDALEx dynamic;

    @Bind(R.id.business_dynamic_root)
    ScrollView businessDynamicRoot;

    BusinessDynamicCommonViewHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrmAppContext.setContext(this);

        setContentView(R.layout.activity_business_dynamic_detail);

        // Must come before init, which adds the holder's view to businessDynamicRoot.
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes from storage on every start so edits made elsewhere show up. Nothing is
        // refreshed when init set neither dynamic nor holder because no extra was passed.
        if (holder != null && dynamic != null) {
            holder.setValue(BizDynamicDALEx.get().queryById(dynamic.getPrimaryId()));
        }
    }

    private void init() {
        getDefaultNavigation().setTitle("记录详情");
        // Everything below depends on the passed record. Without it the screen stays empty and
        // onStart skips its refresh.
        dynamic = (BizDynamicDALEx) getIntent().getSerializableExtra("dynamic");
        if(dynamic != null){
            holder = new BusinessDynamicCommonViewHolder(this, businessDynamicRoot,null,null);
            holder.setValue(dynamic);
            // The mark shows the name of the business whose id is stored on the record.
            holder.showMarkLayut(BusinessDALEx.get().queryById(dynamic.getXwopporid()).getXwopporname());
            holder.getMarkLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BusinessDynamicDetailActivity.this, BusinessDynamicActivity.class);
                    // The business is queried again at click time and passed on as the "business"
                    // extra.
                    BusinessDALEx business = BusinessDALEx.get().queryById(BusinessDynamicDetailActivity.this.dynamic.getXwopporid());
                    intent.putExtra("business", business);
                    startActivity(intent);
                }
            });
            // The input area opens only when the caller sets "showInput"; it defaults to false.
            boolean show = getIntent().getBooleanExtra("showInput",false);
            if(show){
                holder.showInput();
            }
            // recordId comes from the message sharing this record's primary id and stays null when
            // no such message exists.
            MessageDALEx messageDALEx = (MessageDALEx) MessageDALEx.get().findById(dynamic.getPrimaryId());
            if(messageDALEx != null){
                recordId = messageDALEx.getRecordid();
            }
            holder.hideHeadView();
            // The holder's view is added only after it has been filled and configured.
            businessDynamicRoot.addView(holder.getView());
        }
    }
}
