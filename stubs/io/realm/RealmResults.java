// Stand-in for Realm Java (io.realm): the objects a query found (see Realm).
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealmResults<E> extends ArrayList<E> {

    /** The objects as a JSON array of their fields. */
    public String asJSON() {
        JSONArray array = new JSONArray();
        try {
            for (E object : this) {
                JSONObject json = new JSONObject();
                for (Field field : object.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    json.put(field.getName(), RealmQuery.value(object, field.getName()));
                }
                array.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
