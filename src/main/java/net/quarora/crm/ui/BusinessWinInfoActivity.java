/*
 * Shows one stored win record, read-only, for the id passed in the "xwyingdanid" extra. Two
 * background tasks run one after the other. The first loads the field descriptors and adds the
 * labels. Only then does the second fetch the record from the service and fill in the values, so
 * the labels exist before values are set. If no descriptors are found, the record is never
 * requested and the screen stays empty.
 */
package net.quarora.crm.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizYingdanInfoEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

public class BusinessWinInfoActivity extends BasicSherlockActivity {

	private FieldLabelContainer layout_container;
	private List<FieldDescriptDALEx> fieldDescripts;
	private String xwyingdanid;
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_business_wininfo);
		getDefaultNavigation().setTitle("赢单详情");
		
		layout_container = (FieldLabelContainer) findViewById(R.id.business_wininfo_container);
		// INFO mode puts the container in display mode instead of the ADD mode used when entering
		// a win.
		layout_container.setMode(FieldLabelContainer.Mode.INFO);
		
		xwyingdanid = getIntent().getStringExtra("xwyingdanid");
		
		refreshFieldLayout();
	}

	private void refreshFieldLayout() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("赢单");
				if(info != null)
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
				return null;
			}

			// Runs on the UI thread after doInBackground has stored fieldDescripts, so the labels
			// are added before the data request begins.
			protected void onPostExecute(String result) {
				if(fieldDescripts != null){
					layout_container.addLabel(fieldDescripts);
					refreshBusinessWinInfo();
				}
			}

		}.execute();
	}
	
	public void refreshBusinessWinInfo(){
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				loading("正在加载数据，请稍候...");
			}

			@Override
			protected String doInBackground(String... params) {
				String content = ServiceFactory.BusinessService.yingdanInfo(
						xwyingdanid);
				return content;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissLoading();
				// Handled on the UI thread after the loading dialog closes. Timeout, success and
				// error each get their own callback.
				new BizYingdanInfoEntity().handleResponse(result,
						new ResponseEntity.OnResponseListener() {

							@Override
							public void onTimeout() {
								onToastErrorMsg("加载超时");
							}

							@Override
							public void onSuccess(String json,
									ResponseEntity entity) {
								BizYingdanInfoEntity winInfoEntity = (BizYingdanInfoEntity) entity;
								if(winInfoEntity.response_params != null){
									BusinessWinDALEx dalex = winInfoEntity.response_params;
									// Fixed annotation values are applied first, then expand
									// fields, both through the same setFieldValue.
									layout_container.setFieldValue(dalex.getAnnotationFieldValue());
									layout_container.setFieldValue(dalex.getExpandfields());
									// The customer label takes both the id and the display name,
									// so it is set separately. A layout without an "xwcustid"
									// label skips it.
									ContentCustomerSelect content_cust  = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
									if(content_cust != null)
										content_cust.setFieldValue(dalex.getXwcustid(), dalex.getXwcustname());
								}
									
							}

							@Override
							public void onError(String errorCode, String errorMsg) {
								onToastErrorMsg(errorMsg);
							}
						});
			}

		}.execute();
	}
}
