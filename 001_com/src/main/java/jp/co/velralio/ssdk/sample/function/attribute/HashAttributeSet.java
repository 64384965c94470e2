package jp.co.velralio.ssdk.sample.function.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.function.attribute.Attribute;

/**
 * A HashAttributeSet class This class provides a HashMap implementation for the
 * AttributeSet interface. This one allows only one unique attribute of each
 * category to be stored in the Attributeset. Attempting to store a second
 * attribute of same category results in the new attribute replacing the
 * old attribute of that category.
 *
 */
public class HashAttributeSet<T extends Attribute> implements AttributeSet<T> {
    /**
     * Keyed by the attribute's category, so two attributes of the same category cannot coexist,
     * and the newer one replaces the older.
     */
    Map<Class<?>, T> mAttributes = new HashMap<Class<?>, T>();

    /**
     * HashAttributeSet constructor for an empty HashAttributeSet.
     */
    public HashAttributeSet() {
    }

    /**
     * HashAttributeSet constructor that puts a single attribute into the
     * HashAttributeSet.
     *
     * @param attribute to be added to HashAttributeSet
     */
    public HashAttributeSet(T attribute) {
        // A null attribute is ignored by add, so this leaves the set empty.
        this();
        add(attribute);
    }

    /**
     * HashAttributeSet constructor that puts in the single attribute or array
     * of attributes into the attribute set.
     *
     * @param attributes is a list of attributes in an array. Any of the values
     * within this array that are null are ignored.
     */
    public HashAttributeSet(T[] attributes) {
        this();
        // A null array throws NullPointerException here; null elements inside it are skipped by
        // add.
        for (T attribute : attributes) {
            add(attribute);
        }
    }

    /**
     * HashAttributeSet constructor that copies a attributes in the specified
     * AttributeSet into this attribute set.
     *
     * @param attributes is an attributeset specified to be copied.
     */
    @SuppressWarnings("unchecked")
    public HashAttributeSet(AttributeSet attributes) {
        this();
        addAll(attributes);
    }

    /**
     * Adds the specified attribute to this set, replacing any attribute of the
     * same category.
     *
     * @param attribute is the attribute to be added.
     * @return <tt>true</tt> if the replaced attribute equals the added one
     */
    @Override
    public boolean add(T attribute) {
        if (attribute == null) {
            return false;
        }
        // put returns the attribute previously stored under the same category, or null, so this is
        // true only when an equal attribute was replaced. Adding to an empty slot returns false.
        return attribute.equals(mAttributes.put(attribute.getCategory(), attribute));
    }

    /**
     * Adds all attributes contained in the specified set to this set, replacing
     * any attributes of the same categories.
     *
     * @param attributeSet the attributes to be added.
     * @return <tt>true</tt> if every replaced attribute was the same instance
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(AttributeSet attributeSet) {
        boolean isEqual = true;
        // Unlike add, this compares by identity and does not skip nulls, so a null element in the
        // source list throws. An empty source returns true.
        for (Attribute attribute : (List<Attribute>) attributeSet.getList()) {
            // The raw Map cast lets an Attribute of any subtype be stored without matching T.
            Attribute previous = (Attribute) ((Map) mAttributes).put(attribute.getCategory(), attribute);
            if (previous != attribute) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    /**
     * Removes all attributes from this set.
     */
    @Override
    public boolean clear() {
        mAttributes.clear();
        return true;
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified attribute.
     *
     * @return <tt>true</tt> if this set contains the specified element
     */
    @Override
    public boolean containsValue(T attribute) {
        return mAttributes.containsValue(attribute);
    }

    /**
     * Compares the specified object with this set for equality. Returns <tt>true</tt>
     * if the given object is also a HashAttributeSet and the two Attribute Sets
     * hold equal attributes under the same categories.
     */
    @Override
    public boolean equals(AttributeSet attributeSet) {
        if (!(attributeSet instanceof HashAttributeSet)) {
            return false;
        }
        // Equality rests on the contents of the two underlying maps.
        return mAttributes.equals(((HashAttributeSet<?>) attributeSet).mAttributes);
    }

    /**
     * Returns the object in this set of the specified category, or null if this
     * set does not contain an attribute at that category.
     *
     * @param category the category
     * @return T attribute if found
     */
    @Override
    public T get(Class<?> category) {
        return mAttributes.get(category);
    }

    /**
     * Return true if this Set has no Attributes in it.
     */
    @Override
    public boolean isEmpty() {
        return mAttributes.isEmpty();
    }

    /**
     * Removes the attribute stored at the category of the specified attribute.
     * Returns <tt>true</tt> if the removed attribute was the specified
     * instance.
     *
     * @param attribute to be removed from this set, if present.
     */
    @Override
    public boolean remove(T attribute) {
        // The key comes from getCategory, matching how add stores entries. A null attribute throws.
        return attribute == mAttributes.remove(attribute.getCategory());
    }

    /**
     * Removes just the attribute at the specified category from this set, if
     * present. Returns <tt>true</tt> if an attribute was removed as a result of
     * this call.
     */
    @Override
    public boolean remove(Class<?> category) {
        return mAttributes.remove(category) != null;
    }

    /**
     * Return the number of elements in the AttributeSet.
     */
    @Override
    public int size() {
        return mAttributes.size();
    }

    /**
     * Returns an List view of the contents of this AttributeSet. The elements
     * of the List are of type Attribute.
     */
    @Override
    public List<T> getList() {
        // The list is a copy, so changing it does not alter this set.
        return new ArrayList<T>(getCollection());
    }

    /**
     * Returns an Collection view of the contents of this AttributeSet. The
     * elements of the Collection are of type Attribute.
     */
    @Override
    public Collection<T> getCollection() {
        // The map's live values view: removing through it removes entries from this set.
        return mAttributes.values();
    }

    @Override
    public String toString() {
        return "HashAttributeSet[" + mAttributes + "]";
    }
}
