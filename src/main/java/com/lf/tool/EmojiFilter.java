/*
 * Offers two independent checks on UTF-16 text. containsEmoji scans for surrogate-pair code points
 * and BMP symbols in listed ranges. filterEmoji keeps only the chars isEmojiCharacter accepts, so
 * it drops surrogate halves, and with them every character beyond the BMP, along with most control
 * chars.
 */
package com.lf.tool;

public class EmojiFilter {

    /**
     *检测是否有emojiCharacter
     */
    public boolean containsEmoji(String source) {
        // A null source throws NullPointerException.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // A high surrogate is combined with the next char, which is assumed to be a low
            // surrogate. For example, U+1F600 is D83D DE00: 0x3D*0x400 + 0x200 + 0x10000 =
            // 0x1F600, which lies inside the tested range.
            if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
                // A high surrogate at the very end has no partner and is skipped.
                if (i + 1 < len) {
                    // 高低代理对换算成完整码点
                    int code = (codePoint - 0xD800) * 0x400 + (source.charAt(i + 1) - 0xDC00) + 0x10000;
                    if (code >= 0x1D000 && code <= 0x1F77F) {
                        return true;
                    }
                }
            }
            else {
                // Covers the BMP symbol blocks from U+2100 to U+27FF, except U+263B.
                if (codePoint >= 0x2100 && codePoint <= 0x27FF && codePoint != 0x263B) {
                    return true;
                }
                if (codePoint >= 0x2B05 && codePoint <= 0x2B07) {
                    return true;
                }
                if (codePoint >= 0x2934 && codePoint <= 0x2935) {
                    return true;
                }
                if (codePoint >= 0x3297 && codePoint <= 0x3299) {
                    return true;
                }
                if (codePoint == 0xA9 || codePoint == 0xAE || codePoint == 0x303D || codePoint == 0x3030
                        || codePoint == 0x2B55 || codePoint == 0x2B1C || codePoint == 0x2B1B
                        || codePoint == 0x2B50 || codePoint == 0x231A) {
                    return true;
                }
                // 键帽组合符
                if (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20E3) {
                    return true;
                }
            }
        }
        return false;
    }


    public String filterEmoji(String source) {
        if (source != null) {
            if (source.equals(""))
                return source;
            int len = source.length();
            StringBuilder buf = null;
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                // Keeps the accepted chars in order and leaves out the rest.
                if (isEmojiCharacter(codePoint)) {
                    if (buf == null) {
                        buf = new StringBuilder(source.length());
                    }
                    buf.append(codePoint);
                }
            }
            if (buf == null) {
                return source;
            } else {
                // The same length means nothing was dropped, so the original instance is returned.
                if (buf.length() == len) {
                    return source;
                }
                else {
                    return buf.toString();
                }
            }
        }
        return source;
    }

    /**
     * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A char never exceeds 0xFFFF, so the
     * last range cannot match.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));

    }
}
