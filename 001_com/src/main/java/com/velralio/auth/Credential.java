/*
 * Parcelable key/value credential backed by a Properties table. To cross a process boundary, the
 * whole table is written as one string in properties-file format by writeToParcel and loaded back
 * by the private parcel constructor through CREATOR. The public constants are the key names, and
 * toString reveals only the user id entry.
 */
package com.velralio.auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

public final class Credential
  implements Parcelable
{
  public static final String USER_ID = "UserId";
  public static final String PASSWORD = "Password";
  public static final String STATUS = "Status";
  public static final String NTLM_DOMAIN = "Domain";
  public static final String NTLM_HOST = "Host";
  public static final String REALM = "Realm";
  public static final String KDC = "KDC";
  public static final String SESSION_ID = "SessionId";
  public static final String SMB_AUTH = "SmbAuth";
  public static final String SMB_AUTH_REMOTE = "SmbAuthRemote";
  public static final String DELEGATION_STR = "DelegationStr";
  /**
   * The Proxy in AAAServiceClientApi calls this when a credential flag of 1 precedes the body.
   */
  public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator()
  {
    public Credential createFromParcel(Parcel parcel)
    {
      return new Credential(parcel);
    }

    public Credential[] newArray(int size)
    {
      return new Credential[size];
    }
  };
  /**
   * Properties.setProperty rejects null keys or values with a NullPointerException, so put cannot
   * store null.
   */
  private Properties credProperties = new Properties();

  public Credential()
  {
  }

  private Credential(Parcel parcel)
  {
    this.credProperties = stringToProperties(parcel.readString());
  }

  public String get(String key)
  {
    // Returns null when the key is absent.
    return this.credProperties.getProperty(key);
  }

  public void put(String key, String value)
  {
    this.credProperties.setProperty(key, value);
  }

  public Hashtable<String, Object> asHashtable()
  {
    // The clone is a separate table, so edits to the returned Hashtable leave this credential
    // unchanged.
    return (Hashtable)this.credProperties.clone();
  }

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    // Only the UserId entry appears; entries such as Password are left out of the text.
    return "{UserId: " + get("UserId") + "}";
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(propertiesToString(this.credProperties));
  }

  /**
   * An IOException during load is ignored, and whatever entries were read before it are returned.
   */
  private Properties stringToProperties(String text)
  {
    Properties properties = new Properties();
    StringReader reader = new StringReader(text);
    try
    {
      properties.load(reader);
    }
    catch (IOException e)
    {
    }
    finally
    {
      if (reader != null)
        reader.close();
    }
    return properties;
  }

  private String propertiesToString(Properties properties)
  {
    StringWriter writer = new StringWriter();
    try
    {
      // Even an empty comment produces a '#' line and a timestamp comment line, which load skips;
      // keys and values are escaped, so a key "a=b" is stored as "a\=b" and read back as "a=b".
      properties.store(writer, "");
    }
    catch (IOException e)
    {
    }
    finally
    {
      try
      {
        writer.close();
      }
      catch (IOException e)
      {
      }
    }
    // StringWriter keeps its buffer after close, so the stored text is still available here.
    return writer.toString();
  }
}
