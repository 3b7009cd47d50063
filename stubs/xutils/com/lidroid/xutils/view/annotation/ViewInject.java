// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @ViewInject field annotation.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewUtils.inject sets to the view with the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/** The view id to look up with findViewById. */
	int value();
}
