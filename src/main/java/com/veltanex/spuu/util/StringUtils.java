/*
 * Static string helpers: blank checks, width-weighted measuring and truncation with an ellipsis,
 * name spacing, whitespace stripping and punctuation removal. Both subCharacter overloads use one
 * weighting: OTHER_LETTER characters such as Chinese, uppercase letters and other symbols count 1,
 * while digits and lowercase letters count 0.5.
 */
package com.veltanex.spuu.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 字符串操作工具包
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 判断字符串是否为空或null
     */
    public static boolean isEmptyOrNull(String str) {
        // Whitespace-only strings count as empty because of the trim.
        return str == null || str.trim().equals("");
    }

    /**
     * 判断字符串是否不为空且不为null
     */
    public static boolean isNotEmptyOrNull(String str) {
        return !(str == null || "".equals(str.trim()));
    }

    /**
     * 计算字中英文数据混合的长度
     *
     * @param s 待计算的字符串
     * @return 中英文长度
     */
    public static Double subCharacter(String s) {
        if (s == null) {
            return 0d;
        }

        Double length = 0d; // 总长度

        for (int i = 0; i < s.length(); i++) { // 逐个字符累加长度
            // Type 5 is Character.OTHER_LETTER; e.g. "Ab1中" sums 1 + 0.5 + 0.5 + 1 = 3.0.
            int type = Character.getType(s.charAt(i));
            if (type == 5) {// 中文等占两个字符的字符
                length += 1d;
            } else if (Character.isDigit(s.charAt(i))) {// 数字占半个字符
                length += 0.5d;
            } else if (Character.isLowerCase(s.charAt(i))) {// 小写字符占半个字符
                length += 0.5d;
            } else if (Character.isUpperCase(s.charAt(i))) {// 大写字符占整一个字符
                length += 1d;
            } else {// 其他占整一个字符
                length += 1d;
            }
        }
        return length;
    }

    public static String subCharacter(String s, int length) {
        if (s == null) {
            return null;
        }

        Double num = 0d; // 总长度
        int i = 0;
        for (i = 0; i < s.length(); i++) { // 开始循环取出指定长度的中英文混合字符串
            int type = Character.getType(s.charAt(i));
            if (type == 5) {// 中文等占两个字符的字符
                num += 1d;
            } else if (Character.isDigit(s.charAt(i))) {// 数字占半个字符
                num += 0.5d;
            } else if (Character.isLowerCase(s.charAt(i))) {// 小写字符占半个字符
                num += 0.5d;
            } else if (Character.isUpperCase(s.charAt(i))) {// 大写字符占整一个字符
                num += 1d;
            } else {// 其他占整一个字符
                num += 1d;
            }
            // Breaks at the first character that pushes the total past length: "abcdef" with
            // length 2 reaches 2.5 at 'e', so i is 4.
            if (num > length) {
                break;
            }
        }
        // Running off the end means everything fits; i = 0 then means return s unchanged, which
        // also happens when the very first character breaks the loop.
        if (i >= s.length()) { // 整个字符串未超出长度
            i = 0;
        }
        // Cuts before index i - 1, so the character before the overflowing one is dropped as well
        // to make room: the "abcdef" example returns "abc...".
        return (i != 0) ? s.subSequence(0, i - 1) + "..." : s;
    }

    /**
     * 中文姓名处理
     */
    public static String getBackText(String userName) {
        // userName must not be null; over four characters keeps three plus "..", three or two
        // characters get spaces between them, and other lengths come back unchanged.
        if (userName.length() > 4) {
            return userName.substring(0, 3) + "..";
        } else if (userName.length() == 3) {
            return userName.substring(0, 1) + " " + userName.substring(1, 2) + " " + userName.substring(2, 3);
        } else if (userName.length() == 2) {
            return userName.substring(0, 1) + "    " + userName.substring(1, 2);
        } else {
            return userName;
        }
    }

    /**
     * 去除字符串中的空格或换行或制表符
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \\s* branch alone matches every whitespace run, tabs and line breaks included;
            // null input gives an empty string.
            dest = Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("").trim();
        }
        return dest;
    }

    public static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public void testStringFilter() throws PatternSyntaxException {
        String str = "*adCVs*34_a _09_b5*[/435^*&城池()^$$&*).{}+.|.)%%*(*.中国}34{45[]12.fd'*&999下面是中文的字符￥……{}【】。，；’“‘”？";
        System.out.println(str);
        System.out.println(StringFilter(str));
    }

}
