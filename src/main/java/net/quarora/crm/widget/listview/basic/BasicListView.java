/*
 * List view that, when a BasicAdapter is attached, wires it as its own refresh, footer and header
 * listener according to the adapter's flags; other adapters are only set.
 */
package net.quarora.crm.widget.listview.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import net.quarora.crm.widget.ScrollRefreshListView;

public class BasicListView extends ScrollRefreshListView {

    private BasicAdapter mAdapter;

    public BasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BasicAdapter) {
            mAdapter = (BasicAdapter) adapter;
            if (mAdapter.isRefreshAble()) {
                setOnRefreshListener(mAdapter);
            }
            if (mAdapter.isScrollFootAble()) {
                setOnScrollFootListener(mAdapter);
            } else {
                // With footer loading off, the inherited footLoadingAble flag is cleared instead
                // of attaching a listener.
                footLoadingAble = false;
            }
            if (mAdapter.isScrollHeadAble()) {
                setOnScrollHeadListener(mAdapter);
            }
        }
    }
}
