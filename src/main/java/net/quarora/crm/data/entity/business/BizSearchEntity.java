/*
 * Declares the shared reply shape for business searches, a detail list of businesses plus an array
 * of opportunity ids, which the by-name and share-chances requests inherit.
 */
package net.quarora.crm.data.entity.business;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

public class BizSearchEntity extends ResponseEntity {
	public BizSearchEntity(){
		
	}
	public ResponseParams response_params;
	
	public class ResponseParams{
		public List<BusinessDALEx> detail;
		public String[] opporids;
	}

}
