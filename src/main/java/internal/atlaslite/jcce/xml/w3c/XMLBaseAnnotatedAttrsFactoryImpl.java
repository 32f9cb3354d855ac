/*
 * Extends the XML item factory with a reflective scan of the class it creates. getAnnotatedAttrs
 * walks from that class up through each superclass and picks static final String fields carrying
 * the given annotation. It pairs the factory's QName with a QName built from each field's value in
 * Namespace.NULL. The class is fixed at construction and may not be null.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Base class for {@link XMLBaseAnnotatedAttrsFactory} implementations.
 */
public abstract class XMLBaseAnnotatedAttrsFactoryImpl<T extends XMLBase>
        extends XMLBaseFactoryImpl<T>
        implements XMLBaseAnnotatedAttrsFactory<T> {

    /**
     * The class whose declared fields, and those of its superclasses, getAnnotatedAttrs scans.
     */
    private final Class<T> instanceClass;

    /**
     * Constructor using localName and Namespace
     *
     * @param namespace     The namespace of the configuration element
     * @param localName     The localName of the configuration element
     * @param instanceClass The class of the created items; may not be <code>null</code>
     */
    protected XMLBaseAnnotatedAttrsFactoryImpl(final Namespace namespace, final String localName,
                                               final Class<T> instanceClass) {
        super(namespace, localName);
        // Rejecting null here matters because a null class would make getAnnotatedAttrs skip its
        // loop and silently return an empty list.
        if (instanceClass == null) {
            throw new IllegalArgumentException("instanceClass may not be null");
        }
        this.instanceClass = instanceClass;
    }

    protected XMLBaseAnnotatedAttrsFactoryImpl(final QName qname, final Class<T> instanceClass) {
        super(qname);
        if (instanceClass == null) {
            throw new IllegalArgumentException("instanceClass may not be null");
        }
        this.instanceClass = instanceClass;
    }

    protected Class<T> getInstanceClass() {
        return instanceClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<? extends Map.Entry<? extends QName, ? extends QName>> getAnnotatedAttrs(
            final Class<? extends Annotation> annotationClass) {

        Collection<Map.Entry<QName, QName>> attrs = null;
        // Subclass fields come before superclass fields; within one class the order is that of
        // getDeclaredFields, which Java does not specify.
        for (Class<?> clazz = getInstanceClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (final Field f : clazz.getDeclaredFields()) {
                // Annotated fields that are instance fields, non-final or not of type String are
                // ignored.
                if (f.getAnnotation(annotationClass) != null
                        && Modifier.isStatic(f.getModifiers())
                        && Modifier.isFinal(f.getModifiers())
                        && String.class.isAssignableFrom(f.getType())) {

                    if (!Modifier.isPublic(f.getModifiers())) {
                        // Non-public fields must be made accessible before the read below, or
                        // f.get throws IllegalAccessException.
                        f.setAccessible(true);
                    }

                    // The list is created only on the first matching field.
                    if (attrs == null) {
                        attrs = new ArrayList<Map.Entry<QName, QName>>();
                    }
                    final Object value;
                    try {
                        // A null receiver works because the field is static; for example, a field
                        // holding "ID" yields the entry (factory QName, QName ID with no
                        // namespace).
                        value = f.get(null);
                        attrs.add(CollectionUtil.newEntry(getQName(), new QName((String) value, Namespace.NULL)));
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        throw new IllegalStateException("Error obtaining value of static final String field", e);
                    }
                }
            }
        }

        // An empty list is returned instead of null when no field matched.
        return attrs != null ? attrs : Collections.<Map.Entry<QName, QName>>emptyList();
    }
}
