/*
 * Reserves the largest block of request codes from RequestCode's shared counter: 63 placeholder
 * fields, then 62 named codes, drawn one by one in written order when the class is first actively
 * used. Reading an inherited base code such as RequestCodeH.SHOW_PROGRESS initializes only
 * RequestCode, so it does not trigger these draws. Once assigned, the values stay fixed for the
 * life of the process. A run that touches the groups in another order gives them different
 * numbers.
 */
package com.android.airayi.api.message;

/**
 * Subclassing lets these initializers read counter unqualified and exposes the six base codes
 * under this name as well; those are always 10000 to 10005, because RequestCode initializes before
 * any subclass.
 */
public class RequestCodeH extends RequestCode {

    /**
     * The lowercase run skips j to m, so there are no fields with those names here. Each
     * placeholder still uses up one value, and deleting or reordering any of them shifts every
     * named code below.
     */
    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();
    public static final int g = counter.getAndIncrement();
    public static final int h = counter.getAndIncrement();
    public static final int i = counter.getAndIncrement();
    public static final int n = counter.getAndIncrement();
    public static final int o = counter.getAndIncrement();
    public static final int p = counter.getAndIncrement();
    public static final int q = counter.getAndIncrement();
    public static final int r = counter.getAndIncrement();
    public static final int s = counter.getAndIncrement();
    public static final int t = counter.getAndIncrement();
    public static final int u = counter.getAndIncrement();
    public static final int v = counter.getAndIncrement();
    public static final int w = counter.getAndIncrement();
    public static final int x = counter.getAndIncrement();
    public static final int y = counter.getAndIncrement();
    public static final int z = counter.getAndIncrement();

    /**
     * Java names are case-sensitive, so A to Z are fields separate from a to z and take 26 further
     * values.
     */
    public static final int A = counter.getAndIncrement();
    public static final int B = counter.getAndIncrement();
    public static final int C = counter.getAndIncrement();
    public static final int D = counter.getAndIncrement();
    public static final int E = counter.getAndIncrement();
    public static final int F = counter.getAndIncrement();
    public static final int G = counter.getAndIncrement();
    public static final int H = counter.getAndIncrement();
    public static final int I = counter.getAndIncrement();
    public static final int J = counter.getAndIncrement();
    public static final int K = counter.getAndIncrement();
    public static final int L = counter.getAndIncrement();
    public static final int M = counter.getAndIncrement();
    public static final int N = counter.getAndIncrement();
    public static final int O = counter.getAndIncrement();
    public static final int P = counter.getAndIncrement();
    public static final int Q = counter.getAndIncrement();
    public static final int R = counter.getAndIncrement();
    public static final int S = counter.getAndIncrement();
    public static final int T = counter.getAndIncrement();
    public static final int U = counter.getAndIncrement();
    public static final int V = counter.getAndIncrement();
    public static final int W = counter.getAndIncrement();
    public static final int X = counter.getAndIncrement();
    public static final int Y = counter.getAndIncrement();
    public static final int Z = counter.getAndIncrement();

    /**
     * aa to ao add fifteen more, which brings the placeholders to 63 (22 lowercase, 26 uppercase,
     * 15 double-letter); the missing space in ac has no effect on its value.
     */
    public static final int aa = counter.getAndIncrement();
    public static final int ab = counter.getAndIncrement();
    public static final int ac= counter.getAndIncrement();
    public static final int ad = counter.getAndIncrement();
    public static final int ae = counter.getAndIncrement();
    public static final int af = counter.getAndIncrement();
    public static final int ag = counter.getAndIncrement();
    public static final int ah = counter.getAndIncrement();
    public static final int ai = counter.getAndIncrement();
    public static final int aj = counter.getAndIncrement();
    public static final int ak = counter.getAndIncrement();
    public static final int al = counter.getAndIncrement();
    public static final int am = counter.getAndIncrement();
    public static final int an = counter.getAndIncrement();
    public static final int ao = counter.getAndIncrement();

