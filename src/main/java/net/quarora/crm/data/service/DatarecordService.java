/*
 * Two sync requests: business data since a given last-sync time, and offline messages, each built
 * as a new entity returning its string result.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.datarecord.BusinessDataEntity;
import net.quarora.crm.data.entity.datarecord.OfflinemsgEntity;

public class DatarecordService {
	
	public String businessData(String lastsynctime){
		BusinessDataEntity entity = new BusinessDataEntity();
		return entity.request(lastsynctime);
	}
	
	public String offlinemsg(){
		OfflinemsgEntity entity = new OfflinemsgEntity();
		return entity.request();
		
	}

}
