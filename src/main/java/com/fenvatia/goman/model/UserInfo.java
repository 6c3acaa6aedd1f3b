/*
 * Mutable holder filled field by field by GoManHttpApi.queryUserInfo and read back by
 * updateUserInfo, which sends every field except avatar and identifies the user by email.
 */
package com.fenvatia.goman.model;

/**
 * 用户信息；sex 1 为男，0 为女，avatar 为头像图片地址
 */
public class UserInfo {
    private String nick;
    private String email;
    private String birthday;
    private String city;
    /**
     * Defaults to 0 until set, so a new instance reads as female.
     */
    private int sex;
    private String avatar;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
