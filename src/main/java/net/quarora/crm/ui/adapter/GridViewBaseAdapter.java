/*
 * Lays out a grid of contacts followed by optional add and remove cells, and lets the user enter a
 * removal mode. init copies the contacts into gridData and appends one blank ContactDALEx for the
 * add cell and one for the remove cell; notifyDataSetChanged calls init again, so edits to the
 * caller's list show up only after it. getView tells which cell a position is from its place at
 * the end of gridData, and setData, setAddItem and setReduceItem set its look and click listener.
 * Clicks go to the OnGridItemClickListener, while switching removal mode is handled here through
 * isReducing.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;

public class GridViewBaseAdapter extends BaseAdapter {
    List<ContactDALEx> data;
    boolean operatorAdd = false;
    boolean operatorReduce = false;
    Context context;
    /**
     * Contacts plus placeholder cells; getCount, getItem and getView all work on this list, not on
     * data.
     */
    private List<ContactDALEx> gridData = new ArrayList<ContactDALEx>();
    int viewResource;

    public GridViewBaseAdapter(Context context, List<ContactDALEx> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();

        setViewResource(viewResource);
    }

    public void init() {
        gridData.clear();
        gridData.addAll(data);
        // The add placeholder is appended before the remove one, so with both enabled the add cell
        // is second to last and the remove cell last. Example: three contacts give five cells,
        // contacts at 0 to 2, add at 3, remove at 4.
        if (operatorAdd)
            gridData.add(new ContactDALEx());
        if (operatorReduce)
            gridData.add(new ContactDALEx());
    }

    /**
     * Cells at or below this position get no remove badge and ignore clicks in removal mode unless
     * allCanReduce is set; the default of 0 protects the first cell.
     */
    private int disableReducePosition = 0;
    private boolean allCanReduce = false;

    public void setDisableReducePosition(int position) {
        this.disableReducePosition = position;
    }

    public void setAllCanReduce(boolean allCanRecude) {
        this.allCanReduce = allCanRecude;
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public Object getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True while the grid is in removal mode; flipped by the remove cell and cleared by the add
     * cell, each followed by notifyDataSetChanged so every cell is rebound.
     */
    boolean isReducing = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactDALEx dalex = (ContactDALEx) getItem(position);

        // A cell is bound only when the parent currently holds exactly position children; for any
        // other call the inflated or recycled view is returned without new values or listener.
        if (parent.getChildCount() == position) {
            if (operatorAdd && operatorReduce) {
                if (position == getCount() - 1) {
                    setReduceItem(convertView, holder);
                } else if (position == getCount() - 2) {
                    setAddItem(convertView, holder);
                } else {
                    setData(position, convertView, holder, dalex);
                }
            } else if(operatorAdd){
                if (position == getCount() - 1) {
                    setAddItem(convertView, holder);
                } else {
                    setData(position, convertView, holder, dalex);
                }
            }else if(operatorReduce){
                if (position == getCount() - 1) {
                    setReduceItem(convertView, holder);
                } else {
                    setData(position, convertView, holder, dalex);
                }
            }else{
                setData(position, convertView, holder, dalex);
            }
        }

        return convertView;
    }

    /**
     * Does nothing here, so the holder's name, icon and reduce stay null; the binding methods use
     * them, so a subclass must look them up from convertView.
     */
    public void initItemView(ViewHolder holder, View convertView) {

    }


    public void setData(final int position, View convertView, ViewHolder holder, final ContactDALEx dalex) {
        // Both image and background are reset to the default because the view may be recycled from
        // an add or remove cell.
        holder.icon.setBackgroundResource(R.drawable.img_contact_default);
        holder.icon.setImageResource(R.drawable.img_contact_default);

        // In removal mode a click reports onReduceClick with the position and contact instead of
        // onItemClick; the adapter removes nothing itself.
        if (isReducing) {
            if (allCanReduce) {
                holder.reduce.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onReduceClick(position, dalex);
                        }
                    }
                });
            } else {
                if (position <= disableReducePosition) {
                    holder.reduce.setVisibility(View.INVISIBLE);
                    // An empty listener replaces whatever a recycled view had, so a protected cell
                    // can't fire a removal.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    });
                } else {
                    holder.reduce.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (onGridItemClickListener != null) {
                                onGridItemClickListener.onReduceClick(position, dalex);
                            }
                        }
                    });
                }
            }
        } else {
            holder.reduce.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    private void setAddItem(View convertView, ViewHolder holder) {
        holder.icon.setImageResource(R.drawable.img_grid_add);
        holder.icon.setBackgroundResource(R.drawable.img_grid_add);
        holder.name.setText("添加");
        holder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While in removal mode the add cell leaves that mode rather than reporting
                // onAddClick.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else if (onGridItemClickListener != null) {
                    onGridItemClickListener.onAddClick();
                }
            }
        });
    }

    private void setReduceItem(View convertView, ViewHolder holder) {
        holder.icon.setImageResource(R.drawable.img_grid_min);
        holder.icon.setBackgroundResource(R.drawable.img_grid_min);
        holder.name.setText("删除");
        holder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Optional; each callback is skipped while it is null.
     */
    private OnGridItemClickListener onGridItemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public interface OnGridItemClickListener {
        public void onItemClick(int position);

        public void onAddClick();

        public void onReduceClick(int position, ContactDALEx dalex);

        public void onAddResult(List<ContactDALEx> list);

    }

    public class ViewHolder {
        public TextView name;
        public ImageView icon, reduce;

        protected ViewHolder() {
        }
    }
}
