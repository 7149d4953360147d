package com.sellara.master.photoframe.model;

import java.io.Serializable;

/**
 * One overlay image of a frame as stored: its file name, its width as a share of the photo's width
 * and its top-left corner as shares of the photo's width.
 */
public class FrameItemDTO implements Serializable {
    private String name;
    private double width;
    private double x;
    private double y;

    public String getName() {
        return name;
    }

    public double getWidth() {
        return width;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
