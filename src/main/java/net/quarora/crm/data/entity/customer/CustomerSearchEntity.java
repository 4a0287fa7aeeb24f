/*
 * Data holder for a customer search reply, with no request logic. Full customer records sit in
 * response_params.detail, and id strings sit in a top-level custids array.
 */
package net.quarora.crm.data.entity.customer;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

public class CustomerSearchEntity extends ResponseEntity{

	public SearchResponse response_params;
	public String[] custids;
	
	public class SearchResponse{
		public CustomerDALEx[] detail;
	}
	
	
}
