/*
 * Data holder for a name search reply, with no request logic. Unlike CustomerSearchEntity, both
 * the matched ids and the customer details sit inside response_params, as Lists rather than
 * arrays.
 */
package net.quarora.crm.data.entity.customer;

import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

public class CustomerSearchNameEntity extends ResponseEntity{

	public SearchResponse response_params;
	
	public class SearchResponse{
		public List<String> custids;
		public List<CustomerDALEx> detail;
		
	}
	
	
	
	
}
