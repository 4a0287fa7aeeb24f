/*
 * Shows one reminder row. The constructor inflates the row and finds its views, and setValue fills
 * in the title, time and content from a message. setValue also sets a click that opens the
 * customer or business screen for the message's entity. The parameters string is comma-separated:
 * field 5 is the title and field 4 picks the target screen.
 */
package net.quarora.crm.ui.adapter.remind;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.util.CommonUtil;

public class RemindViewHolder {
    /**
     * Type codes compared against field 4 of the parameters; only CustRemind and BizRemind lead
     * anywhere on click.
     */
    private final static int SystemRemind = 0;      //系统提醒
    private final static int CustRemind = 1;        //客户提醒
    private final static int BizRemind = 2;         //商机提醒
    private final static int ContactRemind = 3;
    private final static int ContractRemind = 4;    //合同提醒
    private final static int WorkflowRemind = 5;    //审批提醒

    TextView tv_notice_title;
    TextView tv_notice_date;
    TextView tv_notice_content;
    private RelativeLayout layout_view;

    private View rootView;
    Context context;

    public RemindViewHolder(Context context) {
        this.context = context;
        // Inflated with no parent, so the layout root's layout params are not applied; init must
        // follow so the fields are set before setValue.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_remind_list, null);
        init(rootView);
    }

    public void setValue(final MessageDALEx dalex) {
        // Needs at least six comma-separated fields, else param[5] throws
        // ArrayIndexOutOfBoundsException; for "a,b,c,d,1,Visit" the title shows "Visit".
        String[] param = dalex.getParameters().split(",");
        tv_notice_title.setText(param[5]);
        tv_notice_date.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getSendtime()));
        tv_notice_content.setText(dalex.getContent());

        layout_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entityid = dalex.getEntityid();
                // Parsed again at click time, so a non-numeric field throws NumberFormatException
                // inside the click; with "a,b,c,d,2,X" the business case runs, and codes other
                // than 1 and 2 do nothing.
                switch (Integer.parseInt(dalex.getParameters().split(",")[4])) {
                    case CustRemind:
                        Intent custIntent = new Intent(context, CustomerDynamicActivity.class);
                        // The record is looked up by entity id when the row is clicked, not when
                        // it is filled.
                        CustomerDALEx custdalex = CustomerDALEx.get().queryById(entityid);
                        custIntent.putExtra("customer", custdalex);
                        context.startActivity(custIntent);
                        break;
                    case BizRemind:
                        Intent bizIntent = new Intent(context, BusinessDynamicActivity.class);
                        BusinessDALEx bizdalex = BusinessDALEx.get().queryById(entityid);
                        bizIntent.putExtra("business", bizdalex);
                        context.startActivity(bizIntent);
                        break;
                }
            }
        });
    }

    public void init(View view) {
        layout_view = (RelativeLayout) view.findViewById(R.id.item_remind_layout);
        tv_notice_title = (TextView) view.findViewById(R.id.item_remind_title);
        tv_notice_content = (TextView) view.findViewById(R.id.item_remind_content);
        tv_notice_date = (TextView) view.findViewById(R.id.item_remind_date);
    }

    public View getContentView() {
        return rootView;
    }

}
