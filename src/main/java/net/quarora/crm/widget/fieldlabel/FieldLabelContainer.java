package net.quarora.crm.widget.fieldlabel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.content.ContentAddress;
import net.quarora.crm.widget.fieldlabel.content.ContentBirthday;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessDelayStatus;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessOpporsource;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessPurchasemode;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessReportStatus;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessStatus;
import net.quarora.crm.widget.fieldlabel.content.ContentContact;
import net.quarora.crm.widget.fieldlabel.content.ContentContactType;
import net.quarora.crm.widget.fieldlabel.content.ContentCustLevel;
import net.quarora.crm.widget.fieldlabel.content.ContentCustScale;
import net.quarora.crm.widget.fieldlabel.content.ContentCustStatus;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerManager;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerName;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentDate;
import net.quarora.crm.widget.fieldlabel.content.ContentDivide;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;
import net.quarora.crm.widget.fieldlabel.content.ContentIconName;
import net.quarora.crm.widget.fieldlabel.content.ContentLine;
import net.quarora.crm.widget.fieldlabel.content.ContentMobilePhone;
import net.quarora.crm.widget.fieldlabel.content.ContentMultiSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentOther;
import net.quarora.crm.widget.fieldlabel.content.ContentProduct;
import net.quarora.crm.widget.fieldlabel.content.ContentRegion;
import net.quarora.crm.widget.fieldlabel.content.ContentSellStage;
import net.quarora.crm.widget.fieldlabel.content.ContentSex;
import net.quarora.crm.widget.fieldlabel.content.ContentSingleSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentSuperiorCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentTelephone;
import net.quarora.crm.widget.fieldlabel.content.ContentText;
import net.quarora.crm.widget.fieldlabel.content.ContentTextArea;
import net.quarora.crm.widget.fieldlabel.content.ContentTextInteger;

/**
 * A form built from field descriptions: one content view per visible field, chosen by the
 * field's name for the fixed fields that need their own picker, else by its control type. Fields
 * of type 2 are the expand fields, the others the fixed ones.
 */
public class FieldLabelContainer extends LinearLayout {

	public enum Mode {
		ADD, EDIT, INFO
	}

	/**
	 * Field type of an expand field (kept in the entity's expand field table).
	 */
	private static final int FIELDTYPE_EXPAND = 2;

	private Mode mode = Mode.ADD;
	private Map<String, IContent> labels = new LinkedHashMap<String, IContent>();

	public FieldLabelContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public FieldLabelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * ADD and EDIT take each field's own read-only flag; INFO shows every field read-only. Set it
	 * before addLabel.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void addLabel(List<FieldDescriptDALEx> descripts) {
		addLabel(descripts, true);
	}

	/**
	 * Adds a row per visible field, in the given order; showDivide false leaves out the dividing
	 * gaps (control type 15) between groups of rows.
	 */
	public void addLabel(List<FieldDescriptDALEx> descripts, boolean showDivide) {
		if (descripts == null) return;
		Context context = getContext();
		for (FieldDescriptDALEx descript : descripts) {
			if (descript.getXwoptisvisible() == 0) continue;
			int type = descript.getXwcontroltype();
			if (type == ContentDivide.FieldType) {
				if (showDivide) addView(new ContentDivide(context));
				continue;
			}
			if (type == ContentLine.FieldType) {
				addView(new ContentLine(context));
				continue;
			}
			IContent content = createContent(context, descript);
			content.setFieldDescript(descript);
			if (mode == Mode.INFO) {
				content.setFieldReadOnly(true);
			}
			labels.put(descript.getXwfieldname(), content);
			addView((View) content);
		}
	}

