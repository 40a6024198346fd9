package com.welrimex.ymcbox.Bean;

import java.io.Serializable;

/**
 * One entry of the "modules" array of a pack manifest.json. No key of it is read, so none is
 * declared and Gson skips them all.
 */
public class ManifestBeanModules implements Serializable {
    private static final long serialVersionUID = 1L;
}
