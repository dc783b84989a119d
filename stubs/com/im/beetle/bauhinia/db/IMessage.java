/*
 * Stand-in for the GoBelieve IM SDK's com.im.beetle.bauhinia.db.IMessage (this app's fork, with
 * the Multiple card and TransferAccounts types): a stored chat message. Its content is kept as
 * JSON: {"uuid": ..., "<type key>": ...}. The chat rows (Message*View) listen to its property
 * changes ("ack", "failure", "uploading", "senderName", "senderAvatar").
 */
package com.im.beetle.bauhinia.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

public class IMessage {
    /** Bits of the stores' flags column. */
    public static final int FLAG_ACK = 2;
    public static final int FLAG_FAILURE = 8;

    public int msgLocalID;
    public int flags;
    public long sender;
    public long receiver;
    public int timestamp;
    public MessageContent content;
    public boolean isOutgoing;

    private boolean uploading;
    private boolean geocoding;
    private String senderName;
    private String senderAvatar;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public boolean isAck() {
        return (flags & FLAG_ACK) != 0;
    }

    public void setAck(boolean ack) {
        boolean old = isAck();
        flags = ack ? flags | FLAG_ACK : flags & ~FLAG_ACK;
        changes.firePropertyChange("ack", old, ack);
    }

    public boolean isFailure() {
        return (flags & FLAG_FAILURE) != 0;
    }

    public void setFailure(boolean failure) {
        boolean old = isFailure();
        flags = failure ? flags | FLAG_FAILURE : flags & ~FLAG_FAILURE;
        changes.firePropertyChange("failure", old, failure);
    }

    /** Nothing is uploaded in this stand-in (no image sending), so this stays false. */
    public boolean getUploading() {
        return uploading;
    }

    /** No geocoder here: a location arrives with its address. */
    public boolean getGeocoding() {
        return geocoding;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String name) {
        String old = senderName;
        senderName = name;
        changes.firePropertyChange("senderName", old, name);
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String avatar) {
        String old = senderAvatar;
        senderAvatar = avatar;
        changes.firePropertyChange("senderAvatar", old, avatar);
    }

    public String getUUID() {
        return content.json.getString("uuid");
    }

    public enum MessageType {
        MESSAGE_UNKNOWN,
        MESSAGE_TEXT,
        MESSAGE_IMAGE,
        MESSAGE_LINK,
        MESSAGE_LOCATION,
        MESSAGE_NOTIFICATION,
        MESSAGE_MULTIPLE,
        MESSAGE_TRANSFER_ACCOUNTS
    }

    /** Reads stored content back; an unknown type gives an Unknown content. */
    public static MessageContent fromRaw(String raw) {
        JSONObject json = JSON.parseObject(raw);
        MessageContent content;
        if (json.containsKey("text")) {
            Text text = new Text();
            text.text = json.getString("text");
            content = text;
        } else if (json.containsKey("image")) {
            Image image = new Image();
            image.url = json.getJSONObject("image").getString("url");
            content = image;
        } else if (json.containsKey("link")) {
            JSONObject o = json.getJSONObject("link");
            Link link = new Link();
            link.url = o.getString("url");
            link.title = o.getString("title");
            link.content = o.getString("content");
            link.image = o.getString("image");
            link.type = o.getIntValue("type");
            content = link;
        } else if (json.containsKey("location")) {
            JSONObject o = json.getJSONObject("location");
            Location location = new Location();
            location.latitude = o.getFloatValue("latitude");
            location.longitude = o.getFloatValue("longitude");
            location.address = o.getString("address");
            content = location;
        } else if (json.containsKey("notification")) {
            Notification notification = new Notification();
            notification.description = json.getString("notification");
            content = notification;
        } else if (json.containsKey("multiple")) {
            JSONObject o = json.getJSONObject("multiple");
            Multiple multiple = new Multiple();
            multiple.viewType = o.getIntValue("viewType");
            multiple.target = o.getIntValue("target");
            multiple.title = o.getString("title");
            multiple.description = o.getString("description");
            multiple.imageUrl = o.getString("imageUrl");
            multiple.action = o.getBooleanValue("action");
            multiple.data = o.getJSONObject("data") != null ? o.getJSONObject("data") : new JSONObject();
            content = multiple;
        } else if (json.containsKey("transfer")) {
            JSONObject o = json.getJSONObject("transfer");
            TransferAccounts transfer = new TransferAccounts();
            transfer.sender = o.getLongValue("sender");
            transfer.receiver = o.getLongValue("receiver");
            transfer.money = o.getString("money");
            content = transfer;
        } else {
            content = new Unknown();
        }
        content.json = json;
        return content;
    }

