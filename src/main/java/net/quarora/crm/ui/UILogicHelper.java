/*
 * Contract for a UI helper that keeps message-style and break-prohibition settings, sets text,
 * images and enabled state on views passed as plain Objects, and manages an alert dialog and a
 * progress dialog. It also carries the int codes used as message identifiers, such as the mes
 * argument of setSystemHanderMes. Every field is implicitly public static final because it sits in
 * an interface, and each value in the list is distinct, so the codes can be told apart with == or
 * a switch.
 */
package net.quarora.crm.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.Menu;
import android.widget.ImageView;

public interface UILogicHelper {
	/**
	 * Style code paired with getmsgStyle; setSystemHanderMes takes a style of the same kind.
	 */
	public void setMsgStyle(int msgStyle);
	public int getmsgStyle();
	/**
	 * Flag pair; implementations decide what the flag blocks.
	 */
	public void setProhibitBreak(boolean prohibitBreak);
	public boolean isProhibitBreak();
	/*
	* @Object                    ： UI对象
	* @enable                    ： 是否可用
	* */
	public void setUIEnabled(Object view,boolean enable);
	/*
	 * 获取菜单
	 */
	public Menu getMenu();

	/**
	 * 打开菜单
	 */
	public void openOptionsMenu();
	/**
	 * Takes only a message string, unlike setSystemHanderMes, which also takes an operation code
	 * and a style.
	 */
	public void setSysMes(String msg);
	/*
	* @Object                    ： UI对象
	* @string                    :  需要显示的信息
	* */
	public void setUItext(Object mes,String string);
	/*
	 * @paramas {
	 *     @mes           :      对应UICore界面操作码-底层使用
	 *     @params        :      字符串内容
	 *     @msgstyle      :      对应SweetAlertDialog类的类型
	 * }
	 * @返回空
	 * */

	public void setSystemHanderMes(int mes, String params,int msgstyle);

	/**
	 * Sets a bitmap on the given ImageView.
	 */
	public void setImageViewValue(ImageView camera, Bitmap bitmap);
	public void alertoffline(String mess);
	public void waitAlertIsShow();
	/**
	 * setAlertShow and alertIsShow, like setWaiting and isWaiting, form getter and setter pairs
	 * whose meaning rests with the implementation.
	 */
	public void setAlertShow(boolean Show);
	public boolean alertIsShow();
	public boolean isWaiting();
	public void setWaiting(boolean isWaiting);
	/**
	 * Exposes both dialogs directly, so callers can act on them outside the helper's own methods.
	 */
	public AlertDialog getAlertDialog();
	public ProgressDialog getDialog();

	/**
	 * cancelAlertDialog, destroyDialog and setDialogMessageByShow have same-named codes further
	 * down, 264, 260 and 261.
	 */
	public void cancelAlertDialog();
	public void destroyDialog();
	public void setDialogMessageByShow(String message);

	/**
	 * Codes are grouped by neither order nor range: values run from 0 up to 1002 with gaps, so a
	 * new code must be checked against every existing value.
	 */
	public static int BUSINESS = 0;
	public static int PASTE=10;
	public static int CREATEDITTEXT = 11;
	public static int QCREATEDITTEXT=13;
	public static int SETUITEXT=14;
	public static int SETETIONIMAGEVIEWVALUE=15;
	public static int creatBluetoothAdapter = 16;
	public static int SETUIENABLED=17;
	public static int updateFromUIvalue = 18;
	public static int SHOWSYSMES = 8;
	public static int SHOWCHOSEDIALOG =9;
	public static int SETTITLE = 4; // 动态设置标题
	public static int DIALOG_OFFLINK_MESS = 1; //被踢下线消息提示
	public static int DIALOG2=2;//确定/取消对话框
	public static int OPENMENU = 111;
	public static int MENU_ITEM_EVENT = 26; // mENU 分发之后事件
	public static int MENUEVENT = 25;
	public static int SHOWGROUP1=22;
	public static int DIALOG_CANCLE =7;
	public static int DIALOG_TABLE_NULL = 3;
	public static int UPDATEFORM = 21;
	/**
	 * LOADING is 6 here, unrelated to the Type_Loading value 11 used by SystemDialogActivity's own
	 * extras.
	 */
	public static int LOADING = 6;
	public static int GETCHARTDATA = 112;// 用于图表数据获取
	public static int ITEMEVENT = 113;
	/**
	 * The two filter-submit codes 1001 and 1002 sit just above QUIRYSUBMIT at 100.
	 */
	public static int QUIRYSUBMITDATALIST = 1001;// 用于筛选提交，获取到的数据，放到数据表中
	public static int QUIRYSUBMITDATALIST_FOLDLIST = 1002;// 用于筛选提交，显示展开列表
	public static int QUIRYSUBMIT = 100;//筛选提交
	public static int DIALOG_LOADFORM_ERROR = 5;
	/**
	 * The CPIMAGE codes run consecutively from 238 to 240, with ISPINNER directly after at 241.
	 */
	public static int CPIMAGE_0 = 238;
	public static int CPIMAGE_1 = 239;
	public static int CPIMAGE_2 = 240;
	/** 初始化Spinner */
	public static int ISPINNER = 241;
	public static int cratedTreeGrid=226;//创建新的树型表单
	public static int cratedView = 227;//创建新的布局视图
	public static int creatNumberInput = 228;//Normal数值输入器
	public static int cratedDateView = 229;
	public static int EVENT_START = 230;
	public static int DATE_SHOW=231;
	public static int ICON_TABLE = 232;
	public static int RECORDBUTTON = 233;
	public static int LOCATION_1=234;//定位
	public static int LOCATION_2=235;
	public static int QRCODE=236;
	public static int DOWNLOAD = 237;
	/**
	 * 281 and 308 stand apart from the neighbouring 310 to 313 block.
	 */
	public static int showEncytionDlog = 281;
	public static int showThemePackDlog = 308; // 更換主题包
	public static int showEditeEncytionDlog = 310;
	public static int offlinedatadownload = 311; //下载离线数据包
	public static int topicdownload = 312;//下载主题包
	public static int backward = 313; //返回
	/**
	 * Online-state and dialog codes run from 257 to 265, with receive_msg at 272.
	 */
	public static int offonline = 257;
	public static int systemMes = 258;
	public static int exitSystem = 259;
	public static int destroyDialog = 260;
	public static int destroyDialogByFinish = 265;
	public static int receive_msg = 272;
	public static int setDialogMessageByShow = 261;
	public static int initMenu = 320;
	public static int cancelAlertDialog = 264;
	public static int setOffonline = 262;
	public static int setonline = 263;
	/**
	 * kick_offline at 321 is a separate code from DIALOG_OFFLINK_MESS at 1.
	 */
	public static int kick_offline=321;
}
