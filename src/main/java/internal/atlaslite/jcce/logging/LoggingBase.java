package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.ResDesc;
import internal.atlaslite.jcce.i18n.resources.ResourceManager;
import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.logging.entry.schema.CorrelationFields;
import internal.atlaslite.jcce.logging.entry.schema.EventFields;
import internal.atlaslite.jcce.logging.entry.schema.JavaFields;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.logging.entry.schema.ObserverFields;
import internal.atlaslite.jcce.logging.entry.schema.PreambleFields;
import internal.atlaslite.jcce.logging.entry.schema.TimeFields;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A base implementation of {@link CommonLogger} for building {@link LogEntry} records and combining two sinks:
 * <ul>
 * <li>A sink for writing text logging.</li>
 * <li>A sink for writing audit records.</li>
 * </ul>
 * 
 * <p>
 * Each logging level has methods for producing logging entries that accept optional contextual arguments, including:
 * <ul>
 * <li>message string</li>
 * <li>Log entry field entry</li>
 * <li>Log entry field entry list</li>
 * <li>Message string with throwable.</li>
 * <li>Message string with caller context.</li>
 * </ul>
 */
public abstract class LoggingBase
		implements
		CommonLogger,
		LoggingSink,
		AuditSink {

	//
	// Static Fields.
	//

	/**
	 * Null {@link HasAuthTrackingId} that returns null.
	 */
	private static final HasAuthTrackingId NULL_AUTH_TRACKING_SUPPLIER = new HasAuthTrackingId() {
		@Override
		public String getAuthTrackingId() {
			return null;
		}
	};

	/**
	 * Logging base class names.
	 */
	private static final Collection<? extends String> LOGGING_BASE_CLASSES = CollectionUtil.finalCollection(
			CommonLogger.class.getName(),
			LoggingBase.class.getName(),
			LogEntryBuilder.class.getName(), LogMessageBuilder.class.getName(), SystemLogger.class.getName(),
			ConsoleCommonLogger.class.getName(), CommonLoggerWrapper.class.getName(),
			ThrottledCommonLogger.class.getName(), StackUtil.class.getName());

	//
	// Fields.
	//

	/**
	 * Collection of class names that contain the relevant logging code for log entries, prepared for
	 * {@link LogEntryFactory}.
	 */
	private final Collection<? extends String> m_implementingClasses;

	/**
	 * The logging sink.
	 */
	private final LoggingSink m_logging;

	/**
	 * The audit sink.
	 */
	private final AuditSink m_auditing;

	/**
	 * Preamble text.
	 */
	private final String m_preamble;

	/**
	 * Observer system/component text.
	 */
	private final String m_observerName;

	/**
	 * Authorization tracking id supplier.
	 */
	private final HasAuthTrackingId m_authTrackingSupplier;

	//
	// Constructors.
	//

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 */
	protected LoggingBase(LoggingSink loggingSink, AuditSink auditingSink, String preamble,
			String observerName) {
		this(loggingSink, auditingSink, preamble, observerName, null);
	}

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 * @param authTrackingSupplier
	 *            Supplier for authorization tracking id, or null for none.
	 */
	protected LoggingBase(LoggingSink loggingSink, AuditSink auditingSink, String preamble, String observerName,
			HasAuthTrackingId authTrackingSupplier) {
		this((Class<?>)null, loggingSink, auditingSink, preamble, observerName, authTrackingSupplier);
	}

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param implementingClass
	 *            An optional implementing {@link Class}, or null.
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 */
	protected LoggingBase(Class<?> implementingClass, LoggingSink loggingSink, AuditSink auditingSink,
			String preamble, String observerName) {
		this(implementingClass, loggingSink, auditingSink, preamble, observerName, null);
	}

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param implementingClass
	 *            An optional implementing {@link Class}, or null.
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 * @param authTrackingSupplier
	 *            Supplier for authorization tracking id, or null for none.
	 */
	protected LoggingBase(Class<?> implementingClass, LoggingSink loggingSink, AuditSink auditingSink,
			String preamble, String observerName, HasAuthTrackingId authTrackingSupplier) {
		this(
				implementingClass == null ? null : Collections.singleton(implementingClass.getName()),
				loggingSink,
				auditingSink, preamble, observerName, authTrackingSupplier);
	}

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param implementingClassNames
	 *            An optional collection of implementing class names, or null for auto-detection.
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 */
	protected LoggingBase(Collection<? extends String> implementingClassNames, LoggingSink loggingSink,
			AuditSink auditingSink, String preamble, String observerName) {
		this(implementingClassNames, loggingSink, auditingSink, preamble, observerName, null);
	}

	/**
	 * Constructor with all mandatory fields.
	 * 
	 * @param implementingClassNames
	 *            An optional collection of implementing class names, or null for auto-detection.
	 * @param loggingSink
	 *            The logging sink.
	 * @param auditingSink
	 *            The audit sink.
	 * @param preamble
	 *            Non-null, non-blank preamble text.
	 * @param observerName
	 *            Non-null, non-blank system/component text.
	 * @param authTrackingSupplier
	 *            Supplier for authorization tracking id, or null for none.
	 */
	@SuppressWarnings({
			"hiding", "unchecked"
	})
	protected LoggingBase(Collection<? extends String> implementingClassNames, LoggingSink loggingSink,
			AuditSink auditingSink, String preamble,
			String observerName, HasAuthTrackingId authTrackingSupplier) {

		/*
		 * Handle implementing classes.
		 */
		final Collection<String> classNames;
		if (CollectionUtil.isEmpty(implementingClassNames)) {
			/*
			 * If no classes are specified, determine the classes to be included in LogEntry as implementors, by
			 * climbing the class heirarchy and including all non-LoggingBase types and everything declared within them,
			 * and nothing higher.
			 */
			final Collection<String> classes = new HashSet<String>();
			// Stops at LoggingBase, so only subclass types and their nested classes are collected;
			// a direct instance of a subclass adds its own name here.
			for (Class<?> clazz = getClass(); clazz != LoggingBase.class; clazz = clazz.getSuperclass()) {
				classes.add(clazz.getName());
				// Nested classes count as implementors too, so calls made from inside them are not
				// reported as the caller.
				for (final Class<?> c : clazz.getDeclaredClasses()) {
					classes.add(c.getName());
				}
			}
			classNames = classes;
		} else {
			/*
			 * If classes are specified, include them and only them.
			 */
			classNames = new HashSet<String>(implementingClassNames);
		}
		/*
		 * Always include the logging base classes, so as to not appear in log entry callers.
		 */
		classNames.addAll(LOGGING_BASE_CLASSES);
		// Holds at least the base class names, so this set is never empty once built.
		this.m_implementingClasses = classNames;

		/*
		 * Handle mandatory log sinks, preamble, and observer name.
		 */
		this.m_logging = loggingSink;
		this.m_auditing = auditingSink;
		this.m_preamble = preamble;
		this.m_observerName = observerName;
		// Substituting a supplier that returns null lets details() call it without a null check;
		// an undefined id then leaves the tracking field unset.
		this.m_authTrackingSupplier = authTrackingSupplier != null ? authTrackingSupplier
				: NULL_AUTH_TRACKING_SUPPLIER;
	}

	//
	// Methods.
	//

	//
	// AuditSink implementation.
	//
	@Override
	public boolean isAuditable(XdasTaxonomy taxonomy, Level level) {
		return this.m_auditing.isAuditable(taxonomy, level);
	}

	@Override
	public void audit(AuditEvent event) {
		this.m_auditing.audit(event);
	}

	//
	// LoggingSink implementation.
	//
	@Override
	public boolean isLoggable(Level level) {
		/*
		 * Default implementation specific to a logging sink.
		 */
		return this.m_logging.isLoggable(level);
	}

	@Override
	public boolean isDebugMode() {
		/*
		 * Default implementation specific to a logging sink.
		 */
		return this.m_logging.isDebugMode();
	}

	@Override
	public void log(LogEntry entry) {
		/*
		 * Default implementation specific to a logging sink.
		 */
		this.m_logging.log(entry);
	}

	//
	// Level Testing.
	//
	@Override
	public boolean isLoggableAll() {
		return isLoggable(Level.ALL);
	}
	@Override
	public boolean isLoggableFinest() {
		return isLoggable(Level.FINEST);
	}
	@Override
	public boolean isLoggableTrace() {
		// Trace is an alias of FINEST and debug of FINER; the log methods below keep the same
		// mapping.
		return isLoggableFinest();
	}
	@Override
	public boolean isLoggableFiner() {
		return isLoggable(Level.FINER);
	}
	@Override
	public boolean isLoggableDebug() {
		return isLoggableFiner();
	}
	@Override
	public boolean isLoggableFine() {
		return isLoggable(Level.FINE);
	}
	@Override
	public boolean isLoggableConfig() {
		return isLoggable(Level.CONFIG);
	}
	@Override
	public boolean isLoggableInfo() {
		return isLoggable(Level.INFO);
	}
	@Override
	public boolean isLoggableWarning() {
		return isLoggable(Level.WARNING);
	}
	@Override
	public boolean isLoggableSevere() {
		return isLoggable(Level.SEVERE);
	}

	/**
	 * Determine whether a given XDAS code can be audited.
	 * 
	 * @param taxonomy
	 *            The taxonomy to query.
	 * @return True if the XDAS code is auditable at {@link Level#INFO}, otherwise false.
	 */
	public boolean isAuditableInfo(XdasTaxonomy taxonomy) {
		return isAuditable(taxonomy, Level.INFO);
	}
	
	/**
	 * Determine whether a given XDAS code can be audited.
	 * 
	 * @param taxonomy
	 *            The taxonomy to query.
	 * @return True if the XDAS code is auditable at {@link Level#WARNING}, otherwise false.
	 */
	public boolean isAuditableWarning(XdasTaxonomy taxonomy) {
		return isAuditable(taxonomy, Level.WARNING);
	}
	
	/**
	 * Determine whether a given XDAS code can be audited.
	 * 
	 * @param taxonomy
	 *            The taxonomy to query.
	 * @return True if the XDAS code is auditable at {@link Level#SEVERE}, otherwise false.
	 */
	public boolean isAuditableSevere(XdasTaxonomy taxonomy) {
		return isAuditable(taxonomy, Level.SEVERE);
	}	

	//
	// 1) Log Methods - primary.
	//
	@Override
	public void log(Level level, String msg) {
		// Zero start and elapsed times mean no explicit timing; see the zero check below.
		log(level, msg, 0, 0);
	}

	@Override
	public void log(Level level, String msg, long startTime, long elapsedTime) {
		// The level check comes first so no entry is built, and no supplier is called, when the
		// level is filtered out.
		if (isLoggable(level)) {
			final LogEntry entry = buildLogEntry(level, startTime);
			// An elapsed time of zero is taken as absent, so no elapsed time field is written.
			if (elapsedTime != 0) {
				entry.put(TimeFields.FIELD_ELAPSED_TIME, elapsedTime);
			}
			entry.put(EventFields.FIELD_LOGDATA, msg);
			log(entry);
		}
	}

	public void log(Level level, String msg, LogEntryFieldEntry fieldEntry) {
		if (isLoggable(level)) {
			final LogEntry entry = buildLogEntry(level);
			entry.put(EventFields.FIELD_LOGDATA, msg);
			entry.put(fieldEntry);
			log(entry);
		}
	}

	public void log(Level level, String msg, LogEntryFieldEntryList fieldEntryList) {
		if (isLoggable(level)) {
			final LogEntry entry = buildLogEntry(level);
			entry.put(EventFields.FIELD_LOGDATA, msg);
			entry.put(fieldEntryList);
			log(entry);
		}
	}

	@Override
	public void log(Level level, String msg, Throwable e) {
		if (isLoggable(level)) {
			final StringBuilder message = new StringBuilder(256);
			// A blank or null message is left out, so the text may start with the throwable line.
			if (StringUtil.isDefined(msg)) {
				message.append(msg).append('\n');
			}
			// With a null throwable and blank message the entry still goes out, with empty log
			// data.
			if (null != e) {
				message.append(e.toString()).append('\n');
				message.append(StringUtil.toSingleString(StackUtil.getStackTrace(e), "\n"));
			}
			final LogEntry entry = buildLogEntry(level);
			entry.put(EventFields.FIELD_LOGDATA, message.toString());
			log(entry);
		}
	}

	/**
	 * Specifically handles augmenting log call context information, and should be called lowest in the call hierarchy.
	 * 
	 * @param level
	 *            Level
	 * @param msg
	 *            Log data
	 * @param className
	 *            Java class name
	 * @param methodName
	 *            Java method name
	 * @param lineNumber
	 *            Line number code location.
	 */
	public void log(Level level, String msg, String className, String methodName, String lineNumber) {
		if (isLoggable(level)) {
			final LogEntry entry = buildLogEntry(level);
			entry.put(EventFields.FIELD_LOGDATA, msg);
			entry.put(JavaFields.FIELD_JAVACLASS, className);
			entry.put(JavaFields.FIELD_JAVAMETHOD, methodName);
			entry.put(JavaFields.FIELD_LINENUMBER, lineNumber);
			log(entry);
		}
	}

	//
	// 2) Per Level Log Methods.
	//
	@Override
	public void logSevere(String msg) {
		log(Level.SEVERE, msg);
	}

	public void logSevere(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.SEVERE, msg, fieldEntry);
	}

	public void logSevere(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.SEVERE, msg, fieldEntryList);
	}

	@Override
	public void logSevere(String msg, Throwable e) {
		log(Level.SEVERE, msg, e);
	}

	public void logSevere(String msg, String className, String methodName, String lineNumber) {
		log(Level.SEVERE, msg, className, methodName, lineNumber);
	}

	@Override
	public void logWarning(String msg) {
		log(Level.WARNING, msg);
	}

	public void logWarning(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.WARNING, msg, fieldEntry);
	}

	public void logWarning(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.WARNING, msg, fieldEntryList);
	}

	@Override
	public void logWarning(String msg, Throwable e) {
		log(Level.WARNING, msg, e);
	}

	public void logWarning(String msg, String className, String methodName, String lineNumber) {
		log(Level.WARNING, msg, className, methodName, lineNumber);
	}

	@Override
	public void logInfo(String msg) {
		log(Level.INFO, msg);
	}

	public void logInfo(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.INFO, msg, fieldEntry);
	}

	@Override
	public void logConfig(String msg) {
		log(Level.CONFIG, msg);
	}

	public void logConfig(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.CONFIG, msg, fieldEntry);
	}

	@Override
	public void logConfig(String msg, Throwable e) {
		log(Level.CONFIG, msg, e);
	}

	public void logInfo(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.INFO, msg, fieldEntryList);
	}

	@Override
	public void logInfo(String msg, Throwable e) {
		log(Level.INFO, msg, e);
	}

	public void logInfo(String msg, String className, String methodName, String lineNumber) {
		log(Level.INFO, msg, className, methodName, lineNumber);
	}

	@Override
	public void logFine(String msg) {
		log(Level.FINE, msg);
	}

	public void logFine(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.FINE, msg, fieldEntry);
	}

	public void logFine(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.FINE, msg, fieldEntryList);
	}

	@Override
	public void logFine(String msg, Throwable e) {
		log(Level.FINE, msg, e);
	}

	public void logFine(String msg, String className, String methodName, String lineNumber) {
		log(Level.FINE, msg, className, methodName, lineNumber);
	}

	@Override
	public void logFiner(String msg) {
		log(Level.FINER, msg);
	}

	public void logFiner(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.FINER, msg, fieldEntry);
	}

	public void logFiner(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.FINER, msg, fieldEntryList);
	}

	@Override
	public void logFiner(String msg, Throwable e) {
		log(Level.FINER, msg, e);
	}

	public void logFiner(String msg, String className, String methodName, String lineNumber) {
		log(Level.FINER, msg, className, methodName, lineNumber);
	}

	/**
	 * @see LoggingBase#logFiner(String)
	 */
	@Override
	public void logDebug(String msg) {
		logFiner(msg);
	}

	/**
	 * @see LoggingBase#logFiner(String, LogEntryFieldEntry)
	 */
	public void logDebug(String msg, LogEntryFieldEntry fieldEntry) {
		logFiner(msg, fieldEntry);
	}

	/**
	 * @see LoggingBase#logFiner(String, LogEntryFieldEntryList)
	 */
	public void logDebug(String msg, LogEntryFieldEntryList fieldEntryList) {
		logFiner(msg, fieldEntryList);
	}

	/**
	 * @see LoggingBase#logFiner(String, Throwable)
	 */
	@Override
	public void logDebug(String msg, Throwable e) {
		logFiner(msg, e);
	}

	/**
	 * @see LoggingBase#logFiner(String, String, String, String)
	 */
	public void logDebug(String msg, String className, String methodName, String lineNumber) {
		logFiner(msg, className, methodName, lineNumber);
	}

	@Override
	public void logFinest(String msg) {
		log(Level.FINEST, msg);
	}

	public void logFinest(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.FINEST, msg, fieldEntry);
	}

	public void logFinest(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.FINEST, msg, fieldEntryList);
	}

	@Override
	public void logFinest(String msg, Throwable e) {
		log(Level.FINEST, msg, e);
	}

	public void logFinest(String msg, String className, String methodName, String lineNumber) {
		log(Level.FINEST, msg, className, methodName, lineNumber);
	}

	/**
	 * @see LoggingBase#logFinest(String)
	 */
	@Override
	public void logTrace(String msg) {
		logFinest(msg);
	}

	/**
	 * @see LoggingBase#logFinest(String, LogEntryFieldEntry)
	 */
	public void logTrace(String msg, LogEntryFieldEntry fieldEntry) {
		logFinest(msg, fieldEntry);
	}

	/**
	 * @see LoggingBase#logFinest(String, LogEntryFieldEntryList)
	 */
	public void logTrace(String msg, LogEntryFieldEntryList fieldEntryList) {
		logFinest(msg, fieldEntryList);
	}

	/**
	 * @see LoggingBase#logFinest(String, Throwable)
	 */
	@Override
	public void logTrace(String msg, Throwable e) {
		logFinest(msg, e);
	}

	/**
	 * @see LoggingBase#logFinest(String, String, String, String)
	 */
	public void logTrace(String msg, String className, String methodName, String lineNumber) {
		logFinest(msg, className, methodName, lineNumber);
	}

	@Override
	public void logAll(String msg) {
		log(Level.ALL, msg);
	}

	@Override
	public void logAll(String msg, Throwable e) {
		log(Level.ALL, msg, e);
	}

	public void logAll(String msg, LogEntryFieldEntry fieldEntry) {
		log(Level.ALL, msg, fieldEntry);
	}

	public void logAll(String msg, LogEntryFieldEntryList fieldEntryList) {
		log(Level.ALL, msg, fieldEntryList);
	}

	/**
	 * Use for logging developer-only log with throwable.
	 * 
	 * @param msg
	 *            Log data
	 * @param e
	 *            Exception
	 * @internal
	 */
	public void logDeveloperAll(String msg, Throwable e) {
		log(Level.ALL, msg, e);
	}

	public void logAll(String msg, String className, String methodName, String lineNumber) {
		log(Level.ALL, msg, className, methodName, lineNumber);
	}

	//
	// buildLogEntry methods.
	//
	public LogEntry buildLogEntry(Level level) {
		final LogEntry entry = LogEntryFactory.newLogEntry(this.m_implementingClasses, level);
		return details(entry);
	}

	public LogEntry buildLogEntry(Level level, long startTime) {
		final LogEntry entry = LogEntryFactory.newLogEntry(this.m_implementingClasses, level, startTime);
		return details(entry);
	}

	public AuditEvent buildAuditEvent(XdasTaxonomy taxonomy, Level level) {
		final AuditEvent event = LogEntryFactory.newAuditEvent(taxonomy, this.m_implementingClasses, level);
		return details(event);
	}

	/**
	 * Called on every built entry, so the tracking supplier is queried once per entry and must be
	 * cheap.
	 */
	private <T extends LogEntry> T details(T entry) {
		entry.put(PreambleFields.FIELD_PREAMBLE, this.m_preamble);
		final String authTrackingId = this.m_authTrackingSupplier.getAuthTrackingId();
		if (StringUtil.isDefined(authTrackingId)) {
			entry.put(PreambleFields.FIELD_AUTH_TRACKING, authTrackingId);
		}
		entry.put(ObserverFields.FIELD_OBSERVERNAME, this.m_observerName);
		return entry;
	}

	/**
	 * Build a string for a throwable. This should only be used by log calls.
	 * 
	 * @param msg
	 *            The message.
	 * @param e
	 *            The throwable.
	 * @return The message followed by the throwable and its stack trace.
	 * @internal
	 */
	public static String buildMessage(String msg, Throwable e) {
		final StringBuilder message = new StringBuilder(128);
		// Unlike log(Level, String, Throwable), the message is always appended, even when null, so
		// a null message shows as the text "null".
		message.append(msg).append('\n');
		if (null != e) {
			message.append(e.toString()).append('\n');
			message.append(StringUtil.toSingleString(StackUtil.getStackTrace(e), "\n"));
		}
		return message.toString();
	}

	//
	// Localization / resource bundle calls.
	//

	/**
	 * Build a resource log entry.
	 * 
	 * @param level
	 *            The log level.
	 * @param resDesc
	 *            The resource context desc or null for default.
	 * @param messageKey
	 *            The message key.
	 * @param componentSysName
	 *            A component name/id.
	 * @param messageArgs
	 *            Zero or more message arguments.
	 * @return The new log entry.
	 */
	public LogEntry buildResourceLog(Level level, ResDesc resDesc, String messageKey, String componentSysName,
			Object...
			messageArgs) {
		/*
		 * Format message.
		 */
		String[] args = null;
		// Null arguments become empty strings and throwables contribute only their localized
		// message, so no stack trace reaches the formatted text.
		if (null != messageArgs && messageArgs.length > 0) {
			final Collection<String> c = new ArrayList<String>(messageArgs.length);
			for (final Object messageArg : messageArgs) {
				if (null == messageArg) {
					c.add("");
				} else {
					if (messageArg instanceof Throwable) {
						c.add(((Throwable) messageArg).getLocalizedMessage());
					} else {
						c.add(messageArg.toString());
					}
				}
			}
			args = c.toArray(new String[c.size()]);
		}
		// Always uses the default locale, whatever locale the caller works in.
		final String message = ResourceManager.getInstance().getString(resDesc, messageKey, Locale.getDefault(), args);

		/*
		 * Build log entry.
		 */
		return buildLogEntry(level)
				.observerSvcComp(componentSysName)
				.eventLogData(message);
	}

	/**
	 * Log a resource log entry.
	 * 
	 * @param resourceKey
	 *            The resolver for the resource context of the message key.
	 * @param messageKey
	 *            The message key.
	 * @param componentSysName
	 *            A component name/id.
	 * @param level
	 *            The log level.
	 * @param messageArgs
	 *            Zero or more message arguments.
	 */
	public void logResourceLog(IResourceKeyResolver resourceKey, String messageKey, String componentSysName,
			Level level, Object... messageArgs) {
		// The resolver picks the resource context from the message key before the shared path is
		// taken.
		final ResDesc resDesc = resourceKey.resolve(messageKey);
		final LogEntry entry = buildResourceLog(level, resDesc, messageKey, componentSysName, messageArgs);
		// No level check is made here, so the resource message is formatted and the entry passed
		// to the sink even when the level is not loggable.
		log(entry);
	}

	/**
	 * Log a resource log entry.
	 * 
	 * @param resDesc
	 *            The resource context desc or null for default.
	 * @param messageKey
	 *            The message key.
	 * @param componentSysName
	 *            A component name/id.
	 * @param level
	 *            The log level.
	 * @param messageArgs
	 *            Zero or more message arguments.
	 */
	public void logResourceLog(ResDesc resDesc, String messageKey, String componentSysName, Level level,
			Object... messageArgs) {
		final LogEntry entry = buildResourceLog(level, resDesc, messageKey, componentSysName, messageArgs);
		log(entry);
	}

	//
	// Inner Classes.
	//

	/**
	 * A {@link LogEntry} builder that takes an arbitrary {@link LogEntry} as a template, and replaces or adds to it
	 * while building a new {@link LogEntry}.
	 */
	public class LogEntryBuilder {

		//
		// Fields.
		//

		/**
		 * The template.
		 */
		private final LogEntry m_template;

		//
		// Constructors.
		//

		/**
		 * Constructor with all mandatory fields.
		 * 
		 * @param template
		 *            The template.
		 */
		public LogEntryBuilder(LogEntry template) {
			this.m_template = template;
		}

		//
		// Methods.
		//

		/**
		 * Build a log entry, using the {@link LogEntry} template.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level) {
			// The fresh entry carries this logger's preamble and observer fields, and copyFrom may
			// then overwrite them with template values.
			final LogEntry entry = buildLogEntry(level);
			entry.copyFrom(this.m_template);
			// The level is put again after copying so the template's level never wins.
			entry.put(LevelFields.FIELD_LEVEL, level);
			return entry;
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message set to event logdata.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @param message
		 *            The message field, which will replace the event logdata in the template.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level, String message) {
			final LogEntry entry = build(level);
			entry.put(EventFields.FIELD_LOGDATA, message);
			return entry;
		}

		/**
		 * Build a log entry for a {@link LoggableMessage} and {@link LogAudience}.
		 * 
		 * @param message
		 *            Non-null {@link LoggableMessage}.
		 * @param audience
		 *            Non-null audience to add.
		 * @return The new log entry.
		 */
		public LogEntry build(LoggableMessage message, LogAudience audience) {
			// Build base entry.
			final LogEntry entry = build(message.getLevel(), message.getFormattedMessage(0, "\n"));
			entry.put(CorrelationFields.FIELD_CORRELATIONID, message.getCorrelationId());
			entry.audience(audience);
			return entry;
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message set to event logdata.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @param message
		 *            The message field, which will replace the event logdata in the template.
		 * @param t
		 *            Throwable that will be incorporated into the message.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level, String message, Throwable t) {
			return build(level, buildMessage(message, t));
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message set to event logdata, and correlation id
		 * set from the exception.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @param coreException
		 *            The non-null {@link CoreException}.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level, CoreException coreException) {
			return build(level, coreException, LocalizableMessage.NO_LOCALE, "\n");
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message set to event logdata, and correlation id
		 * set from the exception.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @param coreException
		 *            The non-null {@link CoreException}.
		 * @param locale
		 *            The desired locale to use, which is currently ignored.
		 * @param linebreak
		 *            The line break to be used between messages.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level, CoreException coreException, Locale locale, String linebreak) {
			// Handle log message for levels.
			String logMessage = null;
			// Handle loggable messages.
			@SuppressWarnings("deprecation")
			final Collection<LoggableMessage> loggableMessages = coreException.getLoggableMessages(null);
			// With no loggable messages the log data is null, though the correlation ids are still
			// set.
			if (!CollectionUtil.isEmpty(loggableMessages)) {
				// Build message.
				final String currentThreadName = Thread.currentThread().getName();
				// Indentation grows by one step per message that passes the level filter, so
				// skipped messages do not deepen the nesting.
				int nest = 0;
				final StringBuilder message = new StringBuilder(512);
				for (final LoggableMessage loggableMessage : loggableMessages) {
					/*
					 * Entry must be loggable.
					 */
					if (loggableMessage.isLoggableAt(level)) {

						/*
						 * Level
						 */
						if (!level.equals(loggableMessage.getLevel())) {
							// The level line is only written when the message level differs from
							// the requested one.
							message.append(StringUtil.getSpaces(nest)).append("Level: ").append(
									loggableMessage.getLevel()).append(linebreak);
						}

						/*
						 * Code Location
						 */
						if (loggableMessage.getCallerInfo().isValid()) {
							message.append(StringUtil.getSpaces(nest)).append("Code: ");
							/*
							 * Human Readable Code
							 */
							message.append(loggableMessage.getCallerInfo().toString()).append(linebreak);
							/*
							 * Thread name, only when it differs from the current thread.
							 */
							if (!currentThreadName.equals(loggableMessage.getCallerInfo().getThreadName())) {
								message.append(StringUtil.getSpaces(nest)).append("Thread: ").append(
										loggableMessage.getCallerInfo().getThreadName()).append(
										linebreak);
							}
						}

						/*
						 * Text User message.
						 */
						if (StringUtil.isDefined(loggableMessage.getUnformattedMessage())) {
							message.append(StringUtil.getSpaces(nest)).append("Text: ").append(
									loggableMessage.getUnformattedMessage());
							// Avoids a doubled line break when the text already ends with the
							// separator.
							if (!loggableMessage
									.getUnformattedMessage()
									.endsWith(linebreak)) {
								message.append(linebreak);
							}
						}

						/*
						 * Next nested part.
						 */
						nest++;
					}

				}
				logMessage = message.toString();
			}
			// Several correlation ids are joined into one comma-separated field.
			final String correlationId = StringUtil.toSingleString(coreException.getCorrelationIds(null), ", ");
			return build(level, logMessage).correlationId(correlationId);
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message and correlation id set from the
		 * {@link LoggableMessage}.
		 * 
		 * @param loggableMessage
		 *            The non-null {@link LoggableMessage}.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(LoggableMessage loggableMessage) {
			return build(loggableMessage.getLevel(), loggableMessage.getFormattedMessage(0, "\n"))
					.correlationId(loggableMessage.getCorrelationId());
		}

		/**
		 * Build a log entry, using the {@link LogEntry} template, with message set to event logdata, and initiator
		 * system set to a given name.
		 * 
		 * @param level
		 *            The level, which will replace the level in the template.
		 * @param message
		 *            The message field, which will replace the event logdata in the template.
		 * @param systemName
		 *            The initiator system name.
		 * @return The built {@link LogEntry}.
		 */
		public LogEntry build(Level level, String message, String systemName) {
			return build(level, message).initiatorSysName(systemName);
		}
	}

}
