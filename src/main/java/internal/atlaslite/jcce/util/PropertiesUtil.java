package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

//=====================================================================================================================
public class PropertiesUtil 
{
    /**
     * Retrieves properties that result from a prefix filter.
     * @param properties Source properties.
     * @param prefix Prefix filter.
     * @return Filtered values produced by prefix.
     */
    public static Collection<String> getProperties( final Properties properties , final String prefix )
    {
        // Values are collected in key-set order, which Properties does not define, so callers must
        // not rely on the order of the returned values.
        List<String> results = new ArrayList<String>();
        
        for ( Object key : properties.keySet() )
        {
            // Non-String keys put in through the Map API are skipped rather than causing a
            // ClassCastException.
            if (key instanceof String)
            {
                String keyStr = (String)key;
                
                if ( keyStr.startsWith( prefix ) )
                {
                    // getProperty returns null when the stored value is not a String, so such
                    // entries are dropped.
                    String value = properties.getProperty( keyStr );
                    if ( null != value )
                    {
                        results.add( value );
                    }
                }
            }
        }
        
        return results;
    }
    
    /**
     * Gets properties with the given prefix.
     * @param properties Properties to filter.
     * @param prefix Prefix.
     * @return The properties the properties whose keys started with the prefix.  Guaranteed to be non-null (but can be empty).
     */
    public static Properties getPrefixedProperties( final Properties properties , final String prefix )
    {
        Properties results = new Properties();
        
        for ( Map.Entry<Object, Object> entry : properties.entrySet() )
        {
            // Unlike getProperties, non-String keys and values are kept here by converting them
            // with toString.
            if ( (null != entry.getKey()) && (entry.getKey().toString().startsWith( prefix )) && (null != entry.getValue()) )
            {
                results.setProperty( entry.getKey().toString() , entry.getValue().toString() );
            }
        }
        
        return results;
    }
    
    /**
     * Get a property value.
     * @param properties Source properties (optional).
     * @param key Property key.
     * @param defaultValue The default value to return if 'properties' is null or if the property isn't found.
     * @return The property value.
     */
    public static String getProperty( final Properties properties , final String key , final String defaultValue  )
    {
        // When properties is null the default is returned as given, without the notEmpty
        // conversion applied below.
        String s = defaultValue;
        
        if ( null != properties )
        {
            s = properties.getProperty( key , defaultValue );
            // A key that is present but not defined by StringUtil.isDefined (for example, empty)
            // also falls back to the default.
            if ( !StringUtil.isDefined(s) )
            {
                s = StringUtil.notEmpty(defaultValue);
            }
        }
        
        return s;
    }
    
    /**
     * Get a boolean property.
     * @param properties Source properties (optional).
     * @param key Property key.
     * @param defaultValue The default value to return if 'properties' is null or if the property isn't found.
     * @return The property value.
     */
    public static boolean getBooleanProperty( final Properties properties , final String key ,  boolean defaultValue )
    {
        boolean result = defaultValue;
        
        if ( null != properties )
        {
            String value = properties.getProperty( key );
            if ( StringUtil.isDefined(value) )
            {
                 // Boolean.parseBoolean gives true only for "true" in any case; any other defined
                 // text, such as "yes", gives false rather than the default.
                 result = Boolean.parseBoolean( value );
            }
        }
        
        return result;
    }
    
    /**
     * Get an integer property.
     * @param properties Source properties (optional).
     * @param key Property key.
     * @param defaultValue The default value to return if 'properties' is null or if the property isn't found.
     * @return The property value.
     */
    public static int getIntegerProperty( final Properties properties , final String key ,  int defaultValue )
    {
        int result = defaultValue;
        
        if ( null != properties )
        {
            String value = properties.getProperty( key );
            if ( StringUtil.isDefined(value) )
            {
                try
                {
                    // Text that does not parse, or overflows int (for example "3000000000"),
                    // leaves the default in place.
                    result = Integer.parseInt( value );
                }
                catch ( NumberFormatException e )
                {
                    // ignore
                }
            }
        }
        
        return result;
    }
    
    /**
     * Get a long property.
     * @param properties Source properties (optional).
     * @param key Property key.
     * @param defaultValue The default value to return if 'properties' is null or if the property isn't found.
     * @return The property value.
     */
    public static long getLongProperty( final Properties properties , final String key ,  long defaultValue )
    {
        long result = defaultValue;
        
        if ( null != properties )
        {
            String value = properties.getProperty( key );
            if ( StringUtil.isDefined(value) )
            {
                try
                {
                    // Text that does not parse, or overflows long, leaves the default in place.
                    result = Long.parseLong( value );
                }
                catch ( NumberFormatException e )
                {
                    // ignore
                }
            }
        }
        
        return result;
    }
    
