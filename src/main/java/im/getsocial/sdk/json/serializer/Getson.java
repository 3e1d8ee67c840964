/*
 * Converts between Java objects and org.json values by reflection. toJson returns JSON-native
 * values as they are, then prefers a serializer registered for the exact class, then writes enums
 * by name, dates in seconds, collections as arrays, maps as objects and other objects through
 * their Key fields. fromJson hands the work to convert, which follows each field's declared
 * generic type down through lists and maps. The registries are static maps shared by every thread.
 */
package im.getsocial.sdk.json.serializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON of the fields that carry {@link Key}; a custom (de)serializer wins for its class. */
public final class Getson {

    /**
     * These maps are keyed by exact class: toJson looks up getClass(), so a serializer registered
     * for a superclass is not used for its subclasses.
     */
    private static final Map<Class<?>, Function<Object, Object>> serializers = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Function<Object, ?>> deserializers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> void registerCustomSerializer(Class<T> type, Function<T, Object> serializer) {
        serializers.put(type, (Function<Object, Object>) serializer);
    }

    public static <T> void registerCustomDeserializer(Class<T> type, Function<Object, T> deserializer) {
        deserializers.put(type, deserializer);
    }

    /**
     * JSON-native values return before the registry is checked, so a serializer registered for
     * String or Integer is never used here.
     */
    public static Object toJson(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        Function<Object, Object> custom = serializers.get(value.getClass());
        if (custom != null) {
            return custom.apply(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            // Integer division drops the milliseconds, so a time of 1500999 ms is written as 1500.
            return ((Date) value).getTime() / 1000;
        }
        try {
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    array.put(toJson(item));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            // This walks the fields of the class and its superclasses. A null value is passed to
            // put, which in org.json removes the key, so null fields are left out.
            for (Field field : keyFields(value.getClass())) {
                object.put(field.getAnnotation(Key.class).value(), toJson(field.get(value)));
            }
            return object;
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            return type.cast(convert(json, type));
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object convert(Object value, Type type) throws ReflectiveOperationException, JSONException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // This runs first, so custom deserializers and the checks below see Java null for a JSON
        // null.
        if (value == JSONObject.NULL) {
            value = null;
        }
        Function<Object, ?> custom = deserializers.get(raw);
        if (custom != null) {
            return custom.apply(value);
        }
        if (value == null || raw == Object.class || raw == boolean.class || raw == Boolean.class) {
            return value;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            // Fractions are truncated, so 2.9 gives 2; a value that is not a number throws
            // ClassCastException.
            return ((Number) value).intValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw.isEnum()) {
            // Constants are matched by name, so a number such as 3 fails unless a custom
            // deserializer handles that enum.
            return Enum.valueOf(raw.asSubclass(Enum.class), value.toString());
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (List.class.isAssignableFrom(raw)) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), args[0]));
            }
            return list;
        }
        JSONObject object = (JSONObject) value;
        if (Map.class.isAssignableFrom(raw)) {
            Map<Object, Object> map = new HashMap<>();
            // Keys stay strings unless a deserializer is registered for the key type; because of
            // erasure, a Map<SomeEnum, V> can then hold String keys at run time.
            Function<Object, ?> keys = deserializers.get(args[0]);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(keys == null ? key : keys.apply(key), convert(object.get(key), args[1]));
            }
            return map;
        }
        // The class needs a no-argument constructor of any visibility; without one, the exception
        // surfaces from fromJson as IllegalArgumentException.
        Constructor<?> constructor = raw.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object result = constructor.newInstance();
        for (Field field : keyFields(raw)) {
            String key = field.getAnnotation(Key.class).value();
            // Keys absent from the JSON leave the field as constructed, such as InviteContent's
            // empty linkParams map.
            if (object.has(key)) {
                Object fieldValue = convert(object.get(key), field.getGenericType());
                // A JSON null never reaches a primitive field, which keeps its default, so
                // {"isPrivate":null} leaves false.
                if (fieldValue != null || !field.getType().isPrimitive()) {
                    field.set(result, fieldValue);
                }
            }
        }
        return result;
    }

    /**
     * Subclass fields are listed before superclass ones, and all are made accessible; the list is
     * rebuilt on every call.
     */
    private static List<Field> keyFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Key.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
