/*
 * Holds the media_id returned after uploading temporary media.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 上传临时素材的响应
 */
public class UploadMediaResponse {

    private String media_id;

    public String getMedia_id() {
        return media_id;
    }
}
