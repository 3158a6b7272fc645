/*
 * Describes one pay type with its key, display name, type and the amount labels offered for it,
 * each through a plain get/set pair.
 */
package net.taltaria.caihuang.model;

/** A pay type of the smart-pay screen, with its amounts ("100元"). */
public class Paytype {
    private String key;
    private String name;
    private String type;
    /**
     * Labels carry the unit (for example "100元"), so strip it before using an amount as a number.
     */
    private String[] money;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getMoney() {
        return money;
    }

    public void setMoney(String[] money) {
        this.money = money;
    }
}
