/*
 * Builds a news reply whose items come from Reply.Article. Each picture URL is imgHost joined to
 * the article's picture path.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.List;

/**
 * 图文回复，图片地址为imgHost加图片路径
 */
public class PicResponse extends BaseResponse {

    public String toXml(List<Reply.Article> articles, String imgHost) {
        StringBuilder body = new StringBuilder();
        // ArticleCount is the size of the list. An empty list gives a count of 0 and an empty
        // Articles element.
        body.append("<ArticleCount>").append(articles.size()).append("</ArticleCount>\n<Articles>\n");
        for (Reply.Article article : articles) {
            // PicUrl is plain concatenation: imgHost "h/" and picture "a.png" give "h/a.png". No
            // separator is added.
            body.append(String.format("<item>\n" +
                            "<Title><![CDATA[%s]]></Title>\n" +
                            "<Description><![CDATA[%s]]></Description>\n" +
                            "<PicUrl><![CDATA[%s%s]]></PicUrl>\n" +
                            "<Url><![CDATA[%s]]></Url>\n" +
                            "</item>\n",
                    article.getTitle(), article.getDescription(), imgHost, article.getPicture(), article.getUrl()));
        }
        body.append("</Articles>\n");
        // news is the message type for article replies.
        return toXml("news", body.toString());
    }
}
