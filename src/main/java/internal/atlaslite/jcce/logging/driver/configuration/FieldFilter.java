package internal.atlaslite.jcce.logging.driver.configuration;

/**
 * Interface to support obtaining enumerated data field filter entries and the type of (white or black list) filtering to be applied.
 */
public interface FieldFilter extends Filter<FieldFilterEntry>
{
}
