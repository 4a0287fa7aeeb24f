package net.quarora.crm.data.model.repository;

import net.quarora.crm.data.dalex.RepositoryFileDALEx;

/**
 * The document repository as browsed: its root starts at the stored top folder (知识库) and moves
 * to the folder opened.
 */
public class RepositoryTree {

    private RepositoryDir mRoot;

    /**
     * Null root when the repository has not been loaded yet.
     */
    public RepositoryTree() {
        RepositoryFileDALEx root = RepositoryFileDALEx.get().queryRootDir();
        mRoot = root == null ? null : new RepositoryDir(root);
    }

    public RepositoryDir getRoot() {
        return mRoot;
    }

    /**
     * Only the browsing position moves; nothing is reloaded, and a null root is kept as given.
     */
    public void changeRoot(RepositoryDir root) {
        mRoot = root;
    }
}
