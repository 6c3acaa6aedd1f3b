/*
 * Holds one product review as parsed by GoManHttpApi.getTaobaoCommodityComment, with nick, time
 * and content kept as the server's strings and empty for missing fields.
 */
package com.fenvatia.goman.model;

/**
 * 商品评论：评论人、时间、内容
 */
public class CommodityComment {
    private String nick;
    private String time;
    private String content;

    public CommodityComment(String nick, String time, String content) {
        this.nick = nick;
        this.time = time;
        this.content = content;
    }

    public String getNick() {
        return nick;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
