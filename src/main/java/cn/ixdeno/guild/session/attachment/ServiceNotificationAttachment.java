/*
 * Exposes a service account's notice. Title, content and url come straight from the data object.
 * getItems wraps each element of the "items" array in a NotificationItem, which reads its title
 * and url only when asked.
 */
package cn.ixdeno.guild.session.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A service account's notice: {"title", "content", "url", "items": [{"title", "url"}]}.
 */
public class ServiceNotificationAttachment extends CustomAttachment {

    /**
     * Keeps its element by reference, so a missing key gives null.
     */
    public static class NotificationItem {
        private final JSONObject item;

        NotificationItem(JSONObject item) {
            this.item = item;
        }

        public String getTitle() {
            return item.getString("title");
        }

        public String getUrl() {
            return item.getString("url");
        }
    }

    public ServiceNotificationAttachment() {
        super(CustomAttachParser.TYPE_SERVICE_NOTIFICATION);
    }

    public String getTitle() {
        return data.getString("title");
    }

    public String getContent() {
        return data.getString("content");
    }

    public String getUrl() {
        return data.getString("url");
    }

    /**
     * Null when the data has no "items" array.
     */
    public List<NotificationItem> getItems() {
        JSONArray array = data.getJSONArray("items");
        if (array == null) {
            return null;
        }
        // A fresh list is built on each call, in array order. An empty array gives an empty list,
        // while a missing one gives null.
        List<NotificationItem> items = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            items.add(new NotificationItem(array.getJSONObject(i)));
        }
        return items;
    }
}
