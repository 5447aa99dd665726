package com.melnevo.example;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.core.core.AConQATAttribute;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.AConQATParameter;
import org.conqat.engine.core.core.AConQATParameterObject;
import org.conqat.engine.core.core.IConQATProcessorInfo;
import org.conqat.engine.core.core.IProfilingMonitor;
import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.AnalysisContributorBase;
import org.conqat.engine.index.configuration.AnalysisContributorBase.IConfigurationSupplier;
import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.CommitDescriptorIndex;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.core.annotations.DeltaSource;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.GlobalIndexAccess;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.annotations.StepParameter;
import org.conqat.engine.index.core.annotations.StepParameterObject;
import org.conqat.engine.index.core.step.AnalysisStepBase;
import org.conqat.engine.index.dependencies.TypeIndex;
import org.conqat.engine.index.resource.BasicTokenElementIndex;
import org.conqat.engine.index.resource.ContainerIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.run.PostRevisionAnalysisTriggerBase;
import org.conqat.engine.index.shared.BasicTokenElementInfo;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.ParentedCommitDescriptor;
import org.conqat.engine.index.shared.RepositoryException;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.service.fileloader.IFileLoader;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;

import com.melnevo.index.fileloaders.MelnevoBackupFileLoader;
import com.melnevo.index.fileloaders.ProjectFileLoader;
import com.melnevo.index.repository.git.CommitGraphNode;
import com.melnevo.index.repository.git.GitMainRepository;

import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Does what the analysis engine does for the program, and no more: one index layer with a global storage and one
 * project storage, commits that create a new revision (the previous one becomes the parent), and the creation,
 * injection and running of steps.
 */
public class Host implements IConQATProcessorInfo, IProfilingMonitor {

	/** The logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Id and alias of the project. */
	public static final String PROJECT_ID = "example";

	/** A C# type definition (class, struct, interface, enum, record); group 1 is the type's name. */
	private static final Pattern CS_TYPE = Pattern
			.compile("\\b(?:class|struct|interface|enum|record)\\s+(?:(?:class|struct)\\s+)?(\\w+)");

	/** Marks a field that is left as it is. */
	private static final Object NONE = new Object();

	/** The index layer. */
	private final IndexLayer indexLayer = new IndexLayer();

	/** The storage of the current revision. */
	private SchemaAwareStorageSystem current = new SchemaAwareStorageSystem();

	/** The storage of the (first) parent revision (empty before the second commit). */
	private SchemaAwareStorageSystem parent = new SchemaAwareStorageSystem();

	/** The storages of all parent revisions, the first parent first (two or more for a merge). */
	private List<SchemaAwareStorageSystem> parents = new ArrayList<>();

	/** The storage of each revision by its commit. */
	private final Map<CommitDescriptor, SchemaAwareStorageSystem> revisions = new HashMap<>();

	/** Names of the stores of indexes that are not branched: a merge sees their entries from all parents. */
	private final Set<String> unbranchedStores = new HashSet<>();

	/** Start times (nanoseconds) of the profiled sections. */
	private final Map<String, Long> profilingStarts = new HashMap<>();

	/** The current commit. */
	private CommitDescriptor commit;

	/** Folder of the temporary files handed to steps. */
	private final File tempRoot;

	/** Counter for temporary file names. */
	private final AtomicInteger tempCounter = new AtomicInteger();

	/** The file loaders by the extension of the files they load, as the engine registers them. */
	private static final Map<String, IFileLoader> FILE_LOADERS = Map.of(ProjectFileLoader.EXTENSION,
			new ProjectFileLoader(), MelnevoBackupFileLoader.EXTENSION, new MelnevoBackupFileLoader());

	/** The locks handed out by name. */
	private final Map<String, Lock> locks = new ConcurrentHashMap<>();

	/** Hands out one lock per name. */
	private final ILockProvider lockProvider = name -> locks.computeIfAbsent(name, key -> new ReentrantLock());

	/** Constructor. */
	public Host() throws IOException {
		// Registered at construction, so indexes can be opened and files loaded before the first
		// commit.
		indexLayer.setProjectStorageSystem(PROJECT_ID, current);
		tempRoot = Files.createTempDirectory("melnevo-host").toFile();
	}

