/*
 * Feeds a scrolling list of business dynamic entries, splitting them into system and common rows.
 * getItemViewType asks BizDynamicDALEx whether an item is a system dynamic. getView then builds or
 * reuses the matching holder class, which produces and fills its own view and is given this
 * adapter and the handler. After binding, getView decides the date header by comparing the
 * previous item's send time with the current one. The logged-in account's contact is loaded once
 * in the constructor.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.adapter.dynamic.DynamicBaseViewHolder;
import net.quarora.crm.ui.adapter.dynamic.business.BusinessDynamicCommonViewHolder;
import net.quarora.crm.ui.adapter.dynamic.business.BusinessDynamicSystemViewHolder2;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class BusinessDynamicListAdapter extends ScrollListViewAdapter {
    public static final int UI_addComment = 12321;

    private Context context;
    private List<BizDynamicDALEx> data;
    ContactDALEx me;
    protected ImageLoader imageLoader;
    /**
     * Passed unchanged to every row holder the adapter creates.
     */
    protected Handler handler;

    public static final int DYNAMIC_TYPE_SYSTEM = 0;
    public static final int DYNAMIC_TYPE_COMMON = 1;

    public BusinessDynamicListAdapter(Context context, List<BizDynamicDALEx> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;

        imageLoader = ImageLoader.getInstance();
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BizDynamicDALEx getItem(int position) {
        if (position >= data.size()) {
            Log.e("BizDynamicListAdapter", "商机动态列表数组越界");
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of type constants, because the list recycles a view only into rows of
     * the same type. That is what keeps the getTag casts in getView valid.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        BizDynamicDALEx dalex = getItem(position);
        return BizDynamicDALEx.get().isSystemDynamic(dalex) ? DYNAMIC_TYPE_SYSTEM : DYNAMIC_TYPE_COMMON;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BizDynamicDALEx dalex = getItem(position);
        int type = getItemViewType(position);

        DynamicBaseViewHolder holder = null;

        switch (type) {
            case DYNAMIC_TYPE_COMMON: {
                BusinessDynamicCommonViewHolder commonHolder;
                if (view == null) {
                    // A new holder is made only when there is no recycled view. The holder builds
                    // its own view, which getView then tags with the holder for later reuse.
                    commonHolder = new BusinessDynamicCommonViewHolder(context, parent, this, handler);
                } else {
                    commonHolder = (BusinessDynamicCommonViewHolder) view.getTag();
                }
                commonHolder.setValue(dalex);
                view = commonHolder.getView();
                view.setTag(commonHolder);
                holder = commonHolder;
            }
            break;

            case DYNAMIC_TYPE_SYSTEM:
                BusinessDynamicSystemViewHolder2 systemHolder;
                if (view == null) {
                    systemHolder = new BusinessDynamicSystemViewHolder2(context, parent, this, handler);
                } else {
                    systemHolder = (BusinessDynamicSystemViewHolder2) view.getTag();
                }
                systemHolder.setValue(dalex);
                // A system row placed directly below a common row also shows its margin view.
                if (position > 0 && getItemViewType(position - 1) == DYNAMIC_TYPE_COMMON) {
                    systemHolder.showMarginView();
                }
                view = systemHolder.getView();
                view.setTag(systemHolder);
                holder = systemHolder;
                break;
        }

        // Each row after the first passes the previous and current send times, formatted by
        // dateToMMdd, to initHeadView to decide its header. The first row always shows its header.
        if (position != 0) {
            String datePre = CommonUtil.dateToMMdd(getItem(position - 1).getXwsendtime());
            String dateNow = CommonUtil.dateToMMdd(getItem(position).getXwsendtime());
            holder.initHeadView(datePre, dateNow);
        } else {
            holder.showHeadView();
        }

        return view;
    }
}
