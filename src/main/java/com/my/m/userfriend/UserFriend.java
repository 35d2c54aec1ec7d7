package com.my.m.userfriend;

/**
 * One invited friend of UserFriendListLoader (parsed with Gson); no field is read by
 * the app.
 */
public class UserFriend {
}
