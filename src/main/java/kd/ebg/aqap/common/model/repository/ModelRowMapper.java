/*
 * Maps a model class to platform entity rows by reflection. The constructor collects every
 * non-static, non-synthetic field of the class and its superclasses into one ordered column map,
 * and query, toModel, fill and save all walk that map. Reading goes row by row through read, which
 * uses type-specific getters. Writing goes through fill, which turns LocalDateTime and LocalDate
 * into Date. save stamps timestamps and version on each model before fill, saves the batch in one
 * call, then copies new keys back into String id fields.
 */
package kd.ebg.aqap.common.model.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 模型与实体行的映射：模型（含父类）每个非静态字段对应一列，列名为字段名的下划线形式
 * （bankBatchSeqID → bank_batch_seq_id），个别列名由构造参数另行指定（字段名, 列名, ...）；
 * 日期时间字段存为 java.util.Date。保存时 insertTime / updateTime 为空则取当前时间，version 加一，新行的 id 回写到模型。
 */
public class ModelRowMapper<T> {

    private final Class<T> type;
    private final String entityName;
    /**
     * Column name to field, filled only in the constructor, subclass fields first; LinkedHashMap
     * keeps that order, so the select list built in query is stable.
     */
    private final Map<String, Field> columns = new LinkedHashMap<>(64);

