/*
 * Fixed list row showing the statistics label and icon; tapping anywhere on it opens
 * CountActivity.
 */
package net.quarora.crm.widget.crm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.ui.CountActivity;

@SuppressLint("NewApi")
public class CrmCountView extends RelativeLayout implements View.OnClickListener {

	TextView tv_label;
	ImageView iv_icon;
	ImageView iv_nav;
	
	public CrmCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	/**
	 * Inflates the shared report-list row layout into this view itself, so its children are found
	 * by id here. The navigation arrow is looked up but left as the layout defines it.
	 */
	private void initView(){
		
		//inflate
		LayoutInflater.from(getContext()).inflate(R.layout.item_myself_reportlist, this);
		
		//findview
		tv_label = (TextView) findViewById(R.id.item_report_label);
		iv_icon = (ImageView) findViewById(R.id.item_report_icon);
		iv_nav = (ImageView) findViewById(R.id.item_report_nav);
		
		//init view
		tv_label.setText("统计");
		iv_icon.setImageResource(R.drawable.img_crm_count);
		
		//set event
		this.setOnClickListener(this);
	}

	/**
	 * Starts from the view's own context without a new-task flag, so that context is expected to
	 * be an Activity.
	 */
	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(getContext(), CountActivity.class));
	}

}
