/*
 * Restricts a JOSE header to JWS use: "alg" must be a signature or HMAC algorithm, or "none". The
 * rule is checked when the value is set and again when the header is validated.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.AbstractJOSEHeader;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.StringUtil;

public abstract class AbstractJWSHeader<
        T extends JWSHeader,
        F extends AbstractJWSHeaderFactory<? extends T>>
        extends AbstractJOSEHeader<T, F>
        implements JWSHeader {

    protected AbstractJWSHeader(F factory) {
        super(factory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStringValue(String name, String value) {
        // Only a defined "alg" value is checked here; an empty or missing value passes straight to
        // the base class.
        if ("alg".equals(name)
                && StringUtil.isDefined(value)
                && !JWA.isSignatureAlgorithm(value)
                && !"none".equals(value)) {
            throw new IllegalArgumentException(
                    "Algorithm must be a digital signature algorithm"
                    + " or an HMAC algorithm");
        }

        super.setStringValue(name, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate()
            throws JWValidationException {
        // Base checks run first, and then the algorithm rule is applied to whatever value is
        // present at validation time.
        super.validate();

        if (!JWA.isSignatureAlgorithm(getAlgorithm())
                && !"none".equals(getAlgorithm())) {
            throw new JWValidationException("Specified algorithm '" + getAlgorithm()
                    + "' is not a signature or HMAC algorithm or is unsupported");
        }
    }
}
