/*
 * Models a reply made of a data list and an included list. Each element holds a type, an id and an
 * attributes object with a name, slug, color, icon, counts and flags. Every field is final, has a
 * @SerializedName key and has no setter, so values arrive either through the constructors or
 * through reflection-based JSON mapping such as Gson's. Data and Included have parallel shapes but
 * separate nested Attributes classes, which differ only in lastPostedAt: Object in Data, String in
 * Included.
 */
package com.welrimex.ymcbox.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsBean {

    /**
     * The list reference is stored as given, without a copy or a null check, so getData returns
     * exactly what was passed in, null included.
     */
    @SerializedName("data")
    private final List<Data> data;

    @SerializedName("included")
    private final List<Included> included;

    /**
     * The two lists have different element types, so the compiler rejects passing them in swapped
     * order.
     */
    public TagsBean(List<Data> data, List<Included> included) {
        this.data = data;
        this.included = included;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Like getData, this returns the stored list itself, so any change made through it shows up in
     * this object.
     */
    public List<Included> getIncluded() {
        return included;
    }

    public static class Data {

        @SerializedName("type")
        private final String type;

        @SerializedName("id")
        private final String id;

        /**
         * Inside Data, Attributes resolves to Data.Attributes, declared just below, not to
         * Included.Attributes.
         */
        @SerializedName("attributes")
        private final Attributes attributes;

        /**
         * Stores the three values as given; a null attributes object is accepted, and
         * getAttributes then returns null.
         */
        public Data(String type, String id, Attributes attributes) {
            this.type = type;
            this.id = id;
            this.attributes = attributes;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public static class Attributes {

            @SerializedName("name")
            private final String name;

            @SerializedName("description")
            private final String description;

            @SerializedName("slug")
            private final String slug;

            @SerializedName("color")
            private final String color;

            /**
             * Fields typed Object here (backgroundUrl, backgroundMode, defaultSort, lastPostedAt,
             * subscription) take whatever shape the JSON mapper produces; with Gson that is null,
             * a String, a Double, a List or a Map, so callers must check the runtime type before
             * casting.
             */
            @SerializedName("backgroundUrl")
            private final Object backgroundUrl;

            @SerializedName("backgroundMode")
            private final Object backgroundMode;

            @SerializedName("icon")
            private final String icon;

            /**
             * Primitive counters stay 0, and the booleans below stay false, when nothing assigns
             * them.
             */
            @SerializedName("discussionCount")
            private final int discussionCount;

            @SerializedName("position")
            private final int position;

            @SerializedName("defaultSort")
            private final Object defaultSort;

            @SerializedName("isChild")
            private final boolean isChild;

            @SerializedName("isHidden")
            private final boolean isHidden;

            /**
             * Unlike in Included.Attributes, this is Object, so both a timestamp string and a null
             * fit.
             */
            @SerializedName("lastPostedAt")
            private final Object lastPostedAt;

            @SerializedName("canStartDiscussion")
            private final boolean canStartDiscussion;

            @SerializedName("canAddToDiscussion")
            private final boolean canAddToDiscussion;

            @SerializedName("subscription")
            private final Object subscription;

            /**
             * Parameters follow the field declaration order, and many share a type (four Strings
             * in a row, two ints, four booleans, several Objects), so swapped arguments compile
             * without error and must be checked by eye.
             */
            public Attributes(String name, String description, String slug, String color, Object backgroundUrl, Object backgroundMode, String icon, int discussionCount, int position, Object defaultSort, boolean isChild, boolean isHidden, Object lastPostedAt, boolean canStartDiscussion, boolean canAddToDiscussion, Object subscription) {
                this.name = name;
                this.description = description;
                this.slug = slug;
                this.color = color;
                this.backgroundUrl = backgroundUrl;
                this.backgroundMode = backgroundMode;
                this.icon = icon;
                this.discussionCount = discussionCount;
                this.position = position;
                this.defaultSort = defaultSort;
                this.isChild = isChild;
                this.isHidden = isHidden;
                this.lastPostedAt = lastPostedAt;
                this.canStartDiscussion = canStartDiscussion;
                this.canAddToDiscussion = canAddToDiscussion;
                this.subscription = subscription;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getSlug() {
                return slug;
            }

            public String getColor() {
                return color;
            }

            public Object getBackgroundUrl() {
                return backgroundUrl;
            }

            public Object getBackgroundMode() {
                return backgroundMode;
            }

            public String getIcon() {
                return icon;
            }

            public int getDiscussionCount() {
                return discussionCount;
            }

            public int getPosition() {
                return position;
            }

            public Object getDefaultSort() {
                return defaultSort;
            }

            public boolean isChild() {
                return isChild;
            }

            public boolean isHidden() {
                return isHidden;
            }

            public Object getLastPostedAt() {
                return lastPostedAt;
            }

            public boolean isCanStartDiscussion() {
                return canStartDiscussion;
            }

            public boolean isCanAddToDiscussion() {
                return canAddToDiscussion;
            }

            public Object getSubscription() {
                return subscription;
            }
        }

    }

    /**
     * Same shape as Data but with its own Attributes type, so a Data.Attributes cannot be passed
     * where an Included.Attributes is expected.
     */
    public static class Included {

        @SerializedName("type")
        private final String type;

        @SerializedName("id")
        private final String id;

        /**
         * Spelled Included.Attributes here, while the constructor and getter say Attributes;
         * inside Included both names mean the same nested class.
         */
        @SerializedName("attributes")
        private final Included.Attributes attributes;

        public Included(String type, String id, Attributes attributes) {
            this.type = type;
            this.id = id;
            this.attributes = attributes;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        /**
         * Mirrors Data.Attributes field for field, in the same order and with the same keys;
         * renaming a key in one class does not rename it in the other.
         */
        public static class Attributes {

            @SerializedName("name")
            private final String name;

            @SerializedName("description")
            private final String description;

            @SerializedName("slug")
            private final String slug;

            @SerializedName("color")
            private final String color;

            @SerializedName("backgroundUrl")
            private final Object backgroundUrl;

            @SerializedName("backgroundMode")
            private final Object backgroundMode;

            @SerializedName("icon")
            private final String icon;

            /**
             * Counts and flags here work as in Data.Attributes: unassigned primitives stay 0 or
             * false.
             */
            @SerializedName("discussionCount")
            private final int discussionCount;

            @SerializedName("position")
            private final int position;

            @SerializedName("defaultSort")
            private final Object defaultSort;

            @SerializedName("isChild")
            private final boolean isChild;

            @SerializedName("isHidden")
            private final boolean isHidden;

            /**
             * A String here, so a timestamp is kept as text, and a JSON null leaves it null.
             */
            @SerializedName("lastPostedAt")
            private final String lastPostedAt;

            @SerializedName("canStartDiscussion")
            private final boolean canStartDiscussion;

            @SerializedName("canAddToDiscussion")
            private final boolean canAddToDiscussion;

            /**
             * subscription is Object, as in Data.Attributes, so its runtime type must be checked
             * before use.
             */
            @SerializedName("subscription")
            private final Object subscription;

            /**
             * Same parameter order as Data.Attributes, except that lastPostedAt, the thirteenth
             * parameter, is a String.
             */
            public Attributes(String name, String description, String slug, String color, Object backgroundUrl, Object backgroundMode, String icon, int discussionCount, int position, Object defaultSort, boolean isChild, boolean isHidden, String lastPostedAt, boolean canStartDiscussion, boolean canAddToDiscussion, Object subscription) {
                this.name = name;
                this.description = description;
                this.slug = slug;
                this.color = color;
                this.backgroundUrl = backgroundUrl;
                this.backgroundMode = backgroundMode;
                this.icon = icon;
                this.discussionCount = discussionCount;
                this.position = position;
                this.defaultSort = defaultSort;
                this.isChild = isChild;
                this.isHidden = isHidden;
                this.lastPostedAt = lastPostedAt;
                this.canStartDiscussion = canStartDiscussion;
                this.canAddToDiscussion = canAddToDiscussion;
                this.subscription = subscription;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getSlug() {
                return slug;
            }

            public String getColor() {
                return color;
            }

            public Object getBackgroundUrl() {
                return backgroundUrl;
            }

            public Object getBackgroundMode() {
                return backgroundMode;
            }

            public String getIcon() {
                return icon;
            }

            public int getDiscussionCount() {
                return discussionCount;
            }

            public int getPosition() {
                return position;
            }

            public Object getDefaultSort() {
                return defaultSort;
            }

            public boolean isChild() {
                return isChild;
            }

            public boolean isHidden() {
                return isHidden;
            }

            /**
             * Returns the timestamp as stored text; turning it into a date is left to the caller.
             */
            public String getLastPostedAt() {
                return lastPostedAt;
            }

            public boolean isCanStartDiscussion() {
                return canStartDiscussion;
            }

            public boolean isCanAddToDiscussion() {
                return canAddToDiscussion;
            }

            public Object getSubscription() {
                return subscription;
            }
        }

    }

}
