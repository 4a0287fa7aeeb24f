/*
 * Binds business opportunity records to list rows showing the opportunity name, its manager, its
 * customer and its stage in brackets. Each row also shows either an abandoned label or a formatted
 * time. getView reuses rows through a ViewHolder, and setValue sets every text field on each bind.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.util.CommonUtil;

public class CustBusinessSelectAdapter extends BaseAdapter {
    private Context context;
    private List<BusinessDALEx> data;

    public CustBusinessSelectAdapter(Context context, List<BusinessDALEx> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BusinessDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The holder is created and stored in the view's tag only when a new row is inflated;
        // recycled rows fetch it from the tag.
        final ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_business_list, null);

            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final BusinessDALEx contact = getItem(position);
        holder.setValue(view, contact, position);
        return view;
    }

    class ViewHolder {
        TextView tv_business_name;
        TextView tv_business_creater;
        TextView tv_business_customer;
        TextView tv_business_stage;
        TextView tv_business_abandon;

        public void init(View view) {
            tv_business_name = (TextView) view.findViewById(R.id.item_business_name);
            tv_business_creater = (TextView) view.findViewById(R.id.item_business_creater);
            tv_business_customer = (TextView) view.findViewById(R.id.item_business_customer);
            tv_business_stage = (TextView) view.findViewById(R.id.item_business_stage);
            tv_business_abandon = (TextView) view.findViewById(R.id.item_business_abandon);
        }

        /**
         * Each branch below writes its field, using an empty string when there is nothing to show,
         * so a recycled row never keeps another record's stage or time.
         */
        public void setValue(View view, final BusinessDALEx dalex, final int position) {
            tv_business_name.setText(dalex.getXwopporname());
            tv_business_creater.setText(dalex.getXwmanagername());
            tv_business_customer.setText(dalex.getXwcustname());
            // The record's own stage name wins. Failing that, the stage id is looked up through
            // BusinessstageinfoDALEx on each bind. For example, stage name X gives [X], while no
            // name and an id with no stored stage name give an empty field.
            if(!TextUtils.isEmpty(dalex.getXwstagename())){
                tv_business_stage.setText("["+dalex.getXwstagename()+"]");
            }else if (!TextUtils.isEmpty(dalex.getXwsalestageid())) {
                BusinessstageinfoDALEx stage=BusinessstageinfoDALEx.get().queryById(dalex.getXwsalestageid());
                if(stage!=null&&!TextUtils.isEmpty(stage.getXwstagename()))
                    tv_business_stage.setText("["+ stage.getXwstagename()+"]");
                else
                    tv_business_stage.setText("");
            }else{
                tv_business_stage.setText("");
            }
            // Abandoned records show the abandon label instead of the time; all others show
            // getXwonlive formatted with the pattern yyyy-MM-dd HH:mm.
            if (dalex.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code) {
                tv_business_abandon.setText("弃单");
            } else {
                tv_business_abandon.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwonlive()));
            }
        }
    }
}
