package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigItemFactory;

/**
 * A factory for {@link XMLBase} items.
 */
public interface XMLBaseFactory<T extends XMLBase> extends ConfigItemFactory<T> {
}
