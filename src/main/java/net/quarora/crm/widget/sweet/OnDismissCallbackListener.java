package net.quarora.crm.widget.sweet;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.Serializable;

/**
 * 提示框关闭后的回调
 * Carries the message of a Sweet alert and its type (SweetAlertDialog's types: 0 normal, 1 error,
 * 2 success, 3 warning); onCallback runs once the alert is dismissed. Serializable like SweetCallback.
 */
public class OnDismissCallbackListener implements Serializable {

    /**
     * The fields of a subclass are serialized with it. An anonymous subclass also carries its
     * enclosing instance, which must then be serializable too.
     */
    public String msg;
    public int sweetType;

    public OnDismissCallbackListener(String msg) {
        // Without a type, the alert is a normal one.
        this(msg, SweetAlertDialog.NORMAL_TYPE);
    }

    public OnDismissCallbackListener(String msg, int sweetType) {
        this.msg = msg;
        this.sweetType = sweetType;
    }

    public String getMsg() {
        return msg;
    }

    public int getSweetType() {
        return sweetType;
    }

    /**
     * Runs after the alert is dismissed; subclasses override it to go on from there.
     */
    public void onCallback() {
    }
}
