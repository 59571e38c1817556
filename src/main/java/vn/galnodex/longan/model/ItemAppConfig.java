/*
 * Immutable record of one configurable entry: an integer id, a name, a url, an image and an
 * enabled flag, all set once by the constructor and afterwards only read through getters.
 */
package vn.galnodex.longan.model;

public class ItemAppConfig {

    private int id;
    private String name;
    private String url;
    private String image;
    private boolean enabled;

    public ItemAppConfig(int id, String name, String url, String image, boolean enabled) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.image = image;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
