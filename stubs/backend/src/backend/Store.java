// Part of the backend stand-in (see BackendServer): the rows of each table, in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A row: column name to String, Long, Double or null. */
    public static class Row extends LinkedHashMap<String, Object> {
        public long id() {
            return num("id");
        }

        public long num(String column) {
            Object value = get(column);
            if (value == null || "".equals(value)) return 0;
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString());
        }

        public String str(String column) {
            Object value = get(column);
            return value == null ? null : value.toString();
        }

        Row copy() {
            Row copy = new Row();
            copy.putAll(this);
            return copy;
        }
    }

    private final Map<String, List<Row>> mTables = new HashMap<>();
    private final Map<String, Long> mNextIds = new HashMap<>();
    private final Map<String, Long> mTokenDeadlines = new HashMap<>();
    private final Map<String, String> mTokenDevices = new HashMap<>();

    public synchronized List<Row> table(String name) {
        List<Row> rows = mTables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            mTables.put(name, rows);
        }
        return rows;
    }

    /** Adds the row with the next id of the table and its timestamps. */
    public synchronized Row insert(String table, Row row) {
        long id = mNextIds.containsKey(table) ? mNextIds.get(table) : 1;
        mNextIds.put(table, id + 1);
        Row stored = new Row();
        stored.put("id", id);
        stored.putAll(row);
        stored.put("id", id);
        String now = BackendServer.now();
        if (stored.get("created_at") == null) stored.put("created_at", now);
        if (stored.get("updated_at") == null) stored.put("updated_at", now);
        table(table).add(stored);
        return stored;
    }

    /** The rows whose columns equal the values, compared as text: where("users", "id", 3). */
    public synchronized List<Row> where(String table, Object... columnsAndValues) {
        List<Row> result = new ArrayList<>();
        for (Row row : table(table)) {
            boolean matches = true;
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                if (!same(row.get((String) columnsAndValues[i]), columnsAndValues[i + 1])) {
                    matches = false;
                    break;
                }
            }
            if (matches) result.add(row);
        }
        return result;
    }

    public synchronized Row first(String table, Object... columnsAndValues) {
        List<Row> rows = where(table, columnsAndValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    /** Loads rows per table, e.g. {"users": [{"id": 1, "name": "Ana", ...}], "applications": [...]}. */
    public synchronized void seed(JsonObject seed) {
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement element : table.getValue().getAsJsonArray()) {
                Row row = new Row();
                for (Map.Entry<String, JsonElement> column : element.getAsJsonObject().entrySet()) {
                    row.put(column.getKey(), value(column.getValue()));
                }
                if (row.get("id") == null) {
                    insert(table.getKey(), row);
                } else {
                    table(table.getKey()).add(row);
                    long next = mNextIds.containsKey(table.getKey()) ? mNextIds.get(table.getKey()) : 1;
                    mNextIds.put(table.getKey(), Math.max(next, row.id() + 1));
                }
            }
        }
    }

    private static Object value(JsonElement element) {
        if (element.isJsonNull()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            double d = primitive.getAsDouble();
            return d == Math.rint(d) ? (Object) primitive.getAsLong() : (Object) d;
        }
        return primitive.getAsString();
    }

    public synchronized String issueTokenFor(String deviceId) {
        return issueToken(deviceId);
    }

    synchronized String issueToken(String deviceId) {
        String token = BackendServer.newToken();
        mTokenDeadlines.put(token, System.currentTimeMillis() + BackendServer.TOKEN_LIFETIME * 1000L);
        mTokenDevices.put(token, deviceId);
        return token;
    }

    public synchronized boolean tokenIsValidFor(String token) {
        return tokenIsValid(token);
    }

    synchronized boolean tokenIsValid(String token) {
        Long deadline = token == null ? null : mTokenDeadlines.get(token);
        return deadline != null && deadline > System.currentTimeMillis();
    }

    /** The Android id that the token was issued to, or null. */
    synchronized String deviceOfToken(String token) {
        return token == null ? null : mTokenDevices.get(token);
    }
}
