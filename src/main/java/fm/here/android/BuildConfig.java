package fm.here.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "fm.here.revived.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 20200000;
  public static final String VERSION_NAME = "2.2.0.0";
  public static final String REVIVED_API_URL = "https://service.example/api/";

  public static final boolean LOCAL_RELEASE_CHECK = false;

  public static final String REVIVED_WEBSITE_ALIAS_ORIGIN = "https://website.example";

  public static final String REVIVED_SOCKET_ORIGIN = "https://service.example";

  public static final String REVIVED_SOCKET_PATH = "/socket.io/";

  public static final String REVIVED_WEBSITE_ORIGIN = "https://service.example";
}
