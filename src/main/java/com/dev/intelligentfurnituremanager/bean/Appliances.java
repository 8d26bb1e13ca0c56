/*
 * Plain record of one appliance: board id, record and open flags, name, date and three generic
 * values, all strings.
 */
package com.dev.intelligentfurnituremanager.bean;

public class Appliances {
    public String broadId ;
    public String hasRecord;
    public String isOpen;
    public String var1;
    public String var2;
    public String var3;
    public String name;
    public String dateStr;
}
