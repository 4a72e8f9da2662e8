package oracle.webservices.portability;

/**
 * Where the key store and trust store of the server are and how to open them, for outgoing SSL
 * connections.
 */
public interface Keystore {

  String getTrustStoreFileLoc();

  String getTrustStorePassword();

  String getTrustStoreType();

  String getTrustStoreKeyType();

  String getKeyStoreFileLoc();

  String getKeyStorePassword();

  String getKeyStoreType();

  String getKeyStoreKeyType();

  String getKeyPassword();

  String getKeyAlias();

  String getSslType();
}
