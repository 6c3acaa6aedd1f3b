/*
 * Holds one sale brand on the home page as parsed by GoManHttpApi.queryHeardRebate; imageInfo is
 * null when the server sent no image, so callers must check it.
 */
package com.fenvatia.goman.model;

/**
 * 首页特卖品牌（广告）
 */
public class Advertisement {
    private String id;
    private String name;
    private ImageInfo imageInfo;

    public Advertisement() {
        super();
    }

    public Advertisement(String id, String name, ImageInfo imageInfo) {
        this.id = id;
        this.name = name;
        this.imageInfo = imageInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
