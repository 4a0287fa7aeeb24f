/*
 * Hosts a drop-down grid of tab entries over a tappable dimmed backdrop, animating both in on show
 * and out on dismiss. The entries live in one list that the inner adapter reads directly, so every
 * add, remove or clear edits that list and then notifies the adapter to redraw. Picking a cell
 * dismisses the menu first and then fires the entry's select callback; tapping the backdrop only
 * dismisses.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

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
import net.quarora.crm.widget.NoScrollGridView;

public class TabMenuContainer extends LinearLayout {

    private LinearLayout root;
    private NoScrollGridView gridview;
    private View alphaView;

    private List<ITabMenuModel> gridtabs = new ArrayList<ITabMenuModel>();
    private TabAdapter adapter;
    /**
     * Tracks the open state reported by isShown, set before the animations start rather than when
     * they end.
     */
    private boolean isNavShown = false;

    /**
     * Animations are loaded at field initialisation, which runs after the super constructor, so
     * getContext already returns the view's context here.
     */
    Animation anim_alpha_in = AnimationUtils.loadAnimation(getContext(),R.anim.anim_alaph_in);
    Animation anim_alpha_out = AnimationUtils.loadAnimation(getContext(),R.anim.anim_alaph_out);
    Animation anim_translate_topin = AnimationUtils.loadAnimation(getContext(),R.anim.anim_translate_topin);
    Animation anim_translate_topout = AnimationUtils.loadAnimation(getContext(),R.anim.anim_translate_topout);

    public TabMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tabmenu, this);
        root = (LinearLayout)findViewById(R.id.tabmenu_root);
        gridview = (NoScrollGridView)findViewById(R.id.tabmenu_gridview);
        alphaView = findViewById(R.id.tabmenu_alphaview);
        alphaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter keeps a reference to this same list rather than a copy, which is why the tab
        // methods below only need notifyDataSetChanged.
        adapter = new TabAdapter(context, gridtabs);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Dismissal comes first so the menu closes even if the model lookup or the
                // callback throws; any exception is printed and swallowed.
                dismiss();
                ITabMenuModel model = (ITabMenuModel) parent.getItemAtPosition(position);
                if (model != null){
                    TabMenuEvent event = model.getEvent();
                    if(event != null){
                        event.onSelect();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean isShown() {
        return isNavShown;
    }

    public void show(){
        isNavShown = true;
        alphaView.startAnimation(anim_alpha_in);
        root.startAnimation(anim_translate_topin);
        setVisibility(VISIBLE);
    }
    public void dismiss(){
        isNavShown = false;
        alphaView.startAnimation(anim_alpha_out);
        root.startAnimation(anim_translate_topout);
        setVisibility(GONE);
    }

    /**
     * Appends only entries whose id is not already in the list, keeping existing order. The id map
     * is built once beforehand and not updated in the loop, so duplicates inside the incoming list
     * all pass: with existing ids {A} and incoming [A, B, B], B is added twice.
     */
    public void addTabs(List<ITabMenuModel> tabs){
        Map<String, ITabMenuModel> idMaps = new HashMap<String, ITabMenuModel>();
        for(ITabMenuModel model: gridtabs){
            idMaps.put(model.getModelId(), model);
        }
        for(ITabMenuModel model: tabs){
            if(!idMaps.containsKey(model.getModelId())){
                gridtabs.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void removeTabs(List<ITabMenuModel> tabs){
        Map<String, ITabMenuModel> idMaps = new HashMap<String, ITabMenuModel>();
        for(ITabMenuModel model: gridtabs){
            idMaps.put(model.getModelId(), model);
        }
        for(ITabMenuModel model: tabs){
            if(idMaps.containsKey(model.getModelId())){
                // List.remove matches by equals on the passed object, so the id check only gates
                // the call; the entry removed is the first one equal to the argument, not the
                // first with that id.
                gridtabs.remove(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clearTabs(){
        gridtabs.clear();
        adapter.notifyDataSetChanged();
    }

    class TabAdapter extends BaseAdapter {
        List<ITabMenuModel> gridtabs;
        Context context;

        public TabAdapter(Context context, List<ITabMenuModel> gridtabs) {
            this.gridtabs = gridtabs;
            this.context = context;
        }

        @Override
        public int getCount() {
            return gridtabs.size();
        }

        @Override
        public ITabMenuModel getItem(int position) {
            return gridtabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabMenuItemView.Builder builder = null;
            TabMenuItemView itemView = null;

            // A new cell keeps its Builder as the view tag so a recycled cell can be refilled with
            // the next model's values and reapplied via setBuilder.
            if(convertView == null){
                builder = new TabMenuItemView.Builder(context);
                itemView = builder.create();
                itemView.setTag(builder);
                convertView = itemView;
            }else{
                builder = (TabMenuItemView.Builder) convertView.getTag();
            }
            ITabMenuModel model = getItem(position);
            builder.setLabel(model.getLabel());
            builder.setResource(model.getDrawable());
            builder.setEvent(model.getEvent());
            builder.setLogo(model.getLogo());
            ((TabMenuItemView) convertView).setBuilder(builder);
            return convertView;
        }
    }

}
