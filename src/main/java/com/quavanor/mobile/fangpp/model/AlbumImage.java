package com.quavanor.mobile.fangpp.model;

import java.util.List;

/**
 * Model: A model that represents an album
 */
public class AlbumImage {


    public String title = null;
    public int count = 0;
    /**
     * Starts null rather than empty, and count is not kept equal to its size.
     */
    public List<Images> images;

}
