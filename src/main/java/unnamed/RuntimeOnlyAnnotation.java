/*
 * A marker annotation, itself tagged MetaAnnotation, kept for reflection at runtime.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeOnlyAnnotation {
}
