/*
 * A drop-down panel with two sort choices and a dimmed backdrop. Tapping a choice stores the
 * matching constant in sortType, colors that choice's label as selected and the other as
 * unselected, and calls Event.onSubmit. Tapping the backdrop calls onSubmit without changing the
 * choice. onShowView and onDismissView only slide the root panel in or out; making the view itself
 * visible or gone is left to the caller.
 */
package net.quarora.crm.widget.filter.workflow;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class FilterOrderView extends LinearLayout implements View.OnClickListener, IFilterContainer {

    /**
     * The two values the click handler stores in sortType, and therefore what getSortType reports.
     */
    public static final String LAST_MODIFY = "最新处理", LAST_CREATE = "最新创建";
    private Event event;

    /**
     * Starts as LAST_MODIFY, which is why init colors the update label as selected.
     */
    private String sortType = LAST_MODIFY;

    private LinearLayout root;
    private LinearLayout btn_create, btn_update;
    private View alphaView;
    private TextView txt_update, txt_create;

    private int selectedColor;
    private int unSelectedColor;

    public FilterOrderView(Context context) {
        super(context);
        init(context);
    }

    Animation anim_alpha_in, anim_alpha_out, anim_translate_topin, anim_translate_topout;

    public FilterOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onShowView() {
        root.startAnimation(anim_translate_topin);
    }

    @Override
    public void onDismissView() {
        root.startAnimation(anim_translate_topout);
    }

    /**
     * The layout must be inflated before the findViewById calls, and the colors resolved before
     * the initial highlight is applied.
     */
    private void init(Context context) {
        anim_alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_in);
        anim_alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_out);
        anim_translate_topin = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topin);
        anim_translate_topout = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topout);

        Resources rs = context.getResources();
        selectedColor = rs.getColor(R.color.blue);

        unSelectedColor = rs.getColor(R.color.gray_font_2);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_filter_order, this);
        alphaView = findViewById(R.id.filter_order_alphaview);
        root = (LinearLayout) findViewById(R.id.filter_order_root);
        btn_create = (LinearLayout) findViewById(R.id.filter_order_create);
        btn_update = (LinearLayout) findViewById(R.id.filter_order_update);
        txt_update = (TextView) findViewById(R.id.filter_order_updatetxt);
        txt_create = (TextView) findViewById(R.id.filter_order_createtxt);

        txt_update.setTextColor(selectedColor);

        alphaView.setOnClickListener(this);
        btn_create.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; init registers this listener on the backdrop, the
        // update row and the create row.
        switch (v.getId()) {
            case R.id.filter_order_alphaview:
                if (event != null) {
                    event.onSubmit();
                }
                break;
            case R.id.filter_order_update:
                sortType = LAST_MODIFY;

                txt_update.setTextColor(selectedColor);
                txt_create.setTextColor(unSelectedColor);

                if (event != null) {
                    event.onSubmit();
                }
                break;
            case R.id.filter_order_create:
                // Example: tapping the create row stores LAST_CREATE, colors the create text as
                // selected and the update text as unselected, then submits.
                sortType = LAST_CREATE;

                txt_update.setTextColor(unSelectedColor);
                txt_create.setTextColor(selectedColor);
                if (event != null) {
                    event.onSubmit();
                }
                break;

            default:
                break;
        }
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getSortType() {
        return sortType;
    }

    /**
     * Only stores the value. The label colors are not updated, so after this call they can show a
     * different choice than getSortType returns.
     */
    public void setSortType(String type) {
        this.sortType = type;
    }

    /**
     * Only onSubmit is called from this class.
     */
    public static interface Event {
        void onCancel();

        void onSubmit();
    }

}
