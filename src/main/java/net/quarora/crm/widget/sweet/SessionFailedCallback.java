/*
 * On click, closes the dialog first and then calls CrmAppContext's registerLogion.
 */
package net.quarora.crm.widget.sweet;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.base.CrmAppContext;

public class SessionFailedCallback extends SweetCallback {
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        CrmAppContext.getInstance().registerLogion();
    }
}
