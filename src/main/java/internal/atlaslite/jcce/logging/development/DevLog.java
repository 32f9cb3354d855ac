package internal.atlaslite.jcce.logging.development;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.json.path.CFGGeneric;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p/>
 * The provides real-time logging for the developer.  Messages are synchronously/serially written
 * to the console or written to individual log file using a logging agent you implement.
 * </p>
 * <p/>
 * A {@link DevLog} session is managed by calling {@link #setTokens(String)} along with
 * {@link #addLogger(DevLogLogger)}, but that is strictly for development and must not
 * be performed for production code.  If using {@link DevLog} method invocations
 * without a {@link #toLog(Duet)} conditional around the invocation, {@link DevLog}
 * methods will remain in place within the codebase ready to be activated.
 * </p>
 * <p/>
 * Logging is synchronized to support the multithreaded environment of the Java virtual machine.
 * </p>
 *
 * @see DevLogLogger
 */
public class DevLog
{

  /**
   * The dev log debug tag.
   */
  public static final String DEVLOG_DEBUG_TAG = "tokens";

  /**
   * The dev log debug tag value, all.
   * <p/>
   * When the debug token value is set to {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_ALL},
   * all messages are shown.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_ALL = new Duet<String, Integer>("all", 1);

  /**
   * The dev log debug tag value, forced.
   * <p/>
   * {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_FORCED} messages bypass the token,
   * allow/block and message size checks.
   * <p/>
   * A logging conditional is not required for {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_FORCED}
   * messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_FORCED = new Duet<String, Integer>("forced", 2);

  /**
   * The dev log debug tag value, verbose.
   * <p/>
   * When the debug token value is set to {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_VERBOSE},
   * verbose messages are shown.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_DEBUG} for debugging code.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_VERBOSE = new Duet<String, Integer>("verbose", 3);

  /**
   * The dev log debug tag value, debug.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_DEBUG} for debugging code.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_DEBUG = new Duet<String, Integer>("debug", 4);

  /**
   * The dev log debug tag value, informational.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_INFO} for informational messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_INFO = new Duet<String, Integer>("info", 5);

  /**
   * The dev log debug tag value, warning.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_WARN} for warning messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_WARN = new Duet<String, Integer>("warn", 6);

  /**
   * The dev log debug tag value, error.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_ERROR} for error messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_ERROR = new Duet<String, Integer>("error", 7);

  /**
   * The dev log debug tag value, fatal.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_FATAL} for fatal messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_FATAL = new Duet<String, Integer>("fatal", 8);

  /**
   * The dev log debug tag value, monitoring.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_MONITORING} for monitoring messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_MONITORING =
    new Duet<String, Integer>("monitoring", 9);

  /**
   * The dev log debug tag value, package.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_PACKAGE} for package messages.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_PACKAGE = new Duet<String, Integer>("package", 10);

  /**
   * The dev log debug tag value, bootstrap.
   * <p/>
   * Use {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_BOOTSTRAP} for bootstrap messages.
   * <p/>
   * Bootstrap messages are held back until they are flushed.
   * {@link #registerBootstrapMessage(Class, String)} registers
   * bootstrap messages as they occur and {@link #logBootstrapMessages()}
   * commits the messages to the {@link DevLog} log.
   */
  private static final Duet<String, Integer> DEVLOG_DEBUG_TAG_VALUE_BOOTSTRAP =
    new Duet<String, Integer>("bootstrap", 11);

  /**
   * The dev log debug tag maximum bit index value.
   */
  private static final int DEVLOG_DEBUG_TAG_MAXIMUM_BIT_INDEX = 255;

  /**
   * The dev log debug tag not operator value.
   */
  private static final String DEVLOG_DEBUG_TAG_NOT_OPERATOR = "!";

  /**
   * The dev log package token separator.
   */
  private static final String DEVLOG_PACKAGE_SEPARATOR = ":";

  /**
   * The dev log system log identifier.
   */
  private static final String m_strId = UUID.randomUUID().toString();

  /**
   * The loggers.
   */
  private static Set<DevLogLogger> m_setLoggers = new HashSet<DevLogLogger>();

  /**
   * The cached message count.
   */
  private static int m_iCachedMessageCount = 100;

  /**
   * The cached messages.
   */
  private static LinkedList<String> m_lCachedMessages = new LinkedList<String>();

  /**
   * The last log message.
   */
  private static DevLogMessage m_lastMessage = new DevLogMessage(DevLog.class,
    DEVLOG_DEBUG_TAG_VALUE_FORCED,
    "");

  /**
   * The last count.
   */
  private static long m_lLastCount = 0;

  /**
   * The maximum last count default.
   */
  private static long MAXIMUM_LAST_COUNT_DEFAULT = 500;

  /**
   * The maximum last count increment.
   */
  private static long MAXIMUM_LAST_COUNT_INCREMENT = 250;

  /**
   * The maximum last count.
   */
  private static long MAXIMUM_LAST_COUNT = MAXIMUM_LAST_COUNT_DEFAULT;

  /**
   * All tokens.
   */
  private static List<Duet<String, Integer>> ALL_TOKENS = null;

  /**
   * The debug tokens.
   */
  private static Set<String> DEBUG_TOKENS = null;

  /**
   * The debug packages.
   */
  private static Set<String> DEBUG_PACKAGES = null;

  /**
   * The debug exclusion packages.
   */
  private static Set<String> DEBUG_PACKAGES_NOT = null;

  /**
   * The tokens bits.
   */
  private static BitSet BITS_TOKENS = null;

  /**
   * The message blocking strings.
   */
  private static Collection<String> m_lBlockStrings = null;

  /**
   * The message allowing strings.
   */
  private static Collection<String> m_lAllowStrings = null;

  /**
   * The blocked by blocking strings count.
   */
  private static AtomicLong m_lBlockedByBlockStrings = null;

  /**
   * The blocked by allowing strings count.
   */
  private static AtomicLong m_lBlockedByAllowStrings = null;

  /**
   * The allowed by allowing strings count.
   */
  private static AtomicLong m_lAllowedByAllowStrings = null;

  /**
   * <p/>
   * The maximum message size unlimited value.
   * </p>
   * <p/>
   * Used to set the maximum message size to an unlimited value.
   * </p>
   *
   * @see #setMaxMessageSize(int)
   */
  public static final int MAX_MESSAGE_SIZE_UNLIMITED = -1;

  /**
   * <p/>
   * The maximum message truncated message size default value.
   * </p>
   * <p/>
   * Used to set the default maximum message truncated message size value.
   * </p>
   *
   * @see #setMaxMessageSize(int)
   * @see #setMaxMessageTruncatedMessageSize(int)
   */
  public static final int MAX_MESSAGE_TRUNCATE_SIZE_DEFAULT = 1024;

  /**
   * <p/>
   * Maximum message size actions.
   * </p>
   * <p/>
   * Used by {@link #getMaxMessageAction()} and {@link #setMaxMessageAction(MAX_MESSAGE_SIZE_ACTION)}
   * to identify the action to take when the message size exceeds the maximum message size value.
   * </p>
   * <p/>
   * The maximum message size action values are semantically identical to the equivalent
   * {@link #setMaxMessageAction(String)} case-insensitive string value.
   * </p>
   *
   * @see #setMaxMessageAction(String)
   */
  public enum MAX_MESSAGE_SIZE_ACTION
  {
    /**
     * Truncate message.
     * <p/>
     * Truncate the message to the maximum truncated message size.
     * <em>Message truncation may result in a loss of information.</em>
     */
    TRUNCATE,

    /**
     * Drop message.
     * <p/>
     * Drop the message and log no indication that the message was dropped.
     * <em>Dropped messages may result in a loss of information.</em>
     */
    DROP,

    /**
     * Drop message with indication.
     * <p/>
     * Drop the message and log an indication that the was dropped.
     * <em>Dropped messages may result in a loss of information.</em>
     */
    DROP_WITH_MESSAGE;

    /**
     * <p/>
     * The maximum message size action value from the maximum message size action name.
     * </p>
     * <p/>
     * {@link DevLog#MAX_MESSAGE_SIZE_ACTION} values are semantically identical to the equivalent
     * {@link #setMaxMessageAction(String)} case-insensitive string value.
     * </p>
     *
     * @param strActionName The maximum message size action name; example: "TRUNCATE"
     * @param eDefaultValue The default value.
     *
     * @return The maximum message size action value.
     */
    public static MAX_MESSAGE_SIZE_ACTION fromName (final String strActionName, final MAX_MESSAGE_SIZE_ACTION eDefaultValue)
    {
      for (MAX_MESSAGE_SIZE_ACTION eCandidate : MAX_MESSAGE_SIZE_ACTION.values())
      {
        // The match ignores case, so "drop_with_message" selects DROP_WITH_MESSAGE. A null name
        // matches nothing and returns the default.
        if (eCandidate.name().equalsIgnoreCase(strActionName))
        {
          return eCandidate;
        }
      }

      return eDefaultValue;
    }

  }

  /**
   * Maximum message size action default.
   *
   * @see #setMaxMessageAction(MAX_MESSAGE_SIZE_ACTION)
   */
  public static MAX_MESSAGE_SIZE_ACTION MAX_MESSAGE_ACTION_DEFAULT = MAX_MESSAGE_SIZE_ACTION.TRUNCATE;

  /**
   * The maximum message size.
   */
  private static int m_iMaxMessageSize = MAX_MESSAGE_SIZE_UNLIMITED;

  /**
   * The maximum message truncated message size.
   */
  private static int m_iTruncatedMessageSize = MAX_MESSAGE_TRUNCATE_SIZE_DEFAULT;

  /**
   * The maximum message size action.
   */
  private static MAX_MESSAGE_SIZE_ACTION m_eMaxMessageAction = MAX_MESSAGE_ACTION_DEFAULT;

  /**
   * The truncated by the maximum message size count.
   */
  private static AtomicLong m_lTruncatedByMaxMessage = null;

  /**
   * The dropped by the maximum message size count.
   */
  private static AtomicLong m_lDroppedByMaxMessage = null;

  /**
   * The future messages.
   */
  private static List<DevLogMessage> m_lFutureMessages = new ArrayList<DevLogMessage>();

  /**
   * <p/>
   * The message format string to notify when so many of the next message is received.
   * </p>
   */
  public static final String FORMAT_STRING_DUPLICATED_TIMES = "Last message duplicated {0} times!";

  /**
   * The header start.
   */
  private static final String HEADER_START = "[--";

  /**
   * The header end.
   */
  private static final String HEADER_END = "--]:\n";

  /**
   * The item separator.
   */
  private static final String HEADER_COMPONENT_SEPARATOR = "--";

  /**
   * The package start.
   */
  private static final String PACKAGE_START = "(Pkg: ";

  /**
   * The package end.
   */
  private static final String PACKAGE_END = "):\n";

  /**
   * The cached message to retain tag.
   */
  private static final String TAG_CACHED_MESSAGE_MAXIMUM = "cachedMessageMaximum";

  /**
   * The cached message count tag.
   */
  private static final String TAG_CACHED_MESSAGE_COUNT = "cachedMessageCount";

  /**
   * The duplicate message of times to display tag.
   */
  private static final String TAG_DUPLICATE_MESSAGE_MAXIMUM = "duplicateMessageMaximum";

  /**
   * The duplicate message count tag.
   */
  private static final String TAG_DUPLICATE_MESSAGE_COUNT = "duplicateMessageCount";

  /**
   * The blocked by blocking strings count tag.
   */
  private static final String TAG_BLOCKED_BY_BLOCKSTRINGS = "blockedByBlockStrings";

  /**
   * The blocked by allowing strings count tag.
   */
  private static final String TAG_BLOCKED_BY_ALLOWSTRINGS = "blockedByAllowStrings";

  /**
   * The allowed by allowing strings count tag.
   */
  private static final String TAG_ALLOWED_BY_ALLOWSTRINGS = "allowedByAllowStrings";

  /**
   * The dropped by maximum message count tag.
   */
  private static final String TAG_DROPPED_BY_MAXMESSAGESIZE = "droppedByMaxMessageSize";

  /**
   * The truncated by maximum message count tag.
   */
  private static final String TAG_TRUNCATED_BY_MAXMESSAGESIZE = "truncatedByMaxMessageSize";

  /**
   * The loggers tag.
   */
  private static final String TAG_LOGGERS = "loggers";

  /**
   * The block strings tag.
   */
  private static final String TAG_BLOCKSTRINGS = "blockStrings";

  /**
   * The allow strings tag.
   */
  private static final String TAG_ALLOWSTRINGS = "allowStrings";

  /**
   * The tokens tag.
   */
  private static final String TAG_TOKENS = "tokens";

  /**
   * The packages tag.
   */
  private static final String TAG_PACKAGES = "packages";

  /**
   * The does not have packages tag.
   */
  private static final String TAG_NOTPACKAGES = "notpackages";

  /**
   * The default DevLog log file name.
   */
  private static final String LOG_FILENAME = "DevLog.log";

  /*
   + Fills ALL_TOKENS with all of the available tokens.
   + Verifies that no tag or bit index is duplicated.
   + Sets the default logger to StdOutDevLogLogger.
   + Logs the instance registration.
   + Sets the tokens to "error".
   */
  static
  {
    // ALL_TOKENS order sets the search order in parseTokens and setBitSet. Bootstrap comes before
    // package here, unlike the declaration order.
    DevLog.ALL_TOKENS = new ArrayList<Duet<String, Integer>>();

    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_ALL);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_FORCED);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_VERBOSE);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_DEBUG);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_INFO);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_WARN);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_ERROR);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_FATAL);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_MONITORING);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_BOOTSTRAP);
    DevLog.ALL_TOKENS.add(DevLog.DEVLOG_DEBUG_TAG_VALUE_PACKAGE);

    DevLog.m_lBlockStrings = new ArrayList<String>();
    DevLog.m_lAllowStrings = new ArrayList<String>();

    DevLog.m_lBlockedByBlockStrings = new AtomicLong();
    DevLog.m_lBlockedByAllowStrings = new AtomicLong();
    DevLog.m_lAllowedByAllowStrings = new AtomicLong();

    DevLog.m_lTruncatedByMaxMessage = new AtomicLong();
    DevLog.m_lDroppedByMaxMessage = new AtomicLong();

    final Map<String, String> systemProperties = new HashMap<String, String>();
    final List<String> listVerifyTags = new ArrayList<String>();
    final List<Integer> listVerifyBits = new ArrayList<Integer>();

    // Duplicate tags or bit indexes are only reported, both to stdout and in the registration
    // entry. Duplicate bit indexes would make two tokens share one enable bit.
    for (Duet<String, Integer> token : ALL_TOKENS)
    {
      if (listVerifyTags.contains(token.first))
      {
        final String errorMessage = "DevLog Warning: Token Error: Duplicate Tag: " + token.first;
        // Each warning is keyed by the duplicated tag, or by the bit index as text, so repeated
        // duplicates of the same value keep only the last warning.
        systemProperties.put(token.first, errorMessage);
        System.out.println(errorMessage);
      }
      else
      {
        listVerifyTags.add(token.first);
      }
      if (listVerifyBits.contains(token.second))
      {
        final String errorMessage = "DevLog Warning: Token Error: Duplicate Bit Index: " + token.second;
        systemProperties.put("" + token.second, errorMessage);
        System.out.println(errorMessage);
      }
      else
      {
        listVerifyBits.add(token.second);
      }
    }

    // Set the default logger to StdOutDevLogLogger.
    synchronized (m_setLoggers)
    {
      // The stdout logger is registered before tokens are set. Without it, toLog would report
      // every token disabled.
      m_setLoggers.add(new StdOutDevLogLogger());
    }

    // Registration is written to the system log file once per class load, with this instance's
    // random id.
    systemLogRegisterInstance(systemProperties);

    // The starting configuration enables only error messages. Forced messages still pass
    // regardless of tokens.
    setTokens(DEVLOG_DEBUG_TAG_VALUE_ERROR.first);
  }

  /**
   * The constructor.
   */
  private DevLog()
  {
    super();
  }

  /**
   * <p/>
   * Resets the tokens.
   * </p>
   * <p/>
   * This effectively disables all but forced {@link DevLog} log messages.
   * </p>
   */
  public static void resetTokens()
  {
    // After this, every non-forced token is disabled until setTokens or addTokens runs again.
    DevLog.DEBUG_TOKENS = null;
    DevLog.DEBUG_PACKAGES = null;
    DevLog.DEBUG_PACKAGES_NOT = null;
    DevLog.BITS_TOKENS = null;
    systemLogResetTokens();
  }

  /**
   * Gets the ID of this instance (Distinct value, UUID).
   *
   * @return The ID of this instance.
   */
  public static String getId()
  {
    return m_strId;
  }

  /**
   * <p/>
   * Gets all of the tokens: "all", "fatal", etc.
   * </p>
   * <p/>
   * This is provided to determine the available tokens.
   * </p>
   *
   * @return All of the tokens.
   */
  public static List<Duet<String, Integer>> getAllTokens()
  {
    return Collections.unmodifiableList(DevLog.ALL_TOKENS);
  }

  /**
   * <p/>
   * Gets an example of the tokens.
   * </p>
   * <p/>
   * This is generally provided to provide an example to command-line users that
   * they can easily pick up and alter.
   * </p>
   *
   * @return An example of the tokens.
   */
  public static String getExampleDelimitedTokensString()
  {
    return DEVLOG_DEBUG_TAG_VALUE_INFO.first + "," + DEVLOG_DEBUG_TAG_VALUE_FATAL.first;
  }

  /**
   * Sets the tokens.
   * <p/>
   * Do not do this for released code as it activates production logging.
   *
   * @param strTokens The tokens.
   *
   * @see #addTokens(String)
   */
  public static void setTokens (String strTokens)
  {
    // A null or empty string leaves the current tokens unchanged; resetTokens() is the way to
    // disable them.
    if (StringUtil.isDefined(strTokens))
    {
      // Fresh sets replace earlier ones, so tokens and packages from any previous setTokens or
      // addTokens call are discarded.
      DevLog.DEBUG_TOKENS = new HashSet<String>();
      DevLog.DEBUG_PACKAGES = new HashSet<String>();
      DevLog.DEBUG_PACKAGES_NOT = new HashSet<String>();

      parseTokens(strTokens, DevLog.DEBUG_TOKENS, DevLog.DEBUG_PACKAGES, DevLog.DEBUG_PACKAGES_NOT);

      DevLog.BITS_TOKENS = setBitSet(ALL_TOKENS, DevLog.DEBUG_TOKENS);

      systemLogSetTokens(strTokens, getDebugTokens());
    }
  }

  /**
   * <p/>
   * Adds the tokens to the {@link DevLog} session.
   * </p>
   * <p/>
   * While {@link #setTokens(String)} is called to initiate a {@link DevLog}
   * session, the user can add additional tokens during the execution of the program.
   * </p>
   * <p/>
   * Calling {@link #setTokens(String)} the first time before calling this method is critical
   * to ensure that the desired {@link DevLogLogger} instances and token exclusive behaviour
   * is properly set for the session.
   * </p>
   *
   * @param strTokens The new list of tokens to add.
   */
  public static void addTokens (String strTokens)
  {
    if (StringUtil.isDefined(strTokens))
    {
      final Set<String> setTokens = new HashSet<String>();
      final Set<String> setPackages = new HashSet<String>();
      final Set<String> setPackagesNot = new HashSet<String>();

      parseTokens(strTokens, setTokens, setPackages, setPackagesNot);

      // Each set is created on first use, so addTokens also works after resetTokens() or before
      // any setTokens call.
      if (null == DevLog.DEBUG_TOKENS)
      {
        DevLog.DEBUG_TOKENS = setTokens;
      }
      else
      {
        DevLog.DEBUG_TOKENS.addAll(setTokens);
      }
      if (null == DevLog.DEBUG_PACKAGES)
      {
        DevLog.DEBUG_PACKAGES = setPackages;
      }
      else
      {
        DevLog.DEBUG_PACKAGES.addAll(setPackages);
      }
      if (null == DevLog.DEBUG_PACKAGES_NOT)
      {
        DevLog.DEBUG_PACKAGES_NOT = setPackagesNot;
      }
      else
      {
        DevLog.DEBUG_PACKAGES_NOT.addAll(setPackagesNot);
      }

      // The bits are rebuilt from the full merged set, so a "!name" added now can turn off a token
      // enabled earlier.
      DevLog.BITS_TOKENS = setBitSet(DevLog.ALL_TOKENS, DevLog.DEBUG_TOKENS);

      systemLogAddTokens(strTokens, getDebugTokens());
    }
  }

  /**
   * <p/>
   * Adds the {@link DevLogLogger} agent to the {@link DevLog} session.
   * </p>
   * <p/>
   * If this method is not called, then the default logger is
   * {@link StdOutDevLogLogger} which directs the {@link DevLog} messages
   * to <var>stdout</var>.
   * </p>
   *
   * @param logger The {@link DevLogLogger} to add.
   */
  public static void addLogger (DevLogLogger logger)
  {
    if (null != logger)
    {
      // The same logger instance added twice is held once, because the loggers are kept in a set.
      synchronized (m_setLoggers)
      {
        DevLog.m_setLoggers.add(logger);
      }

      systemLogAddLogger(logger);
    }
  }

  /**
   * <p/>
   * Sets the {@link DevLogLogger} agents to the {@link DevLog} session.
   * </p>
   * <p/>
   * This replaces all registered agents, including the default {@link StdOutDevLogLogger}.
   * </p>
   *
   * @param loggers The {@link DevLogLogger} instances to add.  If <code>null</code>,
   *                the logger set is cleared of all agents.
   */
  public static void setLoggers (Collection<DevLogLogger> loggers)
  {
    synchronized (m_setLoggers)
    {
      // The set is cleared even when the argument is null. No loggers remain, and toLog then
      // reports every token disabled.
      m_setLoggers.clear();

      if (null != loggers)
      {
        m_setLoggers.addAll(loggers);
      }
    }
  }

  /**
   * <p/>
   * Resets the {@link DevLogLogger} agents to an empty set.
   * </p>
   */
  public static void resetLoggers ()
  {
    // With the set emptied, every non-forced message is rejected by toLog until a logger is added.
    synchronized (m_setLoggers)
    {
      m_setLoggers.clear();
    }
  }

  /**
   * Gets the user-defined debug tokens.
   *
   * @return The list of tokens that have been set.
   *
   * @see #getAllTokens()
   */
  public static Collection<String> getDebugTokens()
  {
    final List<String> lSet = new ArrayList<String>();

    if (null != DEBUG_TOKENS)
    {
      for (String strToken : DEBUG_TOKENS)
      {
        // The bare package token is left out because each package entry is listed below in its
        // "package:name" form.
        if (strToken.equals(DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first))
        {
          continue;
        }
        lSet.add(strToken);
      }
    }

    if (null != DEBUG_PACKAGES)
    {
      for (String strPackage : DEBUG_PACKAGES)
      {
        // Entries are rebuilt in parser syntax, for example "package:com.x" and "!package:com.x",
        // so the list can be fed back to setTokens.
        lSet.add(DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first + DEVLOG_PACKAGE_SEPARATOR + strPackage);
      }
    }

    if (null != DEBUG_PACKAGES_NOT)
    {
      for (String strPackage : DEBUG_PACKAGES_NOT)
      {
        lSet.add(DEVLOG_DEBUG_TAG_NOT_OPERATOR +
                 DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first +
                 DEVLOG_PACKAGE_SEPARATOR + strPackage);
      }
    }

    return lSet;
  }

  /**
   * <p/>
   * Sets the cached message count.
   * </p>
   * <p/>
   * The {@link DevLog} implementation caches a given number of
   * messages for state purposes in the case of a failure of some
   * sort.
   * </p>
   * <p/>
   * A count of 0 or less disables caching and clears the cached messages.
   * </p>
   * <p/>
   * This is a multithread safe operation.
   * </p>
   *
   * @param iCachedMessageCount The maximum number of messages to cache.  When set to 0
   *                            or less, no messages will be cached.
   */
  public static void setCachedMessageCount (int iCachedMessageCount)
  {
    synchronized (m_lCachedMessages)
    {
      DevLog.m_iCachedMessageCount = iCachedMessageCount;

      // A zero or negative count clears the cache and is stored as 0, so later adds are skipped.
      if (0 >= DevLog.m_iCachedMessageCount)
      {
        resetCachedMessages();

        DevLog.m_iCachedMessageCount = 0;
      }
      else
      {
        // Entries are added at the front, so trimming from the end drops the oldest first. For
        // example, reducing 100 to 10 keeps the 10 newest.
        while (m_lCachedMessages.size() > DevLog.m_iCachedMessageCount)
        {
          m_lCachedMessages.removeLast();
        }
      }
    }
  }

  /**
   * Gets the cached message count.
   *
   * @return The cached message count.
   *
   * @see #setCachedMessageCount(int)
   */
  public static int getCachedMessageCount()
  {
    synchronized (m_lCachedMessages)
    {
      return DevLog.m_iCachedMessageCount;
    }
  }

  /**
   * Resets the cached messages to empty.
   */
  public static void resetCachedMessages()
  {
    synchronized (m_lCachedMessages)
    {
      m_lCachedMessages.clear();
    }
  }

  /**
   * Adds the cached message if caching is enabled.
   *
   * @param strMessage The message.
   *
   * @see #setCachedMessageCount(int)
   */
  private static void addCachedMessage (String strMessage)
  {
    if (StringUtil.isDefined(strMessage))
    {
      // This size check runs before the lock is taken, so a concurrent change to the count is
      // caught only by the recheck inside.
      if (0 < getCachedMessageCount())
      {
        synchronized (m_lCachedMessages)
        {
          m_lCachedMessages.addFirst(strMessage);

          // Only one removal is needed because each add grows the list by exactly one.
          if (m_lCachedMessages.size() > getCachedMessageCount())
          {
            m_lCachedMessages.removeLast();
          }
        }
      }
    }
  }

  /**
   * Gets the cached messages as a list.
   *
   * @return The cached messages as a list, newest first.
   *
   * @see #setCachedMessageCount(int)
   */
  public static List<String> getCachedMessages()
  {
    final List<String> lReturn = new ArrayList<String>();

    synchronized (m_lCachedMessages)
    {
      // The snapshot is copied under the lock, so callers may iterate it freely.
      lReturn.addAll(m_lCachedMessages);
    }

    return lReturn;
  }

  /**
   * <p/>
   * Registers a future log message.
   * </p>
   * <p/>
   * This is meant for messages raised before the logging configuration is
   * ready to handle them.
   * </p>
   * <p/>
   * These messages are queued for future submission.
   * </p>
   *
   * @param messageClass The message class.
   * @param strMessage   The future message.
   *
   * @see #logBootstrapMessages()
   */
  public static void registerBootstrapMessage (Class messageClass, String strMessage)
  {
    // The system-log entry records only the class and message length, not the text. A null class
    // fails here when the message is defined.
    systemLogBootstrapMessage(messageClass, strMessage);

    m_lFutureMessages.add(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_BOOTSTRAP, strMessage));
  }

  /**
   * <p/>
   * Logs the queued future messages to the normal {@link DevLog}
   * pipeline.
   * </p>
   *
   * @see #registerBootstrapMessage(Class, String)
   */
  public static void logBootstrapMessages ()
  {
    // The flushed messages go through the full pipeline with the bootstrap token. They appear only
    // if "bootstrap" or "all" is enabled. The queue is cleared either way.
    systemLogFlushBootstrapMessage(DevLog.m_lFutureMessages.size());

    for (DevLogMessage message : DevLog.m_lFutureMessages)
    {
      log(message);
    }

    m_lFutureMessages.clear();
  }

  /**
   * Gets the allow strings.
   *
   * @return The allow strings.  Cannot be used add an allow string.
   */
  public static Collection<String> getAllowStrings()
  {
    synchronized (DevLog.m_lAllowStrings)
    {
      // The returned view is live: it reflects later changes, and iterating it does not hold the
      // lock.
      return Collections.unmodifiableCollection(m_lAllowStrings);
    }
  }

  /**
   * <p/>
   * Sets the allowing strings combined
   * with the {@link #mustBlock(String)} and {@link #getAllowStrings()}
   * log strategy.
   * </p>
   * <p/>
   * The intention behind that {@link #mustBlock(String)} and {@link #getAllowStrings()}
   * strategy is to limit log messages based on the classification (using internal strings)
   * and then to define the final log messages with the {@link #getAllowStrings()}
   * strategy.
   * </p>
   * <p/>
   * This not recommended that allow strings be user-supplied.
   * </p>
   * <p/>
   * This is a multithread capable.
   * </p>
   *
   * @param lStrings The allow strings.
   *
   * @see #mustBlock(String)
   * @see #addAllowString(String)
   */
  public static void setAllowStrings (Collection<String> lStrings)
  {
    // Resetting also replaces both allow counters with new zeroed ones, even when the new
    // collection is null.
    resetAllowStrings();

    if (null != lStrings)
    {
      synchronized (DevLog.m_lAllowStrings)
      {
        DevLog.m_lAllowStrings.addAll(lStrings);
      }
    }
  }

  /**
   * Adds an allowing string.
   *
   * @param strAllowString The allowing string.
   *
   * @see #setAllowStrings(Collection)
   */
  public static void addAllowString (String strAllowString)
  {
    synchronized (DevLog.m_lAllowStrings)
    {
      DevLog.m_lAllowStrings.add(strAllowString);
    }
  }

  /**
   * Resets the message allowing strings and their counters.
   *
   * @see #setAllowStrings(Collection)
   */
  public static void resetAllowStrings ()
  {
    synchronized (DevLog.m_lAllowStrings)
    {
      DevLog.m_lAllowStrings.clear();

      // Counters are replaced rather than zeroed, so a reference obtained earlier keeps its old
      // count.
      DevLog.m_lBlockedByAllowStrings = new AtomicLong();
      DevLog.m_lAllowedByAllowStrings = new AtomicLong();
    }
  }

  /**
   * The number of allow strings.
   *
   * @return The number of allow strings.
   */
  public static int sizeAllowStrings ()
  {
    synchronized (DevLog.m_lAllowStrings)
    {
      return DevLog.m_lAllowStrings.size();
    }
  }

  /**
   * <p/>
   * Tests whether the specified string is an allowing string.
   * </p>
   *
   * @param strAllowString The allowing string to test.
   *
   * @return <code>true</code> when the string is a registered allowing
   * string and <code>false</code> when it isn't or is undefined.
   *
   * @see #addAllowString(String)
   */
  public static boolean isAllowString (String strAllowString)
  {
    if (StringUtil.isDefined(strAllowString))
    {
      synchronized (DevLog.m_lAllowStrings)
      {
        return DevLog.m_lAllowStrings.contains(strAllowString);
      }
    }

    return false;
  }

  /**
   * The allowing strings status of the specified string.
   *
   * @param strMessage The {@link DevLogMessage} message.
   *
   * @return {@link TernaryValue#TRUE} when a match was found,
   * {@link TernaryValue#FALSE} when allowing strings are defined, but none was
   * found and {@link TernaryValue#UNDEFINED} when there are no allowing strings
   * or the message is undefined.
   * <p/>
   * This does not increment {@link #getBlockedByAllowStrings()} or {@link #getBlockedByBlockStrings()}
   * counters.
   * </p>
   *
   * @see #mustBlock(String)
   */
  public static TernaryValue mustAllow (String strMessage)
  {
    if (StringUtil.isDefined(strMessage))
    {
      synchronized (DevLog.m_lAllowStrings)
      {
        if (!DevLog.m_lAllowStrings.isEmpty())
        {
          for (String strAllowId : DevLog.m_lAllowStrings)
          {
            // Matching is a case-sensitive substring search. Any one allow string found anywhere
            // in the message is enough.
            if (-1 != strMessage.indexOf(strAllowId))
            {
              return TernaryValue.TRUE;
            }
          }

          // FALSE is possible only when at least one allow string exists.
          return TernaryValue.FALSE;
        }
      }
    }

    return TernaryValue.UNDEFINED;
  }

  /**
   * Gets the {@link DevLogMessage} message blocking strings.
   *
   * @return The {@link DevLogMessage} message blocking strings.  Cannot be used add a blocking string.
   */
  public static Collection<String> getBlockStrings()
  {
    synchronized (DevLog.m_lBlockStrings)
    {
      // The returned view is live: it reflects later changes, and iterating it does not hold the
      // lock.
      return Collections.unmodifiableCollection(DevLog.m_lBlockStrings);
    }
  }

  /**
   * Sets the {@link DevLogMessage} message blocking strings.
   * <p/>
   * The intention behind this is to block broadly and then to unblock
   * specifically as the source is identified and addressed.
   * <p/>
   * This is a multithread capable.
   *
   * @param lStrings The blocking strings.
   *
   * @see #addBlockString(String)
   * @see #mustBlock(String)
   */
  public static void setBlockStrings (Collection<String> lStrings)
  {
    // Resetting also replaces the block counter with a new zeroed one.
    resetBlockStrings();

    if (null != lStrings)
    {
      synchronized (DevLog.m_lBlockStrings)
      {
        DevLog.m_lBlockStrings.addAll(lStrings);
      }
    }
  }

  /**
   * Adds the {@link DevLogMessage} message blocking string.
   *
   * @param strMessageBlockString The blocking string.
   *
   * @see #setBlockStrings(Collection)
   */
  public static void addBlockString (String strMessageBlockString)
  {
    synchronized (DevLog.m_lBlockStrings)
    {
      DevLog.m_lBlockStrings.add(strMessageBlockString);
    }
  }

  /**
   * Resets the message blocking strings.
   *
   * @see #setBlockStrings(Collection)
   */
  public static void resetBlockStrings ()
  {
    synchronized (DevLog.m_lBlockStrings)
    {
      DevLog.m_lBlockStrings.clear();

      DevLog.m_lBlockedByBlockStrings = new AtomicLong();
    }
  }

  /**
   * The number of blocking strings.
   *
   * @return The number of blocking strings.
   */
  public static int sizeBlockStrings ()
  {
    synchronized (DevLog.m_lBlockStrings)
    {
      return DevLog.m_lBlockStrings.size();
    }
  }

  /**
   * Tests whether the specified message blocking string is a blocking string.
   *
   * @param strMessageBlockString The blocking string to test.
   *
   * @return <code>true</code> when the string is a registered message blocking
   * string and <code>false</code> when it isn't or is undefined.
   *
   * @see #addBlockString(String)
   */
  public static boolean isBlockString (String strMessageBlockString)
  {
    if (StringUtil.isDefined(strMessageBlockString))
    {
      synchronized (DevLog.m_lBlockStrings)
      {
        return DevLog.m_lBlockStrings.contains(strMessageBlockString);
      }
    }

    return false;
  }

  /**
   * Tests the blocking condition of the specified string.
   *
   * @param strMessage The {@link DevLogMessage} message.
   *
   * @return {@link TernaryValue#TRUE} when a blocking string can be matched,
   * {@link TernaryValue#FALSE} when a blocking string is known, but not in the
   * supplied value) and {@link TernaryValue#UNDEFINED} when there are no blocking strings
   * or the message is undefined.
   * <p/>
   * This does not increment {@link #getBlockedByAllowStrings()} or {@link #getBlockedByBlockStrings()}
   * counters.
   * </p>
   *
   * @see #mustAllow(String)
   */
  public static TernaryValue mustBlock (String strMessage)
  {
    if (StringUtil.isDefined(strMessage))
    {
      synchronized (DevLog.m_lBlockStrings)
      {
        if (!DevLog.m_lBlockStrings.isEmpty())
        {
          for (String strBlockId : DevLog.m_lBlockStrings)
          {
            // Matching is a case-sensitive substring search, the same as for allow strings.
            if (-1 != strMessage.indexOf(strBlockId))
            {
              return TernaryValue.TRUE;
            }
          }

          return TernaryValue.FALSE;
        }
      }
    }

    return TernaryValue.UNDEFINED;
  }

  /**
   * The number of {@link DevLogMessage} messages blocked by the configured
   * blocking strings.
   *
   * @return The blocked by blocking strings count.
   */
  public static long getBlockedByBlockStrings()
  {
    return DevLog.m_lBlockedByBlockStrings.get();
  }

  /**
   * The number of {@link DevLogMessage} messages blocked by the configured
   * allow strings.
   *
   * @return The blocked by allowing strings count.
   */
  public static long getBlockedByAllowStrings()
  {
    return DevLog.m_lBlockedByAllowStrings.get();
  }

  /**
   * The number of {@link DevLogMessage} messages allowed by the configured
   * allow strings before being passed on to possibly be blocked by other means.
   *
   * @return The allowed by allowing strings count.
   */
  public static long getAllowedByAllowStrings()
  {
    return DevLog.m_lAllowedByAllowStrings.get();
  }

  /**
   * <p/>
   * Gets the maximum message size.
   * </p>
   * <p/>
   * The maximum message size is the size that, if exceeded, will changes the behaviour
   * of the {@link DevLogMessage#getMessage()}.
   * </p>
   * <p/>
   * Calling code may also use the setting as to whether to log a message or not.
   * </p>
   *
   * @return The maximum message size.  A negative value identifies the default behaviour
   * and implies that the message size has no limit.  Note that the maximum message size has
   * nothing to do with the available memory remaining, the time taken to log the message
   * or any limitations except for just providing an empirical limitation and particular
   * logger agents may further enforce their specific limitations.
   *
   * @see #setMaxMessageAction(String)
   */
  public static int getMaxMessageSize()
  {
    return DevLog.m_iMaxMessageSize;
  }

  /**
   * <p/>
   * Sets the maximum message size.
   * </p>
   * <p/>
   * The maximum message size is the size that, if exceeded, will changes the behaviour
   * of the {@link DevLogMessage#getMessage()}.
   * </p>
   * <p/>
   * Calling code may also use the setting as to whether to log a message or not.
   * </p>
   *
   * @param iMaxMessageSize The maximum message size.  A negative value identifies the default behaviour
   *                        and implies that the message size has no limit.  Note that the maximum message size has
   *                        nothing to do with the available memory remaining, the time taken to log the message
   *                        or any limitations except for just providing an empirical limitation and particular
   *                        logger agents may further enforce their specific limitations.
   *
   * @see #setMaxMessageAction(String)
   */
  public static void setMaxMessageSize (int iMaxMessageSize)
  {
    DevLog.m_iMaxMessageSize = iMaxMessageSize;

    // Every negative value is stored as exactly -1, the unlimited marker tested in
    // applyMaxMessageSize.
    if (0 > DevLog.m_iMaxMessageSize)
    {
      DevLog.m_iMaxMessageSize = MAX_MESSAGE_SIZE_UNLIMITED;
    }

  }

  /**
   * <p/>
   * Gets the maximum message truncated message size value.
   * </p>
   * <p/>
   * The maximum message truncated message size value is the size of the message that is used
   * when the action is set to {@link MAX_MESSAGE_SIZE_ACTION#TRUNCATE}.
   * </p>
   * <p/>
   * This value should be less than the {@link #getMaxMessageSize()}.
   * </p>
   *
   * @return The maximum truncated message size.  While this can be larger than the
   * maximum message size, it makes no sense to do that.
   *
   * @see #getMaxMessageSize()
   * @see #getMaxMessageAction()
   */
  public static int getMaxMessageTruncatedMessageSize ()
  {
    return DevLog.m_iTruncatedMessageSize;
  }

  /**
   * <p/>
   * Sets the maximum message truncated message size value.
   * </p>
   * <p/>
   * The maximum message truncated message size value is the size of the message that is used
   * when the action is set to {@link MAX_MESSAGE_SIZE_ACTION#TRUNCATE}.
   * </p>
   * <p/>
   * This value should be less than the {@link #getMaxMessageSize()}.  A negative value
   * restores the default.
   * </p>
   * <p/>
   * This value is only used when the message action is configured to truncate the message.
   * </p>
   *
   * @param iTruncatedMessageSize The maximum truncated message size.  While this can be larger than the
   *                              maximum message size, it makes no sense to do that.
   *
   * @see #getMaxMessageSize()
   * @see #getMaxMessageAction()
   */
  public static void setMaxMessageTruncatedMessageSize (int iTruncatedMessageSize)
  {
    DevLog.m_iTruncatedMessageSize = iTruncatedMessageSize;

    // A negative size restores 1024. A zero size is kept as given.
    if (0 > DevLog.m_iTruncatedMessageSize)
    {
      DevLog.m_iTruncatedMessageSize = MAX_MESSAGE_TRUNCATE_SIZE_DEFAULT;
    }
  }

  /**
   * <p/>
   * Gets the maximum message size action as a {@link MAX_MESSAGE_SIZE_ACTION} value.
   * </p>
   *
   * @return The message action when the message size is beyond the maximum message size.
   * <p/>
   * A {@link #setMaxMessageSize(int)} or {@link #setMaxMessageAction(String)} call must be used to
   * further alter the behaviour of the {@link MAX_MESSAGE_SIZE_ACTION#TRUNCATE} variant.
   *
   * @see #setMaxMessageAction(String)
   * @see #setMaxMessageAction(MAX_MESSAGE_SIZE_ACTION)
   * @see #setMaxMessageSize(int)
   */
  public static MAX_MESSAGE_SIZE_ACTION getMaxMessageAction()
  {
    return DevLog.m_eMaxMessageAction;
  }

  /**
   * <p/>
   * Sets the maximum message size action as a {@link MAX_MESSAGE_SIZE_ACTION} value.
   * </p>
   *
   * @param eMaxMessageAction The action to apply; <code>null</code> restores the default.
   *
   * @see #setMaxMessageAction(String)
   * @see #getMaxMessageAction()
   * @see #setMaxMessageSize(int)
   */
  public static void setMaxMessageAction (MAX_MESSAGE_SIZE_ACTION eMaxMessageAction)
  {
    DevLog.m_eMaxMessageAction = eMaxMessageAction;

    if (null == DevLog.m_eMaxMessageAction)
    {
      DevLog.m_eMaxMessageAction = MAX_MESSAGE_ACTION_DEFAULT;
    }
  }

  /**
   * <p/>
   * Sets the maximum message size action as a case-insensitive
   * value of {@link MAX_MESSAGE_SIZE_ACTION} converted to a string.
   * </p>
   *
   * @param strMaxMessageAction The action to apply.
   *
   * @see #setMaxMessageAction(MAX_MESSAGE_SIZE_ACTION)
   * @see #getMaxMessageAction()
   * @see #setMaxMessageSize(int)
   */
  public static void setMaxMessageAction (String strMaxMessageAction)
  {
    // The default is applied first, so a null, empty or unrecognised name leaves TRUNCATE in
    // effect rather than the previous action.
    m_eMaxMessageAction = MAX_MESSAGE_ACTION_DEFAULT;

    if (StringUtil.isDefined(strMaxMessageAction))
    {
      setMaxMessageAction(MAX_MESSAGE_SIZE_ACTION.fromName(strMaxMessageAction, MAX_MESSAGE_ACTION_DEFAULT));
    }
  }

  /**
   * Gets the dropped by the maximum message size count.
   *
   * @return The dropped by the maximum message size count.
   *
   * @see #getTruncatedByMaxMessage()
   * @see #setMaxMessageSize(int)
   */
  public static long getDroppedByMaxMessage()
  {
    return DevLog.m_lDroppedByMaxMessage.get();
  }

  /**
   * Gets the truncated by the maximum message size count.
   *
   * @return The truncated by the maximum message size count.
   *
   * @see #getDroppedByMaxMessage()
   * @see #setMaxMessageSize(int)
   */
  public static long getTruncatedByMaxMessage()
  {
    return DevLog.m_lTruncatedByMaxMessage.get();
  }

  /**
   * Resets the message size metric controls to their defaults.
   */
  public static void resetMaxMessageSize ()
  {
    // The counters are replaced with new zeroed ones, and the size limit returns to unlimited.
    DevLog.m_eMaxMessageAction = MAX_MESSAGE_ACTION_DEFAULT;
    DevLog.m_iTruncatedMessageSize = MAX_MESSAGE_TRUNCATE_SIZE_DEFAULT;
    DevLog.m_iMaxMessageSize = MAX_MESSAGE_SIZE_UNLIMITED;
    DevLog.m_lDroppedByMaxMessage = new AtomicLong();
    DevLog.m_lTruncatedByMaxMessage = new AtomicLong();
  }

  /**
   * Gets whether verbose messages will be logged.
   *
   * @return <code>true</code> if the {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_VERBOSE} token is active.
   * <code>false</code> if all other matches are used.
   *
   * @see #logVerbose(Class, String)
   * @see #setTokens(String)
   * @see #addTokens(String)
   */
  public static boolean ifLogVerbose ()
  {
    // Each if-method only tests the token bit and the loggers. It ignores allow/block strings and
    // size, so a true result does not guarantee output.
    return toLog(DEVLOG_DEBUG_TAG_VALUE_VERBOSE);
  }

  /**
   * Logs a verbose message.
   * <p/>
   * Use {@link #ifLogVerbose()} to avoid setting up non-displayed
   * verbose messages when this facility is disabled.  Be aware that
   * this can lead to a chain of method calls being called that
   * may also not require disabled processing or resources.
   *
   * @param messageClass The calling class (which can be supplied).
   * @param strMessage   The message to log.
   */
  public static void logVerbose (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_VERBOSE, strMessage));
  }

  /**
   * Gets whether debug messages will be logged.
   *
   * @return <code>true</code> if the {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_DEBUG} token is active.
   * <code>false</code> if all other matches are used.
   *
   * @see #logDebug(Class, String)
   * @see #setTokens(String)
   * @see #addTokens(String)
   */
  public static boolean ifLogDebug ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_DEBUG);

  }

  /**
   * Logs a debug message.
   * <p/>
   * Use {@link #ifLogDebug()} to avoid setting up non-displayed
   * debug messages when this facility is disabled.  Be aware that
   * this can lead to a chain of method calls being called that
   * may also not require disabled processing or resources.
   *
   * @param messageClass The calling class (which can be supplied).
   * @param strMessage   The message to log.
   */
  public static void logDebug (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_DEBUG, strMessage));
  }

  /**
   * Gets whether {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_MONITORING} will be logged.
   *
   * @return <code>true</code> if the {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_MONITORING} token is active.
   * <code>false</code> if all other matches are used.
   *
   * @see #logMonitoring(Class, String)
   * @see #setTokens(String)
   * @see #addTokens(String)
   */
  public static boolean ifLogMonitoring ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_MONITORING);
  }

  /**
   * Logs a monitoring message.
   * <p/>
   * Use {@link #ifLogMonitoring()} to avoid setting up non-displayed
   * debug messages when this facility is disabled.  Be aware that
   * this can lead to a chain of method calls being called that
   * may also not require disabled processing or resources.
   */
  public static void logMonitoring (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_MONITORING, strMessage));
  }

  /**
   * Logs an informational message.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_INFO} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logInfo (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_INFO, strMessage));
  }

  /**
   * Gets whether informational messages should be sent for logging.
   * <p/>
   * This test allows a developer to determine whether to perform the (often
   * substantial) operations associated with computing an information-only log
   * output.
   *
   * @return <code>true</code> if a logging action can occur and <code>false</code> if not.
   */
  public static boolean ifLogInfo ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_INFO);
  }

  /**
   * Logs a warning message.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_WARN} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logWarn (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_WARN, strMessage));
  }

  /**
   * Logs a warning message along with a {@link Throwable} associated with the
   * warning.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_WARN} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logWarn (Class messageClass, String strMessage, Throwable thError)
  {
    // thError must not be null, because toString() is called on it while the message is being
    // built. The stack text is limited through the argument 7 passed to StackUtil.
    log(new DevLogMessage(messageClass,
      DEVLOG_DEBUG_TAG_VALUE_WARN,
      strMessage +
      "\n" +
      thError.toString() +
      "\n" +
      StackUtil.toStringThrowable(thError, null, 7)));
  }

  /**
   * Gets whether warning messages should be sent for logging.
   * <p/>
   * This test allows a developer to determine whether to perform the (often
   * substantial) operations associated with computing the contents of a
   * warning.
   *
   * @return <code>true</code> if a logging action can occur and <code>false</code> if not.
   */
  public static boolean ifLogWarn ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_WARN);
  }

  /**
   * Logs an error message.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_ERROR} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logError (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_ERROR, strMessage));
  }

  /**
   * Logs a error message along with a {@link Throwable} associated with the
   * error.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_ERROR} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logError (Class messageClass, String strMessage, Throwable thError)
  {
    // thError must not be null, because the message is built before any token test.
    log(new DevLogMessage(messageClass,
      DEVLOG_DEBUG_TAG_VALUE_ERROR,
      strMessage +
      "\n" +
      thError.toString() +
      "\n" +
      StackUtil.toStringThrowable(thError, null, 7)));
  }

  /**
   * Gets whether error messages should be sent for logging.
   * <p/>
   * This test allows a developer to determine whether to perform the (often
   * substantial) operations associated with computing the contents of an
   * error.
   *
   * @return <code>true</code> if a logging action can occur and <code>false</code> if not.
   */
  public static boolean ifLogError ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_ERROR);
  }

  /**
   * Logs a fatal message.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_FATAL} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logFatal (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_FATAL, strMessage));
  }

  /**
   * Logs a fatal message along with a {@link Throwable} associated with the
   * fatal issue.
   * <p/>
   * When {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_FATAL} has not been added to the
   * debug tokens, these calls become no-ops.
   */
  public static void logFatal (Class messageClass, String strMessage, Throwable thError)
  {
    // thError must not be null, because the message is built before any token test.
    log(new DevLogMessage(messageClass,
      DEVLOG_DEBUG_TAG_VALUE_FATAL,
      strMessage +
      "\n" +
      thError.toString() +
      "\n" +
      StackUtil.toStringThrowable(thError, null, 7)));
  }

  /**
   * Gets whether fatal messages should be sent for logging.
   * <p/>
   * This test allows a developer to determine whether to perform the (often
   * substantial) operations associated with computing the contents of a
   * fatal issue.
   *
   * @return <code>true</code> if a logging action can occur and <code>false</code> if not.
   */
  public static boolean ifLogFatal ()
  {
    return toLog(DEVLOG_DEBUG_TAG_VALUE_FATAL);
  }

  /**
   * <p/>
   * Gets whether {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_PACKAGE} will be logged
   * from the calling stack.
   * </p>
   * <p/>
   * The first stack element whose package is included or excluded decides.
   * </p>
   *
   * @return <code>true</code> if the {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_PACKAGE} token is active.
   * <code>false</code> if not;  See also {@link #logPackage(Class, String)}.
   *
   * @see #logPackage(Class, String)
   */
  public static boolean ifLogPackage ()
  {
    // With no class, toLog walks the current call stack, which costs more than the other
    // if-checks.
    return toLog(DevLog.DEVLOG_DEBUG_TAG_VALUE_PACKAGE);
  }

  /**
   * <p/>
   * Gets whether {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_PACKAGE} will be logged
   * from the specified message class.
   * </p>
   *
   * @param messageClass The message initiating class for the log statement.
   *
   * @return <code>true</code> if the {@link DevLog#DEVLOG_DEBUG_TAG_VALUE_PACKAGE} token is in effect,
   * a package token set and the specified message class is in the packages.  <code>false</code>
   * if not.
   *
   * @see #logPackage(Class, String)
   */
  public static boolean ifLogPackage (Class messageClass)
  {
    // A class is supplied, so only its own name is tested, not the call stack.
    return toLog(DevLog.DEVLOG_DEBUG_TAG_VALUE_PACKAGE, messageClass);
  }

  /**
   * Logs a package message.
   * <p/>
   * Use {@link #ifLogPackage()} or {@link #ifLogPackage(Class)} to avoid setting up non-displayed
   * debug messages when this facility is disabled.  Be aware that
   * this can lead to a chain of method calls being called that
   * may also not require disabled processing or resources.
   */
  public static void logPackage (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_PACKAGE, strMessage));
  }

  /**
   * Logs a package message along with a {@link Throwable} associated with the
   * message.
   * <p/>
   * Use {@link #ifLogPackage()} or {@link #ifLogPackage(Class)} to avoid setting up non-displayed
   * debug messages when this facility is disabled.  Be aware that
   * this can lead to a chain of method calls being called that
   * may also not require disabled processing or resources.
   */
  public static void logPackage (Class messageClass, String strMessage, Throwable thError)
  {
    // thError must not be null, because the message is built before any token test.
    log(new DevLogMessage(messageClass,
      DEVLOG_DEBUG_TAG_VALUE_PACKAGE,
      strMessage +
      "\n" +
      thError.toString() +
      "\n" +
      StackUtil.toStringThrowable(thError, null, 7)));
  }

  /**
   * <p/>
   * Forces a log message to be dispatched to any associated
   * destinations.
   * </p>
   * <p/>
   * Forced messages are logged regardless of the configured tokens.
   * </p>
   *
   * @param messageClass The calling class (which can be supplied).
   * @param strMessage   The message to log.
   */
  public static void logForced (Class messageClass, String strMessage)
  {
    log(new DevLogMessage(messageClass, DEVLOG_DEBUG_TAG_VALUE_FORCED, strMessage));
  }

  /**
   * <p/>
   * Applies the allow and block log logic.
   * </p>
   * <p/>
   * This does not test or filter any tokens from log messages.
   * </p>
   *
   * @param message The {@link DevLogMessage} message.
   *
   * @return <code>true</code> when the message is accepted.
   * <code>false</code> when the message has been blocked.
   */
  private static boolean applyAllowBlockLogic (DevLogMessage message)
  {
    /*
    The 'forced' logging condition instructs us to ignore the allow and
    block constraints of the message.
    */

    if (message.getToken().second.equals(DEVLOG_DEBUG_TAG_VALUE_FORCED.second))
    {
      // Forced messages bypass allow/block filtering and touch none of its counters.
      return true;
    }

    final String strMessage = message.getMessage();
    // This single lookup decides which branch applies: TRUE or FALSE when allow strings exist, or
    // UNDEFINED when there are none or the message is empty.
    final TernaryValue bAccepted = mustAllow(strMessage);

    /*
    The specified message did not generate a successful allow substring search so it is not accepted.
    */

    if (TernaryValue.FALSE == bAccepted)
    {
      // When allow strings exist and none occurs in the message, the message is rejected here. The
      // block strings are never consulted in that case.
      DevLog.m_lBlockedByAllowStrings.incrementAndGet();

      return false;
    }

    /*
    The specified message was not covered by the allow substring matches so its acceptance must be evaluated
    against the blocking substrings.  If it matches, it is blocked.
    */

    if (TernaryValue.UNDEFINED == bAccepted &&
        TernaryValue.TRUE == mustBlock(strMessage))
    {
      DevLog.m_lBlockedByBlockStrings.incrementAndGet();

      return false;
    }

    /*
    Implicitly the message was allowed by a matching allow substring (which may or may not be defined).
    If defined, we increment that case.
    */

    if (TernaryValue.TRUE == bAccepted)
    {
      // Only messages matched by an allow string are counted as allowed. Messages passing with no
      // allow strings leave the counter unchanged.
      DevLog.m_lAllowedByAllowStrings.incrementAndGet();
    }

    return true;
  }

  /**
   * <p/>
   * Applies the maximum message size.
   * </p>
   *
   * @param message The {@link DevLogMessage} message.
   *
   * @return <code>true</code> when the message is accepted.
   * <code>false</code> when the message has not passed the
   * maximum message size tests and the message should not be
   * processed any further.  Note that the message may have been
   * replaced with a truncated version or a drop message.
   *
   * @see #getMaxMessageTruncatedMessageSize()
   * @see #getMaxMessageSize()
   * @see #getMaxMessageAction()
   */
  public static boolean applyMaxMessageSize (DevLogMessage message)
  {
    /*
    The 'forced' logging condition instructs us to ignore the the size
    constraint of the message.
    */

    if (message.getToken().second.equals(DEVLOG_DEBUG_TAG_VALUE_FORCED.second))
    {
      return true;
    }

    /*
    No specification of a maximum message size implicitly enables the message.
     */

    final String strMessage = message.getMessage();

    // An empty message, the unlimited setting (-1), or a length within the limit passes unchanged.
    // A limit of 0 makes every non-empty message oversized. The limit and action are read without
    // locking.
    if (!StringUtil.isDefined(strMessage) ||
        MAX_MESSAGE_SIZE_UNLIMITED == getMaxMessageSize() ||
        strMessage.length() <= getMaxMessageSize())
    {
      return true;
    }

    /*
    The DROP facility drops the message.
     */

    if (MAX_MESSAGE_SIZE_ACTION.DROP == getMaxMessageAction())
    {
      DevLog.m_lDroppedByMaxMessage.incrementAndGet();

      return false;
    }

    /*
    The DROP_WITH_MESSAGE facility alters the message to notify that at least one message
    was dropped.
    */

    if (MAX_MESSAGE_SIZE_ACTION.DROP_WITH_MESSAGE == getMaxMessageAction())
    {
      DevLog.m_lDroppedByMaxMessage.incrementAndGet();

      // Under DROP_WITH_MESSAGE, the message is rewritten rather than removed, so it still flows
      // on to the token test and loggers.
      message.setToDroppedMessage();
    }

    /*
    The TRUNCATE facility truncates the message.
    */

    else if (MAX_MESSAGE_SIZE_ACTION.TRUNCATE == getMaxMessageAction())
    {
      DevLog.m_lTruncatedByMaxMessage.incrementAndGet();

      // Truncation uses the separate truncated size, 1024 by default. It may be larger than the
      // maximum size, in which case the result can still exceed the limit.
      message.truncateMessageToEllipsis(getMaxMessageTruncatedMessageSize());
    }

    return true;
  }

  /**
   * Internal logging method.
   * <p/>
   * Consecutive duplicate messages are counted and reported instead of being logged again.
   *
   * @param logMessage The {@link DevLogMessage} to log.
   */
  private synchronized static void log (DevLogMessage logMessage)
  {
    /*
    Evaluation of whether the current message must be blocked or not based on the
    allowing and blocking substrings.

    FORCED tokens do not get blocked by this facility.
    */

    if (!applyAllowBlockLogic(logMessage))
    {
      // Step order matters: allow/block first, then size, then tokens. A message blocked here is
      // counted even if its token is disabled, because the counters increment before the token
      // test.
      return;
    }

    /*
    Test to see if this message is too large and possibly preprocess it in an effort to lower its size.

    FORCED tokens do not participate in this facility.
    */

    if (!applyMaxMessageSize(logMessage))
    {
      // A DROP action ends processing here. DROP_WITH_MESSAGE and TRUNCATE return true with a
      // rewritten message and continue to the token test.
      return;
    }

    /*
    The token tests only apply if the FORCED token was not supplied.
    */

    if (logMessage.getToken().second.equals(DEVLOG_DEBUG_TAG_VALUE_FORCED.second) ||
        toLog(logMessage.getToken(), logMessage.getMessageClass()))
    {
      // Duplicate suppression compares against the previous accepted message using
      // DevLogMessage.equals. The allow/block and size steps have already run, so a truncated or
      // dropped-with-message rewrite is what gets compared.
      if (null != DevLog.m_lastMessage &&
          DevLog.m_lastMessage.equals(logMessage))
      {
        // The duplicate report threshold grows each time it is reached. With the defaults, the
        // first report comes after 500 repeats, the next after 750, then 1000, and so on. A new
        // distinct message resets the threshold to 500.
        if (DevLog.MAXIMUM_LAST_COUNT <= m_lLastCount)
        {
          logInternal(new DevLogMessage(
            DevLog.m_lastMessage,
            "Maximum duplicates reached: " +
            MessageFormat.format(FORMAT_STRING_DUPLICATED_TIMES, m_lLastCount)));

          // The count restarts after each "Maximum duplicates reached" report, so every report
          // covers only the repeats since the previous one.
          m_lLastCount = 0;

          DevLog.MAXIMUM_LAST_COUNT += DevLog.MAXIMUM_LAST_COUNT_INCREMENT;
        }

        // The increment runs after the threshold check, so the very first duplicate moves the
        // count from 0 to 1 without logging anything.
        m_lLastCount++;

        // A duplicate is never passed to the loggers or the cache. Only the periodic and closing
        // summaries record it.
        return;
      }

      // When a different message arrives, any pending repeats of the previous one are reported
      // first. This keeps the summary ahead of the new message in the output.
      if (0 != m_lLastCount)
      {
        logInternal(new DevLogMessage(
          DevLog.m_lastMessage,
          MessageFormat.format(FORMAT_STRING_DUPLICATED_TIMES, m_lLastCount)));
      }

      // The message becomes the new duplicate baseline only after passing every filter. Blocked or
      // dropped messages never reset the duplicate run.
      DevLog.m_lastMessage = logMessage;
      m_lLastCount = 0;
      // The escalated threshold applies only to one run of identical messages.
      DevLog.MAXIMUM_LAST_COUNT = MAXIMUM_LAST_COUNT_DEFAULT;

      logInternal(logMessage);
    }
  }

  /**
   * Formats and logs the {@link DevLogMessage} message.
   *
   * @param message The {@link DevLogMessage} message.
   */
  private static void logInternal (DevLogMessage message)
  {
    // Empty messages reach no logger and are not cached.
    if (StringUtil.isDefined(message.getMessage()))
    {
      final String strCompositeMessage = buildCompositeMessage(message);

      // Loggers are called while holding the set's lock, so a slow logger delays any thread
      // adding, replacing or reading loggers.
      synchronized (m_setLoggers)
      {
        if (!DevLog.m_setLoggers.isEmpty())
        {
          for (DevLogLogger logger : DevLog.m_setLoggers)
          {
            logger.log(strCompositeMessage);
          }
        }
      }

      // The cache holds the formatted text, including the header, not the raw message.
      addCachedMessage(strCompositeMessage);
    }
  }

  /**
   * <p/>
   * This determines if the supplied token should be log.
   * </p>
   *
   * @param token The specific {@link Duet} token.
   *
   * @return <code>true</code> when {@link DevLog} messages to this token should be logged.
   * <code>false</code> when {@link DevLog} messages to this token should not be logged.
   */
  public static boolean toLog (Duet<String, Integer> token)
  {
    return toLog(token, null);
  }

  /**
   * This determines whether to log the supplied token.
   *
   * @param token        The {@link Duet} token.
   * @param messageClass The message class.  This can be <code>null</code> if not supplied
   * or desired.
   *
   * @return <code>true</code> if the supplied token should be logged or <code>false></code> if not.
   *
   * @see #setTokens(String)
   * @see #addTokens(String)
   */
  public static boolean toLog (Duet<String, Integer> token, Class messageClass)
  {
    // Every token is disabled when tokens were never set, after resetTokens(), or when the logger
    // set is empty. In those cases the if-methods report false. The logger set is read here
    // without its lock.
    if (null != DEBUG_TOKENS && null != DevLog.BITS_TOKENS && !m_setLoggers.isEmpty())
    {
      /*
      We first test the inclusitivity set.  If it is not in there, then no.
      */

      if (!DevLog.BITS_TOKENS.get(token.second))
      {
        return false;
      }

      /*
      We handle the non-package case first as those are essentially
      single-shot tests.
      */

      if (token.second.intValue() != DEVLOG_DEBUG_TAG_VALUE_PACKAGE.second.intValue())
      {
        return true;
      }

      /*
      These are handled specially. If class was supplied, wipe out the stack and do less calculations.
      */

      if (null != messageClass)
      {
        // With a class supplied, only that class name is tested. Both UNDEFINED and FALSE mean do
        // not log.
        TernaryValue bAllowed = allowPackage(messageClass.getName());

        if (TernaryValue.TRUE == bAllowed)
        {
          return true;
        }

        return false;
      }

      /*
      If we get here, we scan the stack and walk until we find a package token that is allowed or not.
      This is what makes package logs more expensive.
      */

      StackTraceElement[] elements = new Exception("DevLog.toLog()").getStackTrace();

      for (StackTraceElement element : elements)
      {
        TernaryValue bAllowed = allowPackage(element.getClassName());

        if (TernaryValue.TRUE == bAllowed)
        {
          return true;
        }
        else if (TernaryValue.FALSE == bAllowed)
        {
          return false;
        }
      }
    }

    return false;
  }

  /**
   * Creates the formatted log message from the {@link DevLogMessage} message.
   *
   * @param message The {@link DevLogMessage} message.
   *
   * @return The composite message to log.
   */
  private static String buildCompositeMessage (DevLogMessage message)
  {
    final StackTraceElement stackElement = message.getStackElement();

    // Prepare the header section.
    StringBuilder sbReturn = new StringBuilder(256);

    // Prepare the header start component.
    sbReturn.append(DevLog.HEADER_START).append(message.getMessageClass().getSimpleName());

    if (null != stackElement)
    {
      if (StringUtil.isDefined(stackElement.getMethodName()))
      {
        sbReturn.append(".").append(stackElement.getMethodName()).append("()");
      }

      sbReturn.append(HEADER_COMPONENT_SEPARATOR).append("L").append(stackElement.getLineNumber());
    }

    sbReturn.append(HEADER_COMPONENT_SEPARATOR);

    // Add the thread name.
    sbReturn.append(message.getThreadName()).append(HEADER_COMPONENT_SEPARATOR);

    // Add the token.
    sbReturn.append(message.getToken().first).append(HEADER_COMPONENT_SEPARATOR);

    // Add the time.
    sbReturn.append("(").append(DateTimeUtil.getTime(DateTimeUtil.DF_HMSM, message.getTime())).append(")");

    sbReturn.append(HEADER_END);

    // Add the defined and valid package component.
    if (DEVLOG_DEBUG_TAG_VALUE_PACKAGE.second.equals(message.getToken().second))
    {
      // Package messages get an extra line carrying the fully qualified class name.
      sbReturn.append(PACKAGE_START).append(message.getMessageClass().getName()).append(PACKAGE_END);
    }

    // Add the trailing message text.
    sbReturn.append(message.getMessage().trim()).append("\n");

    // Return the composition.
    return sbReturn.toString();
  }

  /**
   * This builds the BitSet of the active tokens.
   *
   * @param lAllTokens   The list of all tokens.
   * @param lDebugTokens The debugging tokens.
   *
   * @return The resultant BitSet of the token set.
   */
  private static BitSet setBitSet (List<Duet<String, Integer>> lAllTokens, Set<String> lDebugTokens)
  {
    // Index 0 is never used by a token.
    final BitSet bits = new BitSet(256);

    if (lDebugTokens.contains(DevLog.DEVLOG_DEBUG_TAG_VALUE_ALL.first))
    {
      // BitSet.set(from, to) excludes the upper bound, so "all" sets indexes 0 through 254.
      bits.set(0, DevLog.DEVLOG_DEBUG_TAG_MAXIMUM_BIT_INDEX);

      /*
      Package is excluded from this blanket set as it requires that the
      packages be defined for the inclusion to apply.
      */

      bits.clear(DevLog.DEVLOG_DEBUG_TAG_VALUE_PACKAGE.second);
    }

    // Explicit names run after "all", so "all,!debug" enables everything but debug. The "!name"
    // entries are stored with the operator prefix by parseTokens, which is what the else branch
    // matches.
    for (Duet<String, Integer> tuple : lAllTokens)
    {
      if (lDebugTokens.contains(tuple.first))
      {
        // When both "x" and "!x" are present, the plain name wins because it is tested first.
        bits.set(tuple.second);
      }
      else if (lDebugTokens.contains(DEVLOG_DEBUG_TAG_NOT_OPERATOR + tuple.first))
      {
        bits.clear(tuple.second);
      }
    }

    return bits;
  }

  /**
   * This parses the tokens and applies the specified package testing for inclusion
   * and exclusion from that set.
   *
   * @param strTokens        The delimited raw list of tokens.
   * @param setTokens        The log token set.  This collects both allowed and not-allowed package tokens.
   * @param setPackages      The log package token set.  This collects allowed package tokens.
   * @param setPackagesNot   The log not package token set.  This collects not-allowed package tokens.
   */
  private static void parseTokens (String strTokens,
                                   Set<String> setTokens,
                                   Set<String> setPackages,
                                   Set<String> setPackagesNot)
  {
    final List<String> lUnknown = new ArrayList<String>();
    final List<String> lUnknownPackages = new ArrayList<String>();
    // Entries are comma-separated and trimmed. For example, " info , !debug, package:com.x" yields
    // the entries "info", "!debug" and "package:com.x".
    final List<String> lSplit = StringUtil.fromSingleString(strTokens, ",", true);

    for (String strRaw : lSplit)
    {
      final String strTrimmed = strRaw.trim();

      boolean bPackageNot = false;
      String strToken = strTrimmed;

      /*
      Test for a leading NOT operator.
       */

      if (strToken.startsWith(DEVLOG_DEBUG_TAG_NOT_OPERATOR))
      {
        bPackageNot = true;
        // The leading "!" is stripped only for matching against known names. For non-package
        // tokens, the stored value keeps the "!" so setBitSet can clear the bit.
        strToken = strToken.substring(DEVLOG_DEBUG_TAG_NOT_OPERATOR.length());
      }

      /*
      A package token carries the package name after the separator; invalid
      package names are reported.
      */

      if (strToken.startsWith(DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first + DEVLOG_PACKAGE_SEPARATOR))
      {
        String strPackage = strToken.substring(DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first.length() +
                                               DEVLOG_PACKAGE_SEPARATOR.length());

        // Package names may hold only alphanumerics, as StringUtil defines them, plus '.'.
        // Anything else is reported as an invalid package and ignored.
        if (StringUtil.isAlphaNumericPlus(strPackage, new char[]{'.'}))
        {
          // Both included and excluded packages enable the package token itself. An exclusion-only
          // list therefore still turns the bit on, but allowPackage returns UNDEFINED while the
          // include set is empty.
          setTokens.add(DEVLOG_DEBUG_TAG_VALUE_PACKAGE.first);

          if (bPackageNot)
          {
            setPackagesNot.add(strPackage);
          }
          else
          {
            setPackages.add(strPackage);
          }
        }
        else
        {
          lUnknownPackages.add(strTrimmed);
        }

        // Package entries never fall through to the known-token lookup.
        continue;
      }

      /*
      We test against all known tokens until we find it.
      */

      boolean found = false;

      for (Duet<String, Integer> token : ALL_TOKENS)
      {
        if (token.first.equals(strToken))
        {
          found = true;
          // The trimmed entry is stored, including any "!" prefix, not the bare token name.
          setTokens.add(strTrimmed);

          break;
        }
      }

      /*
      We didn't find the candidate so it goes to the unknown group for later
      processing.
      */

      if (!found)
      {
        // Unknown names are reported to the system log file and otherwise ignored. They never
        // abort the parse.
        lUnknown.add(strTrimmed);
      }
    }

    if (!lUnknown.isEmpty())
    {
      systemLogInvalidTokens(lUnknown);
    }

    if (!lUnknownPackages.isEmpty())
    {
      systemLogInvalidPackages(lUnknownPackages);
    }
  }

  /**
   * This determines whether a class instance is allowed for logging
   * or not.
   * <p/>
   *
   * @param strPackageToTest The specific package of interest.  Note that
   *                         the package does not exclude the class name.
   *
   * @return Undefined when this cannot be determined, True when it can
   * and False when it cannot.
   *
   * @see #DEBUG_PACKAGES
   * @see #DEBUG_PACKAGES_NOT
   */
  private static TernaryValue allowPackage (String strPackageToTest)
  {
    if (null != DEBUG_PACKAGES)
    {
      // Exclusions are ignored when no include package is set, so the result is UNDEFINED.
      if (!DEBUG_PACKAGES.isEmpty() &&
          StringUtil.isDefined(strPackageToTest))
      {
        /*
        We first test to determine if this package can be
        excluded explicitly.
        */

        for (String strPackageNot : DEBUG_PACKAGES_NOT)
        {
          // Matching is a plain string prefix test on the full class name. An exclusion of "com.a"
          // therefore also excludes "com.ab.X". Exclusions are checked before inclusions, so an
          // exclusion wins when both match.
          if (strPackageToTest.startsWith(strPackageNot))
          {
            return TernaryValue.FALSE;
          }
        }

        /*
        We next test if this package is supposed to be included.
        */

        for (String strPackage : DEBUG_PACKAGES)
        {
          // Inclusion is the same prefix test. The first matching entry in set iteration order
          // answers, but any match gives the same TRUE result.
          if (strPackageToTest.startsWith(strPackage))
          {
            return TernaryValue.TRUE;
          }
        }
      }
    }

    return TernaryValue.UNDEFINED;
  }

  /**
   * Converts the DevLog configuration components to a JSON format.
   *
   * @return The DevLog configuration components.
   */
  public static String toJson () throws IOException
  {
    Map<String, Object> mapConfig = new HashMap<String, Object>();

    mapConfig.put(TAG_CACHED_MESSAGE_MAXIMUM, getCachedMessageCount());
    // The cache size and duplicate counters are read without their locks, so under concurrent
    // logging the values are a loose snapshot.
    mapConfig.put(TAG_CACHED_MESSAGE_COUNT, DevLog.m_lCachedMessages.size());
    mapConfig.put(TAG_DUPLICATE_MESSAGE_MAXIMUM, DevLog.MAXIMUM_LAST_COUNT);
    mapConfig.put(TAG_DUPLICATE_MESSAGE_COUNT, DevLog.m_lLastCount);
    mapConfig.put(TAG_BLOCKED_BY_BLOCKSTRINGS, DevLog.m_lBlockedByBlockStrings.get());
    mapConfig.put(TAG_BLOCKED_BY_ALLOWSTRINGS, DevLog.m_lBlockedByAllowStrings.get());
    mapConfig.put(TAG_ALLOWED_BY_ALLOWSTRINGS, DevLog.m_lAllowedByAllowStrings.get());
    mapConfig.put(TAG_DROPPED_BY_MAXMESSAGESIZE, DevLog.m_lDroppedByMaxMessage.get());
    mapConfig.put(TAG_TRUNCATED_BY_MAXMESSAGESIZE, DevLog.m_lTruncatedByMaxMessage.get());

    synchronized (m_setLoggers)
    {
      if (!DevLog.m_setLoggers.isEmpty())
      {
        final List<String> l = new ArrayList<String>();

        for (DevLogLogger logger : DevLog.m_setLoggers)
        {
          l.add(logger.getClass().getName());
        }

        mapConfig.put(TAG_LOGGERS, l);
      }
    }

    synchronized (DevLog.m_lBlockStrings)
    {
      if (!DevLog.m_lBlockStrings.isEmpty())
      {
        final List<String> lTemp = new ArrayList<String>();

        for (String str : DevLog.m_lBlockStrings)
        {
          // Each allow or block string is JSON-encoded individually before the whole map is
          // serialised.
          lTemp.add(JSONUtils.toJSON(str));
        }

        mapConfig.put(TAG_BLOCKSTRINGS, lTemp);
      }
    }

    synchronized (DevLog.m_lAllowStrings)
    {
      if (!DevLog.m_lAllowStrings.isEmpty())
      {
        final List<String> lTemp = new ArrayList<String>();

        for (String str : DevLog.m_lAllowStrings)
        {
          lTemp.add(JSONUtils.toJSON(str));
        }

        mapConfig.put(TAG_ALLOWSTRINGS, lTemp);
      }
    }

    // The token sets are null after resetTokens().
    if (null != DevLog.DEBUG_TOKENS && !DevLog.DEBUG_TOKENS.isEmpty())
    {
      final List<String> l = new ArrayList<String>();

      for (String token : DevLog.DEBUG_TOKENS)
      {
        l.add(token);
      }

      mapConfig.put(TAG_TOKENS, l);
    }

    if (null != DevLog.DEBUG_PACKAGES && !DevLog.DEBUG_PACKAGES.isEmpty())
    {
      final List<String> l = new ArrayList<String>();

      for (String strToken : DevLog.DEBUG_PACKAGES)
      {
        l.add(strToken);
      }

      mapConfig.put(TAG_PACKAGES, l);
    }

    if (null != DevLog.DEBUG_PACKAGES_NOT && !DevLog.DEBUG_PACKAGES_NOT.isEmpty())
    {
      final List<String> l = new ArrayList<String>();

      for (String strToken : DevLog.DEBUG_PACKAGES_NOT)
      {
        l.add(strToken);
      }

      mapConfig.put(TAG_NOTPACKAGES, l);
    }

    return new CFGGeneric(mapConfig).toJson();
  }

  /**
   * This writes the supplied string to the {@link DevLog} system history
   * log file: <b><tt>DevLog.log</tt></b> by default.
   *
   * @param strMessage The message to write.
   */
  private static void devLogSystemLog (String strMessage)
  {
    if (StringUtil.isDefined(strMessage))
    {
      String strDevLogHome = null;
      RandomAccessFile file = null;

      // Handle the DevLog system property and environment variable home property.
      strDevLogHome = System.getProperty(DevLogConstants.DEVLOG_HOME_SYSTEM_PROPERTY);

      if (!StringUtil.isDefined(strDevLogHome))
      {
        strDevLogHome = System.getenv(DevLogConstants.DEVLOG_HOME_SYSTEM_PROPERTY);
      }

      // If the value is undefined or ".", set it to the local path.
      if (!StringUtil.isDefined(strDevLogHome) || ".".equals(strDevLogHome))
      {
        // A missing home or "." resolves to the current working directory.
        strDevLogHome = new File(".").getAbsolutePath();
      }

      // Compute the filename and correct if undefined.
      String strDevLogFilename = System.getProperty(DevLogConstants.DEVLOG_LOG_FILENAME_SYSTEM_PROPERTY);

      if (!StringUtil.isDefined(strDevLogFilename))
      {
        strDevLogFilename = System.getenv(DevLogConstants.DEVLOG_LOG_FILENAME_SYSTEM_PROPERTY);
      }

      // Only a null name falls back to DevLog.log. An empty name from the environment is kept as
      // is.
      if (null == strDevLogFilename)
      {
        strDevLogFilename = LOG_FILENAME;
      }

      // Prepare the message.
      strMessage = strMessage.trim();

      // Terminate the message with a newline.
      StringBuilder sb = new StringBuilder(strMessage).append("\n");

      // Append to the file; failures are reported to stdout and otherwise ignored.
      try
      {
        File f = new File(strDevLogHome + File.separator + strDevLogFilename);
        // Opening with "rw" creates the file if it is absent. Seeking to the end appends to it
        // rather than overwriting.
        file = new RandomAccessFile(f, "rw");
        file.seek(file.length());
        // writeBytes keeps only the low byte of each char, so characters outside the single-byte
        // range are not preserved.
        file.writeBytes(sb.toString());
        file.close();
      }
      catch (Exception e)
      {
        // Write failures are printed to stdout and never propagate, so logging setup cannot fail
        // because of the system log.
        System.out.println("Unable to log to the DevLog system logger:\n" + e.toString());
      }
      finally
      {
        if (null != file)
        {
          try
          {
            // The file may already have been closed in the try block. A second close of a
            // RandomAccessFile has no effect.
            file.close();
          }
          catch (Exception e)
          {
            // This is a non-critical failure.
          }
        }
      }
    }
  }

  /**
   * This logs the fact that an instance has been instantiated.
   *
   * @param systemProperties The system properties, references and messages.
   */
  private static void systemLogRegisterInstance (Map<String, String> systemProperties)
  {
    StringBuilder sb = new StringBuilder("[Registration]: ").append(DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");

    if (null != systemProperties)
    {
      // HashMap order means warnings may appear in any order.
      Set<String> lProps = systemProperties.keySet();

      for (String strProp : lProps)
      {
        String strPropMessage = systemProperties.get(strProp);

        sb.append(StringUtil.getSpaces(1)).append("System Property: ").append(strProp).append(":").append("\n");
        sb.append(StringUtil.getSpaces(2)).append(strPropMessage).append("\n");
      }
    }

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the specific command-line token information.
   *
   * @param strRequestedTokens     The requested tokens.
   * @param lResultantTokens       The resultant tokens.
   */

  private static void systemLogSetTokens (String strRequestedTokens, Collection<String> lResultantTokens)
  {
    StringBuilder sb = new StringBuilder("[Set Tokens]: ").append(DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Requested Tokens:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(strRequestedTokens).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Resultant Tokens:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(StringUtil.toSingleString(lResultantTokens, ", ")).append(
      "\n");

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the specific command-line token information.
   *
   * @param strRequestedTokens The requested tokens.
   * @param lTokens            The resultant tokens.
   */

  private static void systemLogAddTokens (String strRequestedTokens, Collection<String> lTokens)
  {
    StringBuilder sb = new StringBuilder("[Add Tokens]: ").append(DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Requested Tokens:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(strRequestedTokens).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Resultant Tokens:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(StringUtil.toSingleString(lTokens, ", ")).append("\n");

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the specific reset of the tokens.
   */

  private static void systemLogResetTokens ()
  {
    StringBuilder sb = new StringBuilder("[Reset Tokens]: ").append(DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the addition of a {@link DevLogLogger} instance in the system log.
   *
   * @param logger The logger.
   */
  private static void systemLogAddLogger (DevLogLogger logger)
  {
    if (null != logger)
    {
      StringBuilder sb = new StringBuilder("[Add Logger]: ").append(DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
        "\n");

      sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
      sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
      sb.append(StringUtil.getSpaces(1)).append("Logger Class:").append("\n");
      sb.append(StringUtil.getSpaces(2)).append(logger.getClass().getName()).append("\n");

      devLogSystemLog(sb.toString());
    }
  }

  /**
   * This logs the addition of a bootstrap message in the system log.
   *
   * @param messageClass The message class.
   * @param strMessage   The logged message.
   */
  private static void systemLogBootstrapMessage (Class messageClass, String strMessage)
  {
    if (StringUtil.isDefined(strMessage))
    {
      StringBuilder sb = new StringBuilder("[Bootstrap Message]: ").append(
        DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
        "\n");

      sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
      sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
      sb.append(StringUtil.getSpaces(1)).append("Message Class:").append("\n");
      // messageClass must be non-null whenever the message is defined.
      sb.append(StringUtil.getSpaces(2)).append(messageClass.getName()).append("\n");
      sb.append(StringUtil.getSpaces(1)).append("Message Length:").append("\n");
      sb.append(StringUtil.getSpaces(2)).append(strMessage.length()).append("\n");

      devLogSystemLog(sb.toString());
    }
  }

  /**
   * This logs the flush of the bootstrap messages in the system log.
   *
   * @param iCount The count flushed.
   */
  private static void systemLogFlushBootstrapMessage (int iCount)
  {
    StringBuilder sb = new StringBuilder("[Flush Bootstrap Message(s)]: ").append(
      DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Count:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(iCount).append("\n");

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the fact that unknown tokens have been found in the configuration.
   *
   * @param lUnknown The unknown tokens.
   */
  private static void systemLogInvalidTokens (List<String> lUnknown)
  {
    StringBuilder sb = new StringBuilder("[Invalid Tokens]: ").append(
      DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Count:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(lUnknown.size()).append("\n");

    if (!lUnknown.isEmpty())
    {
      sb.append(StringUtil.getSpaces(1)).append("Tokens:").append("\n");

      for (String strTemp : lUnknown)
      {
        sb.append(StringUtil.getSpaces(2)).append(strTemp).append("\n");
      }
    }

    devLogSystemLog(sb.toString());
  }

  /**
   * This logs the fact that unknown packages have been found in the configuration.
   *
   * @param lUnknown The unknown packages.
   */
  private static void systemLogInvalidPackages (List<String> lUnknown)
  {
    StringBuilder sb = new StringBuilder("[Invalid Packages]: ").append(
      DateTimeUtil.getCurrentTime(DateTimeUtil.DF_MDHMSM)).append(
      "\n");

    sb.append(StringUtil.getSpaces(1)).append("Instance Id:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(DevLog.getId()).append("\n");
    sb.append(StringUtil.getSpaces(1)).append("Count:").append("\n");
    sb.append(StringUtil.getSpaces(2)).append(lUnknown.size()).append("\n");

    if (!lUnknown.isEmpty())
    {
      sb.append(StringUtil.getSpaces(1)).append("Packages:").append("\n");

      for (String strTemp : lUnknown)
      {
        sb.append(StringUtil.getSpaces(2)).append(strTemp).append("\n");
      }
    }

    devLogSystemLog(sb.toString());
  }

}
