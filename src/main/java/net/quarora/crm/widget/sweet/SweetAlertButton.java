/*
 * Pairs a button label with its SweetCallback; Serializable so both can be passed along in
 * serialized form.
 */
package net.quarora.crm.widget.sweet;

import java.io.Serializable;

/**
 * Sweet提示框的按钮类
 */
public class SweetAlertButton implements Serializable{
    public String text;
    public SweetCallback callback;
    public SweetAlertButton(String text,SweetCallback callback){
        this.text = text;
        this.callback = callback;
    }
}
