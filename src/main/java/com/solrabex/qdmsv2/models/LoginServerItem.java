/*
 * Plain holder for one login server's name, address, SSL pinning flag, public key and language; it
 * has no Gson annotations, so any JSON mapping uses these field names as written.
 */
package com.solrabex.qdmsv2.models;

public class LoginServerItem {
    public String ServerName;
    public String ServerAddress;
    public boolean isSSLPinning;
    public String SSLPublicKey;
    public String Language;
}
