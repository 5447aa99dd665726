package org.conqat.engine.persistence.index.schema;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.hist.HistoryAccessOption;
import org.conqat.engine.persistence.store.mem.InMemoryStore;

/**
 * Stand-in for the engine's storage system of one revision: one in-memory store per index name, one index instance
 * per (class, name). History options are accepted and ignored.
 */
public class SchemaAwareStorageSystem {

	/** The stores by index name. */
	private final Map<String, InMemoryStore> stores = new TreeMap<>();

	/** The opened index instances by class and store name. */
	private final Map<String, Object> indexes = new HashMap<>();

	/** Opens the index of the given class under its default name. */
	public <T> T openProjectIndex(Class<T> indexClass, HistoryAccessOption historyAccessOption) {
		return openIndex(indexClass, null);
	}

	/** Opens the index of the given class under the given name. */
	public <T> T openProjectIndex(Class<T> indexClass, String name, HistoryAccessOption historyAccessOption) {
		return openIndex(indexClass, name);
	}

	/** Opens (creating on first use) the index of the given class; a null name means the class's index name. */
	public <T> T openIndex(Class<T> indexClass, String name) {
		String storeName = getStoreName(indexClass, name);
		Object index = indexes.computeIfAbsent(indexClass.getName() + "#" + storeName,
				key -> createIndex(indexClass, getStore(storeName)));
		return indexClass.cast(index);
	}

	/** Returns the store of the given name, created when missing. */
	public InMemoryStore getStore(String storeName) {
		return stores.computeIfAbsent(storeName, name -> new InMemoryStore());
	}

	/** Returns a new storage system over copies of this one's stores. */
	public SchemaAwareStorageSystem copy() {
		SchemaAwareStorageSystem copy = new SchemaAwareStorageSystem();
		stores.forEach((name, store) -> copy.stores.put(name, store.copy()));
		return copy;
	}

	/** Returns the store name for an index: the given name, else the {@link Index} name, else the class name. */
	public static String getStoreName(Class<?> indexClass, String name) {
		if (name != null && !name.isEmpty()) {
			return name;
		}
		Index index = indexClass.getAnnotation(Index.class);
		if (index != null) {
			return index.name();
		}
		return indexClass.getName();
	}

	/** Creates an index over the store, through its store constructor or else its no-arg one. */
	private static Object createIndex(Class<?> indexClass, IStore store) {
		try {
			for (Constructor<?> constructor : indexClass.getDeclaredConstructors()) {
				if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == IStore.class) {
					constructor.setAccessible(true);
					return constructor.newInstance(store);
				}
			}
			Constructor<?> constructor = indexClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create index " + indexClass.getName(), e);
		}
	}
}
