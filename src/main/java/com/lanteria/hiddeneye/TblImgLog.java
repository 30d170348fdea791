package com.lanteria.hiddeneye;

/**
 * One logged failed unlock: its date text and the picture's file path, null when none was taken.
 */
public class TblImgLog {
    private String date;
    private String image;

    public TblImgLog(String date, String image) {
        this.date = date;
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
