/*
 * Wraps a stored repository entry as a folder for browsing. Its name serves as the navigation
 * label. Its counts and children are looked up in the local repository table by the entry's xwcode
 * each time they are asked for, so nothing is cached here.
 */
package net.quarora.crm.data.model.repository;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.RepositoryFileDALEx;
import net.quarora.crm.widget.repository.NavigateAble;

/**
 * A folder of the document repository.
 */
public class RepositoryDir extends RepositoryFile implements NavigateAble {

    public RepositoryDir(RepositoryFileDALEx file) {
        super(file);
    }

    @Override
    public boolean isDir() {
        return true;
    }

    public String getXwid() {
        return mFile.getXwid();
    }

    public String getFolderName() {
        return mFile.getXwname();
    }

    @Override
    public String getNavigateLabel() {
        return getFolderName();
    }

    /**
     * Each count runs a query on every call, so a list that shows both counts for many folders
     * makes two queries per folder.
     */
    public int getChildDirCount() {
        return RepositoryFileDALEx.get().countChildDir(mFile.getXwcode());
    }

    public int getChildDocCount() {
        return RepositoryFileDALEx.get().countChildDoc(mFile.getXwcode());
    }

    /**
     * The folders in it, then the documents in it, as stored locally.
     */
    public List<RepositoryFile> loadChildFiles() {
        List<RepositoryFile> files = new ArrayList<RepositoryFile>();
        for (RepositoryFileDALEx file : RepositoryFileDALEx.get().queryChildFiles(mFile)) {
            // of() makes a RepositoryDir or a RepositoryDoc according to each entry's folder type.
            files.add(of(file));
        }
        return files;
    }
}
