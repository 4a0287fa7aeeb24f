/*
 * Shows one contact's details, loaded from ContactDALEx by the "id" extra, and wires up the SMS,
 * call and chat actions. init looks up the views and fills them when the contact is found. It then
 * attaches buttons: setMessageButton adds an SMS option to the mobile field, and setPhoneButton
 * adds a call option to the mobile and landline fields, each hidden when its field is empty. The
 * chat button closes any chat room or group edit screen tracked in CrmObjectCache before opening a
 * single chat with this contact. When no contact matches, the views keep their layout defaults and
 * the chat button gets no listener.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.imageview.IconImageView;

import rx.functions.Action1;

public class ContactDetailActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback{

    private IconImageView iv_icon;//头像
    private TextView tv_position;//职位
    private TextView tv_name;//名字
    private TextView tv_usernumber;
    private LabelEditText tv_phone;//电话
    private LabelEditText tv_tel;//固话
    private LabelEditText tv_email;//邮箱
    private LinearLayout btn_chat;//聊天
    private LabelEditText tv_department;//部门

    private ContactDALEx contact;
    /**
     * Set from the "from" extra at the end of init and read only when the chat button is clicked.
     * It becomes null when the extra is absent, which the click handler checks for.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_contact_detail);
        this.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init(){
        this.getDefaultNavigation().setTitle("个人详情");

        this.iv_icon = (IconImageView) this.findViewById(R.id.contact_detail_icon);
        this.tv_position = (TextView) this.findViewById(R.id.contact_detail_position);
        this.tv_name = (TextView) this.findViewById(R.id.contact_detail_name);
        this.tv_phone = (LabelEditText) this.findViewById(R.id.contact_detail_phone);
        this.tv_tel = (LabelEditText) this.findViewById(R.id.contact_detail_tel);
        this.tv_email = (LabelEditText) this.findViewById(R.id.contact_detail_email);
        this.tv_department = (LabelEditText) this.findViewById(R.id.contact_detail_department);
        this.tv_usernumber = (TextView) this.findViewById(R.id.contact_detail_usernumber);
        this.btn_chat = (LinearLayout)this.findViewById(R.id.contact_detail_btn_chat);

        String id = this.getIntent().getStringExtra("id");
        if (id != null) {
            // When opened from ContactListActivity the id is the contact's user number. If the
            // lookup yields null, all the filling below is skipped.
            this.contact = (ContactDALEx)ContactDALEx.get().findById(id);
        }
        if (contact != null) {
            this.tv_position.setText(contact.getPositionjob());
            this.tv_name.setText(contact.getUsername());
            this.tv_usernumber.setText(contact.getUsernumber());
            this.tv_phone.setValue(contact.getMobilephone());
            // The button setters read the value back from the field, so they must run after
            // setValue; calling them earlier would capture the previous text.
            setMessageButton(tv_phone);
            setPhoneButton(tv_phone);
            this.tv_department.setValue(contact.getDepartmentname());
            this.iv_icon.setIcon(contact.getLogourl());
            this.tv_tel.setValue(contact.getTel());
            setPhoneButton(tv_tel);
            this.tv_email.setValue(contact.getEmail());
            
            // The listener is only attached when a contact was found, since the handler reads
            // contact.getUsernumber() at click time.
            btn_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(ContactDetailActivity.this,
							ChatRoomActivity.class);
					i.putExtra("ChatType", ChatMessageDALEx.ChatType_SingleChat);
					i.putExtra("id", contact.getUsernumber());
					// When this screen was opened from a chat room, it finishes itself first so
					// that going back from the new chat does not return here.
					if (from!=null&&from.equals("Chatroom")){
						ContactDetailActivity.this.finish();
					}
					CrmObjectCache cache = CrmObjectCache.getInstance();
					Activity chatroomActivity = cache.getActivityInTree(ChatRoomActivity.class.getName());
					Activity chatGroupEditActivity = cache.getActivityInTree(ChatGroupEditActivity.class.getName());
					// Existing chat room and group edit screens are finished and removed from the
					// cache before the new chat starts, so the previous chat room is not left
					// underneath the new one. startActivity still works after finish, because
					// finish only schedules the close.
					if (chatroomActivity != null){
						cache.removeActivityInTree(chatroomActivity.getClass().getName());
						chatroomActivity.finish();
					}
					if (chatGroupEditActivity != null){
						cache.removeActivityInTree(chatGroupEditActivity.getClass().getName());
						chatGroupEditActivity.finish();
					}
					startActivity(i);
				}
			});
        }
        // This is read after the listener is created, yet the listener sees this value because it
        // reads the field only when clicked.
        from = this.getIntent().getStringExtra("from");
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        // Returning false marks the message as not handled by this callback.
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {

    }
    
    /**
     * Always shows the option row of the given field, and adds a call button on its second option
     * when the field holds a number. The number is captured now, so later edits to the field do
     * not change what is dialed.
     */
    public void setPhoneButton(LabelEditText lt){
    	lt.getMultiOptionLayout().setVisibility(View.VISIBLE);
        final String telStr = lt.getValue();
        if(TextUtils.isEmpty(telStr))
            lt.getMultiOption2().setVisibility(View.GONE);
        else{
            lt.getMultiOption2().setVisibility(View.VISIBLE);
            lt.getMultiOption2().setImageResource(R.drawable.img_contact_phone);
            lt.getMultiOption2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != telStr && !telStr.equals("")){
                        Uri uri = Uri.parse("tel:" + telStr);
                        final Intent it = new Intent();
                        // ACTION_CALL dials directly. From Android 6.0 this needs the CALL_PHONE
                        // runtime permission, which is requested first, and the call starts only
                        // if it is granted; older versions rely on the install-time grant.
                        it.setAction("android.intent.action.CALL");
                        it.setData(uri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            RxPermissions.getInstance(ContactDetailActivity.this)
                                    .request(Manifest.permission.CALL_PHONE)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            if (aBoolean) {
                                                startActivity(it);
                                            }
                                        }
                                    });
                        }else {
                            startActivity(it);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Unlike setPhoneButton, this leaves the option row's visibility alone and uses the first
     * option; an empty number hides the button.
     */
    public void setMessageButton(LabelEditText lt){
        final String telStr = lt.getValue();
        if(TextUtils.isEmpty(telStr))
            lt.getMultiOption().setVisibility(View.GONE);
        else{
            lt.getMultiOption().setVisibility(View.VISIBLE);
            lt.getMultiOption().setImageResource(R.drawable.img_contact_message);
            lt.getMultiOption().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(telStr)){
                        Uri uri = Uri.parse("smsto:" + telStr);
                        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
                        // number without sending anything.
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(it);
                    }
                }
            });
        }
    }
}