	/** Returns the index layer. */
	public IndexLayer getIndexLayer() {
		return indexLayer;
	}

	/** Returns the storage of the current revision. */
	public SchemaAwareStorageSystem getProjectStorage() {
		return current;
	}

	/** Returns the current commit. */
	public CommitDescriptor getCommit() {
		return commit;
	}

	/** Loads a file given at start with the file loader of its extension, as the engine does; returns its message. */
	public String loadFile(File file) throws IOException {
		// The extension is the text after the last dot, so "a.tar.gz" looks up "gz". A name
		// without a dot looks up the whole name.
		IFileLoader loader = FILE_LOADERS.get(file.getName().substring(file.getName().lastIndexOf('.') + 1));
		if (loader == null) {
			throw new IOException("No file loader for " + file);
		}
		return loader.loadFile(file, indexLayer, new SpecificationLoader(), lockProvider);
	}

	/** Returns the index of the class in the current revision. */
	public <T> T index(Class<T> indexClass) {
		return index(indexClass, null);
	}

	/** Returns the index of the class under the name in the current revision. */
	public <T> T index(Class<T> indexClass, String name) {
		return open(current, indexClass, name);
	}

	/** Opens the index in the storage, noting its store if the index is not branched. */
	private <T> T open(SchemaAwareStorageSystem storage, Class<T> indexClass, String name) {
		Index index = indexClass.getAnnotation(Index.class);
		// An index class without the Index annotation is never noted as unbranched. Only stores
		// opened so far are noted, so only those are merged at a later merge commit.
		if (index != null && !Arrays.asList(index.options()).contains(EStorageOption.BRANCHED)) {
			unbranchedStores.add(SchemaAwareStorageSystem.getStoreName(indexClass, name));
		}
		return storage.openIndex(indexClass, name);
	}

	/**
	 * Creates a new revision: the stores of the previous one are copied (it becomes the parent), the content index,
	 * the basic element index, the path lookup, the container index ("dir") and the type index (the types each C#
	 * file defines) are updated with the files (path to text) and deleted paths.
	 */
	public CommitDescriptor commit(String branch, long timestamp, Map<String, String> files, List<String> deletedPaths)
			throws Exception {
		// The first commit has no parent. Every later one has the previous commit as its only
		// parent.
		return commit(branch, timestamp, commit == null ? List.of() : List.of(commit), files, deletedPaths);
	}

