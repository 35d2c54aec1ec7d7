/*
 * Sizes image views from a width-by-height suffix in an image URL, and fills empty fields of one
 * object from another by reflection. The first pattern finds the first suffix such as _400x300,
 * and the second splits that match into its width and height groups.
 */
package com.lf.view.tools;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    static Pattern sizeSuffixPattern = Pattern.compile("_\\d+x\\d+");
    static Pattern sizeParsePattern = Pattern.compile("(_)(\\d+)(x)(\\d+)");

    /**
     * Sets the view's height to keep the suffix's aspect ratio at width maxW and returns it. For
     * _400x300 and maxW 800, the height is 800 * 300 / 400 = 600, truncated by integer division.
     * Returns -1 if the URL has no suffix or the view has no layout params.
     */
    public static int refreshImageWithUrl(View v,String url,int maxW){
        Matcher matcher = sizeSuffixPattern.matcher(url);
        if (matcher.find()) {
            matcher = sizeParsePattern.matcher(matcher.group());
            matcher.find();
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (null == lp) {
                return -1;
            }
            lp.height = maxW * Integer.parseInt(matcher.group(4)) / Integer.parseInt(matcher.group(2));
            ;
            v.setLayoutParams(lp);
            return lp.height;
        }
        return -1;
    }

    /**
     * Same height calculation without touching any view.
     */
    public static int MeasureWithUrl(String url,int maxW){
        Matcher matcher = sizeSuffixPattern.matcher(url);
        if (matcher.find()) {
            matcher = sizeParsePattern.matcher(matcher.group());
            matcher.find();
            return maxW * Integer.parseInt(matcher.group(4)) / Integer.parseInt(matcher.group(2));
        }
        return -1;
    }

    /**
     * 合并两个object的属性。返回的值尽量匹配
     */
    public static <T> T merge(T o1,T o2){
        if (o1==null && o2==null){
            return null;
        }
        if (o1==null && o2!=null){
            return o2;
        }
        if (o1!=null && o2==null){
            return o1;
        }
        try {
            // Only fields declared on o1's runtime class are merged, not inherited ones; a
            // reflection error stops the loop and o1 is returned merged up to that field.
            Class clazz = o1.getClass();
            Field[] fields = clazz.getDeclaredFields();
            clazz.getDeclaredMethods();
            for (Field f : fields) {
                boolean accessible=f.isAccessible();
                f.setAccessible(true);
                f.set(o1,getFitObject(f.get(o1),f.get(o2)));
                f.setAccessible(accessible);
            }
        }catch (Exception e){
        }
        return o1;
    }

    /**
     * Keeps o1's value unless its text is empty or "0" and o2's text is not empty. So 0 and 5
     * gives 5, while 3 and 5 stays 3.
     */
    private static Object getFitObject(Object o1,Object o2){
        if (o1==null && o2==null){
            return o1;
        }
        if (o1!=null && o2==null){
            return o1;
        }
        if (o1==null && o2!=null){
            return o2;
        }
        String s1 = o1.toString();
        String s2 = o2.toString();
        if (s1.equals("0")){
            s1=null;
        }
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)){
            return o1;
        }
        if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)){
            return o1;
        }
        if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)){
            return o2;
        }
        return o1;
    }
}
