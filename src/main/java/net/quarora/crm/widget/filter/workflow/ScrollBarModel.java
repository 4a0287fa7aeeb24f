/*
 * Declares an empty class, with no fields or methods.
 */
package net.quarora.crm.widget.filter.workflow;

public class ScrollBarModel {
}
