/*
 * Lets the user pick a contract form type before opening a contract entry screen. onCreate loads
 * the form types. When exactly one exists, isOnlyOneType opens the add screen at once and this
 * activity finishes without showing a layout. Otherwise the types are listed, and tapping one
 * opens the add screen. The customer id, type id and type name are always forwarded, while a
 * non-empty bizId selects the business add screen and is forwarded too.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.FormTypeDALEx;

public class ContractTypeListActivty extends BasicSherlockActivity {
    /**
     * Assigned by ButterKnife.bind, which only runs in the multi-type branch after setContentView.
     */
    @Bind(R.id.contract_types) ListView mTypeList;

    /**
     * Both values come from intent extras and may be null.
     */
    String custId;
    String bizId;

    List<FormTypeDALEx> formTypes;

    /**
     * These keys name the incoming extras and are also reused when forwarding the same values to
     * the add screens.
     */
    public static final String ID_CUSTOMER="customerId";
    public static final String ID_BUSINESS="businessId";
    @Override protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        custId = getIntent().getStringExtra(ID_CUSTOMER);
        bizId = getIntent().getStringExtra(ID_BUSINESS);

        // The adapter reads this list directly, so it must be loaded before the adapter is
        // created.
        formTypes = FormTypeDALEx.get().getFormTypesByEntityId("ca509466-40a3-e9d7-e6b1-47743123cedf");
        // isOnlyOneType has a side effect: with exactly one type it has already started the add
        // screen when it returns true.
        if(!isOnlyOneType(formTypes)) {
            getDefaultNavigation().setTitle("选择合同类型");
            setContentView(R.layout.activity_contract_type_list);
            // Binding must follow setContentView, because it looks the views up in that layout.
            ButterKnife.bind(this);
            mTypeList.setAdapter(new ContractTypeAdapter());
            mTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only rows that hold a FormTypeDALEx react to a click; any other item is
                    // ignored.
                    if(parent.getItemAtPosition(position) instanceof FormTypeDALEx) {
                        FormTypeDALEx type = (FormTypeDALEx)parent.getItemAtPosition(position);
                        Intent intent = new Intent();
                        intent.putExtra(ID_CUSTOMER, custId);
                        intent.putExtra("ID_TYPE", type.getXwtypeid());
                        intent.putExtra("NAME_TYPE", type.getXwformname());
                        // A null or empty bizId opens the customer add screen; otherwise the
                        // business add screen is opened and also receives bizId.
                        if(TextUtils.isEmpty(bizId)) {
                            intent.setClass(ContractTypeListActivty.this, CustomerContractAddActivity.class);
                        } else {
                            intent.putExtra(ID_BUSINESS, bizId);
                            intent.setClass(ContractTypeListActivty.this, BusinessContractAddActivity.class);
                        }
                        // This activity is not finished here, so going back returns to the type
                        // list.
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Reached only after the single-type add screen was started, so finishing removes this
            // screen from the back stack.
            finish();
        }
    }

    /**
     * Returns true only for exactly one type, after starting its add screen. For any other case,
     * such as 0 or 3 types, it returns false.
     */
    private boolean isOnlyOneType(List<FormTypeDALEx> formTypes) {
        if(formTypes != null && formTypes.size() == 1) {
            FormTypeDALEx type = formTypes.get(0);
            Intent intent = new Intent();
            intent.putExtra(ID_CUSTOMER, custId);
            intent.putExtra("ID_TYPE", type.getXwtypeid());
            intent.putExtra("NAME_TYPE", type.getXwformname());
            if(TextUtils.isEmpty(bizId)) {
                intent.setClass(ContractTypeListActivty.this, CustomerContractAddActivity.class);
            } else {
                intent.putExtra(ID_BUSINESS, bizId);
                intent.setClass(ContractTypeListActivty.this, BusinessContractAddActivity.class);
            }
            startActivity(intent);
            return true;
        } else if(formTypes != null && formTypes.size() > 1)
            return false;
        else
            return false;
    }

    private class ContractTypeAdapter extends BaseAdapter {

        @Override public int getCount() {
            return formTypes.size();
        }

        @Override public FormTypeDALEx getItem(int position) {
            return formTypes.get(position);
        }

        @Override public long getItemId(int position) {
            // Always 0; the click handler uses the position instead.
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. Passing false takes
            // layout params from parent without attaching the row, and the tagged ViewHolder
            // spares recycled rows another lookup.
            if(convertView == null) {
                convertView = LayoutInflater.from(ContractTypeListActivty.this)
                        .inflate(R.layout.item_contract_type, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.typeName.setText(getItem(position).getXwformname());

            return convertView;
        }
    }

    static final class ViewHolder {
        @Bind(R.id.type_name) TextView typeName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
