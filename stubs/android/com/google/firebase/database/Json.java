// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns objects into the
// tree's values and back, as Firebase maps beans (public getters out; setters or fields in).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

    private Json() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys that are not Strings are turned into strings here; Firebase rejects them.
                putIfNotNull(tree, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return tree;
        }
        // A List is stored through its getters here; Firebase stores its elements under keys 0, 1,
        // 2 and so on.
        for (Method method : value.getClass().getMethods()) {
            String property = property(method);
            if (property != null) {
                try {
                    putIfNotNull(tree, property, toTree(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException(e);
                }
            }
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                try {
                    putIfNotNull(tree, field.getName(), toTree(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e);
                }
            }
        }
        return tree;
    }

    private static void putIfNotNull(Map<String, Object> tree, String key, Object value) {
        if (value != null) {
            tree.put(key, value);
        }
    }

    /**
     * "getId_sender" gives "id_sender", "isRead" gives "read"; null for what is not a property.
     */
    private static String property(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)
                || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    static Object copy(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> type) {
        return (T) convert(tree, type);
    }

    private static Object convert(Object tree, Type type) {
        if (tree == null) {
            return type == boolean.class ? false : type instanceof Class && ((Class<?>) type).isPrimitive() ? convert(0L, type) : null;
        }
        if (type == Object.class) {
            return copy(tree);
        }
        if (type == String.class) {
            // Any value becomes a String here; Firebase throws when a number or a map is read as a
            // String.
            return String.valueOf(tree);
        }
        if (type == Boolean.class || type == boolean.class) {
            return tree;
        }
        if (tree instanceof Number) {
            Number number = (Number) tree;
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
            if (type == Float.class || type == float.class) return number.floatValue();
        }
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (!(tree instanceof Map)) {
            throw new DatabaseException("Can't convert " + tree + " to " + type);
        }
        Map<?, ?> map = (Map<?, ?>) tree;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put((String) entry.getKey(), convert(entry.getValue(), valueType));
            }
            return result;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                set(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e);
        }
    }

    private static void set(Object bean, String property, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(bean, convert(value, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // Private fields are set here too; Firebase reads only into setters and public
                // fields.
                Field field = c.getDeclaredField(property);
                field.setAccessible(true);
                field.set(bean, convert(value, field.getGenericType()));
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    static class DatabaseException extends RuntimeException {
        DatabaseException(String message) {
            super(message);
        }

        DatabaseException(Throwable cause) {
            super(cause);
        }
    }
}
