/*
 * Immutable card record of id, title, image and url, all set in the constructor; only the image is
 * exposed through a getter.
 */
package vn.galnodex.longan.model;

public class NewsNewsCardInfo {

    private String id;
    private String title;
    private String image;
    private String url;

    public NewsNewsCardInfo(String id, String title, String image, String url) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.url = url;
    }


    public String getImage() {
        return image;
    }
}
