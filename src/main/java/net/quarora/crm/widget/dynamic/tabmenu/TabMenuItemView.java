/*
 * Renders one tab cell as an icon and a text label inflated from a layout. Cells are normally
 * built through the nested Builder, which collects values and passes itself to the private
 * constructor; the same Builder can be kept and reapplied with setBuilder to refresh a recycled
 * cell.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;

public class TabMenuItemView extends RelativeLayout implements View.OnClickListener{

    private ImageView iv_icon;
    private TextView tv_text;
    private TabMenuEvent event;

    /**
     * Only reachable through Builder.create; inflates the layout before applying builder values,
     * since setBuilder needs the child views.
     */
    private TabMenuItemView(Context context, Builder builder) {
        super(context);
        init();
        setBuilder(builder);
    }

    public TabMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Applies label and image only; the builder's event is not copied to the view.
     */
    public void setBuilder(Builder builder){
        setLabel(builder.label);
        setLogo(builder.drawable, builder.logo);
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_dynamicmenu_tab, this);
        findViews();
    }

    private void findViews(){
        iv_icon = (ImageView) findViewById(R.id.dynamictab_iv);
        tv_text = (TextView) findViewById(R.id.dynamictab_text);
    }

    public void setLabel(String label){
        tv_text.setText(label);
    }

    /**
     * Chooses the icon in order: an explicit drawable wins, else a non-empty logo is loaded
     * through ImageLoader with the DYNAMICPLUGIN scheme, else the bg_alpha placeholder is shown.
     * The placeholder branch also replaces an image left on a recycled cell.
     */
    public void setLogo(Drawable drawable, String logo){
        if(drawable != null){
            iv_icon.setImageDrawable(drawable);
        }else if(!TextUtils.isEmpty(logo)){
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DYNAMICPLUGIN.wrap(logo), iv_icon);
        }else{
            iv_icon.setImageResource(R.drawable.bg_alpha);
        }
    }

    public void setOnSelectEvent(TabMenuEvent event){
        this.event = event;
    }

    /**
     * Fires only the event set by setOnSelectEvent; nothing happens when it is null.
     */
    @Override
    public void onClick(View v) {
        if(event != null){
            event.onSelect();
        }
    }

    public static class Builder{
        Context context;
        public Drawable drawable;
        public String label;
        public String logo;
        public TabMenuEvent event;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setResource(Drawable drawable){
            this.drawable = drawable;
            return this;
        }

        /**
         * Resolves the resource id through the builder's context at call time.
         */
        public Builder setResource(int resource){
            this.drawable = context.getResources().getDrawable(resource);
            return this;
        }

        public Builder setLabel(String label){
            this.label = label;
            return this;
        }

        public Builder setEvent(TabMenuEvent event){
            this.event = event;
            return this;
        }

        public Builder setLogo(String logo){
            this.logo = logo;
            return this;
        }

        public TabMenuItemView create(){
            return new TabMenuItemView(context, this);
        }
    }
}