    /**
     * Merges one object with another.
     *  @param source Source properties.
     * @param dest Destination properties.
     * @param overwriteExistingValues If true the target properties will receive all values; if false the target properties will only get elements
     *                                not currently set in the target properties.
     */
    @SuppressWarnings( "unchecked" )
    public static void mergeProperties( final Properties source , final Properties dest , boolean overwriteExistingValues )
    {
        if ( (null != source) && (null != dest) )
        {
            // propertyNames also walks the defaults chain of source, so inherited names are copied
            // too.
            Enumeration<String> iterator = (Enumeration<String>)source.propertyNames();
            while( iterator.hasMoreElements() )
            {
                String propName = iterator.nextElement();
                
                // A null Properties.get() indicates no existing value; anything else is considered an existing value.
                if ( overwriteExistingValues || (null == dest.get( propName ) ) )
                {
                    // With inherited names, source.get returns null because get does not consult
                    // defaults, so getProperty is used to resolve them through the chain.
                    Object value = source.get( propName );
                    if ( null == value )
                    {
                        value = source.getProperty( propName );
                    }
                    if ( null != value )
                    {
                        dest.put( propName , value );
                    }
                }
            }
        }
    }
    
    /**
     * Combines two properties objects as a non-destructive op; bothc collections are unharmed, and a new properties
     *  object is returned.
     * @param a Source properties a.
     * @param b Source properties b.
     * @return A merged object containing values from both 'a' and 'b' properties object.
     */
    public static Properties combineProperties( final Properties a , final Properties b )
    {
        Properties result = new Properties();
        if ( null != a ) {
        	// Entries of b are put after those of a, so b wins when both hold the same key;
        	// defaults chains of either are not carried over.
        	result.putAll( a );
        }
        if ( null != b ) {
        	result.putAll( b );
        }
        return result;
    }
    
    /**
     * Convert a properties instance to a string representation.
     * @param properties Source properties.
     * @param kvSeparator String to insert between each key-value.
     * @param entrySeparator Strong to insert between each entry.
     * @return Resultant string.
     */
    @SuppressWarnings( "unchecked" )
    public static String toStringProperties( final Properties properties , final String kvSeparator , final String entrySeparator )
    {
        StringBuilder sb = new StringBuilder();
        
        // propertyNames includes names from the defaults chain, but get does not see those, so
        // getProperty is used for them.
        Enumeration<String> iter = (Enumeration<String>)properties.propertyNames();
        while( iter.hasMoreElements() )
        {
            String propertyName  = iter.nextElement();
            
            Object value         = properties.get( propertyName );
            if ( null == value )
            {
                value = properties.getProperty( propertyName );
            }
            // Non-String values are shown only by their simple class name, for example
            // "[Integer]".
            String stringValue  = value instanceof String ? (String)value : "[" + value.getClass().getSimpleName() + "]";
            
            // The entry separator is appended after every entry, including the last.
            sb.append( propertyName ).append( kvSeparator ).append( stringValue ).append( entrySeparator );
        }
        
        return sb.toString();
    }
    
    /**
     * Get an "HasBuildString" representation of a properties object.
     * @param properties Source.
     * @return The string.
     */
    @SuppressWarnings("unchecked") 
    public static HasBuildString toBuildString( final Properties properties )
    {
        if ( null == properties )
        {
            return new HasBuildString() 
            {
                @Override
                public StringBuilder buildString( StringBuilder sb , int indentLevel) 
                {
                    return sb;
                }};
                
        }
        
        return new HasBuildString() 
        {
            @Override
            public StringBuilder buildString( StringBuilder bld , int indentLevel) 
            {
                // Names from the defaults chain are listed too; getProperty resolves them through
                // the chain.
                for ( String name : Collections.list( (Enumeration<String>)properties.propertyNames() ) )
                {
                    bld.append( StringUtil.getSpaces(indentLevel+1) ).append( name ).append( ": " ).append( properties.getProperty( name ) ).append( "\n" );
                }
                
                return bld; 
            }
        };
    }
    
    /**
     * Copies a properties object.  Keys and key-related hash data are shared across collections (but sets of values are disjoint).
     * @param properties Source properties (optional).
     * @return A shallow copy of the source, or null if null is provided.
     */
    public static Properties copy( final Properties properties )
    {
        Properties result = null;
        
        if ( null != properties )
        {
            result = new Properties();
            // Keys and values are shared by reference with the source; the defaults chain is not
            // copied.
            result.putAll( properties );
        }
        
        return result;
    }
    
