/*
 * Base for feed item holders. The constructor looks up the current user's contact and stores the
 * context, parent list, adapter and handler. It then asks the subclass for the root view and finds
 * the date header and the margin spacer inside it. initHeadView compares an item's date with the
 * previous item's date to choose between showing the header and showing the spacer.
 */
package net.quarora.crm.ui.adapter.dynamic;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;

public abstract class DynamicBaseViewHolder {
	
	protected View timeView;
	protected View marginView;
    protected Context mContext;
    protected View mRootView;
    protected BaseAdapter adapter;
    protected ViewGroup mList;
    protected ContactDALEx me;
    protected Handler handler;
    
    public DynamicBaseViewHolder(Context context,ViewGroup parentView,BaseAdapter adapter,Handler handler){
    	// Resolves the signed-in user's contact from the last account number, once per holder.
    	me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        this.mContext = context;
        this.handler = handler;
        this.adapter = adapter;
        this.mList = parentView;
        // Called from this constructor before the subclass's own constructor runs. Implementations
        // may rely only on mContext and mList, which are set just above.
        mRootView = inflaterRootView();
        // Either view may be null if the layout lacks it. initHeadView checks for null, but
        // showHeadView and hideHeadView do not.
        timeView = mRootView.findViewById(R.id.item_customerdynamic_timelayout);
        marginView = mRootView.findViewById(R.id.item_customerdynamic_marginView);
    }
    /**
     * <p>子类可实现这个来对timeView做出相应的处理
     * <p>设置完头视图后的处理
     */
    public void initHeadView(String datePro,String dateNow){
    	if(timeView!=null&&marginView!=null){
    		// datePro must not be null. A date that differs from the previous item's shows the
    		// header, and a matching date shows only the spacer.
    		if(!datePro.equals(dateNow)) {
    			timeView.setVisibility(View.VISIBLE);
    			marginView.setVisibility(View.GONE);
    		}else{
    			timeView.setVisibility(View.GONE);
    			marginView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    /**
     * 显示headView
     */
    public void showHeadView(){
    	timeView.setVisibility(View.VISIBLE);
		marginView.setVisibility(View.GONE);
    }
    /**
     * 隐藏headView
     */
    public void hideHeadView(){
    	timeView.setVisibility(View.GONE);
		// Hides both views, so no gap and no date appear above the item.
		marginView.setVisibility(View.GONE);
    }
    
    /**
     * @desc 让子类来具体实现inflaterRootView
     * @return 根视图
     */
    abstract View inflaterRootView();
    
    /**
     * @desc 返回View给BaseAdapter
     * @return 根视图
     */
    public View getView(){
        return mRootView;
    }
    
    protected void notifyDataSetChanged(){
    	// Lets subclasses redraw the whole list after changing shared item data.
    	adapter.notifyDataSetChanged();
    }
}
