/*
 * Declares a set of T values that can be added, merged, and looked up or removed by category
 * class, with contents readable as a List or Collection.
 */
package jp.co.velralio.ssdk.library.function.attribute;

import java.util.Collection;
import java.util.List;

public interface AttributeSet<T> {

    int size();
    boolean isEmpty();
    boolean containsValue(T value);
    boolean add(T attribute);
    boolean remove(T attribute);
    boolean remove(Class<?> category);
    boolean addAll(AttributeSet set);
    boolean clear();
    boolean equals(AttributeSet set);
    int hashCode();
    T get(Class<?> category);
    List<T> getList();
    Collection<T> getCollection();
    
}
