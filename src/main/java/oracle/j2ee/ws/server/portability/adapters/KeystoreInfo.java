/*
 * A mutable holder for trust store and key store settings, implementing Keystore: file locations,
 * passwords, store and key types, key alias and SSL type. Every field starts out null, and the
 * setters store values as given without validation.
 */
package oracle.j2ee.ws.server.portability.adapters;

import oracle.webservices.portability.Keystore;

public class KeystoreInfo implements Keystore {
  public void setTrustStoreFileLoc(String trustStoreFileLoc) {
    this.trustStoreFileLoc = trustStoreFileLoc;
  }

  public String getTrustStoreFileLoc() {
    return trustStoreFileLoc;
  }

  public void setTrustStorePassword(String trustStorePassword) {
    this.trustStorePassword = trustStorePassword;
  }

  public String getTrustStorePassword() {
    return trustStorePassword;
  }

  public void setTrustStoreType(String trustStoreType) {
    this.trustStoreType = trustStoreType;
  }

  public String getTrustStoreType() {
    return trustStoreType;
  }

  public void setTrustStoreKeyType(String trustStoreKeyType) {
    this.trustStoreKeyType = trustStoreKeyType;
  }

  public String getTrustStoreKeyType() {
    return trustStoreKeyType;
  }

  public void setKeyStoreFileLoc(String keyStoreFileLoc) {
    this.keyStoreFileLoc = keyStoreFileLoc;
  }

  public String getKeyStoreFileLoc() {
    return keyStoreFileLoc;
  }

  public void setKeyStorePassword(String keyStorePassword) {
    this.keyStorePassword = keyStorePassword;
  }

  public String getKeyStorePassword() {
    return keyStorePassword;
  }

  public void setKeyStoreType(String keyStoreType) {
    this.keyStoreType = keyStoreType;
  }

  public String getKeyStoreType() {
    return keyStoreType;
  }

  public void setKeyStoreKeyType(String keyStoreKeyType) {
    this.keyStoreKeyType = keyStoreKeyType;
  }

  public String getKeyStoreKeyType() {
    return keyStoreKeyType;
  }

  public void setKeyPassword(String keyPassword) {
    this.keyPassword = keyPassword;
  }

  public String getKeyPassword() {
    return keyPassword;
  }

  public void setKeyAlias(String keyAlias) {
    this.keyAlias = keyAlias;
  }

  public String getKeyAlias() {
    return keyAlias;
  }

  public void setSslType(String sslType) {
    this.sslType = sslType;
  }

  public String getSslType() {
    return sslType;
  }

  /**
   * Prints all eleven settings in a fixed order. The three passwords are passed through
   * displayablePassword, so this string reveals only whether each password is set, never its
   * value.
   */
  public String toString() {
    return "[trustStoreFileLoc: " + trustStoreFileLoc +
      ", trustStorePassword: " + displayablePassword( trustStorePassword ) +
      ", trustStoreType: " + trustStoreType +
      ", trustStoreKeyType: " + trustStoreKeyType +
      ", keyStoreFileLoc: " + keyStoreFileLoc +
      ", keyStorePassword: " + displayablePassword( keyStorePassword ) +
      ", keyStoreType: " + keyStoreType +
      ", keyStoreKeyType: " + keyStoreKeyType +
      ", keyPassword: " + displayablePassword( keyPassword ) +
      ", keyAlias: " + keyAlias +
      ", sslType: " + sslType + " ]";
  }

  /**
   * Reports only nullness: any non-null value, including the empty string, prints as "Non-null".
   */
  private String displayablePassword( String password ) {
    return password == null ? "Null" : "Non-null"; //Just dont log passwds
  }

  /**
   * None of these fields has an initializer, so any setting not explicitly set reads back as null
   * from its getter.
   */
  private String trustStoreFileLoc;
  private String trustStorePassword;
  private String trustStoreType;
  private String trustStoreKeyType;
  private String keyStoreFileLoc;
  private String keyStorePassword;
  private String keyStoreType;
  private String keyStoreKeyType;
  private String keyPassword;
  private String keyAlias;
  private String sslType;
}
