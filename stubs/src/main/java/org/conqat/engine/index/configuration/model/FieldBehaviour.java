package org.conqat.engine.index.configuration.model;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.lib.commons.string.StringUtils;

/**
 * Stand-in for the engine's options of {@link ConfigExposed} fields, shared by the configurations and the connectors:
 * keeps the value of an option in a field of its owner, as a text, a truth value, a number, a list (one element per
 * line) or an account identifier.
 */
class FieldBehaviour implements IConfigOptionDescriptorBehaviour {

	/** The object holding the field. */
	private final Object owner;

	/** The field. */
	private final Field field;

	/** Constructor. */
	private FieldBehaviour(Object owner, Field field) {
		this.owner = owner;
		this.field = field;
	}

	/** Returns an option for each {@link ConfigExposed} field of the owner, by the name of the field. */
	static Map<String, ConfigOptionDescriptorBase> exposeFields(Object owner) {
		Map<String, ConfigOptionDescriptorBase> options = new LinkedHashMap<>();
		for (Class<?> type = owner.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ConfigExposed exposed = field.getAnnotation(ConfigExposed.class);
				if (exposed != null) {
					field.setAccessible(true);
					options.put(field.getName(), new StringOptionDescriptor(exposed.name(), exposed.description(),
							exposed.multilineText(), new FieldBehaviour(owner, field)));
				}
			}
		}
		return options;
	}

	@Override
	public void storeValue(Object value) {
		String text = String.valueOf(value);
		try {
			if (field.getType() == boolean.class) {
				field.setBoolean(owner, Boolean.parseBoolean(text));
			} else if (field.getType() == int.class) {
				field.setInt(owner, Integer.parseInt(text));
			} else if (field.getType() == List.class) {
				field.set(owner, StringUtils.splitLinesAsList(text));
			} else if (field.getType() == AccountCredentials.class) {
				field.set(owner, new AccountCredentials(text));
			} else {
				field.set(owner, text);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object retrieveValue() {
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getTypeName() {
		return field.getType().getSimpleName();
	}
}
