/*
 * Callback whose execute receives an event code and an argument.
 */
package net.quarora.crm.util;

public interface BasicUIEvent {
   public void execute(int mes, Object obj);
}
