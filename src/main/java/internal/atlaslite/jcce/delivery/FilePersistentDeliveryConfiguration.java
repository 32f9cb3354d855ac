package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreInitializationException;

import java.io.File;

/** Configuration interface defining parameters for file-based persistent delivery. */
public interface FilePersistentDeliveryConfiguration<E extends HasToOctetString> 
extends PersistentDeliveryConfiguration<E> {
  
  /** Default average entry size used when determining max entries to store in a file */
  public static final int DEFAULT_AVERAGE_ENTRY_SIZE = 2048;
  

  /** Returns the path in which file-based implementations store data */
  public File getPath() throws CoreInitializationException;
  
  /** 
   * Returns a unique identifier for the file that backs the 
   * persistent storage.
   */
  public String getIdentifier();
  
}
