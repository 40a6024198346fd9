package com.welrimex.ymcbox.Bean;

import java.io.Serializable;

/**
 * The "header" object of a pack manifest.json. Only the keys read by the app are declared; the
 * others (version, which is an array in some manifests and a string in others, uuid, ...) are
 * skipped by Gson.
 */
public class ManifestBeanHeader implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
