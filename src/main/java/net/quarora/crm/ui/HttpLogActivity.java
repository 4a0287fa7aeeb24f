/*
 * Shows one stored HTTP request log record. onCreate takes the "id" extra from the launching
 * intent, loads the record through HttpLogDALEx, and copies its response code, method, request id,
 * arguments, API name, request time and response message into the layout's views. The handler and
 * the click and event callbacks are in place, but they do not act on anything.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.HttpLogDALEx;
import net.quarora.crm.util.BasicUIEvent;

public class HttpLogActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {
    Handler handler;
    TextView tv_code, tv_method, tv_requestid,tv_requesttime;
    EditText edt_responsemsg,edt_args;
    TextView tv_apiname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets this activity as CrmAppContext's current context.
        CrmAppContext.setContext(this);
        this.handler = new Handler(this);
        setContentView(R.layout.activity_httplog);
        getDefaultNavigation().setTitle("请求日志");
        // The "id" extra chooses which log record to show, and the result of queryById is read
        // directly when the views are filled below.
        String id = getIntent().getStringExtra("id");
        HttpLogDALEx dalex = HttpLogDALEx.get().queryById(id);

        tv_code = (TextView) findViewById(R.id.httplog_responseCode);
        tv_method = (TextView) findViewById(R.id.httplog_method);
        tv_requestid = (TextView) findViewById(R.id.httplog_responseId);
        edt_args = (EditText) findViewById(R.id.httplog_args);
        tv_requesttime = (TextView) findViewById(R.id.httplog_resquestTime);
        edt_responsemsg = (EditText) findViewById(R.id.httplog_responseMessage);
        tv_apiname = (TextView) findViewById(R.id.httplog_apiName);

        tv_code.setText(dalex.getResponseCode());
        tv_method.setText(dalex.getMethod());
        tv_requestid.setText(dalex.getRequestId());
        // Arguments and the response message go into EditText fields, while the other values go
        // into plain TextViews.
        edt_args.setText(dalex.getArgs());
        tv_apiname.setText(dalex.getApiname());
        tv_requesttime.setText(dalex.getRequestTime());
        edt_responsemsg.setText(dalex.getResponseMessage());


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
     * Wraps what and obj in a pooled Message and sends it to this activity's handler; it does
     * nothing while the handler is null.
     */
    private void sethandleMessage(int what, Object obj) {
        if (this.handler != null) {
            Message localMessage = Message.obtain(this.handler, what, obj);
            this.handler.sendMessage(localMessage);
        }
    }
}
