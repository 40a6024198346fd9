/*
 * Converts between plain strings and SQL-style text. It quotes column names with backticks and
 * renders values as a parenthesised list of single-quoted literals. It also guesses a Boolean,
 * Integer, Long or Double from a string, and the regex checks isInteger and isDouble pick the
 * branch for that guess.
 */
package net.t1y.cloud.util;

import java.util.Objects;
import java.util.regex.Pattern;

public class Parser {
    static boolean isDouble(String str) {
        // No sign is allowed, so "3.5", "3." and "2d" match but "-1.5" does not, and parserString
        // keeps it as a String.
        Pattern pattern = Pattern.compile("[0-9]+[.]{0,1}[0-9]*[dD]{0,1}");
        return pattern.matcher(str).matches();
    }

    static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * 是否为两端带双引号的字符串（如 "abc"），只有这种值才去掉两端的引号
     */
    public static boolean isQuoted(String str) {
        // Length above one keeps a lone double quote from counting; "\"\"" counts and unwraps to
        // an empty value.
        return str.length() > 1 && str.startsWith("\"") && str.endsWith("\"");
    }

    /**
     * 将指定的字符串列表转换成`a`,`b`,`c`格式
     *
     * @param vs 字段列表
     * @return 转换后的格式
     */
    public static String parserColumn(String[] vs) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < vs.length; i++) {
            String s = vs[i];
            // A backtick inside a name is doubled, so {"a","b`c"} gives `a`,`b``c`. An empty array
            // leaves nothing to trim, and substring throws.
            builder.append("`").append(s.replace("`", "``")).append("`,");
        }
        System.gc();
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * 将指定字符串尝试转换成原类型变量（String -> Number）
     *
     * @param s String object
     * @return Return Object
     */
    public static Object parserString(String s) {
        Object object = s;
        if (s == null)
            object = null;
        else {
            if (s.equals("true") || s.equals("false")) {
                object = Boolean.parseBoolean(s);
            } else if (isInteger(s)) {
                long l = Long.parseLong(s);
                object = l == (int) l ? (Object) (int) l : (Object) l;
            } else if (isDouble(s)) {
                object = Double.parseDouble(s);
            }
        }
        return object;
    }

    /**
     * 将指定的object列表转换成('a','b','c')格式
     *
     * @param objects the objects
     * @return Return formatted string (constant)
     */
    public static String parserValue(Object[] objects) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            String s = Objects.toString(objects[i]);
            if (isQuoted(s)) {
                s = s.substring(1, s.length() - 1).trim();
            }
            // After unwrapping, backslashes and single quotes are doubled: {"\"it's\"", 5} yields
            // ('it''s','5'). A null element becomes 'null'.
            s = s.replace("\\", "\\\\").replace("'", "''");
            value.append("'").append(s).append("',");
        }
        return "(" + value.substring(0, value.length() - 1) + ")";
    }
}
