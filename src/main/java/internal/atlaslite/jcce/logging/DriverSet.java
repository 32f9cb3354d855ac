/*
 * Keeps a registry of logging and auditing drivers keyed by DriverHandle, with one shared registry
 * per default log file path handed out by getInstance. register loads a driver class by name,
 * builds it through a constructor taking the config and a DriverContext, and reuses an already
 * registered shareable driver of the same class when one accepts the config; deRegister lowers a
 * handle's usage count and closes the driver once it reaches zero. Log and audit calls fan out to
 * every matching entry, and audits must first pass a filter that suppressAudit and unsuppressAudit
 * push and pop. When log or isLoggable finds no logging driver, a temporary console driver is
 * registered from system properties and is removed by the next non-temporary registration. One
 * read-write lock guards the driver map and the audit filter, and many driver calls run on
 * snapshots taken under the read lock after it is released.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.exception.CoreReflectionException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.logging.driver.HasAuditing;
import internal.atlaslite.jcce.logging.driver.HasIsShareableByConfig;
import internal.atlaslite.jcce.logging.driver.HasLogging;
import internal.atlaslite.jcce.logging.driver.HasMonitorData;
import internal.atlaslite.jcce.logging.driver.IAuditingDriverEx;
import internal.atlaslite.jcce.logging.driver.IDriverEx;
import internal.atlaslite.jcce.logging.driver.ILoggingDriverEx;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigFileLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.LogLevelHelper;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.FieldFormattingConfiguration;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.FieldResolvableId;
import internal.atlaslite.jcce.util.ClassUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

/**
 * Serves as both the logging sink and the audit sink, routing each call either to one driver
 * picked by its handle or to every registered driver of the matching kind.
 */
public class DriverSet implements LoggingSink, AuditSink {
    /**
     * Driver class that getBootstrapLogger registers when no logging driver is present.
     */
    private static final String DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME
        = ConsoleLoggingDriver.class.getName();

    private static final String DEFAULT_BOOTSTRAP_LOGGER_LEVEL
        = Level.INFO.getName();

    /**
     * Single field-format identifier the bootstrap driver shows unless the PROP_BOOTSTRAP_SHOW
     * system property supplies another.
     */
    private static final String DEFAULT_BOOTSTRAP_SHOW
        = "[DefaultDebug]";

    private static final OutputFormat DEFAULT_BOOTSTRAP_OUTPUT_FORMAT
        = OutputFormat.READABLE;

    private static final FieldNameFormat DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT
        = FieldNameFormat.READABLE_ABBREVIATED;

    public static final String PROP_BOOTSTRAP_LOGGER_CONFIG
        = "internal.atlaslite.jcce.logging.bootstrap-config-file";

    /**
     * System property read each time the bootstrap configuration is built, so a change takes
     * effect the next time a bootstrap driver is created.
     */
    public static final String PROP_BOOSTRAP_LOGGER_LEVEL
        = "internal.atlaslite.jcce.logging.bootstrap.level";

    public static final String PROP_BOOTSTRAP_SHOW
        = "internal.atlaslite.jcce.logging.bootstrap.show";

    public static final String PROP_BOOTSTRAP_OUTPUT_FORMAT
        = "internal.atlaslite.jcce.logging.bootstrap.output.format";

    public static final String PROP_BOOTSTRAP_FIELDNAME_FORMAT
        = "internal.atlaslite.jcce.logging.bootstrap.field.name.format";

    /**
     * Shared instances, one per default log file path.
     */
    private static final Map<String, DriverSet> INSTANCE_MAP
        = new HashMap<String, DriverSet>(CollectionUtil.getHashInitialCapacity(5));

    /**
     * Guards INSTANCE_MAP only; each instance's own state is guarded by m_lock.
     */
    private static final ReadWriteLock INSTANCE_LOCK
        = new ReadWriteLock();

    /**
     * The path is normalized with StringUtil.notEmpty before lookup, and the constructor applies
     * the same normalization, so the map key and the stored path always match.
     */
    public static DriverSet getInstance(final String strDefaultLogFilePath) {
        String defaultLogFilePathN = StringUtil.notEmpty(strDefaultLogFilePath);

        DriverSet out;
        // Fast path: an existing instance is returned after holding only the read lock.
        try (ReadWriteLock.LockState lock = INSTANCE_LOCK.lockForRead()) {
            out = INSTANCE_MAP.get(defaultLogFilePathN);
        }

        if (null == out) {
            // Created outside the write lock; discarded if another
            // thread registered an instance in the meantime.
            out = new DriverSet(defaultLogFilePathN);
            try (ReadWriteLock.LockState lock = INSTANCE_LOCK.lockForWrite()) {
                // Second lookup under the write lock, so a single instance per path is ever stored
                // even when two threads miss on the read path together.
                DriverSet inner = INSTANCE_MAP.get(defaultLogFilePathN);
                if (null == inner) {
                    INSTANCE_MAP.put(defaultLogFilePathN, out);
                } else {
                    out = inner;
                }
            }
        }

        return out;
    }

    /**
     * Used to ensure that only one thread at a time
     * creates the bootstrap logger.
     */
    private final Object m_bootstrapGate = new Object();

    /**
     * Guards m_drivers, m_auditFilter and m_auditFilterStack; reads use the read lock and changes
     * use the write lock.
     */
    private final ReadWriteLock m_lock
        = new ReadWriteLock();

    /**
     * Returns a LockState that every caller here closes with try-with-resources, which releases
     * the lock on every exit path.
     */
    protected ReadWriteLock.LockState lockForRead() {
        return m_lock.lockForRead();
    }

    protected ReadWriteLock.LockState lockForWrite() {
        return m_lock.lockForWrite();
    }

    /**
     * Maps each handle to the wrapper of its driver; private helpers that iterate it expect the
     * caller to already hold m_lock.
     */
    private final Map<DriverHandle, DriverEntry<?>> m_drivers
        = new HashMap<DriverHandle, DriverEntry<?>>();

