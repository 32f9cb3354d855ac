/*
 * Holds one java.util.logging Level for a logger configuration, along with a fallback default, and
 * moves it to and from the XML attribute "level", monitor data and validation rules. Text is
 * resolved first by Level.parse and then by a case-ignoring table of log4j names, so "WARN"
 * becomes WARNING and "DEBUG" becomes FINER. Every constructor stores the default first and seeds
 * the level with it, so a missing or unreadable value leaves the default in place. Equality,
 * hashing and the printed form look only at the current level.
 */
package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.collections.ComparatorArrayList;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefConstant;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LogLevelHelper implements HasBuildString,CanAppend
    {public static final Map<? extends String,? extends Level> LOG4J_TO_JAVA_UTIL;
    public static final Collection<? extends String> ALLOWABLE_LEVELS;
    public static final String LOG_LEVEL_ATTRIBUTE_XML_NAME="level";
    public static final Level DEFAULT_LEVEL;
    public static final String MD_KEY_LOG_LEVEL="Level";

    static
        {LOG4J_TO_JAVA_UTIL=
            CollectionUtil.finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                         CollectionUtil.newEntry("OFF",Level.OFF),
                         CollectionUtil.newEntry("ALL",Level.ALL),
                         CollectionUtil.newEntry("FATAL",Level.SEVERE),
                         CollectionUtil.newEntry("ERROR",Level.SEVERE),
                         CollectionUtil.newEntry("WARN",Level.WARNING),
                         CollectionUtil.newEntry("INFO",Level.INFO),
                         CollectionUtil.newEntry("DEBUG",Level.FINER),
                         CollectionUtil.newEntry("TRACE",Level.FINEST));
        // Lists every name accepted in the XML attribute: the standard java.util.logging names
        // plus the log4j aliases. It is held with the case-ignoring comparator and handed to the
        // validation rule.
        ALLOWABLE_LEVELS=
            new ComparatorArrayList<>(StringUtil.CASE_IGNORE_COMPARATOR,
                                      CollectionUtil.finalCollection(new String[]{Level.OFF.toString(),
                                                      Level.ALL.toString(),
                                                      Level.SEVERE.toString(),
                                                      Level.WARNING.toString(),
                                                      Level.INFO.toString(),
                                                      Level.CONFIG.toString(),
                                                      Level.FINE.toString(),
                                                      Level.FINER.toString(),
                                                      Level.FINEST.toString(),
                                                      "FATAL","ERROR","WARN",
                                                      "DEBUG","TRACE"}));
        DEFAULT_LEVEL=Level.OFF;
    }

    private final Level m_defaultLevel;
    private Level m_level;

    public static Level levelFromString(String level)
        {return levelFromString(level,DEFAULT_LEVEL);}

    /**
     * Unreadable text falls back to defaultValue. The exception is thrown only when defaultValue
     * is null, so the one-argument overload, which passes OFF, never throws.
     */
    public static Level levelFromString(String level,Level defaultValue)
        throws IllegalArgumentException
        {Level levelParsed=null;
        // Level.parse takes standard names and numeric values such as "800" (INFO). The log4j
        // table is consulted only after Level.parse rejects the text.
        if(StringUtil.isDefined(level))
            {try{levelParsed=Level.parse(level);}
            catch(IllegalArgumentException e)
                {levelParsed=LOG4J_TO_JAVA_UTIL.get(level);}}
        if(levelParsed==null)
            {if(defaultValue==null)
                {throw(new IllegalArgumentException("Unrecognized Log Level: \""+
                                                   (level)+"\"."));}
            else
                {levelParsed=defaultValue;}}
        return(levelParsed);}

    public LogLevelHelper(String level)
        {this(level,DEFAULT_LEVEL);}

    public LogLevelHelper(String level,Level defaultLevel)
        {this(defaultLevel);
        setLevel(defaultLevel);
	// A bad string is swallowed here, so the level set on the line above stays in effect.
	try{setLevel(level);}
	catch(IllegalArgumentException ignored){}}

    public LogLevelHelper(Element loggerElement,HasConstructionMessages messages)
        {this(loggerElement,DEFAULT_LEVEL,messages);}

    public LogLevelHelper(Element loggerElement,Level defaultLevel,HasConstructionMessages messages)
        {this(defaultLevel);
        setLevel(defaultLevel);
        // The attribute is read with no namespace, under the name from getXmlAttributeName, which
        // subclasses may override.
        String attr=XMLUtil.getAttributeNS(loggerElement,Namespace.NULL,getXmlAttributeName());
        // A missing attribute is reported only as information and a malformed one as a warning.
        // messages may be null, and in every case the default level is kept.
        if(!StringUtil.isDefined(attr))
            {if(null!=messages)
                {messages.addConstructionInformation("No explicitly-specified log level. Using default "+
                                                     "value: \""+getDefaultLevel()+"\"");}}
        else{try{setLevel(attr);}
            catch(IllegalArgumentException ex)
                {if(null!=messages)
                    {messages.addConstructionWarning(ex.getMessage());}}}}

    public LogLevelHelper(LogLevelHelper copy)
        {m_defaultLevel=copy.getDefaultLevel();
        setLevel(copy.getLevel());}

    public LogLevelHelper(Level defaultLevel)
        {m_defaultLevel=(defaultLevel!=null)?(defaultLevel):(DEFAULT_LEVEL);
        setLevel(defaultLevel);}

    public LogLevelHelper()
        {this(DEFAULT_LEVEL);}

    protected String getXmlAttributeName()
        {return(LOG_LEVEL_ATTRIBUTE_XML_NAME);}

    public Level getDefaultLevel()
        {return(m_defaultLevel);}

    public Level getLevel()
        {return(m_level);}

    /**
     * Null resets the level to this instance's default rather than clearing it.
     */
    public void setLevel(Level level)
        {m_level=(level!=null)?(level):(getDefaultLevel());}

    /**
     * Text that fails StringUtil.isDefined leaves the current level untouched. A name that neither
     * Level.parse nor the log4j table knows raises IllegalArgumentException, and m_level is not
     * changed.
     */
    private void setLevel(String level)
        {if(StringUtil.isDefined(level))
            {try{try{m_level=Level.parse(level);}
                catch(IllegalArgumentException ex)
                    {Level mapped=LOG4J_TO_JAVA_UTIL.get(level);
                    if(mapped==null)
                        {throw(new IllegalArgumentException());}
                    m_level=mapped;}}
            catch(NullPointerException | IllegalArgumentException ex)
                {throw(new IllegalArgumentException("Unrecognized Log Level: \""+level+"\". "+
                                                    "Using default: \""+DEFAULT_LEVEL+"\""));}}}

    @Override
    public Element append(Node parent)
        {Element rv=null;
        // A parent that is not an element is left alone and null is returned.
        if(parent.getNodeType()==Node.ELEMENT_NODE)
            {rv=(Element)parent;
            // The attribute is written only when the level differs from the default, so reading
            // the element back with the same default yields the same level.
            if(getLevel()!=getDefaultLevel())
                {XMLUtil.setAttributeNS(rv,
                                Namespace.NULL,
                                getXmlAttributeName(),
                                getLevel().toString());}}
        return(rv);}

    public void populateMonitorData(Map<String,Object> map)
        {map.put(MD_KEY_LOG_LEVEL,getLevel().toString());}

    /**
     * Adds one attribute rule listing ALLOWABLE_LEVELS, with this instance's default as its
     * default value. A null collection is returned as null with nothing added.
     */
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> possible)
        {if(null!=possible)
            {possible.add(new AttrDefConstant(getXmlAttributeName(),ALLOWABLE_LEVELS).defaultValue(getDefaultLevel().toString()));}
        return(possible);}

    @Override
    public int hashCode()
        {return(HashCodeUtil.hash(0,getLevel()));}

    /**
     * Two helpers are equal when they hold the same Level object, whatever their defaults; this
     * matches hashCode, which also uses only the level.
     */
    @Override
    public boolean equals(Object obj)
        {boolean rv=this==obj;
        if(!rv&&obj instanceof LogLevelHelper)
            {LogLevelHelper rhs=(LogLevelHelper)obj;
            rv=getLevel()==rhs.getLevel();}
        return(rv);}

    @Override
    public StringBuilder buildString(StringBuilder buf,int indent)
        {StringUtil.toString(buf,"Level",getLevel().toString(),indent);
        return(buf);}

    /**
     * Declared final, so subclasses change the printed form through buildString.
     */
    @Override
    public final String toString()
        {StringBuilder buf=new StringBuilder();
        buildString(buf,0);
        return(buf.toString());}}
