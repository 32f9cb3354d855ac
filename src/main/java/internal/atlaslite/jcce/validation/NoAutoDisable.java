package internal.atlaslite.jcce.validation;

/**
 * Marker interface with no members; callers test for it by type.
 */
public interface NoAutoDisable {
    //marker interface
    
}
