/*
 * Pairs an integer section type with an ItemHome, both fixed at construction and exposed only
 * through getters.
 */
package vn.galnodex.longan.model;

public class HomeSection {

    private int sectionType;
    private ItemHome home;

    public HomeSection(int sectionType, ItemHome home) {
        this.sectionType = sectionType;
        this.home = home;
    }

    public ItemHome getHome() {
        return home;
    }

    public int getSectionType() {
        return sectionType;
    }
}
