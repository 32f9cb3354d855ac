package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.driver.configuration.Filter;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilterEntry;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * StackFilterConfiguration represents an object to encapsulate a stack filter
 * configuration.
 *
 * <p>Stack filters may be either white-list filters or black-list filters.
 * White-list filters will block the formatting and logging events except when
 * an entry in the filter list matches an entry in the current call stack
 * hierarchy (i.e., "Allow (package, [class], [method]) entries).
 * Black-list filters will block the formatting and logging events when an entry
 * in the filter list matches an entry in the current call stack
 * hierarchy (i.e., "Deny (package, [class], [method]) entries).</p>
 */
public class StackFilterConfiguration implements HasBuildString
{
  /**
   * The lower-case forms let keys such as "stackwhitefilter1" match; a mixed-case key like
   * "StackWHITEFilter" still does not.
   */
  public static final String  WHITELIST_PFX = "StackWhiteFilter";
  private static final String WHITELIST_PFX_LC = WHITELIST_PFX.toLowerCase();
  public static final String  BLACKLIST_PFX = "StackBlackFilter";
  private static final String BLACKLIST_PFX_LC = BLACKLIST_PFX.toLowerCase();
  public static final String  ELEMENT_SEPARATOR = ":";

  // Meta Data Constants
  public static final String  MD_KEY_STACKFILTERS                   = "DriverSpecific:StackFilters.{$LOGGERNUMBER}",
                              MD_KEY_STACKFILTERS_COUNT             = "Count",
                              MD_KEY_STACKFILTERS_TYPE              = "Type",
                              MD_KEY_STACKFILTERS_TYPE_VALUE_BLACK  = "Black",
                              MD_KEY_STACKFILTERS_TYPE_VALUE_WHITE  = "White",
                              MD_KEY_STACKFILTERS_PACKAGE           = "Package",
                              MD_KEY_STACKFILTERS_CLASS             = "Class",
                              MD_KEY_STACKFILTERS_METHOD            = "Method";

  /**
   * List of filter entries.
   */
  private final Collection<StackFilterListEntry>  m_cFilterList;

  /**
   * Run-state value indicating whether these filters are white-list filters (if
   * {@code false} or black-list filters (if {@code true}).
   */
  private final boolean m_bFilterIsBlack;

  /**
   * Value used to indicate that a given package, class and/or method name is in
   * the call stack AND it should allow logging to occur.
   */
  public static final boolean ALLOW = true;

  /**
   * Value used to indicate that a given package, class and/or method name is in
   * the call stack AND it should deny logging from occurring.
   */
  public static final boolean DENY = false;

  /**
   * Default constructor.
   *
   * @param f If {@code null}, {@code m_bFilterIsBlack} will be {@code true}
   *          and {@link #evaluate()} will always return {@code true}.
   */
  public StackFilterConfiguration(
      final StackFilter f)
  {
    // A null filter yields an empty black-list, which evaluate() turns into "always log".
    Collection<StackFilterListEntry> c;
    Filter.Type type;

    if (null != f)
    {
      // Entries are copied into new StackFilterListEntry objects so this configuration holds its
      // own list.
      c = new ArrayList<>(f.getFilterEntries().size());
      for (StackFilterEntry _entry : f.getFilterEntries())
        c.add(new StackFilterListEntry(_entry));
      type = f.getType();
    }
    else
    {
      c = Collections.emptyList();
      type = Filter.Type.BLACKLIST;
    }

    m_cFilterList = c;
    m_bFilterIsBlack = Filter.Type.BLACKLIST == type;
  }

  /**
   * Return a {@code StackFilter} instance based on the supplied
   * {@code configurationMap}. Any error or warning messages will be added as
   * construction messages to the provided {@code constructionTrackable}.
   *
   * @param configurationMap            configuration map
   * @param constructionTrackable       (optional) construction message tracker
   * @return for convenience
   */
  public static StackFilter fromMap(
      final Map<? extends String, ? extends String> configurationMap,
      final HasConstructionMessages constructionTrackable)
  {
    // First, build two collections of filter entries - one for white-lists
    // and one for black-lists. Each filter entry must be in
    // the format of <package>:<class>:<method> (class name and method
    // name are optional).
    //
    // Only one stack filter type may be enabled in a single configuration.
    // If both are found, disable ALL stack filters and add a construction
    // message indicating such.
    Collection<StackFilterListEntry> cWhite = new ArrayList<>(),
                                     cBlack = new ArrayList<>();

    // Every key starting with either prefix counts, so "StackWhiteFilterA" and "StackWhiteFilterB"
    // add two separate white entries.
    for (String _sKey : configurationMap.keySet())
    {
      if (_sKey.startsWith(WHITELIST_PFX)    ||
          _sKey.startsWith(BLACKLIST_PFX)    ||
          _sKey.startsWith(WHITELIST_PFX_LC) ||
          _sKey.startsWith(BLACKLIST_PFX_LC))
      {
        final String sEntry = configurationMap.get(_sKey);
        if (StringUtil.isDefined(sEntry))
        {
          // Empty tokens are skipped by StringTokenizer, so "pkg::method" yields package "pkg" and
          // class "method", not a method with no class.
          StringTokenizer st = new StringTokenizer(
              sEntry, ELEMENT_SEPARATOR, false);
          String sPackage = null, sClass = null, sMethod = null;

          // Tokens past the third are ignored, so "a:b:c:d" keeps only "a", "b" and "c".
          if (st.hasMoreTokens())
            sPackage = st.nextToken();
          if (st.hasMoreTokens())
            sClass = st.nextToken();
          if (st.hasMoreTokens())
            sMethod = st.nextToken();

          // A value with no package token (for example ":::") adds no entry at all.
          if (StringUtil.isDefined(sPackage))
          {
            final StackFilterListEntry sfle
                = new StackFilterListEntry(sPackage, sClass, sMethod);
            // Any key that is not a white prefix must be a black prefix here, because the outer
            // test admitted only those four prefixes.
            if (_sKey.startsWith(WHITELIST_PFX) ||
                _sKey.startsWith(WHITELIST_PFX_LC))
              cWhite.add(sfle);
            else
              cBlack.add(sfle);
          }
        }
      }
    }

    // If a mixture of both white stack filters and black stack filters are
    // found, then all stack filters will be disabled and a construction error
    // will be recorded.
    if (!CollectionUtil.isEmpty(cWhite) && !CollectionUtil.isEmpty(cBlack))
    {
      if (null != constructionTrackable)
        constructionTrackable.addConstructionError(
            "Both white stack filter and black stack filter entries exist at " +
            "the same time. Only one filter type may be used at a time. Both " +
            "white and black filter entries have been disabled.");
      // Both lists are emptied, so the code below takes the empty branch and returns a black type
      // with no entries, which always allows logging.
      cWhite = cBlack = Collections.emptyList();
    }

    // Finally, determine the type of the filter collection that will be
    // returned.
    final Collection<?extends StackFilterEntry> collection;
    final Filter.Type type;

    if (0 != cWhite.size())
    {
      // A white stack filter takes precedence over a black stack filter.
      // (This should never occur based on the previous validation).
      collection = cWhite;
      type = Filter.Type.WHITELIST;
    }
    else if (0 != cBlack.size())
    {
      collection = cBlack;
      type = Filter.Type.BLACKLIST;
    }
    else
    {
      // If no white stack filter or black stack filter entries have been
      // specified, the resulting collection of stack filter entries will be
      // empty and therefore the filter evaluation should always allow logging
      // to occur.
      collection = Collections.emptyList();
      // The empty case is marked black so that evaluate() returns true for it; marking it white
      // would block all logging.
      type = Filter.Type.BLACKLIST;
    }

    // Collectively, return all resulting information in an anonymous inner
    // class.
    return new StackFilter()
      {
        @Override
        public Filter.Type getType()
        { return type; }

        @Override
        public Collection<?extends StackFilterEntry> getFilterEntries()
        { return collection; }
      };
  }

  /**
   * Copy constructor.
   *
   * @param sfc configuration to copy
   */
  public StackFilterConfiguration(
      final StackFilterConfiguration sfc)
  {
    // The list is copied, while the entries themselves are shared, since they are immutable.
    m_cFilterList = new ArrayList<>(sfc.getFilters());
    m_bFilterIsBlack = sfc.isBlackFilter();
  }

  // // // / / / / / / / / / / / / / / / / / / / /
  // // // Getters
  // // // / / / / / / / / / / / / / / / / / / / /

  /**
   * Get the collection of {@code StackFilterListEntry} objects. If no
   * {@code StackFilterListEntry} objects exist, the returned value will be
   * {@code null} or empty.
   *
   * @return filter list entries.
   */
  public Collection<StackFilterListEntry> getFilters()
  { return m_cFilterList; }

  /**
   * Return {@code true} if the stack filters set exists.
   *
   * @return {@code true} or {@code false}
   */
  public boolean existsFilters()
  {
    Collection<StackFilterListEntry> cText = getFilters();
    return null != cText && !cText.isEmpty();
  }

  /**
   * Return {@code true} if this filter is a black list filter or {@code false}
   * if this filter is a white filter which uses a white list.
   *
   * @return whether this is a black filter
   */
  public boolean isBlackFilter()
  { return m_bFilterIsBlack; }

  /**
   * Return {@code true} if this filter is a white list filter or
   * {@code false} if this filter is a black filter which uses a black list.
   *
   * @return {@code true} or {@code false}
   */
  public boolean isWhiteFilter()
  { return !m_bFilterIsBlack; }

  // // // / / / / / / / / / / / / / / / / / / / /
  // // // Filter Evaluation method
  // // // / / / / / / / / / / / / / / / / / / / /

  /**
   * Return {@code true} if logging should occur, based on whether any filter
   * entry matches the current call stack.
   *
   * @return {@code true} or {@code false}
   */
  public boolean evaluate()
  {
    Collection<StackFilterListEntry> c = getFilters();

    // If the filter list is empty, it will not have an impact on logging
    // with respect to the call stack.
    if (CollectionUtil.isEmpty(c))
      return isBlackFilter();

    // Black-list defaults: a match denies and no match allows; the white branch swaps both.
    boolean bAllow = DENY, bDeny = ALLOW;
    if (isWhiteFilter())
    {
      bAllow = ALLOW;
      bDeny = DENY;
    }

    // Walk each entry and if the entry exists in the call stack, return the
    // appropriate value.
    for (StackFilterListEntry _e : c)
    {
      // The first matching entry decides the result; the order of entries changes nothing because
      // every match gives the same answer.
      if (StackUtil.isInCallStack(
              _e.getPackage(), _e.getClassName(), _e.getMethod()))
        return bAllow;
    }

    return bDeny;
  }

  /**
   * Add meta data information to the provided {@code mdMap} for any additional
   * information collected overall during instantiation which is not collected
   * by super-class instances.
   *
   * @param mdMap meta data destination
   */
  public void populateMonitorData(
      final Map<String, Object> mdMap)
  {
    mdMap.put(MD_KEY_STACKFILTERS + "." + MD_KEY_STACKFILTERS_TYPE,
              isBlackFilter() ? MD_KEY_STACKFILTERS_TYPE_VALUE_BLACK
                              : MD_KEY_STACKFILTERS_TYPE_VALUE_WHITE);
    if (!existsFilters())
    {
      mdMap.put(MD_KEY_STACKFILTERS + "." +
                MD_KEY_STACKFILTERS_COUNT,
                "0");
      return;
    }

    Collection<StackFilterListEntry> c = getFilters();
    // The count is stored as an Integer here but as the string "0" in the empty case, so readers
    // of this key see both types.
    mdMap.put(MD_KEY_STACKFILTERS + "." + MD_KEY_STACKFILTERS_COUNT, c.size());
    int i = 0;

    for (StackFilterListEntry sfle : c)
    {
      // Entries are numbered from 0 in iteration order; class and method keys are written only
      // when defined.
      mdMap.put(MD_KEY_STACKFILTERS + "." +
                i + "." +
                MD_KEY_STACKFILTERS_PACKAGE,
                "" + sfle.getPackage());

      if (StringUtil.isDefined(sfle.getClassName()))
        mdMap.put(MD_KEY_STACKFILTERS + "." +
                  i + "." +
                  MD_KEY_STACKFILTERS_CLASS,
                  "" + sfle.getClassName());
      if (StringUtil.isDefined(sfle.getMethod()))
        mdMap.put(MD_KEY_STACKFILTERS + "." +
                  i + "." +
                  MD_KEY_STACKFILTERS_METHOD,
                  "" + sfle.getMethod());

      // Increment the entry number for the next iteration.
      ++i;
    }
  }

  // // // / / / / / / / / / / / / / / / / / / / /
  // // // Object method overrides
  // // // / / / / / / / / / / / / / / / / / / / /

  @Override
  public int hashCode()
  {
    int h = 0;
    h = HashCodeUtil.hash(h, isBlackFilter());
    // Hashing both flags adds no information, since one is always the negation of the other; it is
    // kept in step with equals.
    h = HashCodeUtil.hash(h, isWhiteFilter());
    return HashCodeUtil.hashIgnoreOrder(h, getFilters());
  }

  @Override
  public boolean equals(
      final Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof StackFilterConfiguration))
      return false;

    final StackFilterConfiguration sfc = (StackFilterConfiguration) obj;

    return isBlackFilter() == sfc.isBlackFilter() &&
           isWhiteFilter() == sfc.isWhiteFilter() &&
           CollectionUtil.equalsIgnoreOrder(getFilters(), sfc.getFilters());
  }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indent)
  {
    StringUtil.toStringSimpleClass(sb, this, indent);

    StringUtil.toString(sb, "Is Black Filter", Boolean.valueOf(isBlackFilter()), indent + 1);
    if (null != getFilters())
    {
      sb.append(StringUtil.getSpaces(indent + 1))
        .append("Filter List:\n");
      StringUtil.toString(sb, getFilters(), indent + 2);
    }

    return sb;
  }

  @Override
  public final String toString()
  { return buildString(new StringBuilder(), 0).toString(); }

  /**
   * Help for understanding stack filters.
   *
   * @return help
   */
  public static String getHelp()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("\n--STACK FILTERS--\n")
      .append("  Stack Filters include or exclude log entries by examining the run-time stack trace\n")
      .append("  and determining if execution is located in any \"filterable\" code locations.\n")
      .append("  Each Stack Filter entry includes a Java package, class, and method name that will\n")
      .append("  be either included (White List) or excluded (Black List).\n")
      .append("  To configure Stack Filters create one or more name-value pair(s) with the following format:\n")
      .append("  The \"name\" will be one of:\n")
      .append("     ").append(StackFilterConfiguration.WHITELIST_PFX).append("[Any Unique Suffix]\n")
      .append("     ").append(StackFilterConfiguration.BLACKLIST_PFX).append("[Any Unique Suffix]\n")
      .append("   The suffix in the name allows for the existance of multiple Stack Filter definitions in\n")
      .append("   the same configuration map.\n")
      .append("  The \"value\" will have the following format:\n")
      .append("   \"javaPackageName").append(StackFilterConfiguration.ELEMENT_SEPARATOR).append("javaClassName").append(StackFilterConfiguration.ELEMENT_SEPARATOR).append("javaMethodName\". The Java package name\n")
      .append("   is required. The Java class name and the Java method name are optional. However,\n")
      .append("   to specify a Java method name, the Java class name must be provided. White List Filters\n")
      .append("   OR Black List Stack Filters may be configured, but not both at the same time.\n");

    return sb.toString();
  }

}
