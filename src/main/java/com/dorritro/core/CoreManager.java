/*
 * Static registry. init opens the database and registers each core implementation under its
 * interface. getCore looks cores up, and the client list is what AbstractBaseCore notifies.
 */
package com.dorritro.core;

import android.content.Context;

import com.dorritro.core.db.DbManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.core.localVideo.LocalVideoCoreImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the cores, hands them out by interface and keeps the clients they notify.
 */
public class CoreManager {

    private static final Map<Class<?>, IBaseCore> mCores = new HashMap<Class<?>, IBaseCore>();
    /**
     * addIfAbsent keeps each client once. Copy-on-write lets notification iterate while other
     * threads add or remove clients.
     */
    private static final CopyOnWriteArrayList<Object> mClients = new CopyOnWriteArrayList<Object>();

    /**
     * Calling init again replaces the core and drops every registered client.
     */
    public static synchronized void init(Context context) {
        DbManager.init(context);
        mClients.clear();
        mCores.put(ILocalVideoCore.class, new LocalVideoCoreImpl());
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends IBaseCore> T getCore(Class<T> coreInterface) {
        // Returns null for an interface that is not registered, or before init has run.
        return (T) mCores.get(coreInterface);
    }

    public static void addClient(Object client) {
        mClients.addIfAbsent(client);
    }

    public static void removeClient(Object client) {
        mClients.remove(client);
    }

    static List<Object> getClients() {
        return mClients;
    }
}
