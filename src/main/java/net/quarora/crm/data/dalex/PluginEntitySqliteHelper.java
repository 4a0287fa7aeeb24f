/*
 * Declares an empty class with no fields or methods.
 */
package net.quarora.crm.data.dalex;

public class PluginEntitySqliteHelper {
}
