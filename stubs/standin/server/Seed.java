// Stand-in for the app's backend and Google's web APIs: the data the stand-in server starts with
// (countries, served cities, vehicle catalogue, fare rules, tolls, a small place table, and two
// verified drivers with verified vehicles).
package standin.server;

final class Seed {

    private Seed() {
    }

    static void load(State s) {
        country(s, 101, "India", "IN", "+91");
        country(s, 102, "Nepal", "NP", "+977");
        region(s, 22, 101, "Maharashtra", "MH");
        region(s, 17, 101, "Karnataka", "KA");

        State.City pune = city(s, 1, 22, 101, "Pune", 18.5204, 73.8567);
        pune.polygon.add(new double[]{18.70, 73.65});
        pune.polygon.add(new double[]{18.70, 74.05});
        pune.polygon.add(new double[]{18.30, 74.05});
        pune.polygon.add(new double[]{18.30, 73.65});
        pune.polygon.add(new double[]{18.50, 73.60});
        State.City mumbai = city(s, 2, 22, 101, "Mumbai", 19.0760, 72.8777);
        mumbai.polygon.add(new double[]{19.30, 72.76});
        mumbai.polygon.add(new double[]{19.30, 73.05});
        mumbai.polygon.add(new double[]{18.88, 73.05});
        mumbai.polygon.add(new double[]{18.88, 72.78});

        vehicleType(s, 1, "Mini Truck", 2, "I");
        vehicleType(s, 2, "Pickup Van", 3, "I");
        vehicleType(s, 3, "Tempo", 4, "I", "S");

        brand(s, 1, "Tata");
        brand(s, 2, "Mahindra");
        brand(s, 3, "Ashok Leyland");
        brand(s, 4, "Maruti Suzuki");
        carModel(s, 11, 1, "Ace", 1);
        carModel(s, 12, 1, "Intra", 2);
        carModel(s, 13, 1, "Winger", 3);
        carModel(s, 21, 2, "Jeeto", 1);
        carModel(s, 22, 2, "Bolero Pik-Up", 2);
        carModel(s, 23, 2, "Supro", 3);
        carModel(s, 31, 3, "Dost", 2);
        carModel(s, 41, 4, "Super Carry", 1);

        colour(s, 1, "White", "#FFFFFF");
        colour(s, 2, "Black", "#000000");
        colour(s, 3, "Silver", "#C0C0C0");
        colour(s, 4, "Red", "#D32F2F");
        colour(s, 5, "Blue", "#1976D2");
        colour(s, 6, "Yellow", "#FBC02D");

        for (long cityId = 1; cityId <= 2; cityId++) {
            for (long type = 1; type <= 3; type++) {
                fareRule(s, cityId, type, (cityId == 2 ? 1.1 : 1.0) * (1 + 0.3 * (type - 1)));
            }
        }

        toll(s, 1, "Khed Shivapur Toll Plaza", 95, 18.3497, 73.8603);
        toll(s, 2, "Talegaon Toll Plaza", 70, 18.7326, 73.6740);
        toll(s, 3, "Vashi Toll Plaza", 40, 19.0625, 72.9930);

        place(s, "place_pune_station", "Pune Railway Station", "Station Road", "Agarkar Nagar", "Pune", "411001", 18.5286, 73.8743);
        place(s, "place_shaniwar_wada", "Shaniwar Wada", "Shaniwar Wada Road", "Shaniwar Peth", "Pune", "411030", 18.5195, 73.8553);
        place(s, "place_hinjewadi", "Rajiv Gandhi Infotech Park", "Hinjewadi Phase 1 Road", "Hinjewadi", "Pune", "411057", 18.5913, 73.7389);
        place(s, "place_kothrud", "Kothrud Depot", "Paud Road", "Kothrud", "Pune", "411038", 18.5074, 73.8077);
        place(s, "place_magarpatta", "Magarpatta City", "Magarpatta Road", "Hadapsar", "Pune", "411028", 18.5158, 73.9272);
        place(s, "place_pune_airport", "Pune Airport", "New Airport Road", "Lohegaon", "Pune", "411032", 18.5821, 73.9197);
        place(s, "place_swargate", "Swargate Bus Stand", "Shankarshet Road", "Swargate", "Pune", "411042", 18.5018, 73.8636);
        place(s, "place_katraj", "Katraj Dairy", "Pune Satara Road", "Katraj", "Pune", "411046", 18.4529, 73.8652);
        place(s, "place_chakan", "Chakan MIDC", "Talegaon Chakan Road", "Chakan", "Chakan", "410501", 18.7606, 73.8636);
        place(s, "place_mumbai_cst", "Chhatrapati Shivaji Maharaj Terminus", "Dr Dadabhai Naoroji Road", "Fort", "Mumbai", "400001", 18.9398, 72.8355);
        place(s, "place_mumbai_bkc", "Bandra Kurla Complex", "G Block Road", "Bandra East", "Mumbai", "400051", 19.0674, 72.8681);

        s.appVersions.put("com.driver", new String[]{"1.0", "1"});

        demoDrivers(s);
    }

