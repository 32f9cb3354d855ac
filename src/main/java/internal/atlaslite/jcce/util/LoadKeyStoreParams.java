/*
 * Loads a KeyStore from a local file and exposes it through the standard KeyStore.Builder
 * contract. The constructor keeps the path, the type, the provider and an in-memory copy of the
 * password. The store itself is only built when getKeyStore first asks the lazy allocator for it.
 * If no type was given, the type is taken from the file extension through a case-insensitive alias
 * table, then tried as a type name itself, and finally the JVM default type is used. The static
 * inferType methods apply the same extension logic without opening any file.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.crypto.CryptoException;
import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.crypto.PasswordInMemory;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Map;

/**
 * Defines and builds a KeyStore loaded from a local file; this class implements KeyStore.Builder.
 * <p/>
 * When no type is given, the type is inferred from the file extension.
 */
public class LoadKeyStoreParams extends KeyStore.Builder implements HasBuildString {
   /**
    * Extension aliases are matched case-insensitively, so "keys.PFX" and "keys.pfx" both map to
    * "PKCS12"; "ks" and "keystore" map to whatever the running JVM reports as its default type.
    */
   private static final Map<? extends String, ? extends String> TYPE_ALIASES =
      CollectionUtil.finalTreeMap(
         StringUtil.CASE_IGNORE_COMPARATOR,
         CollectionUtil.newEntry("ks", KeyStore.getDefaultType()),
         CollectionUtil.newEntry("keystore", KeyStore.getDefaultType()),
         CollectionUtil.newEntry("p12", "PKCS12"),
         CollectionUtil.newEntry("pfx", "PKCS12")
      );

   private final File              m_path;
   private final PasswordInMemory  m_password;
   private final String            m_type;
   private final String            m_provider;
   /**
    * The allocate callback runs when getKeyStore calls m_keystore.get(). It may only throw
    * unchecked exceptions, so every checked failure is wrapped in IllegalStateException for
    * getKeyStore to unwrap.
    */
   private final LazyAllocator<KeyStore> m_keystore =
      new LazyAllocator<>(new LazyAllocator.HasAllocate<KeyStore>() {
         @Override
         public KeyStore allocate() {
            KeyStore keystore = null;
            String hint = null;
            // The caller's type wins; extension inference below only runs when no type was given.
            String type = getType();

            if(!StringUtil.isDefined(getType())) {
               String name = getPath().getName();
               int lastDot = name.lastIndexOf('.');

               if((lastDot > 0) && (lastDot < (name.length() - 2))) {
                  //
                  // have at least two ... the `.' and one for the extension
                  //
               }

               // With no dot in the name, lastDot is -1, so the whole file name becomes the hint.
               hint = name.substring(lastDot + 1);
               if(StringUtil.isDefined(hint)) {
                  // For "trust.p12" the hint "p12" resolves to "PKCS12". For an unlisted extension
                  // such as "jceks", the lookup is undefined and the raw extension is used as the
                  // type.
                  type = TYPE_ALIASES.get(hint);

                  if(!StringUtil.isDefined(type)) {
                     type = hint;
                  }
               }
            }

            try {
               if(StringUtil.isDefined(getProvider())) {
                  keystore = KeyStore.getInstance(type, getProvider());
               } else {
                  keystore = KeyStore.getInstance(type);
               }
            } catch(NoSuchProviderException e) {
               // An unknown provider is fatal in every case, with no fallback to another type.
               throw new IllegalStateException(e);
            } catch(KeyStoreException e) {
               //
               // if caller specifies the type, we won't second guess it
               //
               if(StringUtil.isDefined(getType())) {
                  throw new IllegalStateException(e);
               }

               //
               // lets try the "hint" ... we might be lucky enough to have the file
               // extension pretty much match the keystore type
               //
               if(StringUtil.isDefined(hint)) {
                  try {
                     if(StringUtil.isDefined(getProvider())) {
                        keystore = KeyStore.getInstance(type, getProvider());
                     } else {
                        keystore = KeyStore.getInstance(type);
                     }
                  } catch(NoSuchProviderException e1) {
                     throw new IllegalStateException(e1);
                  } catch(KeyStoreException e1) {
                     //
                     // ignoring this one -- falling back on default type
                     //
                  }
               }
            }

            //
            // if we are here with keystore still null, oh well, lets at least try to get
            // the default type
            //
            if(null == keystore) {
               // This is the last resort: the JVM default type, still from the requested provider
               // when one is set.
               try {
                  if(StringUtil.isDefined(getProvider())) {
                     keystore = KeyStore.getInstance(KeyStore.getDefaultType(), getProvider());
                  } else {
                     keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                  }
               } catch(KeyStoreException | NoSuchProviderException e) {
                  throw new IllegalStateException(e);
               }
            }

            try {
               // Try-with-resources closes both the file stream and the password holder after
               // load, whether it succeeds or throws.
               try(InputStream is = new BufferedInputStream(new FileInputStream(getPath()));
                  PasswordHolder keystorePass = getPasswordHolder()) {
                  keystore.load(is, keystorePass.getPassword());
               }
            } catch(IOException | NoSuchAlgorithmException | CertificateException e) {
               throw new IllegalStateException(e);
            }

            return keystore;
         }
      }
   );

