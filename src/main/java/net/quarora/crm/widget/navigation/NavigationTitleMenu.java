package net.quarora.crm.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.titlemenu.ITitleMenuModel;

/**
 * Navigation bar whose title opens the screen's title menu. The items go to the screen's
 * TitleMenuContainer when the bar is set with setNavigation; choosing one there sets this title.
 */
public class NavigationTitleMenu extends NavigationContainer {

    // No initializers: assigned from the super constructor through setCenterView.
    private TextView tv_title;
    private TextView tv_arrow;

    /**
     * This field gets its value after the super constructor, so setCenterView must not use it.
     */
    private final List<ITitleMenuModel> items = new ArrayList<ITitleMenuModel>();

    public NavigationTitleMenu(Context context) {
        super(context);
    }

    public NavigationTitleMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public View setCenterView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.navigation_titlemenu, null);
        tv_title = (TextView) root.findViewById(R.id.navigation_titlemenu_title);
        tv_arrow = (TextView) root.findViewById(R.id.navigation_titlemenu_arrow);
        // A tap on the label toggles the screen's menu. Outside a BasicSherlockActivity it does
        // nothing.
        root.findViewById(R.id.navigation_titlemenu_label).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof BasicSherlockActivity) {
                    BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
                    if (activity.isMenuShowing()) {
                        activity.dismissMenu();
                    } else {
                        activity.showMenu();
                    }
                }
            }
        });
        return root;
    }

    /**
     * Items added after build do not change the title until build runs again.
     */
    public NavigationTitleMenu addItem(ITitleMenuModel item) {
        items.add(item);
        return this;
    }

    public NavigationTitleMenu setItems(List<? extends ITitleMenuModel> models) {
        // The given models are copied in, so later changes to the caller's list are not seen here.
        items.clear();
        items.addAll(models);
        return this;
    }

    /**
     * This returns the live list; a caller changing it changes the menu items.
     */
    public List<ITitleMenuModel> getItems() {
        return items;
    }

    public NavigationTitleMenu setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    /**
     * Turns the arrow beside the title up while the menu is open.
     */
    public void setMenuShown(boolean shown) {
        // The arrow points up while the menu is open and down while it is closed.
        tv_arrow.setText(shown ? "\u25B2" : "\u25BC");
    }

    /**
     * Puts the given view (a filter button) in place of the right button.
     */
    public NavigationTitleMenu setCustomRightButton(View view) {
        getRightButton().setCustomView(view);
        // The slot's earlier listener is cleared, so a tap is left to the custom view.
        getRightButton().setOnClickListener(null);
        // The right slot starts hidden, so it has to be shown here.
        getRightButton().show();
        return this;
    }

    @Override
    public NavigationTitleMenu setRightButton(String text, OnClickListener listener) {
        super.setRightButton(text, listener);
        return this;
    }

    @Override
    public NavigationTitleMenu setRightButton(int imageResource, OnClickListener listener) {
        super.setRightButton(imageResource, listener);
        return this;
    }

    /**
     * The title starts as the selected item's text, or the first item's.
     */
    @Override
    public NavigationContainer build() {
        // With no selected item the first one is used. With no items the title is left as it was.
        ITitleMenuModel shown = items.isEmpty() ? null : items.get(0);
        for (ITitleMenuModel item : items) {
            // If several items are selected, the first of them wins.
            if (item.isSelected()) {
                shown = item;
                break;
            }
        }
        if (shown != null) {
            tv_title.setText(shown.getText());
        }
        return this;
    }
}