    public static abstract class MessageContent {
        JSONObject json = new JSONObject();

        /** New content gets its own uuid, which keeps a message from being stored twice. */
        MessageContent() {
            json.put("uuid", UUID.randomUUID().toString());
        }

        public abstract MessageType getType();

        public String getRaw() {
            return json.toJSONString();
        }

        /** One line for a conversation list. */
        public abstract String getDescription();
    }

    public static class Unknown extends MessageContent {
        public MessageType getType() {
            return MessageType.MESSAGE_UNKNOWN;
        }

        public String getDescription() {
            return "[未知消息]";
        }
    }

    public static class Text extends MessageContent {
        public String text;

        Text() {
        }

        public Text(String text) {
            this.text = text;
            json.put("text", text);
        }

        public MessageType getType() {
            return MessageType.MESSAGE_TEXT;
        }

        public String getDescription() {
            return text;
        }
    }

    public static class Image extends MessageContent {
        public String url;

        public MessageType getType() {
            return MessageType.MESSAGE_IMAGE;
        }

        public String getDescription() {
            return "[图片]";
        }
    }

    public static class Link extends MessageContent {
        public String url;
        public String title;
        public String content;
        public String image;
        public int type;

        Link() {
        }

        public Link(String url, String title, String content, String image, int type) {
            this.url = url;
            this.title = title;
            this.content = content;
            this.image = image;
            this.type = type;
            JSONObject o = new JSONObject();
            o.put("url", url);
            o.put("title", title);
            o.put("content", content);
            o.put("image", image);
            o.put("type", type);
            json.put("link", o);
        }

        public MessageType getType() {
            return MessageType.MESSAGE_LINK;
        }

        public String getDescription() {
            return "[链接]" + (title != null ? title : "");
        }
    }

    public static class Location extends MessageContent {
        public float latitude;
        public float longitude;
        public String address;

        public MessageType getType() {
            return MessageType.MESSAGE_LOCATION;
        }

        public String getDescription() {
            return "[位置]";
        }
    }

    public static class Notification extends MessageContent {
        private String description;

        Notification() {
        }

        public Notification(String description) {
            this.description = description;
            json.put("notification", description);
        }

        public MessageType getType() {
            return MessageType.MESSAGE_NOTIFICATION;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * A card. viewType picks its layout (0 text, 1 image, 2 title and big image, 3 title and
     * small image, 4 title, description and image); target is the kind of thing it shows
     * (1 course, 2 special, 3 activity, 4 order, ...); data holds the thing's id and details.
     */
    public static class Multiple extends MessageContent {
        private int viewType;
        private int target;
        private boolean action;
        public String title;
        public String description;
        public String imageUrl;
        public JSONObject data;

        Multiple() {
        }

        public Multiple(int viewType, int target, String title, String description, String imageUrl, JSONObject data) {
            this.viewType = viewType;
            this.target = target;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            this.data = data;
            JSONObject o = new JSONObject();
            o.put("viewType", viewType);
            o.put("target", target);
            o.put("title", title);
            o.put("description", description);
            o.put("imageUrl", imageUrl);
            o.put("data", data);
            json.put("multiple", o);
        }

        public int getViewType() {
            return viewType;
        }

        public int getTarget() {
            return target;
        }

        /** Whether the card's sender gave it an action to open its detail. */
        public boolean canAction() {
            return action;
        }

        public MessageType getType() {
            return MessageType.MESSAGE_MULTIPLE;
        }

        public String getDescription() {
            return "[卡片]" + (title != null ? title : "");
        }
    }

    public static class TransferAccounts extends MessageContent {
        public long sender;
        public long receiver;
        public String money;

        TransferAccounts() {
        }

        public TransferAccounts(long sender, long receiver, String money) {
            this.sender = sender;
            this.receiver = receiver;
            this.money = money;
            JSONObject o = new JSONObject();
            o.put("sender", sender);
            o.put("receiver", receiver);
            o.put("money", money);
            json.put("transfer", o);
        }

        public MessageType getType() {
            return MessageType.MESSAGE_TRANSFER_ACCOUNTS;
        }

        public String getDescription() {
            return "[转账]" + money + " 元";
        }
    }
}
