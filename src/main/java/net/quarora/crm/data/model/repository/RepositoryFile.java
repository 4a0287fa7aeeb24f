package net.quarora.crm.data.model.repository;

import net.quarora.crm.data.dalex.RepositoryFileDALEx;

/**
 * An entry of the document repository: a folder (RepositoryDir) or a document (RepositoryDoc).
 */
public abstract class RepositoryFile {

    /**
     * Never reassigned after construction.
     */
    protected final RepositoryFileDALEx mFile;

    protected RepositoryFile(RepositoryFileDALEx file) {
        mFile = file;
    }

    public abstract boolean isDir();

    /**
     * Wraps a stored entry as a folder or a document, by its type.
     */
    static RepositoryFile of(RepositoryFileDALEx file) {
        // Any type other than FILE_TYPE_DIR, including an unknown one, becomes a document.
        return file.getXwfoldtype() == RepositoryFileDALEx.FILE_TYPE_DIR ? new RepositoryDir(file) : new RepositoryDoc(file);
    }
}
