/*
 * Lets the user pick products by browsing a product tree keyed by inner code. Level 0 is listed
 * first. Opening a series (message 1) lists the children of its code and pushes it onto the
 * navigation bar. Tapping a bar item lists that level again. Choosing a product (message 0)
 * updates the list. In single-choice mode it returns that product at once. In multi-choice mode
 * the clear and OK buttons are shown, and OK returns the whole selection. Each result echoes the
 * Tag_Field value back to the caller.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;
import net.quarora.crm.util.SerializableMap;
import net.quarora.crm.widget.listview.product.ProductSelectCurrentListView;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;

public class ProductSelectActivity extends BasicSherlockActivity implements View.OnClickListener, Handler.Callback, NavigationBar.OnNavigationListener {

	public static final String Tag_Selected = "Tag_Selected";
	public static final String Tag_SingleChoice = "Tag_SingleChoice";
	public static final String Tag_Field = "Tag_Field";
	private boolean singleChoice;
	private String field;
	private LinearLayout btn_clear;
	private LinearLayout btn_ok;
	private LinearLayout layout_btn;
	private ProductSelectCurrentListView listview;
	private NavigationBar navBar;
	/**
	 * Bound to this activity's handleMessage; the list view is given this handler to report
	 * product and series taps.
	 */
	private Handler handler = new Handler(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_select);
		getDefaultNavigation().setTitle("选择产品");
		// Single choice is the default when the caller passes no flag.
		singleChoice = getIntent().getBooleanExtra(Tag_SingleChoice, true);
		field = getIntent().getStringExtra(Tag_Field);
		btn_clear = (LinearLayout) findViewById(R.id.product_select_cancel);
		btn_ok = (LinearLayout) findViewById(R.id.product_select_ok);
		layout_btn = (LinearLayout) findViewById(R.id.product_select_btnlayout);
		btn_ok.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		listview = (ProductSelectCurrentListView) findViewById(R.id.product_select_listview);
		listview.setHandler(handler);
		listview.setSingleChoice(singleChoice);

		List<ProductinfoDALEx> defaults = ProductinfoDALEx.get().queryByCode(0);
		listview.refreshList(defaults);
		navBar = (NavigationBar) findViewById(R.id.product_select_navigationbar);
		navBar.setOnNavigationListener(this);
		// A root breadcrumb with inner code 0 and a random unique id, so selecting it lists the
		// top level again.
		ProductinfoDALEx navRoot = new ProductinfoDALEx();
		navRoot.setInnercode(0);
		navRoot.setXwproductid(UUID.randomUUID().toString());
		navRoot.setXwproductname("选择产品");
		navBar.addNavigationItem(navRoot);

		// The clear and OK buttons are needed only for multi-choice.
		if (singleChoice) {
			layout_btn.setVisibility(View.GONE);
		} else {
			layout_btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 0 means a product was tapped and 1 means a series was opened; any other value is
		// ignored.
		switch (msg.what) {
		case 0: {
			// 选中产品
			ProductinfoDALEx product = (ProductinfoDALEx) msg.obj;
			listview.refreshList(product);
			if (singleChoice) {
				result(product);
			}
		}
			break;
		case 1: {
			// 系列
			ProductinfoDALEx series = (ProductinfoDALEx) msg.obj;
			List<ProductinfoDALEx> querys = ProductinfoDALEx.get().queryByCode(series.getInnercode());
			listview.refreshList(querys);
			navBar.addNavigationItem(series);
		}
			break;
		}
		return false;
	}

	@Override
	public void onNavigationItemSelect(NavigateAble item) {
		// The cast holds because only ProductinfoDALEx items are ever added to the navigation bar.
		ProductinfoDALEx series = (ProductinfoDALEx)item;
		List<ProductinfoDALEx> querys = ProductinfoDALEx.get().queryByCode(series.getInnercode());
		listview.refreshList(querys);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_select_cancel:
			listview.cleanSelected();
			break;
		case R.id.product_select_ok: {
			Map<String, ProductinfoDALEx> selected = listview.getSelected();
			result(selected);
		}
			break;
		}
	}

	private void result(Map<String, ProductinfoDALEx> selected) {
		Intent intent = new Intent();
		intent.putExtra(Tag_Field, field);
		// Multi-choice returns the selection map, keyed by string, wrapped in SerializableMap.
		intent.putExtra(Tag_Selected, new SerializableMap(selected));
		setResult(RESULT_OK, intent);
		finish();
	}

	private void result(ProductinfoDALEx selected) {
		Intent intent = new Intent();
		intent.putExtra(Tag_Field, field);
		// Single choice puts the product itself under the same key, so callers must read
		// Tag_Selected according to the mode they requested.
		intent.putExtra(Tag_Selected, selected);
		setResult(RESULT_OK, intent);
		finish();
	}
}
