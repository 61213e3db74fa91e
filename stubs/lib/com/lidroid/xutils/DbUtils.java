/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. An entity class is
 * a table named after the class, one column a field; the field "id" is the primary key, so
 * saveOrUpdate replaces the row with the same id. Values travel as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";

    private static final Map<String, DbUtils> OPENED = new HashMap<>();

    private final SQLiteDatabase mDatabase;

    private DbUtils(SQLiteDatabase database) {
        mDatabase = database;
    }

    /** One open database for each database file, kept for the life of the process. */
    public static synchronized DbUtils create(Context context) {
        String path = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils dbUtils = OPENED.get(path);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            OPENED.put(path, dbUtils);
        }
        return dbUtils;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    // Every Number is stored as its long value, and only long, int and boolean
                    // fields get INTEGER columns, with all others TEXT. xUtils itself gives float
                    // and double fields REAL columns.
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            mDatabase.insertWithOnConflict(tableName(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        try {
            createTableIfNotExist(type);
            List<T> result = new ArrayList<>();
            Cursor cursor = mDatabase.query(tableName(type), null, selector.getWhere(), selector.getArgs(), null, null, null);
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : columns(type)) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        }
                        Class<?> t = field.getType();
                        if (t == long.class || t == Long.class) {
                            field.set(entity, cursor.getLong(index));
                        } else if (t == int.class || t == Integer.class) {
                            field.set(entity, cursor.getInt(index));
                        } else if (t == boolean.class || t == Boolean.class) {
                            field.set(entity, cursor.getInt(index) != 0);
                        } else {
                            field.set(entity, cursor.getString(index));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> t = field.getType();
            boolean integer = t == long.class || t == Long.class || t == int.class || t == Integer.class
                    || t == boolean.class || t == Boolean.class;
            // Only a field named exactly "id" becomes the primary key here. xUtils also uses a
            // field marked @Id, or one named "_id", when there is no "id".
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ")
                    .append(integer ? "INTEGER" : "TEXT").append(field.getName().equals("id") ? " PRIMARY KEY" : "");
        }
        mDatabase.execSQL(sql.append(')').toString());
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                    && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
