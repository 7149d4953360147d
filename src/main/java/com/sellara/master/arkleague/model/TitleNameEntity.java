/*
 * A pair of texts that Gson reads from the JSON keys "jp" and "en"; because it is Serializable, it
 * can be put in a Bundle or an Intent extra.
 */
package com.sellara.master.arkleague.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A text in Japanese and English.
 */
public class TitleNameEntity implements Serializable {
    @Expose
    @SerializedName("jp")
    private String jp;
    @Expose
    @SerializedName("en")
    private String en;

    public String getJp() {
        return jp;
    }

    public String getEn() {
        return en;
    }
}
