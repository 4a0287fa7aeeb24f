/*
 * Contract for a screen that hosts a SlidingMenu: it sets the view behind the content, exposes the
 * menu, and switches between the content and the main or secondary menu.
 */
package net.quarora.crm.util.sliding;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
   void setBehindContentView(int id);
   void setBehindContentView(View view);
   void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
   SlidingMenu getSlidingMenu();
   void toggle();
   void showContent();
   void showMenu();
   void showSecondaryMenu();
   void setSlidingActionBarEnabled(boolean enabled);
}
