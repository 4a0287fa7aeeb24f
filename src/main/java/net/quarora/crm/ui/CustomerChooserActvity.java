/*
 * Lets the user pick one customer and returns it to the calling screen. init shows one of two
 * lists: a local list fed by a CustomerLoader over CustomerDALEx queries, or an online list driven
 * by CustomerAllSelectAdapter with its own search header. The choice depends on the user's role
 * from DisablefuncDALEx, the ONLINE_SELECT extra and whether a DisablefuncDALEx.AllCust record
 * exists. Both lists report clicks to onItemClick, which reads the item from whichever list is
 * visible, returns it under CUSTOMER_SELECTED with RESULT_OK and finishes.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.ui.adapter.CustomerAllSelectAdapter;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.CustomerLoader;
import net.quarora.crm.widget.listview.LocalCustomerListView;
import net.quarora.crm.widget.listview.basic.BasicListView;

/**
 * 客户选择器
 */
public class CustomerChooserActvity extends BasicSherlockActivity implements AdapterView.OnItemClickListener{

	/**
	 * Key of the result extra that holds the chosen CustomerDALEx.
	 */
	public static final String CUSTOMER_SELECTED = "customer_selected";
	/**
	 * Read only on the online path, where a non-empty value is passed to the adapter's
	 * forbiddenCust.
	 */
	public static final String ID_CUSTOMER_FORBIDDEN = "ID_CUSTOMER_FORBIDDEN";   //用于过滤客户
	/**
	 * When true, the online list is used unless the role is Factor.
	 */
	public static final String ONLINE_SELECT = "online_select"; //是否强制在线选择

	LinearLayout chooserEmpty;
	LocalCustomerListView chooserListView;    //本地客户选择接口
	BasicListView onLineChooserListView;     //在线客户选择接口
	CustomerAllSelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_chooser);
		init();
	}

	private void init(){
		getDefaultNavigation().setTitle("选择客户");

		chooserEmpty= (LinearLayout) findViewById(R.id.customer_chooserlayout_empty);
		onLineChooserListView= (BasicListView) findViewById(R.id.customer_list_chooserOnLine);
		chooserListView= (LocalCustomerListView) findViewById(R.id.customer_list_chooser);

		DisablefuncDALEx.Role role= DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
		boolean onlineSelect=getIntent().getBooleanExtra(ONLINE_SELECT,false);
		boolean hasCustomerSetPermission= DisablefuncDALEx.get().queryById(DisablefuncDALEx.AllCust)!=null;

		// The local list is used for the Factor role regardless of ONLINE_SELECT, or when online
		// selection is not forced, the role is not BusinessManager and an AllCust record exists.
		// For example, ONLINE_SELECT true with role BusinessManager takes the online branch.
		if(role == DisablefuncDALEx.Role.Factor||(!onlineSelect&&role!=DisablefuncDALEx.Role.BusinessManager&&hasCustomerSetPermission)){
			onLineChooserListView.setVisibility(View.GONE);
			chooserListView.forbidRefresh();
			chooserListView.setIgnoreNotice(true);
			chooserListView.showSearch();
			chooserListView.hideTime();

			final CustomerDALEx dao=new CustomerDALEx();
			// Both plain loading and text search use the same local query without relations.
			// searchByFilter always returns an empty list, so filter choices give no customers
			// here.
			chooserListView.setCustomerLoader(new CustomerLoader() {
				@Override
				public List<CustomerDALEx> searchCustomer(String content) {
					return dao.queryLocalCustomersWithOutRelationBySearch(content);
				}
				@Override
				public int loadCustomerType() {
					return 0;
				}
				@Override
				public List<CustomerDALEx> loadCustomer() {
					return dao.queryLocalCustomersWithOutRelationBySearch("");
				}

				@Override
				public String getHint() {
					return "请输入客户名称、负责人搜索";
				}

				@Override
				public List<CustomerDALEx> searchByFilter(List<IFilterModel> without, IFilterModel filter) {
					return new ArrayList<CustomerDALEx>();
				}
			});
			chooserListView.setOnItemClickListener(this);
			chooserListView.refreshLocalCustomerList();
		}else{
			chooserListView.setVisibility(View.GONE);
			onLineChooserListView.setVisibility(View.VISIBLE);

			final SearchView searchView=new SearchView(this);    //搜索
			searchView.setHint("请输入客户名称、负责人搜索");
			searchView.setTextButton("搜索",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mAdapter is read when the button is clicked, not here, and it is assigned
					// below before the list is shown.
					mAdapter.startTast(searchView.getEditText().getText().toString());
				}
			});
			onLineChooserListView.addHeaderView(searchView);
			onLineChooserListView.setOnItemClickListener(this);
			mAdapter=new CustomerAllSelectAdapter(this, searchView, onLineChooserListView);
			onLineChooserListView.setAdapter(mAdapter);

			String noAccessCust = getIntent().getStringExtra(ID_CUSTOMER_FORBIDDEN);
			if(!TextUtils.isEmpty(noAccessCust)){
				mAdapter.forbiddenCust(noAccessCust);
			}
			// Starts the first online load with no search text.
			mAdapter.startTast("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerDALEx result;
        // Visibility decides which list the clicked position belongs to, because only one of the
        // two lists is visible after init.
        if(chooserListView.getVisibility()==View.VISIBLE){
            result= (CustomerDALEx) chooserListView.getItemAtPosition(position);
        }else{
            result= (CustomerDALEx) onLineChooserListView.getItemAtPosition(position);
        }
		Intent intent=new Intent();
		intent.putExtra(CUSTOMER_SELECTED,result);
		setResult(RESULT_OK,intent);
		finish();
	}

}
