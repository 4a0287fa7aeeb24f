package net.quarora.crm.util.breakpointdownloader.download;

import net.quarora.crm.data.dalex.DownloadBeanDALEx;

/**
 * A document that the breakpoint downloader can fetch: its download record is keyed by the bean
 * id.
 */
public interface IDownloadBeanModel {

    /**
     * The id of the download record, the document's own id.
     */
    String getBeanId();

    /**
     * The stored download record, or a new unsaved one made from the document.
     */
    DownloadBeanDALEx getDownloadBean();
}
