// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: ViewUtils, which fills @ViewInject fields.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Sets the fields marked with @ViewInject to the views found by their ids.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Fills the @ViewInject fields of the view's own class (and its superclasses up to the
	 * framework ones) with views found in that same view.
	 */
	public static void inject(View view) {
		inject(view, view);
	}

	/**
	 * Fills the @ViewInject fields of handler's class (and its superclasses up to the framework
	 * ones) with views found in view. A field whose id is not found is left as it is.
	 */
	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View found = view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (Exception e) {
					// A wrong field type or a final field is a programming error.
					throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName(), e);
				}
			}
		}
	}

	// Framework and JDK classes carry no @ViewInject fields, so the walk stops there.
	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("com.android.")
				|| name.startsWith("java.") || name.startsWith("javax.");
	}
}
