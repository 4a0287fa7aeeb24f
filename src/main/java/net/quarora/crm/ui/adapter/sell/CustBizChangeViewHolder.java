/*
 * Shows a plain text row for a message. The constructor inflates item_customer_delete for the
 * parent without attaching it and binds two text views. setValue writes the message content and
 * its send time formatted as yyyy-MM-dd HH:mm.
 */
package net.quarora.crm.ui.adapter.sell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.util.CommonUtil;

public class CustBizChangeViewHolder {

    @Bind(R.id.item_customerdynamic_syscontent)
    TextView itemCustomerdynamicSyscontent;
    @Bind(R.id.item_customerdynamic_systime)
    TextView itemCustomerdynamicSystime;

    private Context mContext;
    private ViewGroup mList;
    private View mRootView;

    public CustBizChangeViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mList = parentView;
        mRootView = inflaterRootView();

        // Must run after inflation; until then both text fields are null and setValue would throw
        // NullPointerException.
        ButterKnife.bind(this, mRootView);
    }

    View inflaterRootView() {
        return LayoutInflater.from(mContext).inflate(R.layout.item_customer_delete, mList, false);
    }

    public void setValue(MessageDALEx message) {
        itemCustomerdynamicSyscontent.setText(message.getContent());
        itemCustomerdynamicSystime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", message.getSendtime()));
    }

    public View getView() {
        return mRootView;
    }
}
