/*
 * Stand-in for the LiteOrm object-relational mapper (not served by Maven Central), used by
 * app.drone.core.db.FlyRecordStore. It keeps objects in Android's SQLite: one table per class, an
 * automatic _id column and one column per field of a plain type (numbers, booleans, strings);
 * fields of other types (lists, objects) are not stored.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<>();

    private LiteOrm(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the database file of that name in the app's database folder. */
    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }

    /** Every stored object of the class, in the order they were saved. */
    public <T> ArrayList<T> query(Class<T> type) {
        return query(new QueryBuilder<>(type));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> type = builder.getQueryClass();
        List<Field> fields = createTable(type);
        ArrayList<T> list = new ArrayList<>();
        String sql = "SELECT * FROM " + quote(tableName(type)) + builder.getWhere() + " ORDER BY _id";
        try (Cursor cursor = database.rawQuery(sql, builder.getWhereArgs())) {
            while (cursor.moveToNext()) {
                T item = newInstance(type);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(item, read(cursor, index, field.getType()));
                    }
                }
                list.add(item);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Inserts the object as a new row; a collection is saved item by item in one transaction.
     * Returns the new row id, or the number of rows saved for a collection.
     */
    public long save(Object entity) {
        if (entity instanceof Collection) {
            database.beginTransaction();
            try {
                for (Object item : (Collection<?>) entity) {
                    insert(item);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return ((Collection<?>) entity).size();
        }
        return insert(entity);
    }

    private long insert(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : createTable(entity.getClass())) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return database.insertOrThrow(quote(tableName(entity.getClass())), null, values);
    }

    /** Creates the class's table on first use; returns the fields that have a column. */
    private synchronized List<Field> createTable(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type)))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : type.getDeclaredFields()) {
            String sqlType = sqlType(field.getType());
            if (sqlType == null || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType);
        }
        // The table is created at most once per instance and class, and an existing table keeps
        // its columns, unlike LiteOrm, which adds columns for fields added later; here such a
        // field has no column, so insertOrThrow fails on save.
        if (tables.add(type)) {
            database.execSQL(sql.append(')').toString());
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() && type != char.class || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return type == String.class ? "TEXT" : null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        return cursor.getInt(index) != 0;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + " needs a constructor without arguments", e);
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
