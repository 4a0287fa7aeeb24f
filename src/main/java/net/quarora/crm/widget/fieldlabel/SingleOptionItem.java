package net.quarora.crm.widget.fieldlabel;

/**
 * One option of a single-select field: its label in the list, the text shown once chosen and
 * the code saved as the field's value.
 */
public class SingleOptionItem {

	public final String text;
	public final String value;
	/**
	 * Saved as the field's value; ContentSingleSelect matches a stored value against this, not
	 * against text or value.
	 */
	public final String code;

	public SingleOptionItem(String text, String value, String code) {
		this.text = text;
		this.value = value;
		this.code = code;
	}
}
