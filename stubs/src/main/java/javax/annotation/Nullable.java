// Stand-in for JSR-305's @Nullable, which the game's class path carries: marks a value that may be null.
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
