/*
 * Holds a user profile that is filled from a server JSON object and carried between Android
 * components through a Parcel. The JSONObject constructor reads the required number, name and
 * gender. The static createFromJSON then copies each optional key that is present and leaves the
 * defaults otherwise. readParcel and writeParcel must list the fields in the same order with the
 * same presence markers, since a Parcel has no field names. Subclasses call both and append their
 * own fields after them.
 */
package com.melrabex.chatroulette.structs;

import android.content.Context;
import android.os.Parcel;

import com.melrabex.chatroulette.request.IRequest.JSType;

import common.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsProfile {

    /**
     * The user's number, exposed through getAddress and setAddress.
     */
    private String mHiNo = "";
    private String mDisplayName = "";
    private String mIconLink = "";
    private String mCustomStatus = "";
    private byte[] mIcon = null;
    private MyLocation mLocation = null;
    private int mGender;
    private int mFever;
    private int mGiftNumber;
    private int mInterestIn;

    /**
     * -1 means unset, which getBirthdayString checks; OthersProfile.getAge treats the value as
     * epoch milliseconds.
     */
    protected long mBirthday = -1;

    /**
     * Derived from the birthday when one is sent; otherwise it is taken directly from the astro
     * key.
     */
    protected int mAstro = -1;
    protected int mBlood = -1;
    protected int mBody = -1;
    protected String mCharacter = "";
    protected String mDescription = "";
    protected String mFashion = "";
    protected int mHeight = -1;

    /**
     * These start as null, unlike the string fields above, which start empty.
     */
    protected String mHobby;
    protected String mJob;
    protected String[] mPhoto;
    protected long mUserType;

    protected AbsProfile() {
        super();
    }

    /**
     * Reads nothing itself; a subclass must call readParcel on the same Parcel, as OthersProfile
     * does.
     */
    protected AbsProfile(Parcel in) {
        super();
    }

    private AbsProfile(final String hiNo, String displayName, int gender,
            int interestIn) {
        super();
        mHiNo = hiNo;
        mDisplayName = displayName;
        mGender = gender;
        mInterestIn = interestIn;
    }

    public void setAddress(String address) {
        mHiNo = address;
    }

    /**
     * getString and getInt throw when the number, name or gender key is absent. Interest defaults
     * to the opposite gender code: gender 0 gives 1, gender 1 gives 0.
     */
    protected AbsProfile(final JSONObject obj) throws Exception {
        this(obj.getString(JSType.HI_NO), obj.getString(JSType.DISPLAY_NAME), obj
                .getInt(JSType.GENDER), obj.has(JSType.INTERESTED_IN) ? obj.getInt(JSType.INTERESTED_IN)
                        : 1 - obj.getInt(JSType.GENDER));
    }

    /**
     * Mutates and returns ret. Only keys present in obj overwrite fields, so calling it on a
     * filled profile merges new values in. A key with the wrong type throws and leaves the earlier
     * fields already set.
     */
    public static AbsProfile createFromJSON(final AbsProfile ret, final JSONObject obj) throws Exception {
        if (obj.has(JSType.NUMBER_GIFT_RECEIVED)) {
            ret.mGiftNumber = obj.getInt(JSType.NUMBER_GIFT_RECEIVED);
        }
        if (obj.has(JSType.STATUS_MSG)) {
            ret.mCustomStatus = obj.getString(JSType.STATUS_MSG);
        }
        if (obj.has(JSType.FEVER)) {
            ret.mFever = obj.getInt(JSType.FEVER);
        }
        if (obj.has(JSType.IMG_LINK)) {
            ret.setIconLink(obj.getString(JSType.IMG_LINK));
        }
        if (obj.has(JSType.LOCATION)) {
            // The whole object is passed, not a nested value, so MyLocation reads its own keys
            // from the same level.
            final MyLocation loc = MyLocation.createFromJSON(obj);
            ret.setLocation(loc);
        }
        if (obj.has(JSType.USER_TYPE)) {
            ret.mUserType = obj.getLong(JSType.USER_TYPE);
        }

        // When both birthday and astro are sent, the birthday wins and the sent astro is ignored.
        if (obj.has(JSType.PROFILE_BIRTHDAY)) {
            ret.mBirthday = obj.getLong(JSType.PROFILE_BIRTHDAY);
            ret.mAstro = Util.getAstro(ret.mBirthday);
        } else if (obj.has(JSType.PROFILE_ASTRO)) {
            ret.mAstro = obj.getInt(JSType.PROFILE_ASTRO);
        }
        if (obj.has(JSType.PROFILE_BLOOD)) {
            ret.mBlood = obj.getInt(JSType.PROFILE_BLOOD);
        }
        if (obj.has(JSType.PROFILE_BODY)) {
            ret.mBody = obj.getInt(JSType.PROFILE_BODY);
        }
        if (obj.has(JSType.PROFILE_CHARACTER)) {
            ret.mCharacter = obj.getString(JSType.PROFILE_CHARACTER);
        }
        if (obj.has(JSType.PROFILE_DESCRIPTION)) {
            ret.mDescription = obj.getString(JSType.PROFILE_DESCRIPTION);
        }
        if (obj.has(JSType.PROFILE_FASHION)) {
            ret.mFashion = obj.getString(JSType.PROFILE_FASHION);
        }
        if (obj.has(JSType.PROFILE_HEIGHT)) {
            ret.mHeight = obj.getInt(JSType.PROFILE_HEIGHT);
        }

        if (obj.has(JSType.PROFILE_HOBBY)) {
            ret.mHobby = obj.getString(JSType.PROFILE_HOBBY);
        }
        if (obj.has(JSType.PROFILE_JOB)) {
            ret.mJob = obj.getString(JSType.PROFILE_JOB);
        }
        // Replaces the photo array wholesale; an empty JSON array gives a zero-length array rather
        // than null, which writeParcel keeps distinct.
        if (obj.has(JSType.PROFILE_PHOTO)) {
            final JSONArray array = obj.getJSONArray(JSType.PROFILE_PHOTO);
            final int len = array.length();
            ret.mPhoto = new String[len];
            for (int i = 0; i < len; i++) {
                ret.mPhoto[i] = array.getString(i);
            }
        }

        return ret;
    }

    /**
     * The order must mirror writeParcel exactly; adding a field means adding it at the same
     * position in both methods.
     */
    protected void readParcel(Parcel in) {
        mHiNo = in.readString();
        mDisplayName = in.readString();
        mGender = in.readInt();
        mInterestIn = in.readInt();
        mIconLink = in.readString();
        mCustomStatus = in.readString();
        mGiftNumber = in.readInt();
        mFever = in.readInt();
        mBirthday = in.readLong();
        mAstro = in.readInt();
        mBlood = in.readInt();
        mBody = in.readInt();
        mCharacter = in.readString();
        mDescription = in.readString();
        mFashion = in.readString();
        mHeight = in.readInt();
        mHobby = in.readString();
        mJob = in.readString();
        mUserType = in.readLong();

        // -1 is the null-array marker written by writeParcel; any other value means an array
        // follows.
        if (in.readInt() != -1) {
            // counterpart of writeStringArray in writeParcel
            mPhoto = in.createStringArray();
        }

        // A null icon and an empty icon are both written as -1, so an empty array comes back as
        // null.
        int iconLen = in.readInt();
        try {
            if (iconLen > 0) {
                mIcon = new byte[iconLen];
                in.readByteArray(mIcon);
            } else {
                mIcon = null;
            }
        } catch (Exception e) {
            mIcon = null;
        }

        // A flag of 1 precedes the location. MyLocation's class loader is passed so the Parcel can
        // find that type.
        if (in.readInt() > 0) {
            mLocation = in.readParcelable(MyLocation.class.getClassLoader());
        }

    }

    protected void writeParcel(Parcel out) {
        out.writeString(mHiNo);
        out.writeString(mDisplayName);
        out.writeInt(mGender);
        out.writeInt(mInterestIn);
        out.writeString(mIconLink);
        out.writeString(mCustomStatus);
        out.writeInt(mGiftNumber);
        out.writeInt(mFever);

        out.writeLong(mBirthday);

        out.writeInt(mAstro);
        out.writeInt(mBlood);
        out.writeInt(mBody);
        out.writeString(mCharacter);
        out.writeString(mDescription);
        out.writeString(mFashion);
        out.writeInt(mHeight);
        out.writeString(mHobby);
        out.writeString(mJob);
        out.writeLong(mUserType);

        // 0 only signals that an array follows; the array carries its own length.
        if (mPhoto == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(0);
            out.writeStringArray(mPhoto);
        }

        if (mIcon == null || mIcon.length == 0) {
            out.writeInt(-1);
        } else {
            out.writeInt(mIcon.length);
            out.writeByteArray(mIcon);
        }

        if (mLocation != null) {
            out.writeInt(1);
            out.writeParcelable(mLocation, 0);
        } else {
            out.writeInt(0);
        }

    }

    public void setIcon(final byte[] icon) {
        mIcon = icon;
    }

    public byte[] getIcon() {
        return mIcon;
    }

    public void setLocation(final MyLocation location) {
        mLocation = location;
    }

    public MyLocation getLocation() {
        return mLocation;
    }

    public int getGiftReceivedNumber() {
        return mGiftNumber;
    }

    public void setBirthday(long birthday) {
        this.mBirthday = birthday;
    }

    public long getBirthday() {
        return mBirthday;
    }

    /**
     * Returns an empty string when the birthday is unset, otherwise a date formatted by Util for
     * the given context.
     */
    public String getBirthdayString(Context context) {
        String value = "";
        if (mBirthday != -1) {
            value = Util.parseDate(context, mBirthday);
        }
        return value;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public void setIconLink(String iconLink) {
        mIconLink = iconLink;
    }

    public void setName(String name) {
        mDisplayName = name;
    }

    public int getInterestIn() {
        return mInterestIn;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAddress() {
        return mHiNo;
    }

    public String getStrCustomStatus() {
        return mCustomStatus;
    }

    public void setStrCustomStatus(String strCustomStatus) {
        this.mCustomStatus = strCustomStatus;
    }

    public int getGender() {
        return mGender;
    }

    @Override
    public String toString() {
        return mDisplayName + " " + mHiNo;
    }

    public void setGender(int mGender) {
        this.mGender = mGender;
    }

    public void setInterestIn(int mInterestIn) {
        this.mInterestIn = mInterestIn;
    }

    public int getFever() {
        return mFever;
    }

    public String getFashion() {
        return mFashion;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public String getHobby() {
        return mHobby;
    }

    public String getJob() {
        return mJob;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getUserType() {
        return mUserType;
    }

}
