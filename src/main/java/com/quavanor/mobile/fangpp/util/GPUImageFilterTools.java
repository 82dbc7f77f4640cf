/*
 * Creates one of four adjustable tone filters from the api.camera package and maps a 0..100 slider
 * value onto each filter's own parameter range. createFilterForType returns a new filter. Wrapping
 * that filter in a FilterAdjuster and calling adjust pushes a value into it, with the setter
 * chosen by the filter's runtime class. An unknown type throws IllegalStateException.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;

import com.quavanor.mobile.api.camera.GPUImageBrightnessFilter;
import com.quavanor.mobile.api.camera.GPUImageContrastFilter;
import com.quavanor.mobile.api.camera.GPUImageFilter;
import com.quavanor.mobile.api.camera.GPUImageSaturationFilter;
import com.quavanor.mobile.api.camera.GPUImageSharpenFilter;

/**
 * 色调滤镜(对比度、亮度、饱和度、锐度)的创建与调节, 用 api.camera 的滤镜。
 * 调节值为 0~100, 50 表示不改变图片。
 */
public class GPUImageFilterTools {

	public enum FilterType {
		CONTRAST, BRIGHTNESS, SATURATION, SHARPEN
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case CONTRAST:
			return new GPUImageContrastFilter();
		case BRIGHTNESS:
			// Brightness starts at 1.0, the same value that percentage 50 maps to through range.
			return new GPUImageBrightnessFilter(1.0f);
		case SATURATION:
			return new GPUImageSaturationFilter();
		case SHARPEN:
			return new GPUImageSharpenFilter();
		default:
			throw new IllegalStateException("No filter of that type!");
		}
	}

	/**
	 * 把 0~100 的调节值换算到滤镜的取值范围: 亮度、对比度、饱和度 0~2 倍, 锐度 -0.25~0.25
	 * (负值为柔化)。其他滤镜不可调节, adjust 不做任何事。
	 */
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * A percentage outside 0..100 is not clamped and goes past the range ends; 150 gives
		 * brightness 3.0.
		 */
		public void adjust(int percentage) {
			if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -0.25f, 0.25f));
			}
		}

		private static float range(int percentage, float start, float end) {
			// Linear map. For sharpen, 50 gives 0.5 * 50 / 100 - 0.25 = 0. For contrast, 25 gives
			// 2 * 0.25 = 0.5.
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
