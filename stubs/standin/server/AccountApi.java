// Stand-in for the app's backend (and Pusher's private-channel auth): places lists, sign-up with
// SMS OTP, password reset, login/logout, profile, device token and the Play Store version check.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

import standin.server.Http.Refusal;
import standin.server.Http.Reply;
import standin.server.Http.Req;
import standin.server.Http.Route;

final class AccountApi {

    private static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    private final State s;

    AccountApi(State s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("countries", this::countries);
        routes.put("states", this::states);
        routes.put("cities", this::cities);
        routes.put("new_driver", this::newDriver);
        routes.put("verify_otp", this::verifyOtp);
        routes.put("resend_otp", this::resendOtp);
        routes.put("forgot_password", this::forgotPassword);
        routes.put("login", this::login);
        routes.put("logout", this::logout);
        routes.put("update_token", this::updateToken);
        routes.put("get_driver_detail", this::driverDetail);
        routes.put("update_profile", this::updateProfile);
        routes.put("pusher_auth_private", this::pusherAuth);
        routes.put("get_playstore_app_version", this::appVersion);
    }

    private Reply countries(Req req) {
        JsonArray list = new JsonArray();
        for (State.Country c : s.countries.values()) {
            list.add(Views.country(c));
        }
        return Reply.ok("Countries", list);
    }

    private Reply states(Req req) {
        long countryId = (long) Http.Json.toDouble(req.arg(0), -1);
        if (!s.countries.containsKey(countryId)) {
            throw new Refusal(Http.NOT_FOUND, "Country not found.");
        }
        JsonArray list = new JsonArray();
        for (State.Region r : s.regions.values()) {
            if (r.country_id == countryId) {
                list.add(Views.region(r));
            }
        }
        return Reply.ok("States", list);
    }

    private Reply cities(Req req) {
        long stateId = (long) Http.Json.toDouble(req.arg(0), -1);
        if (!s.regions.containsKey(stateId)) {
            throw new Refusal(Http.NOT_FOUND, "State not found.");
        }
        JsonArray list = new JsonArray();
        for (State.City c : s.cities.values()) {
            if (c.state_id == stateId) {
                list.add(Views.city(c));
            }
        }
        return Reply.ok("Cities", list);
    }