    /**
     * Applied by register to any ConfigFileLoggingDriver that has no default log file path of its
     * own.
     */
    private final String m_strDefaultLogFilePath;

    protected String getDefaultLogFilePath() {
        return m_strDefaultLogFilePath;
    }

    public DriverSet(final String strDefaultLogFilePath) {
        super();
        m_strDefaultLogFilePath
            = StringUtil.notEmpty(strDefaultLogFilePath);
    }

    /**
     * Returns the live key view, not a copy, so callers must hold m_lock and must not remove
     * entries while iterating it.
     */
    protected Iterable<? extends DriverHandle> getAllHandles() {
        return m_drivers.keySet();
    }

    /**
     * Determines the most verbose logging level at which
     * any of the given drivers logs.
     *
     * @return The most verbose {@link Level} that is loggable
     *         by any of the given drivers. Returns {@link Level#OFF}
     *         if there are no drivers.
     */
    private Level getLevel(
        final Iterable<? extends DriverHandle> iterDrivers) {
        // Starting at OFF means a set with no drivers, or drivers that log nothing, reports OFF.
        Level out = Level.OFF;

        if (null != iterDrivers) {
            for (DriverHandle driverHandle : iterDrivers) {
                // Keeps the loggable level with the smallest intValue; for a driver that accepts
                // INFO (800) and above, INFO, WARNING and SEVERE pass, and INFO wins as the
                // smallest.
                for (Level level : LOG_LEVELS) {
                    if (isLoggable(driverHandle, level)
                        && (out.intValue() >= level.intValue())) {
                        out = level;
                    }
                }
            }
        }

        return out;
    }

    /**
     * The collection of standard logging levels as
     * supported by this implementation.
     */
    private static final Collection<? extends Level> LOG_LEVELS
        = CollectionUtil.finalCollection(
            new Level[]{
                Level.ALL,
                Level.FINEST,
                Level.FINER,
                Level.FINE,
                Level.INFO,
                Level.WARNING,
                Level.SEVERE,
                Level.OFF
            });

    /**
     * Determines the logging level that the current set of
     * loggers are set to.
     * <p/>
     * @see #getLevel(Iterable)
     *
     * @param colDrivers The collection of
     *     {@link DriverHandle} object that
     *     correspond to the set of drivers
     *     that the appropriate level should
     *     be derived from.
     * @return The appropriate {@link Level} for the currently
     *         registered drivers.
     */
    public Level getLevel(
        final Collection<? extends DriverHandle> colDrivers) {
        // The cast selects the private Iterable overload; without it this call would resolve to
        // this same method and recurse.
        return getLevel((Iterable<? extends DriverHandle>) colDrivers);
    }

    /**
     * Determines the logging level that the current set of
     * loggers are set to.
     *
     * @see #getLevel(Iterable)
     *
     * @return The appropriate {@link Level} for the currently
     *         registered drivers.
     */
    public Level getLevel() {
        // Holds the read lock across the whole scan so the key set cannot change while each handle
        // is checked against every level.
        try (ReadWriteLock.LockState lock = lockForRead()) {
            return getLevel(getAllHandles());
        }
    }

