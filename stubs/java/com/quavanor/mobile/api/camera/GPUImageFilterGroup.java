// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

import java.util.List;

/**
 * Stand-in for the maker's GPU filter group (see GPUImageFilter): applies its filters one after
 * the other. It keeps the list it is given, so filters changed later take effect on the next run.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
	private final List<GPUImageFilter> mFilters;

	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
		mFilters = filters;
	}

	@Override
	void apply(int[] argb, int width, int height) {
		for (GPUImageFilter filter : mFilters) {
			filter.apply(argb, width, height);
		}
	}
}
