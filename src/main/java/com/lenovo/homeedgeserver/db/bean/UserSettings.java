/*
 * Maps one row of the ORMLite table user_settig_info to a settings object for one uid. The object
 * holds a download path, a hidden-file flag, upload-type choices, auto-backup flags, Wi-Fi flags,
 * sort and view codes, and a time value. Each column name is kept in a public constant that the
 * matching @DatabaseField uses, so query code can name columns without repeating string literals.
 * ORMLite builds loaded rows through the no-argument constructor and fills the fields itself.
 * Callers create new rows with one of the other constructors and change them through the setters
 * before saving.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is used exactly as written here; queries and any existing database must match
 * this string, and changing it points ORMLite at a different table.
 */
@DatabaseTable(tableName = "user_settig_info" )
public class UserSettings {
    //id
    public static final  String COLUMNNAME_ID="id";
    /**
     * generatedId makes the database assign the key on insert, so id stays null on a new object
     * until it is created; useGetSet makes ORMLite read and write this column through getId and
     * setId, while every other column is accessed directly on its field.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, generatedId = true, useGetSet = true)
    private Long id;
    //uid
    public static final  String COLUMNNAME_UID="uid";
    /**
     * uid is plain text with no uniqueness or index declared here, so nothing in this class stops
     * two rows from sharing one uid.
     */
    @DatabaseField(columnName = COLUMNNAME_UID)
    private String  uid;
    //下载路径
    public static final  String COLUMNNAME_DOWNLOADPAHT="downloadPath";
    @DatabaseField(columnName = COLUMNNAME_DOWNLOADPAHT)
    private String downloadPath;
    //是否显示隐藏文件
    public static final String COLUMNNAME_HIDDENFILE = "showHiddenFiles";
    /**
     * Starts as false on every new object, including ones built by either argument constructor,
     * since neither of them assigns it.
     */
    @DatabaseField(columnName = COLUMNNAME_HIDDENFILE)
    private Boolean showHiddenFiles = false;
    // 图片上传类型，默认为1
    public static final String COLUMNNAME_UPLOADTYPE = "uploadType";
    /**
     * Starts as 1 on every new object; this class neither defines the other allowed values nor
     * checks them.
     */
    @DatabaseField(columnName = COLUMNNAME_UPLOADTYPE)
    private Integer uploadType = 1;
    // 是否总是提醒选择上传类型
    public static final String COLUMNNAME_ALWAYSTIP_UPLOADTYPE = "alwaysTipUploadType";
    /**
     * Starts as true on every new object, and no constructor changes it, so only the setter or a
     * loaded row gives it another value.
     */
    @DatabaseField(columnName = COLUMNNAME_ALWAYSTIP_UPLOADTYPE)
    private Boolean alwaysTipUploadType = true;
    //自动是否备份视频
    public static final String COLUMNNAME_ISATUO_BACKUP_VIDEO="isAutoBackupvideo";
    /**
     * This flag and the other auto-backup and Wi-Fi flags below have no initializer, so they are
     * null until a constructor, a setter or a loaded row sets them; code that unboxes them into
     * boolean must handle null first.
     */
    @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_VIDEO)
    private Boolean isAutoBackupVideo;
    //自动是否备份相册
    public static final String COLUMNNAME_ISAUTO_BACKUP_ALBUM="isAutoBackupAlbum";
    @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_ALBUM)
    private Boolean isAutoBackupAlbum;
    //自动是否备份音乐
    public static final String COLUMNNAME_ISATUO_BACKUP_AUDIO="isAutoBackupAudio";
    @DatabaseField(columnName = COLUMNNAME_ISATUO_BACKUP_AUDIO)
    private Boolean isAutoBackupAudio;
    //自动是否备份文档
    public static final String COLUMNNAME_ISAUTO_BACKUP_DOC="isAutoBackupDoc";
    @DatabaseField(columnName = COLUMNNAME_ISAUTO_BACKUP_DOC)
    private Boolean isAutoBackupDoc;
    //预览图片仅wifi下显示原图
    public static final String COLUMNNAME_ISPREVIEWPICONLYWIFI = "isPreviewPicOnlyWifi";
    @DatabaseField(columnName = COLUMNNAME_ISPREVIEWPICONLYWIFI)
    private Boolean isPreviewPicOnlyWifi;
    //文件传输仅wifi下进行 是否提示传输不是wife下
    public static final String COLUMNNAME_ISTIPTRANSFERNOTWIFE = "isTipTransferNotWifi";
    @DatabaseField(columnName = COLUMNNAME_ISTIPTRANSFERNOTWIFE)
    private Boolean isTipTransferNotWifi;
    //文件备份仅在wife上备份
    public static final String COLUMNNAME_ISBACKUPFILEONLYWIFE = "isBackupFileOnlyWifi";
    @DatabaseField(columnName = COLUMNNAME_ISBACKUPFILEONLYWIFE)
    private Boolean isBackupFileOnlyWifi;
    //相册备份仅在wife上备份
    public static final String COLUMNNAME_ISBACKUPABLUMONLYWIFI = "isBackupAlbumOnlyWifi";
    @DatabaseField(columnName = COLUMNNAME_ISBACKUPABLUMONLYWIFI)
    private Boolean isBackupAlbumOnlyWifi;
    //文件排序方式
    public static final String COLUMNNAME_FILEORDERTYPE = "fileOrderType";
    /**
     * fileOrderType and fileViewerType are nullable codes; this class does not define or
     * range-check the allowed values.
     */
    @DatabaseField(columnName = COLUMNNAME_FILEORDERTYPE)
    private Integer fileOrderType;
    //文件查看方式
    public static final String COLUMNNAME_FILEVIEWERTYPE = "fileViewerType";
    @DatabaseField(columnName = COLUMNNAME_FILEVIEWERTYPE)
    private Integer fileViewerType;

    //时间
    public static final  String COLUMNNAME_TIME="time";
    /**
     * time is stored as a raw Long with no unit or conversion applied in this class.
     */
    @DatabaseField(columnName = COLUMNNAME_TIME)
    private Long time;

    /**
     * ORMLite needs this no-argument constructor to create an object before it fills the object
     * from a result row; the field initializers above still run first, so the three defaults are
     * in place until the row overwrites them.
     */
    public UserSettings() {}

    /**
     * Sets only uid, so id is null, showHiddenFiles is false, uploadType is 1, alwaysTipUploadType
     * is true, and every other field is null.
     */
    public UserSettings(String uid) {
        this.uid = uid;
    }
    //用户设置 uid，下载路径，视频/相册/音乐/文档自动备份，wifi相关设置，文件排序，文件查看方式，时间
    public UserSettings(String uid, String downloadPath, Boolean isAutoBackupVideo, Boolean isAutoBackupAlbum, Boolean isAutoBackupAudio,
                        boolean isAutoBackupDoc, Boolean isPreviewPicOnlyWifi, Boolean isTipTransferNotWifi, Boolean isBackupFileOnlyWifi, Boolean isBackupAlbumOnlyWifi,
                        Integer fileOrderType, Integer fileViewerType, Long time) {
        // Assigns every field except id, showHiddenFiles, uploadType and alwaysTipUploadType,
        // which keep their defaults; isAutoBackupDoc arrives as a primitive boolean and is boxed,
        // so it is never null after this constructor, while the other flags may be passed in as
        // null.
        this.uid = uid;
        this.downloadPath = downloadPath;
        this.isAutoBackupVideo = isAutoBackupVideo;
        this.isAutoBackupAlbum = isAutoBackupAlbum;
        this.isAutoBackupAudio = isAutoBackupAudio;
        this.isAutoBackupDoc = isAutoBackupDoc;
        this.isPreviewPicOnlyWifi = isPreviewPicOnlyWifi;
        this.isTipTransferNotWifi = isTipTransferNotWifi;
        this.isBackupFileOnlyWifi = isBackupFileOnlyWifi;
        this.isBackupAlbumOnlyWifi = isBackupAlbumOnlyWifi;
        this.fileOrderType = fileOrderType;
        this.fileViewerType = fileViewerType;
        this.time = time;
    }

    public Boolean getAlwaysTipUploadType() {
        return alwaysTipUploadType;
    }

    /**
     * Each Boolean getter returns the boxed field as it is, so it can return null for any flag
     * that was never set or was set to null.
     */
    public Boolean getAutoBackupAudio() {
        return isAutoBackupAudio;
    }

    public Boolean getAutoBackupDoc() {
        return isAutoBackupDoc;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public Integer getFileOrderType() {
        return fileOrderType;
    }

    public Integer getFileViewerType() {
        return fileViewerType;
    }

    /**
     * Returns null before the row is inserted; because of useGetSet, ORMLite calls this getter and
     * setId for the id column.
     */
    public Long getId() {
        return id;
    }

    public Boolean getIsAutoBackupAlbum() {
        return isAutoBackupAlbum;
    }

    public Boolean getIsAutoBackupVideo() {
        return isAutoBackupVideo;
    }

    public Boolean getIsBackupAlbumOnlyWifi() {
        return isBackupAlbumOnlyWifi;
    }

    public Boolean getIsTipTransferNotWifi() {
        return isTipTransferNotWifi;
    }

    public Boolean getShowHiddenFiles() {
        return showHiddenFiles;
    }

    public Long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public Integer getUploadType() {
        return uploadType;
    }

    /**
     * The setters do no validation and accept null, which is then written as it is on the next
     * save.
     */
    public void setAlwaysTipUploadType(Boolean alwaysTipUploadType) {
        this.alwaysTipUploadType = alwaysTipUploadType;
    }

    public void setAutoBackupAudio(Boolean autoBackupAudio) {
        isAutoBackupAudio = autoBackupAudio;
    }

    public void setAutoBackupDoc(Boolean autoBackupDoc) {
        isAutoBackupDoc = autoBackupDoc;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileOrderType(Integer fileOrderType) {
        this.fileOrderType = fileOrderType;
    }

    public void setFileViewerType(Integer fileViewerType) {
        this.fileViewerType = fileViewerType;
    }

    /**
     * ORMLite calls this after an insert to store the generated key; setting it by hand changes
     * which row an update or delete by id targets.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setIsAutoBackupAlbum(Boolean autoBackupAlbum) {
        isAutoBackupAlbum = autoBackupAlbum;
    }

    public void setIsAutoBackupVideo(Boolean autoBackupVideo) {
        isAutoBackupVideo = autoBackupVideo;
    }

    public void setIsBackupAlbumOnlyWifi(Boolean backupAlbumOnlyWifi) {
        isBackupAlbumOnlyWifi = backupAlbumOnlyWifi;
    }

    public void setIsTipTransferNotWifi(Boolean tipTransferNotWifi) {
        isTipTransferNotWifi = tipTransferNotWifi;
    }

    /**
     * Accepts null, which replaces the false default.
     */
    public void setShowHiddenFiles(Boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Any Integer, including null, is accepted without a check.
     */
    public void setUploadType(Integer uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    public String toString() {
        // Lists id first and then the fields in a fixed order that differs from their declaration
        // order; null fields print as null, and uid and downloadPath are wrapped in single quotes.
        return "UserSettings{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", isAutoBackupVideo=" + isAutoBackupVideo +
                ", isAutoBackupAudio=" + isAutoBackupAudio +
                ", isAutoBackupAlbum=" + isAutoBackupAlbum +
                ", isAutoBackupDoc=" + isAutoBackupDoc +
                ", isPreviewPicOnlyWifi=" + isPreviewPicOnlyWifi +
                ", isTipTransferNotWifi=" + isTipTransferNotWifi +
                ", isBackupFileOnlyWifi=" + isBackupFileOnlyWifi +
                ", isBackupAlbumOnlyWifi=" + isBackupAlbumOnlyWifi +
                ", fileOrderType=" + fileOrderType +
                ", fileViewerType=" + fileViewerType +
                ", time=" + time +
                ", showHiddenFiles=" + showHiddenFiles +
                ", uploadType=" + uploadType +
                ", alwaysTipUploadType=" + alwaysTipUploadType +
                '}';
    }
}
