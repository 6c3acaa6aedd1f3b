/*
 * Holds a limited-time boutique brand as parsed by GoManHttpApi.queryCategoryBoutique; it cannot
 * change once built, and imageInfo is null when the server sent no image.
 */
package com.fenvatia.goman.model;

/**
 * 分类精品限时特卖的品牌
 */
public class CategoryBoutique {
    private String id;
    private String name;
    private ImageInfo imageInfo;

    public CategoryBoutique() {
        super();
    }

    public CategoryBoutique(String id, String name, ImageInfo imageInfo) {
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
