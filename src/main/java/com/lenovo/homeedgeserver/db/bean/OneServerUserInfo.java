/*
 * One class serves both as the Gson model for user JSON and as the ORMLite row of
 * server_user_info, and each SerializedName key matches its column name. It holds profile data,
 * access and refresh tokens, expiry times, timestamps and flags. The two token-time setters store
 * the current time plus the value passed, but Gson fills fields by reflection without calling
 * setters, so a freshly parsed object keeps the raw rt_expires_in and at_expires_in values until a
 * setter runs. The oauth field is neither persisted nor renamed for JSON.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lenovo.homeedgeserver.model.serverapi.bean.OauthInfo;

/*
 数据实体表
 */
@DatabaseTable(tableName = "server_user_info")
public class OneServerUserInfo {

  /**
   * Column names shared by the annotations below; each one also equals the JSON key of its field.
   */
  public static final String COLUMNNAME_ID = "id";
  public static final String COLUMNNAME_UID = "uid";
  public static final String COLUMNNAME_INVITOR = "invitor";
  public static final String COLUMNNAME_USERNAME = "username";
  public static final String COLUMNNAME_PHONE = "phone";
  public static final String COLUMNNAME_AVATAR = "avatar";
  public static final String COLUMNNAME_NICKNAME = "nickname";
  public static final String COLUMNNAME_NATION = "nation";

  /**
   * The four token-related columns store the refresh and access token strings and their expiry
   * values.
   */
  public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";
  public static final String COLUMNNAME_REFRESH_TOKEN_EXPIRES = "rt_expires_in";
  public static final String COLUMNNAME_ACCESS_TOKEN_EXPIRES = "at_expires_in";
  public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";

  public static final String COLUMNNAME_AUTH = "auth";
  public static final String COLUMNNAME_CREATE_AT = "create_at";
  public static final String COLUMNNAME_LOGIN_AT = "login_at";
  public static final String COLUMNNAME_UPDATE_AT = "update_at";
  public static final String COLUMNNAME_REGISTED = "registed";


