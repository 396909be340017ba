package eu.zalvania.lab.ntmwrapp;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "eu.zalvania.newswrapp.nt";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "nt";
	public static final int VERSION_CODE = 500000;
	public static final String VERSION_NAME = "5.0.0";
}