    /**
     * Must be called with m_lock held. A match is counted as a new user of the handle, so the
     * caller owns one reference and must later pass it to deRegister.
     */
    protected DriverHandle findShareableDriver(
        final String strDriverClassName,
        final ConfigDriver config) {
        for (Map.Entry<DriverHandle, DriverEntry<?>> entry : m_drivers.entrySet()) {
            // Temporary handles and handles registered without sharing are never reused; the class
            // name must equal the runtime class name of the wrapped driver exactly.
            if (!entry.getKey().isTemporary()
                && entry.getKey().isAllowSharing()
                && entry.getValue().getDriverClassName()
                .equals(strDriverClassName)) {
                if (entry.getValue().isShareable(config)) {
                    // Raises the usage count before returning, so deRegister keeps the driver open
                    // until every sharer has released it.
                    entry.getKey().incUsageCount();
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Removes every temporary handle, such as the bootstrap driver, once a lasting driver is
     * registered.
     */
    private void cleanupTemporaryDrivers()
        throws CoreException {
        Collection<DriverHandle> colTemporary
            = null;
        // Handles are collected first because deRegister removes entries from m_drivers, which
        // must not change while its key view is being iterated.
        for (DriverHandle driverHandle : getAllHandles()) {
            if (driverHandle.isTemporary()) {
                if (null == colTemporary) {
                    colTemporary = new ArrayList<DriverHandle>();
                }
                colTemporary.add(driverHandle);
            }
        }
        if (null != colTemporary) {
            for (DriverHandle handle : colTemporary) {
                this.deRegister(handle);
            }
        }
    }

    /**
     * The public overloads all fill in a null class loader or a null context and register a
     * lasting, non-temporary driver.
     */
    public <C extends ConfigDriver> DriverHandle register(
        final String strDriverClassName,
        final C config)
        throws DriverLoadException {
        return register(null, strDriverClassName, config, null);
    }

    public <C extends ConfigDriver> DriverHandle register(
        final String strDriverClassName,
        final C config,
        final DriverContext driverContext)
        throws DriverLoadException {
        return register(null, strDriverClassName, config, driverContext);
    }

    public <C extends ConfigDriver> DriverHandle register(
        final ClassLoader classloader,
        final String strDriverClassName,
        final C config)
        throws DriverLoadException {
        return register(classloader, strDriverClassName, config, null);
    }

    public <C extends ConfigDriver> DriverHandle register(
        final ClassLoader classloader,
        final String strDriverClassName,
        final C config,
        final DriverContext driverContext)
        throws DriverLoadException {
        return register(classloader, strDriverClassName,
            config, driverContext, false);
    }

    /**
     * Shared by all registrations; boolTemporary marks the handle for removal by
     * cleanupTemporaryDrivers.
     */
    private <C extends ConfigDriver> DriverHandle register(
        final ClassLoader classloader,
        final String strDriverClassName,
        final C config,
        final DriverContext driverContext,
        final boolean boolTemporary)
        throws DriverLoadException {
        // A missing class name yields null rather than an exception.
        if (!StringUtil.isDefined(strDriverClassName)) {
            return null;
        }

        DriverContext driverContextN = driverContext;
        // Without a caller context, drivers receive one that supplies the JVM default SSL socket
        // factory.
        if (driverContextN == null) {
            driverContextN = new DefaultDriverContext();
        }

        Class<? extends IDriverEx> driverClass;
        try {
            // Loading fails with DriverLoadException when the class cannot be resolved as an
            // IDriverEx through ClassUtil.
            driverClass = ClassUtil.getClassFromName(classloader, this,
                strDriverClassName, IDriverEx.class);
        } catch (CoreReflectionException cre) {
            throw new DriverLoadException(
                "Unable to load driver class.", cre);
        }

        // If a config file logger does not specify a default log file path,
        // and one has been defined for this DriverSet, then we apply the
        // DriverSet default path.
        if (config instanceof ConfigFileLoggingDriver) {
            // Changes the caller's config object in place, before the sharing check, so the driver
            // is compared and built with the filled-in path.
            if ((null == ((ConfigFileLoggingDriver) config).getDefaultLogFilePath())
                && (null != this.getDefaultLogFilePath())) {
                ((ConfigFileLoggingDriver) config).setDefaultLogFilePath(
                    new File(this.getDefaultLogFilePath()));
            }
        }

        // Reuse an already registered driver when it can be shared
        // for this configuration.
        try (ReadWriteLock.LockState lock = lockForRead()) {
            // Fast path under the read lock: a shareable match is returned without building a new
            // driver.
            DriverHandle handle
                = findShareableDriver(strDriverClassName, config);
            if (null != handle) {
                return handle;
            }
        }

        try {
            // The driver is built outside any lock, so a slow constructor does not block other
            // threads' logging.
            IDriverEx driver = findConstructor(driverClass, config.getClass())
                .newInstance(config, driverContextN);
            // Held as a spare wrapper of the new driver; it stays non-null only when the new
            // driver turns out to be unneeded, and it is then used to close it.
            DriverEntry<?> old = newDriverEntry(driver);

            DriverHandle handle;
            try (ReadWriteLock.LockState lock = lockForWrite()) {
                // Checked again under the write lock because another thread may have registered a
                // shareable driver after the read-lock check.
                handle = findShareableDriver(strDriverClassName, config);
                if (null == handle) {
                    handle = new DriverHandle(
                        config.isAllowSharing(), boolTemporary);
                    // Stores a fresh wrapper of the same driver and clears old, so the driver now
                    // owned by the map is not closed below.
                    m_drivers.put(handle, newDriverEntry(driver));
                    old = null;
                }

                // Runs on every registration pass of a lasting driver while the write lock is
                // still held. Every temporary handle present at that moment is passed to deRegister.
                if (false == boolTemporary) cleanupTemporaryDrivers();
            }

            // Another thread registered a shareable driver first;
            // the newly created one is not needed.
            if (null != old) {
                // old wraps the driver built above, so closing it shuts down that unused instance;
                // any failure is ignored since the caller already has a working handle.
                try {
                    old.close();
                } catch (Throwable t) {
                    // Ignored.
                }
            }
            return handle;
        } catch (NoSuchMethodException e) {
            throw new DriverLoadException(strDriverClassName
                + ": must implement a constructor that takes a single "
                + "parameter of type " + config.getClass().getName(), e);
        } catch (Throwable e) {
            // Reflection wraps a constructor's own exception in InvocationTargetException;
            // unwrapping reports the driver's real failure. Anything else thrown here, such as the
            // IllegalArgumentException from newDriverEntry for a class that is neither driver
            // kind, is also wrapped in DriverLoadException.
            Throwable cause = e;
            if (cause instanceof InvocationTargetException) {
                cause = ((InvocationTargetException) cause).getTargetException();
            }
            throw new DriverLoadException(strDriverClassName, cause);
        }
    }

    @SuppressWarnings({"unchecked"})
    private Constructor<? extends IDriverEx> findConstructor(
        final Class<? extends IDriverEx> driverClass,
        final Class<? extends ConfigDriver> configClass)
        throws NoSuchMethodException {
        // Returns the first public two-parameter constructor, in the order getConstructors reports
        // them, whose first parameter accepts the config class and whose second is DriverContext
        // or a subtype of it.
        for (Constructor<?> constructor
            : driverClass.getConstructors()) {
            if (2 == constructor.getParameterTypes().length) {
                if (constructor.getParameterTypes()[0]
                    .isAssignableFrom(configClass)) {
                    if (DriverContext.class.isAssignableFrom(
                        constructor.getParameterTypes()[1])) {
                        return (Constructor<? extends IDriverEx>) constructor;
                    }
                }
            }
        }
        throw new NoSuchMethodException("No suitable constructor found");
    }

    /**
     * De-registers the corresponding registered driver.
     *
     * @param handle The handle that was previously returned
     *               from {@link #register(String, ConfigDriver)}.
     * @return The appropriate logical ternary state.
     * <dl>
     *     <dt>{@link TernaryValue#FALSE}</dt>
     *     <dd>The driver was NOT de-registered
     *         because the handle is still in use.</dd>
     *     <dt>{@link TernaryValue#TRUE}</dt>
     *     <dd>The usage count of the handle dropped to zero (0),
     *         the driver was removed and closed.</dd>
     *     <dt>{@link TernaryValue#UNDEFINED}</dt>
     *     <dd>Nothing was done because the handle was
     *         <code>null</code> or not known to this object.</dd>
     * </dl>
     *
     * @throws CoreException If closing the driver fails.
     */
    public TernaryValue deRegister(
        final DriverHandle handle)
        throws CoreException {
        // A null or unknown handle returns UNDEFINED without touching any count.
        if (null != handle) {
            DriverEntry<?> old = m_drivers.get(handle);
            if (null != old) {
                // Each call releases one user; a handle shared by several registrations stays
                // registered until the count reaches zero or below.
                int refCount = handle.decUsageCount();
                if (refCount <= 0) {
                    try (ReadWriteLock.LockState lock = lockForWrite()) {
                        m_drivers.remove(handle);
                    }

                    // Closed after the write lock is released, so a slow close does not block
                    // other threads; a CoreException from close propagates after the entry is
                    // already removed.
                    old.close();
                    return TernaryValue.TRUE;
                }
                return TernaryValue.FALSE;
            }
        }
        return TernaryValue.UNDEFINED;
    }

    /**
     * De-registers the collection of underlying drivers.
     * <p/>
     * Of course only the drivers with that have a
     * handle value that is contained in <var>colHandles</var>
     * will be de-registered.
     *
     * @param colHandles The collection of handles to
     *                   de-register.
     * @throws CoreException If closing one or more of the
     *                       drivers fails.
     */
    public void deRegister(
        final Collection<? extends DriverHandle> colHandles)
        throws CoreException {
        deRegister(colHandles, false);
    }

    /**
     * De-registers the collection of underlying drivers.
     *
     * @param colHandles     The value passed to {@link #deRegister(Collection)}.
     * @param boolSkipWarnng Not used.
     * @throws CoreException If closing one or more of the
     *                       drivers fails.
     */
    protected void deRegister(
        final Collection<? extends DriverHandle> colHandles,
        final boolean boolSkipWarnng)
        throws CoreException {
        // An empty collection returns at once without taking the lock.
        if (CollectionUtil.isEmpty(colHandles)) {
            return;
        }

        Collection<DriverEntry<?>> colRemoved
            = new ArrayList<DriverEntry<?>>(colHandles.size());

        // Every removal happens under one write lock, so other threads see either all of these
        // entries or none of them removed.
        try (ReadWriteLock.LockState lock = lockForWrite()) {
            for (DriverHandle curHandle : colHandles) {
                if (m_drivers.containsKey(curHandle)) {
                    // Handles not in the map are skipped; for the rest, only those whose count
                    // falls to zero or below are removed and queued for closing.
                    int refCount = curHandle.decUsageCount();
                    if (refCount <= 0) {
                        DriverEntry<?> entry = m_drivers.remove(curHandle);
                        colRemoved.add(entry);
                    }
                }
            }
        }

        Collection<CoreException> colErrs = null;
        // Every removed driver is closed even when an earlier close fails; CoreExceptions are
        // gathered and reported after the loop.
        for (DriverEntry<?> entry : colRemoved) {
            try {
                entry.close();
            } catch (CoreException ce) {
                if (null == colErrs) {
                    colErrs = new ArrayList<CoreException>();
                }
                colErrs.add(ce);
            }
        }

        if (null != colErrs) {
            // Two or more failures are merged into one CoreException at WARNING level whose text
            // lists each failure's stack output, separated by newlines.
            if (colErrs.size() == 1) {
                // A single failure is rethrown as is.
                throw CollectionUtil.getFirst(colErrs);
            }

            // Must be two or more exceptions.
            StringBuilder sbReason
                = new StringBuilder();
            // StackUtil.toBuildString is asked for the full text of each exception, with
            // Integer.MAX_VALUE as its limit, and each is added at nesting level 1.
            sbReason.append("Multiple drivers ")
                .append("reported errors during shutdown:\n");
            boolean boolFirst = true;
            for (CoreException ce : colErrs) {
                if (!boolFirst) {
                    sbReason.append('\n');
                }
                StringUtil.toString(sbReason,
                    StackUtil.toBuildString(ce,
                        Integer.MAX_VALUE), 1);
                boolFirst = false;
            }

            throw new CoreException(
                new LoggableMessage(
                    sbReason.toString(),
                    Level.WARNING));
        }
    }

    /**
     * De-registers <i>all</i> registered drivers.
     *
     * @throws CoreException If closing one or more of the
     *                       drivers fails.
     */
    public void deRegister()
        throws CoreException {
        ArrayList<DriverHandle> colHandles;
        // Snapshots the keys under the read lock so the removal pass can take the write lock on
        // its own copy.
        try (ReadWriteLock.LockState lock = lockForRead()) {
            colHandles = new ArrayList<DriverHandle>(
                m_drivers.keySet());
        }

        // Each handle is released once, so a driver that is still shared by other registrations
        // stays open.
        deRegister(colHandles, true);
    }

    public boolean isLoggable(
        final DriverHandle handle, final Level level) {
        // The lookup is made under the read lock, but the driver is asked after the lock is
        // released.
        if (null != handle) {
            DriverEntry<?> entry;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                entry = m_drivers.get(handle);
            }
            if ((null != entry)
                && entry.isLogging()) {
                // The cast relies on every LOGGING-typed entry being a LoggingDriverEntryBase, as
                // newDriverEntry creates them.
                return ((LoggingDriverEntryBase<?>) entry).isLoggable(level);
            }
        }
        return false;
    }

    @Override
    public boolean isLoggable(final Level level) {
        // Returns true as soon as any logging driver accepts the level.
        Collection<LoggingDriverEntryBase<?>> colDrivers = getAllLoggingDrivers();
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (LoggingDriverEntryBase<?> driver : colDrivers) {
                if (driver.isLoggable(level)) {
                    return true;
                }
            }

            // When logging drivers exist but none accepts the level, the answer is false and no
            // bootstrap driver is involved.
            return false;
        }

        // Only reached with no logging driver registered; this call may register the temporary
        // console driver as a side effect.
        DriverHandle handle = getBootstrapLogger();
        if (null != handle) {
            return isLoggable(handle, level);
        }

        return false;
    }

    @Override
    public boolean isDebugMode() {
        // Always false, whatever drivers are registered.
        return false;
    }

    /**
     * Only logging entries take a level; unknown handles and audit drivers are ignored.
     */
    public void setLogLevel(final DriverHandle handle, final Level level) {
        if (handle != null) {
            DriverEntry<?> entry;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                entry = m_drivers.get(handle);
            }
            if ((null != entry)
                && (entry.isLogging())) {
                ((LoggingDriverEntryBase<?>) entry).setLogLevel(level);
            }
        }
    }

    /**
     * Unlike log, this changes nothing when no logging driver is registered and does not create
     * the bootstrap driver.
     */
    public void setLogLevel(final Level level) {
        Collection<LoggingDriverEntryBase<?>> colDrivers = getAllLoggingDrivers();
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (LoggingDriverEntryBase<?> driver : colDrivers) {
                driver.setLogLevel(level);
            }
        }
    }

