/*
 * Shows the products at the current level of a product picker and marks those held in a selection
 * map keyed by product id. Callers load rows with refreshList(List) and set the selection with the
 * other refreshList overloads or setSelected. Each refresh notifies the inner adapter, which
 * builds rows from the products list and selectProducts map it shares with the view. A series row
 * shows a navigation icon instead of a check box. A tap on any row sends a Message carrying the
 * product to the handler given through setHandler, so setHandler must be called before rows can be
 * tapped.
 */
package net.quarora.crm.widget.listview.product;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;

public class ProductSelectCurrentListView extends ListView{

	/**
	 * Rows in display order; the adapter reads this list directly, so it is changed in place and
	 * the adapter is notified rather than the list replaced.
	 */
	private List<ProductinfoDALEx> products = new ArrayList<ProductinfoDALEx>();
	/**
	 * Keyed by product id, so putting the same product twice keeps a single entry.
	 */
	private Map<String, ProductinfoDALEx> selectProducts= new HashMap<String, ProductinfoDALEx>();
	private Handler handler;
	private boolean singleChoice = true;
	private ProductSelectAdapter adapter = new ProductSelectAdapter();

	public ProductSelectCurrentListView(Context context, AttributeSet attr) {
		super(context, attr);
		setAdapter(adapter);
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

	/**
	 * Changes only the map and does not notify the adapter; rows update on the next refresh call,
	 * and a null product leaves the selection untouched.
	 */
	public void setSelected(ProductinfoDALEx product){
		if (product!=null){
			// in single choice mode the new product replaces any earlier selection
			if (singleChoice){
				selectProducts.clear();
			}
			selectProducts.put(product.getXwproductid(), product);		
		}
	}

	/**
	 * Replaces the whole selection, with null clearing it; singleChoice is not applied, so every
	 * entry passed in is kept.
	 */
	private void setSelected(Map<String, ProductinfoDALEx> selected){
		selectProducts.clear();
		if (selected!=null){
			selectProducts.putAll(selected);
		}
	}

	/**
	 * Returns the field itself, so edits by the caller show on the next redraw.
	 */
	public Map<String, ProductinfoDALEx> getSelected(){
		return selectProducts;
	}
	
	public void cleanSelected(){
		selectProducts.clear();
		adapter.notifyDataSetChanged();
	}

	public void refreshList(ProductinfoDALEx selected){
		setSelected(selected);
		adapter.notifyDataSetChanged();
	}

	public void refreshList(Map<String, ProductinfoDALEx> selected){
		setSelected(selected);
		adapter.notifyDataSetChanged();
	}

	public void refreshList(List<ProductinfoDALEx> parents){
		products.clear();
		if (parents!=null){
			products.addAll(parents);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only affects later setSelected(ProductinfoDALEx) calls; a selection already holding several
	 * entries is kept.
	 */
	public void setSingleChoice(boolean single){
		this.singleChoice = single;
	}

	class ProductSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public ProductinfoDALEx getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product_current, null);
				holder = new Holder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.item_product_name);
				holder.iv_nav = (ImageView) convertView.findViewById(R.id.item_product_nav);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.item_product_cb);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			
			final ProductinfoDALEx info = getItem(position);			
			holder.tv_name.setText(info.getXwproductname());
			
			// The box is always checked and disabled, so it only marks selection and cannot be
			// toggled; the visibility set below decides whether it shows.
			holder.cb_select.setChecked(true);
			holder.cb_select.setEnabled(false);
			ProductinfoDALEx selectedProduct = selectProducts.get(info.getXwproductid());
			
			boolean isSelected = (selectedProduct!=null && selectedProduct.getXwproductid().equals(info.getXwproductid()));
			// A series flag of 1 marks a series, which is navigated into rather than selected.
			boolean isseries = (info.getXwisseries()==1);
			
			if (isseries){
				holder.cb_select.setVisibility(View.GONE);
				holder.iv_nav.setVisibility(View.VISIBLE);
			}else{
				holder.cb_select.setVisibility(isSelected?View.VISIBLE:View.GONE);
				holder.iv_nav.setVisibility( View.GONE);
			}			
			
			// A new listener is set on each bind so a recycled view sends the product now at its
			// position; msg.what carries the series flag, letting the receiver tell a series tap
			// from a product tap.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = info.getXwisseries();
					msg.obj = info;
					handler.sendMessage(msg);
				}
			});
			
			return convertView;
		}

		class Holder{
			TextView tv_name;
			CheckBox cb_select;
			ImageView iv_nav;
		}
	}
}
