/*
 * Holds the fields of an OSS form-upload policy (access key id, policy, signature, object key,
 * endpoint), readable only through getters.
 */
package com.galravex.apm.bean;

public class AlyPolicy {
    private String ossAccessKeyId;
    private String policy;
    private String signature;
    private String key;
    private String endpoint;

    public String getOssAccessKeyId() {
        return ossAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getKey() {
        return key;
    }

    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        // Shows only key and endpoint, keeping the access key, policy and signature out of printed
        // text.
        return "AlyPolicy{key=" + key + ", endpoint=" + endpoint + "}";
    }
}
