/*
 * Plain holder for one beacon message, with every field a string that mirrors a column of the
 * InfoBeacon table. The full constructor leaves flag null; addInfoBeacon stores "0" for it in any
 * case.
 */
package com.sellara.master.model;

public class InfoBeacon {
    public String sendid;
    public String title;
    public String message;
    public String link;
    public String isInternal;
    public String fromtime;
    public String endtime;
    public String nowtime;
    public String flag;

    public InfoBeacon() {    }

    public InfoBeacon(String sendid, String title, String message, String link,
                      String isInternal, String fromtime, String endtime, String nowtime) {
        this.sendid = sendid;
        this.title = title;
        this.message = message;
        this.link = link;
        this.fromtime = fromtime;
        this.endtime = endtime;
        this.isInternal = isInternal;
        this.nowtime = nowtime;
    }

}
