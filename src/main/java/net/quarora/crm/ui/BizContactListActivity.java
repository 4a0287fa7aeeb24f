/*
 * Lists the contacts linked to one business opportunity, identified by the inherited id. Adding
 * runs through a multiple-choice screen whose picks come back through CrmObjectCache; deleting
 * runs through a long press and a confirmation dialog. Both go through UICore.eventTask: execute
 * makes the service call and passes its result string to handleMessage through sethandleMessage.
 * In handleMessage, "200" means success and triggers a refresh broadcast and a reload, null gives
 * a failure toast, and any other string is shown as the toast text.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.BizCustContactTask;
import net.quarora.crm.util.UICore;

public class BizContactListActivity extends BCContactListActivity {

    /**
     * The event codes are matched in both execute and handleMessage, so the two values must stay
     * distinct.
     */
    private static final int Event_addBizContact = 10101;
    private static final int Event_deleteBizContact = 10102;
    /**
     * Read from the "business" extra and only passed on to the detail screen in showInfo.
     */
    private BusinessDALEx business;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigation.setRightButton2(R.drawable.img_biz_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(BizContactListActivity.this, CustContactMutipleChoiceActivity.class);
            	// The ids of the contacts already linked go to the chooser as "selectedMembers",
            	// so it can mark them as already chosen.
            	ArrayList<String> selected = new ArrayList<String>();
            	for (BizCustContactDALEx dalex : listdata) {
            		selected.add(dalex.getXwcontactid());
            	}
            	i.putStringArrayListExtra("selectedMembers", selected);
            	// The inherited entity is cast to BusinessDALEx here and in execute, so this
            	// screen relies on being opened with a business entity.
            	i.putExtra("custid", ((BusinessDALEx)entity).getXwcustid());
            	i.putExtra("opporid", ((BusinessDALEx)entity).getXwopporid());
            	// Request code 107 is the one onActivityResult checks before starting the add
            	// event.
            	startActivityForResult(i, 107);
            }
        });
        navigation.getRightButton2().show();
        listView.setOnItemLongClickListener(itemLongClick);
        
        business = (BusinessDALEx) getIntent().getSerializableExtra("business");
    }

    @Override
    protected void refreshListView() {
        listdata.clear();
        // Passing an empty filter gives the full list for the business; refreshBySearch passes the
        // typed text to the same query.
        listdata.addAll(BizCustContactDALEx.get().queryBusinessContact(id, ""));
        adapter.notifyDataSetChanged();
        super.refreshListView();
    }

    @Override
    protected void refreshBySearch(String content) {
        listdata.clear();
        listdata.addAll(BizCustContactDALEx.get().queryBusinessContact(id, content));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void startTask() {
        super.startTask();
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        // The business id is the task's only parameter; unlike the all-contacts screen, no loading
        // dialog is attached.
        task = new BizCustContactTask(this, 102);
		task.startTask(this, new String[] { id });
    }

    @Override
    protected void showInfo(BizCustContactDALEx dalex) {
        if (dalex != null) {
            Intent i = new Intent();
            i.setClass(this, BizCustContactInfoActivity.class);
            i.putExtra("contact", dalex);
            i.putExtra("businessid", dalex.getXwopporid());
            i.putExtra("business", business);
            startActivity(i);
        }
    }

    AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The first two list positions are not data rows, so the row at position 2 maps to
            // listdata index 0. Long presses on positions 0 and 1 return false and are not
            // consumed.
            if (position > 1) {
                final BizCustContactDALEx contact = listdata.get(position >=2 ? position - 2 : position);
				SweetAlertDialog dialog = new SweetAlertDialog(BizContactListActivity.this, SweetAlertDialog.NORMAL_TYPE);
				dialog.setTitleText("确定要删除联系人吗？");
				dialog.setConfirmText("确定");
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
						// The contact id is the event object; execute casts it back to String for
						// the delete call.
						UICore.eventTask(BizContactListActivity.this, BizContactListActivity.this, Event_deleteBizContact, "正在删除商机联系人...", contact.getXwcontactid());
					}
				});
				dialog.setCancelText("取消");
				dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				});
				dialog.show();
				return true;
            }
            return false;
        }
    };

    @Override
    public boolean handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case Event_addBizContact:
                String result = (String) message.obj;
				if (result == null) {
					onToast("新增联系人失败");
				} else if (result.equals("200")) {
					sendBroadcast(new Intent("broadcast_refresh_business_info"));
					// The search box is cleared on a successful add, so the reloaded list is the
					// unfiltered one that includes the new members.
					searchView.getEditText().setText("");
					refreshListView();
				} else {
					onToast(result);
				}
                break;
            case Event_deleteBizContact:
            	String resu = (String) message.obj;
            	if (resu == null) {
					onToast("删除联系人失败");
				} else if (resu.equals("200")) {
					sendBroadcast(new Intent("broadcast_refresh_business_info"));
					refreshListView();
				} else {
					onToast(resu);
				}
            	break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void execute(int mes, Object obj) {
        super.execute(mes, obj);
        switch (mes) {
            case Event_addBizContact:
                try {
                	@SuppressWarnings("unchecked")
					List<BizCustContactDALEx> members = (List<BizCustContactDALEx>) obj;
                	String result = ServiceFactory.BusinessService.bizSetOpporContact(((BusinessDALEx) entity).getXwopporid(), members);
                	sethandleMessage(Event_addBizContact, result);
                    // This empties the shared cache that onActivityResult read the chosen members
                    // from. It only runs if the service call did not throw.
                    CrmObjectCache.getInstance().clearContactListCache();
                } catch (Exception e) {
                    // When the call throws, no result is posted, so handleMessage never runs for
                    // this event and the user sees no toast.
                    e.printStackTrace();
                }
                break;
            case Event_deleteBizContact:
                try {
                	String contactid = (String) obj;
                	String res = ServiceFactory.BusinessService.bizDeleteOpporContact(((BusinessDALEx) entity).getXwopporid(), contactid);
                	sethandleMessage(Event_deleteBizContact, res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 107 && resultCode == RESULT_OK) {
			// The chosen members are taken from the shared cache rather than from the returned
			// Intent.
			List<BizCustContactDALEx> members = CrmObjectCache.getInstance().getContactListCache();
			UICore.eventTask(this, this, Event_addBizContact, "正在添加商机联系人...", members);
		}
	}
}
