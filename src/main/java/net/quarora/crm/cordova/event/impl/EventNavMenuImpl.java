/*
 * Builds the right navigation button from menu models sent by the page and runs an item's
 * JavaScript function when that item is chosen. A single item becomes a direct button that calls
 * its function and then ignores taps for two seconds. Several items become a 菜单 button, which
 * opens a selection dialog listing their titles.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.ui.CrmCordovaActivity;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.navigation.NavigationText;

public class EventNavMenuImpl implements IEventNavMenu {
  private CrmCordovaInterface cordova;
  private List<NavMenuModel> navMenuItems = new ArrayList<NavMenuModel>();

  public EventNavMenuImpl(CrmCordovaInterface cordova) {
    this.cordova = cordova;
  }

  @Override
  public void initNavTitle(String title) {
    cordova.getActivity().getDefaultNavigation().setTitle(title);
  }

  @Override
  public void initNavMenu(final List<NavMenuModel> menu) {
    final CrmCordovaActivity activity = cordova.getActivity();

    // The stored list is replaced before the null check, and a null menu leaves it empty.
    this.navMenuItems.clear();
    if (menu != null) {
      this.navMenuItems.addAll(menu);
    }

    // A null or empty menu leaves the navigation bar unchanged and skips setNavigation.
    if (menu == null || menu.size() == 0) {
      return;
    }

    final NavigationText navigation = cordova.getActivity().getDefaultNavigation();

    if (menu.size() == 1) {
      final NavMenuModel model = menu.get(0);
      // A title longer than two characters, for example three, hides the second right button; a
      // shorter title leaves it as it is.
      if (model.getTitle().length() > 2) {
        cordova.getActivity().getDefaultNavigation().getRightButton2().hide(true);
      }
      navigation.setRightButton(model.getTitle(), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The script is the function name followed by (), so the function gets no arguments.
          cordova.sendJavaScript(model.getJsfun() + "()");
          // The button stays unclickable until a background thread has slept 2000 ms, so repeated
          // taps are ignored during that time; the button is re-enabled through runOnUiThread
          // because views are changed on the UI thread.
          navigation.getRightButton().setClickable(false);
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                Thread.sleep(2000);
                activity.runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    navigation.getRightButton().setClickable(true);
                  }
                });
              } catch (InterruptedException e) {
                e.printStackTrace();
              }

            }
          }).start();

        }
      });
    } else {
      navigation.setRightButton("菜单", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showNavMenu(menu);
        }
      });
    }
    activity.setNavigation(navigation);
  }

  @Override
  public void showNavMenu(final List<NavMenuModel> menu) {
    // The titles keep the menu order, so the clicked index leads straight back to the model whose
    // function is called.
    final List<String> data = new ArrayList<String>();
    for (NavMenuModel item : menu) {
      data.add(item.getTitle());
    }
    MenuDialog dialog = new MenuDialog.Builder(cordova.getActivity())
        .setTitle("请选择")
        .setItems(data.toArray(new String[data.size()]), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            cordova.sendJavaScript(menu.get(which).getJsfun() + "()");
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  @Override
  public String getEventId() {
    return EventId;
  }
}
