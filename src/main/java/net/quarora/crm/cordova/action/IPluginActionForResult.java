/*
 * Adds onActivityResult, which takes the request code, result code and intent, plus getTag, an int
 * that each implementer supplies.
 */
package net.quarora.crm.cordova.action;

import android.content.Intent;

/**
 * 
 * 需要跳转到原生ui操作，接收返回结果数据
 * 
 */
public interface IPluginActionForResult extends IPluginAction {

    public void onActivityResult(int requestCode, int resultCode, Intent intent);
    
    public int getTag();

}