    public ModelRowMapper(Class<T> type, String entityName, String... renames) {
        this.type = type;
        this.entityName = entityName;
        Map<String, String> renamed = new HashMap<>(8);
        // renames is read as pairs (field name, column name); the i + 1 < length test drops a
        // trailing unpaired entry instead of failing, e.g. length 3 uses only the first pair.
        for (int i = 0; i + 1 < renames.length; i += 2) {
            renamed.put(renames[i], renames[i + 1]);
        }
        // Walks from the model class up to but not including Object, so inherited fields become
        // columns too.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    // Lets private fields be read and written later without getters or setters.
                    field.setAccessible(true);
                    String column = renamed.get(field.getName());
                    // putIfAbsent keeps the first field seen for a column; since subclasses are
                    // visited first, a subclass field wins over a superclass field with the same
                    // column.
                    columns.putIfAbsent(column != null ? column : toColumn(field.getName()), field);
                }
            }
        }
    }

    public static String toColumn(String fieldName) {
        // The first pass splits lower-or-digit before upper, the second splits an upper run before
        // a capitalised word: bankBatchSeqID becomes bank_Batch_Seq_ID, then bank_batch_seq_id;
        // HTTPServer becomes HTTP_Server, then http_server.
        return fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2")
                .toLowerCase(Locale.ROOT);
    }

    /** 过滤条件里的时间 */
    public static Date toDate(LocalDateTime time) {
        // Interprets the local time in the JVM default zone, the same zone read uses when
        // converting back, so values round-trip on one server.
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDate date) {
        // Gives midnight at the start of that day in the default zone.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public String getEntityName() {
        return entityName;
    }

    public List<T> query(QFilter... filters) {
        return query(null, filters);
    }

    public List<T> query(String orderBy, QFilter... filters) {
        // Only the mapped columns are selected; query(QFilter...) passes null for orderBy.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, String.join(",", columns.keySet()), filters, orderBy);
        List<T> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            result.add(toModel(row));
        }
        return result;
    }

    public boolean exists(QFilter... filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    /** 按主键读取当前存储的行，没有则为 null */
    public DynamicObject load(Object id) {
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, entityName);
    }

    public T toModel(DynamicObject row) {
        try {
            // newInstance needs an accessible no-argument constructor; a reflection failure is
            // rethrown as a service exception.
            T model = type.newInstance();
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                // A column absent from the row leaves the field at its constructed value, except
                // String fields, which are set to an empty string.
                if (row.containsProperty(e.getKey())) {
                    read(row, e.getKey(), e.getValue(), model);
                } else if (e.getValue().getType() == String.class) {
                    e.getValue().set(model, "");
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    private static void read(DynamicObject row, String column, Field field, Object model) throws IllegalAccessException {
        Class<?> t = field.getType();
        Object value = row.get(column);
        // A null value leaves primitive fields untouched, since they cannot hold null, sets String
        // fields to an empty string and other fields to null.
        if (value == null) {
            // 与平台文本字段一致：未赋值的文本列读出为空串
            if (!t.isPrimitive()) {
                field.set(model, t == String.class ? "" : null);
            }
            return;
        }
        // A blank string stored for a non-text field counts as no value and leaves the field as
        // constructed, so no numeric or date conversion is tried on it.
        if (t != String.class && value instanceof String && ((String) value).trim().isEmpty()) {
            return;
        }
        // Known types go through the row's typed getters so the stored value is converted to the
        // field type; int and Integer fields both use getInt.
        if (t == String.class) {
            value = row.getString(column);
        } else if (t == Integer.class || t == int.class) {
            value = row.getInt(column);
        } else if (t == Long.class || t == long.class) {
            value = row.getLong(column);
        } else if (t == BigDecimal.class) {
            value = row.getBigDecimal(column);
        } else if (t == Boolean.class || t == boolean.class) {
            value = row.getBoolean(column);
        } else if (t == LocalDateTime.class || t == LocalDate.class) {
            // Converts through the default zone, matching toDate; a LocalDate field keeps only the
            // date part.
            Date date = row.getDate(column);
            if (date == null) {
                return;
            }
            LocalDateTime time = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            value = t == LocalDate.class ? time.toLocalDate() : time;
        } else if (!t.isInstance(value)) {
            return;
        }
        field.set(model, value);
    }

    /** 把模型各字段写入行（新行传 null） */
    public DynamicObject fill(DynamicObject row, T model) {
        // A null row makes a new entity object, so callers pass null to insert and a loaded row to
        // update.
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(entityName);
        }
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Object value = e.getValue().get(model);
                // A null id is not written, so a new row keeps the key its new object already has.
                if ("id".equals(e.getKey()) && value == null) {
                    continue;
                }
                // Rows hold dates as java.util.Date, so Java time values are converted before set.
                if (value instanceof LocalDateTime) {
                    value = toDate((LocalDateTime) value);
                } else if (value instanceof LocalDate) {
                    value = toDate((LocalDate) value);
                }
                row.set(e.getKey(), value);
            }
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
        return row;
    }

    /** 按 id 新增或更新：已存在的行在原行上改写（保留模型之外的列） */
    public void save(List<T> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        DynamicObject[] rows = new DynamicObject[models.size()];
        try {
            // One timestamp for the whole batch, so models saved together that lack the times get
            // the same insert and update time.
            LocalDateTime now = LocalDateTime.now();
            for (int i = 0; i < rows.length; i++) {
                T model = models.get(i);
                // Both stamps are set only when the field is null; a value already present,
                // including updateTime, is left as it is.
                setIfNull(model, "insertTime", now);
                setIfNull(model, "updateTime", now);
                Field version = columns.get("version");
                // version is bumped only when it is an Integer field: null becomes 1, 3 becomes 4;
                // other types are left alone.
                if (version != null && version.getType() == Integer.class) {
                    Integer v = (Integer) version.get(model);
                    version.set(model, v == null ? 1 : v + 1);
                }
                Field id = columns.get("id");
                // With an id column the stored row is loaded and overwritten, so columns outside
                // the model keep their values; a null id makes load return null and fill create a
                // new row.
                rows[i] = fill(id == null ? null : load(id.get(model)), model);
            }
            // All rows are prepared first and saved in one call.
            SaveServiceHelper.save(rows);
            Field id = columns.get("id");
            // Runs after save so each new row has its primary key; only String ids that are still
            // null on the model are filled, via String.valueOf.
            for (int i = 0; id != null && i < rows.length; i++) {
                if (id.get(models.get(i)) == null && id.getType() == String.class) {
                    id.set(models.get(i), String.valueOf(rows[i].getPkValue()));
                }
            }
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    private void setIfNull(T model, String fieldName, Object value) throws IllegalAccessException {
        // Matches by field name, not column name, and only when the field type accepts the value,
        // so a Date-typed insertTime is not set from a LocalDateTime.
        for (Field field : columns.values()) {
            if (field.getName().equals(fieldName) && field.getType().isInstance(value) && field.get(model) == null) {
                field.set(model, value);
            }
        }
    }
}
