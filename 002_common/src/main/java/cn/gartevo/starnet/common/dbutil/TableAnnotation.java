/*
 * Runtime-kept class annotation naming the database table BaseStore uses when no table name is
 * passed.
 */
package cn.gartevo.starnet.common.dbutil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
@Documented
public @interface TableAnnotation {
	public String tableName();
}
