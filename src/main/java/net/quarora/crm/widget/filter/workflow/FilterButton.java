/*
 * A compound view that inflates a text label, an icon and an arrow into itself and switches their
 * look between two states. Text color and icon come from two-element arrays: index 1 is used when
 * the button is selected and index 0 when it is not. The arrow shows the gray drawable (index 0)
 * or the blue one (index 1), depending on whether it is showing. Values come either from XML
 * attributes or from the nested Builder. Both constructors inflate first and then call initView,
 * which finds the child views and applies the stored text, selected flag and arrow flag.
 */
package net.quarora.crm.widget.filter.workflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class FilterButton extends RelativeLayout {

    private TextView txt;
    private ImageView icon, arrow;

    /**
     * Index 1 holds the selected-state value and index 0 the unselected one, for both the icon
     * resource and the text color.
     */
    private int[] mSelectedResource = new int[2];
    private int[] mSelectedColor = new int[2];

    private int[] mArrowShowing = new int[]{R.drawable.conditionsearch_gray_arrow, R.drawable.conditionsearch_blue_arrow};

    private String mText = "";
    private boolean selected = false, showing = false;

    public FilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_filter_button, this);

        // Attributes are read by raw index into the styleable array, so these numbers depend on
        // the attribute order in that styleable: 0 and 1 are the selected and unselected images, 2
        // and 3 the selected and unselected colors, 4 the arrow flag, 5 the text and 6 the
        // selected flag. Absent entries fall back to 0 or false, and the text to null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FilterButton, 0, 0);//从属性集中获取我们定义的属性值
        try {
            mSelectedResource[1] = ta.getResourceId(0, 0);
            mSelectedResource[0] = ta.getResourceId(1, 0);
            mSelectedColor[1] = ta.getInteger(2, 0);
            mSelectedColor[0] = ta.getInteger(3, 0);

            mText = ta.getString(5);
            selected = ta.getBoolean(6, false);
            showing = ta.getBoolean(4, false);
        } finally {
            // Recycled in finally so the array is released even when a read throws.
            ta.recycle();
        }
        initView();
    }

    /**
     * Always starts unselected with the arrow hidden. The builder's arrays are assigned, not
     * copied, so later setTextColor or setImage calls on the same Builder change this button's
     * values too. Those changes only appear on the next setSelected.
     */
    private FilterButton(Context context, Builder builder) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_filter_button, this);

        mSelectedColor = builder.mSelectedColor;
        mSelectedResource = builder.mSelectedResource;
        mText = builder.mText;
        selected = false;
        showing = false;

        initView();
    }


    /**
     * Must run after inflation. setText, setSelected and setArrow dereference the child views, so
     * calling them earlier would throw NullPointerException.
     */
    private void initView() {
        txt = (TextView) findViewById(R.id.filter_button_text);
        icon = (ImageView) findViewById(R.id.filter_button_image);
        arrow = (ImageView) findViewById(R.id.filter_button_arrow);

        setText(mText);
        setSelected(selected);
        setArrow(showing);
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
        txt.setText(mText);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (selected) {
            txt.setTextColor(mSelectedColor[1]);
            icon.setImageResource(mSelectedResource[1]);
        } else {
            txt.setTextColor(mSelectedColor[0]);
            icon.setImageResource(mSelectedResource[0]);
        }
    }

    public void setArrow(boolean showing) {
        this.showing = showing;
        if (showing) {
            arrow.setImageResource(mArrowShowing[1]);
        } else {
            arrow.setImageResource(mArrowShowing[0]);
        }
    }


    /**
     * Chainable setters. Each pair setter writes the selected value to index 1 and the unselected
     * one to index 0, matching setSelected. The defaults are the gray and blue sort icons and
     * colors.
     */
    class Builder {

        public View contentView;

        public String mText;

        public int[] mSelectedResource = new int[]{R.drawable.conditionsearch_gray_sort, R.drawable.conditionsearch_blue_sort};
        public int[] mSelectedColor = new int[]{R.color.gray_font_2, R.color.blue_crm};

        public Builder() {

        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setTextColor(int selected, int unselected) {
            mSelectedColor[1] = selected;
            mSelectedColor[0] = unselected;
            return this;
        }

        public Builder setImage(int selected, int unselected) {
            mSelectedResource[1] = selected;
            mSelectedResource[0] = unselected;
            return this;
        }

        public FilterButton create(Context context) {
            return new FilterButton(context, this);
        }

    }

}
