/*
 * Runs chmod as a separate process and waits for it, logging launch failures but ignoring the exit
 * status.
 */
package com.quavanor.mobile.util;

import java.io.IOException;

import com.quavanor.mobile.api.util.YLog;

/**
 * 系统命令
 */
public class LinuxUtils {

	/** chmod mode path, 例如 mode 为 "777" */
	public static void chmod(String path, String mode) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (IOException e) {
			YLog.i("LinuxUtils", "chmod " + path + ": " + e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
