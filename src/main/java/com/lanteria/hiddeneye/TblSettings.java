package com.lanteria.hiddeneye;

/**
 * One settings row: 1 soundAlarm, 2 notifyUser, 3 showOnUnlock, each "1" or "0".
 */
public class TblSettings {
    private int id;
    private String name;
    private String value;

    public TblSettings(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
