/*
 * Declares one method through which an implementer returns a navigation label string.
 */
package net.quarora.crm.widget.repository;

public interface NavigateAble {
    public String getNavigateLabel();
}
