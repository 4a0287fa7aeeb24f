/*
 * Shows the passed filter options in a list, marks the current one with a check image, and returns
 * the tapped option as the result. The options come from a SerializableParams extra; without it
 * the list stays empty. The current selection is read once and compared by value, or by text when
 * it has no value. The right button is hidden, so a choice is made only by tapping a row.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Picks one option of a select filter: the options come as a SerializableParams under
 * Tag_Options, the current choice under Tag_Selected; the tapped option is returned as a
 * FilterOptionModel under Tag_Selected.
 */
public class FilterSelectActivity extends BasicSherlockActivity {

	public static final String Tag_Title = "Tag_title";
	public static final String Tag_Options = "Tag_Options";
	public static final String Tag_Selected = "Tag_Selected";

	/**
	 * Starts empty so the adapter shows no rows when no options are passed.
	 */
	private List<FilterOptionModel> options = new ArrayList<FilterOptionModel>();
	private FilterOptionModel selected;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_filter_select);
		init();
	}

	private void init() {
		getDefaultNavigation().setTitle(getIntent().getStringExtra(Tag_Title));
		getDefaultNavigation().getRightButton().hide();
		SerializableParams params = (SerializableParams) getIntent().getSerializableExtra(Tag_Options);
		if (params != null && params.getParams() != null) {
			options = params.getParams();
		}
		selected = (FilterOptionModel) getIntent().getSerializableExtra(Tag_Selected);

		listView = (ListView) findViewById(R.id.filter_select_list);
		listView.setAdapter(new OptionAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The tapped option is returned even when it is already the current one.
				data.putExtra(Tag_Selected, options.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * The current choice is the option of its value (or, without a value, of its text).
	 */
	private boolean isSelected(FilterOptionModel option) {
		if (selected == null) {
			return false;
		}
		if (!TextUtils.isEmpty(selected.value)) {
			// With a value, only the value counts: every option with that value shows the check,
			// whatever its text.
			return selected.value.equals(option.value);
		}
		// Without a value, an option matches only if it also has no value and the same text. For
		// example, selected text T matches option T with an empty value, but not T with value v.
		return TextUtils.isEmpty(option.value) && TextUtils.equals(selected.text, option.text);
	}

	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public FilterOptionModel getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and recycled, and the holder keeps both views so findViewById
			// runs only when a row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(FilterSelectActivity.this).inflate(R.layout.item_filter_select, parent, false);
				holder = new ViewHolder();
				holder.tv_text = (TextView) convertView.findViewById(R.id.filter_select_item_text);
				holder.iv_check = (ImageView) convertView.findViewById(R.id.filter_select_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FilterOptionModel option = getItem(position);
			holder.tv_text.setText(option.text);
			// INVISIBLE rather than GONE keeps the check's space, so checked and unchecked rows
			// line up.
			holder.iv_check.setVisibility(isSelected(option) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView tv_text;
			ImageView iv_check;
		}
	}
}
