/*
 * Builds one Retrofit-backed QdmsApiService over OkHttp and hands it out through getApi. When
 * pinning is enabled, the host of baseUrl is pinned to a SHA-256 public key hash before the client
 * is built.
 */
package com.solrabex.qdmsv2.network;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private final QdmsApiService api;

    public ApiClient(String baseUrl, boolean certificatePinningEnabled, String publicKey) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Reads and writes may take up to 120 seconds, but connecting must succeed within 2
        // seconds.
        okHttpBuilder.readTimeout(120L, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(120L, TimeUnit.SECONDS);
        okHttpBuilder.connectTimeout(2L, TimeUnit.SECONDS);
        if (certificatePinningEnabled == true) {
            // OkHttp expects pins as sha256/ followed by the base64 hash, so publicKey must be
            // that base64 text; the pin covers only the host of baseUrl.
            String pin = String.format("sha256/%s", publicKey);
            URL url = null;
            try {
                url = new URL(baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String hostname = url.getHost();
            CertificatePinner.Builder certificatePinner = new CertificatePinner.Builder();
            certificatePinner.add(hostname, pin);
            okHttpBuilder.certificatePinner(certificatePinner.build());
        }

        OkHttpClient client = okHttpBuilder
                .build();

        // The Gson converter maps JSON bodies, and AsyncCallAdapterFactory lets service methods
        // return AsyncCall instead of Call.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new AsyncCallAdapterFactory())
                .build().create(QdmsApiService.class);
    }

    public QdmsApiService getApi() {
        return api;
    }
}
