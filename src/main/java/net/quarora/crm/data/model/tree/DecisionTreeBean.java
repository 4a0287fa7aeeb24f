package net.quarora.crm.data.model.tree;

import com.google.gson.JsonArray;

/**
 * The reply of a decision tree request: its root nodes, each with its children, as the tree page
 * draws them.
 */
public class DecisionTreeBean {

    /**
     * Kept as raw JSON; the nodes are not mapped to classes here.
     */
    private JsonArray RootNodes;
}
