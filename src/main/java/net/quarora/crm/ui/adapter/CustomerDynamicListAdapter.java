/*
 * Lists a customer's activity entries, drawing each row with one of two holder types depending on
 * whether CustomerDynamicDALEx marks the entry as a system entry. Each holder builds and fills its
 * own view and is stored as that view's tag, so a recycled row reuses it. The first row calls
 * showHeadView, and every other row passes its own date and the previous row's date to
 * initHeadView.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.ui.adapter.dynamic.DynamicBaseViewHolder;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerDynamicCommonViewHolder;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerDynamicSystemViewHolder2;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class CustomerDynamicListAdapter extends ScrollListViewAdapter {

    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, so the two types are 0 and 1.
     */
    public static final int DYNAMIC_TYPE_COMMON = 1;
    public static final int DYNAMIC_TYPE_SYSTEM = 0;
    private Context context;
    protected List<CustomerDynamicDALEx> data;
    protected Handler handler;
    ImageLoader imageLoader;
    /**
     * Looked up once, when the adapter is built, from the last signed-in account.
     */
    protected ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

    public CustomerDynamicListAdapter(Context context, List<CustomerDynamicDALEx> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public CustomerDynamicDALEx getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The list reuses convertView only between rows of the same type, which keeps the tag
        // casts in getView matched to the holder class.
        return CustomerDynamicDALEx.get().isSystemDynamic(this.getItem(position)) ? DYNAMIC_TYPE_SYSTEM : DYNAMIC_TYPE_COMMON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerDynamicDALEx dalex = getItem(position);
        DynamicBaseViewHolder holder = null;
        int type = getItemViewType(position);
        switch (type) {
            case DYNAMIC_TYPE_SYSTEM: {
                CustomerDynamicSystemViewHolder2 systemHolder;
                if (convertView == null) {
                    systemHolder = new CustomerDynamicSystemViewHolder2(context, parent, this, handler);
                } else {
                    systemHolder = (CustomerDynamicSystemViewHolder2) convertView.getTag();
                }
                systemHolder.setValue(dalex);
                // Calls showMarginView on a system entry that directly follows a common one.
                if (position > 0 && getItemViewType(position - 1) == DYNAMIC_TYPE_COMMON) {
                    systemHolder.showMarginView();
                }
                convertView = systemHolder.getView();
                convertView.setTag(systemHolder);
                holder = systemHolder;
                break;
            }
            case DYNAMIC_TYPE_COMMON: {
                CustomerDynamicCommonViewHolder commonHolder;
                if (convertView == null) {
                    commonHolder = new CustomerDynamicCommonViewHolder(context, parent, this, handler);
                } else {
                    commonHolder = (CustomerDynamicCommonViewHolder) convertView.getTag();
                }
                commonHolder.setValue(dalex);
                convertView = commonHolder.getView();
                convertView.setTag(commonHolder);
                holder = commonHolder;
                break;
            }
        }
        // Each non-first row passes its holder the previous and current send times, both reduced
        // to month and day by CommonUtil.dateToMMdd.
        if (position != 0) {
            String datePre = CommonUtil.dateToMMdd(getItem(position - 1).getXwsendtime());
            String dateNow = CommonUtil.dateToMMdd(getItem(position).getXwsendtime());
            holder.initHeadView(datePre, dateNow);
        } else {
            holder.showHeadView();
        }
        return convertView;
    }
}
