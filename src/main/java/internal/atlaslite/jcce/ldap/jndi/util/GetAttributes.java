package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.encoding.EncodingUtil;
import internal.atlaslite.jcce.encoding.HasEncodingDefinition;
import internal.atlaslite.jcce.ldap.jndi.JNDIException;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HexUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * This utility provides support methods for retrieveing attribute
 * data from the directory and from object names in the directory. It
 * provides decoding of attribute data according to 
 * some specific scheme(s). 
 */
public class GetAttributes
{
	/**
	 * retrieve a single-value string attribute
	 * 
	 * @param attributes collection of directory entry attributes
	 * @param attrname name of attribute being retrieved
	 * @return string value of attribute or null
	 */
	public static String getStringAttr(Attributes attributes,
		String attrname)
	throws JNDIException
	{
		Attribute	attr;
		
		try
		{
			attr = attributes.get(attrname);
			if (attr == null)
				return null;
			// The cast assumes the first value is a String; a binary value would fail here with a
			// ClassCastException.
			return (String)attr.get();
		}
		catch (NamingException ex)
		{
			throw new JNDIException(ex);
		}
	}

	/**
	 * return the first value of an attribute as an untyped object
	 */
	public static Object getByteArrayAttr(Attributes attributes, String key)
	throws JNDIException
		{
			try
			{
				Attribute attr = attributes.get(key);
				if (null == attr)
					return null;
				return attr.get();
			}
			catch (NamingException ex)
			{
				throw new JNDIException(ex);
			}
		}
	
	/**
	 * retrieve a multi-value string attribute
	 * 
	 * @param attributes collection of directory entry attributes
	 * @param attrname name of attribute being retrieved
	 * @return collection of the string values of the attribute
	 */
	public static Collection<String> getStringAttrs(Attributes attributes,
		String attrname)
	throws JNDIException
	{
		// Only the first value per the enumeration order is not singled out; every value is cast
		// to String, so binary values fail the same way.
		final Collection<String> alist = new ArrayList<String>();
		
		try
		{
			Attribute attr = attributes.get(attrname);

			if ( null != attr )
			{

				for( NamingEnumeration enm = attr.getAll(); enm.hasMore(); )
				{
					alist.add( (String)enm.next() );
				}
			}
			else
			{
				// A missing attribute returns an immutable empty list, unlike the mutable list
				// returned when the attribute exists.
				return Collections.emptyList();
			}
		}
		catch (NamingException ex)
		{
			throw new JNDIException(ex);
		}
		
		return alist;
	}

	/**
	 * retrieve the data related to a specific attribute from a
	 * distinguished name string.
	 *
	 * @param dname distinguished name string 
	 * @param attrtype type of attribute to search for
	 * @return string value of attribute or null (if not found)
	 */
	public static String getNameFromDN(String dname, String attrtype)
	{
		try
		{
		LdapName lName = new LdapName( dname );
		Attributes attributes;

		// Only the last RDN of the parsed name is examined, with attrtype matched
		// case-insensitively against its attribute IDs.
		Rdn lRDN = CollectionUtil.getLast(lName.getRdns());

		if ( lRDN != null )
		{
			attributes = lRDN.toAttributes();
			if ( attributes.size() > 0 )
			{
				Attribute attr;
				for ( Iterator<? extends Attribute> it = Collections.list(attributes.getAll()).iterator(); it.hasNext(); )
				{
					attr = it.next();
					
					if ( attrtype.equalsIgnoreCase( attr.getID() ) )
					{
						Object o = attr.get(0);
						if ( o != null )
						{
							return o.toString();
						}
					}
				}
			}
		}

		return null;
		}
		catch ( NamingException exx )
		{
			// A DN that cannot be parsed is treated the same as one lacking the attribute.
			return null;
		}

	}

	/**
	 * return the parent string for the specified distinguished
	 * name string
	 */
	public static String getParentFromDN(String dname)
	{
		if (dname == null)
			return null;
		
		// Splits at the first raw comma, without regard to escaping; for "cn=a,ou=b,o=c" this
		// yields "ou=b,o=c", and a DN with no comma yields "".
		int pdx = dname.indexOf(',');
		if (pdx == -1)
			pdx = dname.length();
		else
			pdx++;

		return dname.substring(pdx);
	}

	/**
	 * returns the value of an attribute as a string; binary values
	 * are returned as a hexadecimal string
	 * 
	 * @param attrs collection of directory attributes
	 * @param attrname name of attribute being retrieved
	 * @return string value for attribute
	 */
	public static String getLDAPAttr(Attributes attrs, String attrname)
	throws JNDIException
	{
		try
		{
			Attribute attr;
			Object val;
			
			attr = attrs.get(attrname);
			if (attr == null)
				return null;
			val = attr.get();

			// Byte arrays are rendered as hex so binary attributes can still be returned as
			// strings; any other value type is rejected.
			if (val instanceof String)
				return (String)val;
			else if (val instanceof byte[])
				return HexUtil.bytesToHex((byte[])val);
			else if (val == null)
				throw new JNDIException("Null Value for LDAP Attribute Named: " + attrname);
			else
				throw new JNDIException("Unknown LDAP Attribute Value Syntax: " + val.getClass().getName() + " for Attribute Named: " + attrname);
		}
		catch (NamingException ex)
		{
			throw new JNDIException(ex);
		}
	}

        public static Object getByteArrayLDAPAttr(Attributes attrs, String attrname)
                throws JNDIException
                {
                        try
                        {
                                Attribute attr;

                                attr = attrs.get(attrname);
                                if (attr == null)
                                        return null;

				return attr.get();
                        }
                        catch (NamingException ex)
                        {
                                throw new JNDIException(ex);
                        }
                }

	/**
	 * a variant of the getLDAPAttr method accepting an attribute value
	 */
	public static Collection<? extends String> getLDAPAttr(Attribute attr, HasEncodingDefinition encdef)
	throws JNDIException
	{
		// A null or valueless attribute yields an empty set without calling the decoder.
		if (attr == null || attr.size() == 0)
			return Collections.emptySet();
		try
		{
			// With no encoding definition, null encodings and charset are passed through to the
			// decoder.
			return EncodingUtil.decode(
				Collections.list(attr.getAll()),
				(encdef != null ? encdef.getInEncoding() : null),
				(encdef != null ? encdef.getOutEncoding() : null),
				(encdef != null ? encdef.getCharset() : null));
		}
		catch (Throwable e)
		{
			throw new JNDIException(e);
		}
	}
	
	/**
	 * returns the values of an attribute decoded
 	 * as specified by the attribute info.
	 */
	public static Collection<? extends String> getLDAPAttrs(Attributes attrs, LDAPAttrInfo lai)
	throws JNDIException
	{
		// A null attribute set or info is treated like a missing attribute, giving an empty
		// result.
		Attribute attr = (attrs == null || lai == null) ? null : attrs.get(lai.getName());
		return getLDAPAttr(attr, lai);
	}	
	
	/**
	 * a variant of the getLDAPAttrs(Attributes, LDAPAttrInfo)
	 * method, constructing the LDAPAttrInfo on the fly
	 * for one-time use.
	 */
	public static Collection<? extends String> getLDAPAttrs(
		Attributes attrs,
		String attrname,
		EncodingType inenc,
		EncodingType outenc,
		Charset cset)
	throws JNDIException
	{
		// The on-the-fly info is always built as not cacheable.
		return getLDAPAttrs(attrs,new LDAPAttrInfo(attrname,inenc,outenc,cset,false));
	}

}
