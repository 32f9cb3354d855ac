/*
 * Validates one XML element against a collection of validation items and records warnings and
 * errors in ValidationMessages. validate first marks the element as visited in DOM user data. For
 * HasIsEnabled objects it then checks the enabled attribute and stops early when the object is
 * disabled. Next it applies attribute overrides and evaluates attribute, content, child-element
 * and rule items in that order, collecting a ValidationResult for each so that rules see every
 * earlier result. Attributes and child elements that no item accounts for become warnings.
 * reportAllUnvalidated later walks the tree for elements validate never visited, and the remaining
 * helpers format messages and look up results per item.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Validates attributes and elements based on specifications.
 */
public class ValidationEngine
{
    /**
     * MessageFormat reads a doubled apostrophe as a literal quote, so for an attribute named
     * colour this yields: Unrecognized attribute 'colour'.
     */
    private static final String MSG_UNRECOGNIZED_ATTR = "Unrecognized attribute ''{0}''";
    /**
     * The first argument is the child's qualified name and the second the parent's, both built
     * with Namespace.constructQName.
     */
    private static final String MSG_UNRECOGNIZED_CHILD_ELEMENT = "Unrecognized child element ''{0}'' under parent element ''{1}''";

    /**
     * User-data key set on each element that validate reaches, including disabled ones that return
     * early. reportAllUnvalidated treats a null value under this key as not validated. The
     * class-name prefix keeps it apart from other user-data keys on the same DOM nodes.
     */
    private static final String ELEMENT_USERDATA_KEY_VALIDATED = ValidationEngine.class.getName() + "-Validated";
    
    /**
     * Default definition for the enabled attribute, used when the items hold no AttrDefBoolean of
     * that name in the null namespace.
     */
    private static final AttrDefBoolean ATTR_DEF_ENABLED = new AttrDefBoolean(HasIsEnabled.ATTR_ENABLED);

