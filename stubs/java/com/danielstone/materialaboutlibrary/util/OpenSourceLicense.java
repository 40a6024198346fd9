// Stand-in for material-about-library (com.danielstone.materialaboutlibrary.util): licences a
// licence card can name, each with a short notice.
package com.danielstone.materialaboutlibrary.util;

public enum OpenSourceLicense {
    APACHE_2("Apache License, Version 2.0\nhttps://www.apache.org/licenses/LICENSE-2.0\n"
            + "Distributed on an \"AS IS\" basis, without warranties or conditions of any kind.");

    private final String notice;

    OpenSourceLicense(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }
}
