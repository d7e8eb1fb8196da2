/* Part of the backend stand-in: the Driver/* calls the app makes. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.State.Driver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

final class DriverApi {
    private final State state;

    final WalletApi wallet;

    DriverApi(State state) {
        this.state = state;
        this.wallet = new WalletApi(state, this::signedIn);
    }

    void register(Map<String, Function<Request, Reply>> calls) {
        calls.put("checkAppVersion", r -> Reply.ok("", state.appVersion.deepCopy()));
        calls.put("login", this::login);
        calls.put("getRegistrationData", r -> Reply.ok("", registrationData()));
        calls.put("getDocumentList_New", r -> Reply.ok("", state.documentTypes.deepCopy()));
        calls.put("signUp", this::signUp);
        calls.put("getTerms", r -> Reply.ok("", State.object("vDesc", text(r, "<h1>Terms and conditions</h1><p>Drivers keep their documents valid.</p>",
                "<h1>Términos y condiciones</h1><p>Los conductores mantienen sus documentos vigentes.</p>"))));
        calls.put("getAboutus", r -> Reply.ok("", State.object("vDesc", text(r, "<h1>About PickApp</h1><p>Rides across Santa Cruz.</p>",
                "<h1>Acerca de PickApp</h1><p>Viajes por Santa Cruz.</p>"))));
        calls.put("getFaqList", r -> Reply.ok("", State.array(
                State.object("id", "1", "vQuestion", "How do I go online?", "vAnswer", "Tap the switch on the home screen.",
                        "dCreatedDate", "2026-01-01 00:00:00", "dModifiedDate", "2026-01-01 00:00:00"),
                State.object("id", "2", "vQuestion", "How do I top up my wallet?", "vAnswer", "Open the wallet and pick a payment type.",
                        "dCreatedDate", "2026-01-01 00:00:00", "dModifiedDate", "2026-01-01 00:00:00"))));
        calls.put("changePassword", signedIn((r, d) -> {
            if (!d.password.equals(r.field("vOldPassword"))) return Reply.error(400, text(r, "The old password is wrong", "La contraseña anterior es incorrecta"));
            d.password = r.field("vNewPassword");
            return Reply.ok(text(r, "Password changed", "Contraseña cambiada"), new JsonObject());
        }));
        calls.put("submitQuery", signedIn((r, d) -> {
            state.queries.add(d.id + " " + r.field("vDesc"));
            return Reply.ok(text(r, "We have received your query", "Recibimos su consulta"), new JsonObject());
        }));
        calls.put("getPrivacypolicy", r -> Reply.ok("", State.object("vDesc", text(r, "<h1>Privacy policy</h1><p>Your position is shared only during trips.</p>",
                "<h1>Política de privacidad</h1><p>Su ubicación solo se comparte durante los viajes.</p>"))));
        calls.put("getProfileDetails", signedIn((r, d) -> Reply.ok("", state.userModel(d, null))));
        calls.put("getManufactureList", r -> Reply.ok("", state.carManufacturers.deepCopy()));
        calls.put("updateProfile", signedIn(this::updateProfile));
        calls.put("uploadDocument", signedIn((r, d) -> {
            storeDocuments(r, d);
            return Reply.ok(text(r, "Documents uploaded", "Documentos subidos"), state.userModel(d, null));
        }));
        calls.put("logout", signedIn(this::logout));
        calls.put("verifyOTP", signedIn(this::verifyOtp));
        calls.put("updateLatLng", signedIn(this::updateLatLng));
        calls.put("resentOTP", signedIn(this::resendOtp));
        calls.put("forgotPassword", this::forgotPassword);
        calls.put("addReferralCode", signedIn(this::addReferralCode));
        new TripApi(state, (name, call) -> signedIn(call)).register(calls);
        new RecordsApi(state, this::signedIn).register(calls);
        wallet.register(calls);
    }

    /** The message in the language of the call's Ln header (English unless "es"). */
    private static String text(Request r, String english, String spanish) {
        return "es".equals(r.headers.get("ln")) ? spanish : english;
    }

    /** A call that needs a session: 401 when the vAuthToken header names none. */
    private Function<Request, Reply> signedIn(BiFunction<Request, Driver, Reply> call) {
        return request -> {
            Driver driver = state.driverForHeader(request.headers.get("vauthtoken"));
            if (driver == null) return Reply.error(401, text(request, "Session expired", "Sesión expirada"));
            driver.pushToken = request.headers.getOrDefault("vpushtoken", driver.pushToken);
            return call.apply(request, driver);
        };
    }

    private JsonObject registrationData() {
        JsonObject data = State.object("nAreaId", state.areaId);
        data.add("CarManufacture", state.carManufacturers.deepCopy());
        data.add("CarModel", state.carModels.deepCopy());
        return data;
    }

    /** Registers the driver with the car and the documents sent, files paired with vDocType by position. */
    private Reply signUp(Request r) {
        Driver d;
        try {
            d = state.registerDriver(r.field("nMobileNo"), r.field("vCountryCode"), r.field("vPassword"),
                    r.field("vFirstName"), r.field("vLastName"));
        } catch (IllegalArgumentException duplicate) {
            return Reply.error(400, text(r, duplicate.getMessage(), "Este número ya está registrado"));
        }
        d.email = r.field("vEmail", "");
        d.countryIsoCode = r.field("vCountryISOCode", "");
        d.carNumber = r.field("vCarNumber", "");
        d.carManufacturerId = r.field("nCabCompanyId", "");
        d.carModelId = r.field("nCarModelId", "");
        d.carYear = r.field("nCarYear", "");
        d.carColor = r.field("vCarColor", "");
        d.pushToken = r.field("vPushToken", "");
        storeDocuments(r, d);
        return Reply.ok(text(r, "Registered successfully", "Registrado correctamente"), state.userModel(d, state.newSession(d)));
    }

    /** The files sent, paired with vDocType's ids by position. */
    private void storeDocuments(Request r, Driver d) {
        String[] types = r.field("vDocType", "").isEmpty() ? new String[0] : r.field("vDocType").split(",");
        for (int i = 0; i < types.length; i++) {
            byte[] file = r.files.get("vFilePath[" + i + "]");
            if (file == null) continue;
            d.documents.put(types[i], file);
            state.storeFile("doc-" + d.id + "-" + types[i], file);
        }
    }

    /** The fields the profile form sends; the photo when one is attached. */
    private Reply updateProfile(Request r, Driver d) {
        d.firstName = r.field("vFirstName", d.firstName);
        d.lastName = r.field("vLastName", d.lastName);
        d.email = r.field("vEmail", d.email);
        d.language = r.field("vAppLanguage", d.language);
        d.accountNumber = r.field("vAccountNumber", d.accountNumber);
        d.dniNumber = r.field("vDNINumber", d.dniNumber);
        d.bankName = r.field("vBankName", d.bankName);
        d.carManufacturerId = r.field("nCabCompanyId", d.carManufacturerId);
        byte[] photo = r.files.get("vImagePath");
        if (photo != null) d.imagePath = state.storeFile("photo-" + d.id + "-" + System.nanoTime(), photo);
        return Reply.ok(text(r, "Profile updated", "Perfil actualizado"), state.userModel(d, null));
    }

    private Reply login(Request r) {
        Driver d = state.findDriver(r.field("nMobileNo"), r.field("vCountryCode"));
        if (d == null || !d.password.equals(r.field("vPassword"))) {
            return Reply.error(400, text(r, "Invalid credentials", "Credenciales inválidas"));
        }
        d.pushToken = r.field("vPushToken", d.pushToken);
        if (!d.mobileVerified) d.otp = state.newOtp();
        return Reply.ok("Login successful", state.userModel(d, state.newSession(d)));
    }

    private Reply logout(Request r, Driver d) {
        state.tokens.values().removeIf(d.id::equals);
        d.online = false;
        return Reply.ok("Logged out", new JsonObject());
    }

    private Reply resendOtp(Request r, Driver d) {
        d.otp = state.newOtp();
        return Reply.ok(text(r, "A new code was sent", "Se envió un nuevo código"), State.object("nOTP", d.otp));
    }

    /** No SMS here: the new password is reset and given in the message, the only place it shows. */
    private Reply forgotPassword(Request r) {
        Driver d = state.findDriver(r.field("nMobileNo"), r.field("vCountryCode"));
        if (d == null) return Reply.error(400, text(r, "This mobile number is not registered", "Este número no está registrado"));
        d.password = "pw" + state.newOtp();
        return Reply.ok(text(r, "Your new password is ", "Su nueva contraseña es ") + d.password, new JsonObject());
    }

    private Reply addReferralCode(Request r, Driver d) {
        Driver owner = state.driverByReferralCode(r.field("vReferralCode"));
        if (owner == null || owner == d) return Reply.error(400, text(r, "Invalid referral code", "Código de referido inválido"));
        d.enteredReferralCode = owner.referralCode;
        return Reply.ok(text(r, "Referral code added", "Código de referido agregado"), new JsonObject());
    }

    private Reply updateLatLng(Request r, Driver d) {
        d.lat = Double.valueOf(r.field("dLat"));
        d.lng = Double.valueOf(r.field("dLng"));
        return Reply.ok("", new JsonObject());
    }

    private Reply verifyOtp(Request r, Driver d) {
        if (!d.otp.equals(r.field("nOTP"))) return Reply.error(400, text(r, "Invalid OTP", "OTP inválido"));
        d.mobileVerified = true;
        return Reply.ok(text(r, "Mobile number verified", "Número verificado"), state.userModel(d, null));
    }
}
