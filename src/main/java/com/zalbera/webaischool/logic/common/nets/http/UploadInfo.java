package com.zalbera.webaischool.logic.common.nets.http;

import com.zalbera.service.entity.BaseEntity;

/**
 * @ClassName: UploadInfo
 * @Description: 上传文件的详细信息
 */
public class UploadInfo extends BaseEntity<UploadInfo> {
    private static final long serialVersionUID = 1L;
    /**
     * The local path passed to the upload, not a server path.
     */
    private String filePath;
    /**
     * Key of the first succFiles entry in the upload response.
     */
    private String remoteId;
    /**
     * Value stored under remoteId in succFiles.
     */
    private String remoteURL;

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @param filePath
     *            the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @return the remoteId
     */
    public String getRemoteId() {
        return remoteId;
    }

    /**
     * @param remoteId
     *            the remoteId to set
     */
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * @return the remoteURL
     */
    public String getRemoteURL() {
        return remoteURL;
    }

    /**
     * @param remoteURL
     *            the remoteURL to set
     */
    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    @Override
    public String toString() {
        // Lists all three fields, so a failed or partial fill shows as null values.
        return "UploadInfo [filePath=" + filePath + ", remoteId=" + remoteId
                + ", remoteURL=" + remoteURL + "]";
    }
}
