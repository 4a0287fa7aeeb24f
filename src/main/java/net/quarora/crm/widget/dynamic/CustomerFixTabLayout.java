/*
 * Shows a customer's contact, opportunity and document counts as tabs and opens the matching list
 * screen when one is tapped. The layout holds a normal and a simplified container, each with its
 * own contact tab, and the two mode methods show one and hide the other. setCustomer fills the
 * labels and stores the customer that onClick reads, so it must be called before any tab is
 * tapped.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.ui.BusinessDocListActivity;
import net.quarora.crm.ui.CustBusinessSelectActivity;
import net.quarora.crm.ui.CustContactListActivity;

public class CustomerFixTabLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout btn_tab_contact, btn_tab_business, btn_tab_doc,normalContainer,simpleContainer,button_tab_simcontact;
    private TextView tv_contact, tv_business, tv_document,tv_simcontact;
    private CustomerDALEx customer;

    public CustomerFixTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomerFixTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view, which is why
     * the findViewById calls below can find them; both constructors run this.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_customer_dynamic, this);
        normalContainer = ((LinearLayout) findViewById(R.id.customer_tab_mormal_container));
        simpleContainer = ((LinearLayout) findViewById(R.id.customer_tab_simplify_container));
        tv_contact = ((TextView) findViewById(R.id.customer_tab_tv_contact));
        tv_business = ((TextView) findViewById(R.id.customer_tab_tv_business));
        tv_document = ((TextView) findViewById(R.id.customer_tablabel_doc));
        tv_simcontact = ((TextView) findViewById(R.id.customer_tab_tv_simcontact));
        btn_tab_contact = ((LinearLayout) findViewById(R.id.customer_tab_contact));
        btn_tab_business = ((LinearLayout) findViewById(R.id.customer_tab_business));
        btn_tab_doc = ((LinearLayout) findViewById(R.id.customer_tab_doc));
        button_tab_simcontact = ((LinearLayout) findViewById(R.id.customer_tab_simcontact));
        btn_tab_contact.setOnClickListener(this);
        btn_tab_business.setOnClickListener(this);
        btn_tab_doc.setOnClickListener(this);
        button_tab_simcontact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The normal and simplified contact tabs share one branch and open the same contact list,
        // passing both the customer id and the whole customer.
        switch (v.getId()) {
            case R.id.customer_tab_contact:
            case R.id.customer_tab_simcontact:
                Intent intent = new Intent(getContext(), CustContactListActivity.class);
                intent.putExtra("id", customer.getXwcustid());
                intent.putExtra("entity", customer);
                getContext().startActivity(intent);
                break;
            // The opportunity screen receives the whole customer under "customer" rather than only
            // its id.
            case R.id.customer_tab_business:
                Intent inten = new Intent();
                inten.setClass(getContext(), CustBusinessSelectActivity.class);
                inten.putExtra("customer",customer);
                getContext().startActivity(inten);
                break;
            // Documents are listed by passing the customer id as biz_id along with a fixed
            // biz_type of 5.
            case R.id.customer_tab_doc:
                Intent intent2 = new Intent(getContext(), BusinessDocListActivity.class);
                intent2.putExtra("biz_id",customer.getXwcustid());
                intent2.putExtra("biz_type", 5);
                getContext().startActivity(intent2);
                break;
        }
    }

    /**
     * Both contact labels get the same count, so the two modes agree whichever is visible.
     */
    public void setCustomer(CustomerDALEx customer) {
        this.customer = customer;
        tv_contact.setText("联系人：" +customer.getContactcount());
        tv_simcontact.setText("联系人：" +customer.getContactcount());
        tv_business.setText("商机：" + customer.getOpporcount());
        tv_document.setText("文档：" + customer.getXwdocumentcount());
    }

    /**
     * Only changes which container is visible; the labels and listeners in both containers stay in
     * place.
     */
    public void changeSimpleMode() {
        normalContainer.setVisibility(GONE);
        simpleContainer.setVisibility(VISIBLE);
    }

    public void changeNormalMode() {
        normalContainer.setVisibility(VISIBLE);
        simpleContainer.setVisibility(GONE);
    }
}
