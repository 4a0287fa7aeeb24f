/*
 * Inflates one team-message list row and fills it with a CRMTeamDALEx: title, summary, creator
 * name, send time at minute precision and an optional image. A tap on the row opens
 * CRMTeamInfoActivity with the team object as the "crmteam" extra. Construct the holder once, hand
 * getContentView to the list, and call setValue for each item.
 */
package net.quarora.crm.ui.adapter.crmteam;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.ui.CRMTeamInfoActivity;
import net.quarora.crm.util.CommonUtil;

/**
 * CRM团队消息的ViewHolder
 */
public class CRMTeamViewHolder {

    private View rootView;

    TextView tv_crmteam_title;

    TextView tv_crmteam_depict;
    
    TextView tv_crmteam_sender;

    TextView tv_crmteam_date;
    
    ImageView iv_crmteam;
    
    Context context;

    public CRMTeamViewHolder(Context context) {
    	this.context = context;
    	// Inflated with no parent, so the root's layout parameters are not resolved against the
    	// list.
    	rootView = LayoutInflater.from(context).inflate(R.layout.item_crmteam_list, null);
        // ButterKnife binds first, and then init looks up every field again by id.
        ButterKnife.bind(this, rootView);
        init(rootView);
    }

    public void init(View rootView) {
        tv_crmteam_title = (TextView) rootView.findViewById(R.id.item_crmteam_title);
        tv_crmteam_depict = (TextView) rootView.findViewById(R.id.item_crmteam_depict);
        tv_crmteam_date = (TextView) rootView.findViewById(R.id.item_crmteam_date);
        iv_crmteam = (ImageView)rootView.findViewById(R.id.item_crmteam_img);
        tv_crmteam_sender = (TextView) rootView.findViewById(R.id.item_crmteam_sender);
    }
    
    public View getContentView(){
    	return this.rootView;
    }

    /**
     * @param team 要显示的团队消息
     */
    public void setValue(final CRMTeamDALEx team) {
    	// The click listener is replaced on every bind, so a recycled row always opens the team
    	// bound last. putExtra needs CRMTeamDALEx to be Serializable or Parcelable.
    	rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, CRMTeamInfoActivity.class);
				i.putExtra("crmteam", team);
				context.startActivity(i);
			}
		});
    	tv_crmteam_title.setText(team.getXwtitle());
    	tv_crmteam_depict.setText(team.getXwsummary());
    	tv_crmteam_sender.setText(team.getXwcreatorname());
    	// The pattern keeps date, hours and minutes, and drops seconds.
    	String date = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", team.getXwsendertime());
    	tv_crmteam_date.setText(date);
    	// An empty or null head hides the image.
    	if(TextUtils.isEmpty(team.getXwhead())){
    		iv_crmteam.setVisibility(View.GONE);
    	}else{
    		iv_crmteam.setVisibility(View.VISIBLE);
    	}
    	
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loads only for a non-null head, and its path is wrapped in the loader's THUM
		// scheme. An empty string is not null, so it is still passed to the loader while the view
		// stays hidden.
		if (team.getXwhead() != null) {
			imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(team
					.getXwhead()), iv_crmteam);
		}
    }

}
