/*
 * The app part of the request body has setters only, and its fields are written into the JSON app
 * object by name. Anything never set stays null, including ext with the SDK version and type.
 */
package com.zero.iad.core.bean.request;

/**
 * The requesting app.
 */
public class AppBean {

    private String id;
    private String name;
    private String bundle;
    private Ext ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Ext {
        private String sdk_version;
        private String sdk_type;

        public void setSdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
        }

        public void setSdk_type(String sdk_type) {
            this.sdk_type = sdk_type;
        }
    }
}
