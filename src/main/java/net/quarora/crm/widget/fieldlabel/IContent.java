package net.quarora.crm.widget.fieldlabel;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;

/**
 * A field of a FieldLabelContainer form, described by a FieldDescriptDALEx.
 */
public interface IContent extends IContentLimit {

	/**
	 * The value saved for the field (an id where the field shows a name).
	 */
	String getFieldValue();

	void setFieldValue(String value);

	/**
	 * "" when the field is valid, else the message to show.
	 */
	String fieldValidate();

	FieldDescriptDALEx getFieldDescript();

	void setFieldDescript(FieldDescriptDALEx descript);

	void setFieldHint(String hint);

	/**
	 * Fills the field from the values a business card or phone contact has for it.
	 */
	void setVCardValue(String[] vcardValue);
}
