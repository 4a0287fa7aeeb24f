/*
 * Header block of the business dynamic page: it shows the business name, customer, planned amount,
 * planned date and follow state, and routes taps. Tapping the root or the name opens
 * BusinessInfoActivity with the business. Tapping the customer starts UI_Event_canCustomerView
 * through UICore.eventTask; its execute callback asks CustomerService whether the customer may be
 * viewed and posts the raw result to the Handler. The handler parses that result and either opens
 * CustomerDynamicActivity or shows a no-permission toast. Follow and unfollow taps are only passed
 * on to the HeaderViewEvent given through setEvent.
 */
package net.quarora.crm.widget.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.customer.CanViewCustomerEntity;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.BusinessInfoActivity;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;

/**
 * 商机动态：头部
 * 
 */
@SuppressLint("DefaultLocale")
public class BusinessHeaderLayout extends LinearLayout implements View.OnClickListener,BasicUIEvent{

	/**
	 * One code serves both as the UICore event id and as the Handler message what, so the switch
	 * in execute and the one in handleMessage must use the same value.
	 */
	public static final int UI_Event_canCustomerView = 10106;
	
	private LinearLayout headview_top;
	private TextView tv_bizname;
	private TextView tv_deal;
	private RelativeLayout layout_customername;
	private TextView tv_customername;
	private TextView tv_presale;
	private ImageView iv_care;
	private TextView tv_care;
	private LinearLayout layout_care;
	private LinearLayout layout_presale;
	
	private BusinessDALEx business;
	
	/**
	 * Implemented by the host. The header does not change the follow state itself; it picks which
	 * callback to fire from the current getIscare value.
	 */
	public interface HeaderViewEvent {
		void cancelConcern();
		void concern();
	}
	HeaderViewEvent event;

	public BusinessHeaderLayout(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Only a Context constructor exists, so this header is built in code and cannot be inflated
	 * from XML attributes.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_bizdynamic_icon, this);
		
		headview_top = (LinearLayout) findViewById(R.id.bizdynamic_layout_root);
		layout_customername = (RelativeLayout) findViewById(R.id.bizdynamic_layout_customername);
		tv_customername = (TextView) findViewById(R.id.bizdynamic_tv_customername);
		tv_bizname = (TextView) findViewById(R.id.bizdynamic_tv_bizname);
		tv_deal = (TextView) findViewById(R.id.bizdynamic_tv_deal);
		tv_presale = (TextView) findViewById(R.id.bizdynamic_tv_presale);
		layout_presale = (LinearLayout) findViewById(R.id.bizdynamic_layout_presale);
		iv_care = (ImageView) findViewById(R.id.bizdynamic_iv_care);
		layout_care = (LinearLayout) findViewById(R.id.bizdynamic_layout_care);
		tv_care = (TextView) findViewById(R.id.bizdynamic_tv_care);
		
