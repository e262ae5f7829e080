package syronor.wws.eofa.mm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
