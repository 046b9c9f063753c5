/*
 * Method annotation, kept at runtime, that carries a required HTTP method name, a path that
 * defaults to empty and a hasBody flag that defaults to false.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpEndpoint {
    boolean hasBody() default false;

    String method();

    String path() default "";
}
