/*
 * Describes one element of a sound entry's "list" array: an item name, image file name arrays
 * under the jp and en keys, and a detail page title, all filled by Gson from the matching keys. It
 * is Serializable so it can be serialized together with the SoundEntity that holds it.
 */
package com.sellara.master.arkleague.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubItemEntity implements Serializable{
    @Expose
    @SerializedName("item_name")
    private TitleNameEntity itemName;
    @Expose
    @SerializedName("img_file_name_jp")
    private String[] imgFileNameJp;
    @Expose
    @SerializedName("img_file_name_en")
    private String[] imgFileNameEn;
    @Expose
    @SerializedName("detail_page_title")
    private TitleNameEntity detailPageTitle;

    /**
     * Returns the array itself rather than a copy, and null when the key was absent.
     */
    public String[] getImgFileNameJp() {
        return imgFileNameJp;
    }

    public void setImgFileNameJp(String[] imgFileNameJp) {
        this.imgFileNameJp = imgFileNameJp;
    }

    public TitleNameEntity getItemName() {
        return itemName;
    }

    public void setItemName(TitleNameEntity itemName) {
        this.itemName = itemName;
    }

    public String[] getImgFileNameEn() {
        return imgFileNameEn;
    }

    public void setImgFileNameEn(String[] imgFileNameEn) {
        this.imgFileNameEn = imgFileNameEn;
    }

    public TitleNameEntity getDetailPageTitle() {
        return detailPageTitle;
    }

    public void setDetailPageTitle(TitleNameEntity detailPageTitle) {
        this.detailPageTitle = detailPageTitle;
    }
}