	private IContent createContent(Context context, FieldDescriptDALEx descript) {
		String name = descript.getXwfieldname();
		if ("xwcustid".equals(name)) return new ContentCustomerSelect(context);
		if ("xwsuperiorid".equals(name)) return new ContentSuperiorCustomerSelect(context);
		if ("xwopporid".equals(name)) return new ContentBusinessSelect(context);
		if ("xwcustname".equals(name)) return new ContentCustomerName(context);
		if ("xwcontactname".equals(name)) return new ContentIconName(context);
		if ("xwimagepath".equals(name) || "xwheadphoto".equals(name)) return new ContentIcon(context);
		if ("xwmanager".equals(name)) return new ContentCustomerManager(context);
		if ("xwprincipal".equals(name) || "xwcreateby".equals(name) || "xwupdateby".equals(name)) return new ContentContact(context);
		if ("xwcontacttype".equals(name)) return new ContentContactType(context);
		if ("xwsex".equals(name)) return new ContentSex(context);
		if ("xwbirthday".equals(name)) return new ContentBirthday(context);
		if ("xwcustlevelid".equals(name)) return new ContentCustLevel(context);
		if ("xwscaleid".equals(name)) return new ContentCustScale(context);
		if ("xwcuststatus".equals(name)) return new ContentCustStatus(context);
		if ("xwsalestageid".equals(name)) return new ContentSellStage(context);
		if ("xwproductid".equals(name)) return new ContentProduct(context);
		if ("xwopporsource".equals(name)) return new ContentBusinessOpporsource(context);
		if ("xwopporpurchasemode".equals(name)) return new ContentBusinessPurchasemode(context);
		if ("xwopporreportstatus".equals(name)) return new ContentBusinessReportStatus(context);
		if ("xwoppordelaytatus".equals(name)) return new ContentBusinessDelayStatus(context);
		if ("xwstatus".equals(name)) return new ContentBusinessStatus(context);
		if ("xwaddress".equals(name)) return new ContentAddress(context);
		if ("xwregionid".equals(name)) return new ContentRegion(context);
		if ("xwmobile".equals(name)) return new ContentMobilePhone(context);
		if ("xwtelephone".equals(name) || "xwfax".equals(name)) return new ContentTelephone(context);

		switch (descript.getXwcontroltype()) {
			case ContentText.FieldType:
				return new ContentText(context);
			case ContentSingleSelect.FieldType:
				return new ContentSingleSelect(context);
			case ContentMultiSelect.FieldType:
				return new ContentMultiSelect(context);
			case ContentTextArea.FieldType:
				return new ContentTextArea(context);
			case ContentTextInteger.FieldType:
				return new ContentTextInteger(context);
			case 6: {
				// Decimal number.
				ContentText content = new ContentText(context);
				content.setViewByType(LabelEditText.TYPE_DECIMAL);
				return content;
			}
			case ContentDate.FieldType:
				return new ContentDate(context);
			case ContentTelephone.FieldType:
				return new ContentTelephone(context);
			case 9:
				return new ContentMobilePhone(context);
			case 10: {
				// E-mail.
				ContentText content = new ContentText(context);
				content.setViewByType(LabelEditText.TYPE_EMAIL);
				return content;
			}
			case ContentProduct.FieldType:
				return new ContentProduct(context);
			case ContentSellStage.FieldType:
				return new ContentSellStage(context);
			case ContentCustScale.FieldType:
				return new ContentCustScale(context);
			case ContentAddress.FieldType:
				return new ContentAddress(context);
			case ContentCustLevel.FieldType:
				return new ContentCustLevel(context);
			default:
				return new ContentOther(context);
		}
	}

	public IContent getLabel(String fieldname) {
		return labels.get(fieldname);
	}

	public List<IContent> getAllLabel() {
		return new ArrayList<IContent>(labels.values());
	}

	public void clear() {
		removeAllViews();
		labels.clear();
	}

	/**
	 * Fills the fields whose names the map has; other fields keep their values.
	 */
	public void setFieldValue(Map<String, String> values) {
		if (values == null) return;
		for (Map.Entry<String, IContent> entry : labels.entrySet()) {
			if (values.containsKey(entry.getKey())) {
				String value = values.get(entry.getKey());
				entry.getValue().setFieldValue(value == null ? "" : value);
			}
		}
	}

	public void setFieldValue(BizCustContactDALEx contact) {
		if (contact == null) return;
		setFieldValue(contact.getAnnotationFieldValue());
	}

	/**
	 * The value of a field, or null when the form has no such field.
	 */
	public String getFieldValue(String fieldname) {
		IContent content = labels.get(fieldname);
		return content == null ? null : content.getFieldValue();
	}

	public Map<String, String> getFixFieldValue() {
		return collect(false);
	}

	public Map<String, String> getExpandFieldValue() {
		return collect(true);
	}

	private Map<String, String> collect(boolean expand) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, IContent> entry : labels.entrySet()) {
			FieldDescriptDALEx descript = entry.getValue().getFieldDescript();
			boolean isExpand = descript != null && descript.getXwfieldtype() == FIELDTYPE_EXPAND;
			if (isExpand == expand) {
				result.put(entry.getKey(), entry.getValue().getFieldValue());
			}
		}
		return result;
	}

	/**
	 * The message of the first field that is not valid, or "" when all are.
	 */
	public String validate() {
		for (IContent content : labels.values()) {
			if (content instanceof View && ((View) content).getVisibility() != View.VISIBLE) continue;
			String message = content.fieldValidate();
			if (!TextUtils.isEmpty(message)) {
				return message;
			}
		}
		return "";
	}
}