    /**
     * Parses a list of space-delimited name-value pairs of the form "-Dname=value".
     * @param mspStyleString Space delimited name-value.  Parsing is fault tolerable and attempts to make what it can from what it's given.
     * @return Parsed NV pairs.  Not null.
     */
    public static Map<String,String> parseCommandLineStyleArguments( final String mspStyleString )
    {
        Map<String,String> nvPairs = new HashMap<String,String>();
        
        if ( StringUtil.isDefined( mspStyleString ) )
        {
            // Example: "-Da=1 -Db=2" gives the entries "a=1 " and "b=2", and after trimming the
            // pairs a→1 and b→2.
            List<String> dashEntries = StringUtil.divideString( mspStyleString, "-D", false );
            for ( String dashEntry : dashEntries )
            {
                if ( dashEntry != null )
                {
                    dashEntry = dashEntry.trim();
                    
                    if ( StringUtil.isDefined( dashEntry ) )
                    {
                        List<String> equalsParts = StringUtil.divideString( dashEntry, "=", false );
                        // Entries with no "=", or with more than one, are dropped whole.
                        if ( 2 == equalsParts.size() )
                        {
                            String n = equalsParts.get( 0 );
                            String v = equalsParts.get( 1 );
                            
                            if ( (null != n) && (null != v) )
                            {
                                n = n.trim();
                                v = v.trim();
                                
                                if ( StringUtil.isDefined( n ) && StringUtil.isDefined( v ) )
                                {
                                    // A later duplicate name replaces the earlier value.
                                    nvPairs.put( n , v );
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return nvPairs;
    }
    
    private static String DASH_D = "-D";
    private static String EQUALS = "=";
    
    /**
     * Creates a command-line-style space-delimited string of name-value pairs; e.g., "-Dname1=value1 -Dname2=value2"
     * @param properties Source property set.
     * @return The command-line-style string
     */
    public static String toCommandLineStyleArguments( final Properties properties )
    {
        StringBuilder sb = new StringBuilder();
        
        if ( null != properties )
        {
            // stringPropertyNames includes defaults and skips non-String entries, so the output
            // never contains a "[Type]" placeholder.
            for ( String name : properties.stringPropertyNames() )
            {
                if ( 0 != sb.length() )
                {
                    sb.append( " " );
                }
                
                String value = properties.getProperty( name );
                
                // Names and values are written unquoted, so spaces or "-D" inside them will not
                // parse back with parseCommandLineStyleArguments.
                sb.append( DASH_D ).append( name ).append( EQUALS ).append( value );
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Creates a command-line-style space-delimited string of name-value pairs; e.g., "-Dname1=value1 -Dname2=value2"
     * @param map Source map.
     * @return The command-line-style string
     */
    public static String toCommandLineStyleArguments( final Map<String,String> map )
    {
        StringBuilder sb = new StringBuilder();
        
        if ( null != map )
        {
            for ( String name : map.keySet() )
            {
                if ( 0 != sb.length() )
                {
                    sb.append( " " );
                }
                
                String value = map.get( name );
                
                // Unlike the Properties overload, a null value here is written as the text "null".
                sb.append( DASH_D ).append( name ).append( EQUALS ).append( value );
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Replaces a single key (and the associated value) with an alternate string.
     * @param value Input value.
     * @param key Key to replace.
     * @param replaceValue Replacement value.
     * @return Resulting value, or the input value if the key is not found.
     * @throws Exception If the target key isn't found, and the exception is non-null throw it.
     */
    public static String replaceProperty( final String value , final String key , final String replaceValue , final Exception rtException ) throws Exception
    {
        String outVal               = value;
        
        int    target               = -1;
        List<Integer> allPossibles  = new ArrayList<Integer>();
        // value and key must be non-null; an empty key would make this loop never end, because the
        // search position would not advance.
        int    fromIndex            = value.indexOf( key ); // find first match

        while ( -1 != fromIndex )
        {
            allPossibles.add( fromIndex );
            // The search resumes after the whole match, so overlapping occurrences are not
            // recorded.
            fromIndex = value.indexOf( key, fromIndex + key.length() );
        }
        
        List<Character> delimiterPrefix = new ArrayList<Character>();
        delimiterPrefix.add( '\n' );
        delimiterPrefix.add( '\r' );
        
        List<Character> equalsList          = new ArrayList<Character>();
        equalsList.add( '=' );
        
        List<Character> delimiterPostfix    = new ArrayList<Character>();
        delimiterPostfix.add( '\n' );
        delimiterPostfix.add( '\r' );
        
        // Prefix means what's to the left of the target index.
        // Postfix means what's to the right of the target index.
        if ( !allPossibles.isEmpty() )
        {
            for ( Integer targetIndex : allPossibles )
            {
                // Check left.
                boolean leftCheck   = StringUtil.prefixedBy(  value , targetIndex , true , true , null  , delimiterPrefix );
                
                // Check right.
                boolean rightCheck  = StringUtil.postfixedBy( value , targetIndex + key.length() - 1 , true , true , delimiterPostfix , equalsList );
                
                if ( leftCheck && rightCheck  )
                {
                    target = targetIndex;
                    // Only the first qualifying occurrence is replaced.
                    break;
                }
            }
        }
        
        if ( -1 == target )
        {
            if ( null != rtException )
            {
                // When no line qualifies and no exception is given, the input is returned
                // unchanged.
                throw rtException;
            }
        }
        else
        {
            Duet<Integer,Integer> lineBounds = StringUtil.getLineBounds( value , target , StandardCharsets.UTF_8 , StringUtil.LineBoundDirection.RIGHT );
            if ( (-1 != lineBounds.first) && (-1 != lineBounds.second) )
            {
                // Substitute in location.
                String leftValue        = value.substring( 0 , lineBounds.first );
                outVal                  = leftValue + replaceValue;
                
                // Retrieve rightish.
                String rightValue       = value.substring( lineBounds.second + 1 );
                
                // Join values
                outVal                  = outVal + rightValue;
            }
        }
        
        return outVal;
    }
}
//=====================================================================================================================
