/*
 * Marks a field, read by reflection at runtime, as a table column with an optional column name, a
 * SQL type and a primary-key flag.
 */
package net.quarora.crm.data.dalex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DatabaseField {
    String fieldName() default "";
    FieldType Type() default FieldType.VARCHAR;
    boolean primaryKey() default false;

    public static enum FieldType {
        VARCHAR, INT, REAL
    }
}
