package net.quarora.crm.widget.fieldlabel;

/**
 * The limits a form field takes from its description; each returns the field for chaining.
 */
public interface IContentLimit {

	IContentLimit setFieldReadOnly(boolean isReadOnly);

	IContentLimit setFieldMaxLength(int maxLength);

	IContentLimit setFieldAllowEmpty(boolean isAllowEmpty);
}
