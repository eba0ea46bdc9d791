// Stand-in for Realm Java (io.realm), whose native core can't run here: a stored object.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
