/*
 * A drop-down title menu that shows ITitleMenuModel rows in a non-scrolling list. Items are held
 * in one list that is shared by reference with the adapter, so every change is followed by
 * notifyDataSetChanged. On a click, or when an added item arrives already selected, the menu moves
 * the selection, updates the host activity's title label and fires the row's TitleMenuEvent.
 * lastSelectModel remembers the current selection, so the next click can return that item to its
 * normal state first.
 */
package net.quarora.crm.widget.titlemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.NoScrollListView;

public class TitleMenuContainer extends LinearLayout{

    private NoScrollListView listview;
    private MenuAdapter adapter;

    /**
     * The adapter keeps this same list instance, so it must be mutated in place and never
     * reassigned.
     */
    private List<ITitleMenuModel> models = new ArrayList<ITitleMenuModel>();

    private ITitleMenuModel lastSelectModel;

    public TitleMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_titlemenu_container, this);
        listview = (NoScrollListView)findViewById(R.id.titlemenu_container_listview);
        adapter = new MenuAdapter(context, models);
        listview.setAdapter(adapter);

        // The listener casts the context to BasicSherlockActivity, so it is attached only when
        // that cast will succeed.
        if(getContext() instanceof BasicSherlockActivity)
            listview.setOnItemClickListener(itemClickListener);
    }
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * getContext() is already set here and itemClickListener is non-null when the body attaches
     * it.
     */
    Animation anim_alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_in);
    Animation anim_alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_out);
    Animation anim_translate_topin = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topin);
    Animation anim_translate_topout = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topout);

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                BasicSherlockActivity activity = (BasicSherlockActivity)getContext();
                activity.dismissMenu();
                // The previous selection is cleared and notified first; clicking the already
                // selected row therefore fires onNormal and then onSelect on that same model.
                if(getLastSelectModel() != null){
                    getLastSelectModel().setSelected(false);
                    TitleMenuEvent event = getLastSelectModel().getEvent();
                    if(event != null)
                        event.onNormal();
                }
                ITitleMenuModel model = models.get(position);
                if(model != null){
                    model.setSelected(true);
                    setLastSelectModel(model);
                    activity.getTitleMenuLabel().setTitle(model.getText());
                    TitleMenuEvent event = model.getEvent();
                    if(event != null)
                        event.onSelect();
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Because the list is cleared first, no incoming item is skipped as a duplicate of an earlier
     * item.
     */
    public void setItems(List<ITitleMenuModel> items){
        models.clear();
        addItems(items);
    }

    public void addItems(List<ITitleMenuModel> items){
        // Ids are checked only against items present before the call; for example, existing [a, b]
        // plus incoming [b, c] adds only c. The map is not updated inside the loop, so two new
        // items with the same id are both added.
        Map<String, ITitleMenuModel> idMaps = new HashMap<String, ITitleMenuModel>();

        for(ITitleMenuModel model:models)
            idMaps.put(model.getModelId(), model);

        for (ITitleMenuModel mo:items){
            if(!idMaps.containsKey(mo.getModelId())) {
                models.add(mo);
                // If several new items are selected, each one fires onSelect and the last one
                // becomes lastSelectModel; earlier selections are not cleared.
                if (mo.isSelected()) {
                    if (getContext() instanceof BasicSherlockActivity)
                        ((BasicSherlockActivity) getContext()).getTitleMenuLabel().setTitle(mo.getText());
                    setLastSelectModel(mo);
                    if (mo.getEvent() != null)
                        mo.getEvent().onSelect();
                } else {
                    if (mo.getEvent() != null)
                        mo.getEvent().onNormal();
                }
            }
        }
        // The adapter is notified once, after the whole batch has been added.
        adapter.notifyDataSetChanged();
    }

    public void clearItems(){
        models.clear();
        adapter.notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter{

        Context context;
        List<ITitleMenuModel> models;
        /**
         * It defaults to false and is passed to every row's builder through setTotal.
         */
        boolean ignoreTotal;

        public MenuAdapter(Context context, List<ITitleMenuModel> models) {
            this.models = models;
            this.context = context;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public ITitleMenuModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must rely on position rather than id.
            return 0;
        }

        public void setIgnoreTotal(boolean ignoreTotal){
            this.ignoreTotal = ignoreTotal;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleMenuItemView.Builder builder;
            // Each new row view stores its builder as a tag, and recycled views reuse that builder
            // instead of creating another.
            if(convertView == null){
                //创建
                builder = new TitleMenuItemView.Builder(context);
                convertView = builder.create();
                convertView.setTag(builder);
            }
            else
                builder = (TitleMenuItemView.Builder)convertView.getTag();

            ITitleMenuModel model = getItem(position);
            builder.setSelected(model.isSelected());
            builder.setText(model.getText());
            builder.setTotal(model.getTotal(), ignoreTotal);
            builder.setEvent(model.getEvent());
            builder.setUnread(model.getUnread());
            ((TitleMenuItemView)convertView).setBuilder(builder);

            return convertView;
        }
    }

    /**
     * Both accessors synchronize on the container instance.
     */
    public synchronized ITitleMenuModel getLastSelectModel() {
        return lastSelectModel;
    }

    public synchronized void setLastSelectModel(ITitleMenuModel lastSelectModel) {
        this.lastSelectModel = lastSelectModel;
    }

    /**
     * 隐藏TotalCount
     * */
    public void setIgnoreTotal(boolean ignoreTotal) {
        // The notify call makes the visible rows redraw with the new flag.
        adapter.setIgnoreTotal(ignoreTotal);
        adapter.notifyDataSetChanged();
    }
}
