/*
 * A single-select field whose options are the locally stored sales stages, loaded when the
 * descriptor is set.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentSellStage extends ContentSingleSelect {
	
	public final static int FieldType = 13;

	public ContentSellStage(Context context) {
		super(context);
	}
	
	public void setFieldDescript(FieldDescriptDALEx descript){
		super.setFieldDescript(descript);
		
		List<BusinessstageinfoDALEx> stage = BusinessstageinfoDALEx.get().queryAll();
		
		// With no stored stages, nothing is added to the list, not even the leading entry with an
		// empty value and id.
		if(stage.size() != 0){
			selectItems.add(new SingleOptionItem("无", "", ""));
			for(BusinessstageinfoDALEx s : stage) {
				selectItems.add(new SingleOptionItem(s.getXwstagename(), s.getXwstagename(), s.getXwopporstageid()));
			}
		}
	}

}