    /**
     * Does nothing when xml or its element is null. When items holds AttrDefOverride entries, the
     * collection passed in is changed in place: overridden definitions and the overrides are
     * removed and the overriding definitions appended, so a caller that reuses the collection sees
     * the rewritten list. All findings go to messages; nothing is returned.
     */
    public static void validate(XMLBase xml,
                                Collection<ValidationItem> items,
                                ValidationMessages messages)
    {
        if(null != xml)
        {
            Element element = xml.getElement();
            
            if(null != element)
            {
                // The mark is set before any check, so an element that turns out to be disabled
                // still counts as validated for reportAllUnvalidated.
                element.setUserData(ELEMENT_USERDATA_KEY_VALIDATED, Boolean.TRUE, null);
                Collection<ValidationResult> results = new ArrayList<>();
                // Names of attributes that some definition accounts for; later handed to
                // XMLUtil.getUnnamedAttributes with the null namespace to find the attributes no
                // definition names.
                Collection<String> namedAttrs = new ArrayList<>();
                // Child element definitions, kept for the unrecognized-child pass that runs after
                // all items are processed.
                Collection<ElementDefItem> elementDefs = new ArrayList<>();
                ValidationResult result;
                NamedNodeMap attrs = XMLUtil.getAllAttributes(element);
                
                if(xml instanceof HasIsEnabled)
                {
                    // Listed as known, so the enabled attribute never draws an
                    // unrecognized-attribute warning.
                    namedAttrs.add(HasIsEnabled.ATTR_ENABLED);
                    AttrDefBoolean adb = ATTR_DEF_ENABLED;
                    
                    // An AttrDefBoolean item in the null namespace named like the enabled
                    // attribute replaces the default definition, and the first such item wins.
                    // This lookup runs before overrides are applied, so an AttrDefOverride of
                    // enabled does not change which definition is used here.
                    if(!CollectionUtil.isEmpty(items))
                    {
                        for(ValidationItem item : items)
                        {
                            if(    (item instanceof AttrDefBoolean)
                                && Namespace.NULL.getURI().equals(((AttrDefBoolean)item).getNamespace().getURI())
                                && HasIsEnabled.ATTR_ENABLED.equals(((AttrDefBoolean)item).getName()))
                            {
                                adb = (AttrDefBoolean) item;
                                
                                break;
                            }
                        }
                    }
                    
                    result = validateAttrDefItem(xml, adb, attrs, messages);
                    
                    // A present, valid value that the definition compares as equal to false stops
                    // validation: no further items, no unrecognized-attribute check and no child
                    // check run. An invalid or out-of-range value is a different result type, so
                    // it falls through and validation continues.
                    if(result instanceof ValidationResultValueExistsAndValid)
                    {
                        if(adb.equalsAttributeValue(((ValidationResultValueExistsAndValid)result).getValue(), new ValidationValueString(Boolean.FALSE.toString())))
                        {
                            return;
                        }
                    }
                    else if(result instanceof ValidationResultValueDoesNotExist)
                    {
                        // With no attribute, or when validateAttrDefItem caught a failure and
                        // returned does-not-exist, the object's own isEnabled decides; a disabled
                        // object stops here as well.
                        if(!((HasIsEnabled)xml).isEnabled())
                        {
                            return;
                        }
                    }

                    // Kept with the other results so rule items can refer to the enabled outcome.
                    results.add(result);
                }
                
                // With no items, only the unrecognized-attribute and child checks below run, so
                // every remaining attribute outside xmlns and xml: and every child element draws a
                // warning.
                if(!CollectionUtil.isEmpty(items))
                {
                    // Apply overrides here.
                    if(existsOverride(items))
                    {
                        Collection<AttrDefItem> addedAttrDefs = new ArrayList<>();
                        Collection<AttrDefItem> removedAttrDefs = new ArrayList<>();
                        Collection<AttrDefOverride> overrides = new ArrayList<>();

                        // Removals and additions are gathered in lists first because changing
                        // items while this loop iterates over it would break the iterator of the
                        // standard collections.
                        for(ValidationItem item : items)
                        {
                            if(item instanceof AttrDefOverride)
                            {
                                applyOverride(items, (AttrDefOverride)item, addedAttrDefs, removedAttrDefs);
                                overrides.add((AttrDefOverride)item);
                            }
                        }
                        
                        // Removal runs before addition, so the overriding definitions appended
                        // afterwards cannot be removed again, even if one equals an overridden
                        // definition.
                        for(AttrDefItem attrDef : removedAttrDefs)
                        {
                            items.remove(attrDef);
                        }
                        
                        for(AttrDefItem attrDef : addedAttrDefs)
                        {
                            items.add(attrDef);
                        }
                        
                        // The overrides themselves are dropped, so the passes below see only
                        // ordinary items.
                        for(AttrDefOverride override : overrides)
                        {
                            items.remove(override);
                        }
                    }

                    // Attribute definitions are validated first; each adds its name to namedAttrs
                    // and a result that rules can consult.
                    for(ValidationItem item : items)
                    {
                        if(item instanceof AttrDefItem)
                        {
                            namedAttrs.add(((AttrDefItem)item).getName());
                            results.add(validateAttrDefItem(xml, (AttrDefItem)item, attrs, messages));
                        }
                    }

                    // The element text is read once and shared by every content definition.
                    String value = XMLUtil.getText(element);

                    for(ValidationItem item : items)
                    {
                        if(item instanceof ContentDefItem)
                        {
                            // Trimming rewrites the shared value. Once one content definition
                            // trims "  x " to "x", later content definitions receive "x" even if
                            // they allow whitespace.
                            if(!((ContentDefItem)item).isAllowAllWhitespace() && (null != value))
                            {
                                value = value.trim();
                            }
                            
                            results.add(((ContentDefItem)item).validate(xml, element.getLocalName(), value, messages));
                        }
                    }

                    // Child element definitions validate the element as a whole and are remembered
                    // for matching its children below.
                    for(ValidationItem item : items)
                    {
                        if(item instanceof ElementDefItem)
                        {
                            results.add(((ElementDefItem)item).validate(xml, element, messages));
                            elementDefs.add((ElementDefItem)item);
                        }
                    }

                    // Rules run last and receive every result gathered so far, including the
                    // enabled one.
                    Collection<RuleEvaluationResult> resultCompList = new ArrayList<>();

                    for(ValidationItem item : items)
                    {
                        if(item instanceof RuleItem)
                        {
                            resultCompList.add(((RuleItem)item).validate(xml, results, messages, null));
                        }
                    }
                }
                
                // Attributes in the null namespace whose names no definition listed are reported.
                // Namespace declarations (xmlns and xmlns:prefix) and xml: attributes such as
                // xml:lang are skipped.
                for(Iterator<String> i = XMLUtil.getUnnamedAttributes(element, Namespace.NULL, namedAttrs).iterator(); i.hasNext();)
                {
                    String attrName = i.next();
                    
                    if(   !"xmlns".equals(attrName)
                       && !attrName.startsWith("xmlns:")
                       && !attrName.startsWith("xml:") )
                    {
                        messages.addWarning(createMessageAttrName(MSG_UNRECOGNIZED_ATTR, attrName));
                    }
                }
                
                // Reset for each child and set when an element definition accounts for that child.
                boolean match;
                Namespace elementNS = Namespace.get(element.getNamespaceURI(), element.getPrefix());
                
                // Each child must be claimed either by a static definition with the same local
                // name and a matching namespace or by a dynamic definition whose factory loads it;
                // otherwise it is reported. With no element definitions, every child is reported.
                for(Element child : XMLUtil.getChildElements(element))
                {
                    match = false;
                    
                    for(ElementDefItem def : elementDefs)
                    {
                        if(match)
                        {
                            break;
                        }
                        
                        if(def instanceof ElementDefStaticChild)
                        {
                            // Namespace.ANY is compared by identity and accepts a child in any
                            // namespace. Otherwise Namespace.matches decides against the child's
                            // namespace, built from its URI and prefix.
                            if(    ((ElementDefStaticChild)def).getName().equals(child.getLocalName())
                                && (((ElementDefStaticChild)def).getNamespace() == Namespace.ANY
                                    || ((ElementDefStaticChild)def).getNamespace().matches(Namespace.get(child.getNamespaceURI(), child.getPrefix()))))
                            {
                                match = true;
                            }
                        }
                        
                        if(match)
                        {
                            break;
                        }
                        
                        // For a static definition that did not match, this evaluates to false, so
                        // match holds only the latest definition's answer and the loop exits at
                        // the next check once it is true.
                        match = (def instanceof ElementDefDynamicChild)
                                ? ((ElementDefDynamicChild)def).dynamicallyLoadedByFactory(child)
                                : false;
                    }
                    
                    if(!match)
                    {
                        // Both names are qualified through their namespace's constructQName, so
                        // the warning shows the namespace of the child and of the parent.
                        Namespace childNS = Namespace.get(child.getNamespaceURI(), child.getPrefix());
                        
                        messages.addWarning(MessageFormat.format(MSG_UNRECOGNIZED_CHILD_ELEMENT, childNS.constructQName(child.getLocalName()), elementNS.constructQName(element.getLocalName())));
                    }
                }
            }
        }
    }
    
