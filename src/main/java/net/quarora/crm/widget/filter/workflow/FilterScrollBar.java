/*
 * Shows filter options as a horizontal row of labels, each giving the option's group name and
 * display text, with a cancel icon shown only while cancelAble is true. The widget and its adapter
 * hold the same list, and setOptions, addOption and removeOption change it without refreshing, so
 * callers must call notifyDataSetChanged afterwards.
 */
package net.quarora.crm.widget.filter.workflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.widget.HorizontalListView;

public class FilterScrollBar extends HorizontalListView{

    /**
     * Read in getView, so a change only shows after the next notifyDataSetChanged.
     */
    boolean cancelAble = false;

    List<IFilterOption> models = new ArrayList<IFilterOption>();

    public FilterScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // adapter is a field initializer, and those run after super returns and before this line,
        // so it is already built here.
        this.setAdapter(adapter);
    }

    class ScrollBarAdapter extends BaseAdapter {
        /**
         * The same list reference as the outer models until setOptions swaps both. It must be
         * non-null before the row is laid out, since getCount calls size().
         */
        List<IFilterOption> models;

        public ScrollBarAdapter(List<IFilterOption> models){
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public IFilterOption getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item click listeners should rely on the position, not the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filterlabel_scrollbar, null);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_flb_scroll_label);
                holder.optionName = (TextView) convertView.findViewById(R.id.item_flb_scroll_itemname);
                holder.cancelImage = (ImageView) convertView.findViewById(R.id.item_flb_scroll_cancel);
                convertView.setTag(holder);
            }else {
                // Reused rows carry the Holder stored by setTag, which replaces the fresh one made
                // above.
                holder = (Holder) convertView.getTag();
            }
            holder.itemName.setText(getItem(position).getItemName());
            holder.optionName.setText(getItem(position).getFilterContent());
            if(cancelAble){
                holder.cancelImage.setVisibility(View.VISIBLE);
            }else {
                holder.cancelImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder{
            TextView itemName;
            TextView optionName;
            ImageView cancelImage;
        }
    }

    ScrollBarAdapter adapter = new ScrollBarAdapter(models);

    public void setOptions(List<IFilterOption> options){
        // Stores the caller's list itself, so later changes the caller makes to it show in the row
        // after a refresh.
        models = options;
        adapter.models = models;
    }

    public void addOption(IFilterOption option){
        models.add(option);
    }

    public void  removeOption(IFilterOption option){
        models.remove(option);
    }

    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }


    public boolean isCancelAble() {
        return cancelAble;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }
}
