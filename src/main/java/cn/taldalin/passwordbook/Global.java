/*
 * Keeps three process-wide lookup tables in static fields of the Application subclass, keyed by
 * Long id: one for password, one for account and one for title transfer objects. Any component can
 * read or replace them. Nothing here fills the maps, so each getter returns null until its setter
 * has been called, and each setter replaces the whole map reference.
 */
package cn.taldalin.passwordbook;

import android.app.Application;

import cn.taldalin.passwordbook.entity.to.AccountTO;
import cn.taldalin.passwordbook.entity.to.PasswordTO;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.HashMap;

public class Global extends Application {

    private static HashMap<Long, PasswordTO> passwordMap;
    private static HashMap<Long, AccountTO> accountMap;
    private static HashMap<Long, TitleTO> titleMap;

    public static HashMap<Long, PasswordTO> getPasswordMap() {
        return passwordMap;
    }

    public static void setPasswordMap(HashMap<Long, PasswordTO> passwordMap) {
        Global.passwordMap = passwordMap;
    }

    public static HashMap<Long, AccountTO> getAccountMap() {
        return accountMap;
    }

    public static void setAccountMap(HashMap<Long, AccountTO> accountMap) {
        Global.accountMap = accountMap;
    }

    public static HashMap<Long, TitleTO> getTitleMap() {
        return titleMap;
    }

    public static void setTitleMap(HashMap<Long, TitleTO> titleMap) {
        Global.titleMap = titleMap;
    }
}