  /**
   * Without useGetSet, ORMLite reads and writes this field directly; null means the database
   * assigns the key on insert.
   */
  @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true)
  private Long id = null;

  /**
   * The JSON key and the column name are the same string, so a parsed object can be saved as is.
   */
  @SerializedName("uid")
  @DatabaseField(columnName = COLUMNNAME_UID)
  private String uid = null;

  @SerializedName("invitor")
  @DatabaseField(columnName = COLUMNNAME_INVITOR)
  private String invitor = null;

  @SerializedName("username")
  @DatabaseField(columnName = COLUMNNAME_USERNAME)
  private String username = null;

  @SerializedName("phone")
  @DatabaseField(columnName = COLUMNNAME_PHONE)
  private String phone = null;

  @SerializedName("avatar")
  @DatabaseField(columnName = COLUMNNAME_AVATAR)
  private String avatar = null;

  @SerializedName("nickname")
  @DatabaseField(columnName = COLUMNNAME_NICKNAME)
  private String nickname = null;

  @SerializedName("nation")
  @DatabaseField(columnName = COLUMNNAME_NATION)
  private String nation = null;

  @SerializedName("refresh_token")
  @DatabaseField(columnName = COLUMNNAME_REFRESH_TOKEN)
  private String refreshToken = null;

  /**
   * After setRefreshTokenTime this holds an absolute clock value in milliseconds. The sum is a
   * valid timestamp only when the value passed is also in milliseconds.
   */
  @SerializedName("rt_expires_in")
  @DatabaseField(columnName = COLUMNNAME_REFRESH_TOKEN_EXPIRES)
  private long refreshTokenTime = 0;

  @SerializedName("at_expires_in")
  @DatabaseField(columnName = COLUMNNAME_ACCESS_TOKEN_EXPIRES)
  private long accessTokenTime = 0;

  @SerializedName("access_token")
  @DatabaseField(columnName = COLUMNNAME_ACCESS_TOKEN)
  private String accessToken = null;

  /**
   * The implicit no-arg constructor runs these initializers, so auth, like registed, stays 1 when
   * the JSON omits the key or the object is built in code.
   */
  @SerializedName("auth")
  @DatabaseField(columnName = COLUMNNAME_AUTH)
  private int auth = 1;

  @SerializedName("create_at")
  @DatabaseField(columnName = COLUMNNAME_CREATE_AT)
  private long createAt = 0;

  @SerializedName("login_at")
  @DatabaseField(columnName = COLUMNNAME_LOGIN_AT)
  private long loginAt = 0;

  @SerializedName("update_at")
  @DatabaseField(columnName = COLUMNNAME_UPDATE_AT)
  private long updateAt = 0;

  @SerializedName("registed")
  @DatabaseField(columnName = COLUMNNAME_REGISTED)
  private int registed = 1;

  /**
   * Not a DatabaseField, so it is never stored; having no SerializedName, Gson maps it under the
   * key "oauth".
   */
  public OauthInfo oauth = null;


  public String getAccessToken() {
    return accessToken;
  }

  /**
   * Returns whatever the field holds: an absolute time after setAccessTokenTime, or the raw parsed
   * value if the setter never ran.
   */
  public long getAccessTokenTime() {
    return accessTokenTime;
  }

  public int getAuth() {
    return auth;
  }

  public String getAvatar() {
    return avatar;
  }

  public long getCreateAt() {
    return createAt;
  }

  public Long getId() {
    return id;
  }

  public String getInvitor() {
    return invitor;
  }

  public long getLoginAt() {
    return loginAt;
  }

  public String getNation() {
    return nation;
  }

  public String getNickname() {
    return nickname;
  }

  public OauthInfo getOauth() {
    return oauth;
  }

  public String getPhone() {
    return phone;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public long getRefreshTokenTime() {
    return refreshTokenTime;
  }

  public int getRegisted() {
    return registed;
  }

  public String getUid() {
    return uid;
  }

  public long getUpdateAt() {
    return updateAt;
  }

  public String getUsername() {
    return username;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * Adds the current clock to the argument. At clock T, setAccessTokenTime(3600000) stores T +
   * 3600000. Passing a value that is already absolute adds the clock a second time.
   */
  public void setAccessTokenTime(long accessTokenTime) {
    this.accessTokenTime = accessTokenTime + System.currentTimeMillis();
  }

  public void setAuth(int auth) {
    this.auth = auth;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  /**
   * createAt, loginAt and updateAt are stored exactly as given, with no clock added, unlike the
   * two token-time setters.
   */
  public void setCreateAt(long createAt) {
    this.createAt = createAt;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setInvitor(String invitor) {
    this.invitor = invitor;
  }

  public void setLoginAt(long loginAt) {
    this.loginAt = loginAt;
  }

  public void setNation(String nation) {
    this.nation = nation;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setOauth(OauthInfo oauth) {
    this.oauth = oauth;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  /**
   * Follows the same rule as setAccessTokenTime: the stored value is the current time plus the
   * argument.
   */
  public void setRefreshTokenTime(long refreshTokenTime) {
    this.refreshTokenTime = refreshTokenTime + System.currentTimeMillis();
  }

  public void setRegisted(int registed) {
    this.registed = registed;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUpdateAt(long updateAt) {
    this.updateAt = updateAt;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Prints every field, including the access and refresh token strings in full.
   */
  @Override
  public String toString() {
    return "OneServerUserInfo{" +
        "id=" + id +
        ", uid='" + uid + '\'' +
        ", invitor='" + invitor + '\'' +
        ", username='" + username + '\'' +
        ", phone='" + phone + '\'' +
        ", avatar='" + avatar + '\'' +
        ", nickname='" + nickname + '\'' +
        ", nation='" + nation + '\'' +
        ", refreshToken='" + refreshToken + '\'' +
        ", refreshTokenTime=" + refreshTokenTime +
        ", accessTokenTime=" + accessTokenTime +
        ", accessToken='" + accessToken + '\'' +
        ", auth=" + auth +
        ", createAt=" + createAt +
        ", loginAt=" + loginAt +
        ", updateAt=" + updateAt +
        ", registed=" + registed +
        ", oauth=" + oauth +
        '}';
  }


}
