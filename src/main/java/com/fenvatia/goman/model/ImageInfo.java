/*
 * Value object for one image, holding an id, a base URL and a path, that Android can pass between
 * components as a Parcelable. Its static helpers turn a screen width into a file-name suffix such
 * as "_310x310.jpg". getDip also takes a size rank. Callers append the suffix to the base URL, as
 * ImageViewActivity does with getMapDimens. Parceling writes the three strings in a fixed order,
 * and CREATOR reads them back in that order through the three-argument constructor.
 */
package com.fenvatia.goman.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatia.goman.util.StringUtil;

public class ImageInfo implements Parcelable {
    /**
     * Each constant is a suffix appended to a base image URL to pick one sized copy of the image;
     * getMapDimens and getDip return these.
     */
    public static final String jpg_100x100 = "_100x100.jpg";

    public static final String jpg_110x90 = "_110x90.jpg";

    public static final String jpg_30x30 = "_30x30.jpg";

    public static final String jpg_60x30 = "_60x30.jpg";

    public static final String jpg_250x250 = "_250x250.jpg";
    public static final String jpg_110x110 = "_110x110.jpg";
    public static final String jpg_120x120 = "_120x120.jpg";

    public static final String jpg_160x160 = "_160x160.jpg";
    public static final String jpg_170x170 = "_170x170.jpg";
    public static final String jpg_40x40 = "_40x40.jpg";
    public static final String jpg_60x60 = "_60x60.jpg";

    public static final String jpg_80x80 = "_80x80.jpg";

    public static final String jpg_80x40 = "_80x40.jpg";
    public static final String jpg_81x65 = "_81x65.jpg";

    public static final String jpg_300 = "_300.jpg";

    public static final String jpg_310x310 = "_310x310.jpg";

    public static final String jpg_240x240 = "_240x240.jpg";
    public static final String jpg_24x24 = "_24x24.jpg";
    public static final String jpg_620x10000 = "_620x10000.jpg";
    public static final String jpg_320x320 = "_320x320.jpg";

    public static final String jpg_460x460 = "_460x460.jpg";

    public static final String jpg_670x670 = "_670x670.jpg";
    public static final String jpg_70x70 = "_70x70.jpg";

    private String id;
    /**
     * Base image address; ImageViewActivity appends a size suffix from getMapDimens to it before
     * loading.
     */
    private String url;
    private String path;

    /**
     * Picks a suffix from the screen width in pixels. Widths above 800 get "_670x670.jpg", 240
     * gets "_170x170.jpg" and 320 gets "_250x250.jpg". Every other width, 480 included, falls to
     * "_310x310.jpg". For example a width of 720 is not above 800 and matches no case, so it
     * returns "_310x310.jpg".
     */
    public static String getMapDimens(int screenWidth) {
        String dimens;
        if (screenWidth > 800) {
            dimens = jpg_670x670;
        } else if (screenWidth > 1000) {
            dimens = jpg_620x10000;
        } else {
            switch (screenWidth) {
                case 240:
                    dimens = jpg_170x170;
                    break;
                case 320:
                    dimens = jpg_250x250;
                    break;
                case 480:
                    dimens = jpg_310x310;
                    break;
                default:
                    dimens = jpg_310x310;
                    break;
            }
        }
        return dimens;
    }

    /**
     * Looks up a suffix by screen width and a rank, where rank 1 is the largest and rank 3 the
     * smallest of three sizes. Width 240 gives 160, 120 and 80. Width 320 gives 240, 160 and 110.
     * Width 480 and any other width give 320, 240 and 160. A rank outside 1 to 3 leaves str at its
     * initial empty value. For example getDip(320, 2) returns "_160x160.jpg".
     */
    public static String getDip(int screenWidth, int dimens) {
        String str = "";
        switch (screenWidth) {
            case 240:
                switch (dimens) {
                    case 1:
                        str = jpg_160x160;
                        break;
                    case 2:
                        str = jpg_120x120;
                        break;
                    case 3:
                        str = jpg_80x80;
                        break;
                }
                break;
            case 320:
                switch (dimens) {
                    case 1:
                        str = jpg_240x240;
                        break;
                    case 2:
                        str = jpg_160x160;
                        break;
                    case 3:
                        str = jpg_110x110;
                        break;
                }
                break;
            case 480:
                switch (dimens) {
                    case 1:
                        str = jpg_320x320;
                        break;
                    case 2:
                        str = jpg_240x240;
                        break;
                    case 3:
                        str = jpg_160x160;
                        break;
                }
                break;
            default:
                switch (dimens) {
                    case 1:
                        str = jpg_320x320;
                        break;
                    case 2:
                        str = jpg_240x240;
                        break;
                    case 3:
                        str = jpg_160x160;
                        break;
                }
                break;
        }

        return str;
    }

    public ImageInfo() {
        super();
    }

    public ImageInfo(String id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null and empty fields are both written as empty strings, so an object read back never
        // has null fields. The write order id, url, path must match the read order in
        // createFromParcel.
        dest.writeString(StringUtil.isEmpty(id) ? "" : id);
        dest.writeString(StringUtil.isEmpty(url) ? "" : url);
        dest.writeString(StringUtil.isEmpty(path) ? "" : path);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {

            // Java evaluates arguments left to right, so the three reads fill id, url and path in
            // the order writeToParcel wrote them.
            return new ImageInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
