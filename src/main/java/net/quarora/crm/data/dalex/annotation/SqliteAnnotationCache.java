package net.quarora.crm.data.dalex.annotation;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DatabaseField columns of each DALEx class, read by reflection once per class (kept in
 * CrmObjectCache and emptied with it). Only fields declared directly on the class are columns.
 */
public class SqliteAnnotationCache {

    /**
     * One annotated field: its column name is fieldName, or the field's own name when that is empty.
     */
    public static class Column {
        public final Field field;
        public final String name;
        public final DatabaseField.FieldType type;

        Column(Field field, DatabaseField dbf) {
            this.field = field;
            // An empty fieldName means the Java field name is the column name.
            this.name = TextUtils.isEmpty(dbf.fieldName()) ? field.getName() : dbf.fieldName();
            this.type = dbf.Type();
            // Access is granted once here, so private fields can be read and written for every row
            // without further checks.
            field.setAccessible(true);
        }
    }

    private final Map<Class<?>, List<Column>> columns = new HashMap<Class<?>, List<Column>>();

    /**
     * Synchronized because the HashMap is shared by every caller.
     */
    public synchronized List<Column> getColumns(Class<?> cls) {
        List<Column> result = columns.get(cls);
        if (result == null) {
            result = new ArrayList<Column>();
            // Only fields declared on the class itself count, so annotated fields of a superclass
            // are not columns.
            for (Field f : cls.getDeclaredFields()) {
                DatabaseField dbf = f.getAnnotation(DatabaseField.class);
                if (dbf != null) {
                    result.add(new Column(f, dbf));
                }
            }
            // The cached list is shared, so it is made read-only to stop one caller changing it
            // for all.
            result = Collections.unmodifiableList(result);
            columns.put(cls, result);
        }
        return result;
    }

    public synchronized void clear() {
        columns.clear();
    }
}
