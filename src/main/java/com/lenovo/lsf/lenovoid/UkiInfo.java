/*
 * A mutable bean filled through setters and handed to an OnUkiInfoListener. A lookup that fails is
 * marked by errorcode; otherwise the other fields carry the profile. firstName and lastName can be
 * written but are read only by toString.
 */
package com.lenovo.lsf.lenovoid;

import android.graphics.Bitmap;

/** Profile of the signed-in user (alias, gender, avatar, names) or the error code of the lookup. */
public class UkiInfo {
    private String errorcode;
    private String alias;
    private String gender;
    private Bitmap avatar;
    private String firstName;
    private String lastName;

    public String getErrorcode() { return errorcode; }
    public void setErrorcode(String errorcode) { this.errorcode = errorcode; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public Bitmap getAvatar() { return avatar; }
    public void setAvatar(Bitmap avatar) { this.avatar = avatar; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    /**
     * The avatar shows up only as true or false, so log output never carries bitmap data. Every
     * other field is printed as its raw string, with null written as "null".
     */
    @Override
    public String toString() {
        return "UkiInfo{errorcode=" + errorcode + ", alias=" + alias + ", gender=" + gender
                + ", firstName=" + firstName + ", lastName=" + lastName + ", avatar=" + (avatar != null) + "}";
    }
}