   /**
    * Returns null for anything not in the alias table; the lookup ignores case.
    */
   public static String getTypeFromAlias(String alias) {
      return TYPE_ALIASES.get(alias);
   }

   public static String inferType(String keyStoreName) {
      return inferType(keyStoreName, null);
   }

   /**
    * For example, "a.p12" returns "PKCS12". "a.ks" returns defaultType rather than the JVM
    * default. "a.jks" returns "jks" only if KeyStore.getInstance("jks") succeeds. Otherwise, and
    * for a null or empty name, defaultType is returned, falling back to the JVM default when it is
    * undefined.
    */
   public static String inferType(String keyStoreName, String defaultType) {
      if(!StringUtil.isDefined(defaultType)) {
         defaultType = KeyStore.getDefaultType();
      }

      if(StringUtil.isDefined(keyStoreName)) {
         int lastDot = keyStoreName.lastIndexOf('.');

         if((lastDot > 0) && (lastDot < (keyStoreName.length() - 1))) {
            //
            // have at least two ... the `.' and one for the extension
            //
         }

         String toTest = keyStoreName.substring(lastDot + 1);
         String actualName = TYPE_ALIASES.get(toTest);
         if(StringUtil.isDefined(actualName)) {
            //
            // don't pass default type back; rather, we pass the pre-defined default type here
            //
            return actualName.equals(KeyStore.getDefaultType()) ? defaultType : actualName;
         }

         //
         // test if JVM supports 'toTest' as a keystore type;
         // if instance creation succeeds, we will use 'toTest'
         //  otherwise 'defaultType' to fall through at bottom
         // of if block and return 'defaultType'
         //
         try {
            // Any Throwable from this probe, not only KeyStoreException, sends the method to the
            // defaultType return below.
            KeyStore.getInstance(toTest);
            return toTest;
         } catch(Throwable t) {
         }
      }

      return defaultType;
   }

   public static String inferType(File keyStore) {
      return inferType(keyStore, null);
   }

   public static String inferType(File keyStore, String defaultType) {
      // A null file gives a null name, so the result is simply the resolved default type.
      return inferType(keyStore != null ? keyStore.getName() : null, defaultType);
   }

   public LoadKeyStoreParams(String path, PasswordHolder password, String type) {
      this(new File(path), password, type, null);
   }

   public LoadKeyStoreParams(String path, PasswordHolder password, String type, String provider) {
      this(new File(path), password, type, provider);
   }

   public LoadKeyStoreParams(File path, PasswordHolder password, String type) {
      this(path, password, type, null);
   }

   public LoadKeyStoreParams(File path, PasswordHolder password, String type, String provider) {
      m_path = path;
      try {
         // The caller's holder is copied into a PasswordInMemory here. A CryptoException surfaces
         // as an unchecked exception from the constructor.
         m_password = new PasswordInMemory(password);
      } catch(CryptoException e) {
         throw new IllegalStateException("Unexpected error encrypting keystore password.", e);
      }

      m_type = StringUtil.notEmpty(type);
      m_provider = StringUtil.notEmpty(provider);
   }

   public File getPath() {
      return m_path;
   }

   /**
    * Callers should close the returned holder, as allocate and getProtectionParameter do with
    * try-with-resources.
    */
   public PasswordHolder getPasswordHolder() {
      try {
         return m_password.getPassword();
      } catch(CryptoException e) {
         throw new IllegalStateException("Unexpected error decrypting keystore password.", e);
      }
   }

   public String getType() {
      return m_type;
   }

   public String getProvider() {
      return m_provider;
   }

   @Override
   public KeyStore getKeyStore() throws KeyStoreException {
      try {
         // The unwrap order matters. A KeyStoreException cause is rethrown as is. Any other cause,
         // such as an IOException from a wrong password or a missing file, becomes the cause of a
         // new KeyStoreException.
         return m_keystore.get();
      } catch(IllegalStateException e) {
         if(e.getCause() instanceof KeyStoreException) {
            throw (KeyStoreException)e.getCause();
         }

         throw new KeyStoreException("Error loading keystore", e.getCause() != null ? e.getCause() : e);
      }
   }

   @Override
   public KeyStore.ProtectionParameter getProtectionParameter(String alias) throws KeyStoreException {
      // The alias is ignored; every entry is protected by the keystore password itself.
      try(PasswordHolder p = getPasswordHolder()) {
         return new KeyStore.PasswordProtection(p.getPassword());
      }
   }

   @Override
   public StringBuilder buildString(StringBuilder builder, int indent) {
      StringUtil.toStringSimpleClass(builder, this, indent);

      StringUtil.toString(builder, "Path", getPath(), indent + 1);
      // Only whether a password is present is printed, never the password.
      StringUtil.toString(builder, "Have password", !m_password.isEmpty(), indent + 1);
      StringUtil.toString(builder, "Type", getType(), indent + 1);
      StringUtil.toString(builder, "Provider", getProvider(), indent + 1);

      return builder;
   }

   @Override
   public final String toString() {
      return buildString(new StringBuilder(256), 0).toString();
   }
}
