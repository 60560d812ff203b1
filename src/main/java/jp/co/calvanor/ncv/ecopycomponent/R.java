package jp.co.calvanor.ncv.ecopycomponent;

/**
 * Resource class of the component; not instantiable.
 */
public final class R {
    private R() {
        
    }
}
