/*
 * Reply content that is either plain text or a list of articles, chosen by type. Type 0 uses
 * content, and any other value uses articleList. Article is an immutable value with title,
 * description, picture path and link.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复，type为0时回复content文本，否则回复articleList图文
 */
public class Reply {
    /**
     * Defaults to 0, so a new Reply is a text reply.
     */
    private int type;
    private String content;
    /**
     * Has no setter. Callers add articles through getArticleList, which returns this live list.
     */
    private List<Article> articleList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    /**
     * 图文，picture为图片服务器上的路径
     */
    public static class Article {
        private String title;
        private String description;
        private String picture;
        private String url;

        public Article(String title, String description, String picture, String url) {
            this.title = title;
            this.description = description;
            this.picture = picture;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPicture() {
            return picture;
        }

        public String getUrl() {
            return url;
        }
    }
}
