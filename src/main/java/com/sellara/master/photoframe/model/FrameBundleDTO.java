/*
 * Serializable holder for two lists of FrameDTO, ja and en, each exposed through a plain getter
 * and setter.
 */
package com.sellara.master.photoframe.model;

import java.io.Serializable;
import java.util.List;

public class FrameBundleDTO implements Serializable {
    private List<FrameDTO> ja;
    private List<FrameDTO> en;

    public List<FrameDTO> getJa() {
        return ja;
    }

    public void setJa(List<FrameDTO> ja) {
        this.ja = ja;
    }

    public List<FrameDTO> getEn() {
        return en;
    }

    public void setEn(List<FrameDTO> en) {
        this.en = en;
    }
}
