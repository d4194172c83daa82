/*
 * Carries temporary Log Service credentials with the project, endpoint and log store, as public
 * fields.
 */
package com.galravex.apm.bean;

public class StsToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String project;
    public String endpoint;
    public String logStore;
}
