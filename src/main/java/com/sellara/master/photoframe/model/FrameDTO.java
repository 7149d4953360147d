/*
 * Serializable frame entry holding a message and a list of FrameItemDTO, which getImages converts
 * into FrameImageDTO placement data.
 */
package com.sellara.master.photoframe.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FrameDTO implements Serializable {

    private String message;

    private List<FrameItemDTO> items;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FrameItemDTO> getItems() {
        return items;
    }

    public void setItems(List<FrameItemDTO> items) {
        this.items = items;
    }

    /**
     * Returns null when items is unset and an empty list for an empty items list; each item's
     * width becomes scale, x becomes width_position and y becomes height_position, as floats and
     * in item order.
     */
    public ArrayList<FrameImageDTO> getImages() {
        if(this.items == null) {
            return null;
        }

        ArrayList<FrameImageDTO> frameImageDTOs = new ArrayList<FrameImageDTO>();
        for (FrameItemDTO item : items){
            FrameImageDTO picture = new FrameImageDTO();
            picture.setName(item.getName());
            picture.setScale((float)item.getWidth());
            picture.setWidth_position((float)item.getX());
            picture.setHeight_position((float)item.getY());
            frameImageDTOs.add(picture);
        }

        return frameImageDTOs;
    }

}
