/*
 * Holds a manifest as a format version, one header object and an array of module objects, exposed
 * through plain getters and setters with no checks.
 */
package com.welrimex.ymcbox.Bean;

import java.io.Serializable;

public class ManifestBean implements Serializable {
    /**
     * A fixed id; Java serialization rejects stored data written under a different value.
     */
    private static final long serialVersionUID = -1952818452599039868L;
    private int format_version;
    private ManifestBeanHeader header;
    private ManifestBeanModules[] modules;

    public int getFormat_version() {
        return format_version;
    }

    public void setFormat_version(int format_version) {
        this.format_version = format_version;
    }

    public ManifestBeanHeader getHeader() {
        return header;
    }

    public void setHeader(ManifestBeanHeader header) {
        this.header = header;
    }

    public ManifestBeanModules[] getModules() {
        return modules;
    }

    public void setModules(ManifestBeanModules[] modules) {
        this.modules = modules;
    }
}
