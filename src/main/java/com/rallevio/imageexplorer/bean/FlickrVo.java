/*
 * Holds one Flickr photo's farm, server, id and secret plus a prebuilt URL; getImageUrl rebuilds a
 * size-specific URL, using the flickr.host system property as host when it is set.
 */
package com.rallevio.imageexplorer.bean;

public class FlickrVo {
    public String farm;
    public String server;
    public String id;
    public String secret;
    public String imageUrl;

    public FlickrVo(String farm, String server, String id, String secret, String imageUrl) {
        this.farm = farm;
        this.server = server;
        this.id = id;
        this.secret = secret;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(String type) {
        return System.getProperty("flickr.host", "https://farm" + farm + ".staticflickr.com") + "/" + server + "/" + id + "_" + secret + "_" + type + ".jpg";
    }
}
