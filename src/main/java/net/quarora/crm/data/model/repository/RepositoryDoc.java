package net.quarora.crm.data.model.repository;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.dalex.RepositoryFileDALEx;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;

/**
 * A document of the repository, adapted to the downloader model (keyed by its xwid) as
 * BizDocument adapts a business document.
 */
public class RepositoryDoc extends RepositoryFile implements IDownloadBeanModel {

    /**
     * -1 marks the icon as not yet resolved; it is looked up once and then reused.
     */
    private int mIconResId = -1;

    public RepositoryDoc(RepositoryFileDALEx file) {
        super(file);
    }

    @Override
    public boolean isDir() {
        return false;
    }

    public String getFileId() {
        return mFile.getFileId();
    }

    public int getIconResId() {
        // Not synchronized: two threads may both look it up, but they get the same value.
        if (mIconResId == -1) {
            mIconResId = DocType.ofType(mFile.getXwextension()).getResId();
        }
        return mIconResId;
    }

    public String getDocumentName() {
        return mFile.getXwname();
    }

    /**
     * The date part of the update time, e.g. "2015-03-01 10:20" gives "2015-03-01".
     */
    public String getUpdateTime() {
        String time = mFile.getXwupdatetime();
        // A time with no space gives the whole string; a null time gives an empty one.
        return time == null ? "" : time.split(" ")[0];
    }

    public String getSize() {
        return mFile.getUnitedSize();
    }

    public int getDownloadCount() {
        return mFile.getXwdownloadcount();
    }

    public int getPraiseCount() {
        return mFile.getXwsupportcount();
    }

    /**
     * 0 when no download record exists for this document yet.
     */
    public int getDownloadState() {
        // Read from the database on every call, so a list of documents queries once per row.
        DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById(mFile.getXwid());
        return bean == null ? 0 : bean.getDownloadstate();
    }

    @Override
    public String getBeanId() {
        return mFile.getXwid();
    }

    /**
     * The stored record when there is one, so earlier download progress is kept; otherwise an
     * unsaved record made from the document.
     */
    @Override
    public DownloadBeanDALEx getDownloadBean() {
        // Looked up by xwid, the same key getBeanId returns, so the record and the document stay
        // paired.
        DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById(mFile.getXwid());
        if (bean == null) {
            bean = new DownloadBeanDALEx();
            bean.setBeanId(mFile.getXwid());
            bean.setXwname(mFile.getXwname());
            bean.setXwurl(mFile.getXwurl());
            bean.setXwextension(mFile.getXwextension());
            bean.setXwuploadtime(mFile.getXwupdatetime());
            bean.setXwsize(mFile.getXwsize());
            bean.setXwdownloadcount(mFile.getXwdownloadcount());
            bean.setPath(CrmAppContext.BIZDOCPATH);
        }
        return bean;
    }
}
