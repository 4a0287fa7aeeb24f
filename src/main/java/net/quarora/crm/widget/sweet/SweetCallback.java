package net.quarora.crm.widget.sweet;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.Serializable;

/**
 * Sweet提示框的按钮监听基类
 * 主要是为了将SweetAlertDialog.OnSweetClickListener点击监听进行序列化
 */
public abstract class SweetCallback implements SweetAlertDialog.OnSweetClickListener,Serializable {

}
