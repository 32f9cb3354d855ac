/*
 * Creates GenericJWE objects in two ways: a lazily made shared instance built on the shared header
 * factory and marked static, or a fresh non-static instance that has its own new header factory,
 * so changes made to it do not reach the shared one.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.util.LazyAllocator;

public class GenericJWEFactory extends AbstractJWEFactory<JWEHeader,GenericJWERecipient,GenericJWE>{

    /**
     * The shared factory is not built until getInstance is first called.
     */
    private static final LazyAllocator<GenericJWEFactory> SINGLETON = new LazyAllocator<>(
        new LazyAllocator.HasAllocate<GenericJWEFactory>() {
            @Override
            public GenericJWEFactory allocate() {
                return new GenericJWEFactory(JWEHeaderFactoryImpl.getInstance(), true);
            }
        }
    );

    public static GenericJWEFactory getInstance() {
        return SINGLETON.get();
    }

    public static GenericJWEFactory getNewInstance() {
        // Each call gets a separate header factory, so value factories registered here are not
        // seen by the singleton.
        return new GenericJWEFactory(false);
    }

    private GenericJWEFactory(boolean isStatic) {
        this(JWEHeaderFactoryImpl.getNewInstance(),isStatic);
    }

    private GenericJWEFactory(JWEHeaderFactory<JWEHeader> headerFactory, boolean isStatic) {
        super(headerFactory,isStatic);
    }

    @Override
    public GenericJWE newInstance() {
        return new GenericJWE(this);
    }
}
