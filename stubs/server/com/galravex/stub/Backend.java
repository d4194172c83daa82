// Stand-in for the game's SDK backend (login, SMS gateway, real name, pay), which can't be had here.
package com.galravex.stub;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import static com.galravex.stub.StandInServer.answer;
import static com.galravex.stub.StandInServer.map;
import static com.galravex.stub.StandInServer.ok;

public class Backend {

    /** Adult or minor, from the id card's birth date. */
    public static final int AGE_ADULT = 1;
    public static final int AGE_MINOR = 2;

    public static class Account {
        public String uid;
        public String username;
        public String password;
        public String mobile;
        public String realName;
        public String idCard;
        public int ageStatus;
        public boolean cancelling;
        boolean loggedIn;

        @Override
        public String toString() {
            return "Account{uid=" + uid + ", username=" + username + ", mobile=" + mobile + ", realName=" + realName
                    + ", ageStatus=" + ageStatus + ", cancelling=" + cancelling + "}";
        }
    }

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger(10000);
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Account> tokens = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> orders = new ConcurrentHashMap<>();

    Backend(StandInServer server) {
        this.server = server;
    }

    synchronized MockResponse dispatch(String path, Map<String, String> p, String token) {
        Account me = token == null ? null : tokens.get(token);
        switch (path) {
            case "/api/user/reg":
                if (empty(p.get("username")) || empty(p.get("password"))) {
                    return answer(20002, "user name and password are required", null);
                }
                if (accounts.containsKey(p.get("username"))) {
                    return answer(20002, "account already exists", null);
                }
                return login(create(p.get("username"), p.get("password"), null));
            case "/api/user/guestReg": {
                Account a = create("g" + ids.get(), StandInServer.digits(8), null);
                return ok(map("account", a.username, "password", a.password));
            }
            case "/api/user/v4a/loginv2": {
                Account a = accounts.get(String.valueOf(p.get("username")));
                if (a == null || !a.password.equals(p.get("password"))) {
                    return answer(20001, "wrong account or password", null);
                }
                return login(a);
            }
            case "/api/user/sendsms":
            case "/api/user/sendSms":
            case "/api/user/sendSmsInId": {
                String to = p.containsKey("phone") ? p.get("phone") : p.get("uid");
                if (empty(to)) {
                    return answer(20003, "phone is required", null);
                }
                String code = StandInServer.digits(6);
                codes.put(to, code);
                // The code is printed to standard output instead of being sent as an SMS, so a
                // test reads it through StandInServer.smsCode; it stays valid until it is used
                // once or replaced.
                System.out.println("[stand-in SMS] code for " + to + ": " + code);
                return ok(map());
            }
            case "/api/user/v4a/phoneLogin": {
                if (!takeCode(p)) {
                    return answer(20005, "wrong verification code", null);
                }
                Account a = byMobile(p.get("phone"));
                return login(a != null ? a : create(p.get("phone"), StandInServer.digits(8), p.get("phone")));
            }
            case "/api/user/phoneReg": {
                if (!takeCode(p)) {
                    return answer(20005, "wrong verification code", null);
                }
                Account a = byMobile(p.get("phone"));
                if (a != null) {
                    return a.cancelling ? answer(20054, "this phone's account is being cancelled", null)
                            : answer(20002, "phone already registered", null);
                }
                return login(create(p.get("phone"), StandInServer.digits(8), p.get("phone")));
            }
            case "/api/user/userCancel":
                if (me == null) {
                    return answer(20004, "not logged in", null);
                }
                me.cancelling = true;
                return ok(map());
            case "/api/user/identification": {
                if (me == null) {
                    return answer(20004, "not logged in", null);
                }
                String card = String.valueOf(p.get("idcard"));
                if (empty(p.get("name")) || !card.matches("\\d{17}[\\dXx]")) {
                    return answer(20006, "name or id card number is not valid", null);
                }
                me.realName = p.get("name");
                me.idCard = card;
                LocalDate born = LocalDate.of(Integer.parseInt(card.substring(6, 10)),
                        Integer.parseInt(card.substring(10, 12)), Integer.parseInt(card.substring(12, 14)));
                me.ageStatus = born.plusYears(18).isAfter(LocalDate.now()) ? AGE_MINOR : AGE_ADULT;
                return ok(loginData(me, token));
            }
            case "/api/data/findAntiText":
                return ok(map("str", "Real-name verification is required by law for online games."));
            case "/api/user/loadSdkData":
                return ok(map("buttons", map("account", 1, "service", 1, "invoice", 1),
                        "invoice_h5", server.baseUrl() + "/invoice"));
            case "/api/user/boxLogin":
                return me == null ? answer(20004, "not logged in", null)
                        : ok(map("certificate", StandInServer.random(16), "certificateTime", String.valueOf(System.currentTimeMillis() / 1000)));
            case "/api/pay/orderCreate": {
                String order = "P" + System.currentTimeMillis() + ids.incrementAndGet();
                orders.put(order, "unpaid");
                return ok(map("order", order, "order_no", order, "status", "unpaid",
                        "url", server.baseUrl() + "/pay/" + order, "mweb_url", server.baseUrl() + "/pay/" + order));
            }
            case "/api/pay/payResult": {
                String order = p.containsKey("order_no") ? p.get("order_no") : p.get("order");
                String status = order == null ? null : orders.get(order);
                return status == null ? answer(20007, "no such order", null) : ok(map("order_no", order, "status", status));
            }
            default:
                return ok(map());
        }
    }

    private Account create(String username, String password, String mobile) {
        Account a = new Account();
        a.uid = String.valueOf(ids.incrementAndGet());
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        accounts.put(username, a);
        return a;
    }

    private MockResponse login(Account a) {
        String token = StandInServer.random(16);
        tokens.put(token, a);
        Map<String, Object> data = loginData(a, token);
        a.loggedIn = true;
        return ok(data);
    }

    private static Map<String, Object> loginData(Account a, String token) {
        return map("is_first_login", !a.loggedIn, "token", token, "uid", a.uid, "mobile", a.mobile == null ? "" : a.mobile,
                "username", a.username, "age_status", a.ageStatus, "bind_phone", 0, "user_cancel", a.cancelling ? 1 : 0,
                "user_auth", a.realName == null ? "0" : "1", "open_chat_service", 0, "chat_service", "0", "type", 1);
    }

    private Account byMobile(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(Map<String, String> p) {
        String phone = p.get("phone");
        return phone != null && p.get("code") != null && codes.remove(phone, p.get("code"));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
