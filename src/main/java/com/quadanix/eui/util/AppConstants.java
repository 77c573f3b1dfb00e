package com.quadanix.eui.util;

import android.Manifest;
import android.content.Context;

import com.quadanix.euicv.widget.LocaleConstants;

/**
 * The app's constants: the server's calls, languages, permissions and timers.
 * The server's address is a setting: the system property "eui.server" (default
 * http://127.0.0.1:8089/, the stand-in server on this machine).
 */
public class AppConstants {

    public static final String SERVER_URL = System.getProperty("eui.server", "http://127.0.0.1:8089/");

    /* PAGES (a language name or a query is appended) */

    /** The policy page of registration. */
    public static final String baseUrl = SERVER_URL + "page/policy/";
    /** The policy page of the account transfer. */
    public static final String POLICY_URL = SERVER_URL + "page/transferPolicy/";
    /** The remittance paper, with the order's fields as query. */
    public static final String REMIT_POLICY_URL = SERVER_URL + "page/remitPaper";
    public static final String faqUrl = SERVER_URL + "page/faq/";
    public static final String transferInfoUrl = SERVER_URL + "page/transferInfo/";

    public static String getAboutUrl(String lang) {
        return SERVER_URL + "page/about/" + lang;
    }

    /** Messenger's link to the customer service page, with the member's token as ref. */
    public static String buildMessengerUrl(String token) {
        return "https://m.me/euimoney?ref=" + token;
    }

    /* CALLS */

    /** Used until setUrl picks a call; the server answers it as unknown. */
    public static final String DEFAULT_URL = SERVER_URL + "api/";
    /** The residence-card check (DefaultValueHolder). */
    public static final String DEFAULT_VALUE = SERVER_URL + "api/arcVerify";
    /** ExchangeRequest: the coupon home, the exchangeable list, the redeem and my coupons. */
    public static final String EXCHANGE_OPTION_1 = SERVER_URL + "api/couponHome";
    public static final String EXCHANGE_OPTION_2 = SERVER_URL + "api/couponExchangeable";
    public static final String EXCHANGE_OPTION_3 = SERVER_URL + "api/couponRedeem";
    public static final String EXCHANGE_OPTION_4 = SERVER_URL + "api/couponMine";
    /** IssueTransferStep4CodeAty's resend, by the transfer's kind. */
    public static final String normalTransferUrl = SERVER_URL + "api/transferCodeNormal";
    public static final String facebookTransferUrl = SERVER_URL + "api/transferCodeFacebook";

