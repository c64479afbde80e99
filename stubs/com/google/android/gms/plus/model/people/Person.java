// Stand-in for Google Play services: a Google+ profile (built by tests).
package com.google.android.gms.plus.model.people;

/**
 * Play services declares Person and Image as interfaces; here both are plain classes.
 */
public class Person {

    private final String id;
    private final String displayName;
    private final String url;
    private final Image image;

    public Person(String id, String displayName, String url, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.url = url;
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
