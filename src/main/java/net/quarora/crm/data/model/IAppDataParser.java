/*
 * Yields app data as an insertion-ordered label-to-value map for display.
 */
package net.quarora.crm.data.model;

import java.util.LinkedHashMap;

public interface IAppDataParser {
    public LinkedHashMap<String, String> parseAppData();
}
