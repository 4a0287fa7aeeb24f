package net.quarora.crm.widget.myself;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.widget.office.OfficeTabLayout;

/**
 * The shortcut row of the old "我" tab, which the office tab took over (OfficeTabLayout).
 */
public class MySelfTabLayout extends OfficeTabLayout {

    public MySelfTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the entries again as the disabled functions now allow: the group entry stays hidden
     * while group chat is disabled.
     */
    public void refreshIconNotice() {
        View group = findViewById(R.id.office_btn_group);
        // Any row for GroupChat in the disabled-function store means group chat is off.
        boolean disabled = DisablefuncDALEx.get().queryById(DisablefuncDALEx.GroupChat) != null;
        // GONE rather than INVISIBLE, so the remaining entries close up.
        group.setVisibility(disabled ? GONE : VISIBLE);
    }
}