    public void log(
        final DriverHandle handle,
        final LogEntry entry) {
        if (null != handle) {
            // The driver's log call runs while the read lock is held, so a register or deRegister
            // on this set waits until it returns.
            try (ReadWriteLock.LockState lock = lockForRead()) {
                DriverEntry<?> driverEntry = m_drivers.get(handle);
                if ((null != driverEntry)
                    && driverEntry.isLogging()) {
                    ((LoggingDriverEntryBase<?>) driverEntry).log(entry);
                }
            }
        }
    }

    @Override
    public void log(final LogEntry entry) {
        // Every logging driver receives the entry; no filtering happens here, each driver applies
        // its own level.
        Collection<LoggingDriverEntryBase<?>> colDrivers = getAllLoggingDrivers();
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (LoggingDriverEntryBase<?> driver : colDrivers) {
                driver.log(entry);
            }
        } else {
            // With no logging driver registered, the first call registers the temporary console
            // driver; later calls find it in the map and reach it through the branch above.
            final DriverHandle bootstrapLogger = getBootstrapLogger();
            if (bootstrapLogger != null) {
                log(bootstrapLogger, entry);
            }
        }
    }

    public boolean isAuditable(
        final DriverHandle handle,
        final XdasTaxonomy deId, final Level level) {
        // Returns false for any null argument instead of failing.
        if ((null != handle)
            && (null != deId) && (null != level)) {
            DriverEntry<?> entry = null;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                // The current audit filter is checked first; when it rejects the taxonomy, the
                // handle is not even looked up.
                if (getAuditFilterInternal().isEnabled(deId)) {
                    entry = m_drivers.get(handle);
                }
            }
            if ((null != entry) && entry.isAuditing()) {
                return ((AuditDriverEntryBase<?>) entry).isAuditable(deId.toString(), level);
            }
        }
        return false;
    }

    @Override
    public boolean isAuditable(
        final XdasTaxonomy deId, final Level level) {
        // A null taxonomy is rejected before any lock is taken.
        if (deId == null) {
            return false;
        }

        Collection<AuditDriverEntryBase<?>> colDrivers;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            // Both the filter check and the driver snapshot happen under one read lock, so they
            // are consistent with each other.
            if (!getAuditFilterInternal().isEnabled(deId)) {
                return false;
            }

            colDrivers = getAllAuditDrivers();
        }

        // The taxonomy is turned into its string form once and shared by every driver check.
        if (!CollectionUtil.isEmpty(colDrivers)) {
            String deIdStr = deId.toString();
            for (AuditDriverEntryBase<?> driver : colDrivers) {
                if (driver.isAuditable(deIdStr, level)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void audit(
        final DriverHandle handle,
        final AuditEvent event) {
        // A null handle or event is ignored without an error.
        if ((null != handle) && (null != event)) {
            DriverEntry<?> entry;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                // Checking the filter under the read lock keeps it consistent with a concurrent
                // suppressAudit or unsuppressAudit.
                if (!getAuditFilterInternal().isEnabled(
                    event.getXdasTaxonomy())) {
                    return;
                }
                entry = m_drivers.get(handle);
            }
            if (entry != null) {
                if (entry.isAuditing()) {
                    AuditDriverEntryBase<?> auditEntry
                        = (AuditDriverEntryBase<?>) entry;
                    if (auditEntry.isAuditable(
                        event.getXdasTaxonomy().toString(),
                        event.getLevel())) {
                        auditEntry.audit(event);
                    }
                }
            }
        }
    }

    @Override
    public void audit(final AuditEvent event) {
        Collection<AuditDriverEntryBase<?>> colDrivers;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            // The filter applies to every audit driver alike; a suppressed taxonomy reaches none
            // of them.
            if (!getAuditFilterInternal().isEnabled(
                event.getXdasTaxonomy())) {
                return;
            }

            colDrivers = getAllAuditDrivers();
        }

        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (AuditDriverEntryBase<?> driver : colDrivers) {
                // Each driver decides for itself by taxonomy string and level, so one event may
                // reach some drivers and not others.
                if (driver.isAuditable(
                    event.getXdasTaxonomy().toString(),
                    event.getLevel())) {
                    driver.audit(event);
                }
            }
        }
    }

    /**
     * Filter applied to every audit call; starts allowing all events and is replaced by
     * suppressAudit.
     */
    private AuditEventFilter m_auditFilter
        = AuditEventFilterFactory.newAllowAllFilter();

    /**
     * Holds the filters replaced by suppressAudit, created on first use.
     */
    private Stack<AuditEventFilter> m_auditFilterStack = null;

    public void suppressAudit() {
        suppressAudit(null);
    }

    /**
     * Calls nest: suppressAudit(A), suppressAudit(B), then two unsuppressAudit calls restore A and
     * then the original filter.
     */
    public void suppressAudit(AuditEventFilter filter) {
        // Nothing passes this filter.
        if (filter == null) {
            filter = AuditEventFilterFactory.newAllowNoneFilter();
        }

        try (ReadWriteLock.LockState lock = lockForWrite()) {
            if (m_auditFilterStack == null) {
                m_auditFilterStack = new Stack<AuditEventFilter>();
            }
            // The current filter is saved before the new one is installed, so unsuppressAudit can
            // restore it.
            m_auditFilterStack.push(m_auditFilter);
            m_auditFilter = filter;
        }
    }

    public void unsuppressAudit() {
        try (ReadWriteLock.LockState lock = lockForWrite()) {
            // An unsuppressAudit with no matching suppressAudit finds an empty or absent stack and
            // changes nothing.
            if (m_auditFilterStack != null) {
                if (!m_auditFilterStack.isEmpty()) {
                    m_auditFilter = m_auditFilterStack.pop();
                }
            }
        }
    }

    /**
     * Reads the field without locking; callers are expected to hold m_lock.
     */
    protected AuditEventFilter getAuditFilterInternal() {
        return m_auditFilter;
    }

    public AuditEventFilter getAuditFilter() {
        try (ReadWriteLock.LockState lock = lockForRead()) {
            return getAuditFilterInternal();
        }
    }

    /**
     * Returns an unmodifiable snapshot, so later registrations do not change what the caller sees.
     */
    public Collection<? extends DriverHandle> getAllDriverHandles() {
        try (ReadWriteLock.LockState lock = lockForRead()) {

            if (m_drivers.isEmpty()) {
                return Collections.emptyList();
            }

            // A single handle is wrapped with singletonList, avoiding a list copy.
            if (m_drivers.size() == 1) {
                return Collections.singletonList(
                    CollectionUtil.getFirst(m_drivers.keySet()));
            }
            return Collections.unmodifiableCollection(
                new ArrayList<DriverHandle>(m_drivers.keySet()));
        }
    }

    /**
     * Collects handles in map iteration order; with none found, an empty list is returned.
     */
    public Collection<? extends DriverHandle> getAllAuditDriverHandles() {
        try (ReadWriteLock.LockState lock = lockForRead()) {
            Collection<DriverHandle> col = null;
            for (Map.Entry<DriverHandle, DriverEntry<?>> entry
                : m_drivers.entrySet()) {
                // Selects entries by wrapper class, which for entries made by newDriverEntry
                // matches the wrappers of IAuditingDriverEx drivers.
                if (entry.getValue() instanceof AuditDriverEntryBase<?>) {
                    if (null == col) {
                        col = new ArrayList<DriverHandle>();
                    }
                    col.add(entry.getKey());
                }
            }

            return (col == null) ? Collections.<DriverHandle>emptyList()
                : Collections.unmodifiableCollection(col);
        }
    }

    /**
     * The lookup is made under the read lock; the driver fills its data after the lock is
     * released.
     */
    public Map<String, Object> populateMonitorData(final DriverHandle handle) {
        if (null != handle) {
            DriverEntry<?> entry;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                entry = m_drivers.get(handle);
            }
            if (null != entry) {
                return entry.populateMonitorData();
            }
        }
        // An unknown or null handle yields a new, empty, changeable map rather than null.
        return new HashMap<String, Object>();
    }

    public void resetMonitorData(final DriverHandle handle) {
        if (null != handle) {
            DriverEntry<?> entry;
            try (ReadWriteLock.LockState lock = lockForRead()) {
                entry = m_drivers.get(handle);
            }
            if (null != entry) {
                entry.resetMonitorData();
            }
        }
    }

    /**
     * Copies the entries under the read lock, then resets each driver outside it.
     */
    public void resetMonitorData() {
        Collection<DriverEntry<?>> colDrivers = null;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            for (DriverEntry<?> driver : m_drivers.values()) {
                if (colDrivers == null) {
                    colDrivers = new ArrayList<DriverEntry<?>>();
                }
                colDrivers.add(driver);
            }
        }
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (DriverEntry<?> entry : colDrivers) {
                entry.resetMonitorData();
            }
        }
    }

    /**
     * Pairs with revertAllLoggersToOriginalLevel, which asks each logging driver to restore the
     * level it held before.
     */
    @SuppressWarnings({"unchecked"})
    public void setAllLoggersToMostVerboseLevel() {
        Collection<LoggingDriverEntryBase<?>> colDrivers = getAllLoggingDrivers();
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (LoggingDriverEntryBase<?> driver : colDrivers) {
                ((LoggingDriverEntryBase<?>) driver).setMostVerboseLogLevel();
            }
        }
    }

    /**
     * Stops at the first driver whose revertLogLevel throws; later drivers keep their current
     * level.
     */
    @SuppressWarnings({"unchecked"})
    public void revertAllLoggersToOriginalLevel()
        throws CoreException {
        Collection<LoggingDriverEntryBase<?>> colDrivers = getAllLoggingDrivers();
        if (!CollectionUtil.isEmpty(colDrivers)) {
            for (LoggingDriverEntryBase<?> driver : colDrivers) {
                ((LoggingDriverEntryBase<?>) driver).revertLogLevel();
            }
        }
    }

    /**
     * Returns null, not an empty collection, when no logging driver is registered; callers test
     * the result with CollectionUtil.isEmpty.
     */
    protected Collection<LoggingDriverEntryBase<?>> getAllLoggingDrivers() {
        Collection<LoggingDriverEntryBase<?>> colDrivers = null;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            for (DriverEntry<?> driver : m_drivers.values()) {
                if (driver.isLogging()) {
                    if (colDrivers == null) {
                        colDrivers = new ArrayList<LoggingDriverEntryBase<?>>();
                    }
                    colDrivers.add((LoggingDriverEntryBase<?>) driver);
                }
            }
        }
        // The list is a snapshot, so callers may call drivers on it without holding m_lock.
        return colDrivers;
    }

    /**
     * Same snapshot rules as getAllLoggingDrivers, but for audit entries; null when there are
     * none.
     */
    protected Collection<AuditDriverEntryBase<?>> getAllAuditDrivers() {
        Collection<AuditDriverEntryBase<?>> colDrivers = null;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            for (DriverEntry<?> driver : m_drivers.values()) {
                if (driver.isAuditing()) {
                    if (colDrivers == null) {
                        colDrivers = new ArrayList<AuditDriverEntryBase<?>>();
                    }
                    colDrivers.add((AuditDriverEntryBase<?>) driver);
                }
            }
        }
        return colDrivers;
    }

    /**
     * Wraps one driver and fixes at construction whether it is a logging or an audit driver, which
     * the set uses to pick casts and routing.
     */
    protected static abstract class DriverEntry<T extends HasMonitorData>
        implements HasMonitorData, HasIsShareableByConfig {

        private static enum Type {
            LOGGING,
            AUDITING
        }

        private final T m_driver;

        private final Type m_type;

        protected DriverEntry(final T driver) {
            super();
            m_driver = driver;

            // A driver that implements both HasLogging and HasAuditing is treated as a logging
            // driver.
            if (driver instanceof HasLogging) {
                m_type = Type.LOGGING;
            } else {
                if (driver instanceof HasAuditing) {
                    m_type = Type.AUDITING;
                } else {
                    // A driver of neither kind cannot be wrapped, so registration of it fails.
                    throw new IllegalStateException(
                        "Unhandled driver type");
                }
            }
        }

        protected final T getDriver() {
            return m_driver;
        }

        /**
         * Compared by findShareableDriver against the class name passed to register.
         */
        public String getDriverClassName() {
            return getDriver().getClass().getName();
        }

        public final boolean isLogging() {
            return m_type == Type.LOGGING;
        }

        public final boolean isAuditing() {
            return m_type == Type.AUDITING;
        }

        /**
         * A driver that does not implement HasIsShareableByConfig is never shared.
         */
        @Override
        public final boolean isShareable(ConfigDriver config) {
            return (getDriver() instanceof HasIsShareableByConfig)
                && ((HasIsShareableByConfig) getDriver()).isShareable(config);
        }

        @Override
        public final Map<String, Object> populateMonitorData() {
            return getDriver().populateMonitorData();
        }

        @Override
        public final void resetMonitorData() {
            getDriver().resetMonitorData();
        }

        /**
         * Each concrete wrapper decides how its driver is shut down.
         */
        public abstract void close() throws CoreException;

    }

    /**
     * Forwards every logging call unchanged to the wrapped driver.
     */
    protected static abstract class LoggingDriverEntryBase<T extends HasLogging & HasMonitorData>
        extends DriverEntry<T> implements HasLogging {

        protected LoggingDriverEntryBase(final T logging) {
            super(logging);
        }

        @Override
        public final void setLogLevel(Level level) {
            getDriver().setLogLevel(level);
        }

        @Override
        public final void setMostVerboseLogLevel() {
            getDriver().setMostVerboseLogLevel();
        }

        @Override
        public final void revertLogLevel() throws CoreException {
            getDriver().revertLogLevel();
        }

        @Override
        public final boolean isLoggable(Level level) {
            return getDriver().isLoggable(level);
        }

        @Override
        public final void log(LogEntry entry) {
            getDriver().log(entry);
        }
    }

    /**
     * Wrapper used by newDriverEntry for every ILoggingDriverEx driver.
     */
    private static class LoggingDriverEntry
        extends LoggingDriverEntryBase<ILoggingDriverEx> {
        LoggingDriverEntry(final ILoggingDriverEx loggingDriver) {
            super(loggingDriver);
        }

        @Override
        public void close() throws CoreException {
            getDriver().close();
        }
    }

    /**
     * Forwards audit checks and audit calls unchanged to the wrapped driver.
     */
    protected static abstract class AuditDriverEntryBase<T extends HasAuditing & HasMonitorData>
        extends DriverEntry<T> implements HasAuditing {

        protected AuditDriverEntryBase(final T auditing) {
            super(auditing);
        }

        @Override
        public final boolean isAuditable(
            final String deId, final Level level) {
            return getDriver().isAuditable(
                deId, level);
        }

        @Override
        public final void audit(LogEntry entry) {
            getDriver().audit(entry);
        }
    }

    /**
     * Wrapper used by newDriverEntry for IAuditingDriverEx drivers that are not logging drivers.
     */
    protected static class AuditDriverEntry
        extends AuditDriverEntryBase<IAuditingDriverEx> {
        AuditDriverEntry(final IAuditingDriverEx auditDriver) {
            super(auditDriver);
        }

        @Override
        public void close() throws CoreException {
            getDriver().close();
        }
    }

    /**
     * Context used by register when the caller passes none.
     */
    private static class DefaultDriverContext
        implements DriverContext {
        @Override
        public SSLSocketFactory getSSLSocketFactory() {
            // Each call returns the JVM default SSL socket factory from the standard library.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * ILoggingDriverEx is tested before IAuditingDriverEx, so a driver of both kinds is wrapped as
     * a logging driver.
     */
    protected DriverEntry<?> newDriverEntry(
        final Object driver) {
        if (driver instanceof ILoggingDriverEx) {
            return new LoggingDriverEntry((ILoggingDriverEx) driver);
        }
        if (driver instanceof IAuditingDriverEx) {
            return new AuditDriverEntry((IAuditingDriverEx) driver);
        }
        throw new IllegalArgumentException(
            driver.getClass().getName()
                + " is not a driver.");
    }

    /**
     * Registers a temporary console bootstrap logging driver
     * when no logging driver is registered.
     * <p/>
     * The gate lock is only obtained if no logging driver
     * is registered.
     *
     * @return The handle of the bootstrap logging driver, or
     *         <code>null</code> if logging drivers are already
     *         registered or the bootstrap driver could not be created.
     */
    private DriverHandle getBootstrapLogger() {
        // Returns null whenever at least one logging driver, the bootstrap driver included, is
        // already registered.
        DriverHandle out = null;
        int registeredLoggingDrivers;
        try (ReadWriteLock.LockState lock = lockForRead()) {
            registeredLoggingDrivers = getRegisteredLoggingDriverCount();
        }

        // Cheap check under the read lock first; the gate is taken only when no logging driver
        // exists.
        if (0 == registeredLoggingDrivers) {
            // The gate lets one thread at a time create the bootstrap driver, and the count is
            // read again inside it, so two threads racing here register only one.
            synchronized (m_bootstrapGate) {
                int registeredLoggingDriversLocked;
                try (ReadWriteLock.LockState lock = lockForRead()) {
                    registeredLoggingDriversLocked = getRegisteredLoggingDriverCount();
                }

                if (0 == registeredLoggingDriversLocked) {
                    String bootstrapLoggerClass
                        = DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME;

                    ConfigLoggingDriver defaultConfig = getDefaultBootstrapLoggerConfig();
                    try {
                        // Registered as temporary, so cleanupTemporaryDrivers removes it once a
                        // lasting driver is registered.
                        out = register(null, bootstrapLoggerClass,
                            defaultConfig, null, true);
                    } catch (DriverLoadException problem) {
                        // Registration failures are printed to standard output and the method
                        // returns null, so the caller drops its entry.
                        System.out.println("Error creating bootstrap logging driver.");
                        problem.printStackTrace(System.out);

                        if (!DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME
                            .equals(bootstrapLoggerClass)) {
                            System.out.println("Attempting to load default bootstrap logging driver.");
                            try {
                                defaultConfig = getDefaultBootstrapLoggerConfig();
                                out = register(null,
                                    DEFAULT_BOOTSTRAP_LOGGER_CLASSNAME,
                                    defaultConfig,
                                    null, true);
                            } catch (DriverLoadException dle) {
                                System.out.println("Error creating default bootstrap logging driver.");
                                problem.printStackTrace(System.out);
                            }
                        }
                    }
                }
            }
        }

        return out;
    }

    /**
     * Builds the bootstrap configuration from system properties, read anew on every call;
     * Level.INFO and the default output and field-name formats are passed as fallbacks.
     */
    private ConfigLoggingDriver getDefaultBootstrapLoggerConfig() {
        final Level bootStrapLoggerLevel
            = LogLevelHelper.levelFromString(
            System.getProperty(
                PROP_BOOSTRAP_LOGGER_LEVEL,
                DEFAULT_BOOTSTRAP_LOGGER_LEVEL),
            Level.INFO);

        // The show property supplies exactly one field-format identifier.
        final FieldFormattingConfiguration fieldFormatter
            = new FieldFormattingConfiguration(
            Collections.singleton(
                System.getProperty(
                    PROP_BOOTSTRAP_SHOW,
                    DEFAULT_BOOTSTRAP_SHOW)));

        // OutputFormat.getById receives the default format as its fallback for an unknown id.
        final OutputFormat outputFormat =
            OutputFormat.getById(
                System.getProperty(
                    PROP_BOOTSTRAP_OUTPUT_FORMAT,
                    DEFAULT_BOOTSTRAP_OUTPUT_FORMAT.getId()),
                DEFAULT_BOOTSTRAP_OUTPUT_FORMAT);

        final FieldNameFormat fieldNameFormat =
            FieldNameFormat.getById(
                System.getProperty(
                    PROP_BOOTSTRAP_FIELDNAME_FORMAT,
                    DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT.getId()),
                DEFAULT_BOOTSTRAP_FIELDNAME_FORMAT);

        // Anonymous configuration for the bootstrap driver; its values are fixed when this method
        // runs.
        ConfigLoggingDriver out = new ConfigLoggingDriver() {
            @Override
            public Level getLevel() {
                return bootStrapLoggerLevel;
            }

            @Override
            public boolean isAllowSharing() {
                // Although it allows sharing, the bootstrap handle is temporary, so
                // findShareableDriver never hands it out.
                return true;
            }

            @Override
            public boolean configEquals(final ConfigDriver other) {
                // Never equal to any other configuration, whatever the other's contents.
                return false;
            }

            @Override
            public String getId() {
                return "{$bootstrap}";
            }

            @Override
            public String getDisplayName() {
                return getId();
            }

            @Override
            public void populateMonitorData(final Map<String, Object> data) {
                // Nothing to report.
            }

            @Override
            public String getTimeFormat() {
                return null;
            }

            @Override
            public FieldFilter getFieldFilter() {
                return null;
            }

            @Override
            public StackFilter getStackFilter() {
                return null;
            }

            // Returns a new list each call, with the resolvable id of every field the formatter
            // holds.
            @Override
            public Collection<? extends String> getFieldFormatIds() {
                Collection<String> col
                    = new ArrayList<String>(fieldFormatter.getFields().size());
                for (FieldResolvableId id : fieldFormatter.getFields()) {
                    col.add(id.getResolvableId());
                }
                return col;
            }

            @Override
            public FieldNameFormat getFieldNameFormat() {
                return fieldNameFormat;
            }

            @Override
            public OutputFormat getOutputFormat() {
                return outputFormat;
            }

            // Appends the id, level, formats and field ids, each one nesting level deeper than the
            // class line.
            @Override
            public StringBuilder buildString(
                final StringBuilder sb, final int iLevel) {
                StringUtil.toStringSimpleClass(sb, this, iLevel);
                StringUtil.toString(sb, "Identifier", getId(), iLevel + 1);
                StringUtil.toString(sb, "Level", getLevel(), iLevel + 1);
                StringUtil.toString(sb, "Output format", getOutputFormat(), iLevel + 1);
                StringUtil.toString(sb, "Field name format", getFieldNameFormat(), iLevel + 1);
                StringUtil.toString(sb, "Field format identifiers",
                    StringUtil.toSingleString(getFieldFormatIds()),
                    iLevel + 1);
                return sb;
            }

            @Override
            public final String toString() {
                return buildString(
                    new StringBuilder(512), 0).toString();
            }
        };

        return out;
    }

    /**
     * Counts entries typed as logging, including the temporary bootstrap driver; callers must hold
     * m_lock.
     */
    private int getRegisteredLoggingDriverCount() {
        int out = 0;
        for (DriverEntry<?> driver : m_drivers.values()) {
            if (driver.isLogging()) {
                ++out;
            }
        }
        return out;
    }
}