	/**
	 * Creates a new revision with the given parent commits (two or more for a merge): the stores of the first parent
	 * are copied, those of indexes that are not branched also get the entries only the other parents hold; the
	 * commit is recorded in the {@link CommitDescriptorIndex}, and the content index and the path lookup are updated.
	 */
	public CommitDescriptor commit(String branch, long timestamp, List<CommitDescriptor> parentCommits,
			Map<String, String> files, List<String> deletedPaths) throws Exception {
		// Keeps the finished revision under its commit, so later commits can name it as a parent.
		if (commit != null) {
			revisions.put(commit, current);
		}
		// With no parents (the first commit) the current storage is written in place and the
		// parent storage stays empty.
		if (!parentCommits.isEmpty()) {
			parents = new ArrayList<>();
			for (CommitDescriptor parentCommit : parentCommits) {
				// Each parent commit must be one this host created; an unknown one gives null and
				// fails when its storage is used.
				parents.add(revisions.get(parentCommit));
			}
			parent = parents.get(0);
			// A copy, so the parent's stores stay unchanged for deltas and previous-revision
			// reads.
			current = parent.copy();
			for (SchemaAwareStorageSystem otherParent : parents.subList(1, parents.size())) {
				for (String storeName : unbranchedStores) {
					// On a key both hold, the first parent's value wins; the other parents only
					// add keys it lacks.
					otherParent.getStore(storeName).getEntries()
							.forEach(current.getStore(storeName).getEntries()::putIfAbsent);
				}
			}
			// Re-registered so that everything reaching the index layer sees the new revision's
			// storage.
			indexLayer.setProjectStorageSystem(PROJECT_ID, current);
		}
		ParentedCommitDescriptor parentedCommit = new ParentedCommitDescriptor(branch, timestamp, parentCommits);
		commit = parentedCommit;
		index(CommitDescriptorIndex.class).addCommit(parentedCommit);
		PairList<String, TokenElementInfo> elements = new PairList<>();
		PairList<String, BasicTokenElementInfo> basicElements = new PairList<>();
		PairList<String, ArrayList<String>> types = new PairList<>();
		// Each index gets the files first and the deleted paths second, so a path in both ends up
		// removed.
		files.forEach((path, text) -> {
			elements.add(path, new TokenElementInfo(path, languageOf(path), text));
			basicElements.add(path, new BasicTokenElementInfo(path));
			// Only C# files get type entries; other languages add nothing to the type index.
			if (languageOf(path) == ELanguage.CS) {
				// Each name counts once per file. In "record struct Point" the optional second
				// keyword is skipped, giving "Point".
				types.add(path, CS_TYPE.matcher(text).results().map(type -> type.group(1)).distinct()
						.collect(Collectors.toCollection(ArrayList::new)));
			}
		});
		TokenElementIndex content = index(TokenElementIndex.class);
		content.setValues(elements);
		content.removeValues(deletedPaths);
		index(BasicTokenElementIndex.class).setValues(basicElements);
		index(BasicTokenElementIndex.class).removeValues(deletedPaths);
		index(PathLookupIndex.class).updatePaths(files.keySet(), deletedPaths);
		index(ContainerIndex.class, "dir").updatePaths(files.keySet(), deletedPaths);
		index(TypeIndex.class).setValues(types);
		index(TypeIndex.class).removeValues(deletedPaths);
		return commit;
	}

	/** Returns the language of a file by its extension. */
	private static ELanguage languageOf(String path) {
		// Taken from the last dot in the whole path, so "a.b/Makefile" gives "b/makefile" and
		// falls to TEXT. Lowercasing maps "X.H" to CPP.
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (extension) {
		case "java":
			return ELanguage.JAVA;
		case "cs":
			return ELanguage.CS;
		case "c":
		case "cc":
		case "cpp":
		case "cxx":
		case "h":
		case "hh":
		case "hpp":
			return ELanguage.CPP;
		case "m":
		case "mm":
			return ELanguage.OBJECTIVE_C;
		case "abap":
			return ELanguage.ABAP;
		case "mdl":
		case "slx":
			return ELanguage.SIMULINK;
		default:
			return ELanguage.TEXT;
		}
	}

	/** Returns the delta of the named store between the parent and the current revision. */
	public KeyDelta delta(String storeName) {
		// Before the second commit the parent is empty, so every key of the current store counts
		// as added.
		Map<String, byte[]> before = parent.getStore(storeName).getEntries();
		Map<String, byte[]> after = current.getStore(storeName).getEntries();
		List<String> addedOrChanged = new ArrayList<>();
		List<String> deleted = new ArrayList<>();
		after.forEach((key, value) -> {
			// Byte content is compared, so a key rewritten with equal bytes is not reported.
			if (!Arrays.equals(value, before.get(key))) {
				addedOrChanged.add(key);
			}
		});
		// Deleted means present only in the parent.
		before.keySet().stream().filter(key -> !after.containsKey(key)).forEach(deleted::add);
		return new KeyDelta(addedOrChanged, deleted);
	}

	/** Registers the quality indicators of the configuration in a new template, for all languages and tools. */
	public ConfigurationTemplate registerQualityIndicators(AnalysisConfigurationBase configuration) {
		return registerQualityIndicators(configuration, EnumSet.allOf(ELanguage.class));
	}

	/** Registers the quality indicators of the configuration in a new template, for the languages and all tools. */
	public ConfigurationTemplate registerQualityIndicators(AnalysisConfigurationBase configuration,
			Set<ELanguage> languages) {
		ConfigurationTemplate template = new ConfigurationTemplate();
		configuration.registerQualityIndicators(template, languages, EnumSet.allOf(EAnalysisTool.class));
		return template;
	}

