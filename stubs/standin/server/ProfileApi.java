// Stand-in for the app's backend: driver documents, the vehicle catalogue and the driver's
// vehicles with their documents, bank details and home address.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import standin.server.Http.Refusal;
import standin.server.Http.Reply;
import standin.server.Http.Req;
import standin.server.Http.Route;

final class ProfileApi {

    private final State s;

    ProfileApi(State s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("update_driver_documents", this::updateDriverDocument);
        routes.put("upload_driver_documents", this::uploadAdditionalDocument);
        routes.put("get_upload_driver_document", this::additionalDocuments);
        routes.put("brand_list", this::brands);
        routes.put("model_list", this::models);
        routes.put("color_list", this::colours);
        routes.put("add_taxi", this::addTaxi);
        routes.put("update_taxi", this::updateTaxi);
        routes.put("update_taxi_documents", this::updateTaxiDocument);
        routes.put("taxi_list", this::taxiList);
        routes.put("delete_taxi", this::deleteTaxi);
        routes.put("update_bank_detail", this::updateBank);
        routes.put("update_home_address", this::updateHome);
    }

    private Reply updateDriverDocument(Req req) {
        State.Driver d = req.driver();
        String type = req.required("document_type");
        State.Doc doc = State.driverDoc(d, type);
        if (!"DL".equals(type) && !"AA".equals(type) && !"PC".equals(type)) {
            throw new Refusal(Http.BAD_REQUEST, "Unknown document type.");
        }
        String number = req.required("document_number");
        long expiry = req.lng("document_expiry", 0);
        if ("DL".equals(type) && expiry <= 0) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the expiry date.");
        }
        if (expiry > 0 && expiry < s.now()) {
            throw new Refusal(Http.BAD_REQUEST, "The document has already expired.");
        }
        if ((doc == null || doc.image == null || doc.image.isEmpty()) && !req.has("image")) {
            throw new Refusal(Http.BAD_REQUEST, "Please upload the document image.");
        }
        if (doc == null) {
            doc = new State.Doc();
            doc.id = s.nextId();
            doc.type = type;
            if ("DL".equals(type)) {
                d.driving_license = doc;
            } else if ("AA".equals(type)) {
                d.driver_aadhar_image = doc;
            } else {
                d.driver_pancard_image = doc;
            }
        }
        doc.number = number;
        doc.expiry = expiry;
        if (req.has("image")) {
            doc.image = req.str("image");
        }
        doc.status = "P";
        doc.updated = s.now();
        return Reply.ok("Document uploaded successfully. It will be verified soon.", Views.doc(doc, s.now()));
    }

    private Reply uploadAdditionalDocument(Req req) {
        State.Driver d = req.driver();
        State.Doc doc = new State.Doc();
        doc.id = s.nextId();
        doc.type = "AD";
        doc.name = req.required("name");
        doc.image = req.has("image") ? req.str("image") : "";
        doc.status = "P";
        doc.updated = s.now();
        d.additional_documents.add(doc);
        return Reply.ok("Document uploaded successfully.", null);
    }

    private Reply additionalDocuments(Req req) {
        State.Driver d = req.driver();
        JsonArray list = new JsonArray();
        for (State.Doc doc : d.additional_documents) {
            list.add(Views.doc(doc, s.now()));
        }
        return Reply.ok("Documents", list);
    }

    private Reply brands(Req req) {
        req.driver();
        JsonArray list = new JsonArray();
        for (State.Brand b : s.brands.values()) {
            list.add(Http.Json.obj("brand_id", b.id, "brand_name", b.name));
        }
        return Reply.ok("Brands", list);
    }

    private Reply models(Req req) {
        req.driver();
        long brandId = (long) Http.Json.toDouble(req.arg(0), -1);
        if (!s.brands.containsKey(brandId)) {
            throw new Refusal(Http.NOT_FOUND, "Brand not found.");
        }
        JsonArray list = new JsonArray();
        for (State.CarModel m : s.carModels.values()) {
            if (m.brand_id == brandId) {
                State.VehicleType t = s.vehicleTypes.get(m.vehicle_type_id);
                list.add(Http.Json.obj("model_id", m.id, "model_name", m.name, "brand_id", m.brand_id,
                        "vehicle_type_id", t.id, "vehicle_type_name", t.name, "seating_capacity", t.seating_capacity));
            }
        }
        return Reply.ok("Models", list);
    }

    private Reply colours(Req req) {
        req.driver();
        JsonArray list = new JsonArray();
        for (State.Colour c : s.colours.values()) {
            list.add(Http.Json.obj("color_id", c.id, "name", c.name, "hexcode", c.hexcode));
        }
        return Reply.ok("Colors", list);
    }

    private Reply addTaxi(Req req) {
        State.Driver d = req.driver();
        State.Taxi t = new State.Taxi();
        t.driver_id = d.driver_id;
        if (!req.has("taxi_image")) {
            throw new Refusal(Http.BAD_REQUEST, "Please upload taxi image.");
        }
        fillTaxi(req, t);
        t.taxi_id = s.nextId();
        s.taxis.put(t.taxi_id, t);
        return Reply.ok("Vehicle added successfully.", list(t));
    }

    private Reply updateTaxi(Req req) {
        State.Driver d = req.driver();
        State.Taxi t = ownTaxi(d, req.lng("taxi_id", -1));
        if (d.online && d.online_taxi_id == t.taxi_id) {
            throw new Refusal(Http.ON_TRIP, "Go offline before editing the vehicle you are online with.");
        }
        fillTaxi(req, t);
        return Reply.ok("Vehicle updated successfully.", list(t));
    }

    private void fillTaxi(Req req, State.Taxi t) {
        State.CarModel model = s.carModels.get(req.lng("model_id", -1));
        if (!s.brands.containsKey(req.lng("brand_id", -1))) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the vehicle brand.");
        }
        if (model == null || model.brand_id != req.lng("brand_id", -1)) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the vehicle model.");
        }
        String plate = plate(req.required("license_plate_no"));
        checkPlateFree(plate, t.taxi_id);
        String year = req.required("year");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int y = (int) Http.Json.toDouble(year, -1);
        if (y < thisYear - 20 || y > thisYear) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the vehicle year.");
        }
        String colour = req.required("color");
        t.brand_id = model.brand_id;
        t.model_id = model.id;
        t.license_plate_no = plate;
        t.year = String.valueOf(y);
        t.color = colour;
        t.hexcode = req.has("taxi_color_hex_code") ? req.str("taxi_color_hex_code") : t.hexcode;
        if (req.has("taxi_image") && (t.taxi_image == null || !req.str("taxi_image").equals(t.taxi_image.image))) {
            if (t.taxi_image == null) {
                t.taxi_image = new State.Doc();
                t.taxi_image.id = s.nextId();
                t.taxi_image.type = "TI";
            }
            t.taxi_image.image = req.str("taxi_image");
            t.taxi_image.status = "P";
            t.taxi_image.updated = s.now();
        }
    }

    private Reply updateTaxiDocument(Req req) {
        State.Driver d = req.driver();
        State.Taxi t = ownTaxi(d, req.lng("taxi_id", -1));
        String type = req.required("ducument_type");
        if (!"RE".equals(type) && !"IN".equals(type) && !"PE".equals(type) && !"PO".equals(type)) {
            throw new Refusal(Http.BAD_REQUEST, "Unknown document type.");
        }
        long expiry = req.lng("document_expiry", 0);
        if (expiry <= 0) {
            throw new Refusal(Http.BAD_REQUEST, "Please select the expiry date.");
        }
        if (expiry < s.now()) {
            throw new Refusal(Http.BAD_REQUEST, "The document has already expired.");
        }
        String number = null;
        if ("RE".equals(type)) {
            number = plate(req.required("document_number"));
            checkPlateFree(number, t.taxi_id);
        }
        State.Doc doc = State.taxiDoc(t, type);
        if ((doc == null || doc.image == null || doc.image.isEmpty()) && !req.has("image")) {
            throw new Refusal(Http.BAD_REQUEST, "Please upload the document image.");
        }
        if (doc == null) {
            doc = new State.Doc();
            doc.id = s.nextId();
            doc.type = type;
            if ("RE".equals(type)) {
                t.registration_image = doc;
            } else if ("IN".equals(type)) {
                t.insurance_image = doc;
            } else if ("PE".equals(type)) {
                t.permit_image = doc;
            } else {
                t.polution_image = doc;
            }
        }
        if (number != null) {
            doc.number = number;
            t.license_plate_no = number;
        }
        doc.expiry = expiry;
        if (req.has("image")) {
            doc.image = req.str("image");
        }
        doc.status = "P";
        doc.updated = s.now();
        return Reply.ok("Document uploaded successfully. It will be verified soon.", Views.doc(doc, s.now()));
    }

    private Reply taxiList(Req req) {
        State.Driver d = req.driver();
        long taxiId = (long) Http.Json.toDouble(req.arg(0), 0);
        JsonArray list = new JsonArray();
        if (taxiId > 0) {
            list.add(Views.taxi(s, ownTaxi(d, taxiId)));
        } else {
            for (State.Taxi t : s.taxisOf(d.driver_id)) {
                list.add(Views.taxi(s, t));
            }
        }
        return Reply.ok("Vehicles", list);
    }

    private Reply deleteTaxi(Req req) {
        State.Driver d = req.driver();
        State.Taxi t = ownTaxi(d, (long) Http.Json.toDouble(req.arg(0), -1));
        if (d.online && d.online_taxi_id == t.taxi_id) {
            throw new Refusal(Http.ON_TRIP, "Go offline before deleting the vehicle you are online with.");
        }
        for (State.Booking b : s.bookings.values()) {
            if (b.taxi_id == t.taxi_id && b.running()) {
                throw new Refusal(Http.ON_TRIP, "This vehicle has a running booking.");
            }
        }
        for (Iterator<State.Taxi> it = s.taxis.values().iterator(); it.hasNext(); ) {
            if (it.next() == t) {
                it.remove();
            }
        }
        return Reply.ok("Vehicle deleted successfully.", null);
    }

    private Reply updateBank(Req req) {
        State.Driver d = req.driver();
        String holder = req.required("account_holder_name");
        String number = req.required("account_number");
        String bank = req.required("bank_name");
        String ifsc = req.required("ifsc_code");
        if (!number.matches("[0-9]{10,20}")) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid account number.");
        }
        if (ifsc.length() < 4) {
            throw new Refusal(Http.BAD_REQUEST, "Please enter a valid IFSC code.");
        }
        State.Bank b = new State.Bank();
        b.account_holder_name = holder;
        b.account_number = number;
        b.bank_name = bank;
        b.ifsc_code = ifsc.toUpperCase();
        d.bank_detail = b;
        return Reply.ok("Bank detail updated successfully.", Views.bank(b));
    }

    private Reply updateHome(Req req) {
        State.Driver d = req.driver();
        double lat = req.dbl("home_lat", Double.NaN);
        double lng = req.dbl("home_lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw new Refusal(Http.BAD_REQUEST, "Please select your home address.");
        }
        JsonElement given = req.json("home_address");
        JsonObject address = given != null && given.isJsonObject() ? given.getAsJsonObject().deepCopy() : new JsonObject();
        if (given != null && given.isJsonPrimitive()) {
            address.addProperty("fulladdress", given.getAsString());
        }
        if (!address.has("fulladdress") || address.get("fulladdress").isJsonNull()) {
            State.Place p = s.nearestPlace(lat, lng);
            address.addProperty("fulladdress", p == null ? lat + ", " + lng : p.formattedAddress());
        }
        address.addProperty("latitude", lat);
        address.addProperty("longitude", lng);
        d.home_address = address;
        d.home_lat = lat;
        d.home_lng = lng;
        return Reply.ok("Home address updated successfully.", Views.user(s, d));
    }

    private State.Taxi ownTaxi(State.Driver d, long taxiId) {
        State.Taxi t = s.taxis.get(taxiId);
        if (t == null || t.driver_id != d.driver_id) {
            throw new Refusal(Http.NOT_FOUND, "Vehicle not found.");
        }
        return t;
    }

    private void checkPlateFree(String plate, long exceptTaxiId) {
        for (State.Taxi other : s.taxis.values()) {
            if (other.taxi_id != exceptTaxiId && plate.equals(other.license_plate_no)) {
                throw new Refusal(Http.DUPLICATE, "This license plate number is already registered.");
            }
        }
    }

    private static String plate(String text) {
        return text.replaceAll("\\s", "").toUpperCase();
    }

    private JsonArray list(State.Taxi t) {
        JsonArray a = new JsonArray();
        a.add(Views.taxi(s, t));
        return a;
    }
}