		// The follow button gets its listener in setBusiness instead, so it reacts only after a
		// business has been bound.
		headview_top.setOnClickListener(this);
		tv_bizname.setOnClickListener(this);
		layout_customername.setOnClickListener(this);
	}
	
	/**
	 * Every step runs inside one try block: an exception at any point, such as a null business,
	 * leaves the remaining views unset and is only printed.
	 */
	public void setBusiness(BusinessDALEx business){
		this.business = business;
		
		try {
			// A value of 1 shows the followed image and any other value the unfollowed one. The
			// click handler instead tests for 0, so a value of 2 shows "unfollowed" but a tap
			// calls cancelConcern.
			if(business.getIscare() == 1){
				this.iv_care.setImageResource(R.drawable.img_dynamic_care);
			}else{
				this.iv_care.setImageResource(R.drawable.img_dynamic_discare);
			}

			layout_care.setOnClickListener(this);
			tv_customername.setText(business.getXwcustname());
			tv_bizname.setText(business.getXwopporname());
			// The formatted amount is always set, but the whole amount row is hidden when the raw
			// planned money is empty.
			tv_presale.setText(CommonUtil.tranformMoney(business.getXwplanmoney()));
			if(TextUtils.isEmpty(business.getXwplanmoney())){
				layout_presale.setVisibility(View.GONE);
			}else{
				layout_presale.setVisibility(View.VISIBLE);
			}
			tv_deal.setText(business.getXwplandate());
			List<BusinessstageinfoDALEx> stages = BusinessstageinfoDALEx.get().queryAll();
			LinkedHashMap<String, String> option = new LinkedHashMap<String, String>();
			for (BusinessstageinfoDALEx info : stages) {
				String value = info.getXwstagename() + "(" + (int)(info.getXwwinrate()*100) + "%)";
				option.put(value, info.getXwopporstageid());
			}
			// The follow button is made INVISIBLE, keeping its space, when the logged-in account
			// equals the business manager compared as strings.
			if (CrmAppContext.getInstance().getLastAccount().equals(String.valueOf(business.getXwmanager()))) {
				this.layout_care.setVisibility(INVISIBLE);
			}else{
				this.layout_care.setVisibility(VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bizdynamic_layout_root:
			intent = new Intent();
			intent.setClass(getContext(), BusinessInfoActivity.class);
			intent.putExtra("business", business);
			getContext().startActivity(intent);
			break;
		case R.id.bizdynamic_layout_customername:
			// The cast requires this header to sit inside a BusinessDynamicActivity for the
			// customer tap to work.
			BusinessDynamicActivity activity = (BusinessDynamicActivity) getContext();
			UICore.eventTask(this, activity, UI_Event_canCustomerView, "请稍候...", null);
			break;
		case R.id.bizdynamic_tv_bizname:
			intent = new Intent();
			intent.setClass(getContext(), BusinessInfoActivity.class);
			intent.putExtra("business", business);
			getContext().startActivity(intent);
			break;
		case R.id.bizdynamic_layout_care:
			// A value of 0 triggers concern and any other value triggers cancelConcern; with no
			// event set, the tap does nothing.
			if(business.getIscare() == 0){ // 没关注
				if(event != null){
					event.concern();
				}
			}else{
				if(event != null){
					event.cancelConcern();;
				}
			}
			break;
		}
	}

	/**
	 * Call this after setBusiness: setOnClickListener there makes the follow button clickable
	 * again, which would undo an earlier read-only setting.
	 */
	public void setReadnoly(boolean readonly) {
		if(readonly){
			layout_care.setClickable(false);
		}else{
			layout_care.setClickable(true);
		}
	}
	public void setEvent(HeaderViewEvent event) {
		this.event = event;
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UI_Event_canCustomerView:{
				String result = (String) msg.obj;
				new CanViewCustomerEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
					
					@Override
					public void onTimeout() {}
					
					@Override
					public void onSuccess(String json, ResponseEntity response) {
						CanViewCustomerEntity entity = (CanViewCustomerEntity) response;
						// Access is granted only when the response value equals "true" ignoring
						// case; a missing params object, a missing value or any other text leads
						// to the toast.
						if(entity.response_params != null && entity.response_params.value != null
								&& "true".equals(entity.response_params.value.toLowerCase())){
							Intent intent = new Intent();
							intent.setClass(getContext(), CustomerDynamicActivity.class);
							// If the customer is not in local storage, a stub carrying only the
							// name and id from the business is passed instead.
							CustomerDALEx customer = CustomerDALEx.get().queryById(business.getXwcustid());
							if(customer == null){
								customer = new CustomerDALEx();
								customer.setXwcustname(business.getXwcustname());
								customer.setXwcustid(business.getXwcustid());
								intent.putExtra("customer", customer);
							}else{
								intent.putExtra("customer", customer);
							}
							getContext().startActivity(intent);
						}else{
							((BasicSherlockActivity)getContext()).onToastErrorMsg("对不起，您暂时没有权限访问。");
						}
					}
					
					@Override
					public void onError(String errorCode, String errorMsg) {}
				});
				}break;
			}
			return false;
		}
	});
	/**
	 * Handles only the customer-view event and skips it when no business is bound; the service
	 * result goes out as msg.obj, which handleMessage casts to String.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_Event_canCustomerView:{
			if(business != null){
				sethandleMessage(mes, new CustomerService().canViewCustomer(business.getXwcustid()));
			}
		}break;
		}
	}
	private void sethandleMessage(int what, Object obj) {
		if (null != handler) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
}
