/*
 * Assembles an SSL socket factory from up to two key store files. A trust store feeds a
 * TrustManagerFactory, a key store feeds a KeyManagerFactory, and both arrays go into a new
 * SSLContext whose socket factory is returned. When a key alias is given, every X509 key manager
 * is wrapped so that client authentication always offers that alias. Server-side choices and key
 * lookups still go to the wrapped manager.
 */
package oracle.j2ee.ws.saaj.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Builds SSL socket factories from key store and trust store files.
 */
public final class SSLUtil {
  private SSLUtil() {
  }

  /**
   * Creates a socket factory whose trust comes from the trust store and whose client key, if a
   * key store is given, from the key store (only the key of keyAlias when one is named). Null
   * types and algorithms take the JDK defaults; a null sslType means "TLS". A null trust store
   * uses the JDK's default trust.
   */
  public static SSLSocketFactory createSSLSocketFactory(String trustStoreFileLoc,
      String trustStorePassword, String trustStoreType, String trustStoreKeyType,
      String keyStoreFileLoc, String keyStorePassword, String keyStoreType,
      String keyStoreKeyType, String keyPassword, String keyAlias, String sslType)
      throws IOException, GeneralSecurityException {
    TrustManager[] trustManagers = null;
    // Without a trust store the array stays null, and SSLContext.init then falls back to the
    // default trust managers.
    if (trustStoreFileLoc != null) {
      KeyStore trustStore = load(trustStoreFileLoc, trustStorePassword, trustStoreType);
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustStoreKeyType != null
          ? trustStoreKeyType : TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(trustStore);
      trustManagers = tmf.getTrustManagers();
    }
    KeyManager[] keyManagers = null;
    if (keyStoreFileLoc != null) {
      KeyStore keyStore = load(keyStoreFileLoc, keyStorePassword, keyStoreType);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyStoreKeyType != null
          ? keyStoreKeyType : KeyManagerFactory.getDefaultAlgorithm());
      // The key password falls back to the store password; e.g. keyPassword null and
      // keyStorePassword "s" unlock the keys with "s".
      String pw = keyPassword != null ? keyPassword : keyStorePassword;
      kmf.init(keyStore, pw != null ? pw.toCharArray() : null);
      keyManagers = kmf.getKeyManagers();
      if (keyAlias != null) {
        // Only X509KeyManager entries are wrapped; a manager of any other kind is left in place
        // unchanged.
        for (int i = 0; i < keyManagers.length; i++) {
          if (keyManagers[i] instanceof X509KeyManager) {
            keyManagers[i] = new AliasKeyManager((X509KeyManager) keyManagers[i], keyAlias);
          }
        }
      }
    }
    SSLContext context = SSLContext.getInstance(sslType != null ? sslType : "TLS");
    // The null SecureRandom lets the context pick the platform's default source of randomness.
    context.init(keyManagers, trustManagers, null);
    return context.getSocketFactory();
  }

  private static KeyStore load(String file, String password, String type)
      throws IOException, GeneralSecurityException {
    // A null type takes KeyStore.getDefaultType(), and a null password is passed to load as null
    // rather than as an empty array.
    KeyStore ks = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
    // try-with-resources closes the file even when load fails on a wrong password or format.
    try (InputStream in = new FileInputStream(file)) {
      ks.load(in, password != null ? password.toCharArray() : null);
    }
    return ks;
  }

  /** Presents only the named key as the client key. */
  private static final class AliasKeyManager implements X509KeyManager {
    private final X509KeyManager delegate;
    private final String alias;

    AliasKeyManager(X509KeyManager delegate, String alias) {
      this.delegate = delegate;
      this.alias = alias;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
      // Returns the fixed alias for any key types, issuers and socket, without checking that the
      // store holds a matching key.
      return alias;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      // Server-side selection and every lookup by alias go to the wrapped manager unchanged.
      return delegate.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String a) {
      return delegate.getCertificateChain(a);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
      return delegate.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String a) {
      return delegate.getPrivateKey(a);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
      return delegate.getServerAliases(keyType, issuers);
    }
  }
}
