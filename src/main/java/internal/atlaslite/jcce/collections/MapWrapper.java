/*
 * Forwards each Map operation, including default methods such as compute, merge and putIfAbsent,
 * to a delegate map fetched through getDelegate, so subclasses change behaviour by overriding
 * single methods or the accessor itself. Because these forwarded calls and the returned views
 * reach the delegate directly, they do not pass through a subclass override of put or remove. In
 * SensitiveValuesMap, for example, only its put marks a key as sensitive, so a key added through
 * merge or compute is never marked. Cloning is refused.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Base class for simple {@link Map} implementation classes that use an
 * underlying {@link Map} implementation.  It provides default pass through
 * implementations.
 *
 * @param <K> Key type
 * @param <V> Value type
 */

public abstract class MapWrapper<K, V> implements Map<K, V>{
    /** Constructor.
     *
     * @param delegate Delegate {@link Map}
     */

    protected MapWrapper(Map<K, V> delegate){
        // The map is kept as given, not copied, so changes made to it elsewhere show through this
        // wrapper, and the reverse.
        m_delegate = delegate;
    }

    /** Returns the delegate {@link Map}.
     *
     * @return Delegate {@link Map}
     */

    protected Map<K, V> getDelegate(){
        return m_delegate;
    }

    @Override
    public int size(){
        return getDelegate().size();
    }

    @Override
    public boolean isEmpty(){
        return getDelegate().isEmpty();
    }

    @Override
    public boolean containsKey(Object key){
        return getDelegate().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value){
        return getDelegate().containsValue(value);
    }

    @Override
    public V get(Object key){
        return getDelegate().get(key);
    }

    @Override
    public V put(K key, V value){
        return getDelegate().put(key, value);
    }

    @Override
    public V remove(Object key){
        return getDelegate().remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m){
        getDelegate().putAll(m);
    }

    @Override
    public void clear(){
        getDelegate().clear();
    }

    @Override
    public Set<K> keySet(){
        // The returned views write straight to the delegate, so removing through keySet, values or
        // entrySet skips any overridden remove.
        return getDelegate().keySet();
    }

    @Override
    public Collection<V> values(){
        return getDelegate().values();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet(){
        return getDelegate().entrySet();
    }

    @Override
    public V getOrDefault(Object key, V defaultValue){
        return getDelegate().getOrDefault(key, defaultValue);
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action){
        getDelegate().forEach(action);
    }

    @Override
    public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function){
        getDelegate().replaceAll(function);
    }

    @Override
    public V putIfAbsent(K key, V value){
        return getDelegate().putIfAbsent(key, value);
    }

    @Override
    public boolean remove(Object key, Object value){
        return getDelegate().remove(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue){
        return getDelegate().replace(key, oldValue, newValue);
    }

    @Override
    public V replace(K key, V value){
        return getDelegate().replace(key, value);
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction){
        // Runs the delegate's own computeIfAbsent, so the mapping function's result is stored
        // without calling this wrapper's put.
        return getDelegate().computeIfAbsent(key, mappingFunction);
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction){
        return getDelegate().computeIfPresent(key, remappingFunction);
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction){
        return getDelegate().compute(key, remappingFunction);
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction){
        return getDelegate().merge(key, value, remappingFunction);
    }

    @Override
    public int hashCode(){
        return getDelegate().hashCode();
    }

    @Override
    public boolean equals(Object obj){
        // Equality and hash are the delegate's, so a wrapper equals any Map holding the same
        // entries, and comparing two wrappers works because each is itself a Map.
        return getDelegate().equals(obj);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException{
        // A field-by-field clone would share m_delegate with the original, so cloning throws
        // instead.
        throw new CloneNotSupportedException();
    }

    private final Map<K, V> m_delegate;
}
