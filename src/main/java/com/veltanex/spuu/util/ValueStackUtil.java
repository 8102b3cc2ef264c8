/*
 * Resolves dotted path expressions such as "a.b[0].c" against an object graph by reflection.
 * valueOf splits the path on dots and hands each segment to getValue, which reads the named field
 * through the class hierarchy and then applies each bracketed index to an array, List or Map.
 * Index text is first evaluated as a path from the same root and is used literally only if that
 * fails. A null anywhere in the chain ends the walk with null.
 */
package com.veltanex.spuu.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 *
 * @description 获取值栈工具类，通过字段名
 */
public class ValueStackUtil {

    public static Object valueOf(Object root, String expression) {
        if (root == null)
            return null;
        Object current = root;
        String[] expArray = expression.split("[.]");
        int i = 0;
        try {
            for (i = 0; i < expArray.length; i++) {
                current = getValue(root, current, expArray[i]);
                if (current == null) {
                    return current;
                }
            }
            return current;
        }
        // 出错时在异常信息后附上已解析到的表达式路径
        catch (Exception e) {
            StringBuffer s = new StringBuffer();
            s.append(e.getMessage());
            // Appends the path segments up to and including the failing one, joined by dots,
            // directly after the original message; the trailing dot is then removed.
            for (int k = 0; k <= i; k++) {
                s.append(expArray[k]);
                s.append(".");
            }
            s.delete(s.length() - 1, s.length());
            throw new RuntimeException(s.toString());
        }
    }

    private static Object getValue(Object root, Object curObject,
                                   String expression) throws Exception {
        if (curObject == null)
            return null;

        int bracket = 0;
        Object index = null;
        bracket = expression.indexOf("[");

        String fieldName = null;
        // A segment starting with '[' has no field part, so its indexes apply to the current
        // object itself.
        if (bracket == -1 || bracket == 0)
            fieldName = expression;
        else
            fieldName = expression.substring(0, bracket);

        if (bracket == -1 || bracket > 0)
            curObject = getValueWithFieldName(curObject, fieldName);

        if (curObject == null) {
            return null;
        }

        while (bracket != -1) {
            // Takes the text between this '[' and the next ']'; e.g. "items[0][1]" indexes with
            // "0" and then with "1".
            index = expression.substring(bracket + 1, expression.indexOf("]",
                    bracket + 1));
            bracket = expression.indexOf("[", bracket + 1);
            // 下标本身可能是表达式，解析失败则按字面值使用
            try {
                // For a plain number like "0" the root has no such field, the lookup throws, and
                // the literal string stays as the index.
                index = ValueStackUtil.valueOf(root, index.toString());
            } catch (Exception e) {

            }
            if (curObject.getClass().isArray()) {
                curObject = getValueWithIndex_Array(curObject, index);
            } else if (curObject instanceof List) {
                curObject = getValueWithIndex_List(curObject, index);

            } else if (curObject instanceof Map) {
                // Literal keys stay Strings, so they match only String keys in the map.
                curObject = getValueWithKey_Map(curObject, index);
            } else {
                throw new RuntimeException(curObject.getClass().getName()
                        + " not support[index]");
            }
        }

        return curObject;
    }

    private static Object getValueWithFieldName(Object obj, String fieldname) throws Exception {
        Class<? extends Object> cls = obj.getClass();
        boolean isNoSuchField = false;
        // value starts as the class only to enter the loop; each failed lookup moves to the
        // superclass, and reaching null ends the loop with isNoSuchField set.
        Object value = cls;
        // 沿类继承链向上查找字段
        while (value != null) {
            try {
                Field field = cls.getDeclaredField(fieldname);
                field.setAccessible(true);
                value = field.get(obj);
                isNoSuchField = false;
                break;
            } catch (Exception e) {
                isNoSuchField = true;
                value = cls = cls.getSuperclass();
            }
        }
        if (isNoSuchField)
            throw new RuntimeException("no search field " + fieldname + ":"
                    + obj.getClass().getName());
        return value;
    }

    private static Object getValueWithIndex_Array(Object obj, Object index) {
        try {
            // Out-of-range indexes give null; non-numeric index text throws NumberFormatException.
            return Array.get(obj, Integer.parseInt(index.toString()));
        } catch (IndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object getValueWithIndex_List(Object obj, Object index) {
        List<Object> list = (List<Object>) obj;
        Integer i = Integer.parseInt(index.toString());
        if (list.size() <= i)
            return null;
        return list.get(i);
    }

    @SuppressWarnings("unchecked")
    private static Object getValueWithKey_Map(Object obj, Object key) {
        Map<Object, Object> map = (Map<Object, Object>) obj;
        return map.get(key);
    }

}
