/*
 * Serializable pairing of a server path and a local path for an image, plus a free-text flag
 * string.
 */
package com.braritra.model;

import java.io.Serializable;

public class ImagePath  implements Serializable {

    private static final long serialVersionUID = 1L;

    // 服务器路径
    private String ServerPath;

    // 本地路径
    private String LocalPath;

    /**
     * This class defines no set of values for flag.
     */
    private String flag;


    public String getServerPath() {
        return ServerPath;
    }

    /**
     * The fields start with capitals, so the lowercase parameter does not shadow them and plain
     * assignment writes the field.
     */
    public void setServerPath(String serverPath) {
        ServerPath = serverPath;
    }

    public String getLocalPath() {
        return LocalPath;
    }

    public void setLocalPath(String localPath) {
        LocalPath = localPath;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
