package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreClassAssignmentException;
import internal.atlaslite.jcce.exception.CoreClassLoadException;
import internal.atlaslite.jcce.exception.CoreObjectInstantiationException;
import internal.atlaslite.jcce.exception.CoreReflectionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;

/**
 * This class provides class/file-oriented utility functions.
 * 
 **/
public class ClassUtil
{

    /**
     * Performs a type (class) cast that first checks that the type cast is valid
     * @param <T> the required output and return type
     * @param value the object to cast
     * @param castTo the class type to attempt to cast to
     * @return the output casted value, or null if the input object was null
     * @throws ClassCastException if the cast is invalid
     **/
    public static <T> T safeCast(final Object value, final Class<? extends T> castTo) throws ClassCastException
    {
        // A null value passes for any target type, so callers must null-check the result rather
        // than rely on the cast to reject it.
        if (null == value)
        {
            return null;
        }
        else if (castTo.isAssignableFrom(value.getClass()))
        {
            return castTo.cast(value);
        }
        throw new ClassCastException(value.getClass().getName() + " cannot be cast to " + castTo.getName());
    }

    /**
     * Loads a specified class from the specified class name
     * @throws CoreReflectionException if the class cannot be loaded or is not of the appropriate type
     **/
    public static <T> Class<? extends T> getClassFromName(final String classname, final Class<T> requiredClass) throws CoreReflectionException
    {
        return getClassFromName(null, classname, requiredClass);
    }

    /**
     * Loads a specified class from the specified class name, using the class loader of the specified object
     * @throws CoreReflectionException if the class cannot be loaded or is not of the appropriate type
     **/
    public static <T> Class<? extends T> getClassFromName(final Object literalLoaderObject, final String classname, final Class<T> requiredClass) throws CoreReflectionException
    {
        return getClassFromName(null, literalLoaderObject, classname, requiredClass);
    }

    /**
     * Loads a specified class from the specified class name, first using the specified class loader; 
     * if that is not defined, then the class loader of the specified literal object is used; if that 
     * is not defined or not available, then the current system classloader is assumed
     * 
     * @return the loaded class
     * @throws CoreReflectionException if the class cannot be loaded or is not of the appropriate type
     **/
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> getClassFromName(final ClassLoader classLoader, final Object literalLoaderObject, final String classname, final Class<T> requiredClass) throws CoreReflectionException
    {
        try
        {
            Class<?> temp;
            // Loader precedence: explicit loader, then the literal object's loader, then the
            // loader of this class via Class.forName. A null loader on the object, as for
            // bootstrap classes, falls through.
            if (null != classLoader)
            {
                temp = classLoader.loadClass(classname);
            }
            else if (null != literalLoaderObject && null != literalLoaderObject.getClass().getClassLoader())
            {
                temp = literalLoaderObject.getClass().getClassLoader().loadClass(classname);
            }
            else
            {
                temp = Class.forName(classname);
            }
            // A class that loads but is not a subtype of requiredClass is reported as an
            // assignment failure, not a load failure.
            if (requiredClass.isAssignableFrom(temp))
            {
                // Unchecked but sound because isAssignableFrom was verified just above.
                return (Class<? extends T>) temp;
            }
            throw new CoreClassAssignmentException(Level.SEVERE, classname, requiredClass.getName());
        }
        catch (ClassNotFoundException | NullPointerException ex)
        {
            throw new CoreClassLoadException(Level.SEVERE, classname, ex);
        }
    }

    /**
     * Attempts to create a new instance of the specified class
     * 
     * @param classToReflect the class to reflect
     * @return the constructed object (never null)
     * @throws CoreObjectInstantiationException if the object cannot be created (constructed)
     **/
    public static <T> T getInstanceFromClass(final Class<? extends T> classToReflect) throws CoreObjectInstantiationException
    {
        try
        {
            // Only a public no-argument constructor is used; any failure, including one thrown by
            // the constructor itself, becomes a single instantiation exception.
            return classToReflect.getConstructor().newInstance();
        }
        catch (Exception ex)
        {
            throw new CoreObjectInstantiationException(Level.SEVERE, classToReflect.getName(), ex);
        }
    }

