/*
 * Lets pages subscribe to named notifications and delivers them as JavaScript calls, carried over
 * broadcasts inside the app. Each observer name is added as an action to one shared IntentFilter.
 * A posted notification is broadcast under its observer name, and the receiver forwards it to
 * every observer whose name matches. The parsed params object is passed as the function's
 * argument.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.model.ObserverNoticationModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class EventObverserImpl implements IEventObverser {
  private List<ObserverModel> observers = new ArrayList<ObserverModel>();
  private IntentFilter intentFiler = new IntentFilter();
  public static final String OBSERVER_NOTIFICATION = "observer_notification";
  CrmCordovaInterface cordova;

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts without the notification extra are ignored.
      ObserverNoticationModel onm = (ObserverNoticationModel) intent.getSerializableExtra(OBSERVER_NOTIFICATION);

      if (onm != null) {
        onObserverNotifity(onm);
      }
    }
  };

  public EventObverserImpl(CrmCordovaInterface cordova) {
    this.cordova = cordova;
  }

  @Override
  public void addObservers(List<ObserverModel> obversers) {
    observers.addAll(obversers);
    for (ObserverModel ob:obversers){
      intentFiler.addAction(ob.getObserver());
    }
    // The receiver is registered again so that the filter with the new actions takes effect.
    cordova.getActivity().unregisterReceiver(receiver);
    registerObserverReceiver();
  }

  private void registerObserverReceiver() {
    // From API level 33 a receiver registered at runtime has to declare whether it is exported;
    // this one is not exported, so other apps cannot send to it.
    if (Build.VERSION.SDK_INT >= 33) {
      cordova.getActivity().registerReceiver(receiver, intentFiler, Context.RECEIVER_NOT_EXPORTED);
    } else {
      cordova.getActivity().registerReceiver(receiver, intentFiler);
    }
  }

  @Override
  public void onObserverNotifity(ObserverNoticationModel noticationModel) {
    for (ObserverModel ob : observers){
      if(ob.getObserver().equals(noticationModel.getObserver())){
        String paramsJson = noticationModel.getParams();
        try {
          JSONObject jb = new JSONObject(paramsJson);
          // For example, function onSaved with params {"id":1} gives the script onSaved({"id":1}).
          String function = ob.getJsfun()+"("+jb+")";
          cordova.sendJavaScript(function);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void postObserverNotification(ObserverNoticationModel noticationModel) {
    Intent intent = new Intent(noticationModel.getObserver());
    intent.putExtra(OBSERVER_NOTIFICATION, noticationModel);
    // Limiting the Intent to the app's package keeps the broadcast inside the app.
    intent.setPackage(cordova.getActivity().getPackageName());
    cordova.getActivity().sendBroadcast(intent);
  }

  @Override
  public void registerObversers() {
    registerObserverReceiver();
  }

  @Override
  public void unregisterObversers() {
    cordova.getActivity().unregisterReceiver(receiver);
  }

  @Override
  public String getEventId() {
    return EventId;
  }
}