    /**
     * Named codes of ServiceApi's replies (QR_CODE_DOWNLOADED stays inside ServiceApi).
     */
    public static final int QR_CODE_DOWNLOADED = counter.getAndIncrement();
    public static final int LOAD_MYSELF = counter.getAndIncrement();
    public static final int LOAD_APPRENTICES = counter.getAndIncrement();
    public static final int LOAD_MY_NANNY = counter.getAndIncrement();
    public static final int LOAD_NANNY_APPRENTICE = counter.getAndIncrement();
    public static final int UPDATE_PROFILE = counter.getAndIncrement();
    public static final int LOAD_DEPOSIT = counter.getAndIncrement();
    public static final int POST_NANNY_REQUEST = counter.getAndIncrement();
    public static final int POST_QIYE_REQUEST = counter.getAndIncrement();
    public static final int SUBMIT_SUGGESTION = counter.getAndIncrement();
    public static final int LOAD_STUDY_SHARE_LIST = counter.getAndIncrement();
    public static final int LOAD_COUPONS = counter.getAndIncrement();
    public static final int LOAD_AYI_CERT_LIST = counter.getAndIncrement();
    public static final int LOAD_QIYE_CERT_LIST = counter.getAndIncrement();
    /**
     * The PASS_ and FUSE_ pairs are four separate draws, so a handler can tell them apart only by
     * comparing with == against these exact fields.
     */
    public static final int PASS_NANNY = counter.getAndIncrement();
    public static final int FUSE_NANNY = counter.getAndIncrement();
    public static final int PASS_QIYE = counter.getAndIncrement();
    public static final int FUSE_QIYE = counter.getAndIncrement();
    public static final int UPDATE_UPPER_COSTS = counter.getAndIncrement();
    public static final int LOAD_USABLE_BALANCE = counter.getAndIncrement();
    public static final int LOAD_USER_DETAIL = counter.getAndIncrement();
    public static final int LOAD_NANNY_REQUEST_DETAIL = counter.getAndIncrement();
    public static final int LOAD_QIYE_REQUEST_DETAIL = counter.getAndIncrement();
    /**
     * WITHDRAW and WITHDRAW_TO_BANK_ACCOUNT sit next to each other but are independent values; no
     * range or bit pattern groups related codes, so treat each one as an opaque tag.
     */
    public static final int WITHDRAW = counter.getAndIncrement();
    public static final int WITHDRAW_TO_BANK_ACCOUNT = counter.getAndIncrement();
    public static final int LOAD_BANK_ACCOUNT = counter.getAndIncrement();
    public static final int LOAD_INSURANCE = counter.getAndIncrement();
    public static final int ADD_SCHEDULE = counter.getAndIncrement();
    public static final int LOAD_SCHEDULES = counter.getAndIncrement();
    public static final int DELETE_SCHEDULE = counter.getAndIncrement();
    public static final int LOAD_RESUME = counter.getAndIncrement();
    public static final int LOAD_SERVICE_TAGS = counter.getAndIncrement();
    public static final int ADD_SERVICE_TAGS = counter.getAndIncrement();
    public static final int DELETE_SERVICE_TAG = counter.getAndIncrement();
    public static final int LOAD_SERVICE_PHOTOS = counter.getAndIncrement();
    public static final int ADD_SERVICE_PHOTOS = counter.getAndIncrement();
    public static final int LOAD_PASS_LIST = counter.getAndIncrement();
    public static final int LOAD_OFFICIAL_WEBSITE = counter.getAndIncrement();
    public static final int LOAD_OFFICIAL_BUSINESS_TAGS = counter.getAndIncrement();
    public static final int ADD_OFFICIAL_BUSINESS_TAGS = counter.getAndIncrement();
    public static final int DELETE_OFFICIAL_BUSINESS_TAG = counter.getAndIncrement();
    public static final int MODIFY_OFFICIAL_WEBSITE = counter.getAndIncrement();
    public static final int LOAD_OFFICIAL_APPRAISE = counter.getAndIncrement();
    public static final int MODIFY_OFFICIAL_APPRAISE = counter.getAndIncrement();
    public static final int ADD_OFFICIAL_IMAGES = counter.getAndIncrement();
    public static final int LOAD_OFFICIAL_BACKGROUND = counter.getAndIncrement();
    public static final int LOAD_OFFICIAL_WEBSITE_PREVIEW = counter.getAndIncrement();
    public static final int LOAD_BOSS_STATISTICS = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEES = counter.getAndIncrement();
    public static final int LOAD_CLIENT_CALENDAR = counter.getAndIncrement();
    public static final int SEARCH_CLIENT_CALENDAR = counter.getAndIncrement();
    public static final int LOAD_CALENDAR_DETAIL = counter.getAndIncrement();
    /**
     * This is a different value from RequestCodeA.VERIFY_CODE even though the names are alike.
     * Each class draws its own number, so a handler must test the field from the class whose code
     * the request used.
     */
    public static final int REQUEST_VERIFY_CODE = counter.getAndIncrement();
    public static final int ADD_EMPLOYEE = counter.getAndIncrement();
    public static final int UPDATE_EMPLOYEE = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEE_NANNIES = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEE_PARENT = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEE_ACTIVITY = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEE_ORDER = counter.getAndIncrement();
    public static final int LOAD_EMPLOYEE_COSTS = counter.getAndIncrement();
    public static final int QUERY_CREDIT = counter.getAndIncrement();
    /**
     * This is the last draw of the class. Afterwards the counter holds the value one above this
     * field, and the next group to initialize starts there, at 10131 in the example above. If
     * another group initializes on a different thread at the same time, its draws can interleave
     * with these, so neighbouring fields need not differ by exactly one.
     */
    public static final int ADD_APPRENTICE = counter.getAndIncrement();
}
