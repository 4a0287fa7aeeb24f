/*
 * Marks a class at runtime with an optional table name, empty by default.
 */
package net.quarora.crm.data.dalex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SqliteTable {
    String TableName() default "";
}
