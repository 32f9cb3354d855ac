/*
 * Ties the generic JOSE header factory to JWS headers, adding no behavior beyond passing an
 * optional parameter map and the immutability flag to the base constructors.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.AbstractJOSEHeaderFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;

import java.util.Map;

public abstract class AbstractJWSHeaderFactory<T extends JWSHeader>
        extends AbstractJOSEHeaderFactory<T>
        implements JWSDefinitions, JWSHeaderFactory<T> {

    protected AbstractJWSHeaderFactory(boolean immutable) {
        super(immutable);
    }

    protected AbstractJWSHeaderFactory(Map<? extends String, ? extends JWValueFactory<?>> jwHeaderParams, boolean immutable) {
        super(jwHeaderParams, immutable);
    }
}