    private Reply newDriver(Req req) {
        String email = req.required("email");
        String firstname = req.required("firstname");
        String lastname = req.required("lastname");
        String password = req.required("password");
        String mobileCode = req.required("mobile_code");
        String mobile = req.required("mobileno");
        if (!email.matches(EMAIL)) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid email address.");
        }
        checkName(firstname, "first");
        checkName(lastname, "last");
        checkPassword(password);
        if (!password.equals(req.str("confirm_password"))) {
            throw new Refusal(Http.BAD_REQUEST, "Password and confirm password do not match.");
        }
        if (!mobile.matches("[0-9]{7,15}")) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid mobile number.");
        }
        State.City city = s.cities.get(req.lng("city_id", -1));
        if (city == null || city.state_id != req.lng("state_id", -1) || city.country_id != req.lng("country_id", -1)) {
            throw new Refusal(Http.NOT_FOUND, "Please select a valid country, state and city.");
        }
        if (emailTaken(email, 0)) {
            throw new Refusal(Http.DUPLICATE, "This email is already registered.");
        }
        if (s.driverByPhone(mobileCode, mobile) != null) {
            throw new Refusal(Http.DUPLICATE, "This mobile number is already registered.");
        }
        String referral = req.str("referral_code");
        if (referral != null && !referral.trim().isEmpty() && referrer(referral.trim()) == null) {
            throw new Refusal(Http.BAD_REQUEST, "Invalid referral code.");
        }
        dropOtps(mobileCode, mobile, "V");
        State.PendingOtp p = new State.PendingOtp();
        p.mobile_code = mobileCode;
        p.phone = mobile;
        p.type = "V";
        p.otp = s.newOtp();
        p.signup = req.params.deepCopy();
        s.otps.add(p);
        return Reply.ok("OTP has been sent to your mobile number.", p.otp);
    }

    private Reply verifyOtp(Req req) {
        String mobileCode = req.str("mobile_code");
        String mobile = req.required("mobileno");
        String otp = req.required("otp");
        String type = req.required("type");
        State.PendingOtp p = findOtp(mobileCode, mobile, type);
        if (p == null) {
            throw new Refusal(Http.NOT_FOUND, "No OTP was sent to this mobile number.");
        }
        if (!p.otp.equals(otp)) {
            throw new Refusal(Http.INVALID_OTP, "Invalid OTP.");
        }
        if ("F".equals(type)) {
            State.Driver d = s.driverByPhone(p.mobile_code, p.phone);
            String password = req.required("password");
            checkPassword(password);
            d.password = password;
            s.otps.remove(p);
            return Reply.ok("Your password has been changed. Please login with your new password.", null);
        }
        JsonObject f = p.signup;
        String email = Http.Json.str(f, "email").trim();
        if (emailTaken(email, 0) || s.driverByPhone(p.mobile_code, p.phone) != null) {
            throw new Refusal(Http.DUPLICATE, "This account is already registered.");
        }
        State.Driver d = new State.Driver();
        d.driver_id = s.nextId();
        d.email = email;
        d.firstname = Http.Json.str(f, "firstname").trim();
        d.lastname = Http.Json.str(f, "lastname").trim();
        d.password = Http.Json.str(f, "password");
        d.mobile_code = p.mobile_code;
        d.phone = p.phone;
        d.country_id = (long) Http.Json.num(f, "country_id", 0);
        d.state_id = (long) Http.Json.num(f, "state_id", 0);
        d.city_id = (long) Http.Json.num(f, "city_id", 0);
        d.gst_number = orEmpty(Http.Json.str(f, "gst_number"));
        d.employee_id = orEmpty(Http.Json.str(f, "employee_id"));
        d.is_helper = "Y".equalsIgnoreCase(Http.Json.str(f, "is_helper")) ? "Y" : "N";
        d.device_id = Http.Json.str(f, "device_id");
        d.device_token = Http.Json.str(f, "device_token");
        d.referral_code = (d.firstname.replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase() + d.driver_id;
        s.drivers.put(d.driver_id, d);
        s.otps.remove(p);
        return Reply.ok("Your account has been verified.", Views.user(s, d));
    }

    private Reply resendOtp(Req req) {
        String mobileCode = req.str("mobile_code");
        String mobile = req.required("mobileno");
        String type = req.has("type") ? req.str("type") : "F";
        State.PendingOtp p = findOtp(mobileCode, mobile, type);
        if (p == null) {
            if (!"F".equals(type) || s.driverByPhone(mobileCode, mobile) == null) {
                throw new Refusal(Http.NOT_FOUND, "This mobile number is not registered.");
            }
            p = new State.PendingOtp();
            p.mobile_code = mobileCode;
            p.phone = mobile;
            p.type = type;
        } else {
            s.otps.remove(p);
        }
        p.otp = s.newOtp();
        s.otps.add(p);
        return Reply.ok("OTP has been sent again.", p.otp);
    }

    private Reply forgotPassword(Req req) {
        String mobileCode = req.required("mobile_code");
        String mobile = req.required("mobileno");
        State.Driver d = s.driverByPhone(mobileCode, mobile);
        if (d == null) {
            throw new Refusal(Http.NOT_FOUND, "This mobile number is not registered.");
        }
        dropOtps(mobileCode, mobile, "F");
        State.PendingOtp p = new State.PendingOtp();
        p.mobile_code = d.mobile_code;
        p.phone = d.phone;
        p.type = "F";
        p.otp = s.newOtp();
        s.otps.add(p);
        return Reply.ok("OTP has been sent to your mobile number.", p.otp);
    }

    private Reply login(Req req) {
        String user = req.required("email");
        String password = req.str("password");
        State.Driver d = s.driverByLogin(user, password);
        if (d == null) {
            throw new Refusal(Http.BAD_REQUEST, "Invalid email / mobile number or password.");
        }
        d.device_id = req.str("device_id");
        d.device_token = req.str("device_token");
        return Reply.ok("Login successfully.", Views.user(s, d));
    }

    private Reply logout(Req req) {
        State.Driver d = req.driver();
        if (s.runningBookingOf(d.driver_id) != null) {
            throw new Refusal(Http.ON_TRIP, "You can not logout during a running booking.");
        }
        d.online = false;
        d.home_enable = "N";
        d.device_token = null;
        return Reply.ok("Logout successfully.", null);
    }

    private Reply updateToken(Req req) {
        State.Driver d = req.driver();
        d.device_id = req.str("device_id");
        d.device_token = req.str("device_token");
        return Reply.ok("Token updated.", null);
    }

    private Reply driverDetail(Req req) {
        State.Driver d = req.driver();
        return Reply.ok("Driver detail", Views.user(s, d));
    }

    private Reply updateProfile(Req req) {
        State.Driver d = req.driver();
        String email = req.required("email");
        String firstname = req.required("firstname");
        String lastname = req.required("lastname");
        if (!email.matches(EMAIL)) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid email address.");
        }
        checkName(firstname, "first");
        checkName(lastname, "last");
        if ((req.has("phone") && !req.str("phone").trim().equals(d.phone))
                || (req.has("mobile_code") && !State.bare(req.str("mobile_code")).equals(State.bare(d.mobile_code)))) {
            throw new Refusal(Http.BAD_REQUEST, "Mobile number can not be changed.");
        }
        if (emailTaken(email, d.driver_id)) {
            throw new Refusal(Http.DUPLICATE, "This email is already registered.");
        }
        String password = req.str("password");
        if (password != null && !password.isEmpty()) {
            checkPassword(password);
        }
        d.email = email;
        d.firstname = firstname;
        d.lastname = lastname;
        d.gst_number = orEmpty(req.str("gst_number"));
        if (d.employee_id == null || d.employee_id.isEmpty()) {
            d.employee_id = orEmpty(req.str("employee_id"));
        }
        if (password != null && !password.isEmpty()) {
            d.password = password;
        }
        if (req.has("profile_image") && (d.driver_image == null || !req.str("profile_image").equals(d.driver_image.image))) {
            if (d.driver_image == null) {
                d.driver_image = new State.Doc();
                d.driver_image.id = s.nextId();
                d.driver_image.type = "PI";
            }
            d.driver_image.image = req.str("profile_image");
            d.driver_image.status = "P";
            d.driver_image.updated = s.now();
        }
        return Reply.ok("Profile updated successfully.", Views.user(s, d));
    }

    private Reply pusherAuth(Req req) {
        if (req.basicAuth() != null) {
            req.driver();
        }
        String socketId = req.str("socket_id");
        String channel = req.str("channel_name");
        if (socketId == null || channel == null || !channel.startsWith("private-")) {
            return Reply.json(403, Http.Json.obj("error", "socket_id and a private- channel_name are required"));
        }
        String auth = s.pusherKey + ":" + PusherServer.sign(s.pusherSecret, socketId + ":" + channel);
        return Reply.json(200, Http.Json.obj("auth", auth));
    }

    private Reply appVersion(Req req) {
        String pkg = req.arg(0);
        String[] v = pkg == null ? null : s.appVersions.get(pkg);
        if (v == null) {
            throw new Refusal(Http.NOT_FOUND, "App not found.");
        }
        return Reply.ok("App version", Http.Json.obj("package_name", pkg, "version_name", v[0],
                "version_code", Integer.parseInt(v[1])));
    }

    private boolean emailTaken(String email, long exceptDriverId) {
        for (State.Driver d : s.drivers.values()) {
            if (d.driver_id != exceptDriverId && email.equalsIgnoreCase(d.email)) {
                return true;
            }
        }
        return false;
    }

    private State.Driver referrer(String code) {
        for (State.Driver d : s.drivers.values()) {
            if (code.equalsIgnoreCase(d.referral_code)) {
                return d;
            }
        }
        return null;
    }

    private State.PendingOtp findOtp(String mobileCode, String mobile, String type) {
        for (int i = s.otps.size() - 1; i >= 0; i--) {
            State.PendingOtp p = s.otps.get(i);
            boolean samePhone = mobileCode == null ? mobile.equals(p.phone) : State.samePhone(p.mobile_code, p.phone, mobileCode, mobile);
            if (samePhone && p.type.equals(type)) {
                return p;
            }
        }
        return null;
    }

    private void dropOtps(String mobileCode, String mobile, String type) {
        for (Iterator<State.PendingOtp> it = s.otps.iterator(); it.hasNext(); ) {
            State.PendingOtp p = it.next();
            if (p.type.equals(type) && State.samePhone(p.mobile_code, p.phone, mobileCode, mobile)) {
                it.remove();
            }
        }
    }

    private static void checkName(String name, String which) {
        if (name.length() < 3 || name.length() > 30) {
            throw new Refusal(Http.BAD_REQUEST, "The " + which + " name must be 3 to 30 characters.");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 30 || !password.equals(password.trim())) {
            throw new Refusal(Http.BAD_REQUEST, "The password must be 6 to 30 characters, without leading or trailing spaces.");
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s.trim();
    }
}
