/*
 * Holds the data from a version-update check: download path, version name and code, change notes,
 * message, package size and a result code, each with a getter and setter. The dialog reads the
 * version name, size and change notes and shows the size string exactly as stored.
 */
package application.y11.com.y11_.entity;

/**
 * 检查版本更新类
 */
public class Update {
    /**
     * 更新下载地址
     */
    private String down_apkPath;

    public String getDown_apkPath() {
        return down_apkPath;
    }

    public void setDown_apkPath(String down_apkPath) {
        this.down_apkPath = down_apkPath;
    }

    /**
     * 版本名称
     */
    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * 版本内容
     */
    private String verupContent;

    public String getVerupContent() {
        return verupContent;
    }

    public void setVerupContent(String verupContent) {
        this.verupContent = verupContent;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 更新apk文件大小
     */
    private String apkSize;

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * 版本号
     */
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * 返回码是否有版本更新
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
