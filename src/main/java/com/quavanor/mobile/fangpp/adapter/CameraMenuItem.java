/*
 * Pairs an image resource id with a text resource id for one menu entry.
 */
package com.quavanor.mobile.fangpp.adapter;

public class CameraMenuItem {
	public int imageRes;
	public int textRes;
}
