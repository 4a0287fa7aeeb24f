/*
 * Shows business list rows for the abandoned view, using its own layout and reworking the status
 * label on top of the base row binding.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.util.CommonUtil;

public class BusinessAbandonListAdapter extends BusinessListAdapter {
    public BusinessAbandonListAdapter(Context context, List<BusinessDALEx> data) {
        super(context, data);
        setResource(R.layout.item_business_abandon);
    }

    @Override
    public void setValue(final ViewHolder holder, View view, BusinessDALEx dalex, int position) {
        super.setValue(holder, view, dalex, position);
        holder.tv_business_abandon.setText("弃单");
        if (dalex.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code) {
            holder.tv_business_abandon.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(dalex.getXwonlive())) {
                holder.tv_business_abandon.setText("");
            } else {
                String time = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwonlive());
                holder.tv_business_abandon.setText(time);
            }
            holder.tv_business_abandon.setVisibility(View.VISIBLE);
        }
    }
}
