/*
 * Common layout for user-created feed items. The holder inflates the layout, caches its text,
 * photo, applaud, comment and location views, and sets the icon to read-only. showMarkLayut
 * inflates a mark bar from a ViewStub on first use, then styles it through subclass hooks for the
 * label text, colour and drawable, and runs showEntity on tap. The photo listener pairs registered
 * view ids with image uris and opens the image pager at the tapped photo's index.
 */
package net.quarora.crm.ui.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.ImageViewPagerActivity;
import net.quarora.crm.widget.ApplaudTextView;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.ImageUriParams;
import net.quarora.crm.widget.SquareLayout;
import net.quarora.crm.widget.imageview.IconImageView;

public abstract class DynamicCommonViewHolder extends DynamicBaseViewHolder {

    protected ViewStub vs_stub;
    protected RelativeLayout layout_marklayout;
    protected ApplaudTextView tv_superbnames;
    protected TextView tv_location, tv_content, tv_type,  tv_sendname, tv_date, tv_sendtime,tv_label,tv_name;
    protected View line_superb;
    protected IconImageView iv_icon;
    protected ImageView iv_photo1, iv_photo2, iv_photo3, iv_superb;
    protected LinearLayout layout_sb, layout_comment, layout_photo, btn_superb, btn_addcomment, layout_location,layout_sbnames;
    protected SquareLayout layout_pcontainer1, layout_pcontainer2, layout_pcontainer3;

    /**
     * One listener is shared by all photos of this holder. Its entries persist across binds until
     * clear() is called.
     */
    protected OnPhotoClickListener onPhotoClickListener = new OnPhotoClickListener();
    /**
     * Stored by setListener and left for subclasses to call; this class never calls it.
     */
    protected OnOperateListener mListener;


    public DynamicCommonViewHolder(Context context,ViewGroup parentView,BaseAdapter adapter,Handler handler) {
        super(context,parentView,adapter,handler);
        // Runs after the base constructor has inflated mRootView, so every lookup below has a root
        // to search.
        initView();
    }

    @Override
    View inflaterRootView() {
        // Inflating with the list as parent resolves layout parameters against it, and
        // attachToRoot is false because the adapter attaches the view.
        return LayoutInflater.from(mContext).inflate(R.layout.item_customer_dynamic_common, mList, false);
    }

    private void initView() {
        tv_sendtime = (TextView) mRootView.findViewById(R.id.item_customerdynamic_time);
        iv_icon = (IconImageView) mRootView.findViewById(R.id.item_customerdynamic_icon);
        tv_sendname = (TextView) mRootView.findViewById(R.id.item_customerdynamic_sender);
        tv_content = (TextView) mRootView.findViewById(R.id.item_customerdynamic_content);
        tv_type = (TextView) mRootView.findViewById(R.id.item_customerdynamic_type);
        tv_superbnames = (ApplaudTextView) mRootView.findViewById(R.id.item_customerdynamic_superbnames);
        line_superb = mRootView.findViewById(R.id.item_customerdynamic_superbline);
        layout_sb = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_sblayout);
        layout_comment = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_commentlayout);
        tv_date = (TextView) mRootView.findViewById(R.id.item_customerdynamic_date);
        layout_photo = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_imglayout);
        iv_photo1 = (ImageView) mRootView.findViewById(R.id.item_customerdynamic_photo1);
        iv_photo2 = (ImageView) mRootView.findViewById(R.id.item_customerdynamic_photo2);
        iv_photo3 = (ImageView) mRootView.findViewById(R.id.item_customerdynamic_photo3);
        layout_pcontainer1 = (SquareLayout) mRootView.findViewById(R.id.item_customerdynamic_pcontainer1);
        layout_pcontainer2 = (SquareLayout) mRootView.findViewById(R.id.item_customerdynamic_pcontainer2);
        layout_pcontainer3 = (SquareLayout) mRootView.findViewById(R.id.item_customerdynamic_pcontainer3);
        tv_location = (TextView) mRootView.findViewById(R.id.item_customerdynamic_location);
        iv_superb = (ImageView) mRootView.findViewById(R.id.item_customerdynamic_superb);
        btn_superb = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_superbbtn);
        btn_addcomment = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_commentbtn);
        layout_location = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_locationlayout);
        layout_sbnames = (LinearLayout) mRootView.findViewById(R.id.item_customerdynamic_sbnamelayout);
        iv_icon.setReadOnly(true);
    }

    public void showMarkLayut(String name) {
        // A ViewStub can be inflated only once. A non-null layout_marklayout records that the stub
        // was already replaced, so later calls skip straight to styling.
        if (layout_marklayout == null) {
            vs_stub = (ViewStub) mRootView.findViewById(R.id.item_customerdynamic_stub);
            vs_stub.inflate();
            layout_marklayout = (RelativeLayout) mRootView.findViewById(R.id.item_customerdynamic_marklayout);
            tv_label = (TextView) mRootView.findViewById(R.id.item_customerdynamic_lable);
            tv_name = (TextView) mRootView.findViewById(R.id.item_customerdynamic_name);
        }
        // The mark bar takes the place of the date header, and the spacer keeps the gap.
        timeView.setVisibility(View.GONE);
        marginView.setVisibility(View.VISIBLE);
        tv_label.setTextColor(getMarkColor());
        setLabel(name);
        Drawable drawable = getMarkDrawable();
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_label.setCompoundDrawables(drawable, null, null, null);
        layout_marklayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEntity();
			}
		});
    }

	public View getMarkLayout() {
        return layout_marklayout;
    }

    public void showInput() {
        // Simulates a tap on the comment button, so whatever listener is attached to that button
        // runs.
        btn_addcomment.performClick();
    }

    public void setListener(OnOperateListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the applaud and comment actions, supplied through setListener.
     */
    public interface OnOperateListener {
        public void onApplaud();

        public void onComment();
    }
    
    protected abstract void setLabel(String name);

    protected abstract Drawable getMarkDrawable();

    protected abstract int getMarkColor();

    protected abstract void showEntity();

    public class OnPhotoClickListener implements View.OnClickListener {
    	
    	/**
    	 * These are parallel lists: entry i in resources is a view id and pairs with entry i in
    	 * imageUris.
    	 */
    	private List<Integer> resources = new ArrayList<Integer>();
    	private List<ImageUri> imageUris = new ArrayList<ImageUri>();
    	
    	protected OnPhotoClickListener(){}
    	
    	/**
    	 * Despite its name, Resource must be the clicked view's id, since onClick matches on
    	 * view.getId().
    	 */
    	public void addPhoto(ImageUri photoUri,int Resource){
    		imageUris.add(photoUri);
    		resources.add(Resource);
    	}
    	
    	@Override
		public void onClick(View view) {
			// Scans for the tapped id. With photo1, photo2 and photo3 registered in that order, a
			// tap on photo2 matches at i = 1 and opens the pager at position 1. A duplicated id
			// launches one activity per match.
			for (int i = 0; i < resources.size(); i++) {
				if(resources.get(i).equals(view.getId())){
					Intent intent = new Intent();
					intent.setClass(mContext, ImageViewPagerActivity.class);
					intent.putExtra("defaultPosition", i);
					// Every registered uri is passed, so the pager can swipe through all of this
					// item's photos.
					intent.putExtra("ImageUriParams", new ImageUriParams(imageUris));
					mContext.startActivity(intent);
				}
			}
		}
    	
    	/**
    	 * Empties both lists together, which keeps their indices paired.
    	 */
    	public void clear(){
    		resources.clear();
    		imageUris.clear();
    	}
    }
    
}
