package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.content.ContentMultiSelect;

/**
 * The options of a multi-choice field, each with a check box; the field's current value marks the
 * options chosen before. A tap on the row toggles its option.
 */
public class FieldLabelMultiChoiceAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	/**
	 * Chosen options by their text, so the choice does not depend on row positions.
	 */
	private Set<String> choices = new HashSet<String>();

	/**
	 * @param selected the field's value, read the way ContentMultiSelect reads it; null chooses none
	 */
	public FieldLabelMultiChoiceAdapter(Context context, List<String> data, String selected) {
		this.context = context;
		this.data = data;
		// Options are stored by text, so two options with the same text share one state.
		for (String option : ContentMultiSelect.cropValue(selected)) {
			choices.add(option);
		}
	}

	/**
	 * The chosen options in list order, joined by ",", the form ContentMultiSelect.cropValue splits;
	 * "" when none is chosen.
	 */
	public String getSelected() {
		List<String> result = new ArrayList<String>();
		for (String option : data) {
			// A chosen value that is not among the options is dropped, and an option listed twice
			// is written once.
			if (choices.contains(option) && !result.contains(option)) {
				result.add(option);
			}
		}
		// For example, options [A, B, C] with C and A chosen give "A,C".
		return TextUtils.join(",", result);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fieldlabel_multichoice, null);
			holder = new ViewHolder();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setValue(convertView, getItem(position));
		return convertView;
	}

	class ViewHolder {
		CheckBox cb_selected;
		TextView tv_name;

		public void initView(View convertView) {
			cb_selected = (CheckBox) convertView.findViewById(R.id.item_fieldlabel_multichoice_cb);
			tv_name = (TextView) convertView.findViewById(R.id.item_fieldlabel_multichoice_name);
		}

		public void setValue(View convertView, final String option) {
			// The check box takes no touches: every toggle goes through the row, which keeps
			// choices in step with what is shown.
			cb_selected.setClickable(false);
			// Set on every bind, because a recycled row still shows the last option's state.
			cb_selected.setChecked(choices.contains(option));
			tv_name.setText(option);
			// The listener is replaced on each bind, so a recycled row toggles the option it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box is flipped first and then read, so choices always match what the row
					// shows.
					cb_selected.setChecked(!cb_selected.isChecked());
					if (cb_selected.isChecked()) {
						choices.add(option);
					} else {
						choices.remove(option);
					}
				}
			});
		}
	}
}
