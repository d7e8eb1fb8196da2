/* Part of the backend stand-in: the driver's records, worked out from the trips and drivers it holds. */
package backend;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.State.Driver;
import backend.State.Trip;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

final class RecordsApi {
    static final int PAGE = 10;
    /** The share of a referred driver's fare that the referrer earns, in percent. */
    static final double REWARD_PERCENT = 2;
    private final State state;
    private final Function<BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn;

    RecordsApi(State state, Function<BiFunction<Request, Driver, Reply>, Function<Request, Reply>> signedIn) {
        this.state = state;
        this.signedIn = signedIn;
    }

    void register(Map<String, Function<Request, Reply>> calls) {
        calls.put("getTripHistorylist_Pagination", signedIn.apply(this::history));
        calls.put("getEarningsDetails", signedIn.apply(this::earnings));
        calls.put("getReviewList", signedIn.apply(this::reviews));
        calls.put("getReferralRewardsList", signedIn.apply(this::referrals));
        calls.put("updateReferralcode", signedIn.apply(this::updateReferralCode));
        calls.put("getQuestList", signedIn.apply(this::quests));
    }

    /** Ended trips of the tab (1 booked, 2 forward dispatch, 3 multi-dispatch), newest first, a page from the offset. */
    private Reply history(Request r, Driver d) {
        String tab = r.field("nType");
        List<Trip> ended = new ArrayList<>();
        for (Trip t : state.trips) {
            String tripTab = t.forwardDispatch ? "2" : t.type.matches("9|10|11") ? "3" : "1";
            if (d.id.equals(t.driverId) && (t.status.equals("2") || t.status.equals("3")) && tripTab.equals(tab)
                    && t.parentId.isEmpty()) ended.add(0, t);
        }
        int offset = Integer.parseInt(r.field("offset"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(ended.size(), offset + PAGE); i++) page.add(historyRow(ended.get(i)));
        JsonObject limit = State.object("TotalRecord", String.valueOf(ended.size()), "limit", String.valueOf(PAGE),
                "continue", String.valueOf(offset + PAGE < ended.size()));
        return Reply.page("", page, limit);
    }

    /** A trip of the history list; a multi-dispatch trip carries its steps as SubTrip. */
    private JsonObject historyRow(Trip t) {
        JsonObject row = state.tripModel(t);
        row.addProperty("dTotalAmount", String.format(Locale.ENGLISH, "%.2f", t.fare));
        row.addProperty("dTotalDistance", String.format(Locale.ENGLISH, "%.2f", t.distanceKm));
        row.addProperty("nCancelBy", t.cancelBy);
        row.addProperty("vCabTypeName", "Car");
        JsonArray steps = new JsonArray();
        for (Trip step : state.trips) if (step.parentId.equals(t.id)) steps.add(historyRow(step));
        row.add("SubTrip", steps);
        return row;
    }

    /** Monday to Sunday from dFromDate: each day's completed trips by how they were paid, and the minutes online. */
    private Reply earnings(Request r, Driver d) {
        LocalDate monday = LocalDate.parse(r.field("dFromDate"));
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            String day = monday.plusDays(i).toString();
            double cash = 0, online = 0;
            int count = 0;
            for (Trip t : state.trips) {
                if (d.id.equals(t.driverId) && t.status.equals("2") && t.parentId.isEmpty() && (t.completedDate.isEmpty() ? t.createdDate : t.completedDate).startsWith(day)) {
                    if ("1".equals(t.paymentType)) cash += t.fare; else online += t.fare;
                    count++;
                }
            }
            int minutes = d.onlineMinutes.getOrDefault(day, 0);
            if (d.onlineSince > 0 && State.now().startsWith(day)) minutes += (int) ((System.currentTimeMillis() - d.onlineSince) / 60_000);
            days.add(State.object("date", day, "triptotal", String.valueOf(count), "onlinttime", String.valueOf(minutes),
                    "tripcount", String.valueOf(count), "online", State.money(online), "cash", State.money(cash)));
        }
        JsonObject data = State.object("vSymbol", "Bs", "dConversionRate", "1", "balance", d.wallet);
        data.add("earnings", days);
        return Reply.ok("", data);
    }

