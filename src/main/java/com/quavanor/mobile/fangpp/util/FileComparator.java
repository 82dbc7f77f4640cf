/*
 * Orders files by last-modified time, newest first; equal times compare as 0.
 */
package com.quavanor.mobile.fangpp.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        return (f2.lastModified() == f1.lastModified()) ? 0 : (f2.lastModified() > f1.lastModified() ? 1 : -1);
    }

}
