package com.lf.controler.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 读取文件信息
     *
     * @param file 传入文件
     * @throws IOException
     */
    public static String from(File file) throws IOException {
        // The stream is closed by from(InputStream) once reading ends.
        InputStream inputStream = new FileInputStream(file);
        return from(inputStream);
    }

    /**
     * 读取文件信息
     *
     * @param inputStream 传入文件流
     * @throws IOException
     */
    public static String from(InputStream inputStream) throws IOException {
        // A null stream yields "" rather than an exception.
        if (inputStream != null) {

            StringBuilder stringBuilder = new StringBuilder();
            char[] buf = new char[1024];
            // Decodes with the platform default charset, not a charset given by the caller.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            int length;
            while (true) {
                length = bufferedReader.read(buf);
                if (length == -1) {
                    break;
                }
                stringBuilder.append(buf, 0, length);
            }
            bufferedReader.close();
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * 将文本写入file中
     *
     * @param source 需要写入的文本
     * @param file   需要写入的文件
     * @param append 是否追加写入
     * @throws IOException
     */
    public static void to(String source, File file, boolean append) throws IOException {
        // A null or empty source writes nothing, so with append false an existing file is not
        // truncated.
        if (source != null && source.length() > 0) {
            // Creates any missing parent directories before the writer opens the file.
            file.getParentFile().mkdirs();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(source);
            bw.flush();
            bw.close();
        }

    }

    /**
     * 将文本写入file中
     *
     * @param source 需要写入的文本
     * @param file   需要写入的文件
     * @throws IOException
     */
    public static void to(String source, File file) throws IOException {
        to(source, file, false);
    }

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }


    /**
     * 判断是否为整数
     *
     * @param str 传入的字符串
     * @return 是整数返回true, 否则返回false
     */
    public static boolean isInteger(String str) {
        // Matches an optional sign followed by zero or more digits, so "", "-" and "+" also match.
        // There is no check against the int range. A null str throws.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 只判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // Only unsigned digits match, and an empty string matches too.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
