/*
 * Exposes a service account's article list. getArticles wraps each element of the "articles" array
 * in an ArticleItem, which reads that element's fields only when asked.
 */
package cn.ixdeno.guild.session.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A service account's articles: {"articles": [{"title", "description", "imageUrl", "url"}]}.
 */
public class ServiceArticleAttachment extends CustomAttachment {

    /**
     * Holds its element by reference, so each getter reads the current JSON and returns null for a
     * missing key.
     */
    public static class ArticleItem {
        private final JSONObject item;

        ArticleItem(JSONObject item) {
            this.item = item;
        }

        public String getTitle() {
            return item.getString("title");
        }

        public String getDescription() {
            return item.getString("description");
        }

        public String getImageUrl() {
            return item.getString("imageUrl");
        }

        public String getUrl() {
            return item.getString("url");
        }
    }

    public ServiceArticleAttachment() {
        super(CustomAttachParser.TYPE_SERVICE_ARTICLE);
    }

    /**
     * Null when the data has no "articles" array.
     */
    public List<ArticleItem> getArticles() {
        JSONArray array = data.getJSONArray("articles");
        if (array == null) {
            return null;
        }
        // A new list is built on each call. An empty array gives an empty list, unlike the null
        // returned when the array is missing.
        List<ArticleItem> articles = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            // Items keep the array's order, one ArticleItem per element index.
            articles.add(new ArticleItem(array.getJSONObject(i)));
        }
        return articles;
    }
}
