// Stand-in for JSR-305's @Nonnull, which the game's class path carries: marks a value that is never null.
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nonnull {
}
