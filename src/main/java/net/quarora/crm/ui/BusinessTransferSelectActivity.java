/*
 * Shows the opportunities that can be transferred and starts the owner-selection step for the ones
 * the user checked. The "next" button serializes the selection to JSON and opens
 * BusinessTransferContactSelectActivity with request code 106. When that screen returns RESULT_OK,
 * this one finishes too, so a completed transfer closes both screens. A UI_EVENT_Select message
 * instead returns a single opportunity to this screen's caller.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.widget.listview.business.TransferBusinessListView;

public class BusinessTransferSelectActivity extends BasicSherlockActivity implements Handler.Callback
{
    
    /**
     * Message code handled in handleMessage; the BusinessDALEx carried in message.obj becomes the
     * activity result.
     */
    public static final int UI_EVENT_Select = 101010101;
    
    private TransferBusinessListView listView;
    
    
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_business_transefselect);
        init();
    }
    
    private void init()
    {
        getDefaultNavigation().setTitle("待转移商机");
        getDefaultNavigation().setRightButton("下一步", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<BusinessDALEx> selectedbusiness = listView.getSelected();
                // An empty selection only shows a toast and never opens the next screen.
                if(selectedbusiness.size() == 0)
                {
                    onToast("请选择需要转移的商机");
                }
                else
                {
                    // The list is sent as a JSON string extra, which the next screen decodes with
                    // a TypeToken into List<BusinessDALEx>.
                    String data = new Gson().toJson(selectedbusiness);
                    Intent i = new Intent(BusinessTransferSelectActivity.this,
                            BusinessTransferContactSelectActivity.class);
                    i.putExtra("from", "BusinessTransef");
                    i.putExtra("transefData", data);
                    // Request code 106 must match the check in onActivityResult, or this screen
                    // stays open after a successful transfer.
                    startActivityForResult(i, 106);
                }
                
            }
        });
        getDefaultNavigation().getRightButton2().hide(true);
        listView = (TransferBusinessListView)findViewById(R.id.business_transefselect_listview);
        listView.initData();
    }
    
    @Override
    public boolean handleMessage(Message message)
    {
        switch(message.what)
        {
            case UI_EVENT_Select:
                BusinessDALEx business = (BusinessDALEx)message.obj;
                Intent i = new Intent();
                // The opportunity is returned under the "business" key for the caller to read.
                i.putExtra("business", business);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
        return false;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the contact screen, leaves this list
        // open.
        if(requestCode == 106 && resultCode == RESULT_OK)
        {
            finish();
        }
    }
}