    /** Ravi Kumar (the demo driver) and Sunil Shinde, both verified with a verified vehicle. */
    private static void demoDrivers(State s) {
        State.Driver ravi = verifiedDriver(s, "Ravi", "Kumar", "demo.driver@example.com", "9876543210", 13, "MH12AB1234");
        ravi.wallet_amount = 500;
        State.Bank bank = new State.Bank();
        bank.account_holder_name = "Ravi Kumar";
        bank.account_number = "123456789012";
        bank.bank_name = "State Bank of India";
        bank.ifsc_code = "SBIN0000123";
        ravi.bank_detail = bank;
        s.demoDriverId = ravi.driver_id;
        verifiedDriver(s, "Sunil", "Shinde", "sunil.driver@example.com", "9876500001", 11, "MH12CD5678");
    }

    /** A driver in Pune with password demo@123, approved documents and one approved vehicle of the model. */
    private static State.Driver verifiedDriver(State s, String first, String last, String email, String phone, long modelId, String plate) {
        long fiveYears = s.now() + 5L * 365 * 24 * 3600;
        State.Driver d = new State.Driver();
        d.driver_id = s.nextId();
        d.firstname = first;
        d.lastname = last;
        d.email = email;
        d.mobile_code = "+91";
        d.phone = phone;
        d.password = "demo@123";
        d.referral_code = first.toUpperCase() + d.driver_id;
        d.country_id = 101;
        d.state_id = 22;
        d.city_id = 1;
        d.driving_license = doc(s, "DL", "MH12" + phone, fiveYears);
        d.driver_aadhar_image = doc(s, "AA", "1234" + phone.substring(2), 0);
        d.driver_pancard_image = doc(s, "PC", "ABCDE" + phone.substring(6) + "F", 0);
        d.driver_image = doc(s, "PI", null, 0);
        s.drivers.put(d.driver_id, d);

        State.Taxi t = new State.Taxi();
        t.taxi_id = s.nextId();
        t.driver_id = d.driver_id;
        t.model_id = modelId;
        t.brand_id = s.carModels.get(modelId).brand_id;
        t.license_plate_no = plate;
        t.year = "2021";
        t.color = "White";
        t.hexcode = "#FFFFFF";
        t.taxi_image = doc(s, "TI", null, 0);
        t.registration_image = doc(s, "RE", plate, fiveYears);
        t.insurance_image = doc(s, "IN", null, fiveYears);
        t.permit_image = doc(s, "PE", null, fiveYears);
        t.polution_image = doc(s, "PO", null, fiveYears);
        s.taxis.put(t.taxi_id, t);
        return d;
    }

    private static State.Doc doc(State s, String type, String number, long expiry) {
        State.Doc doc = new State.Doc();
        doc.id = s.nextId();
        doc.type = type;
        doc.number = number;
        doc.expiry = expiry;
        doc.image = "https://s3.amazonaws.com/seed/" + type.toLowerCase() + "_" + doc.id + ".jpg";
        doc.status = "A";
        doc.updated = s.now();
        return doc;
    }

    private static void country(State s, long id, String name, String code, String mobileCode) {
        State.Country c = new State.Country();
        c.country_id = id;
        c.name = name;
        c.code = code;
        c.mobile_code = mobileCode;
        s.countries.put(id, c);
    }

