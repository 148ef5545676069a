package com.solrabex.qdmsv2.network;

import g.g_2;
import g.x;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the service once for a base URL. Add certificate pinning only when it is enabled.
 */
public class ApiClient {
    private final QdmsApiService api;

    public ApiClient(String baseUrl, boolean certificatePinningEnabled, String publicKey) {
        x.b_2 okHttpBuilder = new x.b_2();
        okHttpBuilder.f(120L, TimeUnit.SECONDS);
        okHttpBuilder.g(120L, TimeUnit.SECONDS);
        okHttpBuilder.e(2L, TimeUnit.SECONDS);
        if (certificatePinningEnabled == true) {
            // If publicKey is "abc=", the pin string is "sha256/abc=".
            String hostnameString = String.format("sha256/%s", publicKey);
            URL url = null;
            try {
                url = new URL(baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the host is used, so the pin covers that host whatever the path or port.
            String hostname = url.getHost();
            g_2.a_2 certificatePinner = new g_2.a_2();
            certificatePinner.a(hostname, hostnameString);
            okHttpBuilder.d(certificatePinner.b());
            okHttpBuilder.a();
        }

        x client = okHttpBuilder
                .a();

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
