/*
 * Immutable holder for one alarm record: a table id and key, a date and time, a class name, and a
 * notification icon, title and text. Values are set once by the constructor and read back only
 * through getters.
 */
package com.fenvelin.library.entity;

public class AlarmTbl {

private int tableId;
private long tableKey;
private long alarmDate;
private long alarmTime;
private String className;
private int notificationIcon;
private String notificationTitle;
private String notificationText;
    
    /**
     * Takes all eight values in field order and stores them unchecked, so null strings are kept as
     * given.
     */
    public AlarmTbl( int tableId , long tableKey , long alarmDate , long alarmTime, String className, int notificationIcon, String notificationTitle, String notificationText ) {
    this.tableId = tableId;
    this.tableKey = tableKey;
    this.alarmDate = alarmDate;
    this.alarmTime = alarmTime;
    this.className = className;
    this.notificationIcon = notificationIcon;
    this.notificationTitle = notificationTitle;
    this.notificationText = notificationText;
    }
    
    public int getTableId(){
        return tableId;
    }
    
    public long getTableKey(){
        return tableKey;
    }
    
    public long getAlarmDate(){
        return alarmDate;
    }

    public long getAlarmTime(){
        return alarmTime;
    }

    public String getClassName(){
        return className;
    }
    
    public int getNotificationIcon(){
        return notificationIcon;
    }
    
    public String getNotificationTitle(){
        return notificationTitle;
    }
    
    public String getNotificationText(){
        return notificationText;
    }
}
