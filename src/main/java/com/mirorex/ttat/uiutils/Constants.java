package com.mirorex.ttat.uiutils;

/**
 * this class serves as storage for all the constants used in the app
 */
public class Constants {
    /**
     * app headers  for the settings and authentication screen...
     */
    public static final String HEADER_COLOR = "headerColor";
    public static final String LOGO_URL = "logoUrl";
    public static final String ICON_URL = "iconUrl";
    public static final String COMPANY_NAME = "companyName";
    public static final String COMPANY_DESCRIPTION = "companyDescription";
    public static final String CREATED_AT = "createdAt";
    public static final String STORE_BRANCH_NO = "storeBranchNo";
    public static final String STORE_BRANCH_NO_TEXT = "DEMO";
    public static final String COMPANY_ID = "companyId";

    /**
     * User Sign Up details
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL_PARAMETER = "email";
    public static final String PHONE_PARAMETER = "phone";
    public static final String PHONE_PARAMETER_FOR_SIGN_UP = "phoneNumber";
    public static final String TOKEN = "sessionToken";
    public static final String DESCRIPTION = "description";
    /**
     * GCM token send status in sharedPreference
     */
    public static final String HAS_TOKEN_SENT_TO_SERVER = "hasTokenSent";
    /**
     * end server api end points; the server's address is the system property "ttat.server",
     * the portal itself when it is not set
     */
    public static final String SERVER_URL = System.getProperty("ttat.server", "https://portal.example");
    public static final String LOGIN_URL = SERVER_URL + "/mobile1.0/web/login.php";
    public static final String SIGN_UP_URL = SERVER_URL + "/mobile1.0/web/signUp.php";
    public static final String OTP_URL = SERVER_URL + "/mobile1.0/web/verifyOtp.php";
    public static final String VIDEOS_URL = SERVER_URL + "/mobile1.0/web/getVideos.php";
    public static final String QUESTIONS_URL = SERVER_URL + "/mobile1.0/web/getQuestions.php";
    public static final String SUBMIT_URL = SERVER_URL + "/mobile1.0/web/submitAnswer.php";
    public static final String LOG_OUT_URL = SERVER_URL + "/mobile1.0/web/logout.php";
    public static final String GCM_URL = SERVER_URL + "/mobile1.0/web/registerGcm.php";
    public static final String PDF_URL = SERVER_URL + "/mobile1.0/web/getPdf.php";

    /**
     * user details  saved in sharedPreferences
     */
    public static final String EXPIRED_AT = "expireAt";
    public static final String USER_DATA = "userData";
    public static final String GCM_TOKEN = "gcmToken";
    public static final String HAS_VIDEO_LIST_CHANGED = "hasVideoListChanged";
    public static final String PLAY_BACK_POSITION = "playBackPosition";

    public static final String OTP = "otp";
    public static final String USER_ID = "userId";


}
