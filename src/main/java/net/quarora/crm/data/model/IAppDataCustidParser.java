/*
 * Yields an insertion-ordered string map of app data ids and names.
 */
package net.quarora.crm.data.model;

import java.util.LinkedHashMap;

public interface IAppDataCustidParser {
    public LinkedHashMap<String, String> parseAppDataCustId();
}