	/** Lets the configuration configure the project and returns the triggers and schema entries it created. */
	public ProjectCreationProxy configureProject(AnalysisConfigurationBase configuration)
			throws ProjectConfigurationException {
		return configureProject(configuration, EnumSet.noneOf(ELanguage.class));
	}

	/** Lets the configuration configure a project of the languages; returns what it created. */
	public ProjectCreationProxy configureProject(AnalysisConfigurationBase configuration, Set<ELanguage> languages)
			throws ProjectConfigurationException {
		ProjectCreationProxy proxy = new ProjectCreationProxy(languages);
		configuration.configureProject(proxy);
		return proxy;
	}

	/** Hands the global storage to the contributor and creates the configuration of each tool it registered. */
	public Map<EAnalysisTool, AnalysisConfigurationBase> createConfigurations(AnalysisContributorBase contributor)
			throws ProjectConfigurationException {
		// The global storage must be set before the suppliers run, since they may read it.
		contributor.setGlobalStorageSystem(indexLayer.openGlobalStorageSystem());
		// Linked map, so configurations keep the order the contributor registered them in.
		Map<EAnalysisTool, AnalysisConfigurationBase> configurations = new LinkedHashMap<>();
		for (Map.Entry<EAnalysisTool, IConfigurationSupplier> entry : contributor.getContributors().entrySet()) {
			configurations.put(entry.getKey(), entry.getValue().get());
		}
		return configurations;
	}

	/** Creates, injects and runs the step of the trigger. */
	public Object run(TriggerBuilder trigger) throws Exception {
		return run(trigger.getStepClass(), trigger.getBlockParameters());
	}

	/** Creates the step (or post-revision trigger), injects its parameters and indexes, and runs it. */
	public <T> T run(Class<T> stepClass, Map<String, List<String>> parameters) throws Exception {
		T step = create(stepClass);
		inject(step, parameters);
		// Injection comes before init and execution. An object of none of these kinds is created
		// and injected but not run.
		if (step instanceof ConQATProcessorBase) {
			((ConQATProcessorBase) step).init(this);
			((ConQATProcessorBase) step).process();
		} else if (step instanceof AnalysisStepBase) {
			((AnalysisStepBase) step).setSchedulingCommit(commit);
			((AnalysisStepBase) step).execute();
		} else if (step instanceof PostRevisionAnalysisTriggerBase) {
			((PostRevisionAnalysisTriggerBase) step).init(indexLayer, PROJECT_ID, commit, lockProvider);
			((PostRevisionAnalysisTriggerBase) step).execute();
		}
		return step;
	}

