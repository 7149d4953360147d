/*
 * Holds one entry of the sound JSON list, with fields bound by @SerializedName to snake_case keys
 * that Gson fills through reflection, while the getters and setters only read and write those
 * fields. Nested dialog texts are TitleNameEntity objects, and the JSON "list" array becomes
 * SubItemEntity objects. Implementing Serializable lets an instance go through Java serialization,
 * which works only if the nested field types serialize too.
 */
package com.sellara.master.arkleague.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SoundEntity implements Serializable {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Declared int, so the JSON value must be a number or a numeric string; anything else makes
     * Gson throw, and getSoundData then returns null for the whole list.
     */
    @Expose
    @SerializedName("font_size_android")
    private int fontAndroidSize;

    /**
     * A key missing from the JSON leaves these String fields null.
     */
    @SerializedName("color_code")
    private String colorCode;
    @SerializedName("duration")
    private String duration;
    @SerializedName("repeat_flag")
    private String repeatFlag;
    @SerializedName("message_show_in_color_screen")
    private String messageShowInColorScreen;
    @SerializedName("color_message_show_in_color_screen")
    private String colorMessage;

    /**
     * Unlike fontAndroidSize this size is held as a String, so any numeric use needs parsing by
     * the reader.
     */
    @SerializedName("font_size_message_show_in_color_screen")
    private String fontSizeMessage;

    /**
     * A missing key leaves these int limits at 0.
     */
    @SerializedName("sound_detect_time_limit_color_screen")
    private int timeLimitColorScreen;
    @SerializedName("sound_detect_time_limit_color_other")
    private int timeLimitOtherScreen;


    private long timeDetected;


    /**
     * Parsed as a nested JSON object into TitleNameEntity, and null when the key is absent.
     */
    @Expose
    @SerializedName("dialog_title")
    private TitleNameEntity dialogTitle;
    /**
     * An absent key gives null here, not an empty array.
     */
    @Expose
    @SerializedName("img_file_name_en")
    private String[] imgFileNameEn;
    @Expose
    @SerializedName("img_file_name_jp")
    private String[] imgFileNameJp;
    /**
     * Each element of the JSON "list" array becomes one SubItemEntity; Gson chooses the List
     * implementation, and a missing key leaves null.
     */
    @Expose
    @SerializedName("list")
    private List<SubItemEntity> listItems;
    /**
     * Defaults to 0 when the key is absent, so 0 cannot be told apart from a missing id.
     */
    @Expose
    @SerializedName("sound_id")
    private int soundId;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("app_extenal_flg")
    private String appExtenalFlg;
    @Expose
    @SerializedName("stamp_rally_qrcode")
    private String stampRallyQr;
    @Expose
    @SerializedName("eventos_content")
    private String eventosContent;
    @Expose
    @SerializedName("eventos_content_path")
    private String eventosContentPath;
    @Expose
    @SerializedName("dialog_message")
    private TitleNameEntity dialogMessage;
    @Expose
    @SerializedName("apikey")
    private String apiKey;
    /**
     * The JSON key is brg_color_code; the field name can change, but the annotation string must
     * keep matching the data.
     */
    @Expose
    @SerializedName("brg_color_code")
    private String bgColorCode;
    @Expose
    @SerializedName("text_color_code")
    private String textColorCode;

    public String getType() {
        return type;
    }

    public String getFontSizeMessage() {
        return fontSizeMessage;
    }

    public void setFontSizeMessage(String fontSizeMessage) {
        this.fontSizeMessage = fontSizeMessage;
    }

    public String getColorMessage() {
        return colorMessage;
    }

    public void setColorMessage(String colorMessage) {
        this.colorMessage = colorMessage;
    }

    public int getTimeLimitColorScreen() {
        return timeLimitColorScreen;
    }

    public void setTimeLimitColorScreen(int timeLimitColorScreen) {
        this.timeLimitColorScreen = timeLimitColorScreen;
    }

    public int getTimeLimitOtherScreen() {
        return timeLimitOtherScreen;
    }

    public void setTimeLimitOtherScreen(int timeLimitOtherScreen) {
        this.timeLimitOtherScreen = timeLimitOtherScreen;
    }

    public String getMessageShowInColorScreen() {
        return messageShowInColorScreen;
    }

    public void setMessageShowInColorScreen(String messageShowInColorScreen) {
        this.messageShowInColorScreen = messageShowInColorScreen;
    }

    /**
     * Holds whatever was last passed to setTimeDetected, or the parsed value, or 0.
     */
    public long getTimeDetected() {
        return timeDetected;
    }

    public void setTimeDetected(long timeDetected) {
        this.timeDetected = timeDetected;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements changes this entity too.
     */
    public String[] getImgFileNameJp() {
        return imgFileNameJp;
    }

    public void setImgFileNameJp(String[] imgFileNameJp) {
        this.imgFileNameJp = imgFileNameJp;
    }

    /**
     * Returns the stored list reference, so adding or removing items through it alters this
     * entity.
     */
    public List<SubItemEntity> getListItems() {
        return listItems;
    }

    public void setListItems(List<SubItemEntity> listItems) {
        this.listItems = listItems;
    }

    public int getFontAndroidSize() {
        return fontAndroidSize;
    }

    public void setFontAndroidSize(int fontAndroidSize) {
        this.fontAndroidSize = fontAndroidSize;
    }

    public String[] getImgFileNameEn() {
        return imgFileNameEn;
    }

    public void setImgFileNameEn(String[] imgFileNameEn) {
        this.imgFileNameEn = imgFileNameEn;
    }

    public String getTextColorCode() {
        return textColorCode;
    }

    public void setTextColorCode(String textColorCode) {
        this.textColorCode = textColorCode;
    }

    public String getBgColorCode() {
        return bgColorCode;
    }

    public void setBgColorCode(String bgColorCode) {
        this.bgColorCode = bgColorCode;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public TitleNameEntity getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(TitleNameEntity dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getEventosContentPath() {
        return eventosContentPath;
    }

    public void setEventosContentPath(String eventosContentPath) {
        this.eventosContentPath = eventosContentPath;
    }

    public String getEventosContent() {
        return eventosContent;
    }

    public void setEventosContent(String eventosContent) {
        this.eventosContent = eventosContent;
    }

    public String getStampRallyQr() {
        return stampRallyQr;
    }

    public void setStampRallyQr(String stampRallyQr) {
        this.stampRallyQr = stampRallyQr;
    }

    public String getAppExtenalFlg() {
        return appExtenalFlg;
    }

    public void setAppExtenalFlg(String appExtenalFlg) {
        this.appExtenalFlg = appExtenalFlg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public TitleNameEntity getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(TitleNameEntity dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(String repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