    /** AccountRequest2 */
    public static final String ACCOUNT_PATH = SERVER_URL + "api/account";
    /** AccountRequest */
    public static final String ACCOUNT_REQUEST_URL = SERVER_URL + "api/accountRequest";
    /** AccountStatementRequest */
    public static final String ACCOUNT_STATEMENT_URL = SERVER_URL + "api/accountStatement";
    /** AgreementRequest */
    public static final String AGREEMENT_ENDPOINT = SERVER_URL + "api/agreement";
    /** AppVersionRequest */
    public static final String APP_VERSION_API = SERVER_URL + "api/appVersion";
    /** ArcDataRequest */
    public static final String ARC_DATA_URL = SERVER_URL + "api/arcData";
    /** ArcInfoRequest */
    public static final String ARC_INFO_API = SERVER_URL + "api/arcInfo";
    /** ArcRegistrationRequest */
    public static final String ARC_REGISTRATION_API = SERVER_URL + "api/arcRegistration";
    /** AuthRequest */
    public static final String AUTH_DEFAULT_PATH = SERVER_URL + "api/authDefault";
    /** AuthRequest */
    public static final String AUTH_FALLBACK_PATH = SERVER_URL + "api/authFallback";
    /** AuthRequest */
    public static final String AUTH_PATH = SERVER_URL + "api/auth";
    /** BackgroundImageRequest */
    public static final String BACKGROUND_IMAGE_API = SERVER_URL + "api/backgroundImage";
    /** BasicRequest */
    public static final String BASIC_REQUEST_URL = SERVER_URL + "api/basicRequest";
    /** ChatRequest */
    public static final String CHAT_URL = SERVER_URL + "api/chat";
    /** CheckRequest */
    public static final String CHECK_REQUEST_URL = SERVER_URL + "api/checkRequest";
    /** ConfigRequest2 */
    public static final String CONFIG_PATH = SERVER_URL + "api/config";
    /** CountryRequest */
    public static final String COUNTRY_ENDPOINT = SERVER_URL + "api/country";
    /** CountryListRequest */
    public static final String COUNTRY_LIST_URL = SERVER_URL + "api/countryList";
    /** CountryRequest2 */
    public static final String COUNTRY_REQUEST2_URL = SERVER_URL + "api/countryRequest2";
    /** DeviceInfo */
    public static final String DEVICE_INFO_API = SERVER_URL + "api/deviceInfo";
    /** DeviceInfoRequest2 */
    public static final String DEVICE_INFO_URL = SERVER_URL + "api/deviceInfoUrl";
    /** DisplayPhotoRequest */
    public static final String DISPLAY_PHOTO_PATH = SERVER_URL + "api/displayPhoto";
    /** EventDetailRequest */
    public static final String EVENT_DETAIL_PATH = SERVER_URL + "api/eventDetail";
    /** EventRequest */
    public static final String EVENT_PATH = SERVER_URL + "api/event";
    /** ExternalIdRequest */
    public static final String EXTERNAL_ID_PATH = SERVER_URL + "api/externalId";
    /** FeedbackRequest */
    public static final String FEEDBACK_PATH = SERVER_URL + "api/feedback";
    /** ForgetAccountRequest */
    public static final String FORGET_ACCOUNT_PATH = SERVER_URL + "api/forgetAccount";
    /** GatherRequest */
    public static final String GATHER_PATH = SERVER_URL + "api/gather";
    /** HistoryRequest */
    public static final String HISTORY_ENDPOINT = SERVER_URL + "api/history";
    /** ImageUploadRequest */
    public static final String IMAGE_UPLOAD_API = SERVER_URL + "api/imageUpload";
    /** InfoRequest */
    public static final String INFO_URL = SERVER_URL + "api/info";
    /** InteractionRequest */
    public static final String INTERACTION_ENDPOINT = SERVER_URL + "api/interaction";
    /** InvitationRequest */
    public static final String INVITATION_ENDPOINT = SERVER_URL + "api/invitation";
    /** IssueTransferRequest2 */
    public static final String ISSUE_TRANSFER_REQUEST2_URL = SERVER_URL + "api/issueTransferRequest2";
    /** LangRequest */
    public static final String LANG_API = SERVER_URL + "api/lang";
    /** LocationTransferRequest */
    public static final String LOCATION_TRANSFER_API = SERVER_URL + "api/locationTransfer";
    /** LoginIdRequest */
    public static final String LOGIN_ID_URL = SERVER_URL + "api/loginId";
    /** MessageDetailRequest2 */
    public static final String MESSAGE_DETAIL_PATH = SERVER_URL + "api/messageDetail";
    /** MessageDetailRequest */
    public static final String MESSAGE_DETAIL_URL = SERVER_URL + "api/messageDetailUrl";
    /** MessageListRequest */
    public static final String MESSAGE_LIST_PATH = SERVER_URL + "api/messageList";
    /** MessageRequest */
    public static final String MESSAGE_URL = SERVER_URL + "api/message";
    /** NewsDetailRequest */
    public static final String NEWS_DETAIL_API = SERVER_URL + "api/newsDetail";
    /** OperatorListRequest */
    public static final String OPERATOR_LIST_ENDPOINT = SERVER_URL + "api/operatorList";
    /** OtpVerifyRequest2 */
    public static final String OTP_VERIFY_API = SERVER_URL + "api/otpVerify";
    /** OtpVerifyRequest3 */
    public static final String OTP_VERIFY_ENDPOINT = SERVER_URL + "api/otpVerifyEndpoint";
    /** OtpVerifyRequest5, OtpVerifyRequest6 */
    public static final String OTP_VERIFY_PATH = SERVER_URL + "api/otpVerifyPath";
    /** PasswordRequest */
    public static final String PASSWORD_API = SERVER_URL + "api/password";
    /** PasswordRegisterRequest */
    public static final String PASSWORD_REGISTER_URL = SERVER_URL + "api/passwordRegister";
    /** PasswordSetRequest */
    public static final String PASSWORD_SET_PATH = SERVER_URL + "api/passwordSet";
    /** PayeeAddRequest */
    public static final String PAYEE_ADD_PATH = SERVER_URL + "api/payeeAdd";
    /** PaymentRequest */
    public static final String PAYMENT_PATH = SERVER_URL + "api/payment";
    /** PaymentReceiptRequest */
    public static final String PAYMENT_RECEIPT_ENDPOINT = SERVER_URL + "api/paymentReceipt";
    /** PhoneChangeRequest */
    public static final String PHONE_CHANGE_API = SERVER_URL + "api/phoneChange";
    /** PhoneRequest */
    public static final String PHONE_ENDPOINT = SERVER_URL + "api/phone";
    /** PhotoChooseRequest */
    public static final String PHOTO_CHOOSE_PATH = SERVER_URL + "api/photoChoose";
    /** PhotoUpload, PhotoUploadRequest2 */
    public static final String PHOTO_UPLOAD_URL = SERVER_URL + "api/photoUpload";
    /** PingRequest */
    public static final String PING_PATH = SERVER_URL + "api/ping";
    /** PlaceholderRequest */
    public static final String PLACEHOLDER_ENDPOINT = SERVER_URL + "api/placeholder";
    /** PlainRequest */
    public static final String PLAIN_PATH = SERVER_URL + "api/plain";
    /** ProfileRequest */
    public static final String PROFILE_ENDPOINT = SERVER_URL + "api/profile";
    /** ProfileRequest3, ProfileRequest4 */
    public static final String PROFILE_PATH = SERVER_URL + "api/profilePath";
    /** ProfileRequest2 */
    public static final String PROFILE_REQUEST2_URL = SERVER_URL + "api/profileRequest2";
    /** QrCodeRequest */
    public static final String QR_CODE_URL = SERVER_URL + "api/qrCode";
    /** ReceivePresentRequest */
    public static final String RECEIVE_PRESENT_PATH = SERVER_URL + "api/receivePresent";
    /** RecentMessagesRequest */
    public static final String RECENT_MESSAGES_PATH = SERVER_URL + "api/recentMessages";
    /** RegisterRequest2 */
    public static final String REGISTER_PATH = SERVER_URL + "api/register";
    /** RegistrationRequest */
    public static final String REGISTRATION_ENDPOINT = SERVER_URL + "api/registration";
    /** ResudePhotoUpload */
    public static final String RESUDE_PHOTO_UPLOAD_URL = SERVER_URL + "api/resudePhotoUpload";
    /** RewardClaimRequest */
    public static final String REWARD_CLAIM_URL = SERVER_URL + "api/rewardClaim";
    /** SalesCodeRequest2 */
    public static final String SALES_CODE_PATH = SERVER_URL + "api/salesCode";
    /** SerialNumRequest */
    public static final String SERIAL_NUM_URL = SERVER_URL + "api/serialNum";
    /** SessionRequest2 */
    public static final String SESSION_API = SERVER_URL + "api/session";
    /** SessionRequest4 */
    public static final String SESSION_PATH = SERVER_URL + "api/sessionPath";
    /** SessionRequest3 */
    public static final String SESSION_REQUEST3_URL = SERVER_URL + "api/sessionRequest3";
    /** SettingsRequest */
    public static final String SETTINGS_ENDPOINT = SERVER_URL + "api/settings";
    /** SignatureUploadRequest */
    public static final String SIGNATURE_UPLOAD_URL = SERVER_URL + "api/signatureUpload";
    /** SimpleRequest */
    public static final String SIMPLE_REQUEST_URL = SERVER_URL + "api/simpleRequest";
    /** SmsCodeRequest */
    public static final String SMS_CODE_URL = SERVER_URL + "api/smsCode";
    /** SmsVerifyRequest */
    public static final String SMS_VERIFY_FACEBOOK_URL = SERVER_URL + "api/smsVerifyFacebook";
    /** SmsVerifyRequest */
    public static final String SMS_VERIFY_NORMAL_URL = SERVER_URL + "api/smsVerifyNormal";
    /** SmsVerifyRequest2 */
    public static final String SMS_VERIFY_PATH = SERVER_URL + "api/smsVerify";
    /** StatusRequest */
    public static final String STATUS_PATH = SERVER_URL + "api/status";
    /** StoreRequest */
    public static final String STORE_ENDPOINT = SERVER_URL + "api/store";
    /** TitleTypeRequest */
    public static final String TITLE_TYPE_URL = SERVER_URL + "api/titleType";
    /** TokenRequest */
    public static final String TOKEN_API = SERVER_URL + "api/token";
    /** TokenLangRequest */
    public static final String TOKEN_LANG_ENDPOINT = SERVER_URL + "api/tokenLang";
    /** TokenLangRequest2 */
    public static final String TOKEN_LANG_PATH = SERVER_URL + "api/tokenLangPath";
    /** TokenLangRequest3 */
    public static final String TOKEN_LANG_REQUEST3_URL = SERVER_URL + "api/tokenLangRequest3";
    /** TokenRequest3 */
    public static final String TOKEN_REQUEST3_URL = SERVER_URL + "api/tokenRequest3";
    /** TokenRequest4 */
    public static final String TOKEN_REQUEST4_URL = SERVER_URL + "api/tokenRequest4";
    /** TokenRequest5 */
    public static final String TOKEN_REQUEST5_URL = SERVER_URL + "api/tokenRequest5";
    /** TransactionQueryRequest */
    public static final String TRANSACTION_QUERY_API = SERVER_URL + "api/transactionQuery";
    /** TransferRequest */
    public static final String TRANSFER_ENDPOINT = SERVER_URL + "api/transfer";
    /** TransferRatingRequest */
    public static final String TRANSFER_RATING_URL = SERVER_URL + "api/transferRating";
    /** TransferRequest2 */
    public static final String TRANSFER_REQUEST2_URL = SERVER_URL + "api/transferRequest2";
    /** LanguageRequest */
    public static final String URL_LANGUAGE = SERVER_URL + "api/language";
    /** LoginRequest */
    public static final String URL_LOGIN = SERVER_URL + "api/login";
    /** LoginSmsRequest */
    public static final String URL_LOGIN_SMS = SERVER_URL + "api/loginSms";
    /** PasswordChangeRequest */
    public static final String URL_PASSWORD_CHANGE = SERVER_URL + "api/passwordChange";
    /** RegisterRequest3 */
    public static final String URL_REGISTER = SERVER_URL + "api/registerUrl";
    /** RegisterStep3Request */
    public static final String URL_REGISTER_STEP3 = SERVER_URL + "api/registerStep3";
    /** RemitPayeeAddRequest */
    public static final String URL_REMIT_PAYEE_ADD = SERVER_URL + "api/remitPayeeAdd";
    /** RemitPayeeAddressRequest */
    public static final String URL_REMIT_PAYEE_ADDRESS = SERVER_URL + "api/remitPayeeAddress";
    /** RemitProblemRequest */
    public static final String URL_REMIT_PROBLEM = SERVER_URL + "api/remitProblem";
    /** ReportRequest2 */
    public static final String URL_REPORT = SERVER_URL + "api/report";
    /** VerifyCodeRequest */
    public static final String VERIFY_CODE_ENDPOINT = SERVER_URL + "api/verifyCode";
    /** YearRequest */
    public static final String YEAR_API = SERVER_URL + "api/year";

