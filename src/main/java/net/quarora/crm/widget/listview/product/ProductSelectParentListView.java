/*
 * Shows the parent-level products of the picker, drawing each row in one of two layouts. A product
 * whose id is in the selection map gets the selected layout; any other product gets the unselected
 * one. refreshList replaces both the rows and the selection, then notifies the inner adapter,
 * which reads the products list and selected map directly. Selected non-series rows also show a
 * check box; series rows never do.
 */
package net.quarora.crm.widget.listview.product;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;

public class ProductSelectParentListView extends ListView{

	private List<ProductinfoDALEx> products = new ArrayList<ProductinfoDALEx>();
	/**
	 * Keyed by product id and replaced as a whole through refreshList, never edited one entry at a
	 * time.
	 */
	private Map<String, ProductinfoDALEx> selected = new HashMap<String, ProductinfoDALEx>();
	private Handler handler;
	private ProductSeriesSelectAdapter adapter = new ProductSeriesSelectAdapter();

	public ProductSelectParentListView(Context context, AttributeSet attr) {
		super(context, attr);
		setAdapter(adapter);
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}
	/**
	 * Clears first, so a null or empty map leaves nothing selected.
	 */
	private void setSelected(Map<String, ProductinfoDALEx> selected){
		this.selected.clear();
		if (selected!=null){
			this.selected.putAll(selected);
		}
	}

	private void setData(List<ProductinfoDALEx> parents){
		products.clear();
		if (parents!=null){
			products.addAll(parents);
		}
	}
	
	/**
	 * Both setters run before the single notify, so one redraw shows the new rows against the new
	 * selection; null for either argument empties it.
	 */
	public void refreshList(List<ProductinfoDALEx> parents,Map<String, ProductinfoDALEx> selected) {
		setData(parents);
		setSelected(selected);
		adapter.notifyDataSetChanged(); 
	}

	class ProductSeriesSelectAdapter extends BaseAdapter{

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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_productselect_parent, null);
				holder = new Holder();
				holder.tv_name1 = (TextView) convertView.findViewById(R.id.item_product_series_name1);
				holder.tv_name2 = (TextView) convertView.findViewById(R.id.item_product_series_name2);
				holder.layout_select = (LinearLayout) convertView.findViewById(R.id.item_product_series_layout1);
				holder.layout_unSelect = (RelativeLayout) convertView.findViewById(R.id.item_product_series_layout2);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.item_product_series_cb);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}

			final ProductinfoDALEx info = getItem(position);			
			// Each layout has its own name view and both get the product name, so the row reads
			// the same whichever layout is visible.
			holder.tv_name1.setText(info.getXwproductname());
			holder.tv_name2.setText(info.getXwproductname());
			// Always checked; only its visibility changes below.
			holder.cb_select.setChecked(true);
				
			ProductinfoDALEx selectedProduct = selected.get(info.getXwproductid());
			
			// A row counts as selected when the map holds an entry under its id whose own id is
			// equal to it.
			boolean isSelected = (selectedProduct!=null && selectedProduct.getXwproductid().equals(info.getXwproductid()));
			boolean isseries = (info.getXwisseries()==1);
			
			// Three outcomes: a selected series shows the selected layout alone, a selected
			// product adds the check box, and an unselected row of either kind shows only the
			// unselected layout.
			if (isSelected){
				if (isseries){
					holder.layout_select.setVisibility(View.VISIBLE);
					holder.layout_unSelect.setVisibility(View.GONE);
					holder.cb_select.setVisibility(View.GONE);
				}else{
					holder.layout_select.setVisibility(View.VISIBLE);
					holder.layout_unSelect.setVisibility(View.GONE);
					holder.cb_select.setVisibility(View.VISIBLE);
				}				
			}
			else{
				holder.layout_select.setVisibility(View.GONE);
				holder.layout_unSelect.setVisibility(View.VISIBLE);
				holder.cb_select.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class Holder{
			TextView tv_name1,tv_name2;
			LinearLayout layout_select;
			RelativeLayout layout_unSelect;
			CheckBox cb_select;
			ImageView iv_nav;
		}
	}
}
