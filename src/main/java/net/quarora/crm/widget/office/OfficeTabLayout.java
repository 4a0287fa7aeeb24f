/*
 * Inflates a row of three tab buttons into this layout and listens for their clicks, starting the
 * group-chat list or the contact list depending on which button was pressed. The group button is
 * hidden when a disable record exists for GroupChat.
 */
package net.quarora.crm.widget.office;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.ui.ChatGroupListActivity;
import net.quarora.crm.ui.ContactListActivity;

public class OfficeTabLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout btn_organization;
    private LinearLayout btn_contact;
    private LinearLayout btn_group;

    public OfficeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below must follow this line.
        layoutInflater.inflate(R.layout.layout_office_tablayout, this);

        btn_organization = (LinearLayout) findViewById(R.id.office_btn_organization);
        btn_contact = (LinearLayout) findViewById(R.id.office_btn_contact);
        btn_group = (LinearLayout) findViewById(R.id.office_btn_group);

        btn_organization.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_group.setOnClickListener(this);

        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.GroupChat) != null) {
            btn_group.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The cast throws a ClassCastException unless the view was created with an Activity as its
        // context.
        Activity activity = (Activity)getContext();
        switch (v.getId()) {
            case R.id.office_btn_group:
                activity.startActivity(new Intent(activity, ChatGroupListActivity.class));
                break;
            case R.id.office_btn_contact:
                activity.startActivity(new Intent(activity, ContactListActivity.class));
                break;
        }
    }
}
