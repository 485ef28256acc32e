// Stand-in for IntelliJ IDEA's @Service annotation, which marks a light service.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Service {
    Level[] value() default {};

    enum Level { APP, PROJECT }
}
