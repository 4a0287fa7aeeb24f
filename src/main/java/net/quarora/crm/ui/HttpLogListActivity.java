/*
 * Lists every stored HTTP request log record. onCreate loads the records with
 * HttpLogDALEx.queryAll, and HttpLogListAdapter binds them to the ListView; onCreate is the only
 * place the data is loaded. The handler and event callbacks are in place but do not act on
 * anything.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.HttpLogDALEx;
import net.quarora.crm.ui.adapter.HttpLogListAdapter;
import net.quarora.crm.util.BasicUIEvent;

public class HttpLogListActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {
    Handler handler;
    ListView listview;
    /**
     * The empty initial list is replaced in onCreate by the result of queryAll.
     */
    List<HttpLogDALEx> data = new ArrayList<HttpLogDALEx>();
    HttpLogListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        this.handler = new Handler(this);
        setContentView(R.layout.activity_httplog_list);
        getDefaultNavigation().setTitle("查看服务记录");
        data = HttpLogDALEx.get().queryAll();
        adapter = new HttpLogListAdapter(this, data);
        listview = (ListView) findViewById(R.id.httplog_listview);
        listview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
    }

    /**
     * Sends what and obj to the handler as a pooled Message, doing nothing while the handler is
     * null.
     */
    private void sethandleMessage(int what, Object obj) {
        if (this.handler != null) {
            Message localMessage = Message.obtain(this.handler, what, obj);
            this.handler.sendMessage(localMessage);
        }
    }
}
