package org.conqat.lib.commons.enums;

/** Stand-in for the commons library's enum utilities. */
public class EnumUtils {

	/** Returns the constant of the enum with exactly the name, or null. */
	public static <E extends Enum<E>> E valueOf(Class<E> enumType, String name) {
		for (E constant : enumType.getEnumConstants()) {
			if (constant.name().equals(name)) {
				return constant;
			}
		}
		return null;
	}

	/** Returns the constant of the enum whose name equals the name ignoring case, or null. */
	public static <E extends Enum<E>> E valueOfIgnoreCase(Class<E> enumType, String name) {
		for (E constant : enumType.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name)) {
				return constant;
			}
		}
		return null;
	}
}
