/*
 * Stores attributes in a HashMap keyed by each one's getCategory(), so the set holds at most one
 * attribute per category and adding another of the same category replaces the earlier one. Every
 * constructor starts from an empty map and fills it through add() or addAll().
 */
package jp.co.velralio.ssdk.library.function.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashAttributeSet<T extends Attribute> implements AttributeSet<T>{

    /**
     * Map key is the value's category.
     */
    Map<Class<?>, T> mAttributes;
    
    public HashAttributeSet() {
        mAttributes = new HashMap<Class<?>, T>();
    }
    
    public HashAttributeSet(T attributes) {
        this();
        add(attributes);
    }

    public HashAttributeSet(T attributes[]) {
        this();
        for(T attribute : attributes) {
            add(attribute);
        }
    }
    
    public HashAttributeSet(AttributeSet set) {
        this();
        addAll(set);
    }
    
    @Override
    public int size() {
        return mAttributes.size();
    }

    @Override
    public boolean isEmpty() {
        return mAttributes.isEmpty();
    }

    @Override
    public boolean containsValue(T obj) {
        return mAttributes.containsValue(obj);
    }

    @Override
    public boolean add(T attribute) {
        if(attribute == null) {
            return false;
        }
        // put() returns the replaced value, so the result is true only when an equal attribute
        // already held that category; adding to an empty category returns false although the value
        // is stored.
        return attribute.equals(mAttributes.put(attribute.getCategory(), attribute));
    }

    @Override
    public boolean remove(T attribute) {
        // Removes by getCategory(), the same key that add() stores by.
        // True only when the same instance was removed.
        return (attribute == mAttributes.remove(attribute.getCategory()));
    }

    @Override
    public boolean remove(Class<?> category) {
        return mAttributes.remove(category) != null;
    }
    
    @Override
    public boolean addAll(AttributeSet set) {
        boolean ret = true;
        for(Object o : set.getList()) {
            // A value with the same category replaces the old one; the cast is unchecked.
            T t = (T)mAttributes.put(((T)o).getCategory(), (T)o);
            // Only a put that found this very instance already stored counts as unchanged, so
            // merging one new attribute into an empty set returns false.
            if (t != o) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean clear() {
        mAttributes.clear();
        return true;
    }

    @Override
    public boolean equals(AttributeSet set) {
        if(!(set instanceof HashAttributeSet)) {
            return false;
        }
        // Once the other set is a HashAttributeSet, equality rests on hashCode() alone.
        if(set.hashCode() == this.hashCode()) {
            return true;
        }
        return false;
    }
    
    @Override
    public T get(Class<?> category) {
        return mAttributes.get(category);
    }

    @Override
    public List<T> getList() {
        // A new list on each call, so callers may change it without touching the map.
        return new ArrayList<T>(getCollection());
    }

    @Override
    public Collection<T> getCollection() {
        // HashMap.values() is a view backed by the map, so later add or remove calls show through
        // it.
        return mAttributes.values();
    }

}
