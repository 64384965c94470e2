package com.velralio.auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The User class represents a user of the AAA Clien API.<br/>
 * It contains properties about the logged-in submitter.
 */
public final class User implements Parcelable {

    public static final String AUTHENTICATOR = "Authenticator";
    public static final String AUTHENTICATOR_PROVIDER = "Provider";
    public static final String AUTHENTICATOR_TYPE = "AuthType";
    public static final String IDENTIFIER = "UserId";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String FIRST_NAME = "FirstName";
    public static final String MIDDLE_NAME = "MiddleName";
    public static final String LAST_NAME = "LastName";
    public static final String GROUP = "Group";
    public static final String EMAIL = "Email";
    public static final String HOME_FOLDER = "HomeFolder";
    public static final String STATUS = "Status";

    /**
     * Required by Parcelable. It rebuilds a User from the single string that writeToParcel wrote.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}
		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

    /**
     * All fields live in one Properties table, so any key can be stored, not only the listed
     * constants.
     */
    private Properties userProperties = new Properties();

    /**
     * Constructs an empty user
     */
    public User() {
    }

    /**
     * Constructs a user and sets all its properties by deserializing
     * the given Parcel
     * @param in Parcel containing a serialized User
     */
    private User(Parcel in) {
        // Must read exactly what writeToParcel wrote: one string in Properties text format.
        this.userProperties = stringToProperties(in.readString());
    }

    /**
     * Get the value of a user property
     * Some user properties are listed as constants in this class.
     * @param key Property to get
     * @return Property value as a String
     */
    public String get(String key) {
        // Returns null when the key is absent.
        return userProperties.getProperty(key);
    }

    /**
     * Set the value of a user property.
     * Some user properties are listed as constants in this class.
     * @param key Property to set
     * @param value Property's new value
     */
    public void put(String key, String value) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException.
        userProperties.setProperty(key, value);
    }

    /**
     * Get a map representing this object
     * @return A map with string keys and object values
     */
    public Hashtable<String, Object> asHashtable() {
    	@SuppressWarnings("unchecked")
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)userProperties.clone();
    	return hashtable;
    }

    /**
     * Get a string representation of this object
     * @return String as a diagnostic aid
     */
    @Override
    public String toString() {
        // Only the identifier is shown; no other property appears in the text.
        return "{" + IDENTIFIER + ": " + get(IDENTIFIER) + "}";
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Stores the whole table as Properties text. store adds comment lines, which load skips.
        String str = propertiesToString(userProperties);
        dest.writeString(str);
	}

    /** Utility methods */
    private Properties stringToProperties(String propertiesStr) {
        Properties properties = new Properties();
        StringReader reader = new StringReader(propertiesStr);
        try {
            try {
                // A load failure is swallowed and keeps the properties read so far. A bad string
                // therefore gives a partial or empty user instead of an exception.
                properties.load(reader);
            } catch (IOException e) {
                /** Not much that can be done */
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return properties;
    }

    private String propertiesToString(Properties properties) {
        StringWriter writer = new StringWriter();
        try {
            // A store failure is swallowed, and the writer keeps whatever was written before it.
            properties.store(writer, "");
        } catch(IOException e) {
            /** Not much can be done */
        } finally {
            try {
                writer.close();
            } catch(IOException e) {
                /** Nothing can be done */
            }
        }
        return writer.toString();
    }
}
