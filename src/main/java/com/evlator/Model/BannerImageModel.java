package com.evlator.Model;

/**
 * One home-screen banner: the image URL.
 */
public class BannerImageModel {
    private String bannerImage;

    public BannerImageModel(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getBannerImage() {
        return bannerImage;
    }
}
