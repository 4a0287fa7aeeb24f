/*
 * A tab item that inflates item_dynamicmenu_tab into itself and fills its label and icon from the
 * BusinessDynamicMenuTab XML attributes.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * 商机动态：底部tab
 * 
 */
public class BusinessDynamicMenuTab extends RelativeLayout {


	private ImageView iv_icon;
	private TextView tv_text;

	public BusinessDynamicMenuTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_dynamicmenu_tab, this);
		this.iv_icon = (ImageView)findViewById(R.id.dynamictab_iv);
		this.tv_text = (TextView)findViewById(R.id.dynamictab_text);
		
		// 0: 文字, 1: 图标
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BusinessDynamicMenuTab);
		// Index 0 is the text and index 1 the icon, following the declared styleable order; a
		// missing icon leaves the layout's default image in place.
		String text = ta.getString(0);
		Drawable drawable = ta.getDrawable(1);
		ta.recycle();
		
		this.tv_text.setText(text);
		if(drawable != null){
			this.iv_icon.setImageDrawable(drawable);
		}
	}


	
	
	
}
