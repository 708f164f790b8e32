/*
 * Holds one file or folder entry as a serializable bean: the constructors or setters fill in the
 * raw attributes, and a set of read-only checks classify the entry from them. Identity rests on
 * path alone, since equals compares paths and hashCode hashes the same field, so sets and maps
 * treat two entries with the same non-empty path as one file. The category checks compare type to
 * fixed names, while the share, safe box and chat checks test the path prefix. The display fields
 * fmtTime, fmtSize and icon are never derived here; callers set them after building the object.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.io.Serializable;

public class OneFile implements Serializable {
    /**
     * Neither constructor sets this, so it stays 0 until setSection is called, and it plays no
     * part in equality.
     */
    private int section=0;
    private int id = 0;
    private String uid;
    private String uuid;
    private String path = null;
    private String name = null;
    private String type = null;
    private long size = 0;
    private int hidden = 0;
    private String md5 = null;
    private int duration = 0;
    private long cttime = 0;
    private long modtime = 0;
    private long uptime = 0;
    private long sttime = 0;
    private int star = 0;
    private int isUserDelete = 0;

    private String srcdir;

    /**
     * Android drawable resource id, starting at the default file icon; nothing in this class
     * changes it from the type, so callers choose a specific icon through setIcon.
     */
    private int icon = R.drawable.icon_file_default;

    /**
     * fmtTime and fmtSize hold display strings that stay null until set from outside; no method
     * here formats cttime, modtime or size into them.
     */
    private String fmtTime = null;
    private String fmtSize = null;

    /**
     * Exposed as getFileDelete/setFileDelete; only the longer constructor sets it, and the other
     * leaves it 0.
     */
    private int fDelete = 0;

    public OneFile() {

    }

    /**
     * Fills every raw attribute except section and fDelete, which keep 0, while icon keeps its
     * default and both formatted strings stay null.
     */
    public OneFile(int id, String uid, String uuid, String path, String name,
                   String type, long size, int hidden, String md5, int duration,
                   long cttime, long modtime, long uptime, long sttime, int star,
                   String srcdir, int isUserDelete) {
        this.id = id;
        this.uid = uid;
        this.uuid = uuid;
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
        this.hidden = hidden;
        this.md5 = md5;
        this.duration = duration;
        this.cttime = cttime;
        this.modtime = modtime;
        this.uptime = uptime;
        this.sttime = sttime;
        this.star = star;
        this.srcdir = srcdir;
        this.isUserDelete = isUserDelete;
    }

    /**
     * Same as the constructor above, plus the fDelete flag.
     */
    public OneFile(int id, String uid, String uuid, String path, String name,
                   String type, long size, int hidden, String md5, int duration,
                   long cttime, long modtime, long uptime, long sttime, int star,
                   String srcdir, int isUserDelete, int fDelete) {
        this.id = id;
        this.uid = uid;
        this.uuid = uuid;
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
        this.hidden = hidden;
        this.md5 = md5;
        this.duration = duration;
        this.cttime = cttime;
        this.modtime = modtime;
        this.uptime = uptime;
        this.sttime = sttime;
        this.star = star;
        this.srcdir = srcdir;
        this.isUserDelete = isUserDelete;
        this.fDelete = fDelete;
    }

    /**
     * 判断是否是一个文件,path要相等为true
     */
    @Override
    public boolean equals(Object obj) {
        // The same instance is equal to itself even with an empty path, which the path check below
        // would otherwise reject.
        if (this == obj) {
            return true;
        } else if (obj instanceof OneFile) {
            OneFile eFile = (OneFile) obj;
            // If EmptyUtils.isEmpty flags either path, the result is false, so two distinct
            // entries that both lack a path never match; otherwise the comparison is exact and
            // case-sensitive, and a\b.txt differs from A\b.txt.
            if (EmptyUtils.isEmpty(this.path) || EmptyUtils.isEmpty(eFile.path)) {
                return false;
            } else {
                return this.path.equals(eFile.path);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes path alone, in step with equals: entries equal by path always share this hash,
        // and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    public long getCttime() {
        return cttime;
    }

    public int getDuration() {
        return duration;
    }

    public int getFileDelete() {
        return fDelete;
    }

    public String getFmtSize() {
        return fmtSize;
    }

    public String getFmtTime() {
        return fmtTime;
    }

    public int getHidden() {
        return hidden;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsUserDelete() {
        return isUserDelete;
    }

    public String getMd5() {
        return md5;
    }

    public long getModtime() {
        return modtime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSection() {
        return section;
    }

    public long getSize() {
        return size;
    }

    public String getSrcdir() {
        return srcdir;
    }

    public int getStar() {
        return star;
    }

    public long getSttime() {
        return sttime;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public long getUptime() {
        return uptime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Case-insensitive match against "audio", the string OneFileType.getSearchType returns for
     * AUDIO; a null type is never audio.
     */
    public boolean isAudio() {
        if (this.type != null) {
            return this.type.equalsIgnoreCase("audio");
        } else {
            return false;
        }
    }

    /**
     * A folder is recognised only by a type of "dir" in any letter case, never from the path or a
     * trailing separator.
     */
    public boolean isDirectory() {
        if (this.type != null) {
            return this.type.equalsIgnoreCase("dir");
        } else {
            return false;
        }
    }

    public boolean isDocument() {
        if (this.type != null) {
            return this.type.equalsIgnoreCase("doc");
        } else {
            return false;
        }
    }

    /**
     * Decided from the name's extension rather than from type, so Photo.GIF passes while a "pic"
     * entry named photo.jpg does not; a null name gives false.
     */
    public boolean isGif() {
        if (name == null) {
            return false;
        } else {
            return name.toLowerCase().endsWith(".gif");
        }
    }

    /**
     * Any path that does not begin with backup followed by one backslash counts as PC share:
     * backup\phone\a.jpg gives false and docs\a.txt gives true. The prefix is case-sensitive and a
     * forward slash does not match it. Unlike the type checks, path is read with no null check, so
     * it must be set first.
     */
    public boolean isPcShare() {
        return !path.startsWith("backup\\");
    }

    /**
     * Matches "pic", the name both OneFileType methods give PICTURE, so a type of "PIC" also
     * counts.
     */
    public boolean isPicture() {
        if (this.type != null) {
            return this.type.equalsIgnoreCase("pic");
        } else {
            return false;
        }
    }

    /**
     * True only for paths that start with safebox and a backslash, under the same case-sensitive
     * prefix rule and set-path requirement as isPcShare.
     */
    public boolean isSafeBox() {
        return path.startsWith("safebox\\");
    }

    public boolean isVideo() {
        if (this.type != null) {
            return this.type.equalsIgnoreCase("video");
        } else {
            return false;
        }
    }

    /**
     * Prefix test against Constants.PATH_WECHAT_START; like the other path checks, it needs path
     * to be set.
     */
    public boolean isWechatFile() {
        return path.startsWith(Constants.PATH_WECHAT_START);
    }

    public void setCttime(long cttime) {
        this.cttime = cttime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileDelete(int fDelete) {
        this.fDelete = fDelete;
    }

    public void setFmtSize(String fmtSize) {
        this.fmtSize = fmtSize;
    }

    public void setFmtTime(String fmtTime) {
        this.fmtTime = fmtTime;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
    
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUserDelete(int isUserDelete) {
        this.isUserDelete = isUserDelete;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModtime(long modtime) {
        this.modtime = modtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSrcdir(String srcdir) {
        this.srcdir = srcdir;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setSttime(long sttime) {
        this.sttime = sttime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Lists every field except isUserDelete and fDelete; uid and uuid are printed unquoted,
        // and null values print as null.
        return "OneFile{" +
                "section=" + section +
                ", id=" + id +
                ", uid=" + uid +
                ", uuid=" + uuid +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", hidden=" + hidden +
                ", md5='" + md5 + '\'' +
                ", duration=" + duration +
                ", cttime=" + cttime +
                ", modtime=" + modtime +
                ", uptime=" + uptime +
                ", sttime=" + sttime +
                ", star=" + star +
                ", srcdir='" + srcdir + '\'' +
                ", icon=" + icon +
                ", fmtTime='" + fmtTime + '\'' +
                ", fmtSize='" + fmtSize + '\'' +
                '}';
    }
}
