package com.velralio.auth.provider;

/** 
 * Provider observer's interface
  */
public interface ProviderListener {
  /** 
   * Method fired when the user logs in.
   */
  public void openSession(String sessionId);
  
  /** 
   * Method fired when the user logs out.
   */
  public void closeSession();
}
