package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents the {@code <cacheConfig/>} element in the receiver's configuration
 */
public class CacheFileHelper
implements HasBuildString, CanAppend
{
    /** Attribute name for the {@code cachePath} */
    private static final String ATTR_CACHE_FILESYSTEM_PATH = "cachePath";

    /** Attribute name for the {@code cacheFileUniqueId} */
    private static final String ATTR_CACHE_FILE_UNIQUE_ID = "cacheFileUniqueId";

    /** Attribute name for the {@code meanCacheSize} */
    private static final String ATTR_MEAN_CACHE_SIZE = "meanCacheSize";

    /** Attribute name for the {@code maxCacheSize} */
    private static final String ATTR_MAX_CACHE_SIZE = "maxCacheSize";

    /** Attribute name for the {@code cacheSizeLimitAction} */
    private static final String ATTR_CACHE_SIZE_LIMIT_ACTION = "cacheSizeLimitAction";

    /** Monitor data: holds the value for the mean cache size */
    public static final String MD_KEY_CACHECONFIG_MEANCACHESIZE = "DriverSpecific:CacheMeanSize";

    /** Monitor data: holds the current, maxiumum cache size */
    public static final String MD_KEY_CACHECONFIG_MAXCACHESIZE = "DriverSpecific:CacheMaximumSize";

    /** Monitor Data: Holds the path of the cache file */
    public static final String MD_KEY_CACHECONFIG_CACHEFILE_PATH = "DriverSpecific:CacheFilePath";

    /** Monitor Data: Holds the value that makes the cacheFile unique across multiple instances */
    public static final String MD_KEY_CACHECONFIG_CACHEFILE_UNIIQUEID = "DriverSpecific:CacheFileUniqueId";

    /** Monitor data: holds the action to take when the maximum cache size is reached */
    public static final String MD_KEY_CACHECONFIG_CACHE_SIZELIMIT_ACTION = "DriverSpecific:CacheSizeLimitAction";


    //
    // Default values.
    //


    /** Default value for the {@link #getMeanCacheSize()} */
    public static final long MEAN_CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;

    /** Default value for the {@link #getMaxCacheSize()} */
    public static final long MAX_CACHE_SIZE_DEFAULT = 20 * 1024 * 1024;

    /** Default value for the {@link #getCacheSizeLimitAction()} */
    public static final CacheSizeLimitAction CACHE_SIZELIMIT_ACTION_DEFAULT = CacheSizeLimitAction.DROP;


    //
    // Members.
    //


    private long                 m_lMeanCacheSize;
    /**
     * Always positive after construction, since every constructor goes through the setter that
     * replaces values of zero or less.
     */
    private long                 m_lMaxCacheSize;
    private CacheSizeLimitAction m_eCacheSizeLimitAction;
    private String               m_strCacheFileUniqueId;
    private String               m_strCacheFilePath;
    /**
     * True only when the id came from the time-based generator rather than configuration; equals
     * depends on it.
     */
    private boolean              m_bCacheFileUniqueIdRandomGenerated = false;

    /**
     * Empty ctor that creates a default cache configuration.
     *
     */
    public CacheFileHelper()
    {
        // Zero is not a valid size, so both setters substitute their defaults: 10 MiB mean and 20
        // MiB maximum.
        setMeanCacheSize(0);
        setMaxCacheSize(0);
        // The null is replaced with DROP by the setter. No unique id is set here, so the id stays
        // null and the random flag stays false.
        setCacheSizeLimitAction((CacheSizeLimitAction) null);
    }

    /**
     * Copy ctor.
     * 
     * @param  cfgCacheArgs  the cache configuration instance from which data is copied
     */
    public CacheFileHelper(final CacheFileHelper cfgCacheArgs)
    {
        // Copies the id and flag directly instead of calling setCacheFileUniqueId, so a generated
        // id is kept as is rather than regenerated.
        setMeanCacheSize(cfgCacheArgs.getMeanCacheSize());
        setMaxCacheSize(cfgCacheArgs.getMaxCacheSize());
        setCacheSizeLimitAction(cfgCacheArgs.getCacheSizeLimitAction());
        m_bCacheFileUniqueIdRandomGenerated = cfgCacheArgs.getCacheFileUniqueIdRandomGenerated();
        m_strCacheFileUniqueId = cfgCacheArgs.getCacheFileUniqueId();
        setCacheFilePath(cfgCacheArgs.getCacheFilePath());
    }

    /**
     * Construction using values in a configuration element.
     * 
     * @param  elmCacheConfig  non-<code>null</code> {@code <cacheConfig/>} element
     */
    public CacheFileHelper(final Element elmCacheConfig, final HasConstructionMessages problems)
    {
        // Sizes of zero or less read from the element fall back to the defaults through the
        // setters.
        setMeanCacheSize(XMLUtil.getLongSuffixedAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_MEAN_CACHE_SIZE, MEAN_CACHE_SIZE_DEFAULT));
        setMaxCacheSize(XMLUtil.getLongSuffixedAttributeNS(elmCacheConfig,  Namespace.NULL, ATTR_MAX_CACHE_SIZE, MAX_CACHE_SIZE_DEFAULT));
        setCacheSizeLimitAction(XMLUtil.getEnumAttributeNS(elmCacheConfig,  Namespace.NULL, ATTR_CACHE_SIZE_LIMIT_ACTION, CACHE_SIZELIMIT_ACTION_DEFAULT));
        // A missing or empty attribute makes the setter generate a time-based id and mark it as
        // generated.
        setCacheFileUniqueId(XMLUtil.getAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_CACHE_FILE_UNIQUE_ID));
        setCacheFilePath(XMLUtil.getAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_CACHE_FILESYSTEM_PATH));
    }

    /**
     * The problems argument is not used here.
     */
    public CacheFileHelper(final CacheFileHelper cacheFileHelperInstance, final HasConstructionMessages problems)
    {
        setMeanCacheSize(cacheFileHelperInstance.getMeanCacheSize());
        setMaxCacheSize(cacheFileHelperInstance.getMaxCacheSize());
        setCacheSizeLimitAction(cacheFileHelperInstance.getCacheSizeLimitAction());
        // A null id in the source makes the setter generate a new one. The flag is then
        // overwritten from the source on the next line, so it ends up matching the source even if
        // an id was just generated.
        setCacheFileUniqueId(cacheFileHelperInstance.getCacheFileUniqueId());
        m_bCacheFileUniqueIdRandomGenerated = cacheFileHelperInstance.getCacheFileUniqueIdRandomGenerated();
        setCacheFilePath(cacheFileHelperInstance.getCacheFilePath());
}

    // <cacheConfig/> data.


    /**
     * Returns the desired average cache size (in bytes).
     * 
     * @return  a value of at least 1
     */
    public long getMeanCacheSize()
    {
        return m_lMeanCacheSize;
    }


    /**
     * Sets the desired average cache size (in bytes).
     * 
     * @param  lMeanCacheSize  a value of at least 1 but silently resolving to {@link #MEAN_CACHE_SIZE_DEFAULT} if not
     */
    public void setMeanCacheSize(final long lMeanCacheSize)
    {
        // Example: -5 or 0 becomes 10485760; 1 stays 1.
        m_lMeanCacheSize = (lMeanCacheSize > 0) ? lMeanCacheSize : MEAN_CACHE_SIZE_DEFAULT;
    }


    /**
     * Returns the desired maximum cache size (in bytes).
     * 
     * @return  a value of at least 1
     */
    public long getMaxCacheSize()
    {
        return m_lMaxCacheSize;
    }


    /**
     * Sets the desired maximum cache size (in bytes).
     * 
     * @param  lMaxCacheSize  a value of at least 1 but silently resolving to {@link #MAX_CACHE_SIZE_DEFAULT} if not
     */
    public void setMaxCacheSize(final long lMaxCacheSize)
    {
        m_lMaxCacheSize = (lMaxCacheSize > 0) ? lMaxCacheSize : MAX_CACHE_SIZE_DEFAULT;
    }


    /**
     * Returns the action to take once the cache file reaches the maximum allowed size.
     * 
     * @return  the non-<code>null</code> action, {@link #CACHE_SIZELIMIT_ACTION_DEFAULT}
     *           if the action set was <code>null</code>
     */
    public CacheSizeLimitAction getCacheSizeLimitAction()
    {
        return m_eCacheSizeLimitAction;
    }


    /**
     * Sets the action to take once the cache file reaches the maximum allowed size.
     * 
     * @param  eCacheSizeLimitAction  the action to take; a <code>null</code> reference is
     *                                 silently replaced with the default value of {@link #CACHE_SIZELIMIT_ACTION_DEFAULT}
     */
    public void setCacheSizeLimitAction(final CacheSizeLimitAction eCacheSizeLimitAction)
    {
        // The getter therefore never returns null once a constructor has run.
        m_eCacheSizeLimitAction = (eCacheSizeLimitAction != null) ? eCacheSizeLimitAction : CACHE_SIZELIMIT_ACTION_DEFAULT;
    }


    /**
     * Returns the value that makes a cacheFile unique across multiple instances of this framework
     *
     * @return the appropriate cacheFileUniqueId or a randomly generated unique id, if
     *         cacheFileUniqueId is not defined
     */
    public String getCacheFileUniqueId()
    {
        // Null only for an instance built with the no-argument constructor; every other
        // constructor sets the id through the setter or copies it from another instance.
        return m_strCacheFileUniqueId;
    }

    /**
     * Sets the cacheFileUniqueIdString
     *
     * @param strCacheFileUniqueIdString - value provided in the configuration. this could be null
     */
    public void setCacheFileUniqueId(final String strCacheFileUniqueIdString)
    {
        /*
         * Desired cacheFileUniqueId is specified in the configuration else we generate a Unique Id.
         */
        m_bCacheFileUniqueIdRandomGenerated = false;
        m_strCacheFileUniqueId = strCacheFileUniqueIdString;
        if (!StringUtil.isDefined(m_strCacheFileUniqueId))
        {
            m_strCacheFileUniqueId = RandomUtil.generateTimeBasedId(false);
            m_bCacheFileUniqueIdRandomGenerated = true;
        }
    }

    /**
     * Returns whether the cacheFileUniqueIdString has been randomly generated.
     *
     * @return true, if it is randomly generated, meaning, user has not provided one.
     */
    public boolean getCacheFileUniqueIdRandomGenerated()
    {
        return m_bCacheFileUniqueIdRandomGenerated;
    }



    /**
     * Returns the path to use for the cache file (this may be <code>null</code>, empty or not defined).
     *
     * @return  the configured path without validation as to whether it is a usable file system path,
     *          possibly <code>null</code>, empty or not otherwise defined
     */
    public String getCacheFilePath()
    {
        return m_strCacheFilePath;
    }

    /**
     * Sets the path to use for the cache file (this may be <code>null</code> or empty).
     *
     * @param  strCacheFilePath  the cache file path
     */
    public void setCacheFilePath(final String strCacheFilePath)
    {
        m_strCacheFilePath = strCacheFilePath;
    }


    /**
     * Returns a location on the filesystem to store files generated due to the cache configuration,
     * creating the directories if needed.
     *
     * @return  a non-<code>null</code> file if the configured cache path is defined or
     *          <code>null</code> otherwise
     * @throws CoreInitializationException  if the directories could not be created
     */
    public File getCacheFileDirectory() throws CoreInitializationException
    {
        File filCachePath = null;

        // An undefined path means no cache directory; the result is null and nothing is created.
        if (StringUtil.isDefined(getCacheFilePath()))
        {
            filCachePath = new File(getCacheFilePath());
            // isDirectory is checked first so an existing directory is used without calling
            // mkdirs. mkdirs fails if the path names an existing file.
            if (!filCachePath.isDirectory() && !filCachePath.mkdirs())
            {
                throw new CoreInitializationException(new LoggableMessage("Unable to create directories in cache file path " + getCacheFilePath(), Level.SEVERE));
            }
        }

        return filCachePath;
    }


    //
    // Configuration value validation
    //


    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefItem[] {
        new AttrDefString(ATTR_CACHE_FILESYSTEM_PATH, Required.REQUIRED),
        new AttrDefString(ATTR_CACHE_FILE_UNIQUE_ID),
        new AttrDefLong(ATTR_MEAN_CACHE_SIZE,  1, Long.MAX_VALUE).defaultValue(MEAN_CACHE_SIZE_DEFAULT),
        new AttrDefLong(ATTR_MAX_CACHE_SIZE,   1, Long.MAX_VALUE).defaultValue(MAX_CACHE_SIZE_DEFAULT),
        new AttrDefEnum<CacheSizeLimitAction>(ATTR_CACHE_SIZE_LIMIT_ACTION, CacheSizeLimitAction.DROP).defaultValue(CACHE_SIZELIMIT_ACTION_DEFAULT)
    });

    /**
     * Adds the configuration item(s) for the receiver to the definition list.
     *
     * @param  lstNewItems  the growable list of {@link ValidationItem} instances describing
     *                      the receiver as a named validation item;
     *                      note that the effect of the call is to modify this argument;
     *                      the argument will not be altered if <code>null</code>
     *
     * @return the list received as an argument after augmentation with the
     *         receiver's set of configuration parameters
     */
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> lstNewItems)
    {
        if (lstNewItems != null)  lstNewItems.addAll(VALIDATION_DEFINITIONS);

        return lstNewItems;
    }


    //
    // Implementing CanAppend.
    //


    /**
     * Implementing {@link CanAppend#append(Node)}.
     * 
     * @param  nodParent  the node to which the receiver's data is copied as attributes
     * 
     * @return  the received node as an {@link Element}, or <code>null</code> if it is not of
     *          type {@link Node#ELEMENT_NODE}
     */
    @Override
    public Element append(final Node nodParent)
    {
        Element elmCacheConfig = null;

        if (nodParent.getNodeType() == Node.ELEMENT_NODE)
        {
            elmCacheConfig = (Element) nodParent;

            // Undefined strings are omitted so that reading the element back falls to the defaults
            // and generation instead of empty values.
            if (StringUtil.isDefined(getCacheFilePath()))          XMLUtil.setAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_CACHE_FILESYSTEM_PATH,  getCacheFilePath());
            if (StringUtil.isDefined(getCacheFileUniqueId()))      XMLUtil.setAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_CACHE_FILE_UNIQUE_ID,    getCacheFileUniqueId());
            // Sizes are written in suffixed form, matching the suffixed reader used by the element
            // constructor.
            XMLUtil.setSuffixedAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_MEAN_CACHE_SIZE,       getMeanCacheSize());
            XMLUtil.setSuffixedAttributeNS(elmCacheConfig, Namespace.NULL, ATTR_MAX_CACHE_SIZE,        getMaxCacheSize());
            XMLUtil.setAttributeNS(elmCacheConfig,         Namespace.NULL, ATTR_CACHE_SIZE_LIMIT_ACTION, getCacheSizeLimitAction());
        }

        return elmCacheConfig;
    }


    //
    // Monitor data.
    //


    /**
     * Collects data important to monitoring (adds items to the monitoring map) that is relevant to these parameters.
     *
     * @param  mapCollected  the map of collected data for logging
     */
    public void populateMonitorData(final Map<String,Object> mapCollected)
    {
        mapCollected.put(MD_KEY_CACHECONFIG_MEANCACHESIZE, getMeanCacheSize());
        mapCollected.put(MD_KEY_CACHECONFIG_MAXCACHESIZE, getMaxCacheSize());
        mapCollected.put(MD_KEY_CACHECONFIG_CACHEFILE_PATH, getCacheFilePath());
        mapCollected.put(MD_KEY_CACHECONFIG_CACHEFILE_UNIIQUEID, getCacheFileUniqueId());
        // Writes the lowercase XML form, for example "drop", rather than the enum constant name.
        mapCollected.put(MD_KEY_CACHECONFIG_CACHE_SIZELIMIT_ACTION, getCacheSizeLimitAction().toXml());
    }


    //
    // Implementing equals(Object).
    //

    @Override
    public int hashCode()
    {
        // Must stay consistent with equals: any field compared there by plain value must be
        // hashed here too.
        int hash = 0;

        hash = HashCodeUtil.hash(hash, getMeanCacheSize());
        hash = HashCodeUtil.hash(hash, getMaxCacheSize());
        hash = HashCodeUtil.hash(hash, getCacheFilePath());
        // generated ids compare as equal to each other and may equal a configured id, so no id affects the hash
        hash = HashCodeUtil.hash(hash, (String) null);
        hash = HashCodeUtil.hash(hash, getCacheSizeLimitAction());

        return hash;
    }

    /**
     * Two generated ids count as equal, because neither reflects a user setting. A generated id
     * against a configured one compares the actual strings.
     */
    private boolean uniqueIdEquals(final CacheFileHelper other)
    {
        if(this.getCacheFileUniqueIdRandomGenerated() && other.getCacheFileUniqueIdRandomGenerated())
        {
            // Both have been randomly generated, which means the user has not configured it. Hence return true.
            return true;
        }
        return StringUtil.areReferencesEqual(this.getCacheFileUniqueId(), other.getCacheFileUniqueId());
    }

    @Override
    public boolean equals(final Object other)
    {
        boolean isEqual = false;

        if      (this == other)                      isEqual = true;
        else if (other instanceof CacheFileHelper)
        {
            final CacheFileHelper cfgOther = (CacheFileHelper) other;

            // Sizes, path, id and action all take part, so two configurations that differ only in
            // generated ids are equal.
            isEqual = (getMeanCacheSize() == cfgOther.getMeanCacheSize())  &&
                      (getMaxCacheSize()  == cfgOther.getMaxCacheSize())   &&
                      (StringUtil.areReferencesEqual(getCacheFilePath(), cfgOther.getCacheFilePath()))  &&
                      uniqueIdEquals(cfgOther) &&
                      (getCacheSizeLimitAction() == cfgOther.getCacheSizeLimitAction());
        }

        return isEqual;
    }


    //
    // Implementing HasBuildString.
    //


    /**
     * Implementing {@link HasBuildString#buildString(StringBuilder, int)}.
     * 
     * @param  sbString  the non-<code>null</code>, receiver to which output will be appended
     * @param  iIndent   the indent to apply to all lines beyond the first
     * 
     * @return  the received {@link StringBuilder} instance in order to support call chaining
     */
    @Override
    public StringBuilder buildString(final StringBuilder sbString, final int iIndent)
    {
        StringUtil.toStringSize(sbString, "Mean cache size",  getMeanCacheSize(), iIndent);
        StringUtil.toStringSize(sbString, "Maximum cache size",    getMaxCacheSize(), iIndent);
        StringUtil.toString(sbString,     "Cache file path",        getCacheFilePath(), iIndent);
        StringUtil.toString(sbString,     "Cache file unique identifier", getCacheFileUniqueId(), iIndent);
        StringUtil.toString(sbString,     "Cache size limit action",  getCacheSizeLimitAction(), iIndent);

        return sbString;
    }


    /**
     * Returns the output of {@link #buildString(StringBuilder, int)} with no indent.
     * 
     * @see  #buildString(StringBuilder, int)
     * 
     * @return  a non-<code>null</code> human-readable {@link String} representation of the receiver
     */
    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }


} // end of class CacheFileHelper
