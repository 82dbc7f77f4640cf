/*
 * Plain serializable record of public counters and flags for one upload entry, with no behavior of
 * its own.
 */
package com.quavanor.mobile.fangpp.entity;

import java.io.Serializable;

public class UploadTempEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int position;
	public int rate;
	public int localHouseId;
	public long sumLength;
	public int downloadSize;
	public int downloadState;
	public boolean sussesyncSuccess;

}
