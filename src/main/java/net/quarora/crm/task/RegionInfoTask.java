/*
 * Gives LoginDataTask the region endpoint, its failure text, an empty RegionInfoResponse from
 * newResponse, and a save step that passes the received RegionInfoDALEx array to RegionInfoDALEx.
 */
package net.quarora.crm.task;

import android.content.Context;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.RegionInfoDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

/**
 * 地区数据：loads all regions at login and replaces the local ones.
 */
public class RegionInfoTask extends LoginDataTask<RegionInfoTask.RegionInfoResponse> {

    public RegionInfoTask(Context context) {
        super(context, CrmAppContext.Api.API_RegionInfo, "加载地区数据失败");
    }

    @Override
    protected RegionInfoResponse newResponse() {
        return new RegionInfoResponse();
    }

    @Override
    protected void save(RegionInfoResponse response) {
        // A reply without response_params stores nothing, so this call changes no saved regions.
        if (response.response_params != null) {
            RegionInfoDALEx.get().save(response.response_params);
        }
    }

    static class RegionInfoResponse extends ResponseEntity {
        RegionInfoDALEx[] response_params;
    }
}
