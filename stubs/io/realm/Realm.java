// Stand-in for Realm Java (io.realm), whose native core can't run here and whose classes need
// Realm's build plugin: one store in memory for the app, keeping RealmObjects by class and primary
// key, and answering queries from what was written.
package io.realm;

import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    static final Object LOCK = new Object();
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static final Realm INSTANCE = new Realm();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
    }

    /** The write lands on a background thread, after this call returns. */
    public void executeTransactionAsync(Transaction transaction) {
        WRITER.execute(() -> executeTransaction(transaction));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            STORE.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(primaryKey(object), object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> all(Class<E> clazz) {
        synchronized (LOCK) {
            return new ArrayList<>((java.util.Collection<E>) STORE.getOrDefault(clazz, new LinkedHashMap<>()).values());
        }
    }

    static void delete(RealmObject object) {
        synchronized (LOCK) {
            LinkedHashMap<Object, RealmObject> objects = STORE.get(object.getClass());
            if (objects != null) objects.values().remove(object);
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return RealmQuery.value(object, field.getName());
        }
        return object;
    }
}
