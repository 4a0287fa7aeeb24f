/*
 * Feeds a grid of photo cells from a list of ImageUri, optionally followed by an add cell and a
 * reduce (minus) cell. The adapter reads gridData, a copy of data plus placeholder entries, and
 * rebuilds it in every notifyDataSetChanged, so callers change data and then notify. getView
 * decides by position whether a cell is a photo, the add cell or the reduce cell. Tapping the
 * reduce cell toggles isReducing. In that mode photo cells show a reduce marker and report
 * onReduceClick instead of onItemClick. All taps reach the caller through OnGridItemClickListener.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.widget.ImageUri;

public class PhotoGridViewAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference; the grid shows it only after init copies it into
     * gridData.
     */
    List<ImageUri> data;
    Context context;
    ImageLoader imageLoader;
    private OnGridItemClickListener onGridItemClickListener;
    private boolean operatorAdd = false;
    private boolean operatorReduce = false;
    int viewResource = R.layout.item_photo_grid;
    /**
     * Photos followed by zero to two placeholder ImageUri("", "") entries; getCount and getItem
     * read this list, not data.
     */
    private List<ImageUri> gridData = new ArrayList<ImageUri>();
    /**
     * Set by tapping the reduce cell, cleared by tapping it again or by tapping the add cell.
     */
    boolean isReducing = false;
    /**
     * Unless allCanReduce is set, photos at positions up to and including this value get no reduce
     * marker in reducing mode; with the default 0, the first photo is protected.
     */
    private int disableReducePosition = 0;
    private boolean allCanReduce = false;

    public PhotoGridViewAdapter(Context context, List<ImageUri> data, boolean operatorAdd, boolean operatorReduce) {
        super();
        this.data = data;
        this.context = context;
        setOperatorReduce(operatorReduce);
        setOperatorAdd(operatorAdd);
        imageLoader = ImageLoader.getInstance();

        // Runs after both operator flags are set, because init reads them to decide which
        // placeholders to append.
        init();

        setViewResource(viewResource);
    }

    //可以增加减号
    public void init() {
        // Clearing first keeps repeated calls from piling up placeholders; e.g. 3 photos with both
        // operators gives 5 entries, with add at 3 and reduce at 4.
        gridData.clear();
        gridData.addAll(data);
        if (isOperatorAdd()) gridData.add(new ImageUri("", ""));
        if (isOperatorReduce()) gridData.add(new ImageUri("", ""));
    }

    public void setDisableReducePosition(int position) {
        disableReducePosition = position;
    }

    public void setAllCanReduce(boolean allCanRecude){
        this.allCanReduce = allCanRecude;
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds gridData before notifying, so getCount reflects the current data and flags.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public ImageUri getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflates with no parent, so the item layout's own root layout params are not
            // applied.
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        System.out.println("grid position = " + position);
        final ImageUri dalex = getItem(position);

        // A cell is bound only when the parent holds exactly position children; any other call
        // returns the view without rebinding it.
        if (parent.getChildCount() == position) {
            // With both operators the last entry is the reduce cell and the one before it is the
            // add cell; e.g. count 5 gives photos at 0 to 2, add at 3 and reduce at 4.
            if (isOperatorAdd() && isOperatorReduce()) {
                if (position == getCount() - 1) { // reduce
                    setReduceItem(view, holder);
                } else if (position == getCount() - 2) { // add
                    setAddItem(view, holder);
                } else {
                    setData(position, view, holder, dalex);
                }
            } else if (isOperatorAdd()) {
                if (position == getCount() - 1) { // add
                    setAddItem(view, holder);
                } else {
                    setData(position, view, holder, dalex);
                }
            } else if (isOperatorReduce()) {
                if (position == getCount() - 1) { // reduce
                    setReduceItem(view, holder);
                } else {
                    setData(position, view, holder, dalex);
                }
            } else {
                setData(position, view, holder, dalex);
            }
        }
        return view;
    }


    public void initItemView(ViewHolder holder, View view) {
        holder.icon = (ImageView) view.findViewById(R.id.item_grid_icon);
        holder.reduce = (ImageView) view.findViewById(R.id.item_grid_reduce);
    }

    /**
     * 给增减布局赋值
     *
     * @param dalex
     */
    public void setData(final int position, View view, ViewHolder holder, final ImageUri dalex) {
        // The background placeholder is set first so a recycled view does not keep its old picture
        // while loading.
        holder.icon.setBackgroundResource(R.drawable.bg_icon_background);
        holder.icon.setImageResource(R.drawable.bg_icon_background);
        // A non-null local uri is loaded through the FILE scheme; otherwise uploadUrl is loaded
        // through the THUM scheme.
        if(dalex.uri!= null) imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(dalex.uri), holder.icon);
        else imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.uploadUrl), holder.icon);
        if (isReducing) {
            if(allCanReduce){
                holder.reduce.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onReduceClick(position, dalex);
                        }
                    }
                });
            }else if (position <= disableReducePosition) {
                // INVISIBLE keeps the marker's space, and the empty listener replaces any listener
                // left on a recycled view, so the tap does nothing.
                holder.reduce.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
            } else {
                holder.reduce.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onReduceClick(position, dalex);
                        }
                    }
                });
            }
        } else {
            // Outside reducing mode the marker takes no space, and a tap reports the clicked view
            // and its position.
            holder.reduce.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * 添加加号
     *
     * @param view
     */
    private void setAddItem(View view, ViewHolder holder) {
        // The image and background are both replaced, because photo cells set both.
        holder.icon.setImageResource(R.drawable.img_grid_add);
        holder.icon.setBackgroundResource(R.drawable.img_grid_add);
        holder.reduce.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While reducing, the add cell only leaves reducing mode; onAddClick fires only in
                // normal mode.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick();
                    }
                }

            }
        });
    }

    /**
     * 添加减号
     *
     * @param view
     */
    private void setReduceItem(View view, ViewHolder holder) {
        holder.icon.setImageResource(R.drawable.img_grid_min);
        holder.icon.setBackgroundResource(R.drawable.img_grid_min);
        holder.reduce.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the mode and redraws all cells, so every photo updates its marker and
                // click behaviour.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Cached in each cell view's tag so recycled views skip findViewById.
     */
    protected class ViewHolder {
        ImageView icon;
        ImageView reduce;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public boolean isOperatorReduce() {
        return operatorReduce;
    }

    public void setOperatorReduce(boolean operatorReduce) {
        this.operatorReduce = operatorReduce;
    }

    public boolean isOperatorAdd() {
        return operatorAdd;
    }

    public void setOperatorAdd(boolean operatorAdd) {
        this.operatorAdd = operatorAdd;
    }

    /**
     * Each callback matches one cell kind: the add cell, a photo in reducing mode, or a photo in
     * normal mode.
     */
    public interface OnGridItemClickListener {
        void onAddClick();

        void onReduceClick(int position, ImageUri dalex);

        void onItemClick(View view, int position);
    }


}
