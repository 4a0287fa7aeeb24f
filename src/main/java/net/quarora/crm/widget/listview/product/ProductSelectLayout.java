/*
 * Inflates the product picker layout and connects its two lists to one shared handler, so a tap in
 * either list comes back here as a product passed to setSelected. setSelected treats a null or
 * series product as a level change and queries products by code for the parent and current levels,
 * using -1 and 0 at the top level. Taps on the OK button are routed to onClick.
 */
package net.quarora.crm.widget.listview.product;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;

public class ProductSelectLayout extends LinearLayout implements View.OnClickListener{

	List<ProductinfoDALEx> products = new ArrayList<ProductinfoDALEx>();
	ProductinfoDALEx selectSeries = null;
	Map<String, ProductinfoDALEx> selectedProducts = new HashMap<String, ProductinfoDALEx>();

	/**
	 * Messages from both lists arrive here; msg.obj is the tapped product and msg.what is not
	 * read. Returning false lets the Handler also run its own handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ProductinfoDALEx info = (ProductinfoDALEx) msg.obj;
			setSelected(info);
			return false;
		}
	});

	LinearLayout btn_ok;
	ProductSelectParentListView listview_parent;
	ProductSelectCurrentListView listview_current;

	public ProductSelectLayout(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_product_select,this);

		btn_ok = (LinearLayout) findViewById(R.id.product_select_ok);
		listview_parent = (ProductSelectParentListView) findViewById(R.id.product_list_parent);
		listview_current = (ProductSelectCurrentListView) findViewById(R.id.product_list_current);

		btn_ok.setOnClickListener(this);
		listview_parent.setHandler(handler); 
		listview_current.setHandler(handler);
		// Starts at the top level, since a null product takes the series branch with codes -1 and
		// 0.
		setSelected(null);
	}
	
	public void setSelected(ProductinfoDALEx dalex){
		// no product means the top level, which is treated like a series
		boolean isSeries = true;
		if (dalex!=null){
			// A product whose series flag is not 1 takes no action in this method.
			isSeries = (dalex!=null && dalex.getXwisseries()==1);
		}

		if (isSeries){
			int parentCode,currentCode; 
			if (dalex==null){
				parentCode = -1;
				currentCode = 0;
			} else{
				// For a series, its parent code selects the parent level and its own inner code
				// the current level.
				parentCode = dalex.getPinnercode();
				currentCode = dalex.getInnercode();
			}
			ProductinfoDALEx.get().queryByCode(parentCode);
			ProductinfoDALEx.get().queryByCode(currentCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.product_select_ok:
			break;
		}
	}
}
