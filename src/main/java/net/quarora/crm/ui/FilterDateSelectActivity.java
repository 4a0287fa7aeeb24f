/*
 * Lets the user pick a start and end date and returns the range as a filter option. init prefills
 * both fields from a passed selection whose value is "start,end". validate requires at least one
 * date and an end that is not before the start. submit fills a missing date from the other one and
 * returns the text and value.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Collects a date range filter and returns it as a FilterOptionModel under Tag_Selected, its
 * value "start,end" (yyyy-MM-dd; one date alone gives the same date twice), as the date filter
 * models read it.
 */
public class FilterDateSelectActivity extends BasicSherlockActivity {

	public static final String Tag_Title = "Tag_title";
	public static final String Tag_Selected = "Tag_Selected";

	private LabelEditText let_begin, let_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_filter_date_select);
		init();
	}

	private void init() {
		getDefaultNavigation().setTitle(getIntent().getStringExtra(Tag_Title));
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_begin = (LabelEditText) findViewById(R.id.flb_date_begin);
		let_end = (LabelEditText) findViewById(R.id.flb_date_end);
		try {
			FilterOptionModel selected = (FilterOptionModel) getIntent().getSerializableExtra(Tag_Selected);
			if (selected != null && !TextUtils.isEmpty(selected.value)) {
				// A value without a comma sets only the start. Any exception during prefilling is
				// caught, and the fields are left as they are.
				String[] value = selected.value.split(",");
				let_begin.setDate(value[0], "yyyy-MM-dd");
				if (value.length > 1) {
					let_end.setDate(value[1], "yyyy-MM-dd");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<String> validate() {
		List<String> msg = new ArrayList<String>();
		String begin = let_begin.getValue();
		String end = let_end.getValue();
		if (TextUtils.isEmpty(begin) && TextUtils.isEmpty(end)) {
			msg.add("请选择日期");
		} else if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end) && end.compareTo(begin) < 0) {
			msg.add("结束日期不能早于开始日期");
		}
		return msg;
	}

	@Override
	protected boolean submit() {
		List<String> msg = validate();
		if (msg.size() != 0) {
			onToast(msg.get(0));
			return true;
		}
		String begin = let_begin.getValue();
		String end = let_end.getValue();
		// Validation ensures at least one date, so both are set after this step.
		if (TextUtils.isEmpty(begin)) {
			begin = end;
		} else if (TextUtils.isEmpty(end)) {
			end = begin;
		}
		// Start S and end E give the text "S 至 E" and the value "S,E". A single date D gives the
		// text D and the value "D,D".
		String text = begin.equals(end) ? begin : begin + " 至 " + end;
		Intent i = new Intent();
		i.putExtra(Tag_Selected, new FilterOptionModel(text, begin + "," + end));
		setResult(RESULT_OK, i);
		finish();
		return true;
	}
}
