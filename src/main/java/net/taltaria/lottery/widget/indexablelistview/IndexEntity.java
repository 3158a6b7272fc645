package net.taltaria.lottery.widget.indexablelistview;

/**
 * An entry of IndexableStickyListView: a name, and the index letter it is listed under (set by
 * the list when the data is bound: A–Z, or "#").
 */
public class IndexEntity {

    private String name;
    private String firstSpell;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }
}
