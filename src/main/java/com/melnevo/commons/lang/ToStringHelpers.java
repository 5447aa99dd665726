package com.melnevo.commons.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

/** Helpers for {@link Object#toString()} implementations. */
public class ToStringHelpers {

	/** Returns a helper that already holds every non-static field of the object, the superclass fields last. */
	public static ToStringHelper toReflectiveStringHelper(Object object) {
		ToStringHelper helper = MoreObjects.toStringHelper(object);
		// Subclass fields come first and superclass fields last. A shadowed field name appears
		// once per declaring class.
		for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					helper.add(field.getName(), field.get(object));
				} catch (ReflectiveOperationException | RuntimeException e) {
					helper.add(field.getName(), "<inaccessible>");
				}
			}
		}
		return helper;
	}
}
