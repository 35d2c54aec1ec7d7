package com.my.m.userfriend;

/**
 * One invited friend of UserFriendListLoader (parsed with Gson). Bean2View shows each field in the
 * row's view of the same id (base_layout_user_friend_item).
 */
public class UserFriend {
    public String friend_name;
    public String friend_icon;
}
