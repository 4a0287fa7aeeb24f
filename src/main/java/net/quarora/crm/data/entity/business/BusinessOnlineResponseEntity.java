/*
 * Reply shape for an online business query: response_params holds an array of business records and
 * an array of opportunity id strings.
 */
package net.quarora.crm.data.entity.business;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

public class BusinessOnlineResponseEntity extends ResponseEntity {
	public ResponseParams response_params;
	public class ResponseParams{
		public BusinessDALEx[] detail;
		public String[] opporids;
	}
}