    /**
     * Looks up the attribute by the definition's namespace URI and local name, passes its value
     * (null when absent) to the definition's validate, and returns that result. Any Throwable from
     * the lookup or the definition is reported as an error using the definition's own format
     * string. A ValidationResultValueDoesNotExist is then returned, so the caller always gets a
     * result for the item.
     */
    private static ValidationResult validateAttrDefItem(XMLBase xml,
                                                        AttrDefItem item,
                                                        NamedNodeMap attrs,
                                                        ValidationMessages messages)
    {
        try
        {
            Node attr = attrs.getNamedItemNS(StringUtil.notEmpty(item.getNamespace().getURI().getValue()), item.getName());
            String value = null;
            
            if(null != attr)
            {
                value = ((Attr)attr).getNodeValue();
            }

            return item.validate(xml, value, messages);
        }
        catch(Throwable t)
        {
            addError(xml, messages, item.getErrorValidatingAttributeFormatString(), t);
        }
        
        return new ValidationResultValueDoesNotExist(item);
    }
    
    /**
     * Recursively visits element and its descendants and adds a message at the given level for
     * each element validate never marked. A null parentPath becomes "/". With parentPath "/a" and
     * an unmarked element b, the message is "Unvalidated element /a/b", and b's children receive
     * "/a/b" as their path. A marked element is not reported, but its children are still checked.
     */
    public static void reportAllUnvalidated(Element element,
                                            ValidationMessages messages,
                                            ValidationMessage.Level level,
                                            String parentPath)
    {
        if(null == parentPath)
        {
            parentPath = "/";
        }
        
        // Only the presence of the marker is tested; its Boolean value is not read.
        if(null == ((Boolean)element.getUserData(ELEMENT_USERDATA_KEY_VALIDATED)))
        {
            messages.add(level, "Unvalidated element " + parentPath + "/" + element.getLocalName());
        }
            
        for(Element child : XMLUtil.getChildElements(element))
        {
            reportAllUnvalidated(child, messages, level, parentPath + "/" + element.getLocalName());
        }
    }
    
    /**
     * {0} receives the bare attribute name, without a namespace.
     */
    public static final String createMessageAttrName(String messageTemplate,
                                                     String attrName)
    {
        return MessageFormat.format(messageTemplate, attrName);
    }
    
