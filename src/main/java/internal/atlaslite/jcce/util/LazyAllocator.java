/*
 * Creates its value on the first get() through the supplied HasAllocate and caches it;
 * double-checked locking on a volatile field makes concurrent first calls allocate once, and
 * reset() lets the next get() allocate again.
 */
package internal.atlaslite.jcce.util;

public class LazyAllocator<T> {

  private final HasAllocate<T> m_allocator;
  private volatile T m_instance;

  public LazyAllocator(HasAllocate<T> allocator) {
    m_allocator = allocator;
  }

  public T get() {
    T result = m_instance;
    if (result == null) {
      synchronized (this) {
        result = m_instance;
        if (result == null) {
          m_instance = result = m_allocator.allocate();
        }
      }
    }
    return result;
  }

  public boolean isAllocated() {
    synchronized (this) {
      return m_instance != null;
    }
  }

  public void reset() {
    synchronized (this) {
      m_instance = null;
    }
  }

  public interface HasAllocate<T> {

    public T allocate();
  }
}
