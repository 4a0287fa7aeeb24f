/*
 * Base adapter that also serves as its own pull-refresh, footer-load and header-load listener,
 * with one flag per role, all true by default. BasicListView reads the flags in setAdapter to
 * decide which listeners to attach.
 */
package net.quarora.crm.widget.listview.basic;

import android.widget.BaseAdapter;

import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;

public abstract class BasicAdapter extends BaseAdapter implements CustomListView.OnRefreshListener, ScrollRefreshListView.OnScrollFootListener, ScrollRefreshListView.OnScrollHeadListener {
    /**
     * BasicListView reads these once, in setAdapter.
     */
    private boolean refreshAble = true;
    private boolean scrollFootAble = true;
    private boolean scrollHeadAble = true;

    public boolean isRefreshAble() {
        return refreshAble;
    }

    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }

    public boolean isScrollFootAble() {
        return scrollFootAble;
    }

    public void setScrollFootAble(boolean scrollFootAble) {
        this.scrollFootAble = scrollFootAble;
    }

    public boolean isScrollHeadAble() {
        return scrollHeadAble;
    }

    public void setScrollHeadAble(boolean scrollHeadAble) {
        this.scrollHeadAble = scrollHeadAble;
    }
}
