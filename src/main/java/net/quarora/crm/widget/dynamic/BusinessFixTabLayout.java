/*
 * A bar of three tabs (contacts, chat and documents), each of which opens the matching activity
 * for the business bound through setBusiness. Both constructors inflate the same layout and
 * register this view as the click listener of the three tabs, and onClick dispatches by view id.
 * setBusiness must be called before any tab is tapped, because every navigation method reads the
 * business id from it.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.ui.BizContactListActivity;
import net.quarora.crm.ui.BusinessDocListActivity;
import net.quarora.crm.ui.ChatRoomActivity;

/**
 * 商机动态：版面的Tab
 * 
 */

public class BusinessFixTabLayout extends LinearLayout implements View.OnClickListener {

	private LinearLayout btn_tab_contact;
	private LinearLayout btn_tab_chat;
	private LinearLayout btn_tab_doc;
	private TextView tv_tabcount_contact;
	private TextView tv_tabcount_document;

	private BusinessDALEx business;

	public BusinessFixTabLayout(Context context) {
		super(context);
		this.init();
	}
	
	public BusinessFixTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_bizdynamic_tabfix, this);

		this.tv_tabcount_contact = (TextView) findViewById(R.id.bizdynamic_tabcount_contact);
		// The document field is bound to the doc label view, which setBusiness fills with a prefix
		// plus the count rather than a bare number.
		this.tv_tabcount_document = (TextView) findViewById(R.id.bizdynamic_tablabel_doc);
		this.btn_tab_contact = (LinearLayout) findViewById(R.id.bizdynamic_tab_contact);
		this.btn_tab_chat = (LinearLayout) findViewById(R.id.bizdynamic_tab_chat);
		this.btn_tab_doc = (LinearLayout) findViewById(R.id.bizdynamic_tab_doc);

		btn_tab_contact.setOnClickListener(this);
		btn_tab_chat.setOnClickListener(this);
		btn_tab_doc.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bizdynamic_tab_contact:
			gotoContactsActivity();
			break;
		case R.id.bizdynamic_tab_chat:
			gotoChatActivity();
			break;
		case R.id.bizdynamic_tab_doc:
			gotoDocumentActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Besides storing the business, this writes the contact count and the document label straight
	 * away, so a null business fails here rather than at tap time.
	 */
	public void setBusiness(BusinessDALEx business) {
		this.business = business;
		
		// 更新两个TextView
		this.tv_tabcount_contact.setText(business.getContact()+"");
		this.tv_tabcount_document.setText("文档："+business.getXwdocumentcount());
	}
	

	/**
	 * Passes the business id and the business object, the object twice under the keys "business"
	 * and "entity".
	 */
	private void gotoContactsActivity() {
		Intent i4 = new Intent();
		i4.setClass(getContext(), BizContactListActivity.class);
		i4.putExtra("id", business.getXwopporid());
		i4.putExtra("business", business);
		i4.putExtra("entity", business);
		getContext().startActivity(i4);
	}
	
	private void gotoChatActivity() {
		Intent i5 = new Intent();
		i5.setClass(getContext(), ChatRoomActivity.class);
		// The chat-type extra marks the chat room as a business chat, and the room is keyed by the
		// business id.
		i5.putExtra("ChatType", ChatMessageDALEx.ChatType_BusinessChat);
		i5.putExtra("id", business.getXwopporid());
		i5.putExtra("business", business);
		getContext().startActivity(i5);
	}
	
	private void gotoDocumentActivity() {
		Intent intent2 = new Intent(getContext(), BusinessDocListActivity.class);
		intent2.putExtra("biz_id", business.getXwopporid());
		intent2.putExtra("biz_type", 4);
		getContext().startActivity(intent2);
	}
	
}