    /** The ratings riders gave this driver. */
    private Reply reviews(Request r, Driver d) {
        JsonArray list = new JsonArray();
        for (Trip t : state.trips) {
            if (d.id.equals(t.driverId) && !t.riderRate.isEmpty()) {
                list.add(State.object("id", t.id, "nRiderId", "1", "vRiderName", t.riderName, "vRiderImage", "",
                        "nRate", t.riderRate, "vReview", t.riderReview, "dCreatedDate", t.createdDate, "dModifiedDate", t.createdDate));
            }
        }
        return Reply.ok("", list);
    }

    /**
     * This week's quest (3 rides for a bonus of 50) is earned once the driver has completed as many
     * trips this week, with what those rides earned; next week's is upcoming.
     */
    private Reply quests(Request r, Driver d) {
        LocalDate monday = LocalDate.now().with(java.time.DayOfWeek.MONDAY);
        int rides = 0;
        double earned = 0;
        for (Trip t : state.trips) {
            if (d.id.equals(t.driverId) && t.status.equals("2") && t.parentId.isEmpty() && t.createdDate.compareTo(monday.toString()) >= 0) {
                rides++;
                earned += t.fare;
            }
        }
        JsonArray upcoming = new JsonArray();
        upcoming.add(State.object("id", "2", "dFromDate", monday.plusDays(7).toString(), "dEndDate", monday.plusDays(13).toString(),
                "nTotalRide", "3", "dCapAmount", "50"));
        JsonArray earnedList = new JsonArray();
        if (rides >= 3) {
            earnedList.add(State.object("dCreatedDate", State.now(), "dFromDate", monday.toString(), "dEndDate", monday.plusDays(6).toString(),
                    "nTotalRide", String.valueOf(rides), "dCapAmount", "50", "dTotalRideAmount", State.money(earned)));
        }
        JsonObject data = State.object("vSymbol", "Bs", "dConversionRate", "1");
        data.add("Upcoming", upcoming);
        data.add("Earned", earnedList);
        return Reply.ok("", data);
    }

    /**
     * The driver's code, the drivers who entered it, and the rewards their completed trips earned: a share
     * (REWARD_PERCENT) of each trip's fare.
     */
    private Reply referrals(Request r, Driver d) {
        JsonArray referred = new JsonArray();
        JsonArray rewards = new JsonArray();
        for (Driver other : state.drivers) {
            if (d.referralCode.equals(other.enteredReferralCode)) {
                referred.add(State.object("nReferralId", other.id, "nReferralCodeEnteredUserType", "1",
                        "vDriverName", other.firstName + " " + other.lastName, "vRiderName", "", "dCreatedDate", other.createdDate));
                for (Trip t : state.trips) {
                    if (other.id.equals(t.driverId) && t.status.equals("2") && t.parentId.isEmpty()) {
                        rewards.add(State.object("id", t.id, "dCreatedDate", t.completedDate.isEmpty() ? t.createdDate : t.completedDate,
                                "dAmount", State.money(t.fare * REWARD_PERCENT / 100), "vTripCode", t.code, "nUserType", "1", "nLevel", "1",
                                "vImagePath", "", "vUserName", other.firstName + " " + other.lastName));
                    }
                }
            }
        }
        JsonObject data = State.object("referralcode", d.referralCode);
        data.add("historylist", rewards);
        data.add("Referedlist", referred);
        return Reply.ok("", data);
    }

    private Reply updateReferralCode(Request r, Driver d) {
        String code = r.field("vReferralCode");
        Driver owner = state.driverByReferralCode(code);
        if (owner != null && owner != d) return Reply.error(400, "This referral code is already taken");
        d.referralCode = code;
        return Reply.ok("Referral code updated", State.object("vReferralCode", code));
    }
}
