/*
 * Plain Serializable holder of an overlay's name, scale and two positions, reached only through
 * its getters and setters. No serialVersionUID is declared, so Java derives one from the class's
 * shape, and adding, removing or renaming a field stops earlier serialized instances from reading
 * back.
 */
package com.sellara.master.photoframe.model;

import java.io.Serializable;

/**
 * One overlay image as PhotoFrameImageView draws it.
 */
public class FrameImageDTO implements Serializable {
    private String name;
    private float scale;
    private float width_position;
    private float height_position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidth_position() {
        return width_position;
    }

    public void setWidth_position(float width_position) {
        this.width_position = width_position;
    }

    public float getHeight_position() {
        return height_position;
    }

    public void setHeight_position(float height_position) {
        this.height_position = height_position;
    }
}
