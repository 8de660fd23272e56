package com.zalbera.webaischool.logic.common.nets.http;

import com.zalbera.aischool.service.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: HttpUploadAPIRsp
 * @Description: 文件上传返回对象
 */
public class HttpUploadAPIRsp extends BaseResponse<HttpUploadAPIRsp> {
    private static final long serialVersionUID = 1L;

    private String failReason;

    /**
     * Starts empty rather than null, so the getter returns an empty list unless a setter stores
     * null.
     */
    private List<String> failFiles = new ArrayList<String>();

    /**
     * Each key is a remote file id and its value is that file's URL.
     * AischoolHttpUtil.getUploadInfo reads only the first entry.
     */
    private Map<String, String> succFiles = new HashMap<String, String>();

    /**
     * @return the failReason
     */
    public String getFailReason() {
        return failReason;
    }

    /**
     * @param failReason
     *            the failReason to set
     */
    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * @return the failFiles
     */
    public List<String> getFailFiles() {
        return failFiles;
    }

    /**
     * @param failFiles
     *            the failFiles to set
     */
    public void setFailFiles(List<String> failFiles) {
        this.failFiles = failFiles;
    }

    /**
     * @return the succFiles
     */
    public Map<String, String> getSuccFiles() {
        return succFiles;
    }

    /**
     * @param succFiles
     *            the succFiles to set
     */
    public void setSuccFiles(Map<String, String> succFiles) {
        this.succFiles = succFiles;
    }

    @Override
    public String toString() {
        return "HttpUploadAPIRsp [failFiles=" + failFiles + ", failReason="
                + failReason + ", succFiles=" + succFiles + "]";
    }



}
