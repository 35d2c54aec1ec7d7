// Stand-in for Umeng Push (com.umeng.message): a push message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String activity;
    public Map<String, String> extra;
}
