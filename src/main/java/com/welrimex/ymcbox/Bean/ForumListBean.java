/*
 * Models a forum listing reply in three levels. The outer object carries status, UID, GID and
 * paging numbers plus a list of groups. Each group (Data) has its own Gid, a Bigname and a list of
 * ForumList entries with counts and a rank. The @SerializedName keys tie each field to a JSON key
 * of that exact spelling and case. Every setter returns the object it was called on so calls can
 * be chained, and all three levels implement Serializable so a whole tree can be serialized at
 * once.
 */
package com.welrimex.ymcbox.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumListBean implements Serializable{

    /**
     * Set to 1 here and in both nested classes; Java serialization rejects stored data whose id
     * differs from the class's current value.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private int status;
    /**
     * The JSON key is upper-case "UID" while the field is lower-case, so the annotation, not the
     * field name, decides the mapping.
     */
    @SerializedName("UID")
    private int uid;
    @SerializedName("GID")
    private int gid;
    @SerializedName("page")
    private int page;
    @SerializedName("pagenum")
    private int pagenum;
    @SerializedName("count")
    private int count;
    /**
     * Starts as an empty ArrayList, so an object made with new and never given data returns an
     * empty list rather than null; setData replaces the list reference itself, null included.
     */
    @SerializedName("data")
    private List<Data> data = new ArrayList<>();

    public ForumListBean setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public ForumListBean setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public ForumListBean setGid(int gid) {
        this.gid = gid;
        return this;
    }

    public int getGid() {
        return gid;
    }

    public ForumListBean setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPage() {
        return page;
    }

    public ForumListBean setPagenum(int pagenum) {
        this.pagenum = pagenum;
        return this;
    }

    public int getPagenum() {
        return pagenum;
    }

    public ForumListBean setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }

    public ForumListBean setData(List<Data> data) {
        this.data = data;
        return this;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Data
     */
    public static class Data implements Serializable{

        private static final long serialVersionUID = 1L;

        /**
         * At this level the key is spelled "Gid", a different case from the outer "GID", so the
         * two levels do not share one key.
         */
        @SerializedName("Gid")
        private int Gid;
        @SerializedName("Bigname")
        private String Bigname;
        /**
         * This field has the same name as the nested ForumList class below; Java keeps them apart
         * because one is used as a value and the other as a type, which is why setForumList can
         * assign to ForumList directly.
         */
        @SerializedName("ForumList")
        private List<ForumList> ForumList = new ArrayList<>();

        public Data setGid(int gid) {
            Gid = gid;
            return this;
        }

        public int getGid() {
            return Gid;
        }

        public Data setBigname(String bigname) {
            Bigname = bigname;
            return this;
        }

        public String getBigname() {
            return Bigname;
        }

        public Data setForumList(List<ForumList> forumList) {
            ForumList = forumList;
            return this;
        }

        public List<ForumList> getForumList() {
            return ForumList;
        }

        @Override
        public String toString() {
            // Bigname is printed without quotes, so a null value and the text null look the same
            // in the output.
            return "Data{" +
                    "Gid=" + Gid +
                    ", Bigname=" + Bigname +
                    ", ForumList=" + ForumList +
                    '}';
        }

        /**
         * ForumList
         */
        public static class ForumList implements Serializable{

            private static final long serialVersionUID = 1L;

            /**
             * The int fields in this class (fid, threads, posts, rank) stay 0 until something sets
             * them.
             */
            @SerializedName("fid")
            private int fid;
            @SerializedName("name")
            private String name;
            @SerializedName("description")
            private String description;
            @SerializedName("icon")
            private String icon;
            @SerializedName("threads")
            private int threads;
            @SerializedName("posts")
            private int posts;
            @SerializedName("rank")
            private int rank;

            public ForumList setFid(int fid) {
                this.fid = fid;
                return this;
            }

            public int getFid() {
                return fid;
            }

            public ForumList setName(String name) {
                this.name = name;
                return this;
            }

            public String getName() {
                return name;
            }

            public ForumList setDescription(String description) {
                this.description = description;
                return this;
            }

            public String getDescription() {
                return description;
            }

            public ForumList setIcon(String icon) {
                this.icon = icon;
                return this;
            }

            public String getIcon() {
                return icon;
            }

            public ForumList setThreads(int threads) {
                this.threads = threads;
                return this;
            }

            public int getThreads() {
                return threads;
            }

            public ForumList setPosts(int posts) {
                this.posts = posts;
                return this;
            }

            public int getPosts() {
                return posts;
            }

            public ForumList setRank(int rank) {
                this.rank = rank;
                return this;
            }

            public int getRank() {
                return rank;
            }

            @Override
            public String toString() {
                return "ForumList{" +
                        "fid=" + fid +
                        ", name=" + name +
                        ", description=" + description +
                        ", icon=" + icon +
                        ", threads=" + threads +
                        ", posts=" + posts +
                        ", rank=" + rank +
                        '}';
            }

        }   // ForumList

    }   // Data

    @Override
    public String toString() {
        // Prints the whole tree: the list's own toString calls Data.toString for each group, which
        // prints each ForumList entry the same way; a null list prints as null.
        return "ForumListBean{" +
                "status=" + status +
                ", uid=" + uid +
                ", gid=" + gid +
                ", page=" + page +
                ", pagenum=" + pagenum +
                ", count=" + count +
                ", data=" + data +
                '}';
    }
}