    /**
     * Creates a message based on the attribute name.
     * 
     * @param messageTemplate
     * @param attrNS
     * @param attrName
     */
    public static final String createMessageAttrName(String messageTemplate,
                                                     Namespace attrNS,
                                                     String attrName)
    {
        // {0} receives the attribute name qualified by attrNS through constructQName.
        return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName));
    }
    
    /**
     * {0} is the qualified name and {1} the value.
     */
    public static final String createMessageAttrNameAndValue(String messageTemplate,
                                                             Namespace attrNS,
                                                             String attrName,
                                                             String value)
    {
        return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value);
    }
    
    /**
     * Placeholders {0} to {2} take the qualified name, value and default, and extra data continues
     * from {3}. With one extra item X, the template can use X as {3}.
     */
    public static final String createMessageAttrNameValueAndDefault(String messageTemplate,
                                                                    Namespace attrNS,
                                                                    String attrName,
                                                                    String value,
                                                                    String defaultValue,
                                                                    Object... addlData)
    {
        if(ArrayUtil.isEmpty(addlData))
        {
            return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value, defaultValue);
        }
        
        // Three fixed slots precede the extra data: with two extra items the array has five
        // entries, and the extras sit at indexes 3 and 4.
        Object[] args = new Object[3 + addlData.length];
        args[0] = attrNS.constructQName(attrName);
        args[1] = value;
        args[2] = defaultValue;
        
        System.arraycopy(addlData, 0, args, 3, addlData.length);
        
        return MessageFormat.format(messageTemplate, args);
    }

    /**
     * Unqualified variant: {0} is the name as given and {1} the value.
     */
    public static final String createMessageAttrNameAndValue(String messageTemplate,
                                                             String attrName,
                                                             String value)
    {
        return MessageFormat.format(messageTemplate, attrName, value);
    }
    
    /**
     * {0} name, {1} value and {2} default, with no namespace applied to the name.
     */
    public static final String createMessageAttrNameValueAndDefault(String messageTemplate,
                                                                    String attrName,
                                                                    String value,
                                                                    String defaultValue)
    {
        return MessageFormat.format(messageTemplate, attrName, value, defaultValue);
    }
    
    /**
     * {0} qualified name, {1} value, {2} expected values.
     */
    public static final String createMessageAttrNameValueAndExpectedValues(String messageTemplate,
                                                                           Namespace attrNS,
                                                                           String attrName,
                                                                           String value,
                                                                           String expectedValues)
    {
        return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value, expectedValues);
    }
    
    /**
     * {0} to {3}: qualified name, value, expected values, default.
     */
    public static final String createMessageAttrNameValueExpectedValuesAndDefault(String messageTemplate,
                                                                                  Namespace attrNS,
                                                                                  String attrName,
                                                                                  String value,
                                                                                  String expectedValues,
                                                                                  String defaultValue)
    {
        return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value, expectedValues, defaultValue);
    }
    
    /**
     * {0} to {3}: qualified name, value, lower bound, upper bound.
     */
    public static final String createMessageAttrNameValueAndRange(String messageTemplate,
                                                                  Namespace attrNS,
                                                                  String attrName,
                                                                  String value,
                                                                  String lowerBound,
                                                                  String upperBound)
    {
        return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value, lowerBound, upperBound);
    }
    
    /**
     * Five fixed placeholders (qualified name, value, lower bound, upper bound, default) come
     * first, and extra data starts at {5}.
     */
    public static final String createMessageAttrNameValueRangeAndDefault(String messageTemplate,
                                                                         Namespace attrNS,
                                                                         String attrName,
                                                                         String value,
                                                                         String lowerBound,
                                                                         String upperBound,
                                                                         String defaultValue,
                                                                         Object... addlData)
    {
        if(ArrayUtil.isEmpty(addlData))
        {
            return MessageFormat.format(messageTemplate, attrNS.constructQName(attrName), value, lowerBound, upperBound, defaultValue);
        }
        
        // With one extra item the array holds six entries, and the extra lands at index 5.
        Object[] args = new Object[5 + addlData.length];
        args[0] = attrNS.constructQName(attrName);
        args[1] = value;
        args[2] = lowerBound;
        args[3] = upperBound;
        args[4] = defaultValue;
        
        System.arraycopy(addlData, 0, args, 5, addlData.length);
        
        return MessageFormat.format(messageTemplate, args);
    }
    
    /**
     * Returns the items whose result, found with getResultForItem, equals one of the patterns. The
     * pattern's equals decides, so the pattern type sets the rule; for example, a
     * ValidationResultElement pattern with ELEMENT_COUNT_ANY accepts an element result of any
     * count. Null or empty patterns give an empty list, items without a result are skipped, and an
     * item whose result equals two patterns is added twice.
     */
    public static Collection<? extends ValidationItem> getMatchingItems(Collection<? extends ValidationResult> results,
                                                                        Collection<? extends ValidationItem> items,
                                                                        ValidationResultPatterns patterns)
    {
        Collection<ValidationItem> matchingItems = new ArrayList<>();
        
        if((null != patterns) && !patterns.isEmpty())
        {
            ValidationResult result;
            
            for(ValidationItem item : items)
            {
                if(null != (result = getResultForItem(results, item)))
                {
                    for(ValidationResult pattern : patterns.getPatterns())
                    {
                        if(pattern.equals(result))
                        {
                            matchingItems.add(item);
                        }
                    }
                }
            }
        }
        
        return matchingItems;
    }
    
    /**
     * Returns the first result whose item equals the given item, using the given item's equals, so
     * a ValidationItemAny matches the first result. Returns null when item or results is null or
     * when nothing matches.
     */
    public static ValidationResult getResultForItem(Collection<? extends ValidationResult> results,
                                                    ValidationItem item)
    {
        if((null != item) && (null != results))
        {
            for(ValidationResult result : results)
            {
                if(item.equals(result.validationItem()))
                {
                    return result;
                }
            }
        }
        
        return null;
    }
    
    /**
     * True as soon as one AttrDefOverride is found; an empty collection gives false.
     */
    private static boolean existsOverride(Collection<? extends ValidationItem> items)
    {
        for(ValidationItem item : items)
        {
            if(item instanceof AttrDefOverride)
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Applies an override: collects the attribute definitions with the same name and namespace for removal
     * and collects the overriding definition for addition.
     * 
     * @param items
     * @param override
     * @param addedAttrDefs 
     * @param removedAttrDefs 
     */
    private static void applyOverride(Collection<? extends ValidationItem> items,
                                      AttrDefOverride override,
                                      Collection<AttrDefItem> addedAttrDefs,
                                      Collection<AttrDefItem> removedAttrDefs)
    {
        final String name = override.getOverride().getName();
        final Namespace namespace = override.getOverride().getNamespace();
        
        // Scans the original items, because items is only changed after every override is
        // collected. Two overrides of the same attribute therefore each add their own definition.
        for(ValidationItem item : items)
        {
            if(item instanceof AttrDefItem)
            {
                AttrDefItem attrDef = (AttrDefItem) item;

                // The names are compared by content, so a definition with an equal name is
                // removed even when held in a different String object.
                if(   StringUtil.areReferencesEqual(name, attrDef.getName())
                   && namespace.equals(attrDef.getNamespace()) )
                {
                    // Remove the attribute that is being overridden
                    removedAttrDefs.add(attrDef);
                }
            }
        }
        
        // Added once per override even when no definition matched, so an override can also
        // introduce a new attribute definition.
        addedAttrDefs.add(override.getOverride());
    }

    /**
     * When elemBase has an id, the message is added inside an entity context pushed for that id.
     * The scoped messages are then handed to ConfigUtil.disableIfError before try-with-resources
     * closes the context. Otherwise the message goes straight to messages.
     */
    static void addError(XMLBase elemBase, ValidationMessages messages, String message)
    {
        if(elemBase instanceof HasId)
        {
            try(ValidationMessages msgs = messages.pushEntityContext(elemBase, ((HasId)elemBase).getId()))
            {
                msgs.addError(message);
                ConfigUtil.disableIfError(elemBase, msgs);
            }
        }
        else
        {
            messages.addError(message);
        }
    }
    
    /**
     * Same flow as the three-argument form, but keeps the Throwable with the error message.
     */
    static void addError(XMLBase elemBase, ValidationMessages messages, String message, Throwable t)
    {
        if(elemBase instanceof HasId)
        {
            try(ValidationMessages msgs = messages.pushEntityContext(elemBase, ((HasId)elemBase).getId()))
            {
                msgs.add(ValidationMessage.Level.ERROR, message, t);
                ConfigUtil.disableIfError(elemBase, msgs);
            }
        }
        else
        {
            messages.add(ValidationMessage.Level.ERROR, message, t);
        }
    }
}
