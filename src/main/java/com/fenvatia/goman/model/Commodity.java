/*
 * A product passed between screens as a Parcelable. Equality and hash use only the id, so two
 * copies from different queries match in lists and sets even if their counts differ. The share and
 * collect counts are the only fields with setters, besides the public typeUrl.
 */
package com.fenvatia.goman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 商品；两个商品的 id 相同即为同一商品
 */
public class Commodity implements Parcelable {
    /** 商品所属分类的图标地址，由界面按需查询后填入 */
    public String typeUrl;

    private String id;
    private String name;
    private String price;
    private String shareCount;
    private String collectCount;
    private String taobaoCommodityId;
    private String url;
    /**
     * Starts as an empty list for the no-arg constructor, but the full constructor and the parcel
     * creator can replace it with null, so readers must not assume it is non-null.
     */
    private ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

    public Commodity() {
        super();
    }

    public Commodity(String id, String name, String price, String shareCount, String collectCount,
            String taobaoCommodityId, String url, ArrayList<ImageInfo> imageInfos) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.shareCount = shareCount;
        this.collectCount = collectCount;
        this.taobaoCommodityId = taobaoCommodityId;
        this.url = url;
        this.imageInfos = imageInfos;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 价格文本，如 "12.5" 或区间 "12.5-30" */
    public String getPrice() {
        return price;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getTaobaoCommodityId() {
        return taobaoCommodityId;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Commodity)) {
            return false;
        }
        String otherId = ((Commodity) o).id;
        // Null ids compare equal to each other, so two commodities without ids count as the same
        // item; this matches hashCode giving 0 for a null id.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in CREATOR; typeUrl is written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(shareCount);
        dest.writeString(collectCount);
        dest.writeString(taobaoCommodityId);
        dest.writeString(url);
        // A null list is written as a marker and read back as null by createTypedArrayList, so
        // nullness survives the round trip.
        dest.writeTypedList(imageInfos);
        dest.writeString(typeUrl);
    }

    public static final Parcelable.Creator<Commodity> CREATOR = new Parcelable.Creator<Commodity>() {
        @Override
        public Commodity createFromParcel(Parcel in) {
            // The empty image list from the no-arg constructor is replaced below by whatever the
            // parcel holds.
            Commodity commodity = new Commodity();
            commodity.id = in.readString();
            commodity.name = in.readString();
            commodity.price = in.readString();
            commodity.shareCount = in.readString();
            commodity.collectCount = in.readString();
            commodity.taobaoCommodityId = in.readString();
            commodity.url = in.readString();
            // Reading depends on ImageInfo.CREATOR matching how ImageInfo writes itself in
            // writeTypedList.
            commodity.imageInfos = in.createTypedArrayList(ImageInfo.CREATOR);
            commodity.typeUrl = in.readString();
            return commodity;
        }

        @Override
        public Commodity[] newArray(int size) {
            return new Commodity[size];
        }
    };
}
