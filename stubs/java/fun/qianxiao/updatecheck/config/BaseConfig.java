// Stand-in for updatecheck (fun.qianxiao.updatecheck.config): where CheckUpdateManager looks.
package fun.qianxiao.updatecheck.config;

public class BaseConfig {
    /** Address of the update JSON. */
    public static String checkupdateurl;
}
