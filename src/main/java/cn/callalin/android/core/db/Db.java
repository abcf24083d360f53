package cn.callalin.android.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.callalin.android.core.config.CallalinConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A SQLite database whose tables follow the entity classes: an entity class XxxEntity is stored in
 * table t_xxx, each field in a column of its snake_case name, the id of IdEntity in _id. A table is
 * made, or given the columns it lacks, the first time its class is used.
 */
public class Db {
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> readyTables = new HashSet<>();

    public Db(String name, int version) {
        this(name, version, CallalinConfig.getContext());
    }

    public Db(String name, int version, Context context) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables gain new columns when their class is first used.
            }
        };
    }

    public long insert(IdEntity entity) {
        long id = database(entity.getClass()).insertOrThrow(tableName(entity.getClass()), null, toValues(entity));
        entity.setId(id);
        return id;
    }

    public int update(IdEntity entity) {
        return updateValues(entity.getClass(), toValues(entity), "_id = ?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * Inserts an entity that has no id yet, updates one that has.
     */
    public void save(IdEntity entity) {
        if (entity.getId() > 0) {
            update(entity);
        } else {
            insert(entity);
        }
    }

    public int updateValues(Class<? extends IdEntity> clazz, ContentValues values, String where, String[] args) {
        return database(clazz).update(tableName(clazz), values, where, args);
    }

    public int delete(Class<? extends IdEntity> clazz, long id) {
        return delete(clazz, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int delete(Class<? extends IdEntity> clazz, String where, String[] args) {
        return database(clazz).delete(tableName(clazz), where, args);
    }

    /**
     * A table that was never made has no rows to delete.
     */
    public int delete(String table, String where, String[] args) {
        try {
            return helper.getWritableDatabase().delete(table, where, args);
        } catch (SQLiteException e) {
            if (isMissingTable(e)) {
                return 0;
            }
            throw e;
        }
    }

    public long count(Class<? extends IdEntity> clazz) {
        Cursor cursor = database(clazz).rawQuery("select count(*) from " + tableName(clazz), null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public <T extends IdEntity> List<T> queryList(Class<T> clazz, SqlQuery query) {
        Cursor cursor = database(clazz).rawQuery(query.getSql(), query.getArgs());
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T extends IdEntity> T queryFirst(Class<T> clazz, SqlQuery query) {
        List<T> list = queryList(clazz, query);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Maps the first row, or gives null when there is none, or when the table was never made.
     */
    public <T> T queryValue(DataMapper<T> mapper, SqlQuery query) {
        Cursor cursor;
        try {
            cursor = helper.getWritableDatabase().rawQuery(query.getSql(), query.getArgs());
        } catch (SQLiteException e) {
            if (isMissingTable(e)) {
                return null;
            }
            throw e;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapper(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static boolean isMissingTable(SQLiteException e) {
        return String.valueOf(e.getMessage()).contains("no such table");
    }

    private synchronized SQLiteDatabase database(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (readyTables.add(clazz)) {
            String table = tableName(clazz);
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            if (existing.isEmpty()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            }
            for (Field field : fields(clazz)) {
                String column = columnName(field);
                if (!"_id".equals(column) && !existing.contains(column)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType(field.getType()));
                }
            }
        }
        return db;
    }

    static String tableName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (name.endsWith("Entity") && name.length() > "Entity".length()) {
            name = name.substring(0, name.length() - "Entity".length());
        }
        return "t_" + snakeCase(name);
    }

    private static String columnName(Field field) {
        return field.getDeclaringClass() == IdEntity.class && "id".equals(field.getName()) ? "_id" : snakeCase(field.getName());
    }

    private static String snakeCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && isStored(field.getType())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    private static boolean isStored(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == byte[].class || type == Integer.class
                || type == Long.class || type == Short.class || type == Boolean.class || type == Float.class
                || type == Double.class;
    }

    private static ContentValues toValues(IdEntity entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                String column = columnName(field);
                Object value = field.get(entity);
                if ("_id".equals(column)) {
                    continue;
                } else if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Character) {
                    values.put(column, (int) (Character) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> clazz, Cursor cursor) {
        try {
            T entity = clazz.newInstance();
            for (Field field : fields(clazz)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == byte[].class) {
                    field.set(entity, cursor.getBlob(index));
                } else if (type == byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (type == char.class) {
                    field.set(entity, (char) cursor.getInt(index));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
