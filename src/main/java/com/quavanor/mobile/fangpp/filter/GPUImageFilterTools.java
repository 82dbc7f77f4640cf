/*
 * Builds colour-lookup filters for the beautify effects: each enum value selects one drawable
 * lookup image, which is decoded and handed to a new GPUImageLookupFilter. Every call decodes a
 * fresh bitmap and returns a fresh filter, so callers never share one filter instance.
 * FilterAdjuster has no fields or methods.
 */
package com.quavanor.mobile.fangpp.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavanor.mobile.fangpp.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * 美化滤镜: 每种滤镜是一个颜色查找表(drawable 中的 512x512 查找图)。
 */
public class GPUImageFilterTools {

	public enum FilterType {
		IFNashville, IFRise, IFSierra, IFValencia, IFAmaro, IFLomofit, IFBrannan, IFHudson, IFLordKelvin
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case IFNashville:
			return createLookupFilter(context, R.drawable.nashville_map);
		case IFRise:
			return createLookupFilter(context, R.drawable.rise_map);
		case IFSierra:
			return createLookupFilter(context, R.drawable.sierra_map);
		case IFValencia:
			return createLookupFilter(context, R.drawable.valencia_map);
		case IFAmaro:
			return createLookupFilter(context, R.drawable.amaro_map);
		case IFLomofit:
			return createLookupFilter(context, R.drawable.lomo_map);
		case IFBrannan:
			return createLookupFilter(context, R.drawable.brannan_process);
		case IFHudson:
			return createLookupFilter(context, R.drawable.hudson_map);
		case IFLordKelvin:
			return createLookupFilter(context, R.drawable.kelvin_map);
		default:
			// Reached only if a constant is added to FilterType without a matching case here.
			throw new IllegalStateException("No filter of that type!");
		}
	}

	private static GPUImageFilter createLookupFilter(Context context, int lookupId) {
		// 查找图按原尺寸读取, 不随屏幕密度缩放
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		// inScaled false keeps the decoded bitmap at the image's own pixel size on any screen
		// density, which the lookup filter relies on.
		Bitmap lookup = BitmapFactory.decodeResource(context.getResources(), lookupId, options);
		GPUImageLookupFilter filter = new GPUImageLookupFilter();
		// The bitmap now belongs to the filter; this method keeps no reference to it.
		filter.setBitmap(lookup);
		return filter;
	}

	/** 美化滤镜没有可调节的参数。 */
	public static class FilterAdjuster {
	}
}
