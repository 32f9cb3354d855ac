package internal.atlaslite.jcce.xml.w3c;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

/**
 * A factory for {@link XMLBase} items that can obtain annotated attributes from the item.
 */
public interface XMLBaseAnnotatedAttrsFactory<T extends XMLBase> extends XMLBaseFactory<T> {

    /**
     * Gets the collection of annotated attributes for a class
     *
     * @param annotationClass The annotation marking the attribute name fields
     * @return entries pairing the name of this item with the name of each annotated attribute
     */
    Collection<? extends Map.Entry<? extends QName, ? extends QName>> getAnnotatedAttrs(
            Class<? extends Annotation> annotationClass);


}
