// Stand-in for Realm Java (io.realm): a query over the objects the store holds (see Realm).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Results here are a snapshot of the store taken at this call, unlike Realm, whose
     * RealmResults update live as later writes land.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : Realm.all(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size(); i++) {
                matches &= Objects.equals(value(object, fields.get(i)), values.get(i));
            }
            if (matches) results.add(object);
        }
        return results;
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
