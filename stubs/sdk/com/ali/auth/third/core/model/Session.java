// Stand-in for Alibaba's account SDK (com.ali.auth): the Taobao user of the current login.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
}
