/*
 * Static facade over one IT1 that IT1.Bridge finds when the class loads. The static methods
 * forward to a shared instance, which passes init calls to IT1 and lazily creates one T1Database
 * and one T1SMS around it. If no implementation can be created, loading this class fails.
 */
package net.t1y.t1cloud.common;

import net.t1y.t1cloud.common.feature.db.T1Database;
import net.t1y.t1cloud.common.feature.sms.T1SMS;

public class T1Cloud {
    /**
     * Must stay declared before t1Cloud: static fields initialise in order, and the shared
     * instance's constructor reads this field.
     */
    private static final IT1 _it1 = IT1.Bridge.getInstance();
    private static final T1Cloud t1Cloud = new T1Cloud();

    private T1Database database = null;
    private T1SMS sms = null;

    private final IT1 it1;
    private IT1 it1 () {
        return it1;
    }

    /**
     * Each instance made here shares the same IT1 but keeps its own lazily built database and SMS
     * wrappers.
     */
    public T1Cloud () {
        this(_it1);
    }

    private T1Cloud (IT1 it1) {
        this.it1 = it1;
    }

    public void initI(String appId, String appKey) {
        it1().init(appId, appKey);
    }

    public void initDBI(String appId, String appKey) {
        it1().initDB(appId, appKey);
    }

    public static T1Cloud instance() {
        return t1Cloud;
    }

    public static void init(String appId, String appKey) {
        instance().initI(appId, appKey);
    }

    public static void initDB(String appId, String appKey) {
        instance().initDBI(appId, appKey);
    }

    public T1Database getDatabaseI() {
        if (database == null) {
            database = new T1Database(it1());
        }
        return database;
    }

    public static T1Database getDatabase() {
        return instance().getDatabaseI();
    }

    public T1SMS getSMSI() {
        if (sms == null) {
            sms = new T1SMS(it1());
        }
        return sms;
    }

    public static T1SMS getSMS() {
        return instance().getSMSI();
    }

    public static IT1 getIt1() {
        return _it1;
    }
}
