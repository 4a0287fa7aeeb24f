/*
 * Shows a list of options passed in by intent extras and returns the ones the user picks. init
 * reads the extras, splits the options string into list rows for FieldLabelMultiChoiceAdapter, and
 * wires the navigation's right button to send the adapter's selection and the field name back with
 * RESULT_OK before finishing.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.adapter.FieldLabelMultiChoiceAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.fieldlabel.content.ContentMultiSelect;

public class FieldLabelMultiChoiceActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {

	/**
	 * These extra keys are used for both the incoming intent and the result intent, so callers
	 * read the result with Selected and Fieldname.
	 */
	public static final String Title = "title";
	public static final String Options = "options";
	public static final String Selected = "selected";
	public static final String Fieldname = "fieldname";
	
	public static final int UI_EVENT_Select = 101010101;
	
	private ListView listView;
	private FieldLabelMultiChoiceAdapter adapter;
	/**
	 * Holds the adapter's rows, filled once in init from the options extra.
	 */
	private List<String> data = new ArrayList<String>();

	private String title, options, selected, fieldname;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
        setContentView(R.layout.activity_fieldlabel_multichoice);
        init();
	}

	private void init() {
		title = getIntent().getStringExtra(Title);
		options = getIntent().getStringExtra(Options);
		selected = getIntent().getStringExtra(Selected);
		fieldname = getIntent().getStringExtra(Fieldname);
		getDefaultNavigation().setTitle("请选择" + title);
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is assigned later in init, before the button can be tapped, so it is
				// set by the time this runs.
				String selectedStr = adapter.getSelected();
				Intent i = new Intent();
				i.putExtra(Selected, selectedStr);
				i.putExtra(Fieldname, fieldname);
				// Fieldname is echoed back so the caller can tell which field this result belongs
				// to.
				FieldLabelMultiChoiceActivity.this.setResult(RESULT_OK,i);
				FieldLabelMultiChoiceActivity.this.finish();
			}
		});
		listView = (ListView)findViewById(R.id.business_transefselect_listview);
		String[] opArray = ContentMultiSelect.cropValue(options);
		for (String op : opArray) {
			data.add(op);
		}
		// The selected extra goes to the adapter unchanged, together with the rows.
		adapter = new FieldLabelMultiChoiceAdapter(this,data, selected);
		listView.setAdapter(adapter);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		// Returning false marks the message as unhandled, so the Handler falls back to its own
		// handleMessage.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}


	

}
