/*
 * Shows the phone's address book as a single-choice list and hands the picked contact to an add
 * screen. The full list loads in the background through SimpleTask into listData_contacts, while
 * each search change queries directly and refills that same list before notifying the adapter. On
 * confirm, the adapter's selected position indexes listData_contacts, so that list has to match
 * the rows shown. An alphabet bar jumps the list and flashes the letter in a window overlay, which
 * onDestroy removes.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactListSelectFromPhoneAdapter;
import net.quarora.crm.ui.interfaces.IContactSelectFromPhoneSearch;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class ContactSelectFromPhoneActivity extends BasicSherlockActivity implements
        Handler.Callback, IContactSelectFromPhoneSearch {

    // ------------------数据-------------------
    protected List<ContactFromPhoneDALEx> listData_contacts = new ArrayList<ContactFromPhoneDALEx>();

    // ------------------封装--------------------
    protected Handler handler;

    // ------------------控件--------------------
    protected CustomListView contactListView = null;
    protected ContactListSelectFromPhoneAdapter contactAdapter = null;
    protected TextView overlay = null;

    protected AlphaView alphaView;
    protected OverlayThread overlayThread;
    // Kept so the confirm handler can read the "id" and "entity" extras when forwarding them; id
    // and entity are only filled at that point.
    Intent fromIntent;
    String from;
    SqliteBaseDALEx entity;
    String id;

    public final int SDK_PERMISSION_REQUEST = 129;
    private String permissionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_singlechoice);
        fromIntent = getIntent();
        from = fromIntent.getStringExtra("from");
        handler = new Handler(this);


        getDefaultNavigation().setTitle("手机通讯录");

        // With no selection, a toast asks for one. Otherwise the chosen contact is sent as
        // "contactFromPhone" to the next screen and this one finishes.
        getDefaultNavigation().setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactAdapter != null) {
                    String singleSelected = contactAdapter.getSingleChoiceSelected();
                    if (TextUtils.isEmpty(singleSelected)) {
                        onToast("请选择人员");
                    } else {
                    	int lastSingleSelected = contactAdapter.getSingleChoiceSelectedPosition();
                        ContactFromPhoneDALEx contactFromPhone = listData_contacts.get(lastSingleSelected);
                        Intent intent ;
                        // A non-null "from" opens the business-customer add screen and passes
                        // "from" along, plus id and entity unless from is "From_Contact". A null
                        // "from" opens the customer add screen with only the contact.
                        if(from != null){
                            intent = new Intent(ContactSelectFromPhoneActivity.this, BizCustContactSelectFromPhoneAddActivity.class);
                            intent.putExtra("from", from);
                            if(!from.equals("From_Contact")){
                                id = fromIntent.getStringExtra("id");
                                entity = (SqliteBaseDALEx) fromIntent.getSerializableExtra("entity");
                                intent.putExtra("id", id);
                                intent.putExtra("entity", entity);
                            }
                        }else{
                            intent = new Intent(ContactSelectFromPhoneActivity.this, CustomerSelectFromPhoneAddActivity.class);
                        }
                        intent.putExtra("contactFromPhone", contactFromPhone);

                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        contactListView = (CustomListView) findViewById(R.id.contact_mutiple_listview);
        alphaView = (AlphaView) findViewById(R.id.circle_alphaView);

        SearchView searchView_contact = new SearchView(this);
        searchView_contact.setOnSearchListener(searchListener);
        contactListView.addHeaderView(searchView_contact);

        // Built before refreshListView so the background load has an adapter to notify when its
        // result arrives.
        contactAdapter = new ContactListSelectFromPhoneAdapter(this, listData_contacts, false, true,true);

        contactListView.setAdapter(contactAdapter);
        refreshListView();

        if (overlayThread == null)
            overlayThread = new OverlayThread();

        // The overlay is a separate non-touchable, non-focusable window, so it must be removed
        // from the WindowManager in onDestroy.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {
            public void OnAlphaChanged(String s, int index) {
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    // Cancelling before reposting restarts the 700 ms hide delay on each new
                    // letter. A letter missing from the indexer scrolls nothing, and the offset of
                    // two skips header rows, including the search view.
                    handler.removeCallbacks(overlayThread);
                    // 延迟后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 700);
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        contactListView.setSelection(position + 1 + 1);
                    }
                }
            }
        });

    }

    @Override
    public List<ContactFromPhoneDALEx> contactSearch(String searchContent, String ids, List<String> limit) {
        // ids and limit are ignored; only the search text narrows the phone contacts.
        List<ContactFromPhoneDALEx> list = new ContactFromPhoneDALEx().queryAllContactFromPhone(searchContent);
    	return list;
    }
    
    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearchEmpty() {
            refreshListView();
        }

        @Override
        public void onSearchChange(String content) {
            // Unlike refreshListView, this runs the query directly in the listener and refills the
            // list in place.
            listData_contacts.clear();
            listData_contacts.addAll(contactSearch(content, null, null));
            contactAdapter.notifyDataSetChanged();
        }
    };


    protected void refreshListView() {

        // A null search text asks for every phone contact, and the result replaces the list
        // contents once the background call returns.
        new SimpleTask() {

            @Override
            protected Object doInBackground(String... param) {
                return new ContactFromPhoneDALEx().queryAllContactFromPhone(null);
            }

            @Override
            protected void onPostExecute(Object result) {

                listData_contacts.clear();
                listData_contacts.addAll((List<ContactFromPhoneDALEx>) result);
                contactAdapter.notifyDataSetChanged();

            }
        }.startTask();
    }


    // Returning false leaves messages to the Handler's own handling; here the handler is only used
    // to post the overlay hide.
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    // Not a thread: it is posted to handler and only hides the overlay.
    private class OverlayThread implements Runnable {

        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the overlay window added in onCreate; any failure is printed and otherwise
        // ignored.
        if (overlay != null) {
            try {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