    /* LANGUAGES: the index saved in "language_setup" picks from SETUP_LANGUAGES and LOCALE_* */

    public static final String[] SETUP_LANGUAGES = LocaleConstants.languages;
    public static final String[] LOCALE_LANGUAGES = LocaleConstants.languages;
    public static final String[] LOCALE_COUNTRIES = LocaleConstants.countries;
    public static final String[] SUPPORTED_LANGUAGES = LocaleConstants.specialLanguages;
    public static final String[] SUPPORTED_COUNTRIES = {"TW", "ID"};

    /* PERMISSIONS */

    /** Login: the device's identity and location are sent with the credentials. */
    public static final String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Registration: as for login. */
    public static final String[] permissions = requiredPermissions;
    /** Photos of documents taken and stored. */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS = CAMERA_PERMISSIONS;
    public static final String[] PERMISSION = {Manifest.permission.CAMERA};

    /* TIMERS, in milliseconds */

    /** Before an SMS code may be sent again. */
    public static final Long SMS_COUNTDOWN_MILLIS = 60000L;
    public static final Long COUNTDOWN_MILLIS = SMS_COUNTDOWN_MILLIS;
    public static final Long countdownTime = SMS_COUNTDOWN_MILLIS;
    public static final Long resendInterval = SMS_COUNTDOWN_MILLIS;
    public static final long countdownMillis = SMS_COUNTDOWN_MILLIS;
    public static final long countdownDuration = SMS_COUNTDOWN_MILLIS;
    /** Between two looks at a remittance's payment status. */
    public static final Long REFRESH_INTERVAL = 10000L;
    /** Before the screen goes on after Messenger was opened. */
    public static final Long MESSENGER_RETURN_DELAY = 3000L;
    public static final Long messengerDelay = MESSENGER_RETURN_DELAY;

    /* LOG OUT: the saved login goes; the screens' callers then open LoginAty */

    public static void clearLoginInfo(Context context) {
        AppUtils.savePreference(context, "login_status", "0");
        AppUtils.savePreference(context, "token", "");
        AppUtils.savePreference(context, "facebook_Login", "0");
    }

    public static void clearLoginState(Context context) {
        clearLoginInfo(context);
    }

    public static void clearSession(Context context) {
        clearLoginInfo(context);
    }

    public static void clearUserData(Context context) {
        clearLoginInfo(context);
    }
}
