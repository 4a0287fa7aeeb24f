/*
 * Layout for system-generated feed items. The holder caches the date, content and mark views from
 * item_customer_dynamic_system. Its initHeadView repeats the base rule: a new date shows the
 * header, and the same date shows the spacer. showMarkLayut inflates the mark stub only if the
 * mark layout was not found, then looks up the label and name on every call. It styles them
 * through the same four subclass hooks as the common holder.
 */
package net.quarora.crm.ui.adapter.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public abstract class DynamicSystemViewHolder extends DynamicBaseViewHolder{
    /**
     * Assigned by id in init. If that lookup finds nothing, showMarkLayut inflates the stub later.
     */
    protected RelativeLayout layout_marklayout;
    protected TextView tv_sysdate, tv_syscontent, tv_name,tv_label,tv_date;
    protected LinearLayout layout_date;
    
    public DynamicSystemViewHolder(Context context, ViewGroup parentView,BaseAdapter adapter,Handler handler) {
    	super(context,parentView,adapter,handler);
        init();
    }

    @Override
    protected View inflaterRootView() {
        // Widens the base class's package-private abstract method to protected, which Java allows.
        return LayoutInflater.from(mContext).inflate(R.layout.item_customer_dynamic_system, mList, false);
    }

    void init() {
        // Looks up the same id that the base constructor already used, so marginView ends up the
        // same view.
        marginView = mRootView.findViewById(R.id.item_customerdynamic_marginView);
        tv_sysdate = (TextView) mRootView.findViewById(R.id.item_customerdynamic_systime);
        tv_syscontent = (TextView) mRootView.findViewById(R.id.item_customerdynamic_syscontent);
        // Uses the same id as the base class's timeView, so both fields refer to the date header.
        layout_date = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_timelayout);
        tv_date = (TextView) mRootView.findViewById(R.id.item_customerdynamic_date);
        layout_marklayout = (RelativeLayout) mRootView.findViewById(R.id.item_customerdynamic_marklayout);
    }
    
    @Override
	public void initHeadView(String datePro, String dateNow) {
		if(timeView!=null&&marginView!=null){
    		if(!datePro.equals(dateNow)) {
    			timeView.setVisibility(View.VISIBLE);
    			marginView.setVisibility(View.GONE);
    		}else{
    			timeView.setVisibility(View.GONE);
    			marginView.setVisibility(View.VISIBLE);
    		}
    	}
	}

    
    public void showMarkLayut(String name) {
    	// Inflates the stub only when the mark layout was not found, because a ViewStub cannot be
    	// inflated twice.
    	if(layout_marklayout==null){
    		ViewStub vs_stub = (ViewStub) mRootView.findViewById(R.id.item_customerdynamic_stub);
    		vs_stub.inflate();
    	}
    	// The views are looked up again on every call, so this works whether the bar came from the
    	// layout itself or from a stub inflated now or earlier.
    	layout_marklayout = (RelativeLayout) mRootView.findViewById(R.id.item_customerdynamic_marklayout);
        tv_label = (TextView) mRootView.findViewById(R.id.item_customerdynamic_lable);
        tv_name = (TextView) mRootView.findViewById(R.id.item_customerdynamic_name);
        
        // The mark bar replaces the date header, and the spacer keeps the gap above the item.
        timeView.setVisibility(View.GONE);
        marginView.setVisibility(View.VISIBLE);
        tv_label.setTextColor(getMarkColor());
        setLabel(name);
        Drawable drawable = getMarkDrawable();
        // setCompoundDrawables relies on the drawable's bounds, so they are set to its minimum
        // size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_label.setCompoundDrawables(drawable, null, null, null);
        // A tap on the bar hands over to the subclass through showEntity.
        layout_marklayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEntity();
			}
		});
    }

    /**
     * Subclass hooks that supply the mark text, drawable and colour and the action run on tap.
     */
    protected abstract void setLabel(String name);

    protected abstract Drawable getMarkDrawable();

    protected abstract int getMarkColor();

    protected abstract void showEntity();
}
