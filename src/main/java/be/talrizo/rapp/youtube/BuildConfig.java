package be.talrizo.rapp.youtube;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
