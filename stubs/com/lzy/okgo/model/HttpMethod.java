// Stand-in for OkGo's com.lzy.okgo.model.HttpMethod (not served here).
package com.lzy.okgo.model;

/**
 * OkGo also has PUT, DELETE, HEAD and others.
 */
public enum HttpMethod {
    GET, POST
}
