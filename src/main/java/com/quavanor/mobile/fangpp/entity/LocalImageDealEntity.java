/*
 * Serializable bag of public fields for one local image, with no methods or logic of its own.
 */
package com.quavanor.mobile.fangpp.entity;

import java.io.Serializable;

public class LocalImageDealEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String local_image_id;
	public String local_image_path;
	public int local_imge_bright;
	public String local_imge_status;
	public String status;
}
