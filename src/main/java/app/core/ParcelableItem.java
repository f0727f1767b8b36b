/*
 * A base class for items that serialise their fields to and from an Android Parcel in one fixed
 * order. Subclasses call writeToParcel and readFromParcel, and the two methods must stay in step
 * field by field. Optional parts are preceded by an int marker: tags, data and location.
 */
package app.core;

import android.os.Parcel;

import com.melrabex.chatroulette.structs.MyLocation;

public abstract class ParcelableItem {

    private int depth;
    private int level;
    protected long updateTime;
    protected long timestamp = -1;
    public int count;
    protected String url = null;
    protected int rank = -1;
    protected String tag = "";
    protected String label = "";
    protected String[] tags;

    private int width;
    private int height;
    private String firstName = "";
    private String lastName = "";
    private String avatarUrl = "";
    private String thumbUrl = "";
    private byte[] data = null;
    private MyLocation location = null;

    /**
     * Reads nothing from the parcel; fields keep their defaults until readFromParcel is called.
     */
    protected ParcelableItem(final Parcel in) {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts every later read.
     */
    protected final void readFromParcel(final Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.avatarUrl = in.readString();
        this.thumbUrl = in.readString();
        this.depth = in.readInt();
        this.level = in.readInt();
        this.timestamp = in.readLong();
        this.rank = in.readInt();
        this.tag = in.readString();
        this.label = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
        this.updateTime = in.readLong();
        // A marker of -1 means tags were null; any other value means a string array follows.
        if (in.readInt() != -1) {
            this.tags = in.createStringArray();
        }
        // A length prefix above 0 means a byte array follows. A value of -1 or 0 leaves data null,
        // so an empty array comes back as null.
        int len = in.readInt();
        try {
            if (len > 0) {
                this.data = new byte[len];
                in.readByteArray(this.data);
            } else {
                this.data = null;
            }
        } catch (final Exception e) {
            // If reading the byte array throws, data is set to null and reading continues with the
            // location marker.
            this.data = null;
        }
        len = in.readInt();
        // A marker of 1 means a MyLocation parcelable follows, read with that class's loader.
        if (len > 0) {
            this.location = in.readParcelable(MyLocation.class.getClassLoader());
        }
    }

    protected final void writeToParcel(final Parcel dest) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.depth);
        dest.writeInt(this.level);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.rank);
        dest.writeString(this.tag);
        dest.writeString(this.label);
        dest.writeString(this.url);
        dest.writeInt(this.count);
        dest.writeLong(this.updateTime);
        if (this.tags == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(0);
            dest.writeStringArray(this.tags);
        }

        // Both null and empty arrays are written as -1, matching the null result when read.
        if (this.data == null || this.data.length == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.data.length);
            dest.writeByteArray(this.data);
        }

        if (this.location != null) {
            dest.writeInt(1);
            dest.writeParcelable(this.location, 0);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * default constructor
     */
    protected ParcelableItem() {
    }

    /**
     * Prints the last name before the first name, separated by a space.
     */
    @Override
    public final String toString() {
        return this.lastName + " " + this.firstName;
    }
}
