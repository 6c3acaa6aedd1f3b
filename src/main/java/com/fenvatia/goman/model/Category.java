/*
 * Holds a category as parsed by GoManHttpApi's categories helper; for push messages the id carries
 * the message time, and imageInfo is null when no image was sent.
 */
package com.fenvatia.goman.model;

/**
 * 商品分类；推送消息也借用此类（name 为消息文本）
 */
public class Category {
    private String id;
    private String name;
    private ImageInfo imageInfo;

    public Category() {
        super();
    }

    public Category(String id, String name, ImageInfo imageInfo) {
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
