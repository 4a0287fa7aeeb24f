/*
 * Wraps one BizDocumentDALEx record for display and, through IDownloadBeanModel, for the
 * breakpoint downloader. Display getters read straight from the wrapped record. The download
 * methods look up DownloadBeanDALEx by the document id to find any stored download for it.
 * getDownloadBean returns that stored bean when one exists, otherwise a new one filled from the
 * document.
 */
package net.quarora.crm.data.model;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDocumentDALEx;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;

public class BizDocument implements IDownloadBeanModel {

    private BizDocumentDALEx mDocument;
    /**
     * -1 marks the icon as not yet resolved; getIconResId resolves it from the file extension
     * through DocType, and if DocType itself yields -1 the lookup repeats on each call.
     */
    private int mIconResId = -1;

    public BizDocument(BizDocumentDALEx document) {
        mDocument = document;
    }


    public String getFileId() {
        return mDocument == null ? null : mDocument.getFileId();
    }

    public String getUploader() {
        return mDocument.getXwuploadname();
    }


    public int getIconResId() {
        if (mIconResId == -1) {
            loadIconResId();
        }
        return mIconResId;
    }

    private void loadIconResId() {
        mIconResId = DocType.ofType(mDocument.getXwextension()).getResId();
    }


    public String getDocumentName() {
        return mDocument.getXwtitle();
    }

    public String getUpdateTime() {
        // Keeps the text before the first space, so "day time" gives "day"; a value without a
        // space is returned whole.
        return mDocument.getXwuploadtime().split(" ")[0];
    }


    public String getSize() {
        return mDocument.getUnitedSize();
    }

    public int getDownloadCount() {
        return mDocument.getXwdownloadcount();
    }


    public int getDownloadState() {
        // 0 stands for no stored download; otherwise the stored bean's own state is returned.
        return DownloadBeanDALEx.get().isExist(mDocument.getXwdocumentid()) ? DownloadBeanDALEx.get().queryById(mDocument.getXwdocumentid()).getDownloadstate() : 0;
    }


    @Override
    public String getBeanId() {
        return mDocument.getXwdocumentid();
    }

    @Override
    public DownloadBeanDALEx getDownloadBean() {
        DownloadBeanDALEx bean;
        if (DownloadBeanDALEx.get().isExist(mDocument.getXwdocumentid())) {
            bean = DownloadBeanDALEx.get().queryById(mDocument.getXwdocumentid());
        } else {
            // The new bean is only built here, not saved, and its path is the fixed
            // CrmAppContext.BIZDOCPATH.
            bean = new DownloadBeanDALEx();
            bean.setBeanId(mDocument.getXwdocumentid());
            bean.setXwname(mDocument.getXwtitle());
            bean.setXwurl(mDocument.getXwurl());
            bean.setXwextension(mDocument.getXwextension());
            bean.setXwuploader(mDocument.getXwuploader());
            bean.setXwuploadname(mDocument.getXwuploadname());
            bean.setXwuploadtime(mDocument.getXwuploadtime());
            bean.setXwsize(mDocument.getXwsize());
            bean.setXwdownloadcount(mDocument.getXwdownloadcount());
            bean.setPath(CrmAppContext.BIZDOCPATH);
        }
        return bean;
    }
}
