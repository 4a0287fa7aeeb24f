/*
 * Inflates the header layout into itself, keeps its four child views, and fills them from the
 * stored user record for the last signed-in account each time refresh is called. A tap on the
 * header starts the user details screen with that same account as its "id" extra, so the header
 * and the details screen always show the same account. The constructor looks up the views that
 * refresh writes to, so refresh relies on the constructor having run.
 */
package net.quarora.crm.widget.myself;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.widget.imageview.CircleImageView;

/**
 * The signed-in user's header on the "我" tab: picture, name, position and company; a tap opens
 * the user's details.
 */
public class MySelfIconLayout extends LinearLayout implements View.OnClickListener {

    private CircleImageView iv_icon;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_enterprise;

    public MySelfIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_myself_icon, this);
        iv_icon = (CircleImageView) findViewById(R.id.myself_icon_image);
        tv_name = (TextView) findViewById(R.id.myself_icon_name);
        tv_position = (TextView) findViewById(R.id.myself_icon_position);
        tv_enterprise = (TextView) findViewById(R.id.myself_icon_enterprise);
        iv_icon.setReadOnly(true);
        // The layout is its own listener, so taps on the header reach onClick below.
        setOnClickListener(this);
    }

    /**
     * Shows the user's record as stored now; nothing when no user is stored for the account.
     */
    public void refresh() {
        // The lookup key is the last signed-in account, the same value onClick passes on.
        UserDALEx user = UserDALEx.get().getUserByUsernumber(CrmAppContext.getInstance().getLastAccount());
        if (user == null) return;
        tv_name.setText(user.getUsername());
        tv_position.setText(user.getPosition());
        tv_enterprise.setText(user.getEnterprisename());
        // A null or empty logo address falls back to the default contact picture, so setIcon is
        // only called with a non-empty address.
        if (TextUtils.isEmpty(user.getLogourl())) {
            iv_icon.setImageResource(R.drawable.img_contact_default);
        } else {
            iv_icon.setIcon(user.getLogourl());
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(), UserDetailActivity.class);
        // The account number is passed under the key "id".
        i.putExtra("id", CrmAppContext.getInstance().getLastAccount());
        getContext().startActivity(i);
    }
}
