/* Part of the backend stand-in: the in-memory state every call works on, seeded with reference data. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class State {
    /** What checkAppVersion reports; tests change it to raise the version gate. */
    public final JsonObject appVersion = object(
            "vVersionName", "1.0", "isForceUpdate", "0", "isMaintenanceMode", "0",
            "vStoreURL", "https://play.google.com/store/apps/details?id=com.app.pickapp.driver");

    /** The support line, the map key and the card profiling ids the home call hands out. */
    public final JsonObject settings = object(
            "vSupportNumber", "+59170000000", "GoogleApiKey", "stand-in-key",
            "vCyberSourceOrgId", "standinorg", "isCyberSourceProduction", "0", "vMerchantId", "standinmerchant");

    /** Reference data of the one service area: its car makes and models and document types. */
    public final String areaId = "1";
    public final JsonArray carManufacturers = array(object("id", "1", "vName", "Toyota"), object("id", "2", "vName", "Suzuki"));
    public final JsonArray carModels = array(object("id", "1", "vName", "Corolla", "nCarTypeId", "1"),
            object("id", "2", "vName", "Swift", "nCarTypeId", "1"));
    public final JsonArray documentTypes = array(
            object("id", "1", "vName", "Driving licence", "isMandatory", "1", "isActive", "1", "dCreatedDate", "2026-01-01 00:00:00", "dModifiedDate", "2026-01-01 00:00:00"),
            object("id", "2", "vName", "Vehicle insurance", "isMandatory", "0", "isActive", "1", "dCreatedDate", "2026-01-01 00:00:00", "dModifiedDate", "2026-01-01 00:00:00"));

    /** The area's fare table: per-km and per-minute prices, passenger surcharges by count. */
    public final JsonObject fares = object("nAreaId", "1", "nCarTypeId", "1", "dBaseFare", "10", "dPricePerKM", "4",
            "dPricePerMin", "0.5", "dWaitingChargePerMin", "1", "dBaseKM", "1", "dServiceTax", "0", "dAdminFees", "0",
            "dConversionRate", "1", "vSymbol", "Bs", "vCurrencyCode", "BOB", "CurrencyName", "Boliviano",
            "isEnablePassengerCount", "1", "dSurgechargeForPassengerOne", "1", "dSurgerchargeForPassengersTwo", "1.2",
            "dSurgechargeForPassengersThree", "1.4", "dSurgechargeForPassengersFour", "1.6", "nFareType", "1");
    { fares.add("FixedFareData", new JsonArray()); }

    /** Why a driver may cancel; the app adds "Other" (id 0) itself. */
    public final JsonArray cancelReasons = array(object("id", "1", "vReason", "Rider did not show up"),
            object("id", "2", "vReason", "Rider asked to cancel"));
    /** Support queries: driver id and text. */
    public final List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The SOS calls made: trip id and number. */
    public final List<String> sosCalls = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The Tigo Money account drivers pay into, and its commission. */
    public String tigoNumber = "70000000";
    public String tigoCommission = "4";
    /** The card gateway declines unless a test's own code sets this. */
    public volatile boolean cardGatewayAccepts;
    /** Transaction tokens handed out for the gateway, to the driver's id; card tokens it issued. */
    public final Map<String, String> transactionTokens = new ConcurrentHashMap<>();
    public final java.util.Set<String> issuedBlueprints = ConcurrentHashMap.newKeySet();

    /** Below this wallet balance a driver may not go online. */
    public double minimumWallet = 0;
    /** The share of a fare the operator keeps, in percent; a cash trip's commission is taken from the wallet. */
    public double commissionPercent = 10;

    public final List<Driver> drivers = new ArrayList<>();
    public final List<Trip> trips = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A rider's booking: open until a driver accepts it, then that driver's trip. */
    public static final class Trip {
        public String id;
        public String code;
        public String riderName;
        public String riderMobile;
        public double sourceLat;
        public double sourceLng;
        public String sourceAddress;
        public Double destinationLat;
        public Double destinationLng;
        public String destinationAddress = "";
        /** Null while the request is open. */
        public String driverId;
        /** Once accepted: "0" accepted, "1" started, "2" completed, "3" cancelled. */
        public String status = "0";
        public boolean onDestination;
        public String passengers = "";
        public double distanceKm;
        public double fare;
        public String cancelReason = "";
        /** The driver's rating of the rider ("" until given) and comment. */
        public String rating = "";
        public String review = "";
        /** The rider's rating of the driver ("" until given) and comment. */
        public String riderRate = "";
        public String riderReview = "";
        public boolean forwardDispatch;
        /** "1" a ride; 5-7 parcels, 8 a food order, 9-11 multi-dispatch. */
        public String type = "1";
        /** The multi-dispatch trip this one is a step of, or "". */
        public String parentId = "";
        public String dropoffPersonName = "";
        public String dropoffPersonNo = "";
        /** A food order's note, and the notes for the pick-up and drop-off of a parcel. */
        public String notes = "";
        public String pickupNotes = "";
        public String dropoffNotes = "";
        /** "0" none, "1" receive from the delivery person, "2" leave outside, "3" leave at reception. */
        public String deliveryType = "0";
        public String businessName = "";
        /** The car type the rider booked. */
        public String carType = "Car";
        public double advanceAmount;
        public String orderAcceptedAt = "";
        /** "2" the driver cancelled, "1" the rider did (as the app's TripDetailModel reads nCancelBy). */
        public String cancelBy = "";
        /** "1" cash; the only way the stand-in's riders pay. */
        public String paymentType = "1";
        /** When the trip was started and ended (ms), and what ending it worked out. */
        public long startedAt;
        public long endedAt;
        public int actualMinutes;
        public double tax;
        public double adminFee;
        public double commission;
        public String completedDate = "";
        /** A food order's items (nFoodId, nQty, vTitle, vNote, vModifier, vModifierItemQty, vModifierItemAmount). */
        public com.google.gson.JsonArray food = new com.google.gson.JsonArray();
        /** Proof photos: nType "1" pick-up, "2" drop-off, and the address of each. */
        public final List<JsonObject> images = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The chat with the rider, oldest first; nRecordBy "1" rider, "2" driver. */
        public final List<JsonObject> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.Set<String> rejectedBy = ConcurrentHashMap.newKeySet();
        public String createdDate = now();
        /** The agreed fare of a forward-dispatch trip, kept when it ends; 0 for a booked one. */
        public double agreedFare;
    }

    double fareNumber(String key) {
        return Double.parseDouble(fares.get(key).getAsString());
    }

    /** The passenger surcharge factor of the fare table for this many passengers (1 when not counted). */
    double passengerFactor(String passengers) {
        if (!"1".equals(fares.get("isEnablePassengerCount").getAsString()) || passengers.isEmpty()) return 1;
        switch (passengers) {
            case "2": return fareNumber("dSurgerchargeForPassengersTwo");
            case "3": return fareNumber("dSurgechargeForPassengersThree");
            case "4": return fareNumber("dSurgechargeForPassengersFour");
            default: return fareNumber("dSurgechargeForPassengerOne");
        }
    }

    /** The ride part of a fare: the base fare covers the base km, then per km and per minute, times the passenger factor. */
    double rideFare(double km, double minutes, String passengers) {
        return (fareNumber("dBaseFare") + fareNumber("dPricePerKM") * Math.max(0, km - fareNumber("dBaseKM"))
                + fareNumber("dPricePerMin") * minutes) * passengerFactor(passengers);
    }

    /** Ends a started trip: its minutes, fare, tax, admin fee and commission; a cash trip's commission leaves the wallet. */
    public void completeTrip(Trip t, Driver d) {
        t.endedAt = System.currentTimeMillis();
        t.actualMinutes = (int) Math.ceil((t.endedAt - t.startedAt) / 60_000.0);
        t.completedDate = now();
        double ride = t.agreedFare > 0 ? t.agreedFare : rideFare(t.distanceKm, t.actualMinutes, t.passengers);
        t.tax = ride * fareNumber("dServiceTax") / 100;
        t.adminFee = t.agreedFare > 0 ? 0 : fareNumber("dAdminFees");
        t.fare = ride + t.tax + t.adminFee;
        t.commission = t.fare * commissionPercent / 100;
        if ("1".equals(t.paymentType)) d.wallet = money(Double.parseDouble(d.wallet) - t.commission);
    }

    /** The straight-line km between pick-up and drop (0 without a drop), and its minutes at 30 km/h. */
    double estimateKm(Trip t) {
        return t.destinationLat == null ? 0 : MapApi.haversine(t.sourceLat, t.sourceLng, t.destinationLat, t.destinationLng) / 1000;
    }

    static String money(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /** The rider's average rating of the trips rated so far ("0" before any), and the trips completed for that rider. */
    String riderAverage(Trip of) {
        double sum = 0;
        int n = 0;
        for (Trip t : trips) if (t.riderMobile.equals(of.riderMobile) && !t.rating.isEmpty()) { sum += Double.parseDouble(t.rating); n++; }
        return n == 0 ? "0" : String.format(Locale.ENGLISH, "%.1f", sum / n);
    }

    String riderCompleted(Trip of) {
        int n = 0;
        for (Trip t : trips) if (t.riderMobile.equals(of.riderMobile) && t.status.equals("2")) n++;
        return String.valueOf(n);
    }

    public synchronized Trip createTrip(String riderName, String riderMobile, double lat, double lng, String address,
                                        Double destinationLat, Double destinationLng, String destinationAddress) {
        Trip t = new Trip();
        t.id = String.valueOf(ids.incrementAndGet());
        t.code = "PA" + t.id;
        t.riderName = riderName;
        t.riderMobile = riderMobile;
        t.sourceLat = lat;
        t.sourceLng = lng;
        t.sourceAddress = address;
        t.destinationLat = destinationLat;
        t.destinationLng = destinationLng;
        t.destinationAddress = destinationAddress;
        trips.add(t);
        return t;
    }

    public Trip trip(String id) {
        for (Trip t : trips) if (t.id.equals(id)) return t;
        return null;
    }

    /** The driver's accepted or started trip (a multi-dispatch trip rather than its step), or null. */
    public Trip ongoingTrip(Driver d) {
        for (Trip t : trips) {
            if (d.id.equals(t.driverId) && t.parentId.isEmpty() && (t.status.equals("0") || t.status.equals("1"))) return t;
        }
        return null;
    }

    public void addMessage(Trip t, String by, String text) {
        t.messages.add(object("id", String.valueOf(ids.incrementAndGet()), "vMessage", text, "nRecordBy", by,
                "dCreatedDate", now(), "dModifiedDate", now()));
    }

    /** The trip's summary as the app's TripDetailModel reads it: fare breakdown, rider, rating. */
    public JsonObject tripDetail(Trip t) {
        JsonObject o = new JsonObject();
        for (String numeric : new String[]{"dSurgeCharge", "dRideTimeCharge", "dCancelAmount", "dServiceTaxAmount", "nActualTime",
                "dDiscountAmount", "nWaitingTime", "dServiceTax", "dWaitingCharge", "dSurgeChargeAmount", "nEstimateTime",
                "dRFTripAmount", "dTripAmount", "dTotalEarning", "dDriverCommission", "DistanceFareKM", "dChargebleAmount",
                "dUseWalletAmount", "dPassengerSurgeCharge", "dOnlinePaymentServiceCharge", "dOnlinePaymentServiceChargeAmount",
                "dAdvanceAmount", "dAdminFees", "dExtraCost"}) {
            o.addProperty(numeric, "0");
        }
        String fare = money(t.fare);
        double baseFare = t.agreedFare > 0 ? 0 : fareNumber("dBaseFare");
        String distanceFare = money(Math.max(0, t.fare - t.tax - t.adminFee - baseFare));
        JsonObject text = object("id", t.id, "vTripCode", t.code, "nTripType", t.type, "nTripStatus", t.status, "nPaymentType", t.paymentType,
                "nCancelBy", t.cancelBy, "dTripDateTime", t.createdDate, "nActualTime", String.valueOf(t.actualMinutes),
                "dServiceTax", fares.get("dServiceTax").getAsString(), "dServiceTaxAmount", money(t.tax), "dAdminFees", money(t.adminFee),
                "dDriverCommission", money(t.commission), "dAdvanceAmount", money(t.advanceAmount), "nEstimateTime", String.valueOf(estimateMinutes(t)), "nRiderId", "1", "vRiderName", t.riderName, "vRiderImage", "",
                "vCabType", "Car", "nRating", t.rating, "vReview", t.review, "vPromoCode", "", "vSymbol", "Bs", "dConversionRate", "1",
                "dTotalDistance", String.format(Locale.ENGLISH, "%.2f", t.distanceKm), "isEnablePassengerCount", "0",
                "nPassengerNumber", t.passengers, "isVendor", "0", "dBaseFare", money(baseFare), "DistanceFare", distanceFare,
                "dTotalAmount", fare, "dTripAmount", fare, "dChargebleAmount", fare, "dTotalEarning", money(t.fare - t.commission));
        for (String key : text.keySet()) o.add(key, text.get(key));
        return o;
    }

    /** A delivery as the parcel and food-order screens read it: the rider hands it over. */
    public JsonObject deliveryDetail(Trip t) {
        JsonObject o = object("nTripId", t.id, "nTripStatus", t.status, "vSourceAddress", t.sourceAddress,
                "dSourceLat", String.valueOf(t.sourceLat), "dSourceLng", String.valueOf(t.sourceLng),
                "vDestinationAddress", t.destinationAddress, "dDestinationLat", t.destinationLat == null ? "" : String.valueOf(t.destinationLat),
                "dDestinationLng", t.destinationLng == null ? "" : String.valueOf(t.destinationLng),
                "vPickupPersonName", t.riderName, "vPickupPersonNo", t.riderMobile, "vPickupNotes", t.pickupNotes,
                "vDropoffPersonName", t.dropoffPersonName, "vDropoffPersonNo", t.dropoffPersonNo, "vDropoffNotes", t.dropoffNotes,
                "vNotes", t.notes, "nDeliveryType", t.deliveryType, "dAdvanceAmount", money(t.advanceAmount), "vSymbol", "Bs", "dConversionRate", "1");
        JsonArray images = new JsonArray();
        t.images.forEach(images::add);
        o.add("TripImage", images);
        o.add("Food", t.food.deepCopy());
        return o;
    }

    int estimateMinutes(Trip t) {
        return (int) Math.ceil(estimateKm(t) * 2);
    }

    /**
     * The trip as the app's trip request and ongoing trip models read it, with the estimates worked out
     * from its pick-up and drop; a multi-dispatch parent carries its steps as SubTrip.
     */
    public JsonObject tripModel(Trip t) {
        double km = estimateKm(t);
        JsonObject o = object("dEstimateDistance", money(km), "nEstimateTime", String.valueOf(estimateMinutes(t)),
                "dEstimateAmount", money(t.agreedFare > 0 ? t.agreedFare : rideFare(km, estimateMinutes(t), t.passengers)),
                "dAvgRating", riderAverage(t), "nCompletedCount", riderCompleted(t), "vCarName", t.carType,
                "dAdvanceAmount", money(t.advanceAmount), "vDropoffPersonName", t.dropoffPersonName, "vDropoffPersonNo", t.dropoffPersonNo,
                "dOrderAcceptedDataTime", t.orderAcceptedAt, "vBusinessName", t.businessName, "nActualTime", String.valueOf(t.actualMinutes));
        JsonArray steps = new JsonArray();
        for (Trip step : trips) if (step.parentId.equals(t.id)) steps.add(tripModel(step));
        o.add("SubTrip", steps);
        JsonObject base = object("id", t.id, "vTripCode", t.code, "vRiderName", t.riderName, "vMobileNo", t.riderMobile,
                "nRiderId", "1", "vRiderImage", "", "nTripType", t.type, "nTripStatus", t.status,
                "nRequestStatus", t.driverId == null ? "0" : "1", "isOnDestination", t.onDestination ? "1" : "0",
                "dSourceLat", String.valueOf(t.sourceLat), "dSourceLng", String.valueOf(t.sourceLng), "vSourceAddress", t.sourceAddress,
                "dDestinationLat", t.destinationLat == null ? "" : String.valueOf(t.destinationLat),
                "dDestinationLng", t.destinationLng == null ? "" : String.valueOf(t.destinationLng),
                "vDestinationAddress", t.destinationAddress, "dTripDateTime", t.createdDate, "dCreatedDate", t.createdDate,
                "vSOSNumber", settings.get("vSupportNumber").getAsString(), "nPassengerNumber", t.passengers,
                "isEnablePassengerCount", "0", "vSymbol", "Bs", "dConversionRate", "1", "isVendor", "0", "isActive", "1");
        for (String key : o.keySet()) base.add(key, o.get(key));
        return base;
    }
    /** Session tokens (without "Bearer ") to driver ids. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final AtomicInteger ids = new AtomicInteger(100);
    private final Random random = new Random();

    /** A registered driver. */
    public static final class Driver {
        public String id;
        public String mobile;
        public String countryCode;
        public String countryIsoCode = "";
        public String password;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String otp = "";
        public boolean mobileVerified;
        public boolean online;
        public String language = "en";
        public String pushToken = "";
        public String referralCode = "";
        public String enteredReferralCode = "";
        public String carNumber = "";
        public String wallet = "0";
        public String createdDate;
        public String carModelId = "";
        public String carManufacturerId = "";
        public String carYear = "";
        public String carColor = "";
        public String accountNumber = "";
        public String dniNumber = "";
        public String bankName = "";
        /** The profile photo's address on the stand-in, empty until one is uploaded. */
        public String imagePath = "";
        /** Uploaded documents: document type id to the file's bytes. */
        public final Map<String, byte[]> documents = new ConcurrentHashMap<>();
        /** The document type ids an operator has verified. */
        public final java.util.Set<String> verifiedDocuments = ConcurrentHashMap.newKeySet();
        /** Saved cards (CardBean) and the top-up requests: QR codes, vouchers and card charges. */
        public final List<JsonObject> cards = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final List<JsonObject> topUps = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Since when the driver is online (ms, 0 while offline), and the minutes online by day (yyyy-MM-dd). */
        public long onlineSince;
        public final Map<String, Integer> onlineMinutes = new ConcurrentHashMap<>();
        /** Last reported position; null until the app sends one. */
        public Double lat;
        public Double lng;
    }

    /** Going offline adds the minutes since going online to the day's connected time. */
    public void setOnline(Driver d, boolean online) {
        if (d.online && !online && d.onlineSince > 0) {
            int minutes = (int) Math.ceil((System.currentTimeMillis() - d.onlineSince) / 60_000.0);
            d.onlineMinutes.merge(now().substring(0, 10), minutes, Integer::sum);
        }
        if (online && !d.online) d.onlineSince = System.currentTimeMillis();
        if (!online) d.onlineSince = 0;
        d.online = online;
    }

    public synchronized Driver registerDriver(String mobile, String countryCode, String password,
                                              String firstName, String lastName) {
        for (Driver d : drivers) {
            if (d.mobile.equals(mobile) && d.countryCode.equals(countryCode)) {
                throw new IllegalArgumentException("This mobile number is already registered");
            }
        }
        Driver driver = new Driver();
        driver.id = String.valueOf(ids.incrementAndGet());
        driver.mobile = mobile;
        driver.countryCode = countryCode;
        driver.password = password;
        driver.firstName = firstName;
        driver.lastName = lastName;
        driver.referralCode = "DRV" + driver.id;
        driver.createdDate = now();
        driver.otp = newOtp();
        drivers.add(driver);
        return driver;
    }

    public synchronized Driver findDriver(String mobile, String countryCode) {
        for (Driver d : drivers) {
            if (d.mobile.equals(mobile) && d.countryCode.equals(countryCode)) return d;
        }
        return null;
    }

    public synchronized Driver driverByReferralCode(String code) {
        for (Driver d : drivers) {
            if (d.referralCode.equalsIgnoreCase(code)) return d;
        }
        return null;
    }

    public synchronized Driver driverById(String id) {
        for (Driver d : drivers) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    /** The driver a vAuthToken header ("Bearer token") names, or null when it names none. */
    public Driver driverForHeader(String header) {
        if (header == null) return null;
        String token = header.startsWith("Bearer ") ? header.substring(7) : header;
        String id = tokens.get(token);
        return id == null ? null : driverById(id);
    }

    public String newSession(Driver driver) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, driver.id);
        return token;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public String newOtp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    /** The driver as the app's UserModel, with the session token when one is given. */
    /** Uploaded files by name, served under /files/ at fileBase. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public String fileBase = "http://127.0.0.1:8089/files/";

    /** Keeps the file and gives the address the app loads it from. */
    public String storeFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileBase + name;
    }

    /** The name of the entry of [list] with this id, or "". */
    static String nameOf(JsonArray list, String id) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject item = list.get(i).getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) return item.get("vName").getAsString();
        }
        return "";
    }

    public JsonObject userModel(Driver d, String token) {
        JsonObject user = object(
                "id", d.id, "vFirstName", d.firstName, "vLastName", d.lastName, "vEmail", d.email,
                "nMobileNo", d.mobile, "vCountryCode", d.countryCode, "vCountryISOCode", d.countryIsoCode,
                "nMobileOTPCode", d.otp, "isMobileVerified", d.mobileVerified ? "1" : "0",
                "isOnline", d.online ? "1" : "0", "isActive", "1", "isApproved", "1",
                "vAppLanguage", d.language, "vPushToken", d.pushToken, "vReferralCode", d.referralCode,
                "vEnteredReferralCode", d.enteredReferralCode, "vCarNumber", d.carNumber, "dWallets", d.wallet, "vSymbol", "Bs", "dConversionRate", "1",
                "dCreatedDate", d.createdDate, "nLoginDeviceType", "1");
        user.addProperty("vApiToken", token == null ? "" : token);
        user.addProperty("vAccountNumber", d.accountNumber);
        user.addProperty("vDNINumber", d.dniNumber);
        user.addProperty("vBankName", d.bankName);
        user.addProperty("vImagePath", d.imagePath);
        user.addProperty("vCarManufactureName", nameOf(carManufacturers, d.carManufacturerId));
        user.addProperty("vCarModel", nameOf(carModels, d.carModelId));
        JsonArray documents = new JsonArray();
        for (int i = 0; i < documentTypes.size(); i++) {
            JsonObject type = documentTypes.get(i).getAsJsonObject();
            String id = type.get("id").getAsString();
            boolean uploaded = d.documents.containsKey(id);
            documents.add(object("id", id, "vName", type.get("vName").getAsString(), "isMandatory", type.get("isMandatory").getAsString(),
                    "isUpload", uploaded ? "1" : "0", "isVerified", d.verifiedDocuments.contains(id) ? "1" : "0", "vFilePath", uploaded ? fileBase + "doc-" + d.id + "-" + id : ""));
        }
        user.add("Documents", documents);
        return user;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) a.add(item);
        return a;
    }

    static JsonObject object(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }
}
