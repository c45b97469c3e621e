/*
 * Builds a text reply by putting the content inside a CDATA Content element under the shared
 * header.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 文本回复
 */
public class TextResponse extends BaseResponse {

    public String toXml(String content) {
        return toXml("text", String.format("<Content><![CDATA[%s]]></Content>\n", content));
    }
}
