/*
 * Lets the user enter a money range with a begin field and an end field, and returns it as a
 * FilterOptionModel. init restores a previous range from the Tag_Selected extra. The right button
 * calls submit, which continues only when the base class submit returns true. It then builds a
 * display text and a comma-joined value from whichever bounds are filled.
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

public class FilterMoneyActivity extends BasicSherlockActivity {

	public static final int UI_EVENT_Select = 101010101;

	/**
	 * These are the intent extra keys; Tag_Selected carries a FilterOptionModel both in and out.
	 */
	public static final String Tag_Title = "Tag_title";
	public static final String Tag_Selected = "Tag_Selected";
	public static final String Tag_Begin = "Tag_Begin";
	public static final String Tag_End = "Tag_End";
	
	private LabelEditText let_begin, let_end;
	private String title;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_filterlabel_money);
		init();
	}

	private void init() {
		title = getIntent().getStringExtra(Tag_Title);
		getDefaultNavigation().setTitle(title);
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_begin = (LabelEditText) findViewById(R.id.flb_money_begin);
		let_end = (LabelEditText) findViewById(R.id.flb_money_end);
		try {
			FilterOptionModel selected = (FilterOptionModel) getIntent().getSerializableExtra(Tag_Selected);
			if (selected != null) {
				// value is stored as "begin,end"
				String[] value = selected.value.split(",");
				let_begin.setValue(value[0]);
				// A stored value with no comma, such as "100", has no second element, so this line
				// throws and the catch prints the trace after the begin field has already been
				// set.
				let_end.setValue(value[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected List<String> validate() {
		List<String> msg = new ArrayList<String>();
		// Either bound may be left empty, but not both.
		if(TextUtils.isEmpty(let_begin.getValue()) && TextUtils.isEmpty(let_end.getValue())){
			msg.add("输入预销售金额");
		}else{
			String str1 = let_begin.getValue();
			String str2 = let_end.getValue();
			// Order is checked only when both bounds are given; a begin of "500" and an end of
			// "100" give 100 < 500 and the range error.
			if(!TextUtils.isEmpty(let_begin.getValue()) && !TextUtils.isEmpty(let_end.getValue())){
				if (Double.valueOf(str2) < Double.valueOf(str1)) {
					msg.add("输入金额范围不正确，请重新输入");
				}
			}
		}
		return msg;
	}

	@Override
	protected boolean submit() {
		if(super.submit()){
			String begin = let_begin.getValue();
			String end = let_end.getValue();
			Intent i=new Intent();
			String dis_value = "";
			String value = "";
			
			if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)) {
				dis_value = begin + " 至 " + end;
				value = begin + "," + end;
				// Equal bounds display a single number, so "100" and "100" display "100" while the
				// value stays "100,100".
				if (begin.equals(end)) {
					dis_value = begin;
				}
			}else if (!TextUtils.isEmpty(begin)) {
				dis_value = begin;
				value = begin;
			}else {
				dis_value = end;
				value = end;
			}
			FilterOptionModel selected = new FilterOptionModel(dis_value, value);
			i.putExtra(Tag_Selected, selected);
			FilterMoneyActivity.this.setResult(RESULT_OK,i);
			FilterMoneyActivity.this.finish();
		}
		return true;
	}
	
	

}
