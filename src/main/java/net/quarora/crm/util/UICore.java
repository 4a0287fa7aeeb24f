/*
 * Holds one shared instance that cancels the app's notifications, looks up the network state on
 * demand and starts command tasks. The static eventTask overloads each build a CommandTaskEvent
 * from a listener plus either a host component or pre and post callbacks, start it with the
 * command id as text, and return it to the caller. quitapp drops the cached connectivity manager
 * and the singleton, so the next getInstance call creates a fresh object.
 */
package net.quarora.crm.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.BasicActivity;
import net.quarora.crm.ui.BasicSherlockActivity;

/**
 * UICore，用于一些UI方法的管理
 */
public class UICore {
	/**
	 * Created when the class loads; getInstance rebuilds it only after quitapp has set it to null.
	 */
	private static UICore instance = new UICore();
	private ConnectivityManager connectivityManager;
	public int enteryType;
	private long ctime=0;
	private String msgDate=null;
	private UICore() {
	}
	
	public static UICore getInstance() {
		// Null only after quitapp; callers still holding the old reference keep using the old
		// object.
		if (instance == null)
			instance = new UICore();
		return instance;
	}
	
	/**
	 * 取消所有通知
	 */
	public void cancelInBackground() {
		// Does nothing when the app context has not been set yet, so no notification is cancelled
		// then.
		if (CrmAppContext.getContext()!=null)
			doCancelInBackground(CrmAppContext.getContext());
	}
	
	/**
	 * 取消所有通知
	 * @param from
	 */
	private void doCancelInBackground(Context from) {
		// Looks up the notification service by its string name and cancels every notification this
		// app has posted.
		NotificationManager localNotificationManager = (NotificationManager) from
				.getSystemService("notification");
		localNotificationManager.cancelAll();
	}
	
	
	public String getMsgDate() {
		return msgDate;
	}
	
	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}
	
	
	/**
	 * 获取当前的时间，当天显示时间，否则显示日期
	 * @return
	 */
	private CharSequence getCurrentTime() {
		long cm=System.currentTimeMillis();
		Date localDate = new Date(cm);
		String str;

		// Chooses the locale's time format when the timestamp falls on today, otherwise the
		// locale's date format.
		if (DateUtils.isToday(cm))
			str = DateFormat.getTimeFormat(CrmAppContext.getContext()).format(localDate);
		else
			str = DateFormat.getDateFormat(CrmAppContext.getContext()).format(localDate);
		return str;
	}
	
	public ConnectivityManager getConnectivityManager() {
		// Null until getNetWorkInfo has run while an app context was available, and null again
		// after quitapp.
		return connectivityManager;
	}
	
	public NetworkInfo getNetWorkInfo() {
		// Fetches the system service once and caches it; returns null instead of failing when
		// there is no app context yet.
		if (connectivityManager == null) {
			if (CrmAppContext.getContext() == null)
				return null;
			connectivityManager = ((ConnectivityManager) CrmAppContext.getContext()
					.getSystemService("connectivity"));
		}
		// The Android call returns null when no network is active, so callers must check the
		// result.
		return connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * 根据上下文类型执行命令任务
	 * @param context
	 * @param CommandID
	 * @param tips
	 * @param obj
	 */
	public static CommandTaskEvent eventTask(final Context context, int CommandID,
			String tips, Object obj){
		// Picks an overload by runtime type; the context must also implement BasicUIEvent or the
		// cast throws ClassCastException. Any other context type returns null without starting
		// anything.
		if(context instanceof FragmentActivity){
			return eventTask((BasicUIEvent) context ,(FragmentActivity) context, CommandID,tips,obj);
		}else if(context instanceof BasicActivity){
			return eventTask((BasicUIEvent) context ,(BasicActivity) context, CommandID,tips,obj);
		}
		return null;
	}
	
	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent,
			final FragmentActivity context, int CommandID, String tips, Object obj) {

		CommandTaskEvent commandTask = null;
		try{
			// If construction or execute throws, the exception is printed and the method returns
			// null or the task already built, so callers must handle a null result.
			commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
			// The integer id is passed as its decimal text, so command 12 becomes "12".
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("cancel:"+" "+" success!!");
		}

		return commandTask;
	}

	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent,
			final BasicSherlockActivity context, int CommandID, String tips, Object obj) {

		CommandTaskEvent commandTask = null;
		try{
			commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
		}

		return commandTask;
	}
	
	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent, final BasicSherlockActivity context, 
			PreExecuteEvent preEvent, PostExecuteEvent posEvent, int CommandID, String tips, Object obj) {

		CommandTaskEvent commandTask = null;
		try{
			// The host context is not handed to the task here; only the listener, the two
			// callbacks and the tips text are.
			commandTask = new CommandTaskEvent(basicUIEvent, preEvent, posEvent, tips);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return commandTask;
	}

	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent, final FragmentActivity context,
			PreExecuteEvent preEvent, PostExecuteEvent posEvent, int CommandID, String tips, Object obj) {

		CommandTaskEvent commandTask = null;
		try{
			commandTask = new CommandTaskEvent(basicUIEvent, preEvent, posEvent, tips);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("cancel:"+" "+" success!!");
		}

		return commandTask;
	}

	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent,final BasicActivity context, 
			PreExecuteEvent preEvent, PostExecuteEvent posEvent, int CommandID, String tips, Object obj) {
		CommandTaskEvent commandTask = null;
		try{
			// Built from the listener and the two callbacks only; neither the context nor the tips
			// argument reaches the task.
			commandTask = new CommandTaskEvent(basicUIEvent, preEvent, posEvent);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("cancel:"+" "+" success!!");
		}
		return commandTask;
	}

	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent, final BasicActivity context,
			int CommandID, String tips, Object obj) {
		CommandTaskEvent commandTask = null;
		try{
			commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("cancel:"+" "+" success!!");
		}
		return commandTask;
	}

	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent, final Service service,
			int CommandID, String tips, Object obj) {
		CommandTaskEvent commandTask = null;
		try{
			// A service takes the place of an activity, and no tips text is used.
			commandTask = new CommandTaskEvent(basicUIEvent, service);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("cancel:"+" "+" success!!");
		}
		return commandTask;
	}
	
	public static CommandTaskEvent eventTask(final BasicUIEvent basicUIEvent, final AppCompatActivity context,
			PreExecuteEvent preEvent, PostExecuteEvent posEvent, int CommandID, String tips, Object obj) {
		CommandTaskEvent commandTask = null;
		try{
			commandTask = new CommandTaskEvent(basicUIEvent, preEvent, posEvent);
			commandTask.execute(CommandID + "", obj);
		}catch (Exception e){
			e.printStackTrace();
		}
		return commandTask;
	}
	
	/**
	 * 退出应用
	 */
	public void quitapp(){
		// Notifications are cancelled first, while the app context is still reachable through this
		// object.
		cancelInBackground();
		connectivityManager = null;
		// References already handed out are unaffected; the next getInstance call builds a new
		// object.
		instance=null ; 
	}
}
