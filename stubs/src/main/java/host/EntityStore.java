// Stand-in for the host platform: the in-memory entity store (the database) behind the kd.bos
// helpers. Rows are kept as the data file gives them: a reference field holds the referenced
// row's id, an entry collection is an array of rows. src/main/resources/metadata/entities.json
// names each entity's reference fields (field -> entity) and entries (field -> its own fields).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final JSONObject SCHEMA = readSchema();
    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1);
    private static JSONObject root = new JSONObject(true);

    private EntityStore() {
    }

    /** Loads a data file {"user": id, "entities": {entity: [rows]}, "cubes": {...}} (the cubes into CubeStore) and returns it. */
    public static JSONObject load(String path) {
        try {
            return load(JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized JSONObject load(JSONObject data) {
        root = data;
        TABLES.clear();
        JSONObject entities = data.getJSONObject("entities");
        if (entities == null) {
            entities = new JSONObject(true);
            data.put("entities", entities);
        }
        long maxId = 0;
        for (String entity : entities.keySet()) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) (List<?>) entities.getJSONArray(entity);
            TABLES.put(entity, rows);
            maxId = Math.max(maxId, maxId(rows));
        }
        IDS.set(maxId + 1);
        CubeStore.load(data);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static long maxId(List<?> rows) {
        long max = 0;
        for (Object row : rows) {
            for (Object value : ((Map<String, Object>) row).values()) {
                if (value instanceof List) {
                    max = Math.max(max, maxId((List<?>) value));
                }
            }
            BigDecimal id = toNumber(((Map<String, Object>) row).get("id"));
            max = Math.max(max, id == null ? 0 : id.longValue());
        }
        return max;
    }

    public static synchronized void save(String path) {
        try {
            Files.write(Paths.get(path), JSON.toJSONString(root, SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteDateUseDateFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + path, e);
        }
    }

    public static long nextId() {
        return IDS.getAndIncrement();
    }

    public static synchronized List<Map<String, Object>> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            root.getJSONObject("entities").put(k, rows);
            return rows;
        });
    }

    public static DynamicObjectType type(String entity) {
        Object schema = SCHEMA.get(entity);
        return new DynamicObjectType(entity, schema == null ? Collections.emptyMap() : (JSONObject) schema);
    }

    /** Full objects of the rows that meet the filters, ordered, from row start on, at most limit rows (0: all). */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int start, int limit) {
        DynamicObjectType type = type(entity);
        return page(rows(entity).stream().map(row -> new Context(type, row, null, null)), filters, orderBy, start, limit)
                .map(ctx -> full(type, ctx.row)).toArray(DynamicObject[]::new);
    }

    /**
     * Flat rows keyed by the selected names as written; a field through an entry collection gives
     * one row per entry row.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy,
            int start, int limit) {
        DynamicObjectType type = type(entity);
        List<String> names = Stream.of(fields.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        String entry = names.stream().map(n -> n.split("\\.")[0]).filter(n -> field(type.getSchema(), n) instanceof Map)
                .findFirst().orElse(null);
        Stream<Context> contexts = rows(entity).stream().flatMap(row -> {
            if (entry == null) {
                return Stream.of(new Context(type, row, null, null));
            }
            Object entryRows = field(row, entry);
            return entryRows == null ? Stream.empty() : ((List<?>) entryRows).stream()
                    .map(e -> new Context(type, row, entry, asMap(e)));
        });
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        page(contexts, filters, orderBy, start, limit).forEach(ctx -> {
            DynamicObject flat = new DynamicObject(null);
            for (String name : names) {
                flat.set(name, first(ctx.values(name)));
            }
            result.add(flat);
        });
        return result;
    }

    private static Stream<Context> page(Stream<Context> rows, QFilter[] filters, String orderBy, int start, int limit) {
        Stream<Context> selected = rows.filter(ctx -> filters == null
                || Stream.of(filters).allMatch(f -> f == null || f.test(ctx::values)));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Context> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<Context> byField = Comparator.comparing(ctx -> first(ctx.values(words[0])),
                        Comparator.nullsFirst(EntityStore::compare));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    byField = byField.reversed();
                }
                order = order == null ? byField : order.thenComparing(byField);
            }
            selected = selected.sorted(order);
        }
        selected = selected.skip(Math.max(start, 0));
        return limit > 0 ? selected.limit(limit) : selected;
    }

    /** Writes the object as its entity's row, replacing the row of the same id; a new object gets an id. */
    public static synchronized Object persist(DynamicObject object) {
        Map<String, Object> row = toRow(object);
        List<Map<String, Object>> rows = rows(object.getDynamicObjectType().getName());
        rows.removeIf(r -> same(r.get("id"), row.get("id")));
        rows.add(row);
        return row.get("id");
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> gone = Arrays.asList(load(entity, filters, null, 0, 0));
        rows(entity).removeIf(row -> gone.stream().anyMatch(o -> same(o.get("id"), row.get("id"))));
        return gone.size();
    }

    private static Map<String, Object> toRow(DynamicObject object) {
        if (toNumber(object.get("id")) == null || toNumber(object.get("id")).signum() == 0) {
            object.set("id", nextId());
        }
        Map<String, Object> row = new JSONObject(true);
        object.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).stream().map(EntityStore::toRow).collect(Collectors.toList());
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).get("id");
            } else if (value instanceof LocaleString) {
                value = value.toString();
            }
            row.put(name, value);
        });
        return row;
    }

    /** A loaded object: a copy of the stored row whose references and entries resolve on access. */
    public static DynamicObject full(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        row.forEach(object::set);
        return object;
    }

    /** The value a full object shows for a stored value: the referenced object, or the entry rows. */
    public static Object resolve(DynamicObjectType type, String name, Object value) {
        if (type == null || value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        Object definition = field(type.getSchema(), name);
        if (definition instanceof String) {
            Map<String, Object> row = find((String) definition, value);
            return row == null ? value : full(type((String) definition), row);
        }
        if (definition instanceof Map && value instanceof List) {
            DynamicObjectType entryType = new DynamicObjectType(name, asMap(definition));
            DynamicObjectCollection entries = new DynamicObjectCollection(entryType);
            ((List<?>) value).forEach(row -> entries.add(full(entryType, asMap(row))));
            return entries;
        }
        return value;
    }

    private static Map<String, Object> find(String entity, Object id) {
        return rows(entity).stream().filter(row -> same(row.get("id"), id)).findFirst().orElse(null);
    }

    /** The values a path gives on a stored row: through references, and through each entry row. */
    private static List<Object> values(Map<String, Object> schema, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = field(row, head);
        if (value == null && head.length() > 2 && head.endsWith("id")) {
            value = field(row, head.substring(0, head.length() - (head.endsWith("_id") ? 3 : 2)));
        }
        if (dot < 0 || value == null) {
            return Collections.singletonList(value);
        }
        String rest = path.substring(dot + 1);
        Object definition = field(schema, head);
        if (definition instanceof Map) {
            return ((List<?>) value).stream().flatMap(e -> values(asMap(definition), asMap(e), rest).stream())
                    .collect(Collectors.toList());
        }
        if (definition instanceof String && !"id".equalsIgnoreCase(rest)) {
            Map<String, Object> target = find((String) definition, value);
            return target == null ? Collections.singletonList(null) : values(type((String) definition).getSchema(), target, rest);
        }
        return Collections.singletonList("id".equalsIgnoreCase(rest) ? value : null);
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static Object field(Map<String, Object> map, String name) {
        if (map.containsKey(name)) {
            return map.get(name);
        }
        return map.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue)
                .findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    public static BigDecimal toNumber(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).get("id"));
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date || value == null) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Equality as the database sees it: numbers by value (a boolean as 1 or 0), dates by time, text as text. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        return compare(a, b) == 0;
    }

    public static int compare(Object a, Object b) {
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if (x != null && y != null && !(a instanceof String && b instanceof String)) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static JSONObject readSchema() {
        try (InputStream in = EntityStore.class.getResourceAsStream("/metadata/entities.json")) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A row being filtered: a stored row, or one of its entry rows together with it. */
    private static final class Context {
        private final DynamicObjectType type;
        private final Map<String, Object> row;
        private final String entry;
        private final Map<String, Object> entryRow;

        Context(DynamicObjectType type, Map<String, Object> row, String entry, Map<String, Object> entryRow) {
            this.type = type;
            this.row = row;
            this.entry = entry;
            this.entryRow = entryRow;
        }

        List<Object> values(String path) {
            if (path.matches("\\d+")) {
                return Collections.singletonList(path);
            }
            if (entry != null && path.regionMatches(true, 0, entry + ".", 0, entry.length() + 1)) {
                Map<String, Object> entrySchema = asMap(field(type.getSchema(), entry));
                return EntityStore.values(entrySchema, entryRow, path.substring(entry.length() + 1));
            }
            return EntityStore.values(type.getSchema(), row, path);
        }
    }

    /** A copy of every stored row, for a transaction to go back to. */
    public static synchronized JSONObject snapshot() {
        return JSON.parseObject(JSON.toJSONString(root.getJSONObject("entities")), Feature.OrderedField);
    }

    /** Puts back the rows of a snapshot. */
    @SuppressWarnings("unchecked")
    public static synchronized void restore(JSONObject entities) {
        root.put("entities", entities);
        TABLES.clear();
        entities.keySet().forEach(entity -> TABLES.put(entity, (List<Map<String, Object>>) (List<?>) entities.getJSONArray(entity)));
    }
}
