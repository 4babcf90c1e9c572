/*
 * Parcelable value carrying one track's id, name, URL, placeholder resource and cache flag across
 * a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with the same types, because a Parcel has no field names.
 */
package com.calvonex.frame.hdplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio guide track as handed to the player service.
 */
public class MusicTrack implements Parcelable {
    private int id;
    private String name;
    private String url;
    private int placeholderRes;
    /**
     * When true the service plays the track through the caching proxy.
     */
    public boolean useCache;

    public MusicTrack(int id, String name, String url, int placeholderRes, boolean useCache) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.placeholderRes = placeholderRes;
        this.useCache = useCache;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    protected MusicTrack(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        placeholderRes = in.readInt();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        useCache = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(placeholderRes);
        dest.writeByte((byte) (useCache ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a MusicTrack from a
     * Parcel.
     */
    public static final Creator<MusicTrack> CREATOR = new Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromParcel(Parcel in) {
            return new MusicTrack(in);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };
}
