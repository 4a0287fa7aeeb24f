/*
 * Supplies a tab entry's icon, label, logo, select callback and the id used for deduplication.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.graphics.drawable.Drawable;

public interface ITabMenuModel {
    public Drawable getDrawable();
    public String getLabel();
    public String getLogo();
    public TabMenuEvent getEvent();
    public String getModelId();
}
