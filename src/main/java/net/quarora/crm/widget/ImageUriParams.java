package net.quarora.crm.widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos handed to the image pager as one intent extra.
 */
public class ImageUriParams implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<ImageUri> imageUris;

	public ImageUriParams(List<ImageUri> imageUris) {
		// A copy, so later changes to the caller's list do not reach the extra.
		this.imageUris = new ArrayList<ImageUri>(imageUris);
	}
}
