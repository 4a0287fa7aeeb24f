/*
 * Holds a label, drawable and select callback for one tab entry, using the label as its id.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TabMenuModel implements ITabMenuModel{
    private Drawable drawable;
    private String label;
    private TabMenuEvent event;

    /**
     * Loads the drawable from the resource id immediately; it is stored only when the lookup
     * returns non-null.
     */
    public TabMenuModel(Context context, String label, int resource, TabMenuEvent event){
        this.label = label;
        this.event = event;
        Drawable drawable = context.getResources().getDrawable(resource);
        if(drawable != null){
            this.drawable = drawable;
        }
    }

    /**
     * Leaves the event null, so selecting this entry in the container does nothing.
     */
    public TabMenuModel(String label, Drawable drawable){
        this.label = label;
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public TabMenuEvent getEvent() {
        return event;
    }

    public void setEvent(TabMenuEvent event) {
        this.event = event;
    }

    /**
     * Two models with the same label count as the same entry for addTabs and removeTabs.
     */
    @Override
    public String getModelId() {
        return label;
    }

    /**
     * Always empty, so a model without a drawable shows the placeholder image.
     */
    @Override
    public String getLogo() {
        return "";
    }
}
