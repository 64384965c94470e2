package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.Collection;
import java.util.List;

/**
 * Interface AttributeSet The AttributeSet interface instances contain a set of
 * attributes.
 *
 */
public interface AttributeSet<T> {

    /**
     * Returns the object in this set of the specified category, or null if this
     * set does not contain an attribute at that category.
     *
     * @param category the type of attribute to be fetched.
     */
    public T get(Class<?> category);

    /**
     * Returns the {@link java.util.List} view of this collection of
     * attributes. The attributes in the List are the Attribute objects
     * themselves. If the List is modified while the iteration is in progress at
     * least one element has been added or removed from the collection, then the
     * iterator will be undefined. In particular, iterating over the List may
     * behave erratically. If not all of the attributes in the List are to be
     * included in the iteration, the List may be possible to make unmodifiable
     * to prevent accidental modification.
     */
    List<T> getList();

    /**
     * Returns the {@link java.util.Collection} view of this collection of
     * attributes. The attributes in the List are the Attribute objects
     * themselves. If the List is modified while the iteration is in progress at
     * least one element has been added or removed from the collection, then the
     * iterator will be undefined. In particular, iterating over the List may
     * behave erratically. If not all of the attributes in the List are to be
     * included in the iteration, the List may be possible to make unmodifiable
     * to prevent accidental modification.
     */
    Collection<T> getCollection();

    /**
     * Adds the specified attribute to this set, replacing any attribute of the
     * same category.
     */
    boolean add(T attribute);

    /**
     * Adds all attributes contained in the specified set to this set, replacing
     * any attributes of the same categories.
     */
    boolean addAll(AttributeSet attributes);

    /**
     * Removes the attribute at the category of the specified attribute.
     * Returns <tt>true</tt> if the removed attribute was the specified one.
     *
     * @param attribute to be removed from this set, if present.
     */
    boolean remove(T attribute);

    /**
     * Removes just the attribute at the specified category from this set, if
     * present. Returns <tt>true</tt> if an attribute was removed as a result of
     * this call.
     */
    boolean remove(Class<?> category);

    /**
     * Removes all attributes from this set.
     */
    boolean clear();

    /**
     * Returns <tt>true</tt> if this set contains the specified attribute.
     *
     * @param attribute whose presence in this set is to be tested.
     */
    boolean containsValue(T attribute);

    /**
     * Return true if this Set has no Attributes in it.
     */
    boolean isEmpty();

    /**
     * Return the number of elements in the AttributeSet.
     */
    int size();

    /**
     * Compares the specified object with this set for equality. Returns <tt>true</tt>
     * if the given object is also an attribute set and the two Attribute Sets
     * have the same hash code.
     *
     * @param attributeSet attribute set to be compared for equality with this
     * attribute set
     */
    boolean equals(AttributeSet attributeSet);

    /**
     * Returns the hash code value for this set.
     *
     * @return the hash code value for this set.
     * @see Object#equals(Object)
     * @see AttributeSet#equals(AttributeSet)
     */
    @Override
    int hashCode();
}
