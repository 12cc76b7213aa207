// Stand-in for the host SDK's Immutables style annotation (the Immutable* classes are generated already).
package almero.connector.commons.immutables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ImmutablePojo {}
