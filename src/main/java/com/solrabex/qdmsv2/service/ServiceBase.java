/*
 * Gives each service subclass a fresh API interface from a new ApiClient built with the supplied
 * server and SSL settings.
 */
package com.solrabex.qdmsv2.service;

import com.solrabex.qdmsv2.network.ApiClient;
import com.solrabex.qdmsv2.network.QdmsApiService;

class ServiceBase {
    QdmsApiService createClient(String serverAddress, boolean isSslEnabled, String sslKey){
        return new ApiClient(serverAddress, isSslEnabled, sslKey).getApi();
    }
}