	/** Creates an object through its no-arg constructor. */
	private static <T> T create(Class<T> type) throws ReflectiveOperationException {
		Constructor<T> constructor = type.getDeclaredConstructor();
		// Allows private no-arg constructors. A class without one fails with
		// NoSuchMethodException.
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** Injects the annotated fields and parameter methods of the object, as the engine does. */
	public void inject(Object target, Map<String, List<String>> parameters) throws ReflectiveOperationException {
		// Keyed by name and parameter types: an overriding method seen in the subclass blocks the
		// superclass one. Reflection dispatches to the override anyway, so without this it would
		// run twice.
		Set<String> calledMethods = new HashSet<>();
		// From the concrete class upwards, so subclass fields and methods come first.
		for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Object value = fieldValue(field, parameters);
				// NONE, not null, marks "leave the field alone", so a resolved null (such as no
				// commit yet) is still assigned.
				if (value != NONE) {
					field.setAccessible(true);
					field.set(target, value);
				}
			}
			for (Method method : type.getDeclaredMethods()) {
				AConQATParameter parameter = method.getAnnotation(AConQATParameter.class);
				if (parameter != null && calledMethods.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
					callParameterMethod(target, method, parameter.name(), parameters);
				}
			}
		}
	}

	/** Returns the value the engine gives the field, or {@link #NONE}. */
	private Object fieldValue(Field field, Map<String, List<String>> parameters) throws ReflectiveOperationException {
		Class<?> type = field.getType();
		AConQATFieldParameter fieldParameter = field.getAnnotation(AConQATFieldParameter.class);
		// The first annotation found decides; a field with several is handled by the earliest
		// check only.
		if (fieldParameter != null) {
			// A field parameter always takes the first value.
			return resolve(fieldParameter.parameter(), fieldParameter.attribute(), type, field.getGenericType(),
					parameters, 0);
		}
		StepParameter stepParameter = field.getAnnotation(StepParameter.class);
		if (stepParameter != null) {
			List<String> values = parameters.get(stepParameter.value());
			// An empty value list counts as missing.
			if (values == null || values.isEmpty()) {
				if (!stepParameter.optional()) {
					throw new IllegalArgumentException("Missing step parameter " + stepParameter.value());
				}
				return NONE;
			}
			// Only the first value is used unless the field is a List.
			return convert(values, 0, type);
		}
		IndexAccess indexAccess = field.getAnnotation(IndexAccess.class);
		if (indexAccess != null) {
			return indexForMode(indexAccess.value(), field, indexAccess.indexName());
		}
		GlobalIndexAccess globalAccess = field.getAnnotation(GlobalIndexAccess.class);
		if (globalAccess != null) {
			return indexLayer.openGlobalStorageSystem().openIndex(type, null);
		}
		DeltaSource deltaSource = field.getAnnotation(DeltaSource.class);
		if (deltaSource != null) {
			return delta(SchemaAwareStorageSystem.getStoreName(deltaSource.value(), deltaSource.indexName()));
		}
		if (field.isAnnotationPresent(AConQATParameterObject.class)
				|| field.isAnnotationPresent(StepParameterObject.class)) {
			// Parameter objects are created and injected recursively with the same parameter map.
			Object object = create(type);
			inject(object, parameters);
			return object;
		}
		return NONE;
	}

	/** Returns the index of the field's type for the access mode. */
	private Object indexForMode(EIndexAccessMode mode, Field field, String name) {
		switch (mode) {
		case PREVIOUS_REVISION_READ_ONLY:
			return parent.openIndex(field.getType(), name);
		case ALL_PARENT_REVISIONS_READ_ONLY:
			// The field must be declared as a parameterized List of the index type; a raw type
			// fails with a ClassCastException.
			Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			List<Object> parentIndexes = new ArrayList<>();
			for (SchemaAwareStorageSystem parentStorage : parents) {
				parentIndexes.add(open(parentStorage, elementType, name));
			}
			return parentIndexes;
		default:
			return open(current, field.getType(), name);
		}
	}

	/** Calls the parameter method once per value set of its block parameter. */
	private void callParameterMethod(Object target, Method method, String name, Map<String, List<String>> parameters)
			throws ReflectiveOperationException {
		Parameter[] methodParameters = method.getParameters();
		// a method that takes only indexes is called once; one with values once per value set
		int valueSets = -1;
		for (Parameter methodParameter : methodParameters) {
			// Every parameter of such a method must carry AConQATAttribute, or this throws a
			// NullPointerException.
			String attribute = methodParameter.getAnnotation(AConQATAttribute.class).name();
			if (!isIndexAttribute(attribute)) {
				valueSets = Math.max(valueSets, parameters.getOrDefault(name + "." + attribute, List.of()).size());
			}
		}
		valueSets = valueSets < 0 ? 1 : valueSets;
		method.setAccessible(true);
		for (int i = 0; i < valueSets; i++) {
			Object[] arguments = new Object[methodParameters.length];
			for (int j = 0; j < arguments.length; j++) {
				String attribute = methodParameters[j].getAnnotation(AConQATAttribute.class).name();
				Object value = resolve(name, attribute, methodParameters[j].getType(),
						methodParameters[j].getParameterizedType(), parameters, i);
				// A missing value is passed as null, so a primitive parameter without a value
				// fails on invoke.
				arguments[j] = value == NONE ? null : value;
			}
			method.invoke(target, arguments);
		}
	}

	/** Whether the attribute names an index or its delta rather than a value. */
	private static boolean isIndexAttribute(String attribute) {
		return attribute.equals("r-index") || attribute.equals("rw-index") || attribute.equals("r-all-parent-indexes")
				|| attribute.equals("delta");
	}

	/** Resolves the attribute of a block parameter: an index, its parents, its delta, or the i-th value. */
	private Object resolve(String parameter, String attribute, Class<?> type, Type genericType,
			Map<String, List<String>> parameters, int i) {
		switch (attribute) {
		case "r-index":
		case "rw-index":
			// The block parameter's name is used as the index name.
			return open(current, type, parameter);
		case "r-all-parent-indexes":
			// The parameter type must be an array. It has one index per parent, in parent order,
			// and is empty until a commit has parents.
			Object parentIndexes = Array.newInstance(type.getComponentType(), parents.size());
			for (int j = 0; j < parents.size(); j++) {
				Array.set(parentIndexes, j, open(parents.get(j), type.getComponentType(), parameter));
			}
			return parentIndexes;
		case "delta":
			return delta(parameter);
		default:
			// Any attribute of type CommitDescriptor gets the current commit, whatever its name.
			if (type == CommitDescriptor.class) {
				return commit;
			}
			// Values are keyed as "block.attribute".
			List<String> values = parameters.get(parameter + "." + attribute);
			if (values == null || i >= values.size()) {
				return NONE;
			}
			return convert(values, i, type);
		}
	}

	/** Converts the i-th value (or, for a list, all values) to the type. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(List<String> values, int i, Class<?> type) {
		// Read even for a list, so i must be within range.
		String value = values.get(i);
		if (List.class.isAssignableFrom(type)) {
			// A list gets a copy of all values, regardless of i.
			return new ArrayList<>(values);
		} else if (type == int.class || type == Integer.class) {
			// A non-number throws NumberFormatException.
			return Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class || type == Boolean.class) {
			// Anything other than "true" (in any case) gives false.
			return Boolean.parseBoolean(value);
		} else if (type.isEnum()) {
			// The value must match an enum constant's name exactly.
			return Enum.valueOf((Class<Enum>) type, value);
		}
		return value;
	}

	@Override
	public CanonicalFile getTempFile(String prefix, String suffix) {
		// The counter keeps names unique within this host. The file itself is not created.
		return new CanonicalFile(new File(tempRoot, prefix + tempCounter.incrementAndGet() + suffix));
	}

	/**
	 * Builds the commit graph of all branches of the repository, as the engine's Git connector does: the nodes by
	 * commit name, parents before children, none labeled.
	 */
	public Map<String, CommitGraphNode> commitGraph(GitMainRepository repository)
			throws IOException, RepositoryException {
		Map<String, CommitGraphNode> nodesByName = new LinkedHashMap<>();
		try (RevWalk walk = new RevWalk(repository.getRepository())) {
			for (Ref branch : repository.getAllBranches()) {
				// Every branch head is a start point; commits shared by branches are visited once.
				walk.markStart(walk.parseCommit(branch.getObjectId()));
			}
			// Topological order, reversed, yields parents before children. This is why each parent
			// lookup below finds its node.
			walk.sort(RevSort.TOPO);
			walk.sort(RevSort.REVERSE, true);
			for (RevCommit commit : walk) {
				List<CommitGraphNode> parents = new ArrayList<>();
				for (RevCommit parent : commit.getParents()) {
					parents.add(nodesByName.get(parent.name()));
				}
				nodesByName.put(commit.name(), new CommitGraphNode(commit.name(), commit.getFullMessage(), parents));
			}
		}
		return nodesByName;
	}

	@Override
	public IProfilingMonitor getProfilingMonitor() {
		return this;
	}

	@Override
	public void startProfiling(String section) {
		profilingStarts.put(section, System.nanoTime());
	}

	@Override
	public void stopProfiling(String section) {
		// Removing the start makes a second stop, or a stop without a start, log nothing.
		// Restarting a running section replaces its start.
		Long start = profilingStarts.remove(section);
		if (start != null) {
			// Integer division truncates: 2,499,999 ns logs as 2 ms.
			LOGGER.debug("{}: {} ms", section, (System.nanoTime() - start) / 1_000_000);
		}
	}
}
