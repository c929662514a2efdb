/*
 * Exposes one custom permission name as a constant scoped under the app's package.
 */
package co.uk.valvara.HereIamFree;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE =
                "co.uk.valvara.HereIamFree.permission.MAPS_RECEIVE";
    }
}
