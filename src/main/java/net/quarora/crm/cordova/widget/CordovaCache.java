package net.quarora.crm.cordova.widget;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.model.WorkflowInfoModel;

/**
 * State of the plugin that runs now, kept by CrmObjectCache for the plugin pages: the plugin, the
 * record it runs for (business id and type: 0 app/product, 1 customer, 2 business, 3 workflow),
 * the workflow it shows, and the shared parameters handed to its pages so far.
 */
public class CordovaCache {

    private PluginDALEx runningPlugin;
    /**
     * This starts as "", not null, so callers can use it before any plugin sets it.
     */
    private String pluginBizID = "";
    private int pluginBizType;
    private WorkflowInfoModel runningPluginWorkflow;
    private Map<String, Object> sharedParams = new HashMap<String, Object>();

    public PluginDALEx getRunningPlugin() {
        return runningPlugin;
    }

    public void setRunningPlugin(PluginDALEx runningPlugin) {
        this.runningPlugin = runningPlugin;
    }

    /**
     * The id and the type are set together, so they always describe the same record.
     */
    public void setPluginBizID(String bizID, int bizType) {
        this.pluginBizID = bizID;
        this.pluginBizType = bizType;
    }

    public String getPluginBizID() {
        return pluginBizID;
    }

    public int getPluginBizType() {
        return pluginBizType;
    }

    public WorkflowInfoModel getRunningPluginWorkflow() {
        return runningPluginWorkflow;
    }

    public void setRunningPluginWorkflow(WorkflowInfoModel workflow) {
        this.runningPluginWorkflow = workflow;
    }

    /**
     * Keeps the shared parameters of a page that is opened. Navigation from a native screen (no
     * source page) starts a new run and drops those of the run before.
     */
    public synchronized void putSharedParams(Map<String, ?> shared, boolean newRun) {
        if (newRun) {
            // The old map is replaced, not cleared, so anyone holding it keeps their own copy of
            // the old run.
            sharedParams = new HashMap<String, Object>();
        }
        // A null map adds nothing, but with newRun it still resets the run.
        if (shared != null) {
            // Same keys are overwritten, so the latest page's value wins.
            sharedParams.putAll(shared);
        }
    }

    /** A shared parameter some page of this run was given, or null. */
    public synchronized Object getSharedParams(String key) {
        // This is synchronized with putSharedParams, so a read never sees the map halfway through
        // a replacement.
        return sharedParams.get(key);
    }
}