    private static void region(State s, long id, long countryId, String name, String code) {
        State.Region r = new State.Region();
        r.state_id = id;
        r.country_id = countryId;
        r.name = name;
        r.code = code;
        s.regions.put(id, r);
    }

    private static State.City city(State s, long id, long stateId, long countryId, String name, double lat, double lng) {
        State.City c = new State.City();
        c.city_id = id;
        c.state_id = stateId;
        c.country_id = countryId;
        c.name = name;
        c.utc_offset = 330;
        c.latitude = lat;
        c.longitude = lng;
        s.cities.put(id, c);
        return c;
    }

    private static void vehicleType(State s, long id, String name, int seats, String... runningTypes) {
        State.VehicleType v = new State.VehicleType();
        v.id = id;
        v.name = name;
        v.seating_capacity = seats;
        for (String r : runningTypes) {
            v.running_types.add(r);
        }
        s.vehicleTypes.put(id, v);
    }

    private static void brand(State s, long id, String name) {
        State.Brand b = new State.Brand();
        b.id = id;
        b.name = name;
        s.brands.put(id, b);
    }

    private static void carModel(State s, long id, long brandId, String name, long vehicleTypeId) {
        State.CarModel m = new State.CarModel();
        m.id = id;
        m.brand_id = brandId;
        m.name = name;
        m.vehicle_type_id = vehicleTypeId;
        s.carModels.put(id, m);
    }

    private static void colour(State s, long id, String name, String hex) {
        State.Colour c = new State.Colour();
        c.id = id;
        c.name = name;
        c.hexcode = hex;
        s.colours.put(id, c);
    }

    private static void fareRule(State s, long cityId, long vehicleTypeId, double factor) {
        State.FareRule r = new State.FareRule();
        r.city_id = cityId;
        r.vehicle_type_id = vehicleTypeId;
        r.base_fare = round(150 * factor);
        r.minimum_charge = round(200 * factor);
        r.per_min_charge = round(1.5 * factor);
        r.km_slabs.add(new State.KmSlab(0, 5, round(18 * factor)));
        r.km_slabs.add(new State.KmSlab(5, 20, round(15 * factor)));
        r.km_slabs.add(new State.KmSlab(20, 0, round(12 * factor)));
        r.booking_fee = 10;
        r.helper_fare = 150;
        r.free_loading_minutes = 30;
        r.loading_per_min = 2;
        r.free_unloading_minutes = 30;
        r.unloading_per_min = 2;
        r.free_waiting_minutes = 10;
        r.waiting_per_min = 1.5;
        r.night_percent = 20;
        r.night_start_hour = 22;
        r.night_end_hour = 6;
        r.peak_percent = 0;
        r.admin_commission_percent = 15;
        r.cancellation_charge = 50;
        r.taxes.add(new State.Tax("CGST", 2.5));
        r.taxes.add(new State.Tax("SGST", 2.5));
        r.toll_area_km = 50;
        r.booking_cancel_time_duration = 300;
        s.fareRules.add(r);
    }

    private static void toll(State s, long id, String name, double amount, double lat, double lng) {
        State.Toll t = new State.Toll();
        t.id = id;
        t.name = name;
        t.amount = amount;
        t.latitude = lat;
        t.longitude = lng;
        double d = 0.0015;
        t.polygon.add(new double[]{lat + d, lng - d});
        t.polygon.add(new double[]{lat + d, lng + d});
        t.polygon.add(new double[]{lat - d, lng + d});
        t.polygon.add(new double[]{lat - d, lng - d});
        s.tolls.put(id, t);
    }

    private static void place(State s, String id, String name, String street, String area, String city, String postal, double lat, double lng) {
        State.Place p = new State.Place();
        p.place_id = id;
        p.name = name;
        p.street = street;
        p.area = area;
        p.city = city;
        p.state = "Maharashtra";
        p.state_code = "MH";
        p.country = "India";
        p.country_code = "IN";
        p.postal_code = postal;
        p.latitude = lat;
        p.longitude = lng;
        s.places.put(id, p);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