    /**
     * Extracts the Java simple name (i.e. the trailing part without the package name) from the class
     * @param firstClass a non-null class
     * @return A non-null String with a java simple name
     **/
    public static String extractJustClassName(final Class<?> firstClass)
    {
        final String className = firstClass.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is returned. Nested classes keep
        // their '$' part, e.g. "a.b.Outer$Inner" gives "Outer$Inner".
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * Retrieves a list of all the unique class names in the provided parameter array
     **/
    public static List<String> getUniqueClasses(final Object[] uninspectedObject)
    {
        final List<String> typesList = new ArrayList<>();
        // Null or empty input yields an empty, mutable list, never null; null elements are
        // skipped.
        if (null != uninspectedObject && 0 != uninspectedObject.length)
        {
            for (int i = 0; i < uninspectedObject.length; i++)
            {
                if (null == uninspectedObject[i])
                {
                    continue;
                }
                typesList.add(uninspectedObject[i].getClass().getName());
            }
            StringUtil.removeDuplicateStrings(typesList);
        }
        return typesList;
    }

    /**
     * Builds an absolute resource path, e.g. "a.b.C" becomes "/a/b/C.class"; the leading slash
     * stops getResource from resolving against the class's own package.
     */
    private static String getClassFilename(final Class<?> clazz)
    {
        final String classname = clazz.getName().replace('.', '/');
        return "/" + classname + ".class";
    }

    private static URL getClassUrl(final Class<?> clazz)
    {
        final String filename = getClassFilename(clazz);
        return clazz.getResource(filename);
    }

    /**
     * If the specified class was loaded from a JAR file, this method will return
     * that JAR's manifest. If the class was not loaded from a JAR file, then null
     * is returned.
     * 
     * Note that if an error happens, it is supressed and null is returned.
     * 
     * @param clazz the class to obtain the manifest of, that was loaded from a JAR file
     * @return null, or the loaded JAR's manifest
     **/
    public static Manifest readManifestFromJar(final Class<?> clazz)
    {
        Manifest result = null;
        final URL classUrl = getClassUrl(clazz);
        if (null != classUrl)
        {
            final String classUrlString = classUrl.toString();
            // Only "jar:" URLs contain a "!/" entry path whose class part can be swapped for the
            // manifest path.
            if (classUrlString.startsWith("jar"))
            {
                try
                {
                    // Replaces the class entry path inside the jar URL, e.g.
                    // "jar:file:/x.jar!/a/B.class" becomes
                    // "jar:file:/x.jar!/META-INF/MANIFEST.MF".
                    final String manifestUri = classUrlString.replace(getClassFilename(clazz), "/META-INF/MANIFEST.MF");
                    final URL url = new URL(manifestUri);
                    try (InputStream inputStream = url.openStream())
                    {
                        result = new Manifest(inputStream);
                    }
                }
                catch (IOException neverEncountered)
                {
                    // Supress the error
                }
            }
        }
        return result;
    }

    /**
     * Retrieves the JAR file for the given class. If the class was loaded from a
     * JAR file, then a non-null file is returned. If the specified class did not
     * originate from a JAR file, then null is returned.
     * 
     * @param clazz the class to obtain the origination JAR file for
     * @return null, or the file of the target class
     **/
    public static File getJar(final Class<?> clazz)
    {
        return getJar(getClassUrl(clazz));
    }

    /**
     * Retrieves the JAR file represented by the URL. If the URL represents a JAR file, then a non-null file is returned. If the URL did not
     * originate from a JAR file, or could not be converted into a file, then null is returned.
     * 
     * @param url the URL to obtain the file representation of, may be null (resulting in a null result)
     * @return null, or the JAR file representation of the specified URL
     **/
    public static File getJar(final URL url)
    {
        File result = null;
        if (null != url && "jar".equalsIgnoreCase(url.getProtocol()))
        {
            // For a jar URL the path is the inner file URL plus "!/entry", e.g.
            // "file:/x.jar!/a/B.class".
            final String classUrlString = url.getPath();
            final int seperatorIndex = classUrlString.indexOf('!');
            if (seperatorIndex >= 0)
            {
                // Keeps only the part before '!', e.g. "file:/x.jar", which is parsed again as a
                // URL to get the filesystem path.
                final String fileUrlString = classUrlString.substring(0, seperatorIndex);
                URL fileUrl;
                try
                {
                    fileUrl = new URL(fileUrlString);
                    // Converting through a URI removes URL escaping, so a jar path with spaces
                    // given as "%20" resolves; a URL that is not a valid file URI uses its raw path.
                    try
                    {
                        result = new File(fileUrl.toURI());
                    }
                    catch (URISyntaxException | IllegalArgumentException notFileUri)
                    {
                        result = new File(fileUrl.getPath());
                    }
                }
                catch (MalformedURLException neverEncountered)
                {
                    //Ignore
                }
                // Anything that is not an existing regular file is reported as null rather than as
                // a File that does not exist.
                if (null != result && !result.isFile())
                {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Creates, and returns, a parent-delegating class loader that prioritizing the loading of classes from 
     * the file.
     * @param agentJar the jar file containing the classes to keep loaded from
     * @return a non-null parent-delegating class loader that may recognize classes found within the jar file
     * @throws IOException If there are issues converting the given file to a URL or reading the jar file
     **/
    public static ClassLoader getJarOverrideClassLoader(final File agentJar) throws IOException
    {
        // The parent is the current thread's context loader at call time, so the result depends on
        // the calling thread.
        return new JarOverrideClassLoader(agentJar, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Names listed in the jar go to a separate loader over that jar; all other names use the
     * normal parent-first delegation.
     */
    private static class JarOverrideClassLoader extends ClassLoader
    {
        private final ExtURLClassLoader m_agentLoader;
        private final Collection<String> m_agentClasses;

        private JarOverrideClassLoader(final File agentJar, final ClassLoader parentLoader) throws IOException
        {
            super(parentLoader);

            final URL jarUrl = agentJar.toURI().toURL();
            // This loader's parent is the system class loader, not the override's parent, so
            // classes in the jar resolve their own dependencies through it.
            m_agentLoader = new ExtURLClassLoader(new URL[]
            { jarUrl });
            // The entry set is built once at construction; later changes to the jar file are not
            // seen.
            m_agentClasses = new HashSet<>();
            try (final JarFile jarFile = new JarFile(agentJar))
            {
                for (JarEntry elem : Collections.list(jarFile.entries()))
                {
                    final int extensionSize = ".class".length();
                    if (!elem.getName().endsWith(".class"))
                    {
                        continue;
                    }
                    // Converts an entry path to a binary name, e.g. "a/b/C$D.class" becomes
                    // "a.b.C$D", the form that loadClass receives.
                    final String className = elem.getName().replace('/', '.');
                    final String jvmName = className.substring(0, className.length() - extensionSize);
                    m_agentClasses.add(jvmName);
                }
            }
        }

        protected ExtURLClassLoader getAgentLoader()
        {
            return m_agentLoader;
        }

        protected Collection<? extends String> getAgentClasses()
        {
            return m_agentClasses;
        }

        @Override
        protected Class<?> findClass(final String name) throws ClassNotFoundException
        {
            // Both loadClass overloads and findClass share the same membership test so every entry
            // point routes a name the same way.
            if (!getAgentClasses().contains(name))
            {
                return super.findClass(name);
            }
            return getAgentLoader().findClass(name);
        }

        @Override
        protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
        {
            if (!getAgentClasses().contains(name))
            {
                return super.loadClass(name, resolve);
            }
            return getAgentLoader().loadClass(name, resolve);
        }

        @Override
        public Class<?> loadClass(final String name) throws ClassNotFoundException
        {
            if (!getAgentClasses().contains(name))
            {
                return super.loadClass(name);
            }
            return getAgentLoader().loadClass(name);
        }

        private static class ExtURLClassLoader extends URLClassLoader
        {
            private ExtURLClassLoader(final URL[] urls)
            {
                super(urls);
            }

            /**
             * These overrides only widen access so the enclosing loader can call the protected
             * methods.
             */
            @Override
            protected Class<?> findClass(final String name) throws ClassNotFoundException
            {
                return super.findClass(name);
            }

            @Override
            protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
            {
                return super.loadClass(name, resolve);
            }
        }
    }
}
